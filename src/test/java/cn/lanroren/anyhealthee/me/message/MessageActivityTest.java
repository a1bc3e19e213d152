/*
 * Opens a system message about a finished assessment and follows its action button to the report.
 * The message comes from a ChatItem extra whose TZCS holds the action parameters. The test checks
 * that the intent started resolves to TCMWebViewActivity, builds that screen from it, and reads
 * the URL its WebView loaded.
 */
package cn.lanroren.anyhealthee.me.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.model.ChatItem;
import cn.lanroren.anyhealthee.testing.StandIn;
import cn.lanroren.anyhealthee.web.TCMWebViewActivity;

/** A system message about a finished Chinese-medicine assessment opens its report. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Test
    public void assessmentMessageOpensTheChineseMedicineReport() throws Exception {
        StandIn.restart();
        StandIn.login();
        ChatItem item = new ChatItem();
        item.setUID("sa1");
        item.setTZLX(1);
        item.setTZNR("您的中医体质辨识报告已生成");
        item.setTZSJ("2024-03-01 09:30:00");
        // pgid=27 here is expected to reach the report URL as CSID=27.
        item.setTZCS("act=pg&pgid=27&pglb=9");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtra("ChatItem", item);
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        message.findViewById(R.id.btnOpe).performClick();

        Intent report = shadowOf(message).getNextStartedActivity();
        assertEquals(TCMWebViewActivity.class.getName(),
                message.getPackageManager().resolveActivity(report, 0).activityInfo.name);
        TCMWebViewActivity screen = Robolectric.buildActivity(TCMWebViewActivity.class,
                report.setClassName(message, TCMWebViewActivity.class.getName())).setup().get();
        String url = shadowOf((WebView) screen.findViewById(R.id.webMain)).getLastLoadedUrl();
        assertTrue(url, url.contains("TCMReport.aspx") && url.contains("CSID=27"));
    }
}
