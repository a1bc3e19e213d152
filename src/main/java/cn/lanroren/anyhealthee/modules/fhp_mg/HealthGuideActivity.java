/*
 * Shows a web page inside the screen under a title bar whose back button closes the activity.
 * onCreate applies the theme and status bar styling, inflates the layout, then calls initViews,
 * which wires the views, configures the WebView and loads the URL from the launching intent's
 * "url" extra. MyWebChromeClient feeds the page's load progress into the progress bar, hiding it
 * at 100 and showing it again when a later load reports less.
 */
package cn.lanroren.anyhealthee.modules.fhp_mg;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;

public class HealthGuideActivity extends BaseActivity{
    private TextView titleView;
    private ImageView backButton;
    private WebView webView;
    private ProgressBar progressBar;
    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is attached only to the back button, so every click it receives closes
            // the activity.
            if(v.getId()==R.id.imgBack){
                finish();
            }
        }
    };

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);
        titleView=(TextView)findViewById(R.id.txtTitle);
        titleView.setText(R.string.health_guide);
        progressBar = (ProgressBar) findViewById(R.id.mWebViewProgressBar);
        webView=(WebView)findViewById(R.id.webMain);
        //设置WebSettings
        WebSettings webSettings=webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Wide viewport together with overview mode lets the page lay out at its own width and
        // then zoom out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);//不能放大缩小
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebChromeClient(new MyWebChromeClient());
        String url=getIntent().getStringExtra("url");
        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        int state=StatusBarUtil.statusBarLightMode(this);
        // The layout must be inflated before any findViewById call, both here and in initViews.
        setContentView(R.layout.activity_health_guide);
        // The title bar is recolored only when statusBarLightMode returned a nonzero result.
        if(state!=0){
            StatusBarUtil.setStatusBarColor(this, R.color.white,findViewById(R.id.relTitleLay));
        }
        initViews();
    }

    public class MyWebChromeClient extends WebChromeClient {
        //加载新页面是这个方法的回调会是0-100
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);//加载完网页进度条消失
            } else {
                // The bar is shown again only if it is hidden, for example when a link starts a
                // new load after a previous page reached 100.
                if (progressBar.getVisibility() == View.GONE)//开始加载网页时显示进度条
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);//设置进度值
            }
            super.onProgressChanged(view, newProgress);
        }

    }
}
