/*
 * Exercises the settings screen and the screens its rows open. Before each test the StandIn server
 * is restarted and a session is logged in. Helpers open a fresh SysSetActivity, follow a row click
 * into its target activity by loading the started intent's class by name, press the positive
 * button of the latest AlertDialog, and gather all text under a view tree so dialog contents can
 * be searched. Tests check screen state, toasts and started intents against what the server then
 * reports for the session. The notification test instead checks the switches through AlarmSet's
 * decisions for a late-evening time and a noon time.
 */
package cn.lanroren.anyhealthee.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.LocalService;
import cn.lanroren.anyhealthee.testing.StandIn;
import cn.lanroren.anyhealthee.util.AlarmSet;
import standin.server.StandInServer;

/** Settings, logout and version check; notification preferences; account security; about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Used to publish a release and to read back issued SMS codes.
     */
    private StandInServer server;
    /**
     * The session from the login in start, used to ask the server whether it is still valid.
     */
    private String guid;

    @Before
    public void start() throws Exception {
        server = StandIn.restart();
        guid = StandIn.login();
    }

    private static SysSetActivity openSettings() {
        // Each call builds a new activity, so what it shows comes from saved state and not from an
        // earlier instance.
        return Robolectric.buildActivity(SysSetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SysSetActivity.class)).setup().get();
    }

    /** Opens the screen a click on the row starts. */
    private static Activity follow(Activity from, int row) {
        from.findViewById(row).performClick();
        // getNextStartedActivity removes the intent from the queue. If the click started nothing,
        // next is null and the getComponent call below throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(c, next).setup().get();
        } catch (ClassNotFoundException e) {
            // A class that cannot be found is turned into a test failure.
            throw new AssertionError(e);
        }
    }

    /**
     * Works only while the latest dialog is an AlertDialog; the cast fails for any other kind.
     */
    private static void ok() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static View dialog() {
        // The decor view lets tests find views by id in dialogs with custom layouts.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Logout ends the session on the server and here, stops the step service and opens the login screen. */
    @Test
    public void logout() throws Exception {
        final SysSetActivity set = openSettings();
        // The logout button shows only while logged in, as the last check of this test confirms.
        assertEquals(View.VISIBLE, set.findViewById(R.id.btnExit).getVisibility());
        set.findViewById(R.id.btnExit).performClick();
        final Intent[] next = new Intent[1];
        // Logout waits on the server, so the test polls until the login screen is started.
        StandIn.until(() -> (next[0] = shadowOf(set).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(set.isFinishing());
        assertFalse(set.isLogin());
        // The service stopped by logout must be LocalService.
        assertEquals(LocalService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // The old guid no longer works: the profile query on it fails.
        assertTrue(StandIn.call("method=3021&guid=" + guid).failed);
        // logged out, the settings screen offers no logout
        assertEquals(View.GONE, openSettings().findViewById(R.id.btnExit).getVisibility());
    }

    /** The installed version is the latest; a newer release is offered, downloaded and handed to the installer. */
    @Test
    public void versionCheck() throws Exception {
        final SysSetActivity set = openSettings();
        set.findViewById(R.id.relChkNew).performClick();
        // First check: the installed version is current. A toast shows LastVersion and the
        // new-version flag stays hidden.
        StandIn.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(set.getString(R.string.LastVersion), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, set.findViewById(R.id.txtNewFlag).getVisibility());

        // Provides external storage under the cache directory used by the download.
        StandIn.externalStorageOf(cn.lanroren.base.util.Constant.CacheData);
        byte[] apk = "new package".getBytes(StandardCharsets.UTF_8);
        // Publishes a newer release. Its 1.1.0 name and its notes text must appear in the offer
        // dialog, and its bytes must reach the installer.
        server.publishRelease("20", "cn.lanroren.anyhealthee", 2, "1.1.0", "更快的计步", apk);
        set.findViewById(R.id.relChkNew).performClick();
        // The dialog appears only after the server replies, so the test polls until one is showing
        // whose text includes 1.1.0.
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && text(dialog()).contains("1.1.0"));
        assertTrue(text(dialog()).contains("更快的计步"));
        // Accepting the offer starts the download, and the installer intent comes after it, hence
        // the wait.
        ok();
        final Intent[] install = new Intent[1];
        StandIn.until(() -> (install[0] = shadowOf(set).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The installer's uri is read back through the content resolver, which shows the
        // downloaded file holds exactly the published bytes.
        java.io.InputStream in = set.getContentResolver().openInputStream(install[0].getData());
        assertEquals("new package", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        // today's check is remembered and the row shows the new version
        SysSetActivity again = openSettings();
        assertEquals(View.VISIBLE, again.findViewById(R.id.txtNewFlag).getVisibility());
        assertEquals("1.1.0", ((TextView) again.findViewById(R.id.txtVersion)).getText().toString());
    }

    private static String text(View v) {
        // Walks the tree depth first. A TextView, including an EditText, adds its text and a
        // newline, and a ViewGroup then adds the text of each child in order. A view that is
        // neither adds nothing.
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(text(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** The switches are what the reminders obey: receive, bell, vibration and the quiet hours. */
    @Test
    public void notificationPreferences() {
        Activity notify = follow(openSettings(), R.id.relNotify);
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Two times of today, 23:30 and 12:00, used to ask AlarmSet whether a reminder would
        // sound.
        Calendar late = Calendar.getInstance(), noon = Calendar.getInstance();
        late.set(Calendar.HOUR_OF_DAY, 23);
        late.set(Calendar.MINUTE, 30);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        assertTrue(((Switch) notify.findViewById(R.id.swtReceiveNotifications)).isChecked());
        // With the default switches (receive on, quiet hours off), a reminder at 23:30 is allowed.
        assertTrue(AlarmSet.shouldAlarm(app, late));

        ((Switch) notify.findViewById(R.id.swtNotDisturb)).setChecked(true);
        // Turning quiet hours on shows the default window of 23:00 to 08:00. 23:30 falls inside it
        // and noon does not.
        assertEquals("23:00", ((TextView) notify.findViewById(R.id.txtStartTime)).getText().toString());
        assertEquals("08:00", ((TextView) notify.findViewById(R.id.txtEndTime)).getText().toString());
        assertFalse(AlarmSet.shouldAlarm(app, late));
        assertTrue(AlarmSet.shouldAlarm(app, noon));

        ((Switch) notify.findViewById(R.id.swtVoice)).setChecked(false);
        // Index 0 of the alarm type follows the bell switch just turned off, while index 1 stays
        // on.
        assertFalse(AlarmSet.getAlarmType(app)[0]);
        assertTrue(AlarmSet.getAlarmType(app)[1]);

        ((Switch) notify.findViewById(R.id.swtReceiveNotifications)).setChecked(false);
        // Turning off the master switch hides the sub-settings and blocks reminders even at noon.
        assertEquals(View.GONE, notify.findViewById(R.id.llNotify).getVisibility());
        assertFalse(AlarmSet.shouldAlarm(app, noon));
        // the sub-settings come back with the master switch
        ((Switch) notify.findViewById(R.id.swtReceiveNotifications)).setChecked(true);
        // The earlier choices for bell and quiet hours were kept while the master switch was off.
        assertFalse(((Switch) notify.findViewById(R.id.swtVoice)).isChecked());
        assertTrue(((Switch) notify.findViewById(R.id.swtNotDisturb)).isChecked());
    }

    /** Unbind the mobile, bind another one with its SMS code, change the password; about shows the version. */
    @Test
    public void accountSecurity() throws Exception {
        final Activity sec = follow(openSettings(), R.id.relAccountSecurity);
        final TextView state = (TextView) sec.findViewById(R.id.txtBindState);
        // The bind state loads from the server, so the test waits until it shows the seeded
        // mobile.
        StandIn.until(() -> state.getText().toString().equals(StandIn.MOBILE));

        sec.findViewById(R.id.relPhoneBind).performClick();
        // While a mobile is bound, clicking the row shows the unbind and bind choices instead of a
        // dialog.
        assertEquals(View.VISIBLE, sec.findViewById(R.id.lineBindChoose).getVisibility());
        sec.findViewById(R.id.txtUnbind).performClick();
        // Idles so the confirmation dialog is showing before ok presses it.
        shadowOf(Looper.getMainLooper()).idle();
        ok();
        StandIn.until(() -> state.getText().toString().equals(sec.getString(R.string.Nobind)));

        // With no mobile bound, the row opens the bind dialog directly, so no choice is clicked
        // here, unlike in openBindDialog.
        sec.findViewById(R.id.relPhoneBind).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final View bind = dialog();
        ((EditText) bind.findViewById(R.id.etMobile)).setText("13900000001");
        bind.findViewById(R.id.btnGetYZM).performClick();
        StandIn.until(() -> server.lastSmsCode("13900000001") != null);
        ((EditText) bind.findViewById(R.id.etYZM)).setText(server.lastSmsCode("13900000001"));
        // Requesting a code locks the mobile field. The test waits for that before it binds.
        StandIn.until(() -> !bind.findViewById(R.id.etMobile).isEnabled());
        bind.findViewById(R.id.btnBind).performClick();
        StandIn.until(() -> state.getText().toString().equals("13900000001"));

        sec.findViewById(R.id.relEditPassWord).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final View pwd = dialog();
        ((EditText) pwd.findViewById(R.id.edtoldpassword)).setText("000000");
        ((EditText) pwd.findViewById(R.id.edtnewpassword)).setText("12345");
        // The new password has five characters. The client rejects it with Passwordtip1 at once,
        // with no server round trip.
        pwd.findViewById(R.id.btnChgPWD).performClick();
        assertEquals(sec.getString(R.string.Passwordtip1), ShadowToast.getTextOfLatestToast());
        ((EditText) pwd.findViewById(R.id.edtnewpassword)).setText("abcdef");
        // Six characters pass the client check, so the server is asked. It rejects the old
        // password, and the toast carries its rejection text.
        pwd.findViewById(R.id.btnChgPWD).performClick();
        StandIn.until(() -> ShadowToast.getTextOfLatestToast().contains("原密码错误"));
        // A new password dialog is opened, and its own decor view is used for the next attempt.
        sec.findViewById(R.id.relEditPassWord).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final View pwd2 = dialog();
        ((EditText) pwd2.findViewById(R.id.edtoldpassword)).setText(StandIn.PASSWORD);
        ((EditText) pwd2.findViewById(R.id.edtnewpassword)).setText("abc&def");
        // The new password contains '&'. The login below succeeds with it, which shows the
        // character reached the server intact.
        pwd2.findViewById(R.id.btnChgPWD).performClick();
        StandIn.until(() -> ShadowToast.getTextOfLatestToast().equals(sec.getString(R.string.Save_Success)));

        // the new mobile and password log in
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUserName)).setText("13900000001");
        ((EditText) login.findViewById(R.id.etPWD)).setText("abc&def");
        login.findViewById(R.id.btnLogin).performClick();
        // The login screen finishes only on success. It then stores the newly bound mobile.
        StandIn.until(() -> login.isFinishing());
        assertEquals("13900000001", new cn.lanroren.anyhealthee.util.ShareUtil(login, "SFAnyhealthEE").getStringValue("mobile", ""));

        Activity about = follow(openSettings(), R.id.relAbout);
        // The about screen reached from settings shows the installed version.
        assertEquals("V1.0.0", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());
    }

    /** The code asked for on an earlier visit of the screen binds the new mobile, which the row then shows. */
    @Test
    public void bindWithCodeFromEarlierVisit() throws Exception {
        // First visit: a code is requested for the new number, and the test waits until the mobile
        // field locks, which shows the request went out.
        openBindDialog();
        final View bind = dialog();
        ((EditText) bind.findViewById(R.id.etMobile)).setText("13900000001");
        bind.findViewById(R.id.btnGetYZM).performClick();
        StandIn.until(() -> !bind.findViewById(R.id.etMobile).isEnabled());
        // A second, fresh security screen is opened. Its state row is watched because the bind
        // below happens in this screen's dialog.
        final TextView state = (TextView) openBindDialog().findViewById(R.id.txtBindState);
        View again = dialog();
        ((EditText) again.findViewById(R.id.etMobile)).setText("13900000001");
        ((EditText) again.findViewById(R.id.etYZM)).setText(server.lastSmsCode("13900000001"));
        again.findViewById(R.id.btnBind).performClick();
        StandIn.until(() -> state.getText().toString().equals("13900000001"));
    }

    private Activity openBindDialog() throws Exception {
        // Needs the account still bound to StandIn.MOBILE, because it waits for that text before
        // opening the choice. It then clicks the row and the bind choice, and idles so the dialog
        // is showing when the caller reads it.
        final Activity sec = follow(openSettings(), R.id.relAccountSecurity);
        StandIn.until(() -> ((TextView) sec.findViewById(R.id.txtBindState)).getText().toString().equals(StandIn.MOBILE));
        sec.findViewById(R.id.relPhoneBind).performClick();
        sec.findViewById(R.id.txtBind).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return sec;
    }
}
