package cn.lanroren.anyhealthee.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.MainActivity;
import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;

/**
 * WebView页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseActivity {
	/** 标题 */
	private TextView txtTitle;
	/** 关闭 */
	private TextView txtClose;
	/** 返回 */
	private ImageView imgBack;
	/** WebView */
	private WebView webView;
	/** 跳转活动类 */
	private Intent intent;
	/** FHP标题栏布局 */
	private RelativeLayout relTitleLay;
	/** FHP布局文件 */
	private LinearLayout llWebView;
	/** 是否FHP */
	private boolean isFhpActivity =false;
	/** 是否刷新FHP页面 */
	private boolean isFHPRefresh =false;
	/** 加载进度条 */
	private ProgressBar progressBar;
	
	/**
	 * Reuses the launching intent as the result and puts isFHPRefresh into it. That flag only
	 * becomes true through the sfmt exit command, so an ordinary back exit reports false.
	 */
	private void finishWithResult(){
		Intent intent = getIntent();
		intent.putExtra("IsFHPRefresh", isFHPRefresh);
		setResult(RESULT_OK, intent);
		this.finish();
	}
	
	/**
	 * Web history is used up first. When it is empty, a true "backTMain" extra opens MainActivity
	 * and finishes without setting a result; otherwise the activity ends through finishWithResult.
	 */
	private void navigateBack(){
		if(webView.canGoBack()){
			webView.goBack();
		}else{
			Intent intent = getIntent();
			boolean isBackToMain = intent.getBooleanExtra("backTMain",false);
			if(isBackToMain){
				gotoActivity(MainActivity.class);
				finish();
			}else{
				finishWithResult();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_webview);
		this.setImmerseLayout(findViewById(R.id.relTitleLay));
		Intent i = getIntent();
		String Uri = i.getStringExtra("url");
		isFhpActivity = i.getBooleanExtra("ISFHPActivity", false);
		webView = (WebView) findViewById(R.id.webMain);
		// In FHP mode imgBack, txtTitle and txtClose are never bound and stay null, so every later
		// use of them must check isFhpActivity first.
		if(isFhpActivity){
			relTitleLay =(RelativeLayout)findViewById(R.id.relTitleLay);
			llWebView =(LinearLayout)findViewById(R.id.llWebView);
			relTitleLay.setVisibility(View.GONE);
			llWebView.setBackgroundColor(getResources().getColor(R.color.bg_Black));
			// dip2px converts dp to pixels, and the cast truncates the fraction, so the frame is a
			// fixed size that does not depend on the screen.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) SFMobileUtil.dip2px(this, 375.0F),(int) SFMobileUtil.dip2px(this, 667.0F));
			webView.setLayoutParams(lp);
		}else{
			this.imgBack = (ImageView) findViewById(R.id.imgBack);
			imgBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					navigateBack();
				}
			});
			this.txtTitle = (TextView) findViewById(R.id.txtTitle);
			this.txtTitle.setText(R.string.Loading);
			this.txtClose = (TextView) findViewById(R.id.txtClose);
			this.txtClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Close ends the activity at once without setting a result, unlike the back
					// path.
					WebViewActivity.this.finish();
				}
			});
		}
		progressBar = (ProgressBar) findViewById(R.id.mWebViewProgressBar);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		//缩放至屏幕的大小
		webSettings.setUseWideViewPort(true);
		//是否支持缩放
		webSettings.setSupportZoom(false);
		//缩小内容以适应屏幕宽度
		webSettings.setLoadWithOverviewMode(true);
		//使用默认缓存策略
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		//添加自定义标签
		webSettings.setUserAgentString(webSettings.getUserAgentString() + " AnyHealth/4.0");
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());
		// Both clients are set before loading, so the first page already goes through their
		// callbacks.
		webView.loadUrl(Uri);
	}

	private Hashtable<String, String> parseQueryParams(String scheme){
		int p = scheme.indexOf('?');
		if(p>=0)
			return SFStringUtil.parseQueryString(scheme.substring(p+1));
		return new Hashtable<>();
	}
	
	/**
	 * Sends IsRefresh with menuIndex to the caller as RESULT_OK; each caller in this class passes
	 * 1.
	 */
	private void returnToMain(int menuIndex){
		intent = new Intent(WebViewActivity.this, MainActivity.class);
		intent.putExtra("IsRefresh", menuIndex);
		setResult(RESULT_OK,intent);
		this.finish();
	}
	public class MyWebViewClient extends WebViewClient{
		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// On API 23 and up, the request-based overload below shows the dialog, so this
			// overload only acts on older versions and one error does not produce two dialogs.
			if(Build.VERSION.SDK_INT<23){
				DialogUtil.showAlertDialog(WebViewActivity.this,R.mipmap.ic_launcher, "错误",description,true,true,false,new AlertDialogFragment.DialogOnClickListener() {
					@Override
					public void onPositiveClick() {
						returnToMain(1);
					}
					@Override
					public void onNegativeClick() {

					}
				});
			}
		}

		@RequiresApi(api = Build.VERSION_CODES.M)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request,WebResourceError error) {
			// Errors from sub-resources such as images or scripts are ignored; only a failed page
			// load shows a dialog.
			if(request.isForMainFrame()) {
				DialogUtil.showAlertDialog(WebViewActivity.this, R.mipmap.ic_launcher, "错误", error.getDescription().toString(),true,true,false,new AlertDialogFragment.DialogOnClickListener() {
					@Override
					public void onPositiveClick() {
						returnToMain(1);
					}
					@Override
					public void onNegativeClick() {

					}
				});
			}
		}

		@Override
		public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
			// Any certificate error cancels the load, and no prompt is shown.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("sfmt://")){
				Hashtable<String, String> params = parseQueryParams(url);
				int msgno=-1;
				// A null cmd is mapped to "" because a switch on a null String throws
				// NullPointerException.
				switch (params.get("cmd") == null ? "" : params.get("cmd")) {
					case "error":
						msgno=0;
						break;
					case "show":
						msgno=1;
						break;
					case "exit":
						msgno=2;
						break;
					case "complete":
						msgno=3;
						break;
				}

				String desc="";

				switch (msgno){
					case 0:
						try {
							String p = params.get("desc");
							// desc is expected to be percent-encoded UTF-8. A missing or badly
							// encoded value falls back to the generic message.
							desc = p == null ? "发生错误" : URLDecoder.decode(p, "utf-8");
						} catch (UnsupportedEncodingException | IllegalArgumentException e) {
							e.printStackTrace();
							desc="发生错误";
						}
						DialogUtil.showAlertDialog(WebViewActivity.this,R.mipmap.ic_launcher,"错误",desc,true,true,false,new AlertDialogFragment.DialogOnClickListener() {
							@Override
							public void onNegativeClick() {

							}

							@Override
							public void onPositiveClick() {
								returnToMain(1);
							}
						});
						break;
					case 1:
						try {
							String p = params.get("desc");
							desc = URLDecoder.decode(p, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							desc="发生错误";
						}
						DialogUtil.showAlertDialog(WebViewActivity.this,R.mipmap.ic_launcher,"信息",desc,true,true,false,new AlertDialogFragment.DialogOnClickListener() {
							@Override
							public void onNegativeClick() {

							}

							@Override
							public void onPositiveClick() {

							}
						});
						break;
					case 2:
						// The flag is set before finishing so that the result carries IsFHPRefresh
						// as true.
						isFHPRefresh=true;
						finishWithResult();
						break;

					case 3:
						try {
							String p = params.get("desc");
							desc = URLDecoder.decode(p, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							desc="发生错误";
						}

						DialogUtil.showAlertDialog(WebViewActivity.this,R.mipmap.ic_launcher,"提示",desc,true,true,false,new AlertDialogFragment.DialogOnClickListener() {
							@Override
							public void onNegativeClick() {

							}

							@Override
							public void onPositiveClick() {
								returnToMain(1);
							}
						});
						break;
				}

			}else{
				// Ordinary links are loaded in this same view, and the method still returns true,
				// so no external app handles them.
				view.loadUrl(url);
			}
			return true;
		}
	}

	public class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// Both buttons confirm so that the page's alert() call returns either way, and
			// returning true tells the WebView that the app shows the dialog itself.
			DialogUtil.showAlertDialog(WebViewActivity.this,R.mipmap.ic_launcher,view.getTitle(), message, false,true,false, new AlertDialogFragment.DialogOnClickListener() {
				@Override
				public void onPositiveClick() {
					result.confirm();
				}

				@Override
				public void onNegativeClick() {
					result.confirm();
				}
			});
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			// The positive button makes the page's confirm() return true, and the negative button
			// makes it return false.
			DialogUtil.showAlertDialog(WebViewActivity.this,R.mipmap.ic_launcher,view.getTitle(), message,false,true,false, new AlertDialogFragment.DialogOnClickListener() {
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
			// At 100 the bar is hidden, and the close link is shown only when there is history to
			// go back through. Any lower value shows the bar again for a new load.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
				if (!isFhpActivity){
					if(view.canGoBack()) {
						txtClose.setVisibility(View.VISIBLE);
					}else {
						txtClose.setVisibility(View.GONE);
					}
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
			// This is guarded because txtTitle is null in FHP mode.
			if (!isFhpActivity){
				txtTitle.setText(title);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is released after super.onDestroy so that it stops loading and frees its
		// resources.
		webView.destroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed. Other keys return the result of super.
		if(keyCode ==KeyEvent.KEYCODE_BACK){
			navigateBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
