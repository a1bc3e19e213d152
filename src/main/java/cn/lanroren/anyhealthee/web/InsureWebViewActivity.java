/*
 * Hosts a bridge-enabled WebView for insurance pages and gives them the signed-in session.
 * onCreate sets up the optional title bar and the WebView settings, then registers three
 * JavaScript bridge handlers. InsureChromeClient turns page alerts, confirms, progress and titles
 * into native dialogs and title-bar updates. When a page asks for the session and no guid is
 * stored, getGuid can open a two-step login dialog. That dialog saves the result through shareUtil
 * and hands the guid to the waiting bridge callback. The title-bar views, and the chrome client's
 * use of them, exist only when the intent carries a PageTitle extra.
 */
package cn.lanroren.anyhealthee.web;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Authorize;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFEncryptionUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.BridgeWebView.BridgeHandler;
import cn.lanroren.control.BridgeWebView.BridgeWebView;
import cn.lanroren.control.BridgeWebView.CallBackFunction;
import cn.lanroren.control.BridgeWebView.DefaultHandler;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class InsureWebViewActivity extends BaseActivity {
    private BridgeWebView webView;
    /**
     * Assigned only when the intent has a PageTitle extra and otherwise left null, so any code
     * touching them must first check that the title bar is shown.
     */
    private TextView titleText, closeButton;
    /**
     * Preferences store named SFAnyhealthEE; the login flow writes the guid and profile fields
     * here and getGuid reads the guid back.
     */
    private ShareUtil shareUtil;
    private ImageView backButton;
    private RelativeLayout titleLayout;
    private ProgressBar progressBar;
    /**
     * Routes page dialogs and load events to native UI; onCreate installs it on webView.
     */
    class InsureChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Shows the page message in the app's alert dialog, titled with the page title; the
            // JsResult stays pending until a button resolves it, with positive confirming and
            // negative cancelling.
            DialogUtil.showAlertDialog(InsureWebViewActivity.this, R.mipmap.ic_launcher, view.getTitle(), message, false, true, false,
                    new AlertDialogFragment.DialogOnClickListener(){
                        @Override
                        public void onNegativeClick() {
                            result.cancel();
                        }

                        @Override
                        public void onPositiveClick() {
                            result.confirm();
                        }
                    });
            // Returning true tells WebView the dialog is handled here, so its built-in alert is
            // not shown and the script waits for the JsResult.
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // Uses the same dialog as onJsAlert; for a JavaScript confirm(), positive makes the
            // call return true and negative makes it return false.
            DialogUtil.showAlertDialog(InsureWebViewActivity.this, R.mipmap.ic_launcher, view.getTitle(), message, false, true, false,
                    new AlertDialogFragment.DialogOnClickListener() {
                        @Override
                        public void onNegativeClick() {
                            result.cancel();
                        }

                        @Override
                        public void onPositiveClick() {
                            result.confirm();
                        }
                    });
            return true;
        }

        /**
         * 功能描述 ：网页加载进度设置
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Runs only while the title bar is shown, which onCreate allows only for a PageTitle
            // extra, so progressBar and closeButton are untouched when the bar is hidden.
            if (titleLayout.getVisibility() == View.VISIBLE) {
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    // closeButton exists only with a PageTitle extra, hence this guard; once there
                    // is history it is offered so the user can leave without stepping back page by
                    // page.
                    if (getIntent().hasExtra("PageTitle")) {
                        if (view.canGoBack()) {
                            closeButton.setVisibility(View.VISIBLE);
                        } else {
                            closeButton.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Re-shows the bar when a new load starts after an earlier one reached 100;
                    // for example, progress 100 followed by 10 makes it visible again at 10.
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The title is left alone when the bar is hidden, since titleText is then null.
            if (titleLayout.getVisibility() == View.VISIBLE) {
                titleText.setText(title);
            }
        }
    }


    /**
     * Builds and shows the login dialog; after a successful login the new guid is passed to
     * function, the callback of the bridge request waiting on getGUID.
     */
    private void showLoginDialog(final CallBackFunction function) {
        View loginView = LayoutInflater.from(this).inflate(R.layout.dialog_login, null);
        ImageView closeImg = (ImageView) loginView.findViewById(R.id.imgLoginClose);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only removes the dialog; function is never called, so the page waiting
                // on getGUID gets no answer.
                DialogUtil.removeDialog(InsureWebViewActivity.this);
            }
        });

        // 用户名
        final EditText etUserName = (EditText) loginView.findViewById(R.id.etUserName);
        // 密码
        final EditText etPWD = (EditText) loginView.findViewById(R.id.etPWD);
        // 登录
        Button btnLogin = (Button) loginView.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String sUserName = etUserName.getText().toString();
                final String sPassword = etPWD.getText().toString();

                // TextUtils.isEmpty treats null and "" as missing, but a value made only of spaces
                // is not empty and is sent to the server.
                if (TextUtils.isEmpty(sUserName) || TextUtils.isEmpty(sPassword)) {//判断用户名和密码是否为空
                    toast(R.string.Empty_Username);
                    return;
                }
                // Step one, method 1000, asks for a one-time authcode and a loginid for
                // organisation number Authorize.FWSN; the password is not sent in this request.
                String params = "method=1000&sOrgSN=" + Authorize.FWSN + "&format=" + Constant.ReturnFormat;
                SFAccessQueue.getInstance().setOnJsonCall(InsureWebViewActivity.this, params, "", true, true, new ISFDataListener() {//开始调用登录方法
                    // Handles the step-one reply: reads authcode and loginid, signs the password
                    // with them and sends step two.
                    public void handleResponse(JSONObject result) {//请求回调
                        try {
                            // 认证随机数
                            String authCode = result.getString("authcode");
                            // 本次登陆的标志
                            String authLognin = result.getString("loginid");
                            // 对密码进行签名
                            String signPWD = SFEncryptionUtil.SHA(sPassword);
                            // 通过签名后的密码和认证随机数进行签名
                            signPWD = SFEncryptionUtil.SHA(authCode + Authorize.YZSN + signPWD.replace("-", "")).replace("-", "");
                            // 传递用户名和密码直接登录
                            String Loginparams = "method=1101&sLoginID=" + authLognin + "&iVer=2&sSBXH=" + SFMobileUtil.getDeiviceModel() + "&sSBTZ=" + SFEncryptionUtil.SHA(SFMobileUtil.getDeviceId(InsureWebViewActivity.this)) + "&sUserName=" + sUserName + "&sPassword=" + signPWD + "&format=" + Constant.ReturnFormat;
                            // Step two, method 1101, sends the user name, the signed password, the
                            // device model and a SHA of the device id; the signature is
                            // SHA(authcode + YZSN + SHA(password)) with dashes stripped from both
                            // hashes, so it differs for each authcode.
                            SFAccessQueue.getInstance().setOnJsonCall(InsureWebViewActivity.this, Loginparams, "", true, true, new ISFDataListener() {
                                @Override
                                public void onSuccess(Object result) {
                                    handleResponse((JSONObject) result);

                                }

                                @Override
                                public void onFailure(int errCode, String errMsg) {
                                    // A failed login removes the dialog and shows the server
                                    // message; function is not called.
                                    DialogUtil.removeDialog(InsureWebViewActivity.this);
                                    toast(errMsg);
                                }

                                public void handleResponse(JSONObject LoginData) {

                                    try {
                                        // Each getString throws JSONException if its key is
                                        // missing, which skips the remaining writes and the
                                        // callback, while fields already written stay stored.
                                        shareUtil.setStringValue("guid", LoginData.getString("guid"));//登录后把各种用户信息本地化
                                        shareUtil.setStringValue("name", LoginData.getString("name"));
                                        shareUtil.setStringValue("nickName", LoginData.getString("nickname"));
                                        shareUtil.setStringValue("khbh", LoginData.getString("customerid"));
                                        shareUtil.setIntValue("khxb", LoginData.getInt("sex"));
                                        // optString keeps a missing birthdate from failing the
                                        // login by storing a fixed default instead.
                                        shareUtil.setStringValue("birthDay", LoginData.optString("birthdate", "1985-05-05"));
                                        shareUtil.setStringValue("mobile", LoginData.getString("mobileno"));
                                        shareUtil.setStringValue("photo", LoginData.getString("photo"));
                                        // exptime is read as seconds from now and stored as an
                                        // absolute epoch time in milliseconds; for example,
                                        // exptime 3600 stores the current time plus 3,600,000 ms.
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.add(Calendar.SECOND, LoginData.getInt("exptime"));
                                        shareUtil.setLongValue("exptime", calendar.getTimeInMillis());
                                        // The guid goes to the waiting bridge callback only after
                                        // every profile field has been stored.
                                        function.onCallBack(LoginData.getString("guid"));

                                    } catch (JSONException e) {
                                        toast(R.string.Deal_Error);
                                    } finally {
                                        // The finally block removes the dialog whether parsing
                                        // succeeded or not.
                                        DialogUtil.removeDialog(InsureWebViewActivity.this);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            // A step-one reply without authcode or loginid only shows a toast, and
                            // no step-two request is sent.
                            toast(R.string.Deal_Error);
                        }
                    }

                    @Override
                    public void onSuccess(Object result) {
                        // Casts the result to JSONObject before delegating, so a result of any
                        // other type throws ClassCastException.
                        handleResponse((JSONObject) result);
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {

                        // A step-one failure removes the dialog and shows the server message.
                        DialogUtil.removeDialog(InsureWebViewActivity.this);
                        toast(errMsg);
                    }
                });
            }
        });
        // Shows the dialog through DialogUtil and opens the soft keyboard so the user can start
        // typing.
        DialogUtil.showDialog(loginView);
        SFMobileUtil.openKeyboard(InsureWebViewActivity.this);
    }

    /**
     * Steps back in history unless the current URL, lower-cased, contains homepage or mycircle; on
     * those pages, or with no history, the activity finishes, so .../HomePage.aspx closes the
     * screen even when it has history.
     */
    private void handleBack() {
        if (webView.canGoBack() && webView.getUrl().toLowerCase().indexOf("homepage") == -1
                && webView.getUrl().toLowerCase().indexOf("mycircle") == -1) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Answers the page at once with the stored guid; with none stored, bl decides whether a login
     * dialog appears, and when bl is false function is never called.
     */
    public void getGuid(boolean bl, CallBackFunction function) {
        String guid = shareUtil.getStringValue("guid", "");
        if (!TextUtils.isEmpty(guid)) {
            function.onCallBack(guid);
        } else if (bl) {
            showLoginDialog(function);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_insurewebview);
        // Uses the same preferences name as TCMWebModule and TCMWebViewActivity, so all three read
        // one stored guid.
        shareUtil = new ShareUtil(this, "SFAnyhealthEE");
        titleLayout = (RelativeLayout) this.findViewById(R.id.relTitleLay);
        progressBar = (ProgressBar) findViewById(R.id.mWebViewProgressBar);
        // The PageTitle extra only switches the title bar on; its value is never read, because the
        // bar shows the page's own title from onReceivedTitle.
        if (getIntent().hasExtra("PageTitle")) {
            titleLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            setImmerseLayout(findViewById(R.id.relTitleLay));
            backButton = (ImageView) findViewById(R.id.imgBack);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBack();
                }
            });
            titleText = (TextView) this.findViewById(R.id.txtTitle);
            titleText.setText(R.string.Loading);
            closeButton = (TextView) this.findViewById(R.id.txtClose);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            titleLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
        webView = (BridgeWebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be enabled for page alerts and confirms to reach InsureChromeClient.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        // 自适应
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 缩小内容以适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        // 不支持缩放
        webSettings.setSupportZoom(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // DOM storage lets pages keep localStorage data between page loads.
        webSettings.setDomStorageEnabled(true);

        webView.setDefaultHandler(new DefaultHandler());
        webView.setWebChromeClient(new InsureChromeClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
        // data is parsed with Boolean.parseBoolean, so only the text true, in any letter case,
        // allows a login prompt; any other text, or null, counts as false.
        webView.registerHandler("getGUID", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Only pages from the opened URL's origin get the session.
                if (webView.showsOriginOf(getIntent().getStringExtra("url")))
                    getGuid(Boolean.parseBoolean(data), function);
            }

        });
        // Returns the organisation number Authorize.FWSN, the same value the login's step-one
        // request sends.
        webView.registerHandler("getORGSN", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(Authorize.FWSN);
            }

        });
        // Lets the page close this screen; data and function are ignored, so the page gets no
        // reply.
        webView.registerHandler("finish", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                finish();
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after super.onDestroy, which releases it along with the
        // activity.
        webView.destroy();
    }
}
