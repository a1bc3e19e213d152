/*
 * Drives food search from a meal's add button through to the saved record with Robolectric,
 * against the StandIn server. setUp opens DietWordActivity for today and clicks the first meal
 * group's add button. It keeps the intent that button starts for a result, and each test builds a
 * fresh DietSearchActivity from it through search(). The main test carries the search result back
 * into DietWordActivity with receiveResult and checks the meal row there. The other two tests
 * cover searches that find nothing, a save with no amount, and the recent-foods list that a later
 * search screen shows.
 */
package cn.lanroren.anyhealthee.me.diet_exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.modules.punchcard.DietWordActivity;
import cn.lanroren.anyhealthee.testing.Screens;
import cn.lanroren.anyhealthee.testing.StandIn;

/** Searching foods and adding one to a meal, from the meal list of DietWordActivity. */
@RunWith(RobolectricTestRunner.class)
public class DietSearchActivityTest {
    /**
     * ISO yyyy-MM-dd date passed as the "RQ" extra and used as the dtSSRQ filter, so the records
     * checked are the ones for the day the test runs.
     */
    private final String today = LocalDate.now().toString();
    private DietWordActivity word;
    /**
     * Intent DietWordActivity starts for a result; it is reused for every search screen and is
     * also the request intent that receiveResult pairs the result with.
     */
    private Intent searchIntent;

