/*
 * Robolectric tests that grant a paid service to the account logged in on the server from
 * StandIn.restart, then drive the diet and exercise plan screens and compare what they show with
 * the server's own replies. Each test builds an activity and passes StandIn.until a condition that
 * marks its data as loaded. It then clicks a view and builds the next activity from the intent the
 * click started, so screens are chained by intents rather than navigated. Direct server calls by
 * method number with the session guid supply the expected values.
 */
package cn.lanroren.anyhealthee.modules.weight_mg.vip_scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.me.diet_exercise.TrophicAnalysisActivity;
import cn.lanroren.anyhealthee.testing.StandIn;
import standin.server.StandInServer;

/** The paid plans with the service granted. */
@RunWith(RobolectricTestRunner.class)
public class VipSchemeTest {
    /**
     * Session from StandIn.login; it goes into every direct server query, so expected values come
     * from the same account the screens use.
     */
    private String guid;
    private StandInServer server;

    /**
     * Runs before each test, so each test has a fresh server from StandIn.restart and a new
     * session guid.
     */
    @Before
    public void setUp() throws Exception {
        server = StandIn.restart();
        guid = StandIn.login();
    }

    /**
     * Casts without checking, so the test fails with an exception if id is missing or is not a
     * TextView in a's layout.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The peek leaves the intent queued, so the wait does not consume it; the get then removes it,
     * and a later call sees the following start.
     */
    private static Intent next(final Activity a) throws Exception {
        StandIn.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Today's plan day opens its meals and their nutrient analysis; the history lists the day and opens it again. */
    @Test
    public void dietPlanDayAndHistory() throws Exception {
        server.grantService(StandIn.MOBILE, "CJLB12", -1);
        // ISO format, year-month-day, which the dtCJRQ extra and the server parameter must both
        // match.
        String today = LocalDate.now().toString();
        final Data7DietActivity days = Robolectric.buildActivity(Data7DietActivity.class).setup().get();
        final ListView list = (ListView) days.findViewById(R.id.lvData);
        StandIn.until(() -> list.getAdapter() != null);
        // A null convertView makes the adapter inflate a fresh row, so its text and click listener
        // can be checked without laying out the list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("第一天", ((TextView) row.findViewById(R.id.tvRightData)).getText().toString());
        row.findViewById(R.id.rlRight).performClick();
        // Read at once with no wait, so the test expects the click to start the day screen
        // synchronously.
        Intent day = shadowOf(days).getNextStartedActivity();
        assertEquals(today, day.getStringExtra("dtCJRQ"));

        final VipDietActivity meals = Robolectric.buildActivity(VipDietActivity.class, day).setup().get();
        StandIn.until(() -> text(meals, R.id.txtSRRLYS).length() > 0);
        // TJRL and the first SSCB1 entry of this reply give the expected texts below.
        JSONObject plan = StandIn.call("method=3811&guid=" + guid + "&dtCJRQ=" + today).json();
        assertEquals(plan.getString("TJRL"), text(meals, R.id.txtSRRLYS));
        assertEquals(plan.getJSONArray("SSCB1").getJSONObject(0).getString("SCMC"), text(meals, R.id.txtSC1));
        // Amount and unit are joined with no separator, e.g. SSSL "100" and SLDW_Text "克" expect
        // "100克".
        assertEquals(plan.getJSONArray("SSCB1").getJSONObject(0).getString("SSSL") + plan.getJSONArray("SSCB1").getJSONObject(0).getString("SLDW_Text"), text(meals, R.id.txtSCSL1));
        assertTrue(meals.findViewById(R.id.btnTJYYFX).isEnabled());
        meals.findViewById(R.id.btnTJYYFX).performClick();
        // next() waits here, because the analysis screen may be started after the click returns.
        final TrophicAnalysisActivity analysis = Robolectric.buildActivity(TrophicAnalysisActivity.class, next(meals)).setup().get();
        final ListView nutrients = (ListView) analysis.findViewById(R.id.lstAnalysis);
        StandIn.until(() -> nutrients.getAdapter().getCount() == 4);   // every planned food has its nutrients
        View protein = nutrients.getAdapter().getView(0, null, nutrients);
        assertTrue(((TextView) protein.findViewById(R.id.tvContent)).getText().toString().startsWith("蛋白质"));

        meals.findViewById(R.id.txtContent).performClick();
        // The analysis intent was already removed by the get in next(), so this call sees the
        // history start.
        final VipDietHistoryActivity history = Robolectric.buildActivity(VipDietHistoryActivity.class, next(meals)).setup().get();
        final ListView dates = (ListView) history.findViewById(R.id.lvDiet);
        StandIn.until(() -> dates.getAdapter().getCount() == 1);
        View first = dates.getAdapter().getView(0, null, dates);
        assertEquals(today, ((TextView) first.findViewById(R.id.txtDietDate)).getText().toString());
        // Position 0 and id 0 match the first row, whose click must pass the same date on as
        // dtCJRQ.
        dates.performItemClick(first, 0, 0);
        assertEquals(today, shadowOf(history).getNextStartedActivity().getStringExtra("dtCJRQ"));
    }

    /** The day's task with the running target chosen is completed and shows as done in the history. */
    @Test
    public void exercisePlanTaskCompleted() throws Exception {
        server.grantService(StandIn.MOBILE, "CJLB22", -1);
        final VipExerciseActivity a = Robolectric.buildActivity(VipExerciseActivity.class).setup().get();
        // The button is taken as enabled only once the day's task has loaded.
        StandIn.until(() -> a.findViewById(R.id.btnCompletion).isEnabled());
        assertEquals("今天", text(a, R.id.txtVipDate));
        assertEquals("今日任务未完成", text(a, R.id.txtTaskCompletionStatus));

        a.findViewById(R.id.btnSelYDFS).performClick();
        // The picker is started for a result, so its answer reaches a only through receiveResult
        // below.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        SelYYYDActivity sel = Robolectric.buildActivity(SelYYYDActivity.class, pick.intent).setup().get();
        sel.findViewById(R.id.rdBtn_run).performClick();
        sel.findViewById(R.id.btnOK).performClick();
        // Hands the picker's result code and data to a as the answer to that request, updating the
        // target texts.
        shadowOf(a).receiveResult(pick.intent, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
        JSONObject day = StandIn.call("method=3821&guid=" + guid + "&bGetLast=true").json();
        // Index 1 of YYYD is taken as the running entry, which relies on the server's order.
        JSONObject run = day.getJSONArray("YYYD").getJSONObject(1);
        assertEquals("跑步目标：", text(a, R.id.txt_target2));
        // Count and unit are joined, e.g. TJSL 5 and SLDW "公里" expect "5公里".
        assertEquals(run.getInt("TJSL") + run.getString("SLDW"), text(a, R.id.txt_target2_value));

        a.findViewById(R.id.btnCompletion).performClick();
        StandIn.until(() -> "今日任务已完成".equals(text(a, R.id.txtTaskCompletionStatus)));
        // WCSJ appears in the latest day's record only once completion has reached the server.
        assertTrue(StandIn.call("method=3821&guid=" + guid + "&bGetLast=true").json().has("WCSJ"));

        a.findViewById(R.id.txtContent).performClick();
        // The history is also started for a result, so it is taken from the for-result queue.
        final TaskHistoryActivity h = Robolectric.buildActivity(TaskHistoryActivity.class,
                shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
        final android.widget.ExpandableListView tasks = (android.widget.ExpandableListView) h.findViewById(R.id.expandList);
        StandIn.until(() -> tasks.getExpandableListAdapter().getGroupCount() == 1);
        // First child of the only group; a null convertView inflates a fresh view.
        View task = tasks.getExpandableListAdapter().getChildView(0, 0, true, null, tasks);
        assertEquals("第1天", ((TextView) task.findViewById(R.id.txtItemName)).getText().toString());
        assertEquals("已完成", ((TextView) task.findViewById(R.id.txtTaskState)).getText().toString());
    }
}
