/*
 * Lets the user name a captured health photo and uploads it. onCreate takes the picName extra and
 * closes the screen when that photo file is absent; otherwise it shows the photo's thumbnail. The
 * save button calls upload, which builds the request parameters on the main thread, then decodes
 * and compresses the full image on a worker thread and passes the bytes to SFAccessQueue. Success
 * closes the screen. Each failure path ends in uploadFailed, which clears the progress dialog and
 * the uploading flag so the user can retry.
 */
package cn.lanroren.anyhealthee.me.healthdata.gallery;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.fragment.DialogUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 上传体检图片. Shows the photo HealthGalleryActivity just took (Constant.HealthPIC + picName +
 * ".image", its thumbnail ".thumb2") and uploads it to the media store under a name the user
 * gives, marked as a health gallery photo (sType=HealthPIC) with the time it was taken, so that
 * method 2061 lists it.
 */
public class UploadIMGActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleText;
    private TextView saveButton;
    private ImageView picImage;
    private EditText nameEdit;

    /**
     * The photo's file name without extension: its capture time as yyyyMMddHHmmss.
     */
    private String picName;
    /**
     * Stops repeated taps from starting a second upload. It is set at the start of upload and
     * cleared only by uploadFailed, so after a success it stays set until the screen closes.
     */
    private boolean uploading = false;

    /**
     * The back and save views share this listener, which tells them apart by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.txtContent) {
                upload();
            }
        }
    };

    /**
     * 上传图片: the picture is scaled and compressed off the main thread, as the punch-card upload
     * does, then sent with setOnSaveImage.
     */
    private void upload() {
        if (uploading) {
            return;
        }
        uploading = true;
        // Removed again in onSuccess or uploadFailed.
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Dealing));
        // Built here rather than on the worker thread, so the EditText is read on the main thread.
        final String params;
        try {
            // The capture time is parsed back out of picName and reformatted, then URL-encoded, so
            // the space becomes + and each colon becomes %3A. An empty name is sent as an empty
            // sDJMC.
            params = "guid=" + getGUID() + "&width=120&height=120&maxside=120&minside=120&ext=jpg"
                    + "&sType=HealthPIC"
                    + "&sDJMC=" + URLEncoder.encode(nameEdit.getText().toString().trim(), "UTF-8")
                    + "&dtDJSJ=" + URLEncoder.encode(SFDateUtil.getStringByFormat(
                    SFDateUtil.getDateByFormat(picName, "yyyyMMddHHmmss"), "yyyy-MM-dd HH:mm:ss"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime supports, so this is not expected to happen.
            throw new RuntimeException(e);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = SFBitMapUtil.getMaxImage(Constant.HealthPIC + picName + ".image", 960, 100);
                // A missing or undecodable file yields null and reports Empty_Pic, and nothing is
                // sent.
                if (bitmap == null) {
                    uploadFailed(getString(R.string.Empty_Pic));
                    return;
                }
                byte[] bytes = SFBitMapUtil.compressPic(bitmap, 100);
                SFAccessQueue.getInstance().setOnSaveImage(UploadIMGActivity.this, params, true, true, bytes,
                        new ISFDataListener() {
                            @Override
                            public void onSuccess(Object obj) {
                                // SFAccessQueue delivers its callbacks on the main thread, so the
                                // dialog and toast can be used directly here.
                                DialogUtil.removeDialog(UploadIMGActivity.this);
                                toast(R.string.Save_Success);
                                // HealthGalleryActivity reloads its list when it resumes.
                                finish();
                            }

                            @Override
                            public void onFailure(int errCode, String msg) {
                                uploadFailed(getString(R.string.Save_Error) + ":" + msg);
                            }
                        });
            }
        }).start();
    }

    /**
     * Called from the worker thread and from onFailure. runOnUiThread moves the dialog, flag and
     * toast work to the main thread, and runs at once when already on it.
     */
    private void uploadFailed(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.removeDialog(UploadIMGActivity.this);
                uploading = false;
                toast(msg);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_uploadimg);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        // May be null when the extra is missing; the check below closes the screen in that case.
        picName = getIntent().getStringExtra("picName");

        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.Gallery_Upload);
        saveButton = (TextView) findViewById(R.id.txtContent);
        saveButton.setText(R.string.Save);
        saveButton.setOnClickListener(clickListener);
        picImage = (ImageView) findViewById(R.id.imgUploadPic);
        nameEdit = (EditText) findViewById(R.id.edtPicName);

        // Without the moved photo there is nothing to upload.
        if (picName == null || !new File(Constant.HealthPIC + picName + ".image").exists()) {
            toast(R.string.Empty_Pic);
            finish();
            return;
        }
        // The thumbnail sits beside the full image in Constant.HealthPIC.
        picImage.setImageBitmap(SFBitMapUtil.GetLocalPic(Constant.HealthPIC, picName + ".thumb2"));
    }
}