    @Before
    public void setUp() throws Exception {
        StandIn.restart();
        StandIn.login();
        word = Screens.start(DietWordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DietWordActivity.class).putExtra("RQ", today));
        // Six groups must be loaded before the first group's row can be clicked.
        final ExpandableListView meals = (ExpandableListView) word.findViewById(R.id.expandableListView);
        StandIn.until(new Callable<Boolean>() {
            public Boolean call() { return meals.getExpandableListAdapter().getGroupCount() == 6; }
        });
        // Child views exist only after a layout pass, so without this getChildAt(0) would return
        // null.
        Screens.layout(word);
        meals.getChildAt(0).findViewById(R.id.txtAdd).performClick();   // 早餐 +
        searchIntent = shadowOf(word).getNextStartedActivityForResult().intent;
    }

    /**
     * Builds a new search screen on each call, so a second call in one test starts from a fresh
     * activity rather than the previous one.
     */
    private DietSearchActivity search(String text) throws Exception {
        final DietSearchActivity search = Screens.start(DietSearchActivity.class, searchIntent);
        // This click comes before the text is set and the search button is pressed.
        search.findViewById(R.id.rlSearch1).performClick();
        ((EditText) search.findViewById(R.id.etSearch)).setText(text);
        search.findViewById(R.id.txtBtn).performClick();
        // Waits for either outcome, a non-empty result list or the visible empty-list text, so the
        // same helper serves searches that match and searches that don't.
        StandIn.until(new Callable<Boolean>() {
            public Boolean call() { return ((ListView) search.findViewById(R.id.lvDietAdd)).getCount() > 0
                    || search.findViewById(R.id.txtlvempty).getVisibility() == View.VISIBLE; }
        });
        return search;
    }

    @Test
    public void searchFoodAddItToTheMealAndSeeItsNutrients() throws Exception {
        final DietSearchActivity search = search("米饭");
        ((ListView) search.findViewById(R.id.lvDietAdd)).performItemClick(null, 0, 0);
        // Running the main looper's pending work lets the amount dialog opened by the item click
        // appear before Screens.inDialog looks in it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Screens.scrollRuler(Screens.inDialog(search, R.id.diet_scroll), 50);   // 50 dp = 100 g
        // 100 g of this food at 116 kcal per 100 g gives the 116 shown, matching the per-100g
        // figure on the nutrition screen below.
        assertEquals("116", ((TextView) Screens.inDialog(search, R.id.tvSSRL)).getText().toString());

        Screens.inDialog(search, R.id.btnNutrition).performClick();
        Intent detailIntent = shadowOf(search).getNextStartedActivity();
        final DietNutritionActivity detail = Screens.start(DietNutritionActivity.class, detailIntent);
        final ListView nutrients = (ListView) detail.findViewById(R.id.lstCF);
        StandIn.until(new Callable<Boolean>() {
            public Boolean call() { return nutrients.getAdapter() != null; }
        });
        // The header is per 100 g, not for the chosen amount, so it stays 116 whatever was
        // scrolled on the ruler.
        assertEquals("每100g 热量 116 大卡", ((TextView) detail.findViewById(R.id.txtRL)).getText().toString());
        assertEquals("蛋白质 2.6g（每日推荐 65g）", row(nutrients, 0));
        assertEquals(4, nutrients.getAdapter().getCount());

        // Save is pressed on the dialog that is still open on the search screen, after the
        // nutrition screen was only inspected.
        Screens.inDialog(search, R.id.tvSave).performClick();
        StandIn.until(new Callable<Boolean>() {
            public Boolean call() { return "添加成功，您可以继续添加记录".equals(ShadowToast.getTextOfLatestToast()); }
        });
        search.findViewById(R.id.imgBack).performClick();
        ShadowActivity result = shadowOf(search);
        assertTrue(result.getResultIntent().getBooleanExtra("isRefresh", false));
        assertEquals(10, result.getResultIntent().getIntExtra("JFSL", 0));   // the day's first diet check-in

        // Hands the search screen's result to DietWordActivity as if the user had come back, which
        // should make it reload the meal list.
        shadowOf(word).receiveResult(searchIntent, Activity.RESULT_OK, result.getResultIntent());
        final ExpandableListView meals = (ExpandableListView) word.findViewById(R.id.expandableListView);
        StandIn.until(new Callable<Boolean>() {
            // Group 0 is the meal whose add button was clicked in setUp, so the saved food must
            // appear as its one child.
            public Boolean call() { return meals.getExpandableListAdapter().getChildrenCount(0) == 1; }
        });
        View food = meals.getExpandableListAdapter().getChildView(0, 0, false, null, meals);
        assertEquals("米饭", ((TextView) food.findViewById(R.id.txtTitle)).getText().toString());
        // The row joins amount and energy, here 100g and 116Kcal from the ruler step above.
        assertEquals("100g/116Kcal", ((TextView) food.findViewById(R.id.txtContent)).getText().toString());
    }

    @Test
    public void noMatchAndNoAmount() throws Exception {
        DietSearchActivity search = search("披萨");
        // A word with no match leaves the result list empty and shows the Diet_Search_Info text in
        // its place.
        assertEquals(search.getString(R.string.Diet_Search_Info),
                ((TextView) search.findViewById(R.id.txtlvempty)).getText().toString());

        // A second search screen is built here, so the item click and save below act on a new
        // activity.
        search = search("米");
        ((ListView) search.findViewById(R.id.lvDietAdd)).performItemClick(null, 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Save is pressed without scrolling the ruler, so the amount is still empty.
        Screens.inDialog(search, R.id.tvSave).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("请输入食用数据", ShadowToast.getTextOfLatestToast());
        // Method 2092 queried for today returns no records, showing that the rejected save wrote
        // nothing.
        assertEquals(0, StandIn.call("method=2092&guid=" + search.getGUID() + "&iVer=2&iGetType=4&dtSSRQ=" + today)
                .json().getJSONArray("Value").length());
    }

    /** Clearing the recent foods shows the empty search list in place of the emptied recent list. */
    @Test
    public void clearTheRecentFoods() throws Exception {
        DietSearchActivity search = search("米饭");
        ((ListView) search.findViewById(R.id.lvDietAdd)).performItemClick(null, 0, 0);   // kept as a recent food
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Opening another search screen from the same intent shows the initial list, which now
        // holds the one food clicked above.
        DietSearchActivity again = Screens.start(DietSearchActivity.class, searchIntent);
        assertEquals(1, ((ListView) again.findViewById(R.id.lvInitDietAdd)).getCount());

        again.findViewById(R.id.txtInitDietAdd).performClick();
        // The visibility changes after the clear are checked only after a layout pass.
        Screens.layout(again);
        assertEquals(View.GONE, again.findViewById(R.id.lvInitDietAdd).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.txtlvempty).getVisibility());
    }

    /**
     * Inflates the row with a null convertView straight from the adapter, so it works for
     * positions not currently laid out on screen.
     */
    private static String row(ListView list, int i) {
        View v = list.getAdapter().getView(i, null, list);
        return ((TextView) v.findViewById(R.id.tvContent)).getText().toString();
    }
}
