/*
 * Lists the user's health-check photos page by page from server method 2061, and lets the user
 * take a new photo that is then handed to UploadIMGActivity. onResume clears the list and reloads
 * the first page, except when the user comes back from the full-size image viewer, which the
 * viewingImage flag records. A footer pull loads the next page, starting at the current row count,
 * while a header pull only ends its animation. For a capture, a click names the output file with a
 * timestamp kept in static currentPhotoName, which is also saved in instance state.
 * onActivityResult then renames the file, makes a thumbnail and opens the upload screen from a
 * worker thread.
 */
package cn.lanroren.anyhealthee.me.healthdata.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.HealthGalleryAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.FileProviderAPI24;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.gallery.ViewIMGAty;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 体检图片文件夹
 */
public class HealthGalleryActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener {
    ImageView backButton;        //返回按钮
    TextView titleText;          //标题按钮
    ImageView cameraButton;      //导入图片按钮
    ListView listView = null;    //图片列表
    TextView emptyView = null;   //空值文本
    PullToRefreshView refreshView;//刷新控件

    HealthGalleryAdapter galleryAdapter = null;//图片列表Adapter
    /**
     * Shared by reference with galleryAdapter. Each map holds the MID, DJMC, SCSJ and DJSJ strings
     * from one server row.
     */
    List<HashMap<String, String>> photoItems = new ArrayList<HashMap<String, String>>();    //保存图片

    int totalRows = 0;
    /**
     * Sent as maximumRows, so each request asks for at most 10 rows.
     */
    final int pageSize = 10;     //分页数量
    int loadOffset = 0;          //加载取值的偏移量

    private List<String> imageUrls;

    Handler handler = new Handler();
    /**
     * Set to true just before the image viewer opens, so the next onResume keeps the list as it
     * is. It is reset in onResume and when a camera result arrives.
     */
    Boolean viewingImage = false;

    /**
     * Static, so the name outlives a recreated activity within the same process.
     * onSaveInstanceState also writes it out in case the process is killed while the camera is
     * open.
     */
    static String currentPhotoName;//当前照片名

