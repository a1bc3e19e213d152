/*
 * Shows a help page on keeping step counting running, chosen by the device's brand. initViews
 * matches Build.BRAND against the Phone_Brand_key array to pick a numbered page under
 * Constant.WebRoot and loads it into a WebView with JavaScript enabled. Links open inside the same
 * WebView, and MyWebChromeClient drives the progress bar from load progress.
 */
package cn.lanroren.anyhealthee.sys;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.util.ThemeUtil;

/**
 * 稳定运行帮助页面，按手机品牌显示对应的说明
 */
public class StableOperationActivity extends BaseActivity {

    private ImageView backImage;
    private TextView titleText;
    private String[] brandKeys; //支持品牌的关键字
    private String brand = null; //临时变量：品牌
    private int brandIndex; //临时变量：品牌索引值
    private String url = null;  //帮助页面地址
    private WebView webView; //显示帮助页面
    private ProgressBar progressBar; //进度条


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_stableoperation);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        initViews();
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);
        titleText = (TextView) findViewById(R.id.txtTitle);
        progressBar = (ProgressBar) findViewById(R.id.mWebViewProgressBar);
        titleText.setText(R.string.Stable_Operation);

        webView = (WebView) findViewById(R.id.webMain);
        // 启用支持javascript
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true); //javascript
        settings.setUseWideViewPort(true); //自适应屏幕大小
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false); //禁止触屏缩放
        settings.setCacheMode(WebSettings.LOAD_DEFAULT); //缓存
        webView.setWebChromeClient(new MyWebChromeClient());

        //获取设备的品牌
        brand = Build.BRAND;
        brandKeys = getResources().getStringArray(R.array.Phone_Brand_key);
        // A brand found at position i gets page number i + 1, and an unmatched brand gets the
        // array length. With five keys, a match at position 0 loads StepHelp_AH1.html and no match
        // loads StepHelp_AH5.html, the same number as the last key.
        brandIndex = brandKeys.length; //未知的品牌，放在数组最后
        for (int i = 0; i < brandKeys.length; i++) {
            // The comparison ignores case, and because the loop does not break, the last matching
            // key decides the index.
            if (brandKeys[i].equalsIgnoreCase(brand))
                brandIndex = i + 1;
        }
        //通过设备的品牌，确定相应的页面
        url = Constant.WebRoot + "mt/help/StepHelp_AH" + brandIndex + ".html";
        webView.loadUrl(url);
        // Returning true after loading the URL in the same view keeps link navigation inside this
        // screen instead of handing it to an outside app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            }
        }
    };


    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar is hidden once loading reaches 100 and made visible again whenever a later
            // load reports partial progress.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }


}
