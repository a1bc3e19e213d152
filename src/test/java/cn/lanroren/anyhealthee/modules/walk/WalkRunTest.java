/*
 * Robolectric tests of a GPS run. The walk screen is opened through WalkModule, and its run tab's
 * button starts WalkTrackForGPSActivity. Fixes simulated on the shadow LocationManager then drive
 * the track while the main looper is idled. Media playback goes through a provider that records
 * every clip handed to the player, so spoken announcements can be counted. Ending a run goes
 * through two alert dialogs; the saved workout is then read from DataHelper and, after an upload,
 * from a method=3075 query.
 */
package cn.lanroren.anyhealthee.modules.walk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.testing.Screens;
import cn.lanroren.anyhealthee.testing.StandIn;

/** A GPS run on the map, and its replay from the movement history. */
@RunWith(RobolectricTestRunner.class)
public class WalkRunTest {
    /**
     * The login guid, used for direct StandIn queries.
     */
    private String guid;
    /**
     * Every DataSource handed to the media player during a test, in order; the provider set in
     * setUp fills it.
     */
    private final java.util.List<DataSource> played = new java.util.ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandIn.restart();
        guid = StandIn.login();
        // Both location permissions are granted up front so the run screen can register for
        // updates without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> {
            played.add(ds);   // one clip handed to the player
            // Each clip reports a 100 ms duration and no preparation delay, so announcements
            // queued one after another finish within the looper idles.
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
    }

    private TodayMovementActivity today() {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        new WalkModule(host).Open("", 0);
        return Screens.start(TodayMovementActivity.class, shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void runIsRecordedAndUploaded() throws Exception {
        // Tab 1 is the run tab. Selecting it and laying out the screen makes btnRun reachable
        // before it is clicked.
        TodayMovementActivity today = today();
        ((TabLayout) today.findViewById(R.id.tabs)).getTabAt(1).select();
        Screens.layout(today);
        shadowOf(Looper.getMainLooper()).idle();
        today.findViewById(R.id.btnRun).performClick();
        Intent next = shadowOf(today).getNextStartedActivity();
        WalkTrackForGPSActivity run = Screens.start(WalkTrackForGPSActivity.class, next);
        LocationManager lm = (LocationManager) run.getSystemService(android.content.Context.LOCATION_SERVICE);
        long t0 = System.currentTimeMillis();
        // A fix before the start gives the screen its location lock, which txtGPSState reports as
        // 定位成功.
        shadowOf(lm).simulateLocation(fix(0, t0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("定位成功", text(run, R.id.txtGPSState));

        run.findViewById(R.id.btnRunOK).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));   // the countdown
        for (int i = 1; i <= 12; i++) {                                    // 12 x 100 m, 30 s apart
            shadowOf(lm).simulateLocation(fix(i, t0 + i * 30000L));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // Distance is shown in kilometres with three decimals, so 1097 m reads "1.097".
        assertEquals("1.097", text(run, R.id.txtDistance));   // 11 segments of 99.8 m: the first recorded fix starts the track

        run.findViewById(R.id.btnStop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        alertButton(run, DialogInterface.BUTTON_POSITIVE);   // 确定结束本次运动？
        alertButton(run, DialogInterface.BUTTON_POSITIVE);   // 本地数据保存成功！是否同步云端？
        StandIn.until(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()));
        StandIn.until(run::isFinishing);
        // The climb is 11 x 0.4 = 4.4 m, stored as the whole number "4".
        assertEquals("4", DataHelper.getAllWorkouts(run).get(0).get("cumulatitveHeight"));   // 11 x 0.4 m

        // The uploaded YDJL is in metres and must equal the shown kilometres with the point
        // removed: "1.097" gives 1097. This comparison depends on three decimals being shown.
        int metres = StandIn.call("method=3075&guid=" + guid).json().getInt("YDJL");
        assertEquals(Integer.parseInt(text(run, R.id.txtDistance).replace(".", "")), metres);
    }

    @Test
    public void theSlowestKilometreIsSavedAsTheSlowestSplit() throws Exception {
        long t = System.currentTimeMillis();
        WalkTrackForGPSActivity run = startedRun(t);
        LocationManager lm = (LocationManager) run.getSystemService(android.content.Context.LOCATION_SERVICE);
        // The run starts at fix 1. The 1000 m mark is passed at fix 12 (11 segments, 11 x 40 = 440
        // s), 2000 m at fix 22 (10 x 25 = 250 s later), and 3000 m at fix 32 (10 x 30 = 300 s
        // later).
        for (int i = 1; i <= 32; i++) {   // 100 m every 40 s in the first km, every 25 s in the second, 30 s in the third
            t += i <= 12 ? 40000L : i <= 22 ? 25000L : 30000L;
            shadowOf(lm).simulateLocation(fix(i, t));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }

        run.findViewById(R.id.btnStop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        alertButton(run, DialogInterface.BUTTON_POSITIVE);   // 确定结束本次运动？
        alertButton(run, DialogInterface.BUTTON_NEGATIVE);   // keep it on the phone only
        java.util.HashMap<String, String> saved = DataHelper.getAllWorkouts(run).get(0);
        // From the splits above, 440, 250 and 300 s: maxPace keeps the shortest (250) and minPace
        // the longest (440).
        assertEquals("250", saved.get("maxPace"));
        assertEquals("440", saved.get("minPace"));
    }

    @Test
    public void leavingDuringTheCountdownStartsNoRun() throws Exception {
        // The database starts empty, so getAllWorkouts returns null unless this run saves a
        // workout.
        StandIn.freshDatabase();
        ActivityController<WalkTrackForGPSActivity> screen =
                Robolectric.buildActivity(WalkTrackForGPSActivity.class, runIntent()).setup();
        WalkTrackForGPSActivity run = screen.get();
        LocationManager lm = (LocationManager) run.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix(0, System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
        run.findViewById(R.id.btnRunOK).performClick();
        // One second into the countdown the back button is clicked and the activity is destroyed.
        // Idling 5 s covers the rest of the countdown, so any start still pending would have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        run.findViewById(R.id.imgBack).performClick();
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(DataHelper.getAllWorkouts(run));   // no workout saved
    }

    @Test
    public void theHalfMarathonAnnouncesHoursMinutesAndSeconds() throws Exception {
        long t0 = System.currentTimeMillis();
        WalkTrackForGPSActivity run = startedRun(t0);
        LocationManager lm = (LocationManager) run.getSystemService(android.content.Context.LOCATION_SERVICE);
        for (int k = 1; k <= 45; k++) {   // 500 m every 160 s; the 44th stretch passes 21097 m at 1:57:20
            // played is cleared just before the last fix, so only clips handed to the player from
            // that fix on are counted. The last idle is 5 s instead of 0.5 s so the chain of 100
            // ms clips can play to its end.
            if (k == 45) played.clear();
            shadowOf(lm).simulateLocation(fix(5 * k, t0 + k * 160000L));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(k == 45 ? 5000 : 500));
        }
        // halfmarathon, totalduration, 1 hour 5 10 7 minute 2 10 second
        assertEquals(11, played.size());
    }

    /** What the run tab's button starts. */
    private Intent runIntent() {
        // Each call opens a new walk screen through today() and returns the intent its run button
        // starts.
        TodayMovementActivity today = today();
        ((TabLayout) today.findViewById(R.id.tabs)).getTabAt(1).select();
        Screens.layout(today);
        shadowOf(Looper.getMainLooper()).idle();
        today.findViewById(R.id.btnRun).performClick();
        return shadowOf(today).getNextStartedActivity();
    }

    /** The run screen after its first fix (at time t) and the start countdown. */
    private WalkTrackForGPSActivity startedRun(long t) {
        // Fix 0 only gives the location lock. Callers continue with fix 1, which starts the
        // recorded track.
        WalkTrackForGPSActivity run = Screens.start(WalkTrackForGPSActivity.class, runIntent());
        LocationManager lm = (LocationManager) run.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix(0, t));
        shadowOf(Looper.getMainLooper()).idle();
        run.findViewById(R.id.btnRunOK).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return run;
    }

    /**
     * Fix i lies i x 0.0009 degrees north of 31.2 at a fixed longitude, 0.4 m higher per step,
     * with 5 m accuracy. For example, fix(5, t) is 0.0045 degrees north and at an altitude of 12
     * m.
     */
    private static Location fix(int i, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(31.2 + i * 0.0009);   // ~100 m north each
        l.setLongitude(121.4);
        l.setAltitude(10 + i * 0.4);   // a gentle climb
        l.setAccuracy(5);
        l.setTime(time);
        return l;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks a button of the newest alert (AlertDialogFragment) the screen shows. */
    public static void alertButton(FragmentActivity a, int which) throws Exception {
        // Dialogs appear after posted work, so the method first waits until a showing AlertDialog
        // is found. After the click it idles so the click's effects, such as the next dialog, run.
        StandIn.until(() -> alert(a) != null);
        alert(a).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog alert(FragmentActivity a) {
        java.util.List<Fragment> fs = a.getSupportFragmentManager().getFragments();
        // Fragments are scanned from the newest, so the latest dialog wins while an earlier one is
        // still attached. Dialogs no longer showing are skipped, which lets a second alertButton
        // call find the follow-up dialog. Returns null when none is showing.
        for (int i = fs.size() - 1; i >= 0; i--) {
            if (fs.get(i) instanceof DialogFragment && ((DialogFragment) fs.get(i)).getDialog() instanceof AlertDialog
                    && ((DialogFragment) fs.get(i)).getDialog().isShowing()) {
                return (AlertDialog) ((DialogFragment) fs.get(i)).getDialog();
            }
        }
        return null;
    }
}
