/*
 * Drives the weight screen through two flows against the StandIn server and Robolectric's shadows.
 * The measuring test binds a scale and opens the measure screen from the input popup. It then
 * plays the scale's side of a Bluetooth GATT exchange, answering each command the app writes with
 * a notification, and reads the stored body record back from the server. The trend test opens the
 * history screen from the menu popup and checks its tabs. Each test starts from a restarted server
 * and a fresh login whose guid keys the queries, and the bound scale is unbound afterwards.
 */
package cn.lanroren.anyhealthee.modules.weight_mg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.PopupWindow;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.Callable;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.testing.Ble;
import cn.lanroren.anyhealthee.testing.StandIn;
import cn.lanroren.anyhealthee.util.ShareUtil;

/** From the weight screen: measuring with a ChronoCloud scale (the S5 Wi-Fi scale: DeviceAllEntriesTest), and the history trend charts. */
@RunWith(RobolectricTestRunner.class)
public class WeightEntriesTest {
    /**
     * Login token from setUp; every server query below passes it as guid, so the query reads this
     * user's records.
     */
    private String guid;

    @Before
    public void setUp() throws Exception {
        // The restart comes before the login, so each test gets its own server state before it
        // signs in.
        StandIn.restart();
        guid = StandIn.login();
    }

    @After
    public void unbindScale() {
        // Removes the binding that the measuring test makes under the same "fat" key, so a bound
        // scale does not carry over into the next test.
        Ble.unbind("fat");
    }

    private static PopupWindow latestPopup() {
        // Runs queued main-thread work first, so whatever the click queued has run before the
        // latest popup is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void measureWithTheChronoCloudScale() throws Exception {
        String address = "00:11:22:33:44:88";
        new ShareUtil(RuntimeEnvironment.getApplication(), "SFAnyhealthEE").setStringValue("birthDay", "1985-05-05");
        Ble.on();
        // The last argument, "fat", is the key that the @After method unbinds.
        Ble.bind("ChronoCloud体质秤", "ChronoCloud", address, "device_5.png", "fat");
        WeightActivity weight = Robolectric.buildActivity(WeightActivity.class).setup().get();
        weight.findViewById(R.id.btnInput).performClick();
        latestPopup().getContentView().findViewById(R.id.imgMeasure).performClick();
        // The measure screen is started for a result, so its intent comes from the for-result
        // queue and is used to build that screen.
        Intent intent = shadowOf(weight).getNextStartedActivityForResult().intent;
        WeightMeasureActivity measure = Robolectric.buildActivity(WeightMeasureActivity.class, intent).setup().get();

        // The scale (the ChronoCloud class's protocol): guest mode, the user, then one result.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        // Waits until the app has opened a GATT connection to the bound address; until then there
        // is no gatt to accept.
        run(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
        BluetoothGattService service = Ble.service("0000ffa0-0000-1000-8000-00805f9b34fb",
                "0000ffa1-0000-1000-8000-00805f9b34fb", "0000ffa2-0000-1000-8000-00805f9b34fb");
        BluetoothGattCharacteristic notify = service.getCharacteristic(UUID.fromString("0000ffa2-0000-1000-8000-00805f9b34fb"));
        BluetoothGatt gatt = Ble.accept(address, service);
        // The handshake strictly alternates. The app's first write starts with 0x01 and is
        // answered by 0x81, its next write starts with 0x02 and is answered by 0x82, and only then
        // comes the 0x84 result frame. A reply sent before its matching write would answer a
        // command the app has not sent yet.
        run(() -> shadowOf(gatt).getLatestWrittenBytes() != null && shadowOf(gatt).getLatestWrittenBytes()[0] == 0x01);
        Ble.send(gatt, notify, new byte[]{(byte) 0x81, 0});
        run(() -> shadowOf(gatt).getLatestWrittenBytes()[0] == 0x02);
        Ble.send(gatt, notify, new byte[]{(byte) 0x82, 0});
        // weight 70.0, visceral fat 9.0, body age 30.0, fat 20.0 %, BMI 22.9, BMR 1634.0, bone 3.0 %, water 55.0 %, subcutaneous fat 18.0 %
        Ble.send(gatt, notify, new byte[]{(byte) 0x84, 0x02, (byte) 0xBC, 0, 90,
                1, 44, 0, (byte) 200, 0, (byte) 229, 0x3F, (byte) 0xD4, 0, 30, 2, 0x26, 0, (byte) 180});
        // The measure screen finishes itself after handling the result frame, and the test takes
        // that as the point to query the server.
        run(measure::isFinishing);

        JSONObject body = StandIn.call("method=2012&guid=" + guid + "&iSJLX=7&iGetType=6").json();
        // A tolerance of 0: the weight must come back as exactly 70.
        assertEquals(70, body.getDouble("WEI"), 0);
        assertEquals(22.9, body.getDouble("BMI"), 1e-9);
        // Bone comes back as a fraction, 0.03 for the 3.0 % the frame reports.
        assertEquals(0.03, body.getDouble("BONE"), 1e-9);
    }

    /** Runs the main looper, its clock included (the scale steps are delayed), until the condition holds. */
    private static void run(Callable<Boolean> condition) throws Exception {
        // Runs at most 400 rounds, each advancing the looper clock by 100 ms, so the condition
        // gets 40 s of looper time. The 5 ms sleep also gives other threads real time between
        // rounds.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        // Checks once more after the loop, so a condition that is still false fails with this
        // message.
        assertTrue("condition not met in time", condition.call());
    }

    @Test
    public void historyTrendFromTheMenu() throws Exception {
        WeightActivity weight = Robolectric.buildActivity(WeightActivity.class).setup().get();
        // Each call pops one started intent. Draining the queue here leaves it empty, so the
        // intent read after the menu click is the one that click started.
        while (shadowOf(weight).getNextStartedActivity() != null) {
            // screens the weight page opens by itself
        }
        weight.findViewById(R.id.imgOpe).performClick();
        // The history-trend item is in the popup that the menu button shows.
        latestPopup().getContentView().findViewById(R.id.linearL_HistoryTrend).performClick();
        Intent intent = shadowOf(weight).getNextStartedActivity();
        assertEquals(WeightHistoricaltrendActivity.class.getName(), intent.getComponent().getClassName());

        WeightHistoricaltrendActivity trend = Robolectric.buildActivity(WeightHistoricaltrendActivity.class, intent).setup().get();
        TabLayout tabs = trend.findViewById(R.id.tabs);
        // There are exactly two tabs, and the second is titled with the WAI_HIP string.
        assertEquals(2, tabs.getTabCount());
        assertEquals(trend.getString(R.string.WAI_HIP), tabs.getTabAt(1).getText().toString());
    }
}
