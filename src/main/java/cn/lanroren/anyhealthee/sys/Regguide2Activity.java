/*
 * Second registration step: lets the user take or pick a profile photo, crop it, upload it and
 * enter a nickname that is passed on to Regguide3Activity. One click listener serves the title
 * bar, the photo view and the three buttons of the inflated popup. The photo flow is a chain of
 * activity results. A gallery result (codes 0 and 1) or a camera result (code 2) goes to
 * cropImage, and the crop comes back as code 3 (a bitmap in the extras) or code 4 (a file on
 * disk). Either crop result is JPEG-encoded, uploaded by savePhoto and shown in the photo view.
 * photoFileName ties the camera, crop and result steps to one file under RootDir/Image/ and is
 * kept across recreation through the saved instance state.
 */
package cn.lanroren.anyhealthee.sys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.util.PermissionsUtil;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.FileProviderAPI24;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFFileUtil;
import cn.lanroren.control.SFCircleImageView;
import cn.lanroren.control.SFPopupWindow;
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

public class Regguide2Activity extends BaseActivity {
    private ImageView backButton;
    private ImageView nextButton;
    private TextView commandText; //标题栏命令文字
    private SFCircleImageView photoView; //头像视图
    private Button cancelButton; //取消按钮
    private View popupView; //选择照片弹出视图
    private EditText nicknameInput; //用户昵称输入框
    /**
     * Built anew each time it is shown, so the dismiss at the end of onClick acts on the most
     * recent instance.
     */
    private SFPopupWindow photoPopup; //选择头像弹窗
    private Button takePhotoButton; //拍照按钮
    private Button pickPhotoButton; //相册按钮
    private final String mimeType = "image/*"; //图片引用类型
    /**
     * Set when the camera or a KitKat+ gallery pick starts; the camera output, crop output and
     * result handlers all rebuild RootDir/Image/<name>.jpg from it, so it must stay the same
     * between those steps.
     */
    private String photoFileName; //保存图片的文件名（不含扩展名）


    //视图控件点击事件
    private View.OnClickListener clickListener = new View.OnClickListener() {

        // Two separate if-chains: the first handles the photo view and title bar, the second the
        // popup buttons; clicks handled by the first chain land in the second chain's final else
        // and return, so only popup buttons reach the dismiss.
        @Override
        public void onClick(View v) {

            //显示用户头像，也就是头像视图点击事件
            if (v.getId() == R.id.imgPhoto) {


                // On 6.0 and later the popup shows only when both requestActivityPermission calls
                // return true; 4 and 8 are the same request codes that onRequestPermissionsResult
                // matches, and that method builds and shows the popup after a grant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0版权限设置
                    //两项权限都已取得时才显示弹窗
                    if (PermissionsUtil.requestActivityPermission(Regguide2Activity.this, 4) &&
                            PermissionsUtil.requestActivityPermission(Regguide2Activity.this, 8)) {
                        //生成弹窗
                        photoPopup = new SFPopupWindow(Regguide2Activity.this, popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                                popupView.findViewById(R.id.pop_layout).getTop());
                        photoPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                } else {
                    // Before 6.0 no runtime permission is requested, so the popup is built and
                    // shown directly.
                    photoPopup = new SFPopupWindow(Regguide2Activity.this, popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            popupView.findViewById(R.id.pop_layout).getTop());
                    photoPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }

            //后退处理
            else if (v.getId() == R.id.imgLeft) {
                finish();
            }

            //下一步逻辑控制
            else if (v.getId() == R.id.imgRight) {
                Intent intent = new Intent(Regguide2Activity.this, Regguide3Activity.class);
                // Regguide3Activity reads this "KHNC" extra in onCreate and sends it with the
                // profile on submit.
                intent.putExtra("KHNC", nicknameInput.getText().toString());
                startActivity(intent);
            }


            //弹出窗视图中按钮事件处理
            if (v.getId() == R.id.btn_cancel) {
                //取消时只关闭弹窗

            } else if (v.getId() == R.id.btn_take_photo) {  //弹出窗中选拍照
                // If storage is not mounted this only shows an alert; the camera intent below is
                // still sent.
                prepareCacheDir();
                // New yyyyMMddHHmmss name for this capture; two captures within the same second
                // share one file.
                photoFileName = SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyyMMddHHmmss");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full image to RootDir/Image/<name>.jpg through a content
                // URI under the "cn.lanroren.anyhealthee" authority.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderAPI24.getUriForFile(Regguide2Activity.this,
                        new File(Constant.RootDir + "Image/", photoFileName + ".jpg"), "cn.lanroren.anyhealthee"));
                // The result arrives as code 2, where onActivityResult rebuilds the same path from
                // photoFileName before cropping.
                startActivityForResult(intent, 2);
            } else if (v.getId() == R.id.btn_pick_photo) { //弹出窗中选相册
                prepareCacheDir();
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(mimeType);
                // Code 1 results are resolved to a file path and rewrapped as a content URI before
                // cropping; code 0 results are cropped from the returned URI as is.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    startActivityForResult(intent, 1);
                } else {
                    startActivityForResult(intent, 0);
                }
            } else {
                //不是弹窗中的按钮，不关闭弹窗
                return;
            }

