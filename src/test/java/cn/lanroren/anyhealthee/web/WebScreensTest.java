package cn.lanroren.anyhealthee.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.lanroren.anyhealthee.MainActivity;
import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Authorize;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.modules.bodycheck.BodyCheckReadActivity;
import cn.lanroren.anyhealthee.sys.AdvActivity;
import cn.lanroren.anyhealthee.testing.StandIn;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.control.BridgeWebView.BridgeWebView;

/** Web pages and their sfmt:// commands, bridge pages, the shop, the insurance page, report pages. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /**
     * Every test starts from the seed state, so accounts, sessions and data left by an earlier
     * test are gone.
     */
    @Before
    public void start() throws Exception {
        StandIn.restart();
    }

    private static void idle() {
        // Runs what is due on the main looper now; tasks posted with a delay stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebView web(Activity a, int id) {
        return (WebView) a.findViewById(id);
    }

    /** What the page asks: the client's handling of an sfmt:// or other link. */
    private static void page(Activity a, int id, String url) {
        WebView w = web(a, id);
        // Calls the client's shouldOverrideUrlLoading with the link, the step a WebView takes when
        // a page navigates, so the app's handling of the command runs.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
        idle();
    }

    private static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** A page's call of a bridge handler; returns the script that hands the answer back. */
    private static String bridge(Activity a, int id, String handler, String data) throws Exception {
        BridgeWebView w = (BridgeWebView) a.findViewById(id);
        ((BridgeWebView.NativeBridge) shadowOf(w).getJavascriptInterface("SFBridgeNative")).send(handler, data, "cb_1");
        idle();
        // Null when nothing has been evaluated on this web view yet, which bridgePageOtherSite
        // relies on.
        return shadowOf(w).getLastEvaluatedJavascript();
    }

    /** The advert's link opens in the app's browser; show/complete/exit commands; back goes home. */
    @Test
    public void webPageCommands() throws Exception {
        StandIn.login();
        String link = Constant.WebRoot + "advert1.html";
        Intent adv = new Intent(RuntimeEnvironment.getApplication(), AdvActivity.class)
                .putExtra("MID", "M3").putExtra("ACT", "{\"act\":\"url\",\"url\":\"" + link + "\"}");
        // The ACT extra is a JSON action of type url naming the advert page, so clicking the
        // advert image should open that link.
        AdvActivity advert = Robolectric.buildActivity(AdvActivity.class, adv).setup().get();
        advert.findViewById(R.id.imgADS).performClick();
        Intent open = shadowOf(advert).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        assertEquals(link, shadowOf(web(page, R.id.webMain)).getLastLoadedUrl());
        // The web view's user agent is expected to end with the app's own AnyHealth tag.
        assertTrue(web(page, R.id.webMain).getSettings().getUserAgentString().endsWith(" AnyHealth/4.0"));

        // The percent-encoded desc is expected to be decoded before it is shown, as the next
        // assertion on the dialog's message checks.
        page(page, R.id.webMain, "sfmt://?cmd=show&desc=%E5%B7%B2%E4%BF%9D%E5%AD%98");
        assertEquals("已保存", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        button(DialogInterface.BUTTON_POSITIVE);
        // Confirming a show dialog leaves the page open, unlike complete below.
        assertFalse(page.isFinishing());
        page(page, R.id.webMain, "sfmt://?cmd=complete&desc=%E5%AE%8C%E6%88%90");
        button(DialogInterface.BUTTON_POSITIVE);
        // complete finishes the page once its dialog is confirmed and puts IsRefresh 1 in the
        // result intent.
        assertTrue(page.isFinishing());
        assertEquals(1, shadowOf(page).getResultIntent().getIntExtra("IsRefresh", 0));

        // A new page is built from the same intent because the one before is finishing.
        page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        // No button is pressed here: exit sets IsFHPRefresh true in the result straight away.
        page(page, R.id.webMain, "sfmt://?cmd=exit");
        assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("IsFHPRefresh", false));

        page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        // The back arrow is expected to start MainActivity, the home screen.
        page.findViewById(R.id.imgBack).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** A web page's error command without a description shows the default text. */
    @Test
    public void webPageErrorWithoutDescription() {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WebViewActivity.class).putExtra("url", Constant.WebRoot + "advert1.html")).setup().get();
        // With no desc parameter, the dialog falls back to the default error text asserted below.
        page(page, R.id.webMain, "sfmt://?cmd=error");
        assertEquals("发生错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The home page's card opens a bridge page; without a session the page's getGUID logs in; uploadPic answers a gallery picture. */
    @Test
    public void bridgePage() throws Exception {
        StandIn.login();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        final LinearLayout cards = (LinearLayout) main.findViewById(R.id.lineWeb);
        // The home cards are filled only after server replies arrive from a worker thread, so the
        // test runs the looper until at least one card web view exists.
        StandIn.until(() -> cards.getChildCount() > 0);
        assertEquals(Constant.WebRoot + "MT/CARD/Card_Secret.html", shadowOf((WebView) cards.getChildAt(0)).getLastLoadedUrl());
        ((BridgeWebView.NativeBridge) shadowOf((WebView) cards.getChildAt(0)).getJavascriptInterface("SFBridgeNative"))
                .send("goToURL", "mt/video.html", "cb_1");
        idle();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The relative path sent to goToURL comes back prefixed with Constant.WebRoot in the
        // started intent's url extra.
        assertEquals(Constant.WebRoot + "mt/video.html", open.getStringExtra("url"));

        // exit(true) clears the session, so getGUID with true must ask for a login instead of
        // answering.
        main.exit(true);   // the session ended meanwhile
        final BridgeWebViewActivity page = Robolectric.buildActivity(BridgeWebViewActivity.class, open).setup().get();
        assertEquals(Constant.WebRoot + "mt/video.html", shadowOf(web(page, R.id.webView)).getLastLoadedUrl());
        bridge(page, R.id.webView, "getGUID", "true");
        // The login dialog shown for getGUID is filled with the seeded account and submitted.
        View login = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) login.findViewById(R.id.etUserName)).setText(StandIn.MOBILE);
        ((EditText) login.findViewById(R.id.etPWD)).setText(StandIn.PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        final BridgeWebView w = (BridgeWebView) page.findViewById(R.id.webView);
        // The login runs through the server in the background, and the answer to cb_1 comes only
        // after it succeeds; String.valueOf guards the null seen before any script was evaluated.
        StandIn.until(() -> String.valueOf(shadowOf(w).getLastEvaluatedJavascript()).contains("cb_1"));
        String guid = new ShareUtil(page, "SFAnyhealthEE").getStringValue("guid", "");
        assertTrue(page.isLogin());
        // The guid answered to the page is the one the dialog's login stored under guid in the
        // SFAnyhealthEE preferences, in JSON-quoted form.
        assertTrue(shadowOf(w).getLastEvaluatedJavascript().contains(JSONObject.quote(guid)));
        // Method 3021 accepting that guid shows the server knows the new session.
        assertFalse(StandIn.call("method=3021&guid=" + guid).failed);
        // getORGSN is expected to answer with the current Authorize.FWSN, quoted as JSON.
        assertTrue(bridge(page, R.id.webView, "getORGSN", "").contains(JSONObject.quote(Authorize.FWSN)));

        // The app keeps the external storage folder it saw first in static settings. Pointing this
        // test's storage back there, and clearing FileProvider's cached roots, lets the picture
        // written under Constant.RootDir be read through the app's paths.
        StandIn.externalStorageOf(Constant.RootDir);
        bridge(page, R.id.webView, "uploadPic", "{}");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_pick_photo).performClick();
        // uploadPic shows a popup whose pick-photo button starts a request for a result; that
        // request is captured so the answer can be delivered to it.
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        File f = new File(Constant.RootDir + "Image/card.jpg");
        f.getParentFile().mkdirs();
        // A small 40 by 50 JPEG is written where the gallery result will point, so the app has a
        // real image to read.
        Bitmap b = Bitmap.createBitmap(40, 50, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The result carries a file URI to that picture, as a gallery answer would.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        idle();
        String answer = shadowOf(w).getLastEvaluatedJavascript();
        // The evaluated script is expected to be a call whose last argument is a JSON string. The
        // text after the first comma, up to the last closing bracket, is wrapped in brackets and
        // parsed as a one-element array to unquote it; that string is then parsed as the image
        // object.
        JSONObject image = new JSONObject(new org.json.JSONArray("[" + answer.substring(answer.indexOf(',') + 1, answer.lastIndexOf(')')) + "]").getString(0));
        assertEquals(0, image.getInt("code"));
        // The answer is expected to carry code 0 and the picture's extension in info.
        assertEquals(".jpg", image.getString("info"));

        bridge(page, R.id.webView, "finish", "");
        // The bridge's finish handler closes the page.
        assertTrue(page.isFinishing());
    }

    /** A bridge page's session goes to the pages of its own site, not to another site the page leads to. */
    @Test
    public void bridgePageOtherSite() throws Exception {
        String guid = StandIn.login();
        BridgeWebViewActivity page = Robolectric.buildActivity(BridgeWebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BridgeWebViewActivity.class).putExtra("url", Constant.WebRoot + "mt/video.html")).setup().get();
        // Loading another site's address plays the user following a link off the page.
        web(page, R.id.webView).loadUrl("https://example.com/video.html");   // a link on the page
        // On the foreign host getGUID evaluates no answer, so the last evaluated script is still
        // null.
        assertNull(bridge(page, R.id.webView, "getGUID", "true"));
        web(page, R.id.webView).loadUrl(Constant.WebRoot + "mt/list.html");   // a link back
        // Once the web view is back under Constant.WebRoot, the same call answers with the session
        // guid.
        assertTrue(bridge(page, R.id.webView, "getGUID", "true").contains(JSONObject.quote(guid)));
    }

    /** With no interpretations yet, the interpretations screen leads to the shop; its page loads after the shop sign-in; leaving it closes the shop session on the server first. */
    @Test
    public void shopPage() throws Exception {
        StandIn.login();
        final BodyCheckReadActivity read = Robolectric.buildActivity(BodyCheckReadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BodyCheckReadActivity.class)).setup().get();
        // With no interpretations, the empty-state layout becomes visible only after the server's
        // reply, and clicking it starts the shop screen.
        StandIn.until(() -> read.findViewById(R.id.lLayoutempty).isShown());
        read.findViewById(R.id.lLayoutempty).performClick();
        final YouZhanWebViewActivity shop = Robolectric.buildActivity(YouZhanWebViewActivity.class,
                shadowOf(read).getNextStartedActivity()).setup().get();
        // The shop page loads only after the shop sign-in has answered, so the test waits until
        // the loaded address becomes Constant.WXMall.
        StandIn.until(() -> Constant.WXMall.equals(shadowOf(web(shop, R.id.webMain)).getLastLoadedUrl()));
        shop.findViewById(R.id.imgBack).performClick();
        // Leaving does not finish at once: the shop session is closed on the server first, so the
        // test waits for finishing.
        StandIn.until(() -> shop.isFinishing());
    }

    /** A logged-in user's insurance page gets the session at once and may close itself. */
    @Test
    public void insurancePage() throws Exception {
        String guid = StandIn.login();
        InsureWebViewActivity page = Robolectric.buildActivity(InsureWebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InsureWebViewActivity.class)
                        .putExtra("PageTitle", "保险").putExtra("url", Constant.WebRoot + "insure/homepage.html")).setup().get();
        // The title bar is expected to be shown for a page opened with a PageTitle extra.
        assertEquals(View.VISIBLE, page.findViewById(R.id.relTitleLay).getVisibility());
        // A logged-in user gets the guid on the first getGUID, with no login dialog.
        assertTrue(bridge(page, R.id.webView, "getGUID", "true").contains(JSONObject.quote(guid)));
        bridge(page, R.id.webView, "finish", "");
        assertTrue(page.isFinishing());
    }

    /** A report page's error is shown and closes the page once confirmed. */
    @Test
    public void reportPage() {
        String url = Constant.WebRoot + "MT/HF/BodyCheckDetail.aspx?TJID=1";
        BCWebViewActivity page = Robolectric.buildActivity(BCWebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BCWebViewActivity.class).putExtra("url", url)).setup().get();
        // The report address, query included, is loaded unchanged.
        assertEquals(url, shadowOf(web(page, R.id.webMain)).getLastLoadedUrl());
        page(page, R.id.webMain, "sfmt://?cmd=error&desc=%E6%8A%A5%E5%91%8A%E4%B8%8D%E5%AD%98%E5%9C%A8");
        assertEquals("报告不存在", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The error dialog alone leaves the report page open; only confirming it closes the page.
        assertFalse(page.isFinishing());
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(page.isFinishing());
    }

    /** A report page's error command without a description shows the default text. */
    @Test
    public void reportPageErrorWithoutDescription() {
        String url = Constant.WebRoot + "MT/HF/BodyCheckDetail.aspx?TJID=1";
        BCWebViewActivity page = Robolectric.buildActivity(BCWebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BCWebViewActivity.class).putExtra("url", url)).setup().get();
        page(page, R.id.webMain, "sfmt://?cmd=error");
        // Like the plain web page, the report page falls back to the same default error text when
        // desc is missing.
        assertEquals("发生错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
