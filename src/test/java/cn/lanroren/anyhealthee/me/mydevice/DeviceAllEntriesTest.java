/*
 * Drives two device-binding flows end to end under Robolectric, both starting from
 * DeviceAllActivity's catalogue: the LS i5s blood-pressure monitor goes through serial entry, seat
 * choice and Wi-Fi setup, and the S5 scale goes through serial entry and then a measurement taken
 * from WeightActivity. Before each test the StandIn server is restarted, the user logs in, and the
 * mobile number is stored in the shared preference the binding screens read. bindFromCatalogue
 * opens the catalogue, clicks the bind link on a named row and returns the launched intent, and
 * next waits for a started activity and consumes it. The checks cover the local device table, the
 * server's binding record and the dashboard value.
 */
package cn.lanroren.anyhealthee.me.mydevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.device.lsi5s.Bind_i5s_Activity;
import cn.lanroren.anyhealthee.device.lsi5s.GetInfo_i5s_Activity;
import cn.lanroren.anyhealthee.device.lsi5s.Wifi_i5s_Activity;
import cn.lanroren.anyhealthee.device.lss5.Bind_s5_Activity;
import cn.lanroren.anyhealthee.device.lss5.Wifi_s5_Activity;
import cn.lanroren.anyhealthee.device.lss5.s5MeasureActivity;
import cn.lanroren.anyhealthee.model.DeviceDataInfo;
import cn.lanroren.anyhealthee.modules.weight_mg.WeightActivity;
import cn.lanroren.anyhealthee.testing.Ble;
import cn.lanroren.anyhealthee.testing.StandIn;
import cn.lanroren.anyhealthee.util.ShareUtil;
import standin.server.StandInServer;

