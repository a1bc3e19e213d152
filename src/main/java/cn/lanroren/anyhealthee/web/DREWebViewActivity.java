package cn.lanroren.anyhealthee.web;

/**
 * The DRE web page opened by DREWebModule with the "url" extra; TCMWebViewActivity is the same
 * screen (it inflates activity_drewebview).
 */
public class DREWebViewActivity extends TCMWebViewActivity {
}
