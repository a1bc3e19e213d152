/*
 * Checks a glucose reading from start to finish over a shadowed Bluetooth LE link. A meter is
 * bound, the record hub opens the measure screen, and the meter advertises and accepts a GATT
 * connection. A notification frame then carries the reading. The measure screen returns the value
 * as its result and the hub shows it, while the vendor SDK keeps its own uncommitted copy because
 * it holds no token. The binding made through Ble is removed after each test by the After method.
 */
package cn.lanroren.anyhealthee.modules.blood_glucose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.dortano.Dao.SCDataBaseUtils;
import com.dortano.bluetoothle.SN_BluetoothLeService;
import com.dortano.common.Consts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.UUID;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.modules.record_data.RecordDataActivity;
import cn.lanroren.anyhealthee.modules.record_data.RecordDataModule;
import cn.lanroren.anyhealthee.testing.Ble;
import cn.lanroren.anyhealthee.testing.StandIn;

/** The record hub's glucose device link opens the meter screen; the Dortano meter's reading is stored. */
@RunWith(RobolectricTestRunner.class)
public class BGMeasureActivityTest {
    /**
     * Removes the binding registered under bg so that a later test does not find it.
     */
    @After
    public void unbind() {
        Ble.unbind("bg");
    }

    /**
     * One address serves both the bound device record and the remote device the adapter hands out,
     * so the two match.
     */
    private static final String METER = "00:11:22:33:44:88";

    @Test
    public void meterReadingIsStoredWhileTheSdkAuthorisationIsRefused() throws Exception {
        StandIn.restart();
        StandIn.login();
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = Ble.on();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SN_BluetoothLeService service = Robolectric.setupService(SN_BluetoothLeService.class);
        Intent bind = new Intent(app, SN_BluetoothLeService.class);
        // Binding the SDK service yields this instance's binder, so the screen works with the
        // service set up here.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, SN_BluetoothLeService.class), service.onBind(bind));
        Ble.bind("Dortano血糖仪", "Dortano", METER, "device_9.png", "bg");

        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        new RecordDataModule(host).Open("", 0);
        final RecordDataActivity hub = Robolectric.buildActivity(RecordDataActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The hub's tvFPG must show -- before any reading exists.
        StandIn.until(() -> text(hub, R.id.tvFPG).equals("--"));
        hub.findViewById(R.id.tvBSDevice).performClick();
        // Started for result; the pair is kept so the measure screen's result can later be
        // delivered back against the same request.
        ShadowActivity.IntentForResult started = shadowOf(hub).getNextStartedActivityForResult();
        ActivityController<BGMeasureActivity> controller = Robolectric.buildActivity(BGMeasureActivity.class, started.intent).setup();
        final BGMeasureActivity measure = controller.get();

        // the meter advertises, the SDK connects and asks for the current result
        BluetoothDevice meter = adapter.getRemoteDevice(METER);
        shadowOf(meter).setName("Dortano BG");
        // Every registered LE scan callback receives the meter's advertisement with an empty scan
        // record. The looper then runs long enough for the SDK to begin connecting.
        for (BluetoothAdapter.LeScanCallback cb : shadowOf(adapter).getLeScanCallbacks()) cb.onLeScan(meter, -40, new byte[0]);
        shadowOf(measure.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The GATT connection is accepted with one service and one characteristic. The looper
        // idles and the real sleep give the connection and request steps time to run before the
        // frame is sent.
        BluetoothGatt gatt = Ble.accept(METER, Ble.service("0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb"));
        shadowOf(measure.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Thread.sleep(300);
        shadowOf(measure.getMainLooper()).idleFor(Duration.ofMillis(1500));

        // 2018-01-02 08:30, 6.0 mmol/L, 25.0 °C
        byte[] frame = Ble.hex("534E10000004120102081E00003C0000FA0000");
        // Byte 18 holds the checksum: the sum of bytes 2 to 17, cut to one byte. Java bytes are
        // signed, but narrowing keeps the low eight bits, which equal those of the unsigned sum.
        int sum = 0;
        for (int i = 2; i < 18; i++) sum += frame[i];
        frame[18] = (byte) sum;
        BluetoothGattCharacteristic ch = gatt.getService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"))
                .getCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
        // The frame arrives as a notification on the ffe1 characteristic; a valid frame ends the
        // measure screen with the value as its BG extra.
        Ble.send(gatt, ch, frame);
        StandIn.until(() -> measure.isFinishing());
        assertEquals(6.0, shadowOf(measure).getResultIntent().getDoubleExtra("BG", 0), 0.001);
        controller.destroy();

        // Hands the measure screen's result to the hub against the original request, as the
        // platform does when the screen returns.
        shadowOf(hub).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(measure).getResultIntent());
        StandIn.until(() -> text(hub, R.id.tvFPG).equals("6.0"));
        // the vendor's authorisation is refused with no key: no token, the SDK's copy stays unsent
        assertEquals("", Consts.AccessKey);
        assertFalse(SCDataBaseUtils.isTokenValid());
        // The SDK keeps exactly one uncommitted record, and it holds the same 6.0 value.
        StandIn.until(() -> SCDataBaseUtils.getUnCommitedDatas().size() == 1);
        assertEquals("6.0", SCDataBaseUtils.getUnCommitedDatas().get(0).getBloodSuger());
    }

    /**
     * Reads the text fresh on each call, so until conditions see later updates.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
