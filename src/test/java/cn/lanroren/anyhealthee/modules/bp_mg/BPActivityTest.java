/*
 * Robolectric tests that drive the blood-pressure dashboard BPActivity and the screens it starts,
 * checking both what the screens show and what the server stores. Each test logs in through
 * StandIn, seeds readings with direct server calls, opens the dashboard the way BPModule starts
 * it, and then checks the views and queries the server. Measuring tests bind a monitor with Ble,
 * accept the measuring screen's GATT connection with a blood-pressure service, and push
 * measurement bytes through its characteristic. Screens started for a result are run by hand: the
 * test builds each one from its recorded intent and passes its result back with receiveResult. The
 * fields measureIntent, gatt and measurement are filled by measure and read afterwards by the test
 * that called it.
 */
package cn.lanroren.anyhealthee.modules.bp_mg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.me.alarm.AlarmAddActivity;
import cn.lanroren.anyhealthee.me.alarm.AlarmSettingActivity;
import cn.lanroren.anyhealthee.me.mydevice.DeviceAllActivity;
import cn.lanroren.anyhealthee.modules.punchcard.PunchCardActivity;
import cn.lanroren.anyhealthee.testing.Ble;
import cn.lanroren.anyhealthee.testing.StandIn;
import cn.lanroren.ble.GattAttributes;
import org.achartengine.GraphicalView;

