/*
 * Hosts a JavaScript-bridged WebView that loads the intent's "url" extra and registers four
 * handlers the page can call: getGUID, getORGSN, uploadPic and finish. getGUID answers with the
 * guid stored in the "SFAnyhealthEE" preferences. If none is stored, it can show a login dialog
 * that chains two server calls and stores the returned profile before answering. uploadPic saves
 * the page's size limits in fields, offers camera or album, and onActivityResult either shrinks
 * the picked image directly or sends it through a crop activity; sendImageResult then answers the
 * saved callback with JSON. ChromeClient turns JS alert and confirm into app dialogs and keeps the
 * progress bar, title and close link up to date.
 */
package cn.lanroren.anyhealthee.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Authorize;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.model.ImageItem;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.FileProviderAPI24;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFEncryptionUtil;
import cn.lanroren.base.util.SFFileUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.BridgeWebView.BridgeHandler;
import cn.lanroren.control.BridgeWebView.BridgeWebView;
import cn.lanroren.control.BridgeWebView.CallBackFunction;
import cn.lanroren.control.BridgeWebView.DefaultHandler;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeWebViewActivity extends BaseActivity {
    private ImageView imgBack;
    private TextView txtTitle, txtClose;
    private ProgressBar mWebViewProgressBar;
    private BridgeWebView mBridgeWebView;
    /**
     * Callback of the most recent uploadPic call. showPhotoMenu overwrites it and sendImageResult
     * answers it, so only the latest request gets the picture.
     */
    private CallBackFunction callbackFunction;
    private RelativeLayout relTitleLay;
    /**
     * Random name of the camera output file. It is kept because the camera writes to EXTRA_OUTPUT
     * and returns no path, so onActivityResult rebuilds the path from it.
     */
    private String photoFileName;
    private ShareUtil shareUtil;
    private Button cancelButton, takePhotoButton, pickPhotoButton;
    private SFPopupWindow popupWindow;
    private View popupView;
    /**
     * width and height are the crop output size sent by the page; 0 in either skips cropping.
     * MaxLength and Volume go to SFBitMapUtil.getMaxImage, and uploadPic restores the defaults 960
     * and 100 when its data cannot be parsed.
     */
    private int width, height, MaxLength = 960, Volume = 100;
    private final String mimeType = "image/*";

    /**
     * 显示登陆框
     */
    private void showLoginDialog(final CallBackFunction callbackFunction) {
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.dialog_login, null);
        ImageView imgClose = (ImageView) textEntryView.findViewById(R.id.imgLoginClose);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(BridgeWebViewActivity.this);
            }
        });
        final EditText etUserName = (EditText) textEntryView
                .findViewById(R.id.etUserName);
        final EditText etPWD = (EditText) textEntryView
                .findViewById(R.id.etPWD);
        Button btnLogin = (Button) textEntryView
                .findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final String userName = etUserName.getText().toString();
                final String pwd = etPWD.getText().toString();
                // An empty name or password stops here, before any request is sent.
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd)) {
                    toast(R.string.Empty_Username);
                    return;
                }
                //获取验证码
                String params = "method=1000&sOrgSN=" + Authorize.FWSN
                        + "&format=" + Constant.ReturnFormat;
                SFAccessQueue.getInstance().setOnJsonCall(BridgeWebViewActivity.this, params, "", true, true, new ISFDataListener() {
                    @Override
                    public void onSuccess(Object Data) {
                        JSONObject jsonObject = (JSONObject) Data;
                        try {
                            String sAuthCode = jsonObject.getString("authcode");
                            final String loginID = jsonObject.getString("loginid");
                            String pwdSHA1 = SFEncryptionUtil.SHA(pwd);
                            // Example of the order: authcode "A" and hashed password "H" give
                            // SHA("A" + YZSN + "H"). Changing the order or keeping the dashes
                            // changes the value sent.
                            String s = sAuthCode + Authorize.YZSN + pwdSHA1.replace("-", "");
                            String pwdAuth = SFEncryptionUtil.SHA(s).replace("-", "");
                            String postString = "method=1101&sLoginID=" + loginID + "&iVer=2" +
                                    "&sSBXH=" + SFMobileUtil.getDeiviceModel()
                                    + "&sSBTZ=" + SFEncryptionUtil.SHA(SFMobileUtil.getDeviceId(BridgeWebViewActivity.this)) + "&sUserName=" + userName + "&sPassword=" + pwdAuth +
                                    "&format=" + Constant.ReturnFormat;
                            // This call is nested in the first success so that it runs only once
                            // authcode and loginid are known.
                            SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(), postString, "", true, true, new ISFDataListener() {
                                @Override
                                public void onSuccess(Object Data) {
                                    try {
                                        JSONObject jsonObject = (JSONObject) Data;
                                        shareUtil.setStringValue("guid", jsonObject.getString("guid"));//GUID
                                        shareUtil.setStringValue("name", jsonObject.getString("name"));//姓名
                                        shareUtil.setStringValue("nickName", jsonObject.getString("nickname"));//昵称
                                        shareUtil.setStringValue("khbh", jsonObject.getString("customerid"));//客户编号
                                        int sex = jsonObject.getInt("sex");
                                        shareUtil.setIntValue("khxb", sex);//客户性别
                                        // birthdate is the only optional field and falls back to a
                                        // fixed date. A missing key read with getString or getInt
                                        // throws JSONException, which shows a toast and leaves the
                                        // callback uncalled.
                                        shareUtil.setStringValue("birthDay", jsonObject.optString("birthdate", "1985-05-05"));//生日
                                        shareUtil.setStringValue("mobile", jsonObject.getString("mobileno"));
                                        shareUtil.setStringValue("photo", jsonObject.getString("photo"));
                                        Calendar cal = Calendar.getInstance();
                                        // exptime arrives as seconds from now and is stored as
                                        // absolute epoch milliseconds. For example, 3600 becomes
                                        // the current time plus 3,600,000 ms.
                                        cal.add(Calendar.SECOND, jsonObject.getInt("exptime"));//过期时间加当前时间
                                        shareUtil.setLongValue("exptime", cal.getTimeInMillis());
                                        callbackFunction.onCallBack(jsonObject.getString("guid"));
                                    } catch (JSONException e) {
                                        toast(R.string.Deal_Error);
                                    } finally {
                                        DialogUtil.removeDialog(BridgeWebViewActivity.this);
                                    }
                                }

                                @Override
                                public void onFailure(int errorCode, String msg) {
                                    DialogUtil.removeDialog(BridgeWebViewActivity.this);
                                    toast(msg);
                                }
                            });
                        } catch (JSONException e) {
                            toast(R.string.Deal_Error);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        DialogUtil.removeDialog(BridgeWebViewActivity.this);
                        toast(msg);
                    }
                });
            }
        });
        DialogUtil.showDialog(textEntryView);
        SFMobileUtil.openKeyboard(this);
    }

    /**
     * A stored non-empty guid is returned at once. Otherwise the login dialog opens only when
     * isLogin is true; with false and no guid the callback is never invoked.
     */
    public void getGuid(boolean isLogin, CallBackFunction callbackFunction) {
        String guid = shareUtil.getStringValue("guid", "");
        if (!TextUtils.isEmpty(guid)) {
            callbackFunction.onCallBack(guid);
        } else {
            if (isLogin) {
                showLoginDialog(callbackFunction);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        this.setContentView(R.layout.activity_bridgewebview);
        this.setImmerseLayout(findViewById(R.id.relTitleLay));
        // These preferences share the name "SFAnyhealthEE" with DREWebModule, so a guid stored by
        // either is seen by both.
        shareUtil = new ShareUtil(this, "SFAnyhealthEE");
        relTitleLay = (RelativeLayout) findViewById(R.id.relTitleLay);
        mWebViewProgressBar = (ProgressBar) findViewById(R.id.mWebViewProgressBar);
        relTitleLay.setVisibility(View.VISIBLE);
        this.setImmerseLayout(findViewById(R.id.relTitleLay));
        imgBack = (ImageView) this.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtTitle = (TextView) this.findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.Loading);
        txtClose = (TextView) this.findViewById(R.id.txtClose);
        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBridgeWebView = (BridgeWebView) findViewById(R.id.webView);
        WebSettings webSettings = mBridgeWebView.getSettings();
        // 设置WebView属性，能够执行Javascript脚本
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        // 自适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        //增加ua
        String userAgent = webSettings.getUserAgentString();
        // The suffix added to the default user agent lets the loaded page tell it runs inside this
        // app.
        userAgent += " AnyHealth/4.0";
        webSettings.setUserAgentString(userAgent);
        mBridgeWebView.setDefaultHandler(new DefaultHandler());
        mBridgeWebView.setWebChromeClient(new ChromeClient());
        mBridgeWebView.loadUrl(getIntent().getStringExtra("url"));
        // Boolean.parseBoolean treats anything but "true" (in any case), including null, as false,
        // so only "true" can open the login dialog.
        mBridgeWebView.registerHandler("getGUID", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callbackFunction) {
                // Only pages from the opened URL's origin get the session.
                if (mBridgeWebView.showsOriginOf(getIntent().getStringExtra("url")))
                    getGuid(Boolean.parseBoolean(data), callbackFunction);
            }
        });
        // Returns Authorize.FWSN without any check of the page.
        mBridgeWebView.registerHandler("getORGSN", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callbackFunction) {
                callbackFunction.onCallBack(Authorize.FWSN);
            }
        });
        // Data is JSON with optional width, height, maxlength and volume. Missing keys take their
        // optInt defaults. Unparseable data resets all four, so sizes from an earlier request
        // never carry over. For example, {"width":400,"height":500} crops to 400x500 with
        // maxlength 960 and volume 100.
        mBridgeWebView.registerHandler("uploadPic", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callbackFunction) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    width = jsonObject.optInt("width", 0);
                    height = jsonObject.optInt("height", 0);
                    MaxLength = jsonObject.optInt("maxlength", 960);
                    Volume = jsonObject.optInt("volume", 100);
                } catch (Exception ex) {
                    width = 0;
                    height = 0;
                    MaxLength = 960;
                    Volume = 100;
                }
                showPhotoMenu(callbackFunction);
            }
        });
        mBridgeWebView.registerHandler("finish", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callbackFunction) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the superclass teardown so its resources are released
        // with the activity.
        mBridgeWebView.destroy();
    }

    class ChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            DialogUtil.showAlertDialog(BridgeWebViewActivity.this, R.mipmap.ic_launcher, view.getTitle(), message, false, true, false, new AlertDialogFragment.DialogOnClickListener() {

                @Override
                public void onPositiveClick() {
                    result.confirm();
                }

                @Override
                public void onNegativeClick() {
                    result.cancel();
                }
            });
            // Returning true tells the WebView the dialog is handled here; the script stays paused
            // until confirm or cancel is called on result.
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

            DialogUtil.showAlertDialog(BridgeWebViewActivity.this, R.mipmap.ic_launcher, view.getTitle(), message, false, true, false, new AlertDialogFragment.DialogOnClickListener() {

                @Override
                public void onPositiveClick() {
                    result.confirm();
                }

                @Override
                public void onNegativeClick() {
                    result.cancel();
                }
            });
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides, and the close link shows only when there is history to go back
            // from. The back arrow finishes the activity either way.
            if (newProgress == 100) {
                mWebViewProgressBar.setVisibility(View.GONE);
                if (view.canGoBack()) {
                    txtClose.setVisibility(View.VISIBLE);
                } else {
                    txtClose.setVisibility(View.GONE);
                }
            } else {
                // The bar is made visible again when a new load starts after an earlier one
                // reached 100.
                if (mWebViewProgressBar.getVisibility() == View.GONE)
                    mWebViewProgressBar.setVisibility(View.VISIBLE);
                mWebViewProgressBar.setProgress(newProgress);
            }

            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            txtTitle.setText(title);
        }

    }

    /**
     * A fresh popup and buttons are inflated each call. The callback is stored first because the
     * answer arrives later, through onActivityResult.
     */
    private void showPhotoMenu(CallBackFunction callbackFunction) {
        this.callbackFunction = callbackFunction;
        popupView = LayoutInflater.from(this).inflate(R.layout.popupmenu_photo, null);
        cancelButton = (Button) popupView.findViewById(R.id.btn_cancel);
        takePhotoButton = (Button) popupView.findViewById(R.id.btn_take_photo);
        pickPhotoButton = (Button) popupView.findViewById(R.id.btn_pick_photo);
        cancelButton.setOnClickListener(popupClickListener);
        takePhotoButton.setOnClickListener(popupClickListener);
        pickPhotoButton.setOnClickListener(popupClickListener);
        popupWindow = new SFPopupWindow(this, popupView, FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, popupView.findViewById(R.id.pop_layout).getTop());
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Cancel falls through to dismiss; an unknown id returns without dismissing.
            int key = v.getId();
            switch (key) {
                case R.id.btn_take_photo:
                    // A new UUID is used per capture, so an earlier photo is not overwritten.
                    photoFileName = UUID.randomUUID().toString();
                    File file = new File(Constant.RootDir + "Image/", photoFileName + ".jpg");
                    Uri uri = FileProviderAPI24.getUriForFile(BridgeWebViewActivity.this, file, "cn.lanroren.anyhealthee");
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    // 2: camera
                    startActivityForResult(intent, 2);
                    break;
                case R.id.btn_pick_photo:
                    Intent pickAlbum = new Intent(Intent.ACTION_GET_CONTENT);
                    pickAlbum.addCategory(Intent.CATEGORY_OPENABLE);
                    pickAlbum.setType("image/*");
                    // 1: album on KitKat and later, 0: album before KitKat
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        startActivityForResult(pickAlbum, 1);
                    } else {
                        startActivityForResult(pickAlbum, 0);
                    }
                    break;
                case R.id.btn_cancel:
                    break;
                default:
                    return;
            }
            popupWindow.dismiss();
        }

    };

    /**
     * Request codes are 0 and 1 for the album, 2 for the camera and 3 for crop. Results other than
     * RESULT_OK are ignored, so a cancelled pick never answers the page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bitmap bitmap;
            Uri uri = null;
            if (requestCode != 0) {
                if (requestCode == 1) {
                    // With width or height 0 no crop is done: the file is shrunk by getMaxImage
                    // and sent at once. Otherwise a FileProvider URI is built and startCrop runs
                    // at the end.
                    if (width == 0 || height == 0) {
                        String filePath = SFFileUtil.getPhotoPath(this, data.getData());
                        String GetExt = SFFileUtil.GetExt(filePath);
                        bitmap = SFBitMapUtil.getMaxImage(filePath, MaxLength, Volume);
                        sendImageResult(GetExt, bitmap);
                        return;
                    }
                    File file = new File(SFFileUtil.getPhotoPath(this, data.getData()));
                    uri = FileProviderAPI24.getUriForFile(this, file, "cn.lanroren.anyhealthee");
                } else if (requestCode == 2) {
                    // The camera file path is rebuilt from photoFileName, the same form used when
                    // the capture was started.
                    String filePath = Constant.RootDir + "Image/" + photoFileName + ".jpg";
                    if (width == 0 || height == 0) {
                        String GetExt = SFFileUtil.GetExt(filePath);
                        bitmap = SFBitMapUtil.getMaxImage(filePath, MaxLength, Volume);
                        sendImageResult(GetExt, bitmap);
                        return;
                    }
                    File file = new File(Constant.RootDir + "Image/" + photoFileName + ".jpg");
                    uri = FileProviderAPI24.getUriForFile(this, file, "cn.lanroren.anyhealthee");
                } else {
                    // 3: crop result
                    if (requestCode != 3) {
                        return;
                    }
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = extras.getParcelable("data");
                        // The crop bitmap is scaled to exactly width by height. For example, a
                        // 320x400 crop with width 400 gets an x factor of 1.25. A null photo gives
                        // a null bitmap, which sendImageResult reports as an error.
                        Bitmap zoomBitmap = photo == null ? null : SFBitMapUtil.zoomBitmap(photo, (float) width / photo.getWidth(), (float) height / photo.getHeight());
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        if (zoomBitmap != null) zoomBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        String GetExt = ".jpg";
                        sendImageResult(GetExt, zoomBitmap);
                    }
                    // When extras are null nothing is sent, so the page gets no answer.
                    return;
                }
                startCrop(uri);
            } else {
                // Code 0 behaves like code 1, but it passes volume 100 instead of the page's
                // Volume and crops the returned content URI directly.
                if (width == 0 || height == 0) {
                    String filePath = SFFileUtil.getPhotoPath(this, data.getData());
                    String GetExt = SFFileUtil.GetExt(filePath);
                    bitmap = SFBitMapUtil.getMaxImage(filePath, MaxLength, 100);
                    sendImageResult(GetExt, bitmap);
                    return;
                } else {
                    startCrop(data.getData());
                }
            }
        }
    }

    /**
     * Requests a 4:5 crop at width by height. return-data makes the bitmap come back in the "data"
     * extra read under code 3. From Android N on, the read grant lets the crop app open the
     * FileProvider URI.
     */
    private void startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 5);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    /**
     * A bitmap is compressed at quality 100 and sent with code 0, Suffix as info and type "byte".
     * A null bitmap sends code -1 with a fixed error message. Either way the JSON goes to the
     * callback saved by showPhotoMenu.
     */
    private void sendImageResult(String Suffix, Bitmap bitmap) {
        ImageItem imageItem = new ImageItem();
        String json;
        if (bitmap != null) {
            byte[] bits = SFBitMapUtil.compressPic(bitmap, 100);
            imageItem.setCode(0);
            imageItem.setInfo(Suffix);
            imageItem.setType("byte");
            imageItem.setBtBitmap(bits);
            json = new Gson().toJson(imageItem);
            callbackFunction.onCallBack(json);
        } else {
            imageItem.setCode(-1);
            imageItem.setInfo("图片上传错误");
            json = new Gson().toJson(imageItem);
            callbackFunction.onCallBack(json);
        }
    }
}
