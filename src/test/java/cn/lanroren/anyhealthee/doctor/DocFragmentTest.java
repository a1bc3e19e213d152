package cn.lanroren.anyhealthee.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.lanroren.anyhealthee.MainActivity;
import cn.lanroren.anyhealthee.MainActivityTest;
import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.testing.StandIn;
import cn.lanroren.anyhealthee.web.ExternalH5WebViewActivity;
import cn.lanroren.anyhealthee.web.WebViewActivity;

/** The doctor tab's self-check row opens the questionnaire page; the free consultation row opens its page. */
@RunWith(RobolectricTestRunner.class)
public class DocFragmentTest {

    @Test
    public void selfCheckOpensItsPage() throws Exception {
        StandIn.restart();
        StandIn.login();
        MainActivity main = MainActivityTest.openHome();
        main.findViewById(R.id.btnDoctor).performClick();
        // Idling the main looper runs the work queued by the tab switch before the row is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.lineZNWZ).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        // Skips any other activities started before the page. If no WebViewActivity intent is
        // queued, page ends up null and the assertion below throws.
        while (page != null && !page.getComponent().getClassName().equals(WebViewActivity.class.getName())) {
            page = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(Constant.ZNWZ, page.getStringExtra("url"));
    }

    @Test
    public void freeAskOpensAfterLeavingTheScreen() throws Exception {
        StandIn.restart();
        StandIn.login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        final MainActivity main = screen.get();
        final GridView grid = (GridView) main.findViewById(R.id.gvModule);
        // Waits until the module grid has children, so the home screen has finished loading before
        // switching tabs.
        StandIn.until(() -> grid.getChildCount() > 0);
        main.findViewById(R.id.btnDoctor).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.lineHQA).isShown());
        main.findViewById(R.id.lineHQA).performClick();
        // The whole lifecycle runs down to destroy straight after the click, before the page
        // address has come back.
        screen.pause().stop().destroy();   // the user leaves before the page address arrives
        final Intent[] page = new Intent[1];
        // Each poll takes the next started intent and drops it unless it is the external page. The
        // one-element array lets the lambda keep the match for the assertion.
        StandIn.until(() -> (page[0] = shadowOf(main).getNextStartedActivity()) != null
                && page[0].getComponent().getClassName().equals(ExternalH5WebViewActivity.class.getName()));
        assertTrue(page[0].getStringExtra("url").contains("/web/consult/free_ask.html"));
    }
}
