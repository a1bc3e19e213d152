/*
 * Robolectric test of syncing a FITBAND bracelet through the Ble test helper. The band is bound
 * under "sport", WalkSyncActivity is opened with that device row's fields, and a GATT connection
 * offering the UART service is accepted. The test then plays the band's side of the text protocol:
 * it echoes the clock command, answers the first data request with a header and 120 bytes of
 * records in 20-byte notifications, and answers the second request with a header. The totals and
 * record count for the day are read back from DataManager once the screen finishes.
 */
package cn.lanroren.anyhealthee.modules.walk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.model.DeviceDataInfo;
import cn.lanroren.anyhealthee.testing.Ble;
import cn.lanroren.anyhealthee.testing.StandIn;
import cn.lanroren.ble.GattAttributes;
import cn.lanroren.pedometer.DataManager;

/** Sync through the FITBAND bracelet: a day of 5-minute step records becomes the day's totals on the phone. */
@RunWith(RobolectricTestRunner.class)
public class WalkSyncActivityTest {
    /**
     * Unbinds the sport device after each test so the binding does not carry into other tests.
     */
    @After
    public void unbind() {
        Ble.unbind("sport");
    }

    private static final String BAND = "00:11:22:33:44:66";

    @Test
    public void braceletDayBecomesTheDaysSteps() throws Exception {
        StandIn.restart();
        StandIn.login();
        Application app = RuntimeEnvironment.getApplication();
        Ble.on();
        Ble.bind("FITBAND手环", "FITBAND,FITBANDC", BAND, "device_3.png", "sport");
        DeviceDataInfo.DeviceDataInfos band = DataHelper.queryDeviceByCategory(app, "sport");
        Intent intent = new Intent(app, WalkSyncActivity.class);   // as WalkFragment's device icon opens it
        intent.putExtra("standardName", band.standardName);
        intent.putExtra("Address", band.Address);
        intent.putExtra("picName", band.picName);
        intent.putExtra("BindDate", band.bindDate);
        final WalkSyncActivity sync = Robolectric.buildActivity(WalkSyncActivity.class, intent).setup().get();

        BluetoothGattService uart = Ble.service(GattAttributes.FITBAND_UART_SERVICE,
                GattAttributes.FITBAND_WRITE_character, GattAttributes.FITBAND_NOTIFY_character);
        BluetoothGattCharacteristic tx = uart.getCharacteristic(UUID.fromString(GattAttributes.FITBAND_NOTIFY_character));
        BluetoothGatt gatt = Ble.accept(BAND, uart);
        // The first command sets the band's clock: AT+DT= followed by twelve digits and CRLF. The
        // reply echoes it with '=' changed to ':'.
        String setTime = written(sync, gatt);
        assertTrue(setTime, setTime.matches("AT\\+DT=\\d{12}\r\n"));
        reply(sync, gatt, tx, setTime.replace('=', ':').getBytes());
        assertEquals("AT+DATA=0\r\n", written(sync, gatt));
        // Header reply to AT+DATA=0; its last field, 120, equals the length of the record body
        // sent below.
        reply(sync, gatt, tx, "AT+DATA:0,0,0,0,1,120\r\n".getBytes());

        // yesterday from 08:00 to 09:40, 20 records of 5 minutes: seconds since 2010-01-01 (local) and steps
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -1);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        // Band timestamps count seconds from 2010-01-01 local time, and the first record is
        // stamped 08:05. Record i is stamped first + 300 i and carries 100 + 10 i steps.
        long first = (f.parse(date + " 08:05:00").getTime() - f.parse("2010-01-01 00:00:00").getTime()) / 1000;
        byte[] body = new byte[120];
        for (int i = 0; i < 20; i++) {
            int t = (int) (first + i * 300), steps = 100 + 10 * i;
            // Each 6-byte record is a 4-byte big-endian timestamp followed by 2-byte big-endian
            // steps. For example, record 19 has 290 steps, sent as 0x01, 0x22.
            byte[] rec = {(byte) (t >> 24), (byte) (t >> 16), (byte) (t >> 8), (byte) t, (byte) (steps >> 8), (byte) steps};
            System.arraycopy(rec, 0, body, i * 6, 6);
        }
        // The 120-byte body goes out as six 20-byte notifications.
        for (int i = 0; i < 120; i += 20) reply(sync, gatt, tx, Arrays.copyOfRange(body, i, i + 20));
        assertEquals("AT+DATA=1\r\n", written(sync, gatt));
        // Header reply to AT+DATA=1; after it the screen finishes by itself.
        reply(sync, gatt, tx, "AT+DATA:0,0,0,1,0,0\r\n".getBytes());
        StandIn.until(() -> sync.isFinishing());

        float[] total = DataManager.getInstance(app).getHistoryData(date);
        assertEquals(3900f, total[0], 0f);                        // 20 x 100 + 10 x (0 + ... + 19)
        // 3900 steps x 0.71 m gives about 2769 m, checked to within 20 m.
        assertEquals(Math.round(3900 * 0.71f), total[1], 20f);   // 0.71 m a step at 170 cm
        assertEquals(20, DataManager.getInstance(app).getHistorySpec(date).length);
    }

    /** What the app wrote last, after its 200 ms send delay. */
    private static String written(WalkSyncActivity sync, BluetoothGatt gatt) {
        // Idling 300 ms covers the 200 ms send delay before the written bytes are read.
        shadowOf(sync.getMainLooper()).idleFor(Duration.ofMillis(300));
        return new String(shadowOf(gatt).getLatestWrittenBytes());
    }

    private static void reply(WalkSyncActivity sync, BluetoothGatt gatt, BluetoothGattCharacteristic tx, byte[] value) {
        // Ble.send delivers the notification, and idling lets the screen handle it before the next
        // step.
        Ble.send(gatt, tx, value);
        shadowOf(sync.getMainLooper()).idle();
    }
}
