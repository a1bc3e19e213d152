/*
 * Tests the day overview and its calendar; open() starts the screen the way the module does, from
 * a host activity. The first test seeds today's food and exercise plus a food on the 15th of last
 * month. It checks the day's totals, steps the calendar back one month, checks which days carry
 * the mark, and picks the 15th to load that day. The second test steps forward one month and
 * checks that a future day is refused. mark() finds a day's cell by offsetting from the adapter's
 * start position.
 */
package cn.lanroren.anyhealthee.modules.punchcard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.PunchCardCalendarAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.testing.Screens;
import cn.lanroren.anyhealthee.testing.StandIn;

/** The day's diet and exercise overview, opened by PunchCardModule, and its calendar. */
@RunWith(RobolectricTestRunner.class)
public class PunchCardActivityTest {
    /**
     * ISO date string for the server calls.
     */
    private final String today = LocalDate.now().toString();
    /**
     * Every month has a 15th, so this date is always valid.
     */
    private final LocalDate lastMonth15 = LocalDate.now().minusMonths(1).withDayOfMonth(15);
    private String guid;

    @Before
    public void setUp() throws Exception {
        StandIn.restart();
        guid = StandIn.login();
    }

    private PunchCardActivity open() throws Exception {
        // The module needs an activity to start from; the intent it starts is taken and run here.
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        new PunchCardModule(host).Open("", 0);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Screens.start(PunchCardActivity.class, intent);
    }

    private static GridView calendar(PunchCardActivity screen) {
        // The calendar lives in a dialog, so it is looked up there; it is null until the dialog is
        // shown.
        return Screens.inDialog(screen, R.id.gv_calendar);
    }

    @Test
    public void dayTotalsAndCalendarMarks() throws Exception {
        StandIn.call("method=2093&guid=" + guid + "&iVer=2&dtSSRQ=" + today + "&iSSCB=1&iCPID=1&iSSSL=100&dblSSRL=116");
        // Thirty minutes of exercise id 2 today, whose burn is the 228 checked below.
        StandIn.call("method=2103&guid=" + guid + "&iVer=2&dtYDRQ=" + today + "&iYDID=2&iYDSL=30");
        // A record on last month's 15th gives the calendar one marked day.
        StandIn.call("method=2093&guid=" + guid + "&iVer=2&dtSSRQ=" + lastMonth15 + "&iSSCB=3&iCPID=2&iSSSL=100&dblSSRL=223");
        final PunchCardActivity screen = open();
        final TextView intake = (TextView) screen.findViewById(R.id.txtSSRL);
        final TextView burnt = (TextView) screen.findViewById(R.id.txtYDRL);
        StandIn.until(new Callable<Boolean>() {
            public Boolean call() { return intake.getText().toString().equals("116"); }
        });
        assertEquals("228", burnt.getText().toString());   // 慢跑 7 MET / 60 x 65 kg x 30 min

        screen.findViewById(R.id.rel_Date).performClick();
        StandIn.until(new Callable<Boolean>() {
            public Boolean call() { return calendar(screen) != null; }
        });
        Screens.inDialog(screen, R.id.prevMonth).performClick();
        StandIn.until(new Callable<Boolean>() {
            // The mark appears once the month's reply arrives; day 14 has no record and must stay
            // hidden.
            public Boolean call() { return mark(calendar(screen), 15) == View.VISIBLE; }
        });
        assertEquals(View.GONE, mark(calendar(screen), 14));

        GridView grid = calendar(screen);
        // Day 15 sits at the start position + 14, matching mark()'s start + day - 1.
        int cell = ((PunchCardCalendarAdapter) grid.getAdapter()).getStartPositon() + 14;
        grid.performItemClick(null, cell, cell);
        StandIn.until(new Callable<Boolean>() {
            public Boolean call() { return intake.getText().toString().equals("223"); }
        });
        // The date shows the picked day, and the burnt total drops to 0 because no exercise was
        // logged that day.
        assertEquals(lastMonth15.toString(), screen.txtDate.getText().toString());
        assertEquals("0", burnt.getText().toString());
    }

    @Test
    public void daysOfLaterMonthsAreRefused() throws Exception {
        final PunchCardActivity screen = open();
        StandIn.until(new Callable<Boolean>() {
            public Boolean call() { return ((TextView) screen.findViewById(R.id.txtSSRL)).getText().length() > 0; }
        });
        String shown = screen.txtDate.getText().toString();
        screen.findViewById(R.id.rel_Date).performClick();
        StandIn.until(new Callable<Boolean>() {
            public Boolean call() { return calendar(screen) != null; }
        });
        Screens.inDialog(screen, R.id.nextMonth).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        GridView grid = calendar(screen);
        // The first day of next month is always in the future.
        int cell = ((PunchCardCalendarAdapter) grid.getAdapter()).getStartPositon();
        grid.performItemClick(null, cell, cell);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("不能提前记录哦!", ShadowToast.getTextOfLatestToast());
        // The refused pick leaves the shown date unchanged.
        assertEquals(shown, screen.txtDate.getText().toString());
    }

    /** Visibility of the punch mark on a day of the month the calendar shows. */
    private static int mark(GridView grid, int day) {
        PunchCardCalendarAdapter adapter = (PunchCardCalendarAdapter) grid.getAdapter();
        // Day numbers start at 1, so day d sits at start + d - 1; for example, day 15 is at start
        // + 14.
        View cell = adapter.getView(adapter.getStartPositon() + day - 1, null, grid);
        return cell.findViewById(R.id.imgView).getVisibility();
    }
}
