/*
 * Checks the home-page entries beyond the default grid: the card add and manage links, and the
 * modules keyed bridge and insure. home builds MainActivity, waits for the module grid, and drains
 * the activities the page starts by itself, so each later getNextStartedActivity returns what the
 * click under test started. The bridge test stores its own module list through server method 1204
 * before the page is built, which makes those two modules the grid's first two cells.
 */
package cn.lanroren.anyhealthee.conver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import cn.lanroren.anyhealthee.MainActivity;
import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.card.AddCardActivity;
import cn.lanroren.anyhealthee.card.ManageCardActivity;
import cn.lanroren.anyhealthee.testing.StandIn;
import cn.lanroren.anyhealthee.web.BridgeWebViewActivity;
import cn.lanroren.anyhealthee.web.InsureWebViewActivity;

/** From the home page: the health-card screens and the bridge and insurance modules. */
@RunWith(RobolectricTestRunner.class)
public class FirstFragmentEntriesTest {
    /**
     * Filled by login before each test and sent with the 1204 call that stores the chosen modules.
     */
    private String guid;

    @Before
    public void setUp() throws Exception {
        StandIn.restart();
        guid = StandIn.login();
    }

    private static MainActivity home() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        GridView grid = main.findViewById(R.id.gvModule);
        StandIn.until(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getCount()
                && grid.getChildCount() > 0);
        // Without draining, the first read after a click could return a screen opened at start-up,
        // and the class checks would test the wrong intent.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens the home page opens by itself
        }
        return main;
    }

    @Test
    public void cardLinksOpenTheOfferAndMyCards() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.txtCardAdd).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AddCardActivity.class.getName(), intent.getComponent().getClassName());
        AddCardActivity add = Robolectric.buildActivity(AddCardActivity.class, intent).setup().get();
        ListView offered = add.findViewById(R.id.lvCard);
        // The offer list fills after the screen is built, so its count is waited for instead of
        // read at once.
        StandIn.until(() -> offered.getAdapter().getCount() == 1);   // the organisation's card module

        main.findViewById(R.id.txtCardManage).performClick();
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ManageCardActivity.class.getName(), intent.getComponent().getClassName());
        ManageCardActivity mine = Robolectric.buildActivity(ManageCardActivity.class, intent).setup().get();
        assertEquals(mine.getString(R.string.Card_Manage), ((TextView) mine.findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void bridgeAndInsuranceModulesOpenTheirPages() throws Exception {
        // The home grid the user chose in ModuleActivity (saved as it saves it).
        String chosen = "[{\"GNID\":\"15\",\"GKEY\":\"bridge\",\"GNMC\":\"健康视频\",\"GNCS\":\"video.html\"},"
                + "{\"GNID\":\"16\",\"GKEY\":\"insure\",\"GNMC\":\"健康保险\",\"GNCS\":\"url=" + Constant.WebRoot + "insure.html\"}]";
        // The JSON is URL-encoded because it travels as one parameter; raw, its quotes and the =
        // after url would break the query.
        StandIn.call("guid=" + guid + "&method=1204&iPZLX=1&sJson=" + URLEncoder.encode(chosen, "utf-8"));
        MainActivity main = home();
        GridView grid = main.findViewById(R.id.gvModule);

        grid.getChildAt(0).findViewById(R.id.lineModule).performClick();
        Intent bridge = shadowOf(main).getNextStartedActivity();
        assertEquals(BridgeWebViewActivity.class.getName(), bridge.getComponent().getClassName());
        // For bridge, GNCS video.html is appended to BridgeRoot, not to WebRoot.
        assertEquals(Constant.BridgeRoot + "video.html", bridge.getStringExtra("url"));

        grid.getChildAt(1).findViewById(R.id.lineModule).performClick();
        Intent insure = shadowOf(main).getNextStartedActivity();
        assertEquals(InsureWebViewActivity.class.getName(), insure.getComponent().getClassName());
        // For insure, the page title is the module's GNMC, and the page address is what follows
        // url= in its GNCS.
        assertEquals("健康保险", insure.getStringExtra("PageTitle"));
        InsureWebViewActivity page = Robolectric.buildActivity(InsureWebViewActivity.class, insure).setup().get();
        assertEquals(Constant.WebRoot + "insure.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // The built page must load that address in its web view and show its own title bar.
        assertTrue(page.findViewById(R.id.relTitleLay).isShown());
    }
}
