/*
 * Checks that the walk screen's popup menu opens the weekly report and the run track list.
 * fromMenu empties the started-activity queue, clicks imgOpe to show the popup, and clicks a row
 * in the latest popup window. It returns the intent that click started. Each intent is then built
 * into its activity so the screen title can be checked.
 */
package cn.lanroren.anyhealthee.modules.walk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.testing.StandIn;

/** The weekly walk report and the run track list are opened from the walk screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class TodayMovementMenuTest {

    /** Opens the walk screen's menu and clicks the row with this id; returns what it starts. */
    private static Intent fromMenu(TodayMovementActivity walk, int row) {
        // The walk screen starts other activities by itself when it is created. Draining them
        // first makes the intent returned below the one started by the menu row.
        while (shadowOf(walk).getNextStartedActivity() != null) {
            // screens the walk page opens by itself
        }
        walk.findViewById(R.id.imgOpe).performClick();
        // The popup is shown through the main looper, so the looper is idled before the latest
        // popup window is read.
        shadowOf(Looper.getMainLooper()).idle();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(row).performClick();
        return shadowOf(walk).getNextStartedActivity();
    }

    @Test
    public void menuOpensTheWeeklyReportAndTheRunList() throws Exception {
        StandIn.restart();
        StandIn.login();
        TodayMovementActivity walk = Robolectric.buildActivity(TodayMovementActivity.class).setup().get();

        Intent weekly = fromMenu(walk, R.id.lineWalkWeekly);
        assertEquals(WalkWeekyActivity.class.getName(), weekly.getComponent().getClassName());
        WalkWeekyActivity report = Robolectric.buildActivity(WalkWeekyActivity.class, weekly).setup().get();
        assertEquals(report.getString(R.string.WalkWeekly), ((TextView) report.findViewById(R.id.txtTitle)).getText().toString());

        // The second call opens the popup again on the same screen; the queue is already empty, so
        // the drain loop ends at once.
        Intent runs = fromMenu(walk, R.id.lineWalkTrackHistory);
        assertEquals(WalkTrackHistoryActivity.class.getName(), runs.getComponent().getClassName());
        WalkTrackHistoryActivity list = Robolectric.buildActivity(WalkTrackHistoryActivity.class, runs).setup().get();
        assertEquals("跑步历史", ((TextView) list.findViewById(R.id.txtTitle)).getText().toString());
    }
}
