/*
 * Lets the user choose a group avatar for a game that is being created or joined, then moves on to
 * RGameCreateTwoActivity. The image comes from the gallery (request 0 below API 19, request 1
 * otherwise) or from the camera (request 2). It then goes to the system crop activity, which
 * returns the crop either inline (request 3) or as a file under Constant.RootDir + "Image/"
 * (request 4). The cropped bitmap is compressed to JPEG, uploaded by uploadAvatar, which stores
 * the returned URL in avatarUrl, and previewed with Glide. Next only proceeds once avatarUrl is
 * set. The step-two result (request 5) carries IsRefresh, which finishWithResult passes back to
 * this activity's own caller.
 */
package cn.lanroren.anyhealthee.modules.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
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
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class RGameCreateOneActivity extends BaseActivity {

    private TextView titleView;
    private Button nextButton, pickPhotoButton, takePhotoButton;
    private ImageView backImage, photoView;

    /**
     * MIME type used for both the gallery picker and the crop intent.
     */
    private final String imageType = "image/*";
    /**
     * avatarUrl stays null until an upload returns a Value. photoName is the timestamp base name
     * of the camera or crop file, and it must be set before any code builds that file's path.
     */
    private String avatarUrl, photoName;
    /**
     * Records which button was pressed, so the permission callback can resume the matching action.
     */
    private boolean pickMode = true;
    /**
     * createGame, joinGame and bsId are read from the launching intent and forwarded unchanged to
     * step two.
     */
    private boolean createGame = false;
    private boolean joinGame = false;
    private int bsId;
    /**
     * IsRefresh value from step two, returned to the caller by finishWithResult.
     */
    private boolean refreshed = false;

    // 与裁剪结果的请求码(4)区分开
    private final int requestCode = 5;

    /**
     * Asks the system crop activity for a 4:5 crop scaled to 160 by 200 pixels. Request 0 only
     * occurs below API 19, so it always takes the inline branch and never needs photoName.
     */
    private void cropImage(Uri uri) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, imageType);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 5);
        intent.putExtra("outputX", 160);
        intent.putExtra("outputY", 200);

        // 7.0及以上或小米6.0机型将裁剪结果写入文件
        if (Build.VERSION.SDK_INT >= 24 || (Build.VERSION.SDK_INT >= 23 && "Xiaomi".equalsIgnoreCase(Build.BRAND))) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The crop is written to the file named by photoName, and the request-4 branch of
            // onActivityResult later reads it back from the same path.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constant.RootDir + "Image/", photoName + ".jpg")));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, 4);
        } else {
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 3);
        }
    }

    /**
     * Uploads the JPEG bytes and stores the returned Value URL in avatarUrl, which unlocks the
     * Next button. On failure a toast shows the error and avatarUrl keeps its earlier value. The
     * preview is set by the caller whatever the upload outcome.
     */
    private void uploadAvatar(byte[] photo) {
        SFAccessQueue.getInstance().setOnSaveImage(this,
                "guid=" + getGUID() + "&width=120&height=120&maxside=120&minside=120&ext=jpg", true, true, photo, new ISFDataListener() {
                    public void handleResult(JSONObject result) {
                        try {
                            avatarUrl = result.getString("Value");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        toast("头像上传失败:" + errorMsg);
                    }

                    @Override
                    public void onSuccess(Object object) {
                        handleResult((JSONObject) object);
                    }
                });
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.txtTitle);
        nextButton = (Button) findViewById(R.id.btnNext);
        pickPhotoButton = (Button) findViewById(R.id.btnPickPhoto);
        takePhotoButton = (Button) findViewById(R.id.btnTakePhoto);
        backImage = (ImageView) findViewById(R.id.imgBack);
        photoView = (ImageView) findViewById(R.id.ivPhoto);

        titleView.setText(R.string.Creat_Run_Group_Games);
        backImage.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        pickPhotoButton.setOnClickListener(clickListener);
        takePhotoButton.setOnClickListener(clickListener);
    }

    /**
     * Both branches build the same ACTION_GET_CONTENT intent. Only the request code differs, and
     * that code decides how onActivityResult turns the reply into a URI.
     */
    private void pickPhoto() {
        ensureCacheDir();
        if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(imageType);
            startActivityForResult(intent, 0);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(imageType);
            startActivityForResult(intent, 1);
        }
    }

    private void takePhoto() {
        ensureCacheDir();
        // A 14-digit timestamp accurate to the second becomes the file name. The camera writes
        // there through a FileProvider URI, and request 2 reopens the same path.
        photoName = SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(),
                "yyyyMMddHHmmss");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderAPI24.getUriForFile(this, new File(Constant.RootDir + "Image/", photoName + ".jpg"), "cn.lanroren.anyhealthee"));
        startActivityForResult(intent, 2);
    }

    /**
     * If external storage is not mounted, it only shows an alert, and the caller still goes on to
     * start its intent. Otherwise it creates the Constant.Cache directory when it is missing.
     */
    private void ensureCacheDir() {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher, "提示", "SD卡不可用！",
                    true, true, false, new AlertDialogFragment.DialogOnClickListener() {
                        @Override
                        public void onPositiveClick() {
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    });
        } else {

            File cacheDir = new File(Constant.Cache);
            if (!cacheDir.exists())
                cacheDir.mkdirs();
        }
    }

    /**
     * Returns the launching intent itself, with IsRefresh added, as RESULT_OK, even when the user
     * backs out.
     */
    private void finishWithResult() {
        Intent intent = getIntent();
        intent.putExtra("IsRefresh", refreshed);
        setResult(RESULT_OK, intent);
        finish();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finishWithResult();
            } else if (v.getId() == R.id.btnNext) {
                // The user can only move to step two after an upload has produced a URL.
                if (!TextUtils.isEmpty(avatarUrl)) {
                    Intent intent = new Intent(RGameCreateOneActivity.this, RGameCreateTwoActivity.class);
                    intent.putExtra("sMID", avatarUrl);
                    intent.putExtra("bCreateGame", createGame);
                    intent.putExtra("bJoinGame", joinGame);
                    intent.putExtra("iBSID", bsId);

                    startActivityForResult(intent, requestCode);
                } else {
                    toast("请设置团头像");
                }
            } else if (v.getId() == R.id.btnPickPhoto) {
                pickMode = true;
                // Below API 23 no runtime permission is requested. Otherwise both permission codes
                // 4 and 8 must pass. When either check returns false, the action resumes later in
                // onRequestPermissionsResult, guided by pickMode.
                if (Build.VERSION.SDK_INT < 23) {
                    pickPhoto();
                } else if (PermissionsUtil.requestActivityPermission(RGameCreateOneActivity.this, 4) &&
                        PermissionsUtil.requestActivityPermission(RGameCreateOneActivity.this, 8)) {
                    pickPhoto();
                }
            } else if (v.getId() == R.id.btnTakePhoto) {
                pickMode = false;
                if (Build.VERSION.SDK_INT < 23) {
                    takePhoto();
                } else if (PermissionsUtil.requestActivityPermission(RGameCreateOneActivity.this, 4) &&
                        PermissionsUtil.requestActivityPermission(RGameCreateOneActivity.this, 8)) {
                    takePhoto();
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, including a cancelled pick, photo or crop.
        if (resultCode == RESULT_OK) {
            Uri uri = null;
            if (requestCode == 1) {
                // A fresh photoName is needed here, because a crop in file mode writes to that
                // name even though the photo came from the gallery.
                photoName = SFDateUtil
                        .getStringByFormat(Calendar.getInstance().getTime(),
                                "yyyyMMddHHmmss");
                // The content URI is resolved to a file path and then wrapped with this app's
                // FileProvider authority before it is handed to the crop activity.
                File photo = new File(SFFileUtil.getPhotoPath(this, data.getData()));
                uri = FileProviderAPI24.getUriForFile(this, photo, "cn.lanroren.anyhealthee");
            } else if (requestCode == 0) {
                uri = data.getData();

            } else if (requestCode == 2) {
                File photo = new File(Constant.RootDir + "Image/" + photoName + ".jpg");
                uri = FileProviderAPI24.getUriForFile(this, photo, "cn.lanroren.anyhealthee");
            }
            if (requestCode == 1 || requestCode == 0 || requestCode == 2) {
                cropImage(uri);
            } else if (requestCode == 3) {
                Bundle bundle = data.getExtras();
                if (bundle == null)
                    return;
                Bitmap bitmap = bundle.getParcelable("data");

                // Scales the crop to exactly 160 by 200 pixels. For example, a 320 by 400 crop
                // gets the factors 0.5 and 0.5. The + 0f forces float division, so the factors are
                // not truncated to 0.
                Bitmap target1 = SFBitMapUtil.zoomBitmap(bitmap, 160 / (bitmap.getWidth() + 0f), 200 / (bitmap.getHeight() + 0f));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                target1.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                uploadAvatar(baos.toByteArray());
                Glide.with(getApplicationContext()).load(baos.toByteArray()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(photoView);
            } else if (requestCode == 4) {
                // This is the file-mode crop, so the bitmap has to be decoded from the file that
                // cropImage named after photoName.
                if (!SFFileUtil.isFileExist(Constant.RootDir + "Image/" + photoName + ".jpg")) {
                    toast("图片不存在");
                    return;
                }
                Bitmap target2 = null;
                InputStream in = null;
                try {
                    in = getContentResolver().openInputStream(
                            Uri.fromFile(new File(Constant.RootDir + "Image/", photoName + ".jpg")));
                    target2 = BitmapFactory.decodeStream(in);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // A decode failure, or a file that could not be opened, leaves target2 null and
                // stops here before upload.
                if (target2 == null) {
                    toast("图片不存在");
                    return;
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                target2.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                uploadAvatar(baos.toByteArray());
                Glide.with(getApplicationContext()).load(baos.toByteArray()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(photoView);
            } else if (requestCode == this.requestCode) {
                if (data != null)
                    refreshed = data.getExtras().getBoolean("IsRefresh", false);
                finishWithResult();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_rgamecreateone);
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }
        createGame = this.getIntent().getBooleanExtra("bCreateGame", false);
        joinGame = getIntent().getBooleanExtra("bJoinGame", false);
        bsId = getIntent().getIntExtra("iBSID", 0);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back routes through finishWithResult so the caller still gets IsRefresh; other keys
        // return the result of super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Resumes the photo action after the runtime prompt. A grant for code 4 still needs code 8. If
     * code 8 is not yet granted, this returns and waits for the code-8 callback, which then runs
     * pickPhoto or takePhoto according to pickMode.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 4) {
            if (PermissionsUtil.requestPermissionsResult(RGameCreateOneActivity.this, requestCode, permissions, grantResults, "")) {
                if (!PermissionsUtil.requestActivityPermission(RGameCreateOneActivity.this, 8))
                    return;
                if (pickMode) {
                    pickPhoto();
                } else {
                    takePhoto();
                }
            }
        } else if (requestCode == 8) {
            if (PermissionsUtil.requestPermissionsResult(RGameCreateOneActivity.this, requestCode, permissions, grantResults, "")) {
                if (pickMode) {
                    pickPhoto();
                } else {
                    takePhoto();
                }
            }
        }
    }
}
