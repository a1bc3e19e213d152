/*
 * Robolectric tests of start-up routing, login and SMS password reset against the server from
 * StandIn.restart. Start-up routing and login state are set and read through the preference file
 * "SFAnyhealthEE" via ShareUtil. Timed steps are advanced by idling the main looper's clock in
 * after() rather than by waiting in real time. Dialog screens are reached through the latest
 * dialog's decor view, and the server's lastSmsCode reveals the code that was sent.
 */
package cn.lanroren.anyhealthee.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.lanroren.anyhealthee.MainActivity;
import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.testing.StandIn;
import cn.lanroren.anyhealthee.util.ShareUtil;
import standin.server.StandInServer;

/** Start, log in, reset a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Kept so the reset tests can read the code the server sent.
     */
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandIn.restart();
    }

    /**
     * The app writes values such as nickName into this same named file, so a new ShareUtil on each
     * call reads and writes the app's state.
     */
    private static ShareUtil prefs() {
        return new ShareUtil(RuntimeEnvironment.getApplication(), "SFAnyhealthEE");
    }

    /**
     * An explicit intent gives the activity a component, as a launch from the app would.
     */
    private static <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    /**
     * Returns the class name of the next started activity, or null if none; each call removes the
     * intent it reads.
     */
    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /**
     * Advances the main looper's clock by ms and runs tasks due within it; after(0) runs only
     * tasks already due, such as a posted dialog show.
     */
    private static void after(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The launcher start without a session goes to the login screen; a new version shows the guide first. */
    @Test
    public void launcherGoesToLoginOrGuide() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LoadingAty.class);
        Activity loading = Robolectric.buildActivity(LoadingAty.class, launch).setup().get();
        assertEquals(LoginActivity.class.getName(), next(loading));

        // A stored version that differs from "1.0.0" routes the splash to the guide instead of the
        // login screen.
        prefs().setStringValue("versionName", "0.9");
        loading = Robolectric.buildActivity(LoadingAty.class, launch).setup().get();
        // Nothing has started yet because the guide route is delayed; idling 2000 ms below is
        // enough for it to start.
        assertNull(next(loading));
        after(2000);
        assertEquals(GuideActivity.class.getName(), next(loading));
        GuideActivity guide = open(GuideActivity.class);
        guide.findViewById(R.id.btn_start).performClick();
        after(0);
        assertEquals(LoginActivity.class.getName(), next(guide));
        // Pressing start stores the current version, so a later start no longer shows the guide.
        assertEquals("1.0.0", prefs().getStringValue("versionName", ""));
    }

    /** With a session and a due advert the splash shows the advert, whose skip opens the home tabs. */
    @Test
    public void loggedInStartShowsTheAdvertThenHome() throws Exception {
        // The session makes the splash skip the login screen.
        StandIn.login();
        java.util.Hashtable<String, String> ad = new java.util.Hashtable<String, String>();
        // A Hashtable refuses null values, so ACT is given an empty string rather than left null.
        String[][] row = {{"ADID", "1"}, {"ADLX", "3"}, {"KSSJ", "2024-01-01 00:00:00"}, {"JSSJ", "2099-12-31 23:59:59"},
                {"XSQZ", "1"}, {"MID", "M3"}, {"ACT", ""}};
        for (String[] kv : row) ad.put(kv[0], kv[1]);
        // Synced before the splash is built, so the splash finds the advert during its own
        // start-up.
        cn.lanroren.anyhealthee.data.DataHelper.syncAdvert(RuntimeEnvironment.getApplication(), ad);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LoadingAty.class);
        Activity loading = Robolectric.buildActivity(LoadingAty.class, launch).setup().get();
        after(2000);
        Intent adv = shadowOf(loading).getNextStartedActivity();
        assertEquals(AdvActivity.class.getName(), adv.getComponent().getClassName());
        // The advert's MID is passed on as an extra.
        assertEquals("M3", adv.getStringExtra("MID"));
        AdvActivity advert = Robolectric.buildActivity(AdvActivity.class, adv).setup().get();
        advert.findViewById(R.id.txtSkip).performClick();
        assertEquals(MainActivity.class.getName(), next(advert));

        // within the Key8 interval the next start goes straight home
        prefs().setIntValue("Key8", 24);
        // The same launch intent builds a new splash; only the Key8 value differs from the first
        // start.
        loading = Robolectric.buildActivity(LoadingAty.class, launch).setup().get();
        after(2000);
        assertEquals(MainActivity.class.getName(), next(loading));
    }

    /** The seeded account logs in, the session is stored, and the home tabs open. */
    @Test
    public void loginOpensHome() throws Exception {
        prefs().setLongValue("Key8_1", System.currentTimeMillis() / 1000);   // an advert was shown just now
        // With Key8_1 at the present, the last advert falls inside the Key8 interval, so a
        // successful login opens MainActivity directly, as asserted below.
        prefs().setIntValue("Key8", 24);
        final LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.etUserName)).setText(StandIn.MOBILE);
        ((EditText) login.findViewById(R.id.etPWD)).setText(StandIn.PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        // A successful login finishes the login screen, so finishing marks the end of the server
        // round trip.
        StandIn.until(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), next(login));
        // The session asserted here is also the guid checked with the server below.
        assertTrue(login.isLogin());
        assertEquals("小张", prefs().getStringValue("nickName", ""));
        assertEquals(StandIn.MOBILE, prefs().getStringValue("mobile", ""));
        // the stored session is one the server knows
        assertFalse(StandIn.call("method=3021&guid=" + login.getGUID()).failed);
    }

    /** Typing the password before the user name enables the login button. */
    @Test
    public void passwordTypedFirstEnablesLogin() {
        // Filled in reverse order, so enabling must react to whichever field changes last.
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.etPWD)).setText(StandIn.PASSWORD);
        ((EditText) login.findViewById(R.id.etUserName)).setText(StandIn.MOBILE);
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
    }

    /** Empty fields and a wrong password are refused on the login screen, which stays. */
    @Test
    public void loginRefusals() throws Exception {
        final LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.etUserName)).setText(StandIn.MOBILE);
        login.findViewById(R.id.btnLogin).performClick();
        // Read with no wait, so this refusal comes from a local check before any server call.
        assertEquals(login.getString(R.string.Empty_Username), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.etPWD)).setText("654321");
        // Clears the earlier toast, so the wait below ends only on the server's reply.
        ShadowToast.reset();
        login.findViewById(R.id.btnLogin).performClick();
        StandIn.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(login.isLogin());
    }

    /**
     * Searches under the given root, so it works both on dialog views and on the activity's decor
     * view.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** A code sent to the registered mobile resets the password; the new one logs in. */
    @Test
    public void resetPasswordBySms() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.txtFindPWD).performClick();
        // Runs the posted dialog show, so root() sees the new dialog and not an older one.
        after(0);
        View d1 = root(login);
        type(d1, R.id.etMobile, StandIn.MOBILE);
        d1.findViewById(R.id.btnGetYZM).performClick();
        StandIn.until(() -> server.lastSmsCode(StandIn.MOBILE) != null);
        // The mobile field is disabled once the code is sent; the test waits for that before
        // typing the code.
        StandIn.until(() -> !d1.findViewById(R.id.etMobile).isEnabled());
        type(d1, R.id.etYZM, server.lastSmsCode(StandIn.MOBILE));
        // Typing the code enables the next step.
        assertTrue(d1.findViewById(R.id.imgRight).isEnabled());
        d1.findViewById(R.id.imgRight).performClick();
        after(0);
        // The second step is a new dialog, so the latest dialog is read again.
        View d2 = root(login);
        type(d2, R.id.etPWD2, "abc12345");
        d2.findViewById(R.id.imgRight).performClick();
        // The server clears the stored code once the reset uses it, so null marks the reset as
        // done.
        StandIn.until(() -> server.lastSmsCode(StandIn.MOBILE) == null);

        // Login fields live in the activity window, not in the dialog.
        type(login.getWindow().getDecorView(), R.id.etUserName, StandIn.MOBILE);
        type(login.getWindow().getDecorView(), R.id.etPWD, "abc12345");
        login.findViewById(R.id.btnLogin).performClick();
        StandIn.until(() -> login.isFinishing());
        assertTrue(login.isLogin());
    }

    /** An unregistered mobile gets no code, and a wrong code does not change the password. */
    @Test
    public void resetPasswordRefusals() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.txtFindPWD).performClick();
        after(0);
        View d1 = root(login);
        // A number not registered on the server.
        type(d1, R.id.etMobile, "13900000009");
        d1.findViewById(R.id.btnGetYZM).performClick();
        StandIn.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
        // The field stays enabled, unlike after a successful send, so the user can correct the
        // number.
        assertTrue(d1.findViewById(R.id.etMobile).isEnabled());

        type(d1, R.id.etMobile, StandIn.MOBILE);
        d1.findViewById(R.id.btnGetYZM).performClick();
        StandIn.until(() -> server.lastSmsCode(StandIn.MOBILE) != null);
        String code = server.lastSmsCode(StandIn.MOBILE);
        // Always differs from the real code: a sent "000000" gets "111111", and any other code
        // gets "000000".
        type(d1, R.id.etYZM, code.equals("000000") ? "111111" : "000000");
        d1.findViewById(R.id.imgRight).performClick();
        after(0);
        View d2 = root(login);
        type(d2, R.id.etPWD2, "abc12345");
        ShadowToast.reset();
        d2.findViewById(R.id.imgRight).performClick();
        StandIn.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // The code was not used up, so the password was not changed.
        assertEquals(code, server.lastSmsCode(StandIn.MOBILE));
    }

    /** The content of the newest dialog. */
    private static View root(Activity a) {
        // getLatestDialog gives the most recently shown dialog; with none shown this throws a
        // NullPointerException.
        return org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }
}