/** The vendor-cloud devices reached from the device catalogue: the i5s monitor and the S5 scale. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAllEntriesTest {
    /**
     * Kept from setUp so the tests can read the binding records the server stored, through
     * calroviaBinding.
     */
    private StandInServer server;
    /**
     * Session guid from StandIn.login, sent as the guid parameter in direct server calls.
     */
    private String guid;

    @Before
    public void setUp() throws Exception {
        // The restart comes before login, so the guid the tests later send belongs to this server.
        server = StandIn.restart();
        guid = StandIn.login();
        // The binding screens send the mobile LoginActivity keeps.
        new ShareUtil(RuntimeEnvironment.getApplication(), "SFAnyhealthEE").setStringValue("mobile", StandIn.MOBILE);
    }

    /**
     * JUnit runs this after every test, pass or fail, and each test binds one of these two
     * categories.
     */
    @After
    public void unbind() {
        Ble.unbind("bp");
        Ble.unbind("fat");
    }

    /**
     * Polls with peek, which leaves the queue intact, until the activity has started something,
     * then pops that intent so that a second call returns the following launch.
     */
    static Intent next(final Activity a) throws Exception {
        StandIn.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Clicks "bind" on the catalogue row showing this device name. */
    private static Intent bindFromCatalogue(String category, String nickName) throws Exception {
        // The tests pass the category extra as bp or fat.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DeviceAllActivity.class).putExtra("category", category);
        DeviceAllActivity all = Robolectric.buildActivity(DeviceAllActivity.class, open).setup().get();
        // Drains every intent started during setup so that next(all) below returns only the one
        // launched by the bind click.
        while (shadowOf(all).getNextStartedActivity() != null) {
            // the request to switch Bluetooth on
        }
        // Runs pending main-looper work so that the list rows exist before they are searched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The matched TextView's parent is the row, and the row holds txtDeviceBind; a name that
        // is not found makes row null and the test fails with a NullPointerException.
        View row = find(all.expandableListView, nickName);
        ((View) row.getParent()).findViewById(R.id.txtDeviceBind).performClick();
        return next(all);
    }

    /**
     * Depth-first search that returns the first TextView whose text equals text exactly, or null;
     * contentEquals accepts any CharSequence, spanned text included.
     */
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
        // The i5s row leads first to the serial screen, while the S5 row below opens its bind
        // screen directly.
        Intent info = bindFromCatalogue("bp", "LS_i5s血压计");
        assertEquals(GetInfo_i5s_Activity.class.getName(), info.getComponent().getClassName());
        GetInfo_i5s_Activity sn = Robolectric.buildActivity(GetInfo_i5s_Activity.class, info).setup().get();
        ((EditText) sn.findViewById(R.id.edtSN)).setText("0A1B2C3D4E");
        // Clicking next on the serial screen must start Bind_i5s_Activity with the device id the
        // screen derives from the typed serial.
        sn.findViewById(R.id.btnNext).performClick();
        Intent bindIntent = next(sn);
        assertEquals("I5S0A1B2C3", bindIntent.getStringExtra("deviceId"));

        Bind_i5s_Activity bind = Robolectric.buildActivity(Bind_i5s_Activity.class, bindIntent).setup().get();
        // rb_2 picks seat 2; the local address suffix _2 and the server binding for seat 2 checked
        // below both follow from this choice.
        bind.findViewById(R.id.rb_2).performClick();
        bind.findViewById(R.id.btnNext).performClick();
        assertEquals(Wifi_i5s_Activity.class.getName(), next(bind).getComponent().getClassName());

        // Reads the local device row written by binding; Address joins the device id and the seat
        // with an underscore.
        DeviceDataInfo.DeviceDataInfos device = DataHelper.queryDeviceByCategory(bind, "bp");
        assertEquals("LSI5S", device.standardName);
        assertEquals("I5S0A1B2C3_2", device.Address);
        assertEquals(StandIn.MOBILE, server.calroviaBinding("I5S0A1B2C3", 2));
        // The server's 2161 query for this address must report the logged-in user as the holder,
        // with SELF true.
        JSONObject seat = StandIn.call("method=2161&guid=" + guid + "&iSBLX=76&asSBBH=I5S0A1B2C3_2").json()
                .getJSONArray("Value").getJSONObject(0);
        assertTrue(seat.getBoolean("SELF"));
    }

    /** The S5 scale bound from the catalogue measures from the weight screen; its reading reaches the dashboard. */
    @Test
    public void bindTheS5ScaleThroughTheVendorCloudAndMeasure() throws Exception {
        Intent bindIntent = bindFromCatalogue("fat", "LS_S5体质秤");
        assertEquals(Bind_s5_Activity.class.getName(), bindIntent.getComponent().getClassName());
        Bind_s5_Activity bind = Robolectric.buildActivity(Bind_s5_Activity.class, bindIntent).setup().get();
        ((EditText) bind.findViewById(R.id.edtSN)).setText("9F8E7D6C5B");
        bind.findViewById(R.id.btnNext).performClick();
        assertEquals(Wifi_s5_Activity.class.getName(), next(bind).getComponent().getClassName());
        // The S5 binding is recorded for user slot 0, which matches the _0 suffix of the local
        // address.
        assertEquals(StandIn.MOBILE, server.calroviaBinding("S50F9E8D7C", 0));
        DeviceDataInfo.DeviceDataInfos device = DataHelper.queryDeviceByCategory(bind, "fat");
        assertEquals("S50F9E8D7C_0", device.Address);

        WeightActivity weight = Robolectric.buildActivity(WeightActivity.class).setup().get();
        // Waits until the screen shows its starting value 65.0, so the later change to 66.4 can
        // only come from this measurement.
        StandIn.until(() -> "65.0".equals(((TextView) weight.findViewById(R.id.txtLeftValue)).getText().toString()));
        weight.findViewById(R.id.btnInput).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The input button opens a popup window rather than an activity, and the popup's content
        // holds the measure icon.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.imgMeasure).performClick();
        // The measure screen is started for a result, and that result is handed back by hand at
        // receiveResult below.
        ShadowActivity.IntentForResult open = shadowOf(weight).getNextStartedActivityForResult();
        s5MeasureActivity measure = Robolectric.buildActivity(s5MeasureActivity.class, open.intent).setup().get();
        measure.findViewById(R.id.btnOpe).performClick();
        // Waits for btnOpe's tag to become "2" before the scale sends, so the reading falls inside
        // the measuring window and gets code 200.
        StandIn.until(() -> "2".equals(measure.findViewById(R.id.btnOpe).getTag()));
        assertEquals(200, scaleSends("66.4"));
        // A second click on btnOpe ends measuring and raises a confirmation dialog; accepting it
        // finishes the measure screen.
        measure.findViewById(R.id.btnOpe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.until(measure::isFinishing);
        // Robolectric does not pass results between separately built activities, so the result
        // code and intent are given to WeightActivity explicitly.
        shadowOf(weight).receiveResult(open.intent, shadowOf(measure).getResultCode(), shadowOf(measure).getResultIntent());
        StandIn.until(() -> "66.4".equals(((TextView) weight.findViewById(R.id.txtLeftValue)).getText().toString()));
        assertEquals(409, scaleSends("66.0"));   // the measuring window is closed
    }

    /** The S5 scale sends a reading over Wi-Fi to the vendor's cloud (which hands it to the app's server); its code. */
    private static int scaleSends(String kg) throws Exception {
        // Sends a reading the way the scale would: a GET to the LS_OpenAPI scale/measurement path
        // with user slot 0 and the weight in kg; the method returns the JSON code field.
        URL reading = new URL(Constant.LS_OpenAPI + "scale/measurement?deviceId=S50F9E8D7C&userNo=0&weight=" + kg);
        // openStream throws for HTTP error statuses, so the 200 and 409 the test checks are the
        // body's code field, not the HTTP status.
        try (InputStream in = reading.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getInt("code");
        }
    }
}
