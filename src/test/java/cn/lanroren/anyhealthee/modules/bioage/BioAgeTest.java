/*
 * Runs the biological-age assessment (PGLB 61) against the StandIn server. Each test starts from a
 * restart and a fresh login, and the server and guid are kept in fields. The paid test grants one
 * PG61 use, stores a blood-pressure record through method 3328, and walks the part screen, the
 * apply screen, the data screen and the report. It then checks on the server that the assessment
 * is recorded and the use is spent. The unpaid test checks that the apply screen only offers the
 * purchase, and that the assessment request ends in a toast with nothing stored.
 */
package cn.lanroren.anyhealthee.modules.bioage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.modules.AssessmentDataActivity;
import cn.lanroren.anyhealthee.testing.StandIn;
import cn.lanroren.control.gallery.ViewIMGAty;
import standin.server.StandInServer;

/** The biological-age assessment (PGLB 61, paid PG61) and its report. */
@RunWith(RobolectricTestRunner.class)
public class BioAgeTest {
    /**
     * Reassigned by setUp before each test.
     */
    private StandInServer server;
    private String guid;

    @Before
    public void setUp() throws Exception {
        server = StandIn.restart();
        guid = StandIn.login();
    }

    /**
     * Builds the activity with the given intent and runs it through setup, which takes it through
     * create, start and resume.
     */
    private static <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /**
     * The condition given to until only peeks, so the intent is still queued for the get that pops
     * and returns it.
     */
    private static Intent started(final Activity a) throws Exception {
        StandIn.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** From the home grid's module through the paid-service check, the data screen, the assessment and its report. */
    @Test
    public void assessmentAndReport() throws Exception {
        // One paid PG61 use for the test phone number, which the apply screen later shows as one
        // remaining.
        server.grantService(StandIn.MOBILE, "PG61", 1);
        // Stores a blood-pressure reading under the session before any screen loads its data.
        StandIn.call("method=3328&guid=" + guid + "&sType=一般检查&sSubject=血压&SYS=118&DIA=76&PR=70");
        BaseActivity home = start(BaseActivity.class, new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class));
        BioAgeModule module = new BioAgeModule(home);
        module.init();
        // Opening the module makes the home activity start the part screen; started picks up that
        // intent.
        module.Open("", 0);
        BioAgePartActivity part = start(BioAgePartActivity.class, started(home));
        part.findViewById(R.id.btnOK).performClick();
        Intent ask = started(part);
        assertEquals(BioAgeAskForActivity.class.getName(), ask.getComponent().getClassName());

        BioAgeAskForActivity askFor = start(BioAgeAskForActivity.class, ask);
        assertEquals("(剩余1次)", ((TextView) askFor.findViewById(R.id.txtAgeSYCS)).getText().toString());
        askFor.findViewById(R.id.btnOK).performClick();
        // Read without waiting: with a use left, the button starts the data screen at once,
        // carrying PGLB 61.
        Intent data = shadowOf(askFor).getNextStartedActivity();
        assertEquals(AssessmentDataActivity.class.getName(), data.getComponent().getClassName());
        assertEquals(61, data.getIntExtra("PGLB", 0));

        final AssessmentDataActivity entry = start(AssessmentDataActivity.class, data);
        final ListView groups = entry.findViewById(R.id.lvParams);
        final TextView birth = entry.findViewById(R.id.txtOldValue);
        // The group list, the birth date and the emptying of the support fragment list all have to
        // be in place before rows are counted and values compared.
        StandIn.until(() -> groups.getAdapter() != null && birth.getText().length() > 0
                && entry.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals("1985-05-05", birth.getText().toString());
        assertEquals("男", ((TextView) entry.findViewById(R.id.txtGender)).getText().toString());
        assertEquals(4, groups.getChildCount());
        entry.findViewById(R.id.lineAssessment).performClick();
        Intent result = started(entry);
        // The result screen is reached through an action rather than a class; the report screen is
        // built with that same intent, which also carries the PGID.
        assertEquals("cn.lanroren.anyhealthee.me.Assessment61", result.getAction());

        final BioAgeReportActivity report = start(BioAgeReportActivity.class, result);
        // The report screen starts the image viewer and finishes itself, so its finishing means
        // the viewer intent is queued.
        StandIn.until(report::isFinishing);
        Intent viewer = shadowOf(report).getNextStartedActivity();
        assertEquals(ViewIMGAty.class.getName(), viewer.getComponent().getClassName());
        // The first image URL is downloaded and its first four bytes are compared with the PNG
        // signature. Decoding as ISO-8859-1 maps byte 0x89 to the single char U+0089.
        InputStream png = new URL(viewer.getStringArrayExtra("UrlPath")[0]).openStream();
        byte[] magic = new byte[4];
        assertEquals(4, png.read(magic));
        png.close();
        assertEquals("\u0089PNG", new String(magic, "ISO-8859-1"));

        // Method 3313 lists the user's PGLB 61 assessments. The first entry must be the one just
        // made, matched by the PGID from the result intent.
        JSONObject last = StandIn.call("method=3313&iPGLB=61&startRowIndex=0&maximumRows=10&guid=" + guid).json()
                .getJSONArray("Value").getJSONObject(0);
        assertEquals(result.getStringExtra("PGID"), last.getString("LSID"));
        assertEquals(3, last.getInt("CLBZ"));
        assertTrue(last.getString("PGGY").startsWith("生理年龄"));
        assertEquals("the paid use is spent", 3002,
                StandIn.call("method=3336&guid=" + guid).json().getJSONObject("PG61").getInt("ErrCode"));
    }

    /** Unpaid: the apply screen only offers the purchase, and the server refuses the assessment itself. */
    @Test
    public void unpaidIsRefused() throws Exception {
        // No service is granted here, so the apply screen shows zero uses left.
        BioAgePartActivity part = start(BioAgePartActivity.class, new Intent(RuntimeEnvironment.getApplication(), BioAgePartActivity.class));
        part.findViewById(R.id.btnOK).performClick();
        BioAgeAskForActivity askFor = start(BioAgeAskForActivity.class, started(part));
        assertEquals("(剩余0次)", ((TextView) askFor.findViewById(R.id.txtAgeSYCS)).getText().toString());
        assertFalse(askFor.findViewById(R.id.ckbAge).isEnabled());
        assertEquals(View.INVISIBLE, askFor.findViewById(R.id.btnOK).getVisibility());
        assertEquals(View.VISIBLE, askFor.findViewById(R.id.txtCheck).getVisibility());

        // The data screen is built directly with the PGLB and name extras, skipping the apply
        // screen, so the refusal tested here comes from the server.
        final AssessmentDataActivity entry = start(AssessmentDataActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AssessmentDataActivity.class).putExtra("PGLB", 61).putExtra("PGMC", "综合生理年龄评估"));
        final ListView groups = entry.findViewById(R.id.lvParams);
        StandIn.until(() -> groups.getAdapter() != null && entry.getSupportFragmentManager().getFragments().isEmpty());
        entry.findViewById(R.id.lineAssessment).performClick();
        StandIn.until(() -> "生理年龄评估次数不足，请先购买".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is started, and method 3313 lists no assessments, so the refusal left nothing
        // stored.
        assertNull(shadowOf(entry).getNextStartedActivity());
        assertEquals(0, StandIn.call("method=3313&iPGLB=61&startRowIndex=0&maximumRows=10&guid=" + guid).json().getJSONArray("Value").length());
    }
}
