/*
 * Runs one flow. After a restart and login, a 3171 call with sYQLX=QQ credits the invitation
 * reward. PointsDetailActivity must then show one history row of 10 points and a balance of 10,
 * and its rules link must open PointsRuleActivity, which lists the invitation rule.
 */
package cn.lanroren.anyhealthee.me.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.testing.StandIn;

/** The balance and history of points earned by an invitation, then the rules. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    /**
     * Reads the text of the view with this id inside row; the cast fails if that view is not a
     * TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void balanceHistoryAndRules() throws Exception {
        StandIn.restart();
        String guid = StandIn.login();
        StandIn.call("method=3171&guid=" + guid + "&sYQLX=QQ");   // the invite share's reward

        final PointsDetailActivity points = Robolectric.buildActivity(PointsDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PointsDetailActivity.class)).setup().get();
        final ListView history = (ListView) points.findViewById(R.id.lvPointsDetail);
        // Polls until the adapter exists with exactly one row and the remaining-points text reads
        // 10, matching the single reward.
        StandIn.until(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1
                && text(points.getWindow().getDecorView(), R.id.txtRemainingPoints).equals("10"));
        // Builds the row from the adapter without layout; both the change and the running balance
        // equal 10 because it is the only entry.
        View row = history.getAdapter().getView(0, null, history);
        assertEquals("邀请好友", text(row, R.id.txtTradingItems));
        assertEquals("10", text(row, R.id.txtRevenueExpenditure));
        assertEquals("10", text(row, R.id.txtBalance));

        points.findViewById(R.id.txtPointsrule).performClick();
        // The rules screen is built by hand from the intent that the click captured.
        Intent open = shadowOf(points).getNextStartedActivity();
        PointsRuleActivity rules = Robolectric.buildActivity(PointsRuleActivity.class, open).setup().get();
        final ListView lv = (ListView) rules.findViewById(R.id.lvPointsRule);
        // The rules may fill in after setup, so the test waits for at least one row and checks
        // only the first.
        StandIn.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        View rule = lv.getAdapter().getView(0, null, lv);
        assertEquals("邀请好友", text(rule, R.id.txtGZMC));
        assertTrue(text(rule, R.id.txtGZSM).contains("10积分"));
    }
}
