/*
 * Asks the server for the free consultation's sign-on address with method 4030 and opens that
 * address in ExternalH5WebViewActivity. It then checks that the web view loaded exactly that
 * address and that the close control finishes the screen.
 */
package cn.lanroren.anyhealthee.web;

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
import cn.lanroren.anyhealthee.testing.StandIn;

/** The free consultation's sign-on page (4030, as DocFragment asks for it) opens in the outside-page screen. */
@RunWith(RobolectricTestRunner.class)
public class ExternalH5Test {

    @Test
    public void freeConsultationPageOpens() throws Exception {
        StandIn.restart();
        String guid = StandIn.login();
        // The login's guid goes into the request, and the address comes back in the reply's Value
        // field.
        String url = StandIn.call("method=4030&path=login&entrance_type=free_ask&guid=" + guid).json().getString("Value");
        ExternalH5WebViewActivity page = Robolectric.buildActivity(ExternalH5WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExternalH5WebViewActivity.class).putExtra("url", url)).setup().get();
        String loaded = shadowOf((WebView) page.findViewById(R.id.webMain)).getLastLoadedUrl();
        assertEquals(url, loaded);
        // Besides matching exactly, the loaded address must point at the free-ask consultation
        // page.
        assertTrue(loaded.contains("/web/consult/free_ask.html"));
        page.findViewById(R.id.txtClose).performClick();
        assertTrue(page.isFinishing());
    }
}
