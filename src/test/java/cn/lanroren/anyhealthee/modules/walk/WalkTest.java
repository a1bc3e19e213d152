/*
 * Robolectric tests of the walk screens reached from the walk module: movement history and run
 * replay, the track list, honours, rankings with likes and pull-to-refresh, and the weekly report.
 * Each test resets StandIn and logs in. Data is stored directly, either as days through
 * method=3122 calls or as runs through DataHelper, and the screens are then built with
 * Screens.start. Tests poll with StandIn.until and WalkTest.shows until the loaded text appears.
 * today, shows and hasText are also used by the other walk tests.
 */
package cn.lanroren.anyhealthee.modules.walk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.testing.Screens;
import cn.lanroren.anyhealthee.testing.StandIn;

/** History and replay, honours, rankings and likes, the weekly report, the run track list. */
@RunWith(RobolectricTestRunner.class)
public class WalkTest {
    /**
     * The login guid, sent with every direct StandIn call.
     */
    private String guid;

    @Before
    public void setUp() throws Exception {
        StandIn.restart();
        guid = StandIn.login();
    }

    /** Stores a day of steps as WalkDataUpload sends it (3122). */
    private void day(LocalDate d, int steps, int metres, int effective) {
        // Calories are steps / 30 in integer division, so 9876 steps give 329.
        StandIn.call("method=3122&guid=" + guid + "&dtCLSJ=" + d + "&iSJBS=" + steps + "&iBXJL=" + metres
                + "&iHDSJ=" + effective + "&iYXSJ=" + effective + "&dblRLXH=" + steps / 30);
    }

    /**
     * Builds an explicit intent for c and copies any extras onto it; null means no extras.
     */
    private static <T extends Activity> T open(Class<T> c, Intent extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        if (extras != null) i.putExtras(extras);
        return Screens.start(c, i);
    }

    /** A saved run of 3000 m in 1000 s, as WalkTrackForGPSActivity keeps it. */
    private static int workout() {
        // The run starts an hour ago and has two waypoints 0.027 degrees apart, 1000 s apart.
        // UpdateWorkout then sets the end, a duration of 1000 s, a distance of 3000 m and the
        // place name. The id returned as a long is narrowed to int.
        long start = System.currentTimeMillis() / 1000 - 3600;
        int id = (int) DataHelper.AddWorkout(RuntimeEnvironment.getApplication(), start, 0L, 0L, 0, 0, 0, 0, 0.0D, "");
        DataHelper.AddWayPoint(RuntimeEnvironment.getApplication(), id, 31.2, 121.4, start, 0, 10, 3);
        DataHelper.AddWayPoint(RuntimeEnvironment.getApplication(), id, 31.227, 121.4, start + 1000, 3000, 12, 3);
        DataHelper.UpdateWorkout(RuntimeEnvironment.getApplication(), id, start, start + 1000, 1000, 3000, 300, 360, 2, 180.5, "人民广场");
        return id;
    }

    @Test
    public void historyListsDaysAndReplaysARun() throws Exception {
        day(LocalDate.now().minusDays(1), 9876, 6500, 3000);
        TodayMovementActivity today = today();
        int id = workout();
        today.findViewById(R.id.imgOpe).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.linearL_Sport_History).performClick();
        MovementHistoryActivity history = Screens.start(MovementHistoryActivity.class, shadowOf(today).getNextStartedActivity());
        // The first tab lists days, so yesterday's 9876 steps appear there.
        StandIn.until(() -> shows(history, "9876"));

