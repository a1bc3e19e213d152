/*
 * Drives MainActivity under Robolectric after each test restarts StandIn and logs in. openHome
 * builds the activity and returns once the module grid has a laid-out child for every adapter
 * item. names reads each child's caption, and openModule clicks one child and returns the intent
 * of the next activity the home page started. The tests check the default grid order, the
 * LocalService start and the hide/show state of the three tab fragments, then open every module in
 * turn and check the class it starts.
 */
package cn.lanroren.anyhealthee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.lanroren.anyhealthee.base.LocalService;
import cn.lanroren.anyhealthee.testing.StandIn;

/** The home page and its module grid, the three tabs of MainActivity, each module opened by its key. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void start() throws Exception {
        StandIn.restart();
        StandIn.login();
    }

    /**
     * setup takes the activity through create, start and resume. The wait follows it because names
     * and openModule index the grid's children directly, and those children exist only once the
     * adapter has been filled and laid out.
     */
    public static MainActivity openHome() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        final GridView grid = (GridView) main.findViewById(R.id.gvModule);
        // The last check matters: with an empty adapter, 0 children equal 0 items, and the wait
        // would end before any module is shown.
        StandIn.until(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getCount()
                && grid.getChildCount() > 0);
        return main;
    }

    public static List<String> names(GridView grid) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Children are read in layout order, which for a fully laid-out grid is adapter order,
            // so the list compares directly with an expected module order.
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.txtGNMC)).getText().toString());
        }
        return names;
    }

    /** Opens the grid item at position and returns the activity the app starts for it. */
    public static Intent openModule(final MainActivity main, int position) throws Exception {
        GridView grid = (GridView) main.findViewById(R.id.gvModule);
        grid.getChildAt(position).findViewById(R.id.lineModule).performClick();
        // The array lets the lambda keep what it polled. getNextStartedActivity removes the intent
        // it returns, so the value seen in the check cannot be asked for a second time.
        final Intent[] started = new Intent[1];
        StandIn.until(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The home tab shows the organisation's default modules; the tabs switch by hide/show; the step service runs. */
    @Test
    public void homeTabsAndModuleGrid() throws Exception {
        MainActivity main = openHome();
        // Customized comes last, after the default modules. Comparing whole lists makes any added,
        // missing or reordered cell fail.
        assertEquals(Arrays.asList("体重管理", "血压管理", "体检报告", "计步", "健走比赛", "生理年龄", "代谢综合征",
                "饮食方案", "运动方案", "打卡", "数据录入", "健康资讯", main.getString(R.string.Customized)),
                names((GridView) main.findViewById(R.id.gvModule)));
        // This reads the application's next started service, so the LocalService start during
        // setup must be the first one queued.
        assertEquals(LocalService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        main.findViewById(R.id.btnMe).performClick();
        // Idling runs the posted fragment transaction, so isHidden reflects the tab click.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment first = main.getSupportFragmentManager().findFragmentByTag("first");
        Fragment me = main.getSupportFragmentManager().findFragmentByTag("me");
        assertTrue(first.isHidden());
        assertFalse(me.isHidden());
        assertTrue(main.findViewById(R.id.btnMe).isSelected());
        main.findViewById(R.id.btnDoctor).performClick();
        // Passing through the doctor tab first checks that returning home hides the doc fragment
        // as well as the me fragment.
        main.findViewById(R.id.btnHome).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(first.isHidden());
        assertTrue(me.isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("doc").isHidden());
    }

    /** Each module of the grid opens its first screen (after the module's own server check). */
    @Test
    public void everyModuleOpensFromTheGrid() throws Exception {
        Map<String, String> first = new LinkedHashMap<String, String>();
        first.put("体重管理", "modules.weight_mg.PerfectWeightInfoActivity");   // no waist/hip yet
        first.put("血压管理", "modules.bp_mg.BPActivity");
        first.put("体检报告", "modules.bodycheck.BodyCheckActivity");
        first.put("计步", "modules.walk.TodayMovementActivity");
        first.put("健走比赛", "modules.game.GameCompanyActivity");
        first.put("生理年龄", "modules.bioage.BioAgePartActivity");
        first.put("代谢综合征", "modules.fhp_mg.FHPActivity");
        first.put("饮食方案", "modules.weight_mg.vip_scheme.OpenServiceActivity");   // not bought
        first.put("运动方案", "modules.weight_mg.vip_scheme.OpenServiceActivity");
        first.put("打卡", "modules.punchcard.PunchCardActivity");
        first.put("数据录入", "modules.record_data.RecordDataActivity");
        first.put("健康资讯", "web.WebViewActivity");
        // The Customized caption is taken from the same resource the grid shows, so this key
        // matches whatever that string holds.
        first.put(RuntimeEnvironment.getApplication().getString(R.string.Customized), "modules.ModuleActivity");
        MainActivity main = openHome();
        List<String> names = names((GridView) main.findViewById(R.id.gvModule));
        for (int i = 0; i < names.size(); i++) {
            // The started activity is never built, so the home page stays current for the next
            // click. A caption absent from the map gives null, and the check fails with the
            // caption as its message.
            Intent started = openModule(main, i);
            assertEquals(names.get(i), "cn.lanroren.anyhealthee." + first.get(names.get(i)),
                    started.getComponent().getClassName());
            if (names.get(i).equals("健康资讯")) {
                assertEquals(cn.lanroren.anyhealthee.base.Constant.WebRoot + "news.html", started.getStringExtra("url"));
            }
            if (names.get(i).equals("代谢综合征")) {
                assertTrue(started.getBooleanExtra("IsFrist", false));
            }
        }
    }
}
