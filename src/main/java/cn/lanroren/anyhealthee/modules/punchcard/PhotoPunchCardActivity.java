/*
 * Builds a photo punch-card entry from photos plus a written description and submits it. Photos
 * come from the camera (request 2) or the content picker (request 1 or 0). Their paths collect in
 * photoPaths, the list shared with the grid adapter, whose extra cell after the last photo opens
 * the source popup. On API 23 and up that cell first needs permissions 4 and then 8. Save checks
 * the text and photos, then a background thread compresses and uploads each photo. Each returned
 * id is appended to uploadedImageIds, and the callback of the upload flagged last calls
 * uploadSign, which submits method 3253 and on success opens PhotoPunchCardInfoActivity. The
 * "Type" extra (0 or 1) picks the diet or exercise hints and prompts.
 */
package cn.lanroren.anyhealthee.modules.punchcard;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.PhotoPunchCardAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.util.PermissionsUtil;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.FileProviderAPI24;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFFileUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍照打卡页面
 */

public class PhotoPunchCardActivity extends BaseActivity implements View.OnClickListener {
    private EditText descriptionEdit;
    private TextView saveButton;
    private ImageView backButton;
    /**
     * photoTime and photoPath are set just before the camera starts, so onActivityResult can add
     * the file the camera wrote. punchDate comes from the "RQ" extra and may be replaced in
     * uploadSign.
     */
    private String photoTime, photoPath, punchDate;

    private GridView photoGrid;
    /**
     * Shared by the adapter, the grid click handler (its size is the index of the add cell),
     * deletion and the upload loop.
     */
    private List<String> photoPaths = new ArrayList<>();
    private PhotoPunchCardAdapter photoAdapter;
    private View popupView;
    private SFPopupWindow popupWindow;
    /**
     * Request code for the camera result; the picker uses 1 or 0, and onActivityResult tells them
     * apart by these values.
     */
    private final int cameraRequestCode = 2;
    /**
     * Comma-separated ids returned by the image uploads for the current save; it is emptied on any
     * upload or submit failure.
     */
    private StringBuilder uploadedImageIds = new StringBuilder();
    /**
     * Set when an upload of the current save fails, so the remaining uploads do not submit.
     */
    private volatile boolean uploadFailed;

    private int score;
    /**
     * Stays 0 until onCreate reads the "Type" extra, which also defaults to 0.
     */
    private int cardType = 0;

