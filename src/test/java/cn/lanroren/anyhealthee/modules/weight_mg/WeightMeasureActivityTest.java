/*
 * Plays two scale protocols against the weight measure screen through Robolectric's Bluetooth
 * shadows, then checks what the app stored on the StandIn server. setUp restarts the server, logs
 * in, writes khxb and birthDay into the app's shared preferences and turns Bluetooth on. It also
 * registers the binder of a Robolectric-built BleService, so the app's bind to that service
 * connects. One test wraps the app's GATT callback to watch its writes and change the result
 * characteristic on each acknowledgement; the other waits for each write and answers it with a
 * notification. Both tests wait on the looper through run and end when the measure screen
 * finishes.
 */
package cn.lanroren.anyhealthee.modules.weight_mg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.Callable;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.testing.Ble;
import cn.lanroren.anyhealthee.testing.StandIn;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.ble.GattAttributes;

import com.landatia.sdk.ble.BleService;

/** Weighing on the bound BodyMini scale, played through Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class WeightMeasureActivityTest {
    /**
     * Both tests bind their scale under this address and look the device up by it, so the app
     * connects to the device the test controls.
     */
    private static final String ADDRESS = "00:11:22:33:44:77";
    private String guid;

    @Before
    public void setUp() throws Exception {
        StandIn.restart();
        // The returned guid scopes the server queries at the end of each test.
        guid = StandIn.login();
        Application app = RuntimeEnvironment.getApplication();
        ShareUtil prefs = new ShareUtil(app, "SFAnyhealthEE");
        // Set to 1 here; the second test overrides it with 2 before building any screen.
        prefs.setIntValue("khxb", 1);
        prefs.setStringValue("birthDay", "1985-05-05");
        Ble.on();
        Intent bind = new Intent(app, BleService.class);
        // Without this registration Robolectric has no service to hand back when the app binds
        // with this intent. With it, the bind resolves to the binder of a real BleService set up
        // by Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, BleService.class),
                Robolectric.setupService(BleService.class).onBind(bind));
    }

    @After
    public void unbindScale() {
        // Unbinds the "fat" binding that both tests make.
        Ble.unbind("fat");
    }

    /** Runs the main looper, its clock included (the scale steps are delayed), until the condition holds. */
    private static void run(Callable<Boolean> condition) throws Exception {
        // Advances 100 ms of looper time per round for up to 400 rounds, 40 s in all, with a 5 ms
        // real sleep between rounds. The assert after the loop fails if the condition never held.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        assertTrue("condition not met in time", condition.call());
    }

    /** The BodyMini scale: the app sends the user, acknowledges the weight and the result, and stores both records and the assessment. */
    @Test
    public void weighOnBodyMiniScale() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Ble.bind("BodyMini体质秤", "BodyMini", ADDRESS, "device_6.png", "fat");
        WeightActivity w = Robolectric.buildActivity(WeightActivity.class).setup().get();
        w.findViewById(R.id.btnInput).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.imgMeasure).performClick();
        ShadowActivity.IntentForResult start = shadowOf(w).getNextStartedActivityForResult();
        // The start intent carries the bound address under the Address extra.
        assertEquals(ADDRESS, start.intent.getStringExtra("Address"));
        final Activity m = Robolectric.buildActivity(WeightMeasureActivity.class, start.intent).setup().get();

        // The scale: it shows the weight frame; after the 0x82 ack the 61-value result frame; after the 0x83 ack an idle frame.
        final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        run(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
        BluetoothGattService service = Ble.service(GattAttributes.BLE_NEW_SCALE_SERVICE_UUID,
                GattAttributes.BLE_NEW_SCALE_TEST_RESULT_CHARACTERISTIC_UUID, GattAttributes.BLE_NEW_SCALE_SET_USER_CHARACTERISTIC_UUID);
        final BluetoothGattCharacteristic result = service.getCharacteristic(UUID.fromString(GattAttributes.BLE_NEW_SCALE_TEST_RESULT_CHARACTERISTIC_UUID));
        result.setValue(new byte[]{(byte) 0xBC, 0x01, 0x02, 0x00, 0x00, 0x00, 72, 36});   // 72.36 kg, shown as 72.4
        // 4 + 61 × 4 = 248 bytes: a 4-byte header and 61 slots of 4 bytes each, with slot i
        // starting at byte 4 + 4i.
        final byte[] frame = new byte[4 + 61 * 4];
        frame[0] = (byte) 0xBC;
        frame[1] = 0x01;
        frame[2] = 0x03;
        // {index, hundreds, units, hundredths}: BFM 15.40, TBW 40.10, PBF 22.00 %, BMI 23.64, BMR 1650.00
        int[][] values = {{15, 0, 15, 40}, {12, 0, 40, 10}, {18, 0, 22, 0}, {25, 0, 23, 64}, {28, 16, 50, 0}};
        for (int[] v : values) {
            // Fills the last three bytes of the slot at that index and leaves its first byte 0.
            // BMR at index 28 lands at bytes 117, 118 and 119 as 16, 50 and 0, which in the
            // comment's layout is 16 hundreds and 50 units, 1650.00.
            frame[5 + v[0] * 4] = (byte) v[1];
            frame[6 + v[0] * 4] = (byte) v[2];
            frame[7 + v[0] * 4] = (byte) v[3];
        }
        BluetoothGatt gatt = Ble.accept(ADDRESS, service);   // the app writes the user 500 ms after discovery
        // Keeps the app's own callback. The wrapper below forwards every callback it overrides to
        // it and adds behaviour only on characteristic writes.
        final BluetoothGattCallback host = shadowOf(gatt).getGattCallback();
        // A one-element array, because the anonymous class can only capture effectively final
        // locals yet must hand the captured write back to the test.
        final byte[][] userInfo = new byte[1][];
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) { host.onConnectionStateChange(g, status, state); }
            @Override public void onServicesDiscovered(BluetoothGatt g, int status) { host.onServicesDiscovered(g, status); }
            @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v, int status) { host.onCharacteristicRead(g, c, v, status); }
            @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) { host.onDescriptorWrite(g, d, status); }
            @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] v = c.getValue();
                // Byte 2 of each write is the command. The 0x81 write is copied at the moment it
                // is written, so later writes cannot change what the test checks.
                if (v[2] == (byte) 0x81) userInfo[0] = v.clone();
                // The result value is swapped before the callback is forwarded. Whatever the app
                // does on the acknowledgement therefore already finds the full frame after 0x82,
                // and the short idle frame after 0x83.
                if (v[2] == (byte) 0x82) result.setValue(frame);
                if (v[2] == (byte) 0x83) result.setValue(new byte[]{(byte) 0xBC, 0x01, 0x00});
                host.onCharacteristicWrite(g, c, status);
            }
        });
        // The measure screen finishing marks the end of the exchange; every check below reads what
        // it left behind.
        run(() -> m.isFinishing());

        // the user written to the scale: male (0x31), 170 cm
        assertEquals(0x31, userInfo[0][4]);
        // 170 cast to byte is -86; the cast makes the expected value match the signed byte in the
        // array.
        assertEquals((byte) 170, userInfo[0][6]);
        // The result intent carries IsRefresh as true after a measurement.
        assertTrue(shadowOf(m).getResultIntent().getBooleanExtra("IsRefresh", false));
        JSONObject weight = StandIn.call("method=2012&guid=" + guid + "&iSJLX=6&iGetType=6").json();
        // The weight is stored as 72.4, the value shown on screen, not the 72.36 that the frame
        // carries.
        assertEquals(72.4, weight.getDouble("WEI"), 1e-4);
        assertEquals(170, weight.getDouble("HEI"), 0);
        JSONObject body = StandIn.call("method=2012&guid=" + guid + "&iSJLX=7&iGetType=6").json();
        assertEquals(23.64, body.getDouble("BMI"), 0);
        // 22.00 % is stored as 0.22.
        assertEquals(0.22, body.getDouble("PBF"), 1e-6);
        assertEquals(15.4, body.getDouble("BFM"), 0);
        assertEquals(40.1, body.getDouble("TBW"), 0);
        assertEquals(1650, body.getDouble("BMR"), 0);
        // 57.0 is 72.4 - 15.4, the stored weight minus BFM.
        assertEquals(57.0, body.getDouble("FFM"), 0);
        // PBW is TBW over the weight: 40.1 / 72.4 ≈ 0.5539.
        assertEquals(40.1 / 72.4, body.getDouble("PBW"), 1e-4);
        JSONObject assessed = StandIn.call("method=3312&iPGLB=1&guid=" + guid).json();
        // Exactly one assessment is stored for the user after one measurement.
        assertEquals(1, assessed.getJSONArray("Value").length());
    }

    /** The RyFit scale: the app sends the user (women as sex 0), and stores the reading with bone mass as a fraction. */
    @Test
    public void weighOnRyFitScale() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // khxb 2 is written before any screen is built, and it replaces the 1 from setUp.
        new ShareUtil(app, "SFAnyhealthEE").setIntValue("khxb", 2);
        // The second argument here is a comma-separated list of two names rather than a single
        // name.
        Ble.bind("RyFit体质秤", "ChronoCloud,RyFit", ADDRESS, "device_5.png", "fat");
        WeightActivity w = Robolectric.buildActivity(WeightActivity.class).setup().get();
        w.findViewById(R.id.btnInput).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.imgMeasure).performClick();
        final Activity m = Robolectric.buildActivity(WeightMeasureActivity.class, shadowOf(w).getNextStartedActivityForResult().intent).setup().get();

        final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        run(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
        BluetoothGattService service = Ble.service("0000ffa0-0000-1000-8000-00805f9b34fb",
                "0000ffa1-0000-1000-8000-00805f9b34fb", "0000ffa2-0000-1000-8000-00805f9b34fb");
        BluetoothGattCharacteristic notify = service.getCharacteristic(UUID.fromString("0000ffa2-0000-1000-8000-00805f9b34fb"));
        final BluetoothGatt gatt = Ble.accept(ADDRESS, service);
        // Waits for the app's first command, a write starting with 0x01, before answering it with
        // 0x81.
        run(() -> shadowOf(gatt).getLatestWrittenBytes() != null && shadowOf(gatt).getLatestWrittenBytes()[0] == 0x01);
        Ble.send(gatt, notify, new byte[]{(byte) 0x81, 0});
        run(() -> shadowOf(gatt).getLatestWrittenBytes()[0] == 0x02);
        // The write starting with 0x02 carries the user: byte 2 is the height, 170 as a signed
        // byte, and byte 4 is 0 when khxb is 2.
        byte[] user = shadowOf(gatt).getLatestWrittenBytes();
        assertEquals((byte) 170, user[2]);
        assertEquals(0, user[4]);
        Ble.send(gatt, notify, new byte[]{(byte) 0x82, 0});
        // weight 70.0, visceral fat 9.0, body age 30.0, fat 20.0 %, BMI 22.9, BMR 1634.0, bone 3.0 %, water 55.0 %, subcutaneous fat 18.0 %
        Ble.send(gatt, notify, new byte[]{(byte) 0x84, 0x02, (byte) 0xBC, 0, 90,
                1, 44, 0, (byte) 200, 0, (byte) 229, 0x3F, (byte) 0xD4, 0, 30, 2, 0x26, 0, (byte) 180});
        run(() -> m.isFinishing());

        JSONObject body = StandIn.call("method=2012&guid=" + guid + "&iSJLX=7&iGetType=6").json();
        assertEquals(70, body.getDouble("WEI"), 0);
        // Bone is stored as a fraction, so 3.0 % becomes 0.03.
        assertEquals(0.03, body.getDouble("BONE"), 1e-9);
        // 2.1 matches 70.0 × 0.03, the weight times the bone fraction.
        assertEquals(2.1, body.getDouble("MINE"), 0);
        // 12.6 matches 70.0 × 0.18, the weight times the subcutaneous fat share.
        assertEquals(12.6, body.getDouble("SCF"), 0);
        // AMB comes back as 30, the value the frame gives for body age.
        assertEquals(30, body.getInt("AMB"));
        // The water reading of 55.0 % is stored in PBW as 0.55.
        assertEquals(0.55, body.getDouble("PBW"), 1e-9);
    }
}
