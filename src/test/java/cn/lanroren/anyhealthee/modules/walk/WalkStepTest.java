/*
 * Robolectric test of step counting from the accelerometer. A phone counting device is stored
 * under "sport", NotifyService and LocalService are created, started and registered as bind
 * targets, and the walk screen is opened. Accelerometer events are then sent through the shadow
 * SensorManager for about eight seconds of wall time. The count shown on the screen must match the
 * value kept through ShareUtil and the notification title.
 */
package cn.lanroren.anyhealthee.modules.walk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.LocalService;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.testing.StandIn;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.pedometer.NotifyService;

/** The phone counts steps from its accelerometer and today's walk shows them. */
@RunWith(RobolectricTestRunner.class)
public class WalkStepTest {

    /**
     * Controllers of the services created in the test, newest first, so tearDown destroys them in
     * reverse order of creation.
     */
    private final java.util.List<ServiceController<?>> services = new java.util.ArrayList<>();

    /** The system's part: creates and starts a service the app binds to, and hands its binder to binders. */
    private <T extends android.app.Service> void service(Class<T> c) {
        Application app = RuntimeEnvironment.getApplication();
        // startCommand gets flags 0 and start id 1. The binder returned by onBind(null) is
        // registered for an intent naming the class, so bindService with that intent receives it.
        ServiceController<T> s = Robolectric.buildService(c).create().startCommand(0, 1);
        services.add(0, s);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, c), new ComponentName(app, c), s.get().onBind(null));
    }

    /** Stops the counting thread and timer, and unbinds the phone counter (the app's database helper outlives a test). */
    @After
    public void tearDown() {
        for (ServiceController<?> s : services) s.destroy();
        // Removes the "sport" device row this test added, because the database helper keeps it
        // beyond the test.
        DataHelper.deleteDeviceByCateGory(RuntimeEnvironment.getApplication(), "sport");
    }

    @Test
    public void stepsOfAWalkShowOnTodaysWalk() throws Exception {
        StandIn.restart();
        StandIn.login();
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // Stores phone step counting under the "sport" category, dated today, before the services
        // are created.
        DataHelper.insertDeviceInfo(app, "手机计步", "手机计步", "", "", "sport", LocalDate.now().toString());   // as DeviceAllActivity binds it
        service(NotifyService.class);
        service(LocalService.class);

        TodayMovementActivity today = WalkTest.today();
        TextView steps = (TextView) today.findViewById(R.id.txtCircleStep);
        assertEquals("0", steps.getText().toString());

        // about 8 s of walking: the squared acceleration swings 100 +- 60 twice a second
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < 8000) {
            // t counts half seconds, so the sine completes one cycle every 500 ms. Only z is set,
            // with a squared magnitude of 100 + 60 sin, which gives about 16 swings in 8 s. The 10
            // ms sleep spreads events in real time, because the loop is bounded by the wall clock.
            double t = (System.currentTimeMillis() - start) / 500.0;
            SensorEvent e = SensorEventBuilder.newBuilder(accelerometer,
                    new float[]{0, 0, (float) Math.sqrt(100 + 60 * Math.sin(2 * Math.PI * t))}).build();
            shadowOf(sensors).sendSensorEventToListeners(e);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        int counted = Integer.parseInt(steps.getText().toString());
        // The accepted range of 10 to 17 steps sits around the roughly 16 swings sent.
        assertTrue("steps " + counted, counted >= 10 && counted <= 17);
        // The count is kept under today's date followed by "Steps" in the SFAnyhealthEE store.
        // Notification 1's title is the count followed by 步.
        String stored = new ShareUtil(app, "SFAnyhealthEE").getStringValue(LocalDate.now() + "Steps", "");
        assertEquals(String.valueOf(counted), stored);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(counted + "步", shadowOf(nm).getNotification(1).extras.getString("android.title"));
    }
}
