/*
 * Covers the meal list reached from the punch-card overview. setUp logs one food of 100 g and 116
 * kcal into today's first meal through the server. It then opens the overview, waits for that
 * total and captures the intent the meal-list row starts. openFirstFood starts that screen and
 * opens the popup of its first food. One test changes the amount, carries the refresh result back
 * to the overview and opens the nutrient analysis. The other deletes the food and checks that the
 * server's day is empty.
 */
package cn.lanroren.anyhealthee.modules.punchcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDate;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.me.diet_exercise.TrophicAnalysisActivity;
import cn.lanroren.anyhealthee.testing.Screens;
import cn.lanroren.anyhealthee.testing.StandIn;

/** A meal's amount changed on the day's meal list, then the day's nutrient analysis. */
@RunWith(RobolectricTestRunner.class)
public class DietWordActivityTest {
    /**
     * ISO date string, used both for the seeded record and for the later server queries.
     */
    private final String today = LocalDate.now().toString();
    private String guid;
    private PunchCardActivity overview;
    private Intent wordIntent;

    @Before
    public void setUp() throws Exception {
        StandIn.restart();
        guid = StandIn.login();
        // Seeds the record directly on the server, so the screens start with one food to act on.
        StandIn.call("method=2093&guid=" + guid + "&iVer=2&dtSSRQ=" + today + "&iSSCB=1&iCPID=1&iSSSL=100&dblSSRL=116");
        overview = Screens.start(PunchCardActivity.class, new Intent(RuntimeEnvironment.getApplication(), PunchCardActivity.class));
        // The overview loads its totals asynchronously; the text 116 shows that the seeded record
        // has arrived.
        StandIn.until(new Callable<Boolean>() {
            public Boolean call() { return ((TextView) overview.findViewById(R.id.txtSSRL)).getText().toString().equals("116"); }
        });
        overview.findViewById(R.id.rel_foodrecord_word).performClick();
        // The row starts the meal list for a result; keeping this intent lets the test hand the
        // result back later with receiveResult.
        wordIntent = shadowOf(overview).getNextStartedActivityForResult().intent;
        shadowOf(overview).getNextStartedActivity();   // the same start, off the plain list too
    }

    /** The meal list with the popup of its first food open. */
    private DietWordActivity openFirstFood() throws Exception {
        final DietWordActivity word = Screens.start(DietWordActivity.class, wordIntent);
        final ExpandableListView meals = (ExpandableListView) word.findViewById(R.id.expandableListView);
        // Waits until the groups exist and the first group has exactly the one seeded child, so
        // flat position 1 below is that food.
        StandIn.until(new Callable<Boolean>() {
            public Boolean call() { return meals.getExpandableListAdapter().getGroupCount() > 0 && meals.getExpandableListAdapter().getChildrenCount(0) == 1; }
        });
        // Layout comes first so getChildAt returns real row views; flat position 0 is the group
        // header and 1 is its first child.
        Screens.layout(word);
        meals.performItemClick(meals.getChildAt(1), 1, 0);   // 早餐's first food
        // Idles one second of main-looper time so that the popup posted after the click is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return word;
    }

    @Test
    public void changeAmountThenAnalyseTheDay() throws Exception {
        final DietWordActivity word = openFirstFood();
        // The popup opens at the stored amount.
        assertEquals("100", ((TextView) Screens.inDialog(word, R.id.tvNum)).getText().toString());
        Screens.scrollRuler(Screens.inDialog(word, R.id.diet_scroll), 100);   // 200 g
        // Calories scale with the amount at 116 kcal per 100 g, so 200 g gives 232.
        assertEquals("232", ((TextView) Screens.inDialog(word, R.id.tvSSRL)).getText().toString());
        Screens.inDialog(word, R.id.tvSave).performClick();
        final ExpandableListView meals = (ExpandableListView) word.findViewById(R.id.expandableListView);
        // The list reloads after saving; each row joins amount and calories, here 200g/232Kcal.
        StandIn.until(new Callable<Boolean>() {
            public Boolean call() { return firstFood(meals).equals("200g/232Kcal"); }
        });
        word.findViewById(R.id.imgBack).performClick();
        ShadowActivity result = shadowOf(word);
        // Handing this result to the overview does what the system would do when the meal list
        // finishes.
        assertTrue(result.getResultIntent().getBooleanExtra("isRefresh", false));
        shadowOf(overview).receiveResult(wordIntent, Activity.RESULT_OK, result.getResultIntent());

        overview.findViewById(R.id.txt_Diet_Analysis).performClick();
        StandIn.until(new Callable<Boolean>() {
            public Boolean call() { return shadowOf(overview).peekNextStartedActivity() != null; }
        });
        Intent analysisIntent = shadowOf(overview).getNextStartedActivity();
        // SSLIST carries the day's foods as comma-separated values; the trailing 200 is the new
        // amount.
        assertEquals("1,1,200", analysisIntent.getStringExtra("SSLIST"));
        TrophicAnalysisActivity analysis = Screens.start(TrophicAnalysisActivity.class, analysisIntent);
        final ListView rows = (ListView) analysis.findViewById(R.id.lstAnalysis);
        // Four nutrient rows are expected once the analysis reply arrives.
        StandIn.until(new Callable<Boolean>() {
            public Boolean call() { return rows.getAdapter().getCount() == 4; }
        });
        assertEquals("蛋白质 5.2g（每日推荐 65g）", row(rows, 0));     // 米饭 2.6 g per 100 g
        // 51.8 g of carbohydrate for 200 g means 25.9 g per 100 g.
        assertEquals("碳水化合物 51.8g（每日推荐 300g）", row(rows, 2));
    }

    @Test
    public void deleteEmptiesTheMealAndTheDay() throws Exception {
        DietWordActivity word = openFirstFood();
        Screens.inDialog(word, R.id.tvCancel).performClick();   // "删除"
        final ExpandableListView meals = (ExpandableListView) word.findViewById(R.id.expandableListView);
        StandIn.until(new Callable<Boolean>() {
            // The first meal's child count drops to 0 once the delete reply is back.
            public Boolean call() { return meals.getExpandableListAdapter().getChildrenCount(0) == 0; }
        });
        // Checks the server side as well: both the day's record list and its SSRL total must be
        // empty.
        assertEquals(0, StandIn.call("method=2092&guid=" + guid + "&iVer=2&iGetType=4&dtSSRQ=" + today)
                .json().getJSONArray("Value").length());
        assertEquals(0.0, StandIn.call("method=2095&guid=" + guid + "&iVer=2").json().getDouble("SSRL"), 0);
    }

    private static String firstFood(ExpandableListView meals) {
        // Builds a fresh child view from the adapter rather than reading the screen, so no layout
        // pass is needed.
        View v = meals.getExpandableListAdapter().getChildView(0, 0, false, null, meals);
        return ((TextView) v.findViewById(R.id.txtContent)).getText().toString();
    }

    private static String row(ListView list, int i) {
        // Builds the row straight from the adapter, so it does not depend on which rows the list
        // has laid out.
        View v = list.getAdapter().getView(i, null, list);
        return ((TextView) v.findViewById(R.id.tvContent)).getText().toString();
    }
}