    //上传图片
    private void uploadImage(byte[] bytes, final boolean isLast) {
        // Fixed size parameters go in the query string, while the compressed bytes go in the body.
        // The method is called once per photo from the save thread.
        String request = "guid=" + getGUID() + "&width=120&height=120&maxside=120&minside=120&ext=jpg";
        SFAccessQueue.getInstance().setOnSaveImage(PhotoPunchCardActivity.this, request, true, true,bytes, new ISFDataListener() {
            @Override
            public void onSuccess(Object obj) {
                this.onUploadResult((JSONObject) obj);
            }

            public void onUploadResult(JSONObject jsonObject) {
                // After one upload of this save has failed, later successes are dropped, so
                // uploadSign is never reached for that save.
                if (uploadFailed) {
                    return;
                }
                try {
                    // A comma goes only between ids: after "a" the next id gives "a,b".
                    if(!TextUtils.isEmpty(uploadedImageIds.toString())){
                        uploadedImageIds.append(",");
                    }
                    uploadedImageIds.append(jsonObject.getString("Value"));
                    // Only the callback of the upload flagged last triggers the submit.
                    if (isLast) {
                           uploadSign();
                    }
                } catch (JSONException e) {
                    // A response without a "Value" string counts as a failure: it sets the flag,
                    // closes the progress dialog and clears the collected ids.
                    uploadFailed = true;
                    DialogUtil.removeDialog(PhotoPunchCardActivity.this);
                    uploadedImageIds.delete(0, uploadedImageIds.toString().length());
                    PhotoPunchCardActivity.this.toast("上传失败");
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                // A network or server failure is handled like a bad response, and the message is
                // shown to the user.
                uploadFailed = true;
                uploadedImageIds.delete(0, uploadedImageIds.toString().length());
                PhotoPunchCardActivity.this.toast("上传失败:" + msg);
                DialogUtil.removeDialog(PhotoPunchCardActivity.this);
            }
        });
    }

    //初始化
    private void initViews() {
        // This must run before setListeners, which attaches handlers to these views.
        backButton = (ImageView) findViewById(R.id.imgBack);
        TextView titleTextView = (TextView) findViewById(R.id.txtTitle);
        descriptionEdit = (EditText) findViewById(R.id.edText);
        photoGrid = (GridView) findViewById(R.id.gvAddTZPIC);
        saveButton = (TextView) findViewById(R.id.txtContent);

        saveButton.setText("保存");
        saveButton.setTextColor(ContextCompat.getColor(this, R.color.font_Orange));
        titleTextView.setText(R.string.Sign);
        //去除GridView的drawSelector()效果
        photoGrid.setSelector(new ColorDrawable(0));

        // The adapter gets the same list object, so adding or removing paths and then calling
        // notifyDataSetChanged keeps the grid in step. deletePhotoListener is passed so the
        // adapter can attach it to its views.
        photoAdapter = new PhotoPunchCardAdapter(this, photoPaths, deletePhotoListener);
        photoGrid.setAdapter(photoAdapter);

        // Inflated once and reused; each time the popup opens, a new SFPopupWindow is built around
        // this same view.
        popupView = LayoutInflater.from(this).inflate(R.layout.popupmenu_photo, null);
        Button cancelButton = (Button) popupView.findViewById(R.id.btn_cancel);
        Button takePhotoButton = (Button) popupView.findViewById(R.id.btn_take_photo);
        Button pickPhotoButton = (Button) popupView.findViewById(R.id.btn_pick_photo);
        cancelButton.setOnClickListener(popupClickListener);
        takePhotoButton.setOnClickListener(popupClickListener);
        pickPhotoButton.setOnClickListener(popupClickListener);

        // Any cardType other than 0 or 1 leaves the hint unset.
        if (cardType == 0) {
            descriptionEdit.setHint(R.string.photo_punchcard_ss_des);
        } else if (cardType == 1) {
            descriptionEdit.setHint(R.string.photo_punchcard_yd_des);
        }else{
            return;
        }
    }

    private View.OnClickListener deletePhotoListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view's tag must hold the photo's index as an Integer. It is read before
            // the confirm dialog, so the index removed is the one tapped.
            int position = (int) v.getTag();
            DialogUtil.showAlertDialog(
                    PhotoPunchCardActivity.this, R.mipmap.ic_launcher, "提示", "您确定删除该图片？", true, true, true,
                    new AlertDialogFragment.DialogOnClickListener() {
                        @Override
                        public void onNegativeClick() {
                            DialogUtil.removeDialog(PhotoPunchCardActivity.this);
                        }

                        @Override
                        public void onPositiveClick() {
                            // Removes by index, so with paths [p0, p1, p2] and tag 1, p1 is
                            // removed and p2 moves to index 1.
                            photoPaths.remove(position);
                            photoAdapter.notifyDataSetChanged();
                            DialogUtil.removeDialog(PhotoPunchCardActivity.this);
                        }
                    }
            );
        }
    };

    private void setListeners() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The add cell sits one past the last photo; with two photos, position 2 opens the
                // popup, and positions 0 and 1 do nothing here.
                if (position == photoPaths.size()) {
                    // From API 23, both permission 4 and permission 8 must already be granted. If
                    // either is not, the method returns and onRequestPermissionsResult shows the
                    // popup later.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (PermissionsUtil.requestActivityPermission(PhotoPunchCardActivity.this, 4)) {
                            if (PermissionsUtil.requestActivityPermission(PhotoPunchCardActivity.this, 8)) {
                                popupWindow = new SFPopupWindow(
                                        PhotoPunchCardActivity.this, popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT, popupView.findViewById(R.id.pop_layout).getTop());
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                    } else {
                        popupWindow = new SFPopupWindow(
                                PhotoPunchCardActivity.this, popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT, popupView.findViewById(R.id.pop_layout).getTop());
                    }
                    // The popup is anchored at the bottom centre of the window, and the keyboard
                    // is closed so it does not cover the menu.
                    popupWindow.showAtLocation(PhotoPunchCardActivity.this.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    SFMobileUtil.closeKeyboard(PhotoPunchCardActivity.this);
                }
            }
        });
    }

    //选择的POPUPWINDOW的监听事件
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_cancel) {
                popupWindow.dismiss();
            } else if (v.getId() == R.id.btn_take_photo) {
                // Taking a photo needs mounted external storage; if it is not mounted, only an
                // alert is shown.
                popupWindow.dismiss();
                //判断SDCard是否存在
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    new AlertDialog.Builder(PhotoPunchCardActivity.this)
                            .setTitle("提示")
                            .setMessage("SD卡不可用！")
                            .setPositiveButton("确定", null).show();
                } else {
                    // The photo folder is created on first use; the result of mkdirs is not
                    // checked.
                    File imgucrop = new File(Constant.HealthPIC);
                    if (!imgucrop.exists()) {
                        imgucrop.mkdirs();
                    }
                    // The file is named after a 14-digit yyyyMMddHHmmss timestamp, giving
                    // Constant.HealthPIC + "<timestamp>.jpg".
                    photoTime = SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyyMMddHHmmss");
                    photoPath = Constant.HealthPIC + photoTime + ".jpg";
                    File file = new File(photoPath);

                    Uri uri;
                    // The camera writes straight to this content URI through EXTRA_OUTPUT, so the
                    // result intent carries no image, and only the stored path is recorded later.
                    uri = FileProviderAPI24.getUriForFile(PhotoPunchCardActivity.this, file, "cn.lanroren.anyhealthee");
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra("orientation", 0);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(cameraIntent, cameraRequestCode);
                }
            } else if (v.getId() == R.id.btn_pick_photo) {
                popupWindow.dismiss();
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                // API 19 and up use request code 1, older versions 0; onActivityResult handles
                // both in the same way.
                if (Build.VERSION.SDK_INT >= 19) {
                    startActivityForResult(intent, 1);
                } else {
                    startActivityForResult(intent, 0);
                }
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the photo list untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == cameraRequestCode) {
                // photoTime is set only when the camera was launched from this screen, so a path
                // is added only after a real capture request.
                if(!TextUtils.isEmpty(photoTime)){
                    photoPaths.add(photoPath);
                    photoAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == 1) {
                // The picked content URI is resolved to a file path, and an empty result is
                // ignored rather than added to the list.
                photoPath = SFFileUtil.getPhotoPath(PhotoPunchCardActivity.this, data.getData());
                if(!TextUtils.isEmpty(photoPath)){
                    photoPaths.add(photoPath);
                    photoAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == 0) {
                //获取图片路径
                photoPath = SFFileUtil.getPhotoPath(PhotoPunchCardActivity.this, data.getData());
                if(!TextUtils.isEmpty(photoPath)){
                    photoPaths.add(photoPath);
                    photoAdapter.notifyDataSetChanged();
                }
            }
            // Dismisses the popup again in case it is still showing when the result arrives.
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }
    }

    //UTF-8编码
    public String getConvertUTF(String str) {
        // Trims and then URL-encodes, so " a b " becomes "a+b". If UTF-8 were not supported, the
        // untrimmed input is returned.
        try {
            return URLEncoder.encode(str.trim(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.txtContent:
                int imageSize = photoPaths.size();
                // The four branches cover every mix of empty or non-empty text with zero or more
                // photos. Only text plus at least one photo starts the upload.
                if (TextUtils.isEmpty(descriptionEdit.getText()) && imageSize == 0) {
                    if (cardType == 0) {
                        toast("请完善照片及膳食情况");
                    } else if (cardType == 1) {
                        toast("请完善照片及运动情况");
                    }else{
                        // An unknown cardType shows no prompt.
                        return;
                    }

                } else if (TextUtils.isEmpty(descriptionEdit.getText()) && imageSize > 0) {
                    if (cardType == 0) {
                        toast("请描述您的膳食情况");
                    } else if (cardType == 1) {
                        toast("请描述您的运动情况");
                    }else{
                        return;
                    }
                } else if (!TextUtils.isEmpty(descriptionEdit.getText()) && imageSize == 0) {
                    toast("请上传照片");
                } else if (!TextUtils.isEmpty(descriptionEdit.getText()) && imageSize > 0) {
                    // The progress dialog stays up until an upload fails or uploadSign finishes.
                    // uploadFailed is cleared so a new save is not blocked by an earlier failure.
                    DialogUtil.showProgressDialog(PhotoPunchCardActivity.this, R.anim.progress_circular, getResources().getString(R.string.Dealing));
                    uploadFailed = false;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Each photo is scaled with getMaxImage(path, 960, 100) and compressed
                            // at quality 100. Index size - 1 is flagged last, so one photo is both
                            // first and last.
                            for (int i = 0; i < photoPaths.size(); i++) {
                                byte[] bb = SFBitMapUtil.compressPic(SFBitMapUtil.getMaxImage(photoPaths.get(i), 960, 100), 100);
                                if (i == photoPaths.size() - 1) {
                                    uploadImage(bb, true);
                                } else {
                                    uploadImage(bb, false);
                                }
                            }
                        }
                    }).start();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout inflates with it.
        ThemeUtil.onActivityCreateSetTheme(this);
        //状态栏白天模式兼容
        int sysType = StatusBarUtil.statusBarLightMode(this);
        setContentView(R.layout.activity_photo_punchcard);
        // Status bar colour and title padding are applied only when statusBarLightMode returned
        // nonzero.
        if (sysType != 0) {
            //初始化状态栏颜色和布局留高
            StatusBarUtil.setStatusBarColor(this, R.color.white, findViewById(R.id.relTitleLay));
        }

        // punchDate is read here and used unchanged unless uploadSign finds it is today.
        punchDate = getIntent().getStringExtra("RQ");
        //获取打卡类型
        cardType = getIntent().getIntExtra("Type", 0);

        // initViews must run before setListeners, because it looks up the views that setListeners
        // uses.
        initViews();
        setListeners();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A grant for request 4 still needs permission 8; the popup is built here only when
        // requestActivityPermission reports 8 as granted.
        if (requestCode == 4) {
            if (PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, "")) {
                if (PermissionsUtil.requestActivityPermission(PhotoPunchCardActivity.this, 8)) {
                    popupWindow = new SFPopupWindow(PhotoPunchCardActivity.this, popupView,
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, popupView.findViewById(R.id.pop_layout).getTop());
                } else {
                    return;
                }
            } else {
                return;
            }
        } else if (requestCode == 8) {
            // A grant for request 8 alone is enough to build the popup.
            if (PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, "")) {
                popupWindow = new SFPopupWindow(PhotoPunchCardActivity.this, popupView,
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, popupView.findViewById(R.id.pop_layout).getTop());
            } else {
                return;
            }
        } else {
            // Other request codes, and any denial, leave the popup closed.
            return;
        }
        // Reached only on the branches above that built popupWindow.
        popupWindow.showAtLocation(PhotoPunchCardActivity.this.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        SFMobileUtil.closeKeyboard(this);
    }

    public void uploadSign() {
        try {
            // When the chosen date is today in yyyy-MM-dd form, it is replaced with the current
            // time from getTimeFrom. A parse failure is logged, and the original date is kept.
            if (SFDateUtil.isToday(punchDate, "yyyy-MM-dd")) {
                punchDate = SFDateUtil.getTimeFrom(Calendar.getInstance().getTimeInMillis());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String content = getConvertUTF(descriptionEdit.getText().toString());
        // The description is URL-encoded and the image ids are sent as the joined list; iDKFL is
        // fixed at 1.
        String request = "guid=" + this.getGUID() + "&method=3253&iDKFL=1&sWBNR=" + content +
                "&asTPList=" + uploadedImageIds.toString() + "&dtDKSJ=" + punchDate;
        SFAccessQueue.getInstance().setOnJsonCall(PhotoPunchCardActivity.this, request, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object obj) {
                this.onUploadResult((JSONObject) obj);
            }

            public void onUploadResult(JSONObject jsonObject) {
                // On success, JFSL (0 if absent) and the new record id from "Value" are passed to
                // the info screen along with the date, and this screen closes.
                DialogUtil.removeDialog(PhotoPunchCardActivity.this);
                score = jsonObject.optInt("JFSL");
                Intent intent = new Intent(PhotoPunchCardActivity.this, PhotoPunchCardInfoActivity.class);
                intent.putExtra("PhotoPunchCardActivity", true);
                intent.putExtra("JFSL", score);
                intent.putExtra("RQ", punchDate);
                intent.putExtra("DKID", jsonObject.optInt("Value"));
                PhotoPunchCardActivity.this.startActivity(intent);
                PhotoPunchCardActivity.this.finish();
            }

            @Override
            public void onFailure(int errCode, String msg) {
                // The ids are cleared so the next save collects fresh ones; uploadFailed is reset
                // when the next save starts.
                DialogUtil.removeDialog(PhotoPunchCardActivity.this);
                uploadedImageIds.delete(0, uploadedImageIds.toString().length());
                PhotoPunchCardActivity.this.toast("打卡失败:" + msg);
            }
        });
    }
}
