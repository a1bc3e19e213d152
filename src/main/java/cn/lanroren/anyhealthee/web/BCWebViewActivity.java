package cn.lanroren.anyhealthee.web;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;

@SuppressLint("SetJavaScriptEnabled")
public class BCWebViewActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private ImageView backButton;
    private TextView titleView, closeView;


    //解析url的属性
    private Hashtable<String,String> parseUrlParams(String urlString){
        int pos = urlString.indexOf("?");
        if(pos >=0){
            return SFStringUtil.parseQueryString(urlString.substring(pos+1));
        }
        return new Hashtable<>();
    }

    //自定义webview的视图组件
    public class MyWebViewClient extends WebViewClient {
        // 加载出错时弹出错误提示，确认后关闭页面
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The dialog only appears on API 23 and above, and only for the main page. Failed
            // subresources and older versions only run the superclass call. Confirming the
            // dialog closes the activity.
            if(Build.VERSION.SDK_INT >=23 && request.isForMainFrame())
                DialogUtil.showAlertDialog(BCWebViewActivity.this,R.mipmap.ic_launcher,"错误",error.getDescription().toString(),true,true,false, new AlertDialogFragment.DialogOnClickListener() {
                    @Override
                    public void onPositiveClick() {
                        BCWebViewActivity.this.finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
            super.onReceivedError(view, request, error);

        }
        // 访问的链接里面包含错误的或者格式不正确的https证书，会调用这个方法（不会调用onReceivedError方法了）
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError arg2) {
            // Cancelling aborts the load without showing any dialog. On API 21 and above, later
            // loads in this view also refuse HTTP content inside HTTPS pages.
            handler.cancel();// 拒绝证书无效的网站
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                WebSettings webSettings = view.getSettings();
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
        }

        /**
         * Every URL returns true, so the WebView never navigates on its own. Links never leave for
         * an outside app, because non-command URLs are loaded explicitly in this view.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //处理网关事件
            if(url.startsWith("sfmt://")){
                Hashtable<String,String> params = parseUrlParams(url);
                String cmd = params.get("cmd");
                if("error".equals(cmd)){//错误信息
                    String desc="发生错误";
                    try {
                        // "desc" is URL-decoded as UTF-8. The default text stays if "desc" is
                        // missing or decoding throws.
                        String rawDesc = params.get("desc");
                        if (rawDesc != null)
                            desc = (URLDecoder.decode(rawDesc,"utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    DialogUtil.showAlertDialog(BCWebViewActivity.this,R.mipmap.ic_launcher,"错误",desc,true,true,false, new AlertDialogFragment.DialogOnClickListener() {
                        @Override
                        public void onPositiveClick() {
                            BCWebViewActivity.this.finish();
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });

                }else if("exit".equals(cmd)){
                    BCWebViewActivity.this.finish();
                }
                return true;
            }else{
                view.loadUrl(url);
                return true;
            }
        }
    }

    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
            // Returning true stops the WebView's own dialog. The page's alert() stays blocked
            // until the positive button calls result.confirm().
            DialogUtil.showAlertDialog(BCWebViewActivity.this,R.mipmap.ic_launcher,view.getTitle(),message,false,true,false, new AlertDialogFragment.DialogOnClickListener() {
                @Override
                public void onPositiveClick() {
                    result.confirm();
                }

                @Override
                public void onNegativeClick() {

                }
            });
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
            // The positive button makes the page's confirm() return true and the negative button
            // makes it return false.
            DialogUtil.showAlertDialog(BCWebViewActivity.this,R.mipmap.ic_launcher,view.getTitle(),message,false,true,false, new AlertDialogFragment.DialogOnClickListener() {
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
            // The close label appears only when there is history. In that case the back key steps
            // back a page instead of closing, so the label gives a direct way out.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                if(view.canGoBack()){
                    closeView.setVisibility(View.VISIBLE);
                }else{
                    closeView.setVisibility(View.GONE);
                }
            }
            else {
                // A new load after a finished one starts with the bar hidden, so it is shown again
                // here.
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);//设置进度值
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // This replaces the R.string.Loading placeholder set in onCreate.
            titleView.setText(title);//网页标题
        }
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before setContentView, so whatever it applies is already in place when the
        // layout inflates.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_bcwebview);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        progressBar = (ProgressBar) findViewById(R.id.mWebViewProgressBar);
        //返回按钮
        backButton = (ImageView) findViewById(R.id.imgBack);
        // Unlike the hardware back key, this button closes the screen at once, ignoring the page
        // history.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BCWebViewActivity.this.finish();//关闭活动
            }
        });

        //页面标题
        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(R.string.Loading);
        closeView = (TextView)findViewById(R.id.txtClose);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BCWebViewActivity.this.finish();//关闭活动
            }
        });


        // All settings and both clients are in place before loadUrl, so the first page already
        // runs with them.
        webView = (WebView) findViewById(R.id.webMain);
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);//设置支持javascript
        settings.setUseWideViewPort(true);//设置此属性，可任意比例缩放大视图
        settings.setLoadWithOverviewMode(true);//和setUseWideViewPort(true)一起解决网页自适应问题
        settings.setSupportZoom(false); //禁止缩放
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);//开启缓存

        //添加自定义的webview客户端
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());

        String url = getIntent().getStringExtra("url");
        // 加载需要显示的网页
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After destroy, the WebView must not be used again.
        webView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key walks back through the WebView history first and closes the screen
                // only on the first page. Returning true keeps the system from also handling the
                // key.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                return true;
        }
        // Other keys return the result of the superclass.
        return super.onKeyDown(keyCode, event);
    }
}
