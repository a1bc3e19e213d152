/*
 * Covers the health-goals, step-counter help, feedback and colour-theme screens. Each test builds
 * fresh activities with open after start has restarted the StandIn server and logged in. pick
 * drives the wheel sheet a row opens: it clicks, idles so the dialog shows, sets the item,
 * confirms and idles again so the row text is updated. Goals are checked on screen and also
 * through server query 2121, the local preferences and the pedometer's DataManager.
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
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.testing.StandIn;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.control.wheel.WheelView;

/** Health goals, step-counter help, feedback, colour theme. */
@RunWith(RobolectricTestRunner.class)
public class SysScreensTest {
    private String guid;

    @Before
    public void start() throws Exception {
        StandIn.restart();
        guid = StandIn.login();
    }

    private static <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    /** Picks the wheel item in the sheet the click opened and confirms it. */
    private static void pick(Activity a, int row, int item) {
        a.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is the latest dialog, so this must follow the idle that shows it.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((WheelView) sheet.findViewById(R.id.wheelString)).setCurrentItem(item);
        sheet.findViewById(R.id.btnOK).performClick();
        // Lets the work posted by the confirm update the row before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Steps, minutes and activity level are chosen; the goals are stored on the server and for the step counter. */
    @Test
    public void healthGoals() throws Exception {
        final SetHealthGoalsActivity goals = open(SetHealthGoalsActivity.class);
        // The daily intake label is filled once the profile has loaded, so picks are made only
        // after that.
        StandIn.until(() -> text(goals, R.id.txtEverydayADI).length() > 0);
        // Item 0 is the smart goal exercised in smartStepGoalWithoutProfile. Item k from 1 on
        // gives 5000 + (k - 1) * 500, so item 7 gives 8000.
        pick(goals, R.id.txtEverydayStep, 7);          // 5000 + 6 * 500
        assertEquals("8000", text(goals, R.id.txtEverydayStep));
        pick(goals, R.id.txtEverydaySport, 3);         // 30 + 3 * 5
        assertEquals("45", text(goals, R.id.txtEverydaySport));
        // Activity level item 2 gives intake = (int)(rmr * 1.55) and consumption = (int)(rmr *
        // 0.55). For example, at age 40 rmr = 66 + 890.5 + 850 - 272 = 1534.5, so intake is 2378
        // and consumption is 843.
        pick(goals, R.id.txtSportType, 2);
        // seeded: male, 65 kg, 170 cm, born 1985-05-05: 66 + 13.7*65 + 5*170 - 6.8*age
        int age = cn.lanroren.base.util.SFDateUtil.getAge("1985-05-05");
        double rmr = 66 + 13.7 * 65 + 5 * 170 - 6.8 * age;
        assertEquals(String.valueOf((int) (rmr * 1.55)), text(goals, R.id.txtEverydayADI));
        assertEquals(String.valueOf((int) (rmr * 0.55)), text(goals, R.id.txtEverydayConsumption));
        // This view saves the goals. The screen finishes once the save is done, hence the wait.
        goals.findViewById(R.id.txtContent).performClick();
        StandIn.until(() -> goals.isFinishing());

        Map<String, Integer> saved = new HashMap<String, Integer>();
        // Rows for data types 9, 1001 and 1002 are keyed "SJLX:SJXM" to their MBZ value. 9:1 holds
        // steps, 9:2 holds minutes and 1001:1 holds the intake.
        JSONArray rows = StandIn.call("method=2121&guid=" + guid + "&aiSJLX=9,1001,1002").json().getJSONArray("Value");
        for (int i = 0; i < rows.length(); i++) {
            saved.put(rows.getJSONObject(i).getInt("SJLX") + ":" + rows.getJSONObject(i).getInt("SJXM"),
                    rows.getJSONObject(i).getInt("MBZ"));
        }
        assertEquals(Integer.valueOf(8000), saved.get("9:1"));
        assertEquals(Integer.valueOf(45), saved.get("9:2"));
        assertEquals(Integer.valueOf((int) (rmr * 1.55)), saved.get("1001:1"));
        // The step goal must also reach the local preferences and the pedometer, not only the
        // server.
        assertEquals(8000, new ShareUtil(goals, "SFAnyhealthEE").getIntValue("EverydayStep", 0));
        assertEquals(8000, cn.lanroren.pedometer.DataManager.getInstance(goals).getGoal());
    }

    /** When the profile cannot be loaded (the session has ended), the smart step goal still gives a goal. */
    @Test
    public void smartStepGoalWithoutProfile() throws Exception {
        // Ends the session first, so loading the profile fails with a toast. Item 0 must still
        // give 5000.
        StandIn.call("method=2009&guid=" + guid);
        final SetHealthGoalsActivity goals = open(SetHealthGoalsActivity.class);
        StandIn.until(() -> ShadowToast.getTextOfLatestToast() != null);
        pick(goals, R.id.txtEverydayStep, 0);
        assertEquals("5000", text(goals, R.id.txtEverydayStep));
    }

    /** The help page is the one of the phone's brand; other brands get the last page. */
    @Test
    public void stepCounterHelp() {
        // Sets the device brand through reflection. A listed brand gets its own help page (AH2
        // here), and an unlisted one gets AH4.
        ReflectionHelpers.setStaticField(android.os.Build.class, "BRAND", "HUAWEI");
        WebView web = (WebView) open(StableOperationActivity.class).findViewById(R.id.webMain);
        assertEquals(Constant.WebRoot + "mt/help/StepHelp_AH2.html", shadowOf(web).getLastLoadedUrl());
        ReflectionHelpers.setStaticField(android.os.Build.class, "BRAND", "Nokia");
        web = (WebView) open(StableOperationActivity.class).findViewById(R.id.webMain);
        assertEquals(Constant.WebRoot + "mt/help/StepHelp_AH4.html", shadowOf(web).getLastLoadedUrl());
    }

    /** Feedback can be sent once something is typed; the server keeps it. */
    @Test
    public void feedback() throws Exception {
        final FeedBackActivity fb = open(FeedBackActivity.class);
        // The send button starts disabled and becomes enabled by typing.
        assertFalse(fb.findViewById(R.id.btnSend).isEnabled());
        ((EditText) fb.findViewById(R.id.edtFeedback)).setText("计步不准");
        fb.findViewById(R.id.btnSend).performClick();
        StandIn.until(() -> fb.isFinishing());
        // The screen finishes after the server accepts the feedback, and then shows Send_Success.
        assertEquals(fb.getString(R.string.Send_Success), ShadowToast.getTextOfLatestToast());
    }

    /** A chosen colour is saved only when confirmed; the app restarts from its splash screen in it. */
    @Test
    public void colourTheme() {
        ThemeActivity theme = open(ThemeActivity.class);
        // Red is chosen, but the negative button dismisses the confirmation, so the stored theme
        // stays 0.
        theme.findViewById(R.id.btnChageRed).performClick();
        theme.findViewById(R.id.imgOpe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, new ShareUtil(theme, "SFAnyhealthEE").getIntValue("theme", 0));

        theme = open(ThemeActivity.class);
        theme.findViewById(R.id.btnChageGreen).performClick();
        theme.findViewById(R.id.imgOpe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, new ShareUtil(theme, "SFAnyhealthEE").getIntValue("theme", 0));
        assertTrue(theme.isFinishing());
        assertEquals(LoadingAty.class.getName(), shadowOf(theme).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Integer.valueOf(R.style.AppTheme_Green), shadowOf(open(AboutActivity.class)).callGetThemeResId());
    }
}
