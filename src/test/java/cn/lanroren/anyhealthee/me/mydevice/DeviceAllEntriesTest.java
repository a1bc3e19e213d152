package cn.lanroren.anyhealthee.me.mydevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.device.lsi5s.Bind_i5s_Activity;
import cn.lanroren.anyhealthee.device.lsi5s.GetInfo_i5s_Activity;
import cn.lanroren.anyhealthee.device.lsi5s.Wifi_i5s_Activity;
import cn.lanroren.anyhealthee.device.lss5.Bind_s5_Activity;
import cn.lanroren.anyhealthee.device.lss5.Wifi_s5_Activity;
import cn.lanroren.anyhealthee.model.DeviceDataInfo;
import cn.lanroren.anyhealthee.testing.Ble;
import cn.lanroren.anyhealthee.testing.StandIn;
import cn.lanroren.anyhealthee.util.ShareUtil;
import standin.server.StandInServer;

/** The vendor-cloud devices reached from the device catalogue: the i5s monitor (DV2) and the S5 scale (DV3). */
@RunWith(RobolectricTestRunner.class)
public class DeviceAllEntriesTest {
    private StandInServer server;
    private String guid;

    @Before
    public void setUp() throws Exception {
        server = StandIn.restart();
        guid = StandIn.login();
        // The binding screens send the mobile LoginActivity keeps.
        new ShareUtil(RuntimeEnvironment.getApplication(), "SFAnyhealthEE").setStringValue("mobile", StandIn.MOBILE);
    }

    @After
    public void unbind() {
        Ble.unbind("bp");
        Ble.unbind("fat");
    }

    static Intent next(final Activity a) throws Exception {
        StandIn.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Clicks "bind" on the catalogue row showing this device name. */
    private static Intent bindFromCatalogue(String category, String nickName) throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DeviceAllActivity.class).putExtra("category", category);
        DeviceAllActivity all = Robolectric.buildActivity(DeviceAllActivity.class, open).setup().get();
        while (shadowOf(all).getNextStartedActivity() != null) {
            // the request to switch Bluetooth on
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View row = find(all.expandableListView, nickName);
        ((View) row.getParent()).findViewById(R.id.txtDeviceBind).performClick();
        return next(all);
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void bindTheI5sMonitorThroughTheVendorCloud() throws Exception {
        Intent info = bindFromCatalogue("bp", "LS_i5s血压计");
        assertEquals(GetInfo_i5s_Activity.class.getName(), info.getComponent().getClassName());
        GetInfo_i5s_Activity sn = Robolectric.buildActivity(GetInfo_i5s_Activity.class, info).setup().get();
        ((EditText) sn.findViewById(R.id.edtSN)).setText("0A1B2C3D4E");
        sn.findViewById(R.id.btnNext).performClick();
        Intent bindIntent = next(sn);
        assertEquals("I5S0A1B2C3", bindIntent.getStringExtra("deviceId"));

        Bind_i5s_Activity bind = Robolectric.buildActivity(Bind_i5s_Activity.class, bindIntent).setup().get();
        bind.findViewById(R.id.rb_2).performClick();
        bind.findViewById(R.id.btnNext).performClick();
        assertEquals(Wifi_i5s_Activity.class.getName(), next(bind).getComponent().getClassName());

        DeviceDataInfo.DeviceDataInfos device = DataHelper.queryDeviceByCategory(bind, "bp");
        assertEquals("LSI5S", device.standardName);
        assertEquals("I5S0A1B2C3_2", device.Address);
        assertEquals(StandIn.MOBILE, server.calroviaBinding("I5S0A1B2C3", 2));
        JSONObject seat = StandIn.call("method=2161&guid=" + guid + "&iSBLX=76&asSBBH=I5S0A1B2C3_2").json()
                .getJSONArray("Value").getJSONObject(0);
        assertTrue(seat.getBoolean("SELF"));
    }

    @Test
    public void bindTheS5ScaleThroughTheVendorCloud() throws Exception {
        Intent bindIntent = bindFromCatalogue("fat", "LS_S5体质秤");
        assertEquals(Bind_s5_Activity.class.getName(), bindIntent.getComponent().getClassName());
        Bind_s5_Activity bind = Robolectric.buildActivity(Bind_s5_Activity.class, bindIntent).setup().get();
        ((EditText) bind.findViewById(R.id.edtSN)).setText("9F8E7D6C5B");
        bind.findViewById(R.id.btnNext).performClick();
        assertEquals(Wifi_s5_Activity.class.getName(), next(bind).getComponent().getClassName());
        assertEquals(StandIn.MOBILE, server.calroviaBinding("S50F9E8D7C", 0));
        DeviceDataInfo.DeviceDataInfos device = DataHelper.queryDeviceByCategory(bind, "fat");
        assertEquals("S50F9E8D7C_0", device.Address);
    }
}
