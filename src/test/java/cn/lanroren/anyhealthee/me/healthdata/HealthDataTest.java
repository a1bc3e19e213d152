/*
 * Covers the health archive's 一般检查 › 身高体重 subject: browsing from HealthDataActivity to
 * ViewDataActivity, editing in InputDataActivity, and the server's stored values. setUp logs in
 * and keeps the guid used to read the stored values back through method 3327. form() builds the
 * entry screen and waits for its three items, and enter() types into one laid-out row. The second
 * test checks that a missing or zero weight blocks the save and stores nothing.
 */
package cn.lanroren.anyhealthee.me.healthdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.testing.Screens;
import cn.lanroren.anyhealthee.testing.StandIn;

/** A subject is chosen in the health archive, its values entered, saved and shown. */
@RunWith(RobolectricTestRunner.class)
public class HealthDataTest {
    /**
     * Login token returned by StandIn.login, sent as guid when reading what the server stored.
     */
    private String guid;

    @Before
    public void setUp() throws Exception {
        StandIn.restart();
        guid = StandIn.login();
    }

    /** The entry form of 一般检查 › 身高体重 with its items loaded and laid out. */
    private InputDataActivity form(Activity from) throws Exception {
        // Builds the entry screen from its own typename/subjectname intent rather than from the
        // intent the caller started, so any screen can stand as the caller.
        final InputDataActivity input = Robolectric.buildActivity(InputDataActivity.class,
                new Intent(from, InputDataActivity.class).putExtra("typename", "一般检查")
                        .putExtra("subjectname", "身高体重")).setup().get();
        final ListView items = (ListView) input.findViewById(R.id.lvDataItem);
        // Three data items must load before rows can be laid out and filled.
        StandIn.until(() -> items.getAdapter().getCount() == 3);
        // Laying out here makes getChildAt in enter() return row views instead of null.
        Screens.layout(input);
        return input;
    }

    /**
     * row is a visible child index, so it equals the item position only while the list is
     * unscrolled and has no header views.
     */
    private static void enter(InputDataActivity input, int row, String value) {
        ((EditText) ((ListView) input.findViewById(R.id.lvDataItem)).getChildAt(row).findViewById(R.id.edtDataItem)).setText(value);
    }

    @Test
    public void enterHeightAndWeight() throws Exception {
        HealthDataActivity archive = Robolectric.buildActivity(HealthDataActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HealthDataActivity.class)).setup().get();
        ListView types = (ListView) archive.findViewById(R.id.lvHealthData);
        View general = types.getAdapter().getView(0, null, types);
        assertEquals("一般检查", ((TextView) general.findViewById(R.id.txtSubjectType)).getText().toString());
        GridView subjects = (GridView) general.findViewById(R.id.gvSubject);
        // Clicks the first subject of the first type, the one form() expects.
        subjects.performItemClick(subjects.getAdapter().getView(0, null, subjects), 0, 0);
        final ViewDataActivity view = Robolectric.buildActivity(ViewDataActivity.class,
                shadowOf(archive).getNextStartedActivity()).setup().get();
        final ListView values = (ListView) view.findViewById(R.id.lvViewData);
        StandIn.until(() -> values.getAdapter().getCount() == 3);

        view.findViewById(R.id.lineEdit).performClick();
        // Only the subject name of this intent is checked; the edit screen itself comes from
        // form().
        ShadowActivity.IntentForResult edit = shadowOf(view).getNextStartedActivityForResult();
        assertEquals("身高体重", edit.intent.getStringExtra("subjectname"));
        final InputDataActivity input = form(view);
        // Row 0 takes the height and row 1 the weight; the third item stays empty and the save
        // still goes through.
        enter(input, 0, "172");
        enter(input, 1, "66");
        input.findViewById(R.id.btnSave).performClick();
        StandIn.until(() -> input.isFinishing());

        // Passes the entry screen's result code back with no data, so ViewDataActivity must reload
        // on its own to show 172.
        shadowOf(view).receiveResult(edit.intent, shadowOf(input).getResultCode(), null);
        StandIn.until(() -> values.getAdapter().getCount() == 3
                && ((TextView) values.getAdapter().getView(0, null, values).findViewById(R.id.txtItemValue)).getText().toString().contains("172"));
        JSONArray stored = StandIn.call("method=3327&guid=" + guid + "&sType=一般检查&sSubject=身高体重").json().getJSONArray("Value");
        // Index 1 of the stored array is the weight, in the same order as the form rows.
        assertEquals("66", stored.getJSONObject(1).getString("Value"));
    }

    @Test
    public void requiredOrZeroValuesAreNotSaved() throws Exception {
        // A bare Activity is enough as the caller because form() supplies its own intent.
        InputDataActivity input = form(Robolectric.buildActivity(Activity.class).setup().get());
        enter(input, 0, "172");
        input.findViewById(R.id.btnSave).performClick();
        // Idling lets the validation dialog show before ShadowDialog.getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("体重为必要数据"));

        // The second message shows that "0" passes the required check but fails a separate zero
        // check.
        enter(input, 1, "0");
        input.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("体重的数据不能为0"));
        assertFalse(input.isFinishing());
        JSONArray stored = StandIn.call("method=3327&guid=" + guid + "&sType=一般检查&sSubject=身高体重").json().getJSONArray("Value");
        // optString returns "" when Value is absent, so this holds whether the field is empty or
        // missing, and it proves the 172 typed earlier was not stored.
        assertEquals("", stored.getJSONObject(0).optString("Value"));
    }
}