            //弹窗视图后 选择后把弹窗消失
            photoPopup.dismiss();

        }
    };

    //剪切图片方法
    private void cropImage(Uri uri) {
        //剪裁图片
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // The 4:5 aspect matches the 160x200 output size set next.
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 5);
        intent.putExtra("outputX", 160);
        intent.putExtra("outputY", 200);
        //判断国产手机
        //7.0后权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && "Xiaomi".equalsIgnoreCase(Build.BRAND))) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Same path the camera wrote to, so a camera photo is overwritten by its own crop.
            Uri fileOutputUri = Uri.fromFile(new File(Constant.RootDir + "Image/", photoFileName + ".jpg"));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileOutputUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, 4);
        } else {
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 3);
        }
    }

    //保存图像
    private void savePhoto(byte[] imgBuffer) {
        //上传到服务器

        SFAccessQueue.getInstance().setOnSavePhoto(this, "guid=" + getGUID() + "&ext=jpg", true, true, imgBuffer, new ISFDataListener() {
            @Override
            public void onSuccess(Object uploadFilename) {
                // The upload listener passes back a JSONObject whose "Value" string is stored as
                // "photo" in the "SFAnyhealthEE" preferences.
                handleResult((JSONObject) uploadFilename);
            }

            @Override
            public void onFailure(int statusCode, String message) {
                toast("头像修改失败:" + message);
            }

            public void handleResult(JSONObject result) {
                try {
                    toast("头像修改成功");
                    ShareUtil share = new ShareUtil(Regguide2Activity.this, "SFAnyhealthEE");
                    share.setStringValue("photo", result.getString("Value"));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    toast("头像修改失败");
                }
            }

        });
    }

    //初始化视图
    private void initViews() {
        //设置头像及其下拉处理逻辑
        photoView = (SFCircleImageView) findViewById(R.id.imgPhoto);
        // The photo view and the popup buttons share clickListener, which dispatches on view id.
        photoView.setOnClickListener(clickListener);
        // Inflated once without a parent; every SFPopupWindow built later reuses this view and its
        // three buttons.
        popupView = LayoutInflater.from(this).inflate(R.layout.popupmenu_photo, null);
        cancelButton = (Button) popupView.findViewById(R.id.btn_cancel);
        takePhotoButton = (Button) popupView.findViewById(R.id.btn_take_photo);
        pickPhotoButton = (Button) popupView.findViewById(R.id.btn_pick_photo);
        cancelButton.setOnClickListener(clickListener);
        takePhotoButton.setOnClickListener(clickListener);
        pickPhotoButton.setOnClickListener(clickListener);

        //设置用户昵称输入框
        nicknameInput = (EditText) findViewById(R.id.edtKHNC);


        //设置Back键和下一步键
        backButton = (ImageView) findViewById(R.id.imgLeft);
        backButton.setImageResource(R.mipmap.icon_pageprevious);
        backButton.setOnClickListener(clickListener);

        //下一步键，使用完成图标
        nextButton = (ImageView) findViewById(R.id.imgRight);
        nextButton.setImageResource(R.mipmap.icon_complete);
        nextButton.setOnClickListener(clickListener);

        //设置命令文字：下一步
        commandText = (TextView) findViewById(R.id.txtComand);
        commandText.setText("下一步");

    }

    //检查SD卡并创建缓存目录
    private void prepareCacheDir() {
        String state = Environment.getExternalStorageState();  //获取当前SD卡状态
        if (!state.equals(Environment.MEDIA_MOUNTED)) { //如果SD卡未挂载
            //弹出信息，提示用户
            DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher, "提示", "SD卡不可用！", true, true, false, new AlertDialogFragment.DialogOnClickListener() {
                @Override
                public void onPositiveClick() {
                }

                @Override
                public void onNegativeClick() {
                }
            });
        } else {
            // The cache directory is created only when storage is mounted; the mkdirs result is
            // not checked.
            File cacheDir = new File(Constant.Cache);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
        }
    }

    //处理拍照、相册和剪裁的返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored; each code below either prepares a URI for cropImage or
        // ends the chain with return.
        if (resultCode == RESULT_OK) {
            Uri uri = null;
            if (requestCode == 0) {  //选择了一个相片...
                // Pre-KitKat gallery pick: the returned URI is cropped directly, and photoFileName
                // keeps whatever value it last had, which then names the crop output.
                uri = data.getData();
            } else if (requestCode == 1) {
                // A gallery pick has not set a name yet, so one is made here for the crop output;
                // the picked image's path is wrapped in a FileProvider URI for the cropper.
                photoFileName = SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyyMMddHHmmss");
                String pathStr = SFFileUtil.getPhotoPath(this, data.getData());
                File file = new File(pathStr);
                uri = FileProviderAPI24.getUriForFile(this, file, "cn.lanroren.anyhealthee");
            } else if (requestCode == 2) {
                // Camera result: the same path that was passed as EXTRA_OUTPUT when the capture
                // started.
                File file = new File(Constant.RootDir + "Image/" + photoFileName + ".jpg");
                uri = FileProviderAPI24.getUriForFile(this, file, "cn.lanroren.anyhealthee");
            } else if (requestCode == 3) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    final Bitmap photo = extras.getParcelable("data");
                    // Scale factors bring the returned bitmap to 160x200; a 320x400 bitmap, for
                    // example, gets 0.5 and 0.5.
                    Bitmap dstBitmap = SFBitMapUtil.zoomBitmap(photo, 160 / (float) photo.getWidth(), 200 / (float) photo.getHeight());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Quality-100 JPEG bytes are both uploaded and shown; the preview does not
                    // wait for the upload result.
                    dstBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);//压缩
                    savePhoto(baos.toByteArray());
                    Glide.with(getApplicationContext())
                            .load(baos.toByteArray())
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(photoView);
                }
                // Crop results end the chain; only codes 0 to 2 reach cropImage at the bottom.
                return;

            } else if (requestCode == 4) {
                String filename = Constant.RootDir + "Image/" + photoFileName + ".jpg";
                // The cropper wrote this file; if it is absent, or cannot be decoded below, a
                // toast is shown and nothing is uploaded.
                if (!SFFileUtil.isFileExist(filename)) {
                    toast("图片不存在");
                    return;
                }
                Uri imageUri = Uri.fromFile(new File(Constant.RootDir + "Image/", photoFileName + ".jpg"));
                Bitmap bitmap = null;
                InputStream in = null;
                try {
                    in = getContentResolver().openInputStream(imageUri);
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed in finally whether decoding succeeded or the file could
                    // not be opened.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (bitmap == null) {
                    toast("图片不存在");
                    return;
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);//压缩
                savePhoto(baos.toByteArray());
                Glide.with(getApplicationContext())
                        .load(baos.toByteArray())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(photoView);
                return;
            } else {
                return;
            }
            // Starts the crop, whose own result returns here as code 3 or 4.
            cropImage(uri);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with it.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_regguide2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initViews();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A grant for code 4 checks the code-8 permission next; the popup is built only if that
        // passes too, otherwise this call ends without showing anything.
        if (requestCode == 4) {
            //第一项权限通过后，再检查第二项权限
            if (PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, "") &&
                    PermissionsUtil.requestActivityPermission(this, 8)) {
                //生成弹窗
                photoPopup = new SFPopupWindow(this, popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        popupView.findViewById(R.id.pop_layout).getTop());

            } else {
                return;
            }
        } else if (requestCode == 8) {
            if (PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, "")) {
                //生成弹窗
                photoPopup = new SFPopupWindow(this, popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        popupView.findViewById(R.id.pop_layout).getTop());
            } else {
                return;
            }
        } else {
            return;
        }
        //显示弹窗
        photoPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the capture name so codes 2 and 4 can rebuild the file path when the activity
        // was recreated while the camera or cropper was open.
        photoFileName = savedInstanceState.getString("photoFileName");
        if (savedInstanceState.containsKey("KHNC")) {  //如果包含昵称
            nicknameInput.setText(savedInstanceState.getString("KHNC"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The nickname is saved under the same "KHNC" key that is passed to the next step.
        outState.putString("KHNC", nicknameInput.getText().toString());
        outState.putString("photoFileName", photoFileName);
    }

}
