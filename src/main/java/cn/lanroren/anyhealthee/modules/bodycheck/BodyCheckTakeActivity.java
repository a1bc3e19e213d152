/*
 * Lets the user create or edit a health check report made of a name, a date and an ordered grid of
 * pages taken with the camera or picked as images or PDF files. Each page is tracked in four
 * parallel lists that are indexed in step: items, localPaths, urlPaths and mediaIds, so every add,
 * remove or swap must touch all four. In edit mode the activity first loads the existing pages
 * from the server by report ID. Saving runs in three stages: check the name, upload each page that
 * has no media ID in a background task, then send the joined media IDs with the name. A successful
 * save returns RESULT_OK with an IsRefresh flag and closes the activity.
 */
package cn.lanroren.anyhealthee.modules.bodycheck;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.BodyCheckAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.model.BodyCheckItem;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.FileProviderAPI24;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFFileUtil;
import cn.lanroren.control.SFGridView;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.gallery.ViewIMGAty;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体检报告添加与编辑
 */
public class BodyCheckTakeActivity extends BaseActivity {
    /**
     * Page models shown by the grid adapter. Each item's ID is kept equal to its list position
     * plus one, because the upload task finds an item by that ID.
     */
    private List<BodyCheckItem> items = new ArrayList<>();
    private BodyCheckAdapter adapter;
    private EditText nameEdit;
    private TextView pageCountText, dateText;
    /**
     * One-based index of the long-pressed page, set before the context menu opens; position 0 in
     * the grid is stored as 1.
     */
    private int selectedPosition = 0;//(操作位置)
    /**
     * Static, so the name of the photo being taken survives until the camera result comes back;
     * onActivityResult rebuilds the file path from it.
     */
    private static String currentPhotoName;
    /**
     * Empty string for pages that came from the server.
     */
    private List<String> localPaths = new ArrayList<>();//(本地文件名称)
    /**
     * Empty string for pages that were added locally and have not been loaded from the server.
     */
    private List<String> urlPaths = new ArrayList<>();//(下载地址)
    /**
     * Filled from the server on load and set to empty for new pages; the upload task writes new
     * IDs into the items, not into this list.
     */
    private List<String> mediaIds = new ArrayList<>();//(已上传文件ID)
    private SFPopupWindow popupMenu;
    /**
     * Created anew for each upload run, then shared with the upload task, which updates and
     * dismisses it.
     */
    ProgressDialog progressDialog;
    private FrameLayout tipLayout;
    private Handler handler;
    /**
     * Zero means a new report, so saveReport leaves out iSCID; any other value is the server ID
     * parsed from the SCID extra.
     */
    private int reportId = 0;//(体检报告ID)

