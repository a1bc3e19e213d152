/*
 * Fetches the image pages of a stored biological-age report and hands them to the image viewer.
 * onCreate parses the report id from the "PGID" extra, then requestReportImages asks the server
 * (method 3314) for that id. The reply's PNG1_FILE to PNG4_FILE entries become the URL array given
 * to ViewIMGAty, after which this activity finishes. DownPDF and showPDF form a separate path: one
 * saves a PDF under Constant.Report_ROOTDIR with progress shown in progressDialog, and the other
 * opens a PDF viewer by URI.
 */
package cn.lanroren.anyhealthee.modules.bioage;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.gallery.ViewIMGAty;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BioAgeReportActivity extends BaseActivity {
/**
 * DownPDF reports download progress here as a percentage, but only when the dialog is non-null.
 */
private ProgressDialog progressDialog;
    /**
     * Replaced in onCreate by the parsed PGID extra; it identifies both the server request and the
     * downloaded file name.
     */
    private int reportId =1;

    /**
     * Creates the report directory if needed and prepends it to the name by plain concatenation,
     * so Report_ROOTDIR must end with a separator for the file to land inside it.
     */
    private String initFilePath(String str) {
        String fileFullName = str;
        File file = new File(Constant.Report_ROOTDIR);
        if (!file.exists()) {
            file.mkdirs();
        }


        return Constant.Report_ROOTDIR + fileFullName;
    }

    private void requestReportImages() {
        String urlStr = "method=3314&iLSID=" + reportId + "&guid=" + getGUID();
        ISFDataListener listener = new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                handleResult((JSONObject) data);
            }

            @Override
            public void onFailure(int errType, String err_msg) {
                toast(err_msg);
            }


            // Present keys are added in order 1 to 4 and absent ones are skipped, so the viewer
            // gets zero to four URLs and opens at index 0. For example, a reply with only
            // PNG1_FILE and PNG3_FILE yields a two-element array. A JSONException shows the
            // load-error toast and keeps this screen; other exceptions are only printed.
            private void handleResult(JSONObject dataJson) {
                try {
                    Intent imgIntent = new Intent(BioAgeReportActivity.this, ViewIMGAty.class);
                    imgIntent.putExtra("Guid", getGUID());
                    List<String> urlList=new ArrayList<>();
                    if(dataJson.has("PNG1_FILE")) urlList.add(dataJson.getString("PNG1_FILE"));
                    if(dataJson.has("PNG2_FILE")) urlList.add(dataJson.getString("PNG2_FILE"));
                    if(dataJson.has("PNG3_FILE")) urlList.add(dataJson.getString("PNG3_FILE"));
                    if(dataJson.has("PNG4_FILE")) urlList.add(dataJson.getString("PNG4_FILE"));
                    imgIntent.putExtra("UrlPath", urlList.toArray(new String[]{}));
                    imgIntent.putExtra("ImageIndex", 0);
                    startActivity(imgIntent);
                    // This activity never sets a content view, so finishing it makes back from the
                    // viewer return to the earlier screen.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast(R.string.Load_Error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        SFAccessQueue.getInstance().setOnJsonCall(this, urlStr, "", true, true, listener);
    }


    /**
     * Saves to a ".pdf.tmp" name and, after the read loop ends, renames the file to drop that
     * suffix; a response that is not a PDF makes it return before any file is written.
     */
    public void DownPDF(String pdfurl) throws MalformedURLException {
        int i = 0;
        URL url = new URL(pdfurl);
        String sFile = "生理年龄评估" + reportId + ".pdf.tmp";
        String filename = initFilePath(sFile);
        int count = 0;
        byte data[] = new byte[1024 * 8];
        long total = 0;
        BufferedInputStream input = null;
        BufferedOutputStream output = null;
        try {
            HttpURLConnection conection =
                    (HttpURLConnection) url.openConnection();
            // The type is lowercased and matched by prefix, so "application/pdf; charset=binary"
            // still passes.
            String contentType = conection.getContentType().toLowerCase();
            if (!contentType.startsWith("application/pdf")) {
                return;
            }
            double lenghtOfFile = conection.getContentLength();

            // The body comes from url.openStream, a separate request from the connection used to
            // check headers.
            input = new BufferedInputStream(url.openStream());

            output = new BufferedOutputStream(new FileOutputStream(filename));


            while ((count = input.read(data)) > -1) {
                total += count;
                output.write(data, 0, count);
                // The percentage is total bytes read over the declared length, e.g. 40960 of
                // 163840 bytes gives floor(0.25 * 100) = 25.
                i = (int) Math.floor((total / lenghtOfFile) * 100);
                if (progressDialog != null) progressDialog.setProgress(i);
            }
            //重命名
            File f = new File(filename);
            // lastIndexOf strips only the final extension, so "生理年龄评估7.pdf.tmp" becomes
            // "生理年龄评估7.pdf".
            File dest = new File(filename.substring(0, filename.lastIndexOf(".")));
            f.renameTo(dest);

            output.flush();
            output.close();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing again in finally, with errors ignored, releases both streams even when an
            // IOException cuts the loop short.
            if (output != null) try { output.close(); } catch (IOException ignored) { }
            if (input != null) try { input.close(); } catch (IOException ignored) { }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置主题 （一定要在 setContentView之前）
        ThemeUtil.onActivityCreateSetTheme(this);
        Intent intent=this.getIntent();
        // PGID arrives as a string; parseInt throws NumberFormatException when it is absent or not
        // a decimal integer.
        reportId=Integer.parseInt(intent.getStringExtra("PGID"));
        requestReportImages();
    }

    /**
     * Opens the path as a URI with MIME type application/pdf; when no app can handle it the
     * exception is swallowed, and the activity finishes either way.
     */
    public void showPDF(String path) {

        Uri uri = Uri.parse(path);
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);

        pdfIntent.setDataAndType(uri, "application/pdf");

        pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        try {

            startActivity(pdfIntent);

        } catch (ActivityNotFoundException e) {
        }
        finish();
    }
}
