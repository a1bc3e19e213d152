package cn.lanroren.anyhealthee.web;

/**
 * A third-party H5 page opened from its "url" extra (DocFragment's free consultation); the page
 * is shown by WebViewActivity as it is.
 */
public class ExternalH5WebViewActivity extends WebViewActivity {
}