    /**
     * Builds the views and picks the mode from the launching intent: a BodyCheckName extra starts
     * a new report dated today, and an SCID extra loads an existing one. Then it wires the grid,
     * the add buttons and the page context menu, all of which share clickListener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);// 设置规范颜色
        setContentView(R.layout.activity_bodychecktake);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        handler = new Handler();
        findViewById(R.id.imgBack).setOnClickListener(clickListener);
        ImageView imgOp = (ImageView) findViewById(R.id.imgOpe);
        imgOp.setBackgroundResource(R.drawable.bg_selector_save);
        imgOp.setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.txtTitle)).setText(R.string.BodyCheck_Take_Add);
        nameEdit = (EditText) findViewById(R.id.etName);
        pageCountText = (TextView) findViewById(R.id.txtPageNum);
        dateText = (TextView) findViewById(R.id.txtDate);

        Intent intent = getIntent();
        SFGridView gvBodyCheck = (SFGridView) findViewById(R.id.gvBodyCheck);
        if (intent.hasExtra("BodyCheckName")) {
            reportId = 0;
            nameEdit.setText(intent.getStringExtra("BodyCheckName"));
            // 将光标移动文字尾
            nameEdit.setSelection(intent.getStringExtra("BodyCheckName").length());
            // 默认当前时间
            dateText.setText(SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd"));
        } else if (intent.hasExtra("SCID")) {
            // Integer.parseInt throws if SCID is not a number. loadReport parses the same string
            // again.
            reportId = Integer.parseInt(intent.getStringExtra("SCID"));
            // 加载体检报告信息
            loadReport(intent.getStringExtra("SCID"));
        }
        // The adapter receives the same items list object, so the in-place changes made elsewhere
        // show up after notifyDataSetChanged. loadReport's callback also calls adapter, and it
        // depends on adapter being assigned here before the response arrives.
        adapter = new BodyCheckAdapter(this, reportId, items, clickListener);
        gvBodyCheck.setAdapter(adapter);
        gvBodyCheck.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Opens the image viewer with snapshots of all three parallel lists and the tapped
                // index. The lists are in step, so index N in each array describes the same page.
                Intent intent = new Intent(BodyCheckTakeActivity.this,
                        ViewIMGAty.class);
                intent.putExtra("Guid", getGUID());
                String[] viewpage0 = new String[localPaths.size()];
                intent.putExtra("LocalPath", localPaths.toArray(viewpage0));
                String[] viewpage1 = new String[urlPaths.size()];
                intent.putExtra("UrlPath", urlPaths.toArray(viewpage1));
                String[] viewpage2 = new String[mediaIds.size()];
                intent.putExtra("MediaID", mediaIds.toArray(viewpage2));
                intent.putExtra("ImageIndex", position);
                startActivity(intent);
            }
        });
        gvBodyCheck.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Stores the position one-based; handleContextAction subtracts one to index the
                // lists.
                selectedPosition = position + 1;
                popupMenu.showAtLocation(getWindow().getDecorView(),
                        Gravity.CENTER, 0, 0);
                return true;
            }
        });
        findViewById(R.id.btnPickGallary).setOnClickListener(clickListener);
        findViewById(R.id.btnTakePhoto).setOnClickListener(clickListener);
        findViewById(R.id.btnPickFile).setOnClickListener(clickListener);

        // Inflates the move up, move down, delete and cancel menu. Its buttons share clickListener
        // and fall into its final else branch.
        View menuView = LayoutInflater.from(this).inflate(
                R.layout.bodycheck_contextmenu, null);
        menuView.findViewById(R.id.lineUp).setOnClickListener(clickListener);
        menuView.findViewById(R.id.lineDown).setOnClickListener(clickListener);
        menuView.findViewById(R.id.lineDelete).setOnClickListener(
                clickListener);
        menuView.findViewById(R.id.lineCancel).setOnClickListener(
                clickListener);
        popupMenu = new SFPopupWindow(this, menuView,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                menuView.findViewById(R.id.lineBodyCheck).getTop());

        tipLayout = (FrameLayout) findViewById(R.id.fLayoutTip);
        findViewById(R.id.imgCloseTip).setOnClickListener(clickListener);
    }

    /**
     * A single dispatcher for every clickable view. Any ID it does not match explicitly is treated
     * as a context-menu action on selectedPosition.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imgBack) {
                finish();
            } else if (view.getId() == R.id.btnPickGallary) {
                // The limit of 30 counts all pages, whether uploaded or not. The same check guards
                // each of the three add buttons.
                if (items.size() < 30) {
                    Intent i = new Intent();
                    i.setType("image/*");
                    i.setAction(Intent.ACTION_GET_CONTENT);
                    // The gallery and the PDF picker both use request code 0, so onActivityResult
                    // handles them through one path and tells them apart by file type.
                    startActivityForResult(i, 0);
                } else {
                    toast(R.string.Bodycheck_Load_Condition);
                }
            } else if (view.getId() == R.id.btnTakePhoto) {
                if (items.size() < 30) {
                    takePhoto();
                } else {
                    toast(R.string.Bodycheck_Load_Condition);
                }
            } else if (view.getId() == R.id.btnPickFile) {
                if (items.size() < 30) {
                    Intent i = new Intent();
                    i.setType("application/pdf");
                    i.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(i, 0);
                } else {
                    toast(R.string.Bodycheck_Load_Condition);
                }
            } else if (view.getId() == R.id.imgOpe) {// 保存
                // The name is checked before any upload starts, so an empty name never causes
                // files to be sent.
                if (TextUtils.isEmpty(nameEdit.getText())) {
                    toast("请填写报告名称");
                } else {
                    uploadPendingFiles();
                }
            } else if (view.getId() == R.id.imgCloseTip) {// 关闭提示栏
                tipLayout.setVisibility(View.GONE);
            } else {
                // Reorders or deletes pages, then closes the menu and redraws the grid, because
                // the list may have changed.
                handleContextAction(view.getId());
                popupMenu.dismiss();
                adapter.notifyDataSetChanged();
            }
        }

    };

    /**
     * 提交新建或修改的体检报告
     */
    private void submitReport(String params) {
        // 调用网络请求接口
        DialogUtil.showProgressDialog(this, R.anim.progress_circular,
                getResources().getString(R.string.Dealing));
        // Sends the save request through the shared queue with the session GUID appended. The
        // listener decides whether the activity finishes.
        SFAccessQueue queue = SFAccessQueue.getInstance();
        queue.setOnJsonCall(this, params + "&guid=" + getGUID(), "", true, true,
                new ISFDataListener() {

                    @Override
                    public void onSuccess(Object data) {
                        handleResponse((JSONObject) data);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        DialogUtil.removeDialog(BodyCheckTakeActivity.this);
                        toast(getResources().getString(
                                R.string.Bodycheck_Error_Upload)
                                + ":" + message);
                    }

                    public void handleResponse(JSONObject obj) {
                        DialogUtil.removeDialog(BodyCheckTakeActivity.this);
                        try {
                            // The activity finishes and asks the caller to refresh both when
                            // Result is true and when ErrCode is 3001 or 3002. Any other failure
                            // only removes the progress dialog, and the user stays on the page.
                            if (obj.getBoolean("Result")) {
                                Intent intent = getIntent();
                                intent.putExtra("IsRefresh", 1);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else if (obj.getInt("ErrCode") == 3001 || obj.getInt("ErrCode") == 3002) {
                                Intent intent = getIntent();
                                intent.putExtra("IsRefresh", 1);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 保存信息(优先上传保存的不存在上传队列的文件)
     */
    @SuppressLint("StaticFieldLeak")
    private class BodyCheckUploadTask extends AsyncTask<String, Integer, Void> {

        /**
         * total and count are written on the worker thread and read in onProgressUpdate to show
         * the text "current/total".
         */
        int total = 0;// 上传文件总数
        int count = 0;// 当前上传文件序号
        StringBuilder strFailed = new StringBuilder();// 上传失败文件序号

        /**
         * params[0] holds the pending pages in the form "ID:path;ID:path;" and params[1] holds the
         * upload URL. The trailing semicolon is cut off before splitting. For example,
         * "2:/a.jpg;5:/b.pdf;" becomes the two entries "2:/a.jpg" and "5:/b.pdf".
         */
        @Override
        protected Void doInBackground(String... params) {
            String[] filePaths = params[0].substring(0,
                    params[0].length() - 1).split(";");
            total = filePaths.length;
            for (int i = 0; i < filePaths.length; i++) {
                count++;
                String[] arr = filePaths[i].split(":");
                // Uploads each pending page one after another. An empty result means that upload
                // failed.
                String mediaId = uploadFile(arr[1], params[1]);
                if (!TextUtils.isEmpty(mediaId)) {
                    // Finds the page by its ID minus one, which relies on each ID being its
                    // position plus one. Items uploaded here keep their media ID even if others
                    // fail, so a later save only resends the rest.
                    items.get(Integer.parseInt(arr[0]) - 1).setMediaID(mediaId);
                } else {
                    if (!TextUtils.isEmpty(strFailed.toString()))
                        strFailed.append(",");
                    // Records the page's place in the pending list, counted from one, and not its
                    // ID. In the example above, if /b.pdf fails, strFailed is "2".
                    strFailed.append(String.valueOf(i + 1));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after every file has been tried. The report itself is saved
            // only when no upload failed; otherwise the user is told which files to resave.
            progressDialog.dismiss();
            if (TextUtils.isEmpty(strFailed.toString())) {
                saveReport();
            } else {
                toast("体检报告文件" + strFailed.toString()
                        + "上传失败，请重新保存");
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(values[0]);
            progressDialog.setMessage(count + "/" + total);
        }

        /**
         * Posts one file as a multipart/form-data body with a random boundary: a boundary line, a
         * part named "img" carrying the file name, the file bytes, CRLF, and the closing boundary.
         * It returns the first entry of the server's Value array when Result is true. Any other
         * status, parse error or IO error returns an empty string.
         */
        private String uploadFile(String localPath, String httpPath) {
            String mediaId = "";
            String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
            String PREFIX = "--", LINE_END = "\r\n";
            File file = new File(localPath);// 待上传的文件
            HttpURLConnection con = null;
            try {
                URL url = new URL(httpPath);
                con = (HttpURLConnection) url.openConnection();
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setUseCaches(false); // 不允许使用缓存
                con.setRequestMethod("POST");
                con.setRequestProperty("Charset", "utf-8");
                con.setRequestProperty("connection", "keep-alive"); // 持久连接

                con.setRequestProperty("Content-Type",
                        "multipart/form-data;boundary=" + BOUNDARY);
                // The file name is also sent URL-encoded in a header, while the
                // Content-Disposition line below carries it raw.
                con.setRequestProperty("filename",
                        URLEncoder.encode(file.getName(), "utf-8"));
                con.connect();

                // 文件内容部分
                // 发送文件第一步: 写出内容格式
                // 通过对数据输出流对象的包装来完成上传文件的发送
                DataOutputStream ds = new DataOutputStream(
                        con.getOutputStream());
                StringBuilder sb = new StringBuilder();
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINE_END);
                // name是请求的参数名字 filename是文件的名字
                sb.append("Content-Disposition: form-data; name=\"img\"; filename=\""
                        + file.getName() + "\"" + LINE_END);
                sb.append("Content-Type: application/octet-stream; charset=utf-8"
                        + LINE_END); // 不同文件类型传递application/octet-stream或者text/plain
                // 为了传中文需要自定义字符集为utf-8
                sb.append(LINE_END);
                ds.write(sb.toString().getBytes());
                // 文件内容
                if (!SFBitMapUtil.IsImage(localPath)) {
                    // 读取文件数据
                    FileInputStream is = new FileInputStream(file);
                    // 发送文件第二步: 写出内容
                    int available = is.available();
                    // Non-image files are streamed in 1 KB chunks, and progress is reported as the
                    // share of the size that available() gave at the start. For example, 512 bytes
                    // sent out of 2048 gives 25.
                    int len = 0;
                    byte[] bytes = new byte[1024];
                    int lastProgress = 0;
                    publishProgress(0);
                    while ((len = is.read(bytes)) > 0) {
                        lastProgress += len;
                        publishProgress((int) ((long) lastProgress * 100 / available));
                        ds.write(bytes, 0, len);
                    }
                    is.close();
                } else {
                    // Images are first reduced through SFBitMapUtil and then written as compressed
                    // bytes in one step, so the progress bar jumps straight to 100.
                    Bitmap compress = SFBitMapUtil.getMaxImage(localPath, 960,
                            100);
                    ds.write(SFBitMapUtil.compressPic(compress, 100));
                    publishProgress(100);
                }
                // 文件内容结束
                ds.write(LINE_END.getBytes());

                // 结束标记
                byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
                        .getBytes();
                ds.write(end_data);

                // The response code is read only after the whole body has been flushed, since
                // getResponseCode finishes the request.
                ds.flush();
                // 获得服务器返回码
                if (con.getResponseCode() == 200) {
                    InputStream is2 = con.getInputStream();
                    int ch;
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte buffer[] = new byte[1024];
                    while ((ch = is2.read(buffer)) != -1) {
                        out.write(buffer, 0, ch);
                    }
                    // The reply is collected in full before parsing, because JSONObject needs the
                    // complete text.
                    String uploadResponse = new String(out.toByteArray());
                    is2.close();
                    out.close();
                    try {
                        JSONObject json = new JSONObject(uploadResponse);
                        if (json.getBoolean("Result")) {
                            JSONArray arr = json.getJSONArray("Value");
                            if (arr != null && arr.length() > 0) {
                                mediaId = arr.getString(0);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Disconnects on every path, including after an exception, so the connection is
                // not left open between files.
                if (con != null) {
                    con.disconnect();
                }
            }
            return mediaId;
        }
    }

    /**
     * 上传文件
     */
    private void uploadPendingFiles() {
        // 整合item列表中没有mediaId的page页的拼接url序号和路径信息
        StringBuilder sbParams = new StringBuilder();
        // Collects each page with an empty media ID as "ID:path;". Pages loaded from the server
        // already have IDs and are skipped.
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.isEmpty(items.get(i).getMediaID())) {
                sbParams.append(items.get(i).getID());
                sbParams.append(":");
                sbParams.append(items.get(i).getLocalFile());
                sbParams.append(";");
            }
        }
        // If nothing is pending, the report is saved at once without showing the upload dialog.
        if (sbParams.length() > 0) {
            // 开启进度窗体
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("文件上传");
            progressDialog.setMessage("正在上传...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            // The dialog cannot be cancelled, so the user cannot edit the lists while the
            // background task is reading them.
            progressDialog.setCancelable(false);
            progressDialog.show();
            // 开始上传文件
            BodyCheckUploadTask task = new BodyCheckUploadTask();
            // The upload URL is built from the shared HTTP_URL with act=up and the session GUID.
            String url = Constant.HTTP_URL + "?act=up" + "&guid=" + getGUID();
            task.execute(new String[]{sbParams.toString(), url});
        } else {
            saveReport();
        }
    }

    /**
     * 根据操作ID处理页面顺序变化
     */
    private void handleContextAction(int id) {
        // Moves pages by swapping their seq values, then sorts by seq and renumbers. For example,
        // with seqs [1,2,3] and the third page chosen, Up gives [1,3,2], the sort swaps the last
        // two, and the renumbering writes 1,2,3 back in the new order. The parallel lists are
        // swapped directly, because they do not carry seq.
        int tmp;
        if (id == R.id.lineUp) {
            // Up does nothing on the first page, and Down does nothing on the last one.
            if (selectedPosition > 1) {
                tmp = items.get(selectedPosition - 1).getSeq();
                items.get(selectedPosition - 1).setSeq(
                        items.get(selectedPosition - 2).getSeq());
                items.get(selectedPosition - 2).setSeq(tmp);
                swapPages(selectedPosition - 1, selectedPosition - 2);
            }
        } else if (id == R.id.lineDown) {
            if (selectedPosition < items.size()) {
                tmp = items.get(selectedPosition - 1).getSeq();
                items.get(selectedPosition - 1).setSeq(
                        items.get(selectedPosition).getSeq());
                items.get(selectedPosition).setSeq(tmp);
                swapPages(selectedPosition - 1, selectedPosition);
            }
        } else if (id == R.id.lineDelete) {
            // Delete removes the same index from all four lists to keep them in step. The
            // renumbering below then closes the gap in the IDs.
            items.remove(selectedPosition - 1);
            localPaths.remove(selectedPosition - 1);
            urlPaths.remove(selectedPosition - 1);
            mediaIds.remove(selectedPosition - 1);
        } else if (id == R.id.lineCancel) {
            // Cancel still runs the sort and renumbering below, which leave an already ordered
            // list unchanged.
            popupMenu.dismiss();
        }
        // 冒泡排序
        for (int i = 0; i < items.size(); i++) {
            for (int j = 0; j < items.size() - i - 1; j++) {
                if (items.get(j).getSeq() > items.get(j + 1).getSeq()) {
                    BodyCheckItem b = items.get(j);
                    items.set(j, items.get(j + 1));
                    items.set(j + 1, b);
                }
            }
        }
        // 重排Id与Seq值从1开始(使其与UI顺序响应)
        for (int i = 0; i < items.size(); i++) {
            // Reassigns ID and seq to position plus one. The upload task's lookup by ID depends on
            // this.
            items.get(i).setID(i + 1);
            items.get(i).setSeq(i + 1);
        }

        // Keeps the visible page count equal to the list size after a delete.
        pageCountText.setText(String.valueOf(items.size()));
    }

    /**
     * Swaps only the three path and ID lists; the caller reorders items itself through seq.
     */
    private void swapPages(int a, int b) {
        Collections.swap(localPaths, a, b);
        Collections.swap(urlPaths, a, b);
        Collections.swap(mediaIds, a, b);
    }

    /**
     * 加载体检报告
     */
    private void loadReport(String scId) {
        // Requests method 3335 for the report with this ID. The response fills the name, the date
        // and one page per ZPLIST entry.
        DialogUtil.showProgressDialog(this, R.anim.progress_circular,
                getResources().getString(R.string.Loading));
        // 后台拿数据
        SFAccessQueue queue = SFAccessQueue.getInstance();
        StringBuilder param = new StringBuilder();
        param.append("&method=3335");
        param.append("&iSCID=");
        param.append(Integer.parseInt(scId));
        queue.setOnJsonCall(this, param.toString() + "&guid=" + getGUID(), "",
                true, true, new ISFDataListener() {

                    @Override
                    public void onSuccess(Object data) {
                        handleResponse((JSONObject) data);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        DialogUtil.removeDialog(BodyCheckTakeActivity.this);
                        toast(message);
                    }

                    public void handleResponse(JSONObject obj) {
                        DialogUtil.removeDialog(BodyCheckTakeActivity.this);
                        try {
                            nameEdit.setText(obj.optString("BGMC", ""));
                            // 将光标移动文字尾
                            nameEdit.setSelection(obj.optString("BGMC", "")
                                    .length());
                            if (obj.has("ZPLIST")) {
                                JSONArray imgArray = obj.getJSONArray("ZPLIST");
                                pageCountText.setText(String.valueOf(imgArray
                                        .length()));
                                // Each server page gets a one-based ID and seq, an empty local
                                // path, a download URL built with act=down, and its media ID.
                                // Because each already has an ID, none of them is uploaded again.
                                for (int i = 0; i < imgArray.length(); i++) {
                                    BodyCheckItem item = new BodyCheckItem();
                                    item.setID(i + 1);
                                    item.setSeq(i + 1);
                                    item.setMediaID(imgArray.get(i).toString());
                                    items.add(item);
                                    localPaths.add("");
                                    urlPaths.add(Constant.HTTP_URL
                                            + "?act=down"
                                            + "&guid="
                                            + getGUID()
                                            + "&sFile="
                                            + imgArray.get(i).toString());
                                    mediaIds.add(imgArray.get(i).toString());
                                }
                            }
                            // Shows the first ten characters of CLSJ, or of SCSJ when CLSJ is
                            // absent. A missing SCSJ throws JSONException and shows the load
                            // error.
                            if (obj.has("CLSJ"))
                                dateText.setText(obj.getString("CLSJ").substring(
                                        0, 10));
                            else
                                dateText.setText(obj.getString("SCSJ")
                                        .substring(0, 10));
                        } catch (JSONException e) {
                            toast(R.string.Load_Error);
                        }
                        // Runs after a parse failure as well, so any pages added before the
                        // exception are still shown.
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * 提交保存体检报告记录
     */
    private void saveReport() {
        // 拼接mediaId列表
        StringBuilder sbMedias = new StringBuilder();
        // Joins the media IDs of pages that have one, separated by semicolons, for the sZPLIST
        // parameter.
        for (int i = 0; i < items.size(); i++) {
            if (!TextUtils.isEmpty(items.get(i).getMediaID())) {
                if (i > 0)
                    sbMedias.append(";");
                sbMedias.append(items.get(i).getMediaID());
            }
        }
        // Refuses to save a report whose pages have no media IDs, including one with no pages at
        // all.
        if (!TextUtils.isEmpty(sbMedias.toString())) {
            String medias = sbMedias.toString();
            StringBuilder url = new StringBuilder();
            try {
                // 新建报告时不传报告ID
                if (reportId == 0) {
                    url.append("method=3332");
                    url.append("&sBGMC=");
                    url.append(URLEncoder
                            .encode(nameEdit.getText().toString(), "UTF-8"));
                    url.append("&sZPLIST=");
                    url.append(medias);
                } else {
                    url.append("method=3332");
                    url.append("&iSCID=");
                    url.append(reportId);
                    url.append("&sBGMC=");
                    url.append(URLEncoder
                            .encode(nameEdit.getText().toString(), "UTF-8"));
                    url.append("&sZPLIST=");
                    url.append(medias);
                }
                submitReport(url.toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            toast("请拍完体检报告后再添加！");
        }
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // 先检查sdcard存储是否存在
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // 创建目录
            File baseFile = new File(Constant.HealthPIC);
            if (!baseFile.exists()) {
                baseFile.mkdirs();
            }
            currentPhotoName = SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyyMMddHHmmss");
            File sdCardFile = new File(baseFile, currentPhotoName + ".jpg");
            // Wraps the file in a content URI through the helper and the app's authority string,
            // so the camera app can write to it.
            Uri data = FileProviderAPI24.getUriForFile(this, sdCardFile, "cn.lanroren.anyhealthee");

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("orientation", 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, data);
            // Request code 1 makes onActivityResult build the page from currentPhotoName rather
            // than from the returned intent.
            startActivityForResult(intent, 1);
        } else {
            DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher, "提示",
                    "SD卡不可用！", true, true, false,
                    new AlertDialogFragment.DialogOnClickListener() {

                        @Override
                        public void onPositiveClick() {
                            DialogUtil.removeDialog(BodyCheckTakeActivity.this);
                        }

                        @Override
                        public void onNegativeClick() {
                            DialogUtil.removeDialog(BodyCheckTakeActivity.this);
                        }

                    });
        }
    }

    /**
     * Adds one page for a successful camera, gallery or file result. The new page's ID and seq are
     * one more than the last page's, which keeps ID equal to position plus one, and an empty entry
     * is appended to each parallel list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so no page is added when the user backs out of the camera
        // or the picker.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                BodyCheckItem item = new BodyCheckItem();
                if (items.size() > 0) {
                    item.setID(items.get(items.size() - 1).getID() + 1);
                    item.setSeq(items.get(items.size() - 1).getSeq() + 1);
                } else {
                    item.setID(1);
                    item.setSeq(1);
                }
                item.setLocalFile(Constant.HealthPIC + currentPhotoName + ".jpg");
                item.setMediaID("");
                items.add(item);
                pageCountText.setText(String.valueOf(items.size()));
                localPaths.add(Constant.HealthPIC + currentPhotoName + ".jpg");
                urlPaths.add("");
                mediaIds.add("");
                adapter.notifyDataSetChanged();
                DialogUtil.removeDialog(BodyCheckTakeActivity.this);
            } else if (requestCode == 0 || requestCode == 2) {
                // Turns the returned content URI into a file path. The page is accepted only if it
                // is an image or its extension is in Report_EXT; otherwise the user sees the
                // format message.
                String strPath = SFFileUtil.getPhotoPath(this,
                        data.getData());
                if (SFBitMapUtil.IsImage(strPath)
                        || cn.lanroren.base.util.Constant.Report_EXT.contains(SFFileUtil
                        .GetExt(strPath))) {
                    BodyCheckItem item = new BodyCheckItem();
                    if (items.size() > 0) {
                        item.setID(items.get(items.size() - 1).getID() + 1);
                        item.setSeq(items.get(items.size() - 1).getSeq() + 1);
                    } else {
                        item.setID(1);
                        item.setSeq(1);
                    }
                    item.setLocalFile(strPath);
                    item.setMediaID("");
                    items.add(item);
                    pageCountText.setText(String.valueOf(items.size()));
                    localPaths.add(strPath);
                    urlPaths.add("");
                    mediaIds.add("");
                    adapter.notifyDataSetChanged();
                } else {
                    toast(R.string.File_Format_Require);
                }
            }
        }
    }

}
