/*
 * Exercises the assessment screens against the StandIn server after a restart and login. The tests
 * submit bio-age (PGLB 61) data without blood pressure, list the history and open a complete
 * report, enter blood-pressure (PGLB 4) data from a bound Bluetooth meter, and check required
 * values. Helpers build activities, read the latest alert dialog's message and fetch history rows
 * with the 3313 call. The meter is simulated with Ble: a GATT service is offered at the bound
 * address and a measurement is sent on it; the bp binding is removed after every test.
 */
package cn.lanroren.anyhealthee.modules;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.UUID;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.modules.bioage.BioAgePartActivity;
import cn.lanroren.anyhealthee.modules.bp_mg.BPMeasureActivity;
import cn.lanroren.anyhealthee.testing.Ble;
import cn.lanroren.ble.GattAttributes;
import cn.lanroren.anyhealthee.testing.StandIn;
import standin.server.StandInServer;

/** Assessment history, assessment data entry with devices, and the incomplete assessment. */
@RunWith(RobolectricTestRunner.class)
public class AssessmentTest {
    /**
     * Kept so the tests can grant assessment services to the user's mobile before a screen needs
     * them.
     */
    private StandInServer server;
    private String guid;

    @Before
    public void setUp() throws Exception {
        server = StandIn.restart();
        guid = StandIn.login();
    }

    @After
    public void unbind() {
        Ble.unbind("bp");
    }

    /**
     * Creates, starts and resumes the activity for the given intent and returns it.
     */
    private static <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    /**
     * Idles first so a dialog posted by a click exists; throws a NullPointerException if no alert
     * dialog was shown.
     */
    private static String dialogMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * First page, up to 10 rows, of history for assessment category pglb; the tests read row 0.
     */
    private JSONArray history(int pglb) throws Exception {
        return StandIn.call("method=3313&iPGLB=" + pglb + "&startRowIndex=0&maximumRows=10&guid=" + guid).json().getJSONArray("Value");
    }

    /** Submitted without blood pressure, the bio-age assessment is kept as incomplete and the history is offered. */
    @Test
    public void incompleteAssessmentOffersHistory() throws Exception {
        // Grants one use of PG61; the last assertion checks, through the 3336 reply, that the
        // incomplete submit spent none of it.
        server.grantService(StandIn.MOBILE, "PG61", 1);
        final AssessmentDataActivity entry = start(AssessmentDataActivity.class,
                intent(AssessmentDataActivity.class).putExtra("PGLB", 61).putExtra("PGMC", "综合生理年龄评估"));
        final ListView groups = entry.findViewById(R.id.lvParams);
        // Waits for the parameter list and until no fragment remains before clicking.
        StandIn.until(() -> groups.getAdapter() != null && entry.getSupportFragmentManager().getFragments().isEmpty());
        // No blood-pressure values are entered, so the submit brings up the incomplete-data
        // dialog.
        entry.findViewById(R.id.lineAssessment).performClick();
        StandIn.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(entry.getString(R.string.Assessment_UnComplete), dialogMessage());
        // Accepting the dialog opens the history with PGLB passed as the string "61" and finishes
        // the entry screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(AssessmentHistoryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("61", next.getStringExtra("PGLB"));
        assertTrue(entry.isFinishing());
        // The incomplete submit is still stored, with CLBZ set to 1.
        assertEquals(1, history(61).getJSONObject(0).getInt("CLBZ"));
        assertEquals("no paid use spent", 3001, StandIn.call("method=3336&guid=" + guid).json().getJSONObject("PG61").getInt("ErrCode"));
    }

