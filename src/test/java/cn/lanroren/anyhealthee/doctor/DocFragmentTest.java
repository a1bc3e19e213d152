package cn.lanroren.anyhealthee.doctor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.lanroren.anyhealthee.MainActivity;
import cn.lanroren.anyhealthee.MainActivityTest;
import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.testing.StandIn;
import cn.lanroren.anyhealthee.web.WebViewActivity;

/** The doctor tab's self-check row opens the questionnaire page. */
@RunWith(RobolectricTestRunner.class)
public class DocFragmentTest {

    @Test
    public void selfCheckOpensItsPage() throws Exception {
        StandIn.restart();
        StandIn.login();
        MainActivity main = MainActivityTest.openHome();
        main.findViewById(R.id.btnDoctor).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.lineZNWZ).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        while (page != null && !page.getComponent().getClassName().equals(WebViewActivity.class.getName())) {
            page = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(Constant.ZNWZ, page.getStringExtra("url"));
    }
}