        ((TabLayout) history.findViewById(R.id.tabs)).getTabAt(1).select();
        Screens.layout(history);
        ListView runs = (ListView) history.findViewById(R.id.lvRunHistory);
        runs.performItemClick(null, 0, 0);
        Intent replay = shadowOf(history).getNextStartedActivity();
        assertEquals(id, replay.getIntExtra("workoutid", 0));
        WalkTrackMapActivity map = Screens.start(WalkTrackMapActivity.class, replay);
        assertEquals("3.00", WalkRunTest.text(map, R.id.txtDistance));
    }

    @Test
    public void trackListOpensTheTrack() throws Exception {
        // The walk screen is opened first because its run tab creates the track tables that
        // workout() writes to.
        today();
        int id = workout();
        WalkTrackHistoryActivity list = open(WalkTrackHistoryActivity.class, null);
        ListView runs = (ListView) list.findViewById(R.id.lvWalkTrackHistory);
        Screens.layout(list);
        assertTrue(hasText(runs, "人民广场"));
        runs.performItemClick(null, 0, 0);
        assertEquals(id, shadowOf(list).getNextStartedActivity().getIntExtra("workoutid", 0));
    }

    @Test
    public void honoursComeFromTheStoredDaysAndRuns() throws Exception {
        day(LocalDate.now(), 150000, 105000, 36000);
        MovementHonerActivity honours = open(MovementHonerActivity.class, null);
        StandIn.until(() -> WalkRunTest.text(honours, R.id.txtSJBS).equals("150000"));
        // 105 km is level 1, and 200 - 105 leaves "95" km to the next level.
        assertEquals("1 级", WalkRunTest.text(honours, R.id.txtGrade));   // 105 km: level 1 of 100 km
        assertEquals("95", WalkRunTest.text(honours, R.id.txtGradeLeft));
    }

    @Test
    public void todayRankingShowsFollowedPeopleAndTakesALike() throws Exception {
        // A user is found by phone number with method=3132 and followed with method=3133, so that
        // user appears in the followed ranking.
        JSONObject walker = StandIn.call("method=3132&guid=" + guid + "&sQuery=13900000101&startRowIndex=0&maximumRows=10")
                .json().getJSONArray("Value").getJSONObject(0);
        StandIn.call("method=3133&guid=" + guid + "&sUID=" + walker.getString("UID") + "&sKHBZ=");
        JSONObject newcomer = StandIn.register("13900000201", "新来的");   // no photo yet
        StandIn.call("method=3122&guid=" + newcomer.getString("guid") + "&dtCLSJ=" + LocalDate.now()
                + "&iSJBS=4321&iBXJL=3000&iHDSJ=600&iYXSJ=600&dblRLXH=144");
        StandIn.call("method=3133&guid=" + guid + "&sUID=" + newcomer.getString("uid") + "&sKHBZ=");
        WalkTodayRankActivity rank = open(WalkTodayRankActivity.class, null);
        StandIn.until(() -> shows(rank, "8632") && shows(rank, "4321"));   // his steps today, and the newcomer's
        assertTrue(shows(rank, "新来的"));
        String uid = walker.getString("UID");
        // Each like button is tagged with its user's UID. After the click, the test waits for a
        // "1" in the button's parent row, then checks through method=3124 that the like count is 1
        // and GOOD_SELF is set.
        rank.getWindow().getDecorView().findViewWithTag(uid).performClick();   // the row's like button
        StandIn.until(() -> shows(rank, "8632") && hasText((View) rank.getWindow().getDecorView().findViewWithTag(uid).getParent(), "1"));
        String again = "method=3124&guid=" + guid + "&iTJXM=1&bOnlyGZKH=true&bIncludeMe=false&bOnlyToday=true&bShowGood=true"
                + "&startRowIndex=0&maximumRows=10";
        JSONObject row = StandIn.call(again).json().getJSONArray("Value").getJSONObject(0);
        assertEquals(1, row.getInt("GOOD_COUNT"));
        assertTrue(row.getBoolean("GOOD_SELF"));
    }

    /** Pulling a ranking down to refresh and leaving the screen before the reload starts is harmless. */
    @Test
    public void leavingARankingWhileItRefreshes() throws Exception {
        JSONObject walker = StandIn.call("method=3132&guid=" + guid + "&sQuery=13900000101&startRowIndex=0&maximumRows=10")
                .json().getJSONArray("Value").getJSONObject(0);
        StandIn.call("method=3133&guid=" + guid + "&sUID=" + walker.getString("UID") + "&sKHBZ=");
        // Both ranking screens are built through shown so their controllers can be torn down in
        // the middle of a refresh.
        org.robolectric.android.controller.ActivityController<WalkTodayRankActivity> today = shown(WalkTodayRankActivity.class);
        StandIn.until(() -> shows(today.get(), "8632"));
        pullDownAndLeave(today, R.id.lvTodayRank);

        org.robolectric.android.controller.ActivityController<WalkRankActivity> all = shown(WalkRankActivity.class);
        all.get().findViewById(R.id.btnRangFriend).performClick();
        StandIn.until(() -> ((ListView) all.get().findViewById(R.id.lvFriendRank)).getCount() == 1);
        pullDownAndLeave(all, R.id.lvFriendRank);
    }

    private static <T extends Activity> org.robolectric.android.controller.ActivityController<T> shown(Class<T> c) {
        // The screen is made visible and laid out before resume, so the list has a size and a
        // position when touch events arrive. The controller is returned so callers can pause, stop
        // and destroy the screen.
        org.robolectric.android.controller.ActivityController<T> screen = org.robolectric.Robolectric.buildActivity(c,
                new Intent(RuntimeEnvironment.getApplication(), c)).create().start().postCreate(null).visible();
        Screens.layout(screen.get());
        return screen.resume();
    }

    /** Drags the list down by touch until the header refreshes, then closes the screen and lets the delay pass. */
    private static void pullDownAndLeave(org.robolectric.android.controller.ActivityController<? extends Activity> screen, int listId) {
        Activity rank = screen.get();
        Screens.layout(rank);
        View list = rank.findViewById(listId);
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // The drag starts 10 px below the list's top centre and makes 20 moves of 50 px, then
        // lifts 1000 px lower.
        float x = at[0] + list.getWidth() / 2f, y = at[1] + 10;
        long t = SystemClock.uptimeMillis();
        rank.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++)
            rank.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + i * 50, 0));
        rank.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y + 1000, 0));
        // The header must show control_refreshing before the screen is destroyed. The 1500 ms idle
        // lets the delayed reload run after destruction, and the test fails if that throws.
        assertTrue(shows(rank, rank.getString(cn.lanroren.control.R.string.control_refreshing)));
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** The ranking's range and measure buttons switch the list (each button's tag is the code it sends). */
    @Test
    public void rankingSwitchesRangeAndMeasure() throws Exception {
        JSONObject walker = StandIn.call("method=3132&guid=" + guid + "&sQuery=13900000101&startRowIndex=0&maximumRows=10")
                .json().getJSONArray("Value").getJSONObject(0);
        StandIn.call("method=3133&guid=" + guid + "&sUID=" + walker.getString("UID") + "&sKHBZ=");
        final WalkRankActivity rank = open(WalkRankActivity.class, null);
        StandIn.until(() -> ((ListView) rank.findViewById(R.id.lvWalkRank)).getCount() > 0);
        // btnRangFriend switches to the friend list, which holds the one followed user. btnTJXM3
        // switches the measure, so the unit label becomes Distance_Unit.
        rank.findViewById(R.id.btnRangFriend).performClick();
        StandIn.until(() -> ((ListView) rank.findViewById(R.id.lvFriendRank)).getCount() == 1);
        assertTrue(shows(rank, walker.getString("KHNC")));
        rank.findViewById(R.id.btnTJXM3).performClick();
        StandIn.until(() -> ((ListView) rank.findViewById(R.id.lvFriendRank)).getCount() == 1);
        assertEquals(rank.getString(R.string.Distance_Unit), WalkRunTest.text(rank, R.id.txtUnit));
    }

    @Test
    public void weeklyReportOfTheChosenWeek() throws Exception {
        // The Monday of last week. Two days are stored: 12000 + 6000 = 18000 steps in total and
        // 9000 on average, and 2400 + 1200 = 3600 s of effective time gives an average of 30
        // minutes.
        LocalDate monday = LocalDate.now().minusWeeks(1).with(java.time.DayOfWeek.MONDAY);
        day(monday, 12000, 8000, 2400);
        day(monday.plusDays(2), 6000, 4000, 1200);
        // Thursday's date selects the Monday-to-Sunday week that contains it.
        Intent extras = new Intent().putExtra("dtTime", monday.plusDays(3).toString());
        WalkWeekyActivity report = open(WalkWeekyActivity.class, extras);
        StandIn.until(() -> WalkRunTest.text(report, R.id.txtTotalSteps).equals("18000"));
        assertEquals("9000", WalkRunTest.text(report, R.id.txtAVGSteps));
        assertEquals("1", WalkRunTest.text(report, R.id.txtTargetDays));
        assertEquals("30", WalkRunTest.text(report, R.id.txtAVGTime));
    }

    /** The week picked on the report is still shown when the screen comes back to the front. */
    @Test
    public void thePickedWeekStaysWhenTheReportComesBack() throws Exception {
        LocalDate monday = LocalDate.now().minusWeeks(1).with(java.time.DayOfWeek.MONDAY);
        day(monday, 12000, 8000, 2400);
        day(LocalDate.now(), 5000, 3500, 1000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalkWeekyActivity.class).putExtra("dtTime", monday.toString());
        org.robolectric.android.controller.ActivityController<WalkWeekyActivity> screen =
                org.robolectric.Robolectric.buildActivity(WalkWeekyActivity.class, intent).setup();
        WalkWeekyActivity report = screen.get();
        StandIn.until(() -> WalkRunTest.text(report, R.id.txtTotalSteps).equals("12000"));
        report.findViewById(R.id.imgDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking OK picks today's week, so the total changes to today's 5000.
        Screens.inDialog(report, R.id.btnOK).performClick();   // the picker opens on today
        StandIn.until(() -> WalkRunTest.text(report, R.id.txtTotalSteps).equals("5000"));
        // Pausing and resuming reloads the report; the check shows it keeps the picked week rather
        // than the week in dtTime.
        screen.pause().resume();
        StandIn.call("method=3141&iGetType=6&guid=" + guid);   // queued after the screen's reload, so that reply is in
        assertEquals("5000", WalkRunTest.text(report, R.id.txtTotalSteps));
    }

    @Test
    public void aWeekWithoutStepsIsAnAlert() throws Exception {
        // 2020-01-01 falls in the week from 2019-12-30 to 2020-01-05, which has no stored steps.
        Intent extras = new Intent().putExtra("dtTime", "2020-01-01");
        WalkWeekyActivity report = open(WalkWeekyActivity.class, extras);
        StandIn.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("2019-12-30至2020-01-05这一周没有计步数据",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("", WalkRunTest.text(report, R.id.txtTotalSteps));
    }

    /** The walk screen as WalkModule opens it from the home grid (its run tab creates the track tables). */
    static TodayMovementActivity today() {
        cn.lanroren.anyhealthee.base.BaseActivity host =
                org.robolectric.Robolectric.buildActivity(cn.lanroren.anyhealthee.base.BaseActivity.class).setup().get();
        new WalkModule(host).Open("", 0);
        return Screens.start(TodayMovementActivity.class, shadowOf(host).getNextStartedActivity());
    }

    public static boolean shows(Activity a, String text) {
        // Layout runs first so list rows exist before the view tree is searched.
        Screens.layout(a);
        return hasText(a.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search of the view tree for a TextView whose whole text equals the given text.
     */
    public static boolean hasText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