    /**
     * 监听
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.imgOpe) { //调用相机
                // Capture is refused unless external storage is mounted, because the photo is
                // written under Constant.HealthPIC.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    toast(R.string.SD_Unable);
                    return;
                }

                File cameraFolder = new File(Constant.HealthPIC);
                if (!cameraFolder.exists()) {
                    cameraFolder.mkdirs();
                }

                // The name has a resolution of one second, so two captures within the same second
                // get the same file name.
                currentPhotoName = SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyyMMddHHmmss");
                File cameraFile = new File(cameraFolder, currentPhotoName + ".jpg");

                //兼容AndroidN v7.0以上版本
                Uri uriForCameraFile = FileProviderAPI24.getUriForFile(HealthGalleryActivity.this, cameraFile, "cn.lanroren.anyhealthee");

                Intent intentT = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intentT.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, 0);
                intentT.putExtra(MediaStore.EXTRA_OUTPUT, uriForCameraFile);
                // onActivityResult checks for request code 1 to know that this capture has
                // finished.
                HealthGalleryActivity.this.startActivityForResult(intentT, 1);
            }
        }
    };

    /**
     * 加载图片
     */
    private void loadPhotos() {
        // The next page starts after the rows already loaded. With 20 rows shown the request asks
        // for rows from index 20, at most 10 of them. After onResume clears the list, the start
        // index is 0 again.
        int startRowIndex = galleryAdapter.getCount();

        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(HealthGalleryActivity.this,
                "method=2061" + "&guid=" + getGUID()
                        + "&startRowIndex=" + startRowIndex + "&maximumRows=" + pageSize
                , "", true, true,
                new ISFDataListener() {
                    @Override
                    public void onSuccess(Object o) {
                        parsePhotos((JSONObject) o);
                    }

                    public void parsePhotos(JSONObject jsonObject) {
                        try {
                            // A missing RowCount or Value throws, and the catch below shows
                            // Load_Error without notifying the adapter.
                            totalRows = jsonObject.getInt("RowCount");
                            JSONArray lstPic = jsonObject.getJSONArray("Value");

                            if (lstPic != null && lstPic.length()>0) {
                                for (int i = 0; i < lstPic.length(); i++) {
                                    HashMap<String, String> item = new HashMap<String, String>();
                                    // MID and SCSJ are required. DJMC and DJSJ become empty
                                    // strings when absent.
                                    item.put("MID", lstPic.getJSONObject(i).get("MID").toString());
                                    item.put("DJMC", lstPic.getJSONObject(i).has("DJMC") ? lstPic.getJSONObject(i).get("DJMC").toString(): "");
                                    item.put("SCSJ", lstPic.getJSONObject(i).get("SCSJ").toString());
                                    item.put("DJSJ",lstPic.getJSONObject(i).has("DJSJ")?lstPic.getJSONObject(i).get("DJSJ").toString():"");

                                    photoItems.add(item);
                                }
                            }

                            galleryAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast(R.string.Load_Error);
                        } finally {
                            // The dialog is closed whether parsing succeeds or fails. onFailure
                            // closes it separately.
                            DialogUtil.removeDialog(HealthGalleryActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        toast(s);
                        DialogUtil.removeDialog(HealthGalleryActivity.this);
                    }
                });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentPhotoName", currentPhotoName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Taken when the result arrives, so the stored file gets a later timestamp than the
        // captured jpg.
        final String newPicName = SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyyMMddHHmmss");
        if (resultCode == RESULT_OK && requestCode == 1) {
            // Cleared so that the onResume which follows this result reloads the list.
            viewingImage = false;
            // The file move and the thumbnail run off the main thread, and the upload screen is
            // started from this worker thread once both calls return.
            new Thread() {
                @Override
                public void run() {
                    // Renames the captured jpg to newPicName with the .image extension in the same
                    // folder, and SaveThumbnail then works from that new name.
                    SFBitMapUtil.MovePIC(Constant.HealthPIC + currentPhotoName + ".jpg", Constant.HealthPIC + newPicName + ".image", false);
                    SFBitMapUtil.SaveThumbnail(Constant.HealthPIC, Constant.HealthPIC, newPicName);

                    Intent uploadIntent = new Intent(HealthGalleryActivity.this, UploadIMGActivity.class);
                    uploadIntent.putExtra("picName", newPicName);
                    HealthGalleryActivity.this.startActivity(uploadIntent);
                }
            }.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the saved name only when the static value is null, as it is after the process has
        // been restarted.
        if (currentPhotoName == null && savedInstanceState != null) {
            currentPhotoName = savedInstanceState.getString("currentPhotoName");
        }
        //设置主题色
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_healthgallery);

        this.setImmerseLayout(findViewById(R.id.relTitleLay));

        //返回按钮
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);

        //标题按钮
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.Gallery);

        //上传按钮
        cameraButton = (ImageView) findViewById(R.id.imgOpe);
        cameraButton.setImageResource(R.drawable.button_selector_camera);
        cameraButton.setOnClickListener(clickListener);

        //图片列表
        emptyView = (TextView) findViewById(R.id.txtLstempty);  //空值文本
        refreshView = (PullToRefreshView) findViewById(R.id.pullPiclst);   //刷新控件
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        listView = (ListView) findViewById(R.id.lvPiclst);          //列表控件
        galleryAdapter = new HealthGalleryAdapter(this, photoItems);
        listView.setAdapter(galleryAdapter);
        // The empty text is shown while photoItems has no rows.
        listView.setEmptyView(emptyView);
        //监听列表单击事件，查看大图
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // MID is always set from toString during parsing, so it is not null here. A blank
                // MID shows Empty_Pic instead of opening the viewer.
                if (!TextUtils.isEmpty(photoItems.get(position).get("MID").trim())) {
                    viewingImage = true;
                    imageUrls = new ArrayList<>();

                    // A single-entry URL list is built for the tapped photo, so ImageIndex 0
                    // points at it.
                    imageUrls.add(Constant.Media_URL + "?id=" + photoItems.get(position).get("MID") + "&type=image");
                    Intent intent = new Intent(HealthGalleryActivity.this, ViewIMGAty.class);
                    // The viewer gets the guid stored in the SFAnyhealthEE preferences under the
                    // key "guid", or an empty string if none is stored.
                    intent.putExtra("Guid", new ShareUtil(HealthGalleryActivity.this, "SFAnyhealthEE").getStringValue("guid", ""));
                    intent.putExtra("UrlPath", imageUrls.toArray(new String[0]));//传递String[]
                    intent.putExtra("MediaID", new String[]{photoItems.get(position).get("MID").trim()});
                    intent.putExtra("ImageIndex", 0);
                    startActivity(intent);

                } else {
                    toast(R.string.Empty_Pic);
                }
            }
        });
    }

    /**
     * 上拉加载更多
     *
     * @param view
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // After a 1000 ms delay the next page is requested. The footer is marked complete as soon
        // as loadPhotos returns, without waiting for the response listener.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPhotos();
                // 加载完毕后调用此方法
                refreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }

    /**
     * 下拉刷新
     *
     * @param view
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A header pull reloads nothing. It only ends the refresh animation after 1000 ms.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.onHeaderRefreshComplete();
            }
        }, 1000);
    }

    /**
     * 列表刷新
     */
    @Override
    //在onResume方法重新加载列表
    protected void onResume() {
        // onResume also runs right after onCreate, so the first page is loaded here rather than in
        // onCreate.
        if (!viewingImage) {
            photoItems.clear();
            galleryAdapter.notifyDataSetChanged();
            loadPhotos();
        }
        // Reset on every resume, so only one return from the viewer skips the reload.
        viewingImage = false;

        super.onResume();
    }
}
