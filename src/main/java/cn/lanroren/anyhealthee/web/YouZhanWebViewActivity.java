/*
 * Opens a Youzan storefront page in a WebView through YouzanBridge. onCreate binds the views,
 * builds the bridge with its own web and chrome clients, and registers the current user from
 * values stored under "SFAnyhealthEE". The page from the "url" extra loads only in the
 * registration callback. The back arrow and back key share goBackOrExit, which walks web history
 * by URL-based rules and otherwise calls server method 3603 before closing.
 */
package cn.lanroren.anyhealthee.web;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;

import com.youzan.sdk.Callback;
import com.youzan.sdk.YouzanBridge;
import com.youzan.sdk.YouzanSDK;
import com.youzan.sdk.YouzanUser;
import com.youzan.sdk.web.plugin.YouzanChromeClient;
import com.youzan.sdk.web.plugin.YouzanWebClient;

import org.json.JSONObject;

/**
 * 添加有赞商城
 *
 */
public class YouZhanWebViewActivity extends BaseActivity {
    /** 标题 */
    private TextView txtTitle;
    /** 返回 */
    private ImageView imgBack;
    /** 关闭 */
    private TextView txtClose;
    /** WebView */
    private WebView webView;
    /** 本地存储工具 */
    private ShareUtil shareUtil;
    /** 有赞桥 */
    private YouzanBridge bridge;

    /** 加载进度条 */
    private ProgressBar progressBar;

    /**
     * This must run before initBridge, because the bridge is built from the webView field.
     */
    private void bindViews(){
        this.imgBack = (ImageView)findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBackOrExit();
            }
        });
        this.txtTitle = (TextView)findViewById(R.id.txtTitle);
        this.txtTitle.setText(R.string.Loading);
        this.txtClose = (TextView) findViewById(R.id.txtClose);
        this.txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.mWebViewProgressBar);
        this.webView = (WebView) findViewById(R.id.webMain);
    }

    /**
     * The bridge installs both client subclasses on webView, so progress, title and SSL handling
     * go through them.
     */
    private void initBridge(){
        bridge = YouzanBridge.build(this, webView)
                .setWebClient(new YouZhanWebClient())
                .setChromeClient(new YouZhanChromeClient())
                .create();
        bridge.hideTopbar(true);
    }

    /**
     * Profile values are read from ShareUtil with defaults. The user ID is "sf" plus "khbh", so
     * "1024" gives "sf1024" and a missing value gives "sf0". Gender defaults to 1.
     */
    private void registerUser(){
        YouzanUser youzanUser = new YouzanUser();
        youzanUser.setUserId("sf" + shareUtil.getStringValue("khbh", "0"));
        youzanUser.setGender(shareUtil.getIntValue("khxb", 1));
        youzanUser.setNickName("sf" + shareUtil.getStringValue("nickName", ""));
        youzanUser.setUserName(shareUtil.getStringValue("name", ""));
        youzanUser.setTelephone(shareUtil.getStringValue("mobile", ""));
        // The page loads only after registration calls back, so the session exists before the
        // first request.
        YouzanSDK.asyncRegisterUser(youzanUser, new Callback() {
            @Override
            public void onCallback() {
                Intent intent = getIntent();
                String webviewUrl  = intent.getStringExtra("url");
                webView.loadUrl(webviewUrl);
            }
        });
    }

    /** 请求服务器后关闭页面 */
    private void exitSession(){
        // Both outcomes remove the dialog, but only success finishes the activity. A failure shows
        // a toast and keeps the page open.
        SFAccessQueue.getInstance().setOnJsonCall(this, "method=3603&guid=" + getGUID(),"",true,true,new ISFDataListener() {
            @Override
            public void onSuccess(Object response) {
                onExitResult((JSONObject)response);
            }

            @Override
            public void onFailure(int statusCode, String error) {
                DialogUtil.removeDialog(YouZhanWebViewActivity.this);
                toast(error);
            }

            public void onExitResult(JSONObject returnValue) {
                DialogUtil.removeDialog(YouZhanWebViewActivity.this);
                finish();
            }
        });
    }

    /**
     * A URL with a query whose path lacks "homepage" goes back when history exists. A URL without
     * a query, or a null URL, goes back one step if it can. A homepage URL with a query, or one
     * with no history, ends the session. Example: ".../detail?id=5" goes back one step, or two if
     * the original URL contains "redirect_uri".
     */
    private void goBackOrExit(){
        //按查询参数拆分当前链接
        String currentUrl = webView.getUrl();
        String[] strTmp = currentUrl == null ? null : currentUrl.split("\\?");
        if(strTmp != null && strTmp.length > 1){
            //不是首页的都判断
            if(strTmp[0].indexOf("homepage") == -1){
                String backUrl = webView.getOriginalUrl();
                if(webView.canGoBack()){
                    //跳转过其他页面,就返回2个
                    if(backUrl.indexOf("redirect_uri") != -1){
                        // This skips two history entries, passing over the redirect page as well.
                        webView.goBackOrForward(-2);
                    }else{
                        webView.goBack();
                    }
                    return;
                }
            }
        }else if (webView.canGoBack()){    //如果可以返回获取首页就返回
            webView.goBack();
            return;
        }
        // This point is reached only when no history step was taken.
        exitSession();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_webview);
        this.setImmerseLayout(findViewById(R.id.relTitleLay));
        // The store must exist before registerUser reads the profile from it.
        shareUtil = new ShareUtil(this,"SFAnyhealthEE");
        bindViews();

        initBridge();

        registerUser();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode ==KeyEvent.KEYCODE_BACK){
            goBackOrExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class YouZhanWebClient extends YouzanWebClient{
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // This returns exactly the Youzan client's decision on the link.
            if(super.shouldOverrideUrlLoading(view, url)){
                return true;
            }

            return false;
        }
    }

    class YouZhanChromeClient extends YouzanChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden, and the close link is shown only when there is history to
            // go back through. Any lower value shows the bar again.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
                if (view.canGoBack()){
                    txtClose.setVisibility(View.VISIBLE);
                }else{
                    txtClose.setVisibility(View.GONE);
                }
            } else {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The page title replaces the Loading text set in bindViews.
            txtTitle.setText(title);
        }
    }
}
