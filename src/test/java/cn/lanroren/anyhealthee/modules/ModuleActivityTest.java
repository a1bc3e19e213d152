/*
 * Drives the module customisation screen from start to finish under Robolectric. The screen is
 * opened from the home grid's last item, categories are switched, and offered modules are tapped.
 * Saving then shows a success toast and closes the screen. A fresh home screen is checked to show
 * the chosen modules, and the web pages those modules open are checked for their session URL and
 * for how their WebViewClient handles report pages and the exit command. Both helpers flush the
 * main looper so that list children and click results exist before they are read.
 */
package cn.lanroren.anyhealthee.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.lanroren.anyhealthee.MainActivity;
import cn.lanroren.anyhealthee.MainActivityTest;
import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.testing.StandIn;
import cn.lanroren.anyhealthee.web.DREWebViewActivity;
import cn.lanroren.anyhealthee.web.TCMWebViewActivity;

/** Customise the home modules by category; the TCM and DRE pages these open. */
@RunWith(RobolectricTestRunner.class)
public class ModuleActivityTest {

    /**
     * Clicks the item at an adapter position through its child view, whose index is the position
     * minus the first visible position: for position 2 with the first visible at 0, child 2 is
     * clicked. The looper is idled before so the children are laid out, and after so the click's
     * posted work has run.
     */
    private static void click(AdapterView<?> list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(child, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects one name per laid-out child, taken from each child's txtGNMC text. Items the grid
     * has not laid out as children are not counted.
     */
    private static List<String> offered(GridView choose) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < choose.getChildCount(); i++) {
            names.add(((TextView) choose.getChildAt(i).findViewById(R.id.txtGNMC)).getText().toString());
        }
        return names;
    }

    @Test
    public void customiseHomeModules() throws Exception {
        StandIn.restart();
        String guid = StandIn.login();
        MainActivity home = MainActivityTest.openHome();   // the grid's last item opens the customisation
        // The customisation item is the last child, so its index is the child count minus one.
        // openModule returns the intent that item starts, and that intent builds the screen.
        Intent open = MainActivityTest.openModule(home, ((GridView) home.findViewById(R.id.gvModule)).getChildCount() - 1);
        final ModuleActivity custom = Robolectric.buildActivity(ModuleActivity.class, open).setup().get();
        final GridView choose = (GridView) custom.findViewById(R.id.gvChooseGN);
        // The offered grid fills after the screen starts, so it must hold items before its names
        // are read.
        StandIn.until(() -> choose.getAdapter().getCount() > 0);
        // every category of the list has the organisation's modules (the seed's GNFL)
        assertEquals(Arrays.asList("体重管理", "血压管理", "体检报告"), offered(choose));
        click((AdapterView<?>) custom.findViewById(R.id.lvGNFL), 2);
        assertEquals(Arrays.asList("生理年龄", "代谢综合征", "中医体质", "膳食评估"), offered(choose));
        // Two taps on the same position. The first removes the item there, so the second lands on
        // the item that moved into position 2. The next assertion shows the four names dropping to
        // two.
        click(choose, 2);
        click(choose, 2);
        assertEquals(Arrays.asList("生理年龄", "代谢综合征"), offered(choose));
        // The new category's list does not contain the two modules chosen in category 2, yet they
        // still reach the home grid after saving.
        click((AdapterView<?>) custom.findViewById(R.id.lvGNFL), 3);
        assertEquals(Arrays.asList("健康资讯", "健康视频", "健康保险"), offered(choose));
        custom.findViewById(R.id.imgOpe).performClick();
        // Saving is complete once the success string is the latest toast; only then is the screen
        // checked as finishing.
        StandIn.until(() -> custom.getString(R.string.Customer_Module_Success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(custom.isFinishing());

        // the home grid now shows the chosen modules, which open their web pages with the session
        MainActivity main = MainActivityTest.openHome();
        // The chosen modules appear in the order they were tapped, with the customisation entry
        // still last.
        assertEquals(Arrays.asList("中医体质", "膳食评估", main.getString(R.string.Customized)),
                MainActivityTest.names((GridView) main.findViewById(R.id.gvModule)));
        Intent tcm = MainActivityTest.openModule(main, 0);
        assertEquals(TCMWebViewActivity.class.getName(), tcm.getComponent().getClassName());
        // The URL is the web root, the page name, and the logged-in guid as the query parameter.
        assertEquals(Constant.WebRoot + "tcm.html?guid=" + guid, tcm.getStringExtra("url"));
        Intent dre = MainActivityTest.openModule(main, 1);
        assertEquals(DREWebViewActivity.class.getName(), dre.getComponent().getClassName());
        assertEquals(Constant.WebRoot + "dre.html?guid=" + guid, dre.getStringExtra("url"));

        // a report page offers history and a new assessment, both handled by the page's script
        TCMWebViewActivity page = Robolectric.buildActivity(TCMWebViewActivity.class, tcm).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webMain);
        assertEquals(tcm.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        String report = Constant.WebRoot + "MT/HE/TCMReport.aspx?CSID=3";
        // The navigation is fed straight to the client, because the WebView shadow loads no pages.
        // The finished callback for the report URL is what makes the operation bar visible.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, report);
        shadowOf(web).getWebViewClient().onPageFinished(web, report);
        assertEquals(View.VISIBLE, page.findViewById(R.id.lineOpe).getVisibility());
        page.findViewById(R.id.lineHistory).performClick();
        // Each bar button runs a page script by loading a javascript: URL into the same WebView.
        assertEquals("javascript:go_AssessmentHistory()", shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.lineRepeatAssessment).performClick();
        assertEquals("javascript:repeat_Assessment()", shadowOf(web).getLastLoadedUrl());
        // the page may close itself
        DREWebViewActivity drePage = Robolectric.buildActivity(DREWebViewActivity.class, dre).setup().get();
        WebView dreWeb = (WebView) drePage.findViewById(R.id.webMain);
        // The sfmt scheme with cmd=exit is handled by the client, which finishes the page.
        shadowOf(dreWeb).getWebViewClient().shouldOverrideUrlLoading(dreWeb, "sfmt://?cmd=exit");
        assertTrue(drePage.isFinishing());
    }
}
