/*
 * Robolectric tests for the record hub. Each test resets StandIn and logs in, then opens the hub
 * through RecordDataModule from a bare BaseActivity host and waits for its first load. An entry
 * screen is reached by clicking a row's input link and building the activity from the intent the
 * hub started for a result; the test fills its fields and clicks save. After that, enter hands the
 * screen's result back to the hub, while refused checks that the screen stayed open. Some tests
 * store readings directly with method=2011 calls, so the hub's dates, rounding and old markers can
 * be checked without the entry screens.
 */
package cn.lanroren.anyhealthee.modules.record_data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.testing.StandIn;

/** The record hub opened by RecordDataModule, and its four entry screens. */
@RunWith(RobolectricTestRunner.class)
public class RecordDataActivityTest {
    /**
     * The guid returned by login. It is appended to every direct StandIn call so that stored and
     * queried records belong to the logged-in user.
     */
    private String guid;

    @Before
    public void setUp() throws Exception {
        StandIn.restart();
        guid = StandIn.login();
    }

    /**
     * The hub is only created when the intent recorded on the host is built into a
     * RecordDataActivity. Waiting until tvSYS is non-empty means the first load has filled the
     * fields ("--" when there is no reading), so later assertions do not race it.
     */
    private RecordDataActivity open() throws Exception {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        new RecordDataModule(host).Open("", 0);
        final RecordDataActivity hub = Robolectric.buildActivity(RecordDataActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        StandIn.until(() -> !text(hub, R.id.tvSYS).isEmpty());
        return hub;
    }

    /**
     * Assumes the view with this id is a TextView; a missing view or another type fails the test
     * with an exception.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * Fills an entry screen's fields before save is clicked; the tests pass lambdas.
     */
    interface Fill {
        void in(Activity screen);
    }

    /**
     * The intent-for-result recorded by the last save call. enter reads it again to route the
     * screen's result back, so it must be set by save first.
     */
    private ShadowActivity.IntentForResult started;

    /** Taps the row's input link, fills the entry screen and taps save. */
    private Activity save(RecordDataActivity hub, int link, Fill fill) throws Exception {
        hub.findViewById(link).performClick();
        // The link starts the entry screen for a result, so the intent is taken from the
        // for-result queue. The class is loaded by name because each link opens a different
        // screen.
        started = shadowOf(hub).getNextStartedActivityForResult();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(c, started.intent).setup().get();
        fill.in(screen);
        screen.findViewById(R.id.btnSave).performClick();
        return screen;
    }

    /** save, then the screen closes and its result goes back to the hub. */
    private Activity enter(RecordDataActivity hub, int link, Fill fill) throws Exception {
        final Activity screen = save(hub, link, fill);
        // The screen finishes itself after a successful save. receiveResult then delivers
        // RESULT_OK with the screen's result intent, as a real return to the hub would.
        StandIn.until(() -> screen.isFinishing());
        shadowOf(hub).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        return screen;
    }

    /** save, and the screen stays open. */
    private Activity refused(RecordDataActivity hub, int link, Fill fill) throws Exception {
        Activity screen = save(hub, link, fill);
        // A refusal has no event to wait on, so the test sleeps briefly and drains the main looper
        // before checking that the screen is still open.
        Thread.sleep(100);
        shadowOf(screen.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        return screen;
    }

    @Test
    public void readingsEnteredByHandShowInTheHub() throws Exception {
        final RecordDataActivity hub = open();
        // Only systolic and diastolic are typed, so pulse stays "--".
        enter(hub, R.id.tvBPInput, s -> { type(s, R.id.edtSYS, "132"); type(s, R.id.edtDIA, "86"); });
        StandIn.until(() -> text(hub, R.id.tvSYS).equals("132"));
        assertEquals("86", text(hub, R.id.tvDIA));
        assertEquals("--", text(hub, R.id.tvPR));

        // rdBtn2 puts the value in the fasting field tvFPG, so tvRBS stays "--". A reading taken
        // today has its old marker hidden.
        enter(hub, R.id.tvBSInput, s -> { s.findViewById(R.id.rdBtn2).performClick(); type(s, R.id.edtInput, "5.6"); });
        StandIn.until(() -> text(hub, R.id.tvFPG).equals("5.6"));
        assertEquals("--", text(hub, R.id.tvRBS));
        assertEquals(View.GONE, hub.findViewById(R.id.imgFPGOld).getVisibility());

        enter(hub, R.id.tvBFInput, s -> { type(s, R.id.edtSSY, "5.2"); type(s, R.id.edtLDL, "3.16"); });
        StandIn.until(() -> text(hub, R.id.tvZDGZ).equals("5.2"));
        // The value 3.16 typed for LDL shows as 3.2, rounded to one decimal.
        assertEquals("3.2", text(hub, R.id.tvDDGC));
        assertEquals("--", text(hub, R.id.tvGYSZ));

        Activity weight = enter(hub, R.id.tvWEIInput, s -> { type(s, R.id.edtWEI, "70"); type(s, R.id.edtPBF, "25"); });
        StandIn.until(() -> text(hub, R.id.tvWEI).equals("70.0"));
        assertEquals("24.2", text(hub, R.id.tvBMI));   // 70 kg at the profile's 170 cm
        assertEquals("25.0", text(hub, R.id.tvPBF));
        // Hub dates are the first 10 characters (yyyy-MM-dd) of the entry screen's time. The blood
        // sugar date equals the weight date because both groups got today's entries.
        assertEquals(text(weight, R.id.tvTime).substring(0, 10), text(hub, R.id.tvWEITime));
        assertEquals(text(hub, R.id.tvWEITime), text(hub, R.id.tvBSTime));
    }

    @Test
    public void noRecordsShowDashes() throws Exception {
        RecordDataActivity hub = open();
        // With nothing stored, every reading shows "--" and the time field is empty.
        for (int id : new int[]{R.id.tvWEI, R.id.tvBMI, R.id.tvPBF, R.id.tvSYS, R.id.tvDIA, R.id.tvPR, R.id.tvRBS,
                R.id.tvFPG, R.id.tvPBS, R.id.tvZDGZ, R.id.tvGYSZ, R.id.tvGDGC, R.id.tvDDGC}) {
            assertEquals("--", text(hub, id));
        }
        assertEquals("", text(hub, R.id.tvBPTime));
    }

    @Test
    public void readingsOfAnEarlierDayAreMarkedOld() throws Exception {
        // Sugar item 1 is stored on 05-01 and item 3 on 05-03, so the group's date is 2020-05-03.
        // The 7.8 reading is shown but marked old, and the item with the newest reading has no
        // marker. Lipid item 213 keeps 1.8 from 04-20 and is marked old, while item 214's newer
        // 1.3 replaces 1.1 and is not marked.
        StandIn.call("method=2011&iSJLX=3&iXM=1&iSBLX=0&guid=" + guid + "&BS=7.8&dtTime=2020-05-01 09:00:00");
        StandIn.call("method=2011&iSJLX=3&iXM=3&iSBLX=0&guid=" + guid + "&BS=8.4&dtTime=2020-05-03 13:00:00");
        StandIn.call("method=2011&iSJLX=16&iXM=213,214&iSBLX=0&guid=" + guid + "&CLJG=1.8,1.1&dtTime=2020-04-20 08:00:00");
        StandIn.call("method=2011&iSJLX=16&iXM=214&iSBLX=0&guid=" + guid + "&CLJG=1.3&dtTime=2020-04-28 08:00:00");
        RecordDataActivity hub = open();
        assertEquals("2020-05-03", text(hub, R.id.tvBSTime));
        assertEquals("7.8", text(hub, R.id.tvRBS));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.imgRBSOld).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.imgPBSOld).getVisibility());
        assertEquals("2020-04-28", text(hub, R.id.tvBFTime));
        assertEquals("1.3", text(hub, R.id.tvGDGC));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.imgGYSZOld).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.imgGDGCOld).getVisibility());
    }

    /** A reading on a half tenth is shown rounded up, as it is written (3.15 mmol/L shows 3.2). */
    @Test
    public void readingsOnAHalfTenthRoundUp() throws Exception {
        // Both values sit exactly on a half tenth: 6.35 in tvRBS must show 6.4, and 3.15 stored
        // for item 215 must show 3.2 in tvDDGC.
        StandIn.call("method=2011&iSJLX=3&iXM=1&iSBLX=0&guid=" + guid + "&BS=6.35&dtTime=2020-05-03 09:00:00");
        StandIn.call("method=2011&iSJLX=16&iXM=215&iSBLX=0&guid=" + guid + "&CLJG=3.15&dtTime=2020-04-28 08:00:00");
        RecordDataActivity hub = open();
        assertEquals("6.4", text(hub, R.id.tvRBS));
        assertEquals("3.2", text(hub, R.id.tvDDGC));
    }

    @Test
    public void emptyOrZeroValuesAreRefusedAndNothingIsStored() throws Exception {
        RecordDataActivity hub = open();
        // Each refusal is checked against the latest toast, which the next call replaces, so each
        // assertion follows its call directly. Blood pressure with only systolic is refused for
        // the missing diastolic. Blood sugar with rdBtn3 selected and no value is refused for the
        // missing reading.
        Activity bp = refused(hub, R.id.tvBPInput, s -> type(s, R.id.edtSYS, "120"));
        assertEquals(bp.getString(R.string.DIA_input_empty), ShadowToast.getTextOfLatestToast());
        Activity bs = refused(hub, R.id.tvBSInput, s -> s.findViewById(R.id.rdBtn3).performClick());
        assertEquals(bs.getString(R.string.PBS_input_empty), ShadowToast.getTextOfLatestToast());
        // An empty lipid form is refused, and so is one where a value is typed as "0".
        refused(hub, R.id.tvBFInput, s -> { });
        assertEquals("数据不能为空", ShadowToast.getTextOfLatestToast());
        Activity bf = refused(hub, R.id.tvBFInput, s -> { type(s, R.id.edtSSY, "5.1"); type(s, R.id.edtHDL, "0"); });
        assertEquals(bf.getString(R.string.SSY_input_empty), ShadowToast.getTextOfLatestToast());
        // The weight form is refused when weight is empty, even with body fat typed.
        refused(hub, R.id.tvWEIInput, s -> type(s, R.id.edtPBF, "20"));
        assertEquals("请输入正确的体重", ShadowToast.getTextOfLatestToast());
        // After the refusals, a read query for each record type returns code 2002, which the test
        // takes to mean that no record was stored. For two of the types, the string also appends
        // an item list through &iXM=.
        for (String type : new String[]{"2", "3&iXM=1,2,3", "16&iXM=212,213,214,215", "7"}) {
            assertEquals(2002, StandIn.call("method=2012&guid=" + guid + "&iGetType=6&iSJLX=" + type).code);
        }
    }
}
