/*
 * Checks unbinding from DeviceMyActivity. setUp restarts the server, clears the database, logs in
 * and inserts a local LS i5s row at ADDRESS, and each test then binds that address on the server,
 * either to this user or to another one. unbindFirst opens the device list, confirms the first row
 * and accepts the unbind dialog. When this user holds the device, the row, the server binding and
 * the local record all disappear; when another user holds it, a failure toast appears and the row
 * stays.
 */
package cn.lanroren.anyhealthee.me.mydevice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.testing.StandIn;

/** A bound blood-pressure meter is listed and unbound on the server and the phone. */
@RunWith(RobolectricTestRunner.class)
public class MyDevicesTest {
    /**
     * Device id with seat suffix, shared by the local row, the server bind calls and the 2161
     * query.
     */
    private static final String ADDRESS = "A1B2C3_1";
    private String guid;

    @Before
    public void setUp() throws Exception {
        StandIn.restart();
        StandIn.freshDatabase();
        guid = StandIn.login();
        // what binding the LS i5s meter leaves behind (Bind_i5s_Activity)
        DataHelper.insertDeviceInfo(RuntimeEnvironment.getApplication(), "LS_i5s血压计", "LSI5S", ADDRESS,
                "device_8.png", "bp", "2026-01-01");
    }

    /**
     * Returns the list view so that callers can poll its adapter while the unbind completes.
     */
    private ListView unbindFirst() {
        DeviceMyActivity screen = Robolectric.buildActivity(DeviceMyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceMyActivity.class)).setup().get();
        ListView lv = (ListView) screen.findViewById(R.id.lvDeviceMy);
        // Builds row 0 straight from the adapter, without layout, and asserts it is the inserted
        // meter before clicking its unbind link.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("LS_i5s血压计", ((TextView) row.findViewById(R.id.txtDeviceName)).getText().toString());
        row.findViewById(R.id.txtUnbind).performClick();
        // Idles the main looper so the confirmation dialog is showing before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return lv;
    }

    private int boundOnServer() throws Exception {
        // Counts the entries the server's 2161 query returns for ADDRESS; 0 means no binding is
        // left.
        return StandIn.call("method=2161&guid=" + guid + "&iSBLX=76&asSBBH=" + ADDRESS).json().getJSONArray("Value").length();
    }

    @Test
    public void unbindTheMeter() throws Exception {
        // Binds ADDRESS on the server to this user with method 2162, to match the local row from
        // setUp.
        StandIn.call("method=2162&guid=" + guid + "&iSBLX=76&sSBBH=" + ADDRESS);
        final ListView lv = unbindFirst();
        StandIn.until(() -> lv.getAdapter().getCount() == 0);
        assertEquals(0, boundOnServer());
        assertEquals(null, DataHelper.queryDeviceByCategory(RuntimeEnvironment.getApplication(), "bp"));
    }

    @Test
    public void meterOfAnotherUserStaysBound() throws Exception {
        String other = StandIn.register("13900000004", "赵六").getString("guid");
        // Here the server binding belongs to the newly registered user, so this user's unbind is
        // refused.
        StandIn.call("method=2162&guid=" + other + "&iSBLX=76&sSBBH=" + ADDRESS);
        final ListView lv = unbindFirst();
        StandIn.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("解绑失败:该设备已被其他用户绑定", ShadowToast.getTextOfLatestToast());
        // After the refused unbind, the row stays in the list.
        assertEquals(1, lv.getAdapter().getCount());
    }
}
