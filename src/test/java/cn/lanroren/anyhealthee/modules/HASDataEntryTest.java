/*
 * Checks two HASDataActivity paths after a server restart and login. In the first, the
 * metabolic-syndrome assessment (PGLB 7) is opened from FHPActivity, its fields are filled with
 * values matched to parameter keys, and the submit is resolved through the manifest to
 * FHPResultAnalysisActivity. In the second, the only meter is unbound from DeviceMyActivity while
 * the entry screen is paused, and the blood-pressure button then opens DeviceAllActivity for bp.
 * next waits for a started activity and consumes it, and target resolves an implicit intent to an
 * activity class name.
 */
package cn.lanroren.anyhealthee.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.me.mydevice.DeviceAllActivity;
import cn.lanroren.anyhealthee.me.mydevice.DeviceMyActivity;
import cn.lanroren.anyhealthee.modules.fhp_mg.FHPActivity;
import cn.lanroren.anyhealthee.modules.fhp_mg.FHPResultAnalysisActivity;
import cn.lanroren.anyhealthee.testing.StandIn;

/** HASData's assessment, now entered from the metabolic-syndrome programme, and its result screen. */
@RunWith(RobolectricTestRunner.class)
public class HASDataEntryTest {
    private String guid;

    @Before
    public void setUp() throws Exception {
        StandIn.restart();
        guid = StandIn.login();
    }

    /**
     * Polls until an activity start is queued, then removes and returns it.
     */
    static Intent next(final Activity a) throws Exception {
        StandIn.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** The activity the manifest gives an implicit intent to. */
    static String target(Activity from, Intent implicit) {
        // Resolution uses the manifest entries Robolectric loaded; when nothing matches, target
        // returns null.
        ResolveInfo info = from.getPackageManager().resolveActivity(implicit, 0);
        return info == null ? null : info.activityInfo.name;
    }

    @Test
    public void metabolicAssessmentFromTheProgrammeShowsItsRiskAnalysis() throws Exception {
        FHPActivity programme = Robolectric.buildActivity(FHPActivity.class).setup().get();
        programme.findViewById(R.id.btnHASData).performClick();
        // The first started intent is the entry screen; any later ones are drained below.
        Intent input = shadowOf(programme).getNextStartedActivity();
        assertEquals(HASDataActivity.class.getName(), input.getComponent().getClassName());
        while (shadowOf(programme).getNextStartedActivity() != null) {
            // the programme's own first-visit help page
        }
        HASDataActivity data = Robolectric.buildActivity(HASDataActivity.class, input).setup().get();
        ListView rows = data.findViewById(R.id.lvHASData);
        // Seven parameters are expected both as adapter items and as laid-out children, so every
        // row can be reached with getChildAt.
        StandIn.until(() -> rows.getAdapter().getCount() == 7 && rows.getChildCount() == 7);
        Map<String, String> values = new HashMap<>();
        values.put("WAI", "95");
        values.put("SYS", "125");
        values.put("DIA", "82");
        values.put("PR", "72");
        values.put("HDL", "0.9");
        values.put("TG", "2.1");
        values.put("15BS2", "5.8");
        // The 3318 reply lists groups and params in the order the rows follow, so walking it maps
        // rows 0 to 6 onto their keys.
        JSONArray groups = StandIn.call("method=3318&iPGLB=7&guid=" + guid).json().getJSONArray("ParamGroups");
        int row = 0;
        for (int g = 0; g < groups.length(); g++) {
            JSONArray params = groups.getJSONObject(g).getJSONArray("Params");
            // row counts across all groups; a key missing from values yields null, which leaves
            // that field empty.
            for (int p = 0; p < params.length(); p++, row++) {
                ((EditText) rows.getChildAt(row).findViewById(R.id.edtItemValue))
                        .setText(values.get(params.getJSONObject(p).getString("Key")));
            }
        }
        data.findViewById(R.id.btnPG).performClick();

        Intent result = next(data);
        // The result intent is implicit, so the manifest resolves it to the analysis screen.
        assertEquals(FHPResultAnalysisActivity.class.getName(), target(data, result));
        JSONObject latest = StandIn.call("method=3312&iPGLB=7&guid=" + guid).json().getJSONArray("Value").getJSONObject(0);
        // Its LSID must equal that of row 0 of the 3312 reply for category 7.
        assertEquals(latest.getInt("LSID"), result.getIntExtra("LSID", 0));
        // setClassName makes the intent explicit so Robolectric can build the analysis screen with
        // the same extras.
        FHPResultAnalysisActivity analysis = Robolectric.buildActivity(FHPResultAnalysisActivity.class,
                result.setClassName(data, FHPResultAnalysisActivity.class.getName())).setup().get();
        TextView risks = analysis.findViewById(R.id.tvFData);
        // Polls until the risk text is not empty.
        StandIn.until(() -> risks.getText().length() > 0);
        assertTrue(risks.getText().toString().startsWith("代谢综合征五项危险因素中"));
    }

    /** A meter unbound in My devices while the assessment waits: its blood-pressure button opens the device list. */
    @Test
    public void meterUnboundMeanwhileLeadsToTheDeviceList() throws Exception {
        // Uses a fresh database so the inserted meter is row 0 in DeviceMyActivity.
        StandIn.freshDatabase();
        // what binding the Maibobo meter leaves behind (Bind_9804_Activity)
        DataHelper.insertDeviceInfo(RuntimeEnvironment.getApplication(), "Maibobo(瑞光康泰)", "BP06D2", "00:11:22:33:44:55",
                "device_11.png", "bp", "2026-01-01");
        // The entry screen for PGLB 7 is started directly here, without the programme.
        ActivityController<HASDataActivity> controller = Robolectric.buildActivity(HASDataActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HASDataActivity.class).putExtra("PGLB", 7)).setup();
        HASDataActivity data = controller.get();
        // Pausing here, with resume below, brackets the trip to My devices.
        controller.pause();

        DeviceMyActivity mine = Robolectric.buildActivity(DeviceMyActivity.class).setup().get();
        ListView devices = mine.findViewById(R.id.lvDeviceMy);
        devices.getAdapter().getView(0, null, devices).findViewById(R.id.txtUnbind).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The empty list confirms that the unbind has completed.
        StandIn.until(() -> devices.getAdapter().getCount() == 0);

        controller.resume();
        // After the resume, with no meter bound locally, the button starts DeviceAllActivity for a
        // result with category bp.
        data.findViewById(R.id.imgBP).performClick();
        Intent list = shadowOf(data).getNextStartedActivityForResult().intent;
        assertEquals(DeviceAllActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("bp", list.getStringExtra("category"));
    }
}
