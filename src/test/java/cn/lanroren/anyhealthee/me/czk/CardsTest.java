/*
 * Binds a service card and checks the card list afterwards. setUp puts one card on a fresh server,
 * opens the list, and from it opens the bind screen for result, keeping that intent. The
 * successful test passes the bind screen's result back to the list by hand and waits for the card
 * to appear. The refused test stays on the bind screen and checks its error text and button state.
 */
package cn.lanroren.anyhealthee.me.czk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.testing.StandIn;
import standin.server.StandInServer;

/** A service card is bound and then listed with its services. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {
    private CZKLstActivity list;
    private ShadowActivity.IntentForResult open;
    private CZKBindActivity bind;

    @Before
    public void setUp() throws Exception {
        StandInServer server = StandIn.restart();
        StandIn.login();
        // The card's secret is what gets typed into the form. Its type name and amount 100 are
        // what the list shows. The map gives service CJLB11 the value 2.
        server.addServiceCard("8888-1234", "1000200030004000", "体检次卡", 100, Collections.singletonMap("CJLB11", 2));
        list = Robolectric.buildActivity(CZKLstActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CZKLstActivity.class)).setup().get();
        list.findViewById(R.id.imgOpe).performClick();
        open = shadowOf(list).getNextStartedActivityForResult();
        bind = Robolectric.buildActivity(CZKBindActivity.class, open.intent).setup().get();
    }

    @Test
    public void bindACardAndSeeIt() throws Exception {
        ((EditText) bind.findViewById(R.id.etCZKSN)).setText("8888-1234");
        bind.findViewById(R.id.btnCZK).performClick();
        StandIn.until(() -> bind.isFinishing());
        // Robolectric does not return results between activities, so the bind screen's code and
        // intent are passed to the list here.
        shadowOf(list).receiveResult(open.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        final TextView type = (TextView) list.findViewById(R.id.tvCZKLX);
        StandIn.until(() -> type.getText().toString().equals("体检次卡"));
        // The amount 100 is shown as "￥ 100.0".
        assertEquals("￥ 100.0", ((TextView) list.findViewById(R.id.tvCZKJE)).getText().toString());
    }

    @Test
    public void wrongSecretIsRefused() throws Exception {
        final TextView error = (TextView) bind.findViewById(R.id.txtError);
        // The bind button is disabled while the secret field is empty. After the refusal it must
        // be enabled again so the user can retry.
        assertFalse(bind.findViewById(R.id.btnCZK).isEnabled());
        ((EditText) bind.findViewById(R.id.etCZKSN)).setText("0000-0000");
        bind.findViewById(R.id.btnCZK).performClick();
        // The error comes from the server's reply, so the test waits for the text to appear.
        StandIn.until(() -> error.getText().length() > 0);
        assertEquals("卡密无效或已被使用", error.getText().toString());
        assertTrue(bind.findViewById(R.id.btnCZK).isEnabled());
        assertFalse(bind.isFinishing());
    }
}