/** The blood-pressure dashboard opened by BPModule, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class BPActivityTest {
    /**
     * Undoes any Ble.bind made under the "bp" key, so a monitor bound in one test is not seen as
     * bound by the next.
     */
    @After
    public void unbind() {
        Ble.unbind("bp");
    }

    /**
     * Returned by StandIn.login and sent as guid in every call below, so seeded data and later
     * queries concern the same login.
     */
    private String guid;

    @Before
    public void setUp() throws Exception {
        // The restart comes before the login so each test starts without readings from other
        // tests; noReadingShowsTheEmptyViewAndDisablesTheTrend depends on an empty history.
        StandIn.restart();
        guid = StandIn.login();
    }

    /**
     * Builds a plain BaseActivity as host, lets BPModule.Open start the dashboard from it, and
     * builds BPActivity from the intent the host recorded. The wait ends on either loading
     * outcome: readings enable the trend button, and an empty history shows llEmpty. Without it,
     * assertions could read the views before the data arrives.
     */
    private BPActivity open() throws Exception {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        new BPModule(host).Open("", 0);
        final BPActivity screen = Robolectric.buildActivity(BPActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        StandIn.until(() -> screen.findViewById(R.id.btnHistoryTrend).isEnabled()
                || screen.findViewById(R.id.llEmpty).getVisibility() == View.VISIBLE);
        return screen;
    }

    /**
     * Stores one reading through method 2011 with iSJLX=2 and iXM=1, the same pair the 2012
     * latest-reading queries use; values must begin with "&". The write is asserted here so a
     * rejected reading fails at its source rather than in a later check.
     */
    private void record(String values, String time) {
        assertTrue(StandIn.call("method=2011&iSJLX=2&iSBLX=0&iXM=1&guid=" + guid + values + "&dtTime=" + time).json().optBoolean("Result"));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The view with this id in a dialog the activity shows. */
    private static TextView inDialog(BPActivity a, int id) {
        // Only DialogFragments are searched, and the first one holding the id wins; other
        // fragments give null and are skipped.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            View v = f instanceof DialogFragment ? ((DialogFragment) f).getDialog().findViewById(id) : null;
            if (v != null) return (TextView) v;
        }
        throw new AssertionError("no dialog shows this view");
    }

    @Test
    public void dashboardShowsLatestReadingAndTargetOfLatestAssessment() throws Exception {
        // Two readings are stored, and the later one (145/92, pulse 80) is the one the dashboard
        // must show.
        record("&SYS=118&DIA=76&PR=70", "2020-03-01 08:00:00");
        record("&SYS=145&DIA=92&PR=80", "2020-03-02 07:30:00");
        // The assessment is sent with the same 145/92/80 values, so the target dialog can quote
        // them.
        StandIn.call("method=3315&iPGLB=4&guid=" + guid + "&SYS=145&DIA=92&PR=80");
        StandIn.call("method=2103&guid=" + guid + "&iVer=2&dtYDRQ=" + new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())
                + "&iYDID=2&iYDSL=30");   // 30 minutes of jogging
        final BPActivity screen = open();
        assertEquals("145", text(screen, R.id.txtSYS));
        assertEquals("92", text(screen, R.id.txtDIA));
        assertEquals("80", text(screen, R.id.txtPR));
        // The reading's time is shown as month, day, hour and minute, without the year or the
        // seconds.
        assertEquals("03月02日 07:30", text(screen, R.id.txtCLSJ));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llPG).getVisibility());

        screen.findViewById(R.id.llJKZD).performClick();
        // Idling the main looper lets the dialog fragment attach before inDialog searches for it.
        shadowOf(screen.getMainLooper()).idle();
        StandIn.until(() -> inDialog(screen, R.id.txtBPTarget).length() > 0);   // the assessment's target arrives after the readings
        // The target text joins the fixed goals with the latest reading, 145/92.
        assertEquals("降压目标<140/90 mmHg，能耐受者<130/80 mmHg；您的血压145/92 mmHg", inDialog(screen, R.id.txtBPTarget).getText().toString());
        StandIn.until(() -> inDialog(screen, R.id.txtCaloricExpend).getText().length() > 0);   // the day's calories arrive after the readings
        assertEquals(screen.getString(R.string.caloric_expend) + "228" + screen.getString(R.string.Kcal),
                inDialog(screen, R.id.txtCaloricExpend).getText().toString());
        inDialog(screen, R.id.btnRecordSport).performClick();
        Intent punch = shadowOf(screen).getNextStartedActivity();
        assertEquals(PunchCardActivity.class.getName(), punch.getComponent().getClassName());
        // Index 1 is also what the metabolic dashboard's exercise check-in card sends, while its
        // diet card sends 0.
        assertEquals(1, punch.getIntExtra("mIndex", -1));
    }

    @Test
    public void noReadingShowsTheEmptyViewAndDisablesTheTrend() throws Exception {
        // No readings are recorded first, so the dashboard loads an empty history.
        BPActivity screen = open();
        assertEquals(View.GONE, screen.findViewById(R.id.llPG).getVisibility());
        assertFalse(screen.findViewById(R.id.btnHistoryTrend).isEnabled());
        assertEquals("没有测量数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readingRecordedByHandIsStored() throws Exception {
        final BPActivity screen = open();
        screen.findViewById(R.id.imgInputWeight).performClick();
        // The entry screen is started for a result, so its intent is kept and used again later to
        // route that result back.
        Intent inputIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        final InputBPActivity input = Robolectric.buildActivity(InputBPActivity.class, inputIntent).setup().get();
        ((EditText) input.findViewById(R.id.edtSYS)).setText("128");
        ((EditText) input.findViewById(R.id.edtDIA)).setText("84");
        // SYS and DIA are filled but PR is not, so saving must stop at the empty-pulse toast;
        // idling lets the toast post.
        input.findViewById(R.id.btnSave).performClick();
        shadowOf(input.getMainLooper()).idle();
        assertEquals(input.getString(R.string.PR_input_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) input.findViewById(R.id.edtPR)).setText("66");
        input.findViewById(R.id.btnSave).performClick();
        StandIn.until(() -> input.getString(R.string.Save_Success).equals(ShadowToast.getTextOfLatestToast()));
        // iGetType=6 with the same iSJLX and iXM as record fetches the latest reading, found under
        // Value.
        JSONObject latest = StandIn.call("method=2012&guid=" + guid + "&iSJLX=2&iXM=1&iGetType=6").json().getJSONObject("Value");
        assertEquals(128, latest.getInt("SYS"));
        assertEquals(84, latest.getInt("DIA"));
        assertEquals(66, latest.getInt("PR"));
        // The screen shows the time to the minute and the server stores seconds, so a shown time
        // of 08:15 must be stored as 08:15:00.
        assertEquals(text(input, R.id.txtCLSJ) + ":00", latest.getString("CLSJ"));

        input.findViewById(R.id.imgBack).performClick();   // back on the dashboard, the new reading shows
        // Robolectric does not route results between separately built activities, so the entry
        // screen's result code and intent are handed to the dashboard by hand.
        shadowOf(screen).receiveResult(inputIntent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        StandIn.until(() -> "128".equals(text(screen, R.id.txtSYS)));
        assertEquals("66", text(screen, R.id.txtPR));
    }

    private static final String MONITOR = "00:11:22:33:44:55";
    /**
     * Set by measure and used by the calling test: the start request to route the result back, the
     * accepted connection and the characteristic to send bytes on.
     */
    private ShadowActivity.IntentForResult measureIntent;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic measurement;

    /** The dashboard with a bound 1688BLPS monitor: its measure link opens the measuring screen, the monitor connects. */
    private ActivityController<BPMeasureActivity> measure(BPActivity screen) {
        // The measure link is started for a result, and the assertion confirms it leads to the
        // measuring screen rather than to the device list.
        screen.findViewById(R.id.imgMeasure).performClick();
        measureIntent = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BPMeasureActivity.class.getName(), measureIntent.intent.getComponent().getClassName());
        // setup runs the screen through resume, so it has begun connecting before Ble.accept
        // answers with the service.
        ActivityController<BPMeasureActivity> controller = Robolectric.buildActivity(BPMeasureActivity.class, measureIntent.intent).setup();
        BluetoothGattService service = Ble.service(GattAttributes.BLOOD_PRESSURE_SERVICE, GattAttributes.BLOOD_PRESSURE_MEAS);
        measurement = service.getCharacteristic(UUID.fromString(GattAttributes.BLOOD_PRESSURE_MEAS));
        gatt = Ble.accept(MONITOR, service);
        // Idling delivers the connection callbacks on the main looper before the descriptor is
        // checked.
        shadowOf(screen.getMainLooper()).idle();
        // The screen must have written the indication-enable value to the characteristic's
        // configuration, which shows it subscribed before any reading is sent.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, Ble.config(measurement));
        return controller;
    }

    @Test
    public void measureWithBoundMonitorStoresTheReadingAndShowsTheGradedTarget() throws Exception {
        Ble.on();
        Ble.bind("1688BLPS血压计", "1688BLPS", MONITOR, "device_7.png", "bp");
        final BPActivity screen = open();
        ActivityController<BPMeasureActivity> controller = measure(screen);
        final BPMeasureActivity measure = controller.get();
        Ble.send(gatt, measurement, Ble.hex("04780050005D004800"));   // flags, SYS 120, DIA 80, MAP 93, PR 72
        // The measuring screen finishes once the reading is handled, so waiting on isFinishing
        // marks the end of the measurement.
        StandIn.until(() -> measure.isFinishing());
        controller.destroy();

        // RESULT_OK together with the measuring screen's own result intent is what the dashboard
        // receives.
        shadowOf(screen).receiveResult(measureIntent.intent, Activity.RESULT_OK, shadowOf(measure).getResultIntent());
        StandIn.until(() -> "120".equals(text(screen, R.id.txtSYS)));
        screen.findViewById(R.id.llJKZD).performClick();
        shadowOf(screen.getMainLooper()).idle();
        // The target dialog must now quote the measured 120/80, not an older value.
        StandIn.until(() -> inDialog(screen, R.id.txtBPTarget).getText().toString().contains("120/80"));
        assertEquals("80", text(screen, R.id.txtDIA));
        assertEquals("72", text(screen, R.id.txtPR));
    }

    /** The pulse rate is taken where the flags put it: absent, or after a time stamp. */
    @Test
    public void pulseRateIsReadWhereTheFlagsPutIt() throws Exception {
        Ble.on();
        Ble.bind("1688BLPS血压计", "1688BLPS", MONITOR, "device_7.png", "bp");
        // SYS 120, DIA 80, MAP 93; then without pulse rate, or with time stamp 2024-03-01 09:15:00 and PR 72
        String[] readings = {"00780050005D00", "06780050005D00E8070301090F004800"};
        // Expected pulses, parallel to readings; 0 for the first because optInt returns 0 when PR
        // is absent.
        int[] pulses = {0, 72};
        for (int i = 0; i < readings.length; i++) {
            // Each pass opens a new dashboard, and measure reassigns gatt and measurement, so each
            // reading goes over that pass's own connection.
            ActivityController<BPMeasureActivity> controller = measure(open());
            final BPMeasureActivity measure = controller.get();
            Ble.send(gatt, measurement, Ble.hex(readings[i]));
            StandIn.until(() -> measure.isFinishing());
            JSONObject stored = StandIn.call("method=2012&guid=" + guid + "&iSJLX=2&iXM=1&iGetType=6").json();
            assertEquals(120, stored.getInt("SYS"));
            assertEquals(pulses[i], stored.optInt("PR"));
            controller.destroy();
        }
    }

    @Test
    public void monitorErrorValueIsNotStored() throws Exception {
        Ble.on();
        Ble.bind("1688BLPS血压计", "1688BLPS", MONITOR, "device_7.png", "bp");
        BPActivity screen = open();
        ActivityController<BPMeasureActivity> controller = measure(screen);
        Ble.send(gatt, measurement, Ble.hex("04FF0050005D004800"));   // SYS 255: no valid reading
        // No view changes on a rejected reading, so there is nothing to wait for; a short sleep
        // followed by idling gives the screen time to handle the bytes.
        Thread.sleep(200);
        shadowOf(screen.getMainLooper()).idle();
        assertFalse(controller.get().isFinishing());
        assertFalse(shadowOf(gatt).isConnected());   // one reading a connection: the monitor is let go
        // The check asks the server rather than the screen, so a value stored but not shown would
        // still fail it.
        assertEquals(2002, StandIn.call("method=2012&guid=" + guid + "&iSJLX=2&iXM=1&iGetType=6").code);
        controller.destroy();
    }

    @Test
    public void measureAfterTheMonitorWasUnboundOpensTheDeviceList() throws Exception {
        // Ble.on is not called, because only the binding matters here.
        Ble.bind("1688BLPS血压计", "1688BLPS", MONITOR, "device_7.png", "bp");
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        new BPModule(host).Open("", 0);
        // The controller is kept, not just the activity, so the test can drive the dashboard's
        // lifecycle.
        ActivityController<BPActivity> controller = Robolectric.buildActivity(BPActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        Ble.unbind("bp");   // unbound on the device screens while the dashboard waits below them
        // Pausing and resuming plays a return from another screen, so the dashboard sees the
        // binding as removed; the measure link then opens DeviceAllActivity instead of the
        // measuring screen.
        controller.pause().resume();
        controller.get().findViewById(R.id.imgMeasure).performClick();
        assertEquals(DeviceAllActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * Takes the last child of the layout as the chart; it gives null while the layout is missing
     * or empty, so the StandIn.until checks below can poll it.
     */
    private static GraphicalView chart(Activity a, int layout) {
        LinearLayout l = (LinearLayout) a.findViewById(layout);
        return l == null || l.getChildCount() == 0 ? null : (GraphicalView) l.getChildAt(l.getChildCount() - 1);
    }

    @Test
    public void trendChartsShowTheWeekOrTheMonth() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c = Calendar.getInstance();
        // One minute back keeps this reading inside the week view.
        c.add(Calendar.MINUTE, -1);
        record("&SYS=130&DIA=85&PR=76", f.format(c.getTime()));
        // Going a further ten days back puts the second reading outside the week but inside the
        // month.
        c.add(Calendar.DAY_OF_YEAR, -10);
        record("&SYS=125&DIA=82&PR=70", f.format(c.getTime()));
        BPActivity screen = open();
        screen.findViewById(R.id.btnHistoryTrend).performClick();
        final BpHistoricaltrendActivity trend = Robolectric.buildActivity(BpHistoricaltrendActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        StandIn.until(() -> chart(trend, R.id.bpChartLayout) != null && chart(trend, R.id.prChartLayout) != null);
        // The week shows only the 130/85 reading; series 0 holds systolic and series 1 holds
        // diastolic.
        assertArrayEquals(new double[]{130}, chart(trend, R.id.bpChartLayout).getSeries().get(0).y, 0);
        assertArrayEquals(new double[]{85}, chart(trend, R.id.bpChartLayout).getSeries().get(1).y, 0);
        assertArrayEquals(new double[]{76}, chart(trend, R.id.prChartLayout).getSeries().get(0).y, 0);

        ((View) trend.findViewById(R.id.bpChartLayout).getParent()).findViewById(R.id.rb_OneMonth).performClick();
        StandIn.until(() -> chart(trend, R.id.bpChartLayout).getSeries().get(0).y.length == 2);
        // With the month selected, both readings show, oldest first: 125 and then 130.
        assertArrayEquals(new double[]{125, 130}, chart(trend, R.id.bpChartLayout).getSeries().get(0).y, 0);
        assertArrayEquals(new double[]{82, 85}, chart(trend, R.id.bpChartLayout).getSeries().get(1).y, 0);
    }

    @Test
    public void measuringReminderIsAddedFromTheDashboard() throws Exception {
        BPActivity screen = open();
        screen.findViewById(R.id.imgSetRemind).performClick();
        AlarmSettingActivity list = Robolectric.buildActivity(AlarmSettingActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        list.findViewById(R.id.imgOpe).performClick();
        final AlarmAddActivity add = Robolectric.buildActivity(AlarmAddActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) add.findViewById(R.id.etTXNR)).setText("量血压");
        // The index is found by the label, so it stays right if the type order changes; the same
        // index then picks the view and the stored value.
        int measuring = java.util.Arrays.asList(add.getResources().getStringArray(R.array.notification_type)).indexOf("测量提醒");
        GridView types = (GridView) add.findViewById(R.id.gvType);
        // The click passes the adapter's own view for that position, as a tap on that cell would.
        types.performItemClick(types.getAdapter().getView(measuring, null, types), measuring, 0);
        add.findViewById(R.id.imgOpe).performClick();
        StandIn.until(() -> add.isFinishing());
        JSONObject row = StandIn.call("method=2131&guid=" + guid).json().getJSONArray("Value").getJSONObject(0);
        // notification_type_val is read at the same index as notification_type, so the stored TXLX
        // must be that type's value.
        assertEquals(add.getResources().getIntArray(R.array.notification_type_val)[measuring], row.getInt("TXLX"));
        assertEquals("量血压", row.getString("TXNR"));
        assertEquals("O", row.getString("TXZQ"));
    }
}
