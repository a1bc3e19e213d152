/*
 * Drives the login screen's registration, WeChat and QQ entries under Robolectric against the
 * StandIn server, which setUp restarts before each test so accounts, SMS codes and sessions start
 * fresh. Each test clicks through activities it builds by hand. next waits for the intent an
 * activity starts and takes it, and the following screen is built from that intent. Results are
 * checked in the screen flow and also by querying the server with the guid the app saved in its
 * SFAnyhealthEE preferences.
 */
package cn.lanroren.anyhealthee.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.lanroren.anyhealthee.MainActivity;
import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.testing.StandIn;
import cn.lanroren.anyhealthee.util.ShareUtil;
import standin.server.StandInServer;

/** Registration and QQ sign-in, reached from the login screen's new entries. */
@RunWith(RobolectricTestRunner.class)
public class LoginEntriesTest {
    /**
     * Kept so a test can read back the SMS code the server issued for a number.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.restart();
    }

    /** Waits for the next screen the activity starts and returns its intent. */
    static Intent next(final Activity a) throws Exception {
        // The start can follow background work, so the test polls. peek leaves the intent queued
        // and the get below removes it, so a later call sees the screen started after it.
        StandIn.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void registerFromTheLoginScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The register entry brings in the registration form, so the phone field is only found
        // after this click, hence the wait.
        login.findViewById(R.id.txtReg).performClick();
        StandIn.until(() -> login.findViewById(R.id.etPhone) != null);
        ((EditText) login.findViewById(R.id.etPhone)).setText("13900000001");
        login.findViewById(R.id.btnGetYZM).performClick();
        // The code is read from the server once the app has asked for it, so the test types
        // exactly the code the server will accept.
        StandIn.until(() -> server.lastSmsCode("13900000001") != null);
        ((EditText) login.findViewById(R.id.etYZM)).setText(server.lastSmsCode("13900000001"));
        ((EditText) ((View) login.findViewById(R.id.etPhone).getParent()).findViewById(R.id.etPWD)).setText("654321");
        ((CheckBox) login.findViewById(R.id.chkAgree)).setChecked(true);
        // Registering also needs the agreement box, which is ticked just above. The password is
        // looked up inside the phone field's parent, so it picks the registration form's etPWD and
        // not the login form's field with the same id.
        login.findViewById(R.id.btnReg).performClick();

        // Success opens the profile guide and finishes the login screen. The saved guid must then
        // belong to the new account, whose 'sms' value from query 2071 is the number just
        // registered.
        assertEquals(Regguide2Activity.class.getName(), next(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        String guid = new ShareUtil(login, "SFAnyhealthEE").getStringValue("guid", "");
        assertEquals("13900000001", StandIn.call("method=2071&guid=" + guid).json().getString("sms"));
    }

    /** The code typed last, after the agreement, phone and password, enables registering. */
    @Test
    public void codeTypedLastEnablesRegister() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txtReg).performClick();
        StandIn.until(() -> login.findViewById(R.id.etPhone) != null);
        ((CheckBox) login.findViewById(R.id.chkAgree)).setChecked(true);
        ((EditText) login.findViewById(R.id.etPhone)).setText("13900000001");
        ((EditText) ((View) login.findViewById(R.id.etPhone).getParent()).findViewById(R.id.etPWD)).setText("654321");
        ((EditText) login.findViewById(R.id.etYZM)).setText("123456");
        // No click or wait comes between the last text change and this check, so the button has to
        // be enabled directly by typing into the code field while the other three inputs are
        // already set.
        assertTrue(login.findViewById(R.id.btnReg).isEnabled());
    }

    /** A WeChat identity that no account has makes a new one, with the platform's avatar, then the profile guide. */
    @Test
    public void weChatSignInMakesANewAccount() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.imgWX).performClick();
        // The profile screen is built from the intent the WeChat click started, so it gets
        // whatever extras the login screen put in that intent.
        final GetExtUserInfoActivity profile = Robolectric.buildActivity(GetExtUserInfoActivity.class, next(login)).setup().get();
        // The avatar arrives asynchronously, so the test waits for the image to have a drawable
        // before it goes on.
        StandIn.until(() -> ((ImageView) profile.findViewById(R.id.imgPhoto)).getDrawable() != null);   // the avatar came
        profile.findViewById(R.id.btnNext).performClick();
        assertEquals(Regguide2Activity.class.getName(), next(profile).getComponent().getClassName());
        String guid = new ShareUtil(profile, "SFAnyhealthEE").getStringValue("guid", "");
        // The new account's server profile must carry the weixin_ nickname prefix and the same
        // photo value the app saved locally.
        JSONObject me = StandIn.call("method=3021&guid=" + guid).json();
        assertTrue(me.getString("nickname").startsWith("weixin_"));
        assertEquals(new ShareUtil(profile, "SFAnyhealthEE").getStringValue("photo", ""), me.getString("photo"));
    }

    @Test
    public void qqSignInBindsTheAccountAndThenLogsStraightIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.imgQQ).performClick();
        Intent info = next(login);
        assertEquals(GetExtUserInfoActivity.class.getName(), info.getComponent().getClassName());
        // The QQ route must mark the intent with YZLB 9, and the profile screen reads it from this
        // intent.
        assertEquals(9, info.getIntExtra("YZLB", 0));

        GetExtUserInfoActivity profile = Robolectric.buildActivity(GetExtUserInfoActivity.class, info).setup().get();
        assertTrue(((TextView) profile.findViewById(R.id.txtKHNC)).getText().toString().startsWith("qq_"));
        // Instead of making a new account, the QQ identity is bound to the seeded account through
        // its mobile and password.
        profile.findViewById(R.id.btnBindExt).performClick();
        ExtBindActivity bind = Robolectric.buildActivity(ExtBindActivity.class, next(profile)).setup().get();
        ((EditText) bind.findViewById(R.id.etUserName)).setText(StandIn.MOBILE);
        ((EditText) bind.findViewById(R.id.etPWD)).setText(StandIn.PASSWORD);
        bind.findViewById(R.id.btnBind).performClick();
        assertEquals(MainActivity.class.getName(), next(bind).getComponent().getClassName());

        // The bound QQ identity now signs in by itself (1101 with iYZLB 9 and the openid).
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A fresh login screen with the same QQ click now skips the profile screen and opens
        // MainActivity directly.
        again.findViewById(R.id.imgQQ).performClick();
        assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
        String guid = new ShareUtil(again, "SFAnyhealthEE").getStringValue("guid", "");
        // The stored session belongs to the seeded account, because its 'sms' value is
        // StandIn.MOBILE.
        assertEquals(StandIn.MOBILE, StandIn.call("method=2071&guid=" + guid).json().getString("sms"));
    }
}
