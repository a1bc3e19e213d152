package cn.lanroren.anyhealthee.device.maibobo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.DataInputStream;
import java.lang.reflect.Field;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.modules.bp_mg.BPActivity;
import cn.lanroren.anyhealthee.modules.bp_mg.BPModule;
import cn.lanroren.anyhealthee.testing.Ble;
import cn.lanroren.anyhealthee.testing.StandIn;

/** Measuring blood pressure with the Maibobo BP06D2: a reading over classic Bluetooth (serial port) is stored and graded. */
@RunWith(RobolectricTestRunner.class)
public class Measure_9804_ActivityTest {
    /**
     * Removes the "bp" binding made in openSerialPort so that each test starts with no monitor
     * bound.
     */
    @After
    public void unbind() {
        Ble.unbind("bp");
    }

    /**
     * The same address is used for the binding and for the device announced in the discovery
     * broadcast.
     */
    private static final String MONITOR = "00:11:22:33:44:99";

    private String guid;
    private Measure_9804_Activity measure;
    private ShadowBluetoothSocket port;
    private DataInputStream fromApp;

    /** Opens the measure screen from the BP dashboard with the monitor bound and found; returns once the serial port is open. */
    private void openSerialPort() throws Exception {
        StandIn.restart();
        guid = StandIn.login();
        BluetoothAdapter adapter = Ble.on();
        Ble.bind("Maibobo(瑞光康泰)", "BP06D2", MONITOR, "device_11.png", "bp");
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        new BPModule(host).Open("", 0);
        final BPActivity dashboard = Robolectric.buildActivity(BPActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Waits for the dashboard's empty view, so its load has finished before the measure button
        // is clicked.
        StandIn.until(() -> dashboard.findViewById(R.id.llEmpty).getVisibility() == View.VISIBLE);
        dashboard.findViewById(R.id.imgMeasure).performClick();
        // Builds the measure screen from the intent the dashboard started for result, so it gets
        // whatever extras the dashboard put there.
        measure = Robolectric.buildActivity(Measure_9804_Activity.class,
                shadowOf(dashboard).getNextStartedActivityForResult().intent).setup().get();

        // the paired monitor shows up in the discovery; the app opens the serial port
        BluetoothDevice monitor = adapter.getRemoteDevice(MONITOR);
        // Name and bond state are set before the broadcast, so the device is already bonded and
        // named when the app sees it.
        shadowOf(monitor).setName("BP06D2");
        shadowOf(monitor).setBondState(BluetoothDevice.BOND_BONDED);
        measure.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, monitor));
        // The socket is a private field, so it is read by reflection and polled until the app has
        // opened the connection.
        Field f = Measure_9804_Activity.class.getDeclaredField("bluetoothSocket");
        f.setAccessible(true);
        StandIn.until(() -> f.get(measure) != null);
        port = shadowOf((BluetoothSocket) f.get(measure));
        // Whatever the app writes to the socket can be read here. readFully blocks until a whole
        // command has arrived.
        fromApp = new DataInputStream(port.getOutputStreamSink());
    }

    @Test
    public void readingOverTheSerialPortIsStored() throws Exception {
        openSerialPort();

        // Each command is 8 bytes. Reading one in full before writing its echo keeps the two sides
        // in step.
        byte[] command = new byte[8];
        fromApp.readFully(command);
        assertArrayEquals(Ble.hex("CC80020301010001"), command);                 // connect
        port.getInputStreamFeeder().write(Ble.hex("CC80020301010001"));         // accepted
        fromApp.readFully(command);
        assertArrayEquals(Ble.hex("CC80020301020002"), command);                 // start
        port.getInputStreamFeeder().write(Ble.hex("CC80020301020002"));         // started
        // The success text in txtInfo shows the app has handled the start echo before any result
        // bytes arrive.
        StandIn.until(() -> measure.getString(R.string.RBP9804_Start_Reply_Success).equals(
                ((android.widget.TextView) measure.findViewById(R.id.txtInfo)).getText().toString()));
        // The frame is 6 + 7 + 6 + 1 = 20 bytes, and its last byte starts at zero.
        byte[] result = Ble.hex("CC800F030106" + "00000000000000"   // result frame: SYS 140, DIA 90, PR 75
                + "008C005A004B" + "00");
        // The last byte becomes the XOR of bytes 2 through 18. Because it starts at zero, it ends
        // up holding exactly that checksum.
        for (int i = 2; i < 19; i++) result[19] ^= result[i];
        port.getInputStreamFeeder().write(result);
        StandIn.until(() -> measure.isFinishing());

        // The PG4 extra on the result intent is what the screen hands back to the dashboard when
        // it finishes.
        assertEquals(true, shadowOf(measure).getResultIntent().hasExtra("PG4"));
        // Reads the stored value from the server with method 2012, using the parameters as they
        // stand, so the check does not depend on the screen.
        JSONObject latest = StandIn.call("method=2012&guid=" + guid + "&iSJLX=2&iXM=1&iGetType=6").json().getJSONObject("Value");
        assertEquals(140, latest.getInt("SYS"));
        assertEquals(90, latest.getInt("DIA"));
        assertEquals(75, latest.getInt("PR"));
    }

    /** The result frame reaches the serial port in two pieces; the reading is still stored. */
    @Test
    public void resultArrivingInTwoPiecesIsStored() throws Exception {
        openSerialPort();
        // The same handshake as the first test, but without asserting the commands.
        fromApp.readFully(new byte[8]);
        port.getInputStreamFeeder().write(Ble.hex("CC80020301010001"));
        fromApp.readFully(new byte[8]);
        port.getInputStreamFeeder().write(Ble.hex("CC80020301020002"));

        byte[] result = Ble.hex("CC800F030106" + "00000000000000" + "008C005A004B" + "00");   // SYS 140, DIA 90, PR 75
        for (int i = 2; i < 19; i++) result[19] ^= result[i];
        // Sends only the first 10 of the 20 bytes, then pauses for 300 ms, so the app's read sees
        // half a frame before the rest arrives.
        port.getInputStreamFeeder().write(result, 0, 10);
        Thread.sleep(300);
        port.getInputStreamFeeder().write(result, 10, 10);
        StandIn.until(() -> measure.isFinishing());
        JSONObject latest = StandIn.call("method=2012&guid=" + guid + "&iSJLX=2&iXM=1&iGetType=6").json().getJSONObject("Value");
        assertEquals(140, latest.getInt("SYS"));
    }
}
