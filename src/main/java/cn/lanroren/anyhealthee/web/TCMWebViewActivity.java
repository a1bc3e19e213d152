package cn.lanroren.anyhealthee.web;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.base.util.SFUrlUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;

public class TCMWebViewActivity extends BaseActivity {
    private WebView webView;
    private TextView titleText, closeButton;
    private ImageView backButton;
    private ShareUtil shareUtil;
    private String url;
    private ProgressBar progressBar;
    /**
     * operationLayout holds the history and repeat-assessment buttons and is shown only on pages
     * whose URL contains TCMReport.
     */
    private LinearLayout historyLayout, repeatAssessmentLayout, operationLayout;
    /**
     * Updated only in shouldOverrideUrlLoading, so the first loaded URL is never recorded and both
     * fields stay null until the page navigates.
     */
    private String previousUrl;
    private String currentUrl;
    /**
     * Runs a JavaScript function defined by the loaded page by loading a javascript: URL; if the
     * current page does not define it, nothing visible happens.
     */
    View.OnClickListener operationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.lineHistory) {
                webView.loadUrl("javascript:go_AssessmentHistory()");
            } else if (v.getId() == R.id.lineRepeatAssessment) {
                webView.loadUrl("javascript:repeat_Assessment()");
            }
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        shareUtil = new ShareUtil(this, "SFAnyhealthEE");
        setContentView(R.layout.activity_drewebview);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        progressBar = (ProgressBar) findViewById(R.id.mWebViewProgressBar);
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null URL or the history page closes the screen. A report page goes back only
                // when it was reached from the history page: history then report steps back to
                // history, while a report opened directly closes. Any other page closes.
                if (webView.getUrl() == null || webView.getUrl().contains("TCMHistory")) {
                    finish();
                } else if (webView.getUrl().contains("TCMReport")) {
                    if (previousUrl == null || !previousUrl.contains("TCMHistory")) {
                        finish();
                    } else {
                        webView.goBack();
                        currentUrl = webView.getUrl();
                    }
                } else {
                    finish();
                }
            }
        });
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.Loading);
        closeButton = (TextView) findViewById(R.id.txtClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.webMain);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        // 缩小内容以适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        // 不支持缩放
        webSettings.setSupportZoom(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The custom client loads every ordinary link itself, and that is what records navigation
        // for the back button.
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        Intent intent = getIntent();
        // Without a url extra, the start URL is built from the PGID extra and the stored khbh (0
        // when absent) and passed to SFUrlUtil.DisposeURLParam with getGUID(). For example, PGID
        // 42 and khbh 7 put CSID=42&KHBH=7 in the param part, and a missing PGID gives CSID=null.
        if (intent.hasExtra("url")) {
            url = intent.getStringExtra("url");
        } else {
            String mUrl = "url=~/MT/HE/TCMReport.aspx&param=CSID=" + intent.getStringExtra("PGID") + "&KHBH=" + shareUtil.getStringValue("khbh", "0");
            url = SFUrlUtil.DisposeURLParam(mUrl, getGUID());
        }
        webView.loadUrl(url);
        // These views are looked up after loadUrl, but onPageFinished cannot run before onCreate
        // returns, because both run on the main thread.
        operationLayout = (LinearLayout) findViewById(R.id.lineOpe);
        historyLayout = (LinearLayout) findViewById(R.id.lineHistory);
        repeatAssessmentLayout = (LinearLayout) findViewById(R.id.lineRepeatAssessment);
        historyLayout.setOnClickListener(operationClickListener);
        repeatAssessmentLayout.setOnClickListener(operationClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    /**
     * The hardware back key simply walks the WebView history, unlike the report/history rules of
     * the title-bar back button; returning true consumes it, and other keys get the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;

    }

    /**
     * Installed in onCreate; handles finished pages, load errors and link loading.
     */
    public class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Any URL containing TCMReport shows the action buttons, and every other URL hides
            // them.
            if (url.indexOf("TCMReport") != -1) {
                operationLayout.setVisibility(View.VISIBLE);
            } else {
                operationLayout.setVisibility(View.GONE);
            }
        }

        /**
         * 获得Url上的参数
         */
        private Hashtable<String, String> parseUrlParams(String url) {
            // Only the part after the first ? is parsed; a URL with no ? gives an empty table, so
            // the cmd lookup below returns null.
            int pos = url.indexOf('?');
            if (pos >= 0) {
                return SFStringUtil.parseQueryString(url.substring(pos + 1));
            }
            return new Hashtable<>();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any load error shows its description; OK closes the screen, and the other button
            // leaves the failed page in place.
            DialogUtil.showAlertDialog(TCMWebViewActivity.this, R.mipmap.ic_launcher, "错误", description, true, true, false,
                    new AlertDialogFragment.DialogOnClickListener() {

                        @Override
                        public void onNegativeClick() {
                        }

                        @Override
                        public void onPositiveClick() {
                            finish();
                        }

                    });
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, and no prompt is shown.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("sfmt://")) {
                Hashtable<String, String> kv = parseUrlParams(url);
                String action = kv.get("cmd");
                if ("error".equals(action)) {
                    String desc;
                    try {
                        // desc is URL-decoded as UTF-8, so desc=Time%20out shows "Time out"; a
                        // missing desc falls back to the fixed error text.
                        desc = kv.get("desc") == null ? "发生错误" : URLDecoder.decode(kv.get("desc"), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        desc = "发生错误";
                    }
                    DialogUtil.showAlertDialog(TCMWebViewActivity.this, R.mipmap.ic_launcher, "错误", desc, true, true, false,
                            new AlertDialogFragment.DialogOnClickListener() {

                                @Override
                                public void onNegativeClick() {
                                }

                                @Override
                                public void onPositiveClick() {
                                    finish();
                                }

                            });
                    return true;
                }
                if ("exit".equals(action)) {
                    finish();
                }
                return true;
            } else {
                // Shifts the navigation record before loading, so previousUrl holds the page the
                // link came from; view.loadUrl plus returning true keeps the load inside this
                // WebView.
                previousUrl = currentUrl;
                currentUrl = url;
                view.loadUrl(url);
                return true;
            }
        }
    }

    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Only the positive button resolves the alert, by confirming it.
            DialogUtil.showAlertDialog(TCMWebViewActivity.this, R.mipmap.ic_launcher, view.getTitle(), message, false, true, false,
                    new AlertDialogFragment.DialogOnClickListener(){

                        @Override
                        public void onNegativeClick() {
                        }

                        @Override
                        public void onPositiveClick() {
                            result.confirm();
                        }
                    });
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // For a JavaScript confirm(), positive makes the call return true and negative makes
            // it return false.
            DialogUtil.showAlertDialog(TCMWebViewActivity.this, R.mipmap.ic_launcher, view.getTitle(), message, false, true, false,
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

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides, and the close button appears once there is history to leave.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
                if (view.canGoBack()) {
                    closeButton.setVisibility(View.VISIBLE);
                } else {
                    closeButton.setVisibility(View.GONE);
                }
            } else {
                // Re-shows the bar when a new load starts after the previous one finished.
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Replaces the Loading text set in onCreate with the page's own title.
            titleText.setText(title);
        }

    }
}