    /** The history lists complete and incomplete assessments; a complete one opens its report. */
    @Test
    public void historyOpensCompleteReports() throws Exception {
        // Two uses are granted, one for each of the two direct 3315 submits below.
        server.grantService(StandIn.MOBILE, "PG61", 2);
        // Because it includes SYS and DIA, this submit is complete; the id it returns must match
        // the report's PGID.
        String done = StandIn.call("method=3315&iPGLB=61&KHXB=1&CSRQ=1985-05-05&SYS=118&DIA=76&guid=" + guid).json().getString("Value");
        // The same call without SYS and DIA is stored as incomplete and shows up at row 0 of the
        // list.
        StandIn.call("method=3315&iPGLB=61&KHXB=1&CSRQ=1985-05-05&guid=" + guid);
        BioAgePartActivity part = start(BioAgePartActivity.class, intent(BioAgePartActivity.class));
        part.findViewById(R.id.txtContent).performClick();
        // The history screen is built from the intent the bio-age page started.
        final AssessmentHistoryActivity list = start(AssessmentHistoryActivity.class, shadowOf(part).getNextStartedActivity());
        final ListView lv = list.findViewById(R.id.lvAssessHistory);
        StandIn.until(() -> lv.getAdapter().getCount() == 2 && list.getSupportFragmentManager().getFragments().isEmpty());
        // Row 0 names the missing systolic and diastolic values; row 1 holds a result that begins
        // with the physiological-age label.
        assertEquals("数据不完整，缺少收缩压、舒张压", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.txtPGJG)).getText().toString());
        assertTrue(((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.txtPGJG)).getText().toString().startsWith("生理年龄"));

        // Clicking the incomplete row shows the dialog and starts nothing.
        shadowOf(lv).performItemClick(0);
        assertEquals(list.getString(R.string.Assessment_UnComplete), dialogMessage());
        assertNull(shadowOf(list).getNextStartedActivity());
        shadowOf(lv).performItemClick(1);
        Intent report = shadowOf(list).getNextStartedActivity();
        // A complete report opens through an implicit action, carrying the assessment id as PGID.
        assertEquals("cn.lanroren.anyhealthee.me.Assessment61", report.getAction());
        assertEquals(done, report.getStringExtra("PGID"));
    }

    /** The bound monitor measures from the entry screen; the result screen gets the assessment, the readings are stored. */
    @Test
    public void dataEntryWithMeter() throws Exception {
        // Turns Bluetooth on and binds a bp meter at the address where the GATT connection is
        // accepted below.
        Ble.on();
        Ble.bind("1688BLPS血压计", "1688BLPS", "00:11:22:33:44:55", "device_7.png", "bp");
        final HASDataActivity entry = start(HASDataActivity.class, intent(HASDataActivity.class).putExtra("PGLB", 4).putExtra("PGMC", "血压评估"));
        final ListView lv = entry.findViewById(R.id.lvHASData);
        // Waits until the three data rows are laid out.
        StandIn.until(() -> lv.getChildCount() == 3);
        // With a meter bound, imgBP opens BPMeasureActivity for a result; HASDataEntryTest shows
        // that with no meter it opens the device list instead.
        entry.findViewById(R.id.imgBP).performClick();
        Intent measureIntent = shadowOf(entry).getNextStartedActivityForResult().intent;
        assertEquals(BPMeasureActivity.class.getName(), measureIntent.getComponent().getClassName());
        ActivityController<BPMeasureActivity> measure = Robolectric.buildActivity(BPMeasureActivity.class, measureIntent).setup();
        // Offers the blood-pressure service and its measurement characteristic at the bound
        // address; idling lets the measure screen set itself up before the reading is sent.
        BluetoothGattService service = Ble.service(GattAttributes.BLOOD_PRESSURE_SERVICE, GattAttributes.BLOOD_PRESSURE_MEAS);
        BluetoothGatt gatt = Ble.accept("00:11:22:33:44:55", service);
        shadowOf(Looper.getMainLooper()).idle();
        Ble.send(gatt, service.getCharacteristic(UUID.fromString(GattAttributes.BLOOD_PRESSURE_MEAS)),
                Ble.hex("0496005F0071004800"));   // flags, SYS 150, DIA 95, MAP 113, PR 72
        // The screen finishes once it has a reading; destroy runs its teardown before the result
        // is handed back by hand.
        StandIn.until(() -> measure.get().isFinishing());
        measure.destroy();
        shadowOf(entry).receiveResult(measureIntent, shadowOf(measure.get()).getResultCode(), shadowOf(measure.get()).getResultIntent());
        // The systolic 150 from the notification appears in row 0.
        StandIn.until(() -> "150".equals(((EditText) lv.getChildAt(0).findViewById(R.id.edtItemValue)).getText().toString()));

        // Submitting finishes the entry screen and starts the result screen through the
        // Assessment4 action, carrying the new history LSID.
        entry.findViewById(R.id.btnPG).performClick();
        StandIn.until(entry::isFinishing);
        Intent result = shadowOf(entry).getNextStartedActivity();
        assertEquals("cn.lanroren.anyhealthee.modules.ms_mg.Assessment4", result.getAction());
        assertEquals(history(4).getJSONObject(0).getInt("LSID"), result.getIntExtra("LSID", 0));
        // With SYS 150 and DIA 95, the stored advice names grade 1 hypertension.
        assertTrue(history(4).getJSONObject(0).getString("PGGY").contains("1级高血压"));
        // The readings are also stored as general-check blood-pressure values, and row 0 holds
        // 150.
        JSONArray bp = StandIn.call("method=3327&guid=" + guid + "&sType=一般检查&sSubject=血压").json().getJSONArray("Value");
        assertEquals("150", bp.getJSONObject(0).getString("Value"));
    }

    /** A required value left empty or given as 0 stops the submit. */
    @Test
    public void dataEntryChecksRequiredValues() throws Exception {
        final HASDataActivity entry = start(HASDataActivity.class, intent(HASDataActivity.class).putExtra("PGLB", 4).putExtra("PGMC", "血压评估"));
        final ListView lv = entry.findViewById(R.id.lvHASData);
        StandIn.until(() -> lv.getChildCount() == 3);
        // An empty systolic value stops the submit with a prompt to complete it.
        entry.findViewById(R.id.btnPG).performClick();
        assertEquals("请完善收缩压数据！", dialogMessage());
        ((EditText) lv.getChildAt(0).findViewById(R.id.edtItemValue)).setText("0");
        ((EditText) lv.getChildAt(1).findViewById(R.id.edtItemValue)).setText("80");
        // A systolic of 0 with a diastolic of 80 is rejected as invalid, so 0 counts as not given,
        // and nothing is stored.
        entry.findViewById(R.id.btnPG).performClick();
        assertEquals("请输入正确的收缩压数据！", dialogMessage());
        assertFalse(entry.isFinishing());
        assertEquals(0, history(4).length());
    }
}
