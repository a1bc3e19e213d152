/*
 * Tests the body-check module against the StandIn server: the hub's navigation, report upload with
 * PDF pages, editing, save validation, page deletion, the rules for deleting and archiving, the
 * archive, expert interpretation and schemes. Each test restarts the server and logs in through
 * setUp. Reports needed in advance are created by the report helper the way the upload screen
 * saves them. Service grants, method 3337 and finishArchiving then move those reports through
 * archiving. Screens are built either with start or from the intent the previous screen queued,
 * which next pops and checks by class. List rows are built through the adapter, after waiting for
 * the expected count and for an empty fragment list.
 */
package cn.lanroren.anyhealthee.modules.bodycheck;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.modules.bioage.BioAgePartActivity;
import cn.lanroren.anyhealthee.testing.StandIn;
import cn.lanroren.anyhealthee.web.BCWebViewActivity;
import cn.lanroren.anyhealthee.web.YouZhanWebViewActivity;
import cn.lanroren.control.gallery.ViewIMGAty;
import standin.server.StandInServer;

/** The body-check hub, uploaded reports, archiving, archived reports, interpretations and schemes. */
@RunWith(RobolectricTestRunner.class)
public class BodyCheckTest {
    /**
     * A minimal PDF body in ASCII. It is written both to local files and straight to the file
     * endpoint, so a downloaded page can be compared byte for byte.
     */
    private static final byte[] PDF = "%PDF-1.4\n1 0 obj<<>>endobj\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
    private StandInServer server;
    private String guid;

    @Before
    public void setUp() throws Exception {
        server = StandIn.restart();
        guid = StandIn.login();
    }

    /**
     * Builds the activity with the intent and runs setup through to resumed.
     */
    private static <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    /** The row the list shows at this position (built by the screen's adapter, as the list builds it). */
    private static View row(ListView list, int position) {
        // Passing null as the recycled view makes the adapter build a new row on each call. Clicks
        // on that row reach the listeners the adapter attaches.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * A screen counts as settled once its support fragment manager holds no fragments; tests pair
     * this with a row count before reading rows.
     */
    private static boolean settled(android.support.v4.app.FragmentActivity a) {
        return a.getSupportFragmentManager().getFragments().isEmpty();
    }

    /**
     * Pops the next started intent and asserts its class name. If nothing was started, the failure
     * message names the expected screen. Because the intent is popped, each started intent is
     * checked once.
     */
    private static Intent next(Activity a, Class<?> expected) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** A report saved as the upload screen saves it: its page sent to the file endpoint, then 3332. */
    private int report(String name) throws Exception {
        // Posts the raw PDF to the file endpoint with act=up and the guid. The reply's Value array
        // holds the stored page name, which goes as sZPLIST to method 3332 along with the
        // URL-encoded report name; 3332's Value is returned as the report's SCID.
        HttpURLConnection con = (HttpURLConnection) new URL(Constant.HTTP_URL + "?act=up&guid=" + guid).openConnection();
        con.setDoOutput(true);
        con.getOutputStream().write(PDF);
        // Only the first page name is taken, since one PDF is sent.
        String page = new JSONObject(new String(read(con.getInputStream()), StandardCharsets.UTF_8)).getJSONArray("Value").getString(0);
        return StandIn.call("method=3332&sBGMC=" + URLEncoder.encode(name, "UTF-8") + "&sZPLIST=" + page + "&guid=" + guid).json().getInt("Value");
    }

    private JSONArray reports() {
        // Method 3331 lists the user's reports. optJSONArray gives null rather than throwing when
        // Value is absent or not an array.
        return StandIn.call("method=3331&startRowIndex=0&maximumRows=10&guid=" + guid).json().optJSONArray("Value");
    }

    private static byte[] read(InputStream in) throws Exception {
        // Copies in 4096-byte chunks until read returns -1 at the end of the stream, then closes
        // the stream.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** The hub, as the home grid's module opens it, opens each screen; taking a report first asks for the camera. */
    @Test
    public void hubOpensItsScreens() {
        // The hub is reached as the home grid opens it: module init, then Open, from a base
        // activity.
        BaseActivity home = start(BaseActivity.class, intent(BaseActivity.class));
        BodyCheckModule module = new BodyCheckModule(home);
        module.init();
        module.Open("", 0);
        BodyCheckActivity hub = start(BodyCheckActivity.class, next(home, BodyCheckActivity.class));
        hub.findViewById(R.id.lineTakeBodyCheck).performClick();
        // With no camera permission yet, taking a report first requests it with request code 4.
        // The grant is set on the application shadow and fed back by hand, after which the list
        // screen is started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(hub).getNextStartedActivity().getAction());
        assertEquals(4, shadowOf(hub).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        hub.onRequestPermissionsResult(4, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        next(hub, BodyCheckListActivity.class);
        // rows and screens are parallel arrays: clicking rows[i] must start screens[i], and each
        // intent is popped before the next click.
        int[] rows = {R.id.lineViewBodyCheck, R.id.lineBodyCheckScheme, R.id.lineBodyCheckRead, R.id.lineComprehensiveAgePG};
        Class<?>[] screens = {BodyCheckArchiveActivity.class, BodyCheckSchemeActivity.class, BodyCheckReadActivity.class, BioAgePartActivity.class};
        for (int i = 0; i < rows.length; i++) {
            hub.findViewById(rows[i]).performClick();
            next(hub, screens[i]);
        }
    }

    /** A report is uploaded with a file page, then viewed and renamed. */
    @Test
    public void uploadViewAndEditReport() throws Exception {
        // The controller is kept because pausing and resuming the list is how this test makes it
        // reload after the take screen closes.
        ActivityController<BodyCheckListActivity> lc = Robolectric.buildActivity(BodyCheckListActivity.class, intent(BodyCheckListActivity.class)).setup();
        final BodyCheckListActivity list = lc.get();
        final ListView lv = list.findViewById(R.id.lvBodyChecklst);
        list.findViewById(R.id.imgOpe).performClick();
        final BodyCheckTakeActivity take = start(BodyCheckTakeActivity.class, next(list, BodyCheckTakeActivity.class));
        ((EditText) take.findViewById(R.id.etName)).setText("2024年单位体检");
        // A PDF in the cache directory serves as the picked file; its URI returns through the
        // picker result.
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.pdf");
        FileOutputStream out = new FileOutputStream(pdf);
        out.write(PDF);
        out.close();
        take.findViewById(R.id.btnPickFile).performClick();
        Intent pick = shadowOf(take).getNextStartedActivity();
        // The picker asks for PDFs. Receiving its result adds one page, which the page count then
        // shows.
        assertEquals("application/pdf", pick.getType());
        shadowOf(take).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        assertEquals("1", ((TextView) take.findViewById(R.id.txtPageNum)).getText().toString());
        take.findViewById(R.id.imgOpe).performClick();
        // Saving uploads the page and the report, then finishes with RESULT_OK.
        StandIn.until(take::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(take).getResultCode());

        lc.pause().resume();
        StandIn.until(() -> lv.getAdapter().getCount() == 1 && settled(list));
        // A freshly uploaded report shows the 未归档 state until it is sent for archiving.
        View r = row(lv, 0);
        assertEquals("2024年单位体检", ((TextView) r.findViewById(R.id.txtTJMC)).getText().toString());
        assertEquals("未归档", ((TextView) r.findViewById(R.id.txtState)).getText().toString());
        r.findViewById(R.id.btnLook).performClick();
        String[] urls = next(list, ViewIMGAty.class).getStringArrayExtra("UrlPath");
        assertEquals(1, urls.length);
        // The viewer receives the server URL of the page, and downloading it returns exactly the
        // uploaded bytes.
        assertArrayEquals(PDF, read(new URL(urls[0]).openStream()));

        // Edit opens the same take screen, which loads the report's name and pages after it
        // starts, so the name has to be non-empty before it is compared.
        r.findViewById(R.id.btnEdit).performClick();
        final BodyCheckTakeActivity edit = start(BodyCheckTakeActivity.class, next(list, BodyCheckTakeActivity.class));
        final EditText name = edit.findViewById(R.id.etName);
        StandIn.until(() -> name.getText().length() > 0);
        assertEquals("2024年单位体检", name.getText().toString());
        assertEquals("1", ((TextView) edit.findViewById(R.id.txtPageNum)).getText().toString());
        name.setText("2024年单位体检（复查）");
        edit.findViewById(R.id.imgOpe).performClick();
        StandIn.until(edit::isFinishing);
        lc.pause().resume();
        StandIn.until(() -> lv.getAdapter().getCount() == 1 && settled(list));
        assertEquals("2024年单位体检（复查）", ((TextView) row(lv, 0).findViewById(R.id.txtTJMC)).getText().toString());
        // Renaming updated the existing report: the server still lists only one.
        assertEquals(1, reports().length());
    }

    /** Saving needs a name and at least one page, and an empty file is refused by the file endpoint. */
    @Test
    public void saveNeedsNameAndPage() throws Exception {
        final BodyCheckTakeActivity take = start(BodyCheckTakeActivity.class, intent(BodyCheckTakeActivity.class));
        // Saving checks the name first, then the page count. Each failed check shows its own toast
        // and leaves the screen open.
        take.findViewById(R.id.imgOpe).performClick();
        assertEquals("请填写报告名称", ShadowToast.getTextOfLatestToast());
        ((EditText) take.findViewById(R.id.etName)).setText("空报告");
        take.findViewById(R.id.imgOpe).performClick();
        assertEquals("请拍完体检报告后再添加！", ShadowToast.getTextOfLatestToast());

        // A zero-byte PDF passes the local page check, but the file endpoint refuses it. The toast
        // names file 1, the screen stays open, and no report is stored.
        File empty = new File(RuntimeEnvironment.getApplication().getCacheDir(), "empty.pdf");
        assertTrue(empty.createNewFile());
        take.findViewById(R.id.btnPickFile).performClick();
        shadowOf(take).receiveResult(shadowOf(take).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(empty)));
        take.findViewById(R.id.imgOpe).performClick();
        StandIn.until(() -> "体检报告文件1上传失败，请重新保存".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(take.isFinishing());
        assertEquals(0, reports().length());
    }

    /** A page deleted before saving is gone from the page viewer too. */
    @Test
    public void deletedPageLeavesTheViewer() throws Exception {
        final BodyCheckTakeActivity take = start(BodyCheckTakeActivity.class, intent(BodyCheckTakeActivity.class));
        // Two pages are added in order, so page1.pdf sits at position 0 and page2.pdf at position
        // 1.
        for (String name : new String[]{"page1.pdf", "page2.pdf"}) {
            File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            FileOutputStream out = new FileOutputStream(pdf);
            out.write(PDF);
            out.close();
            take.findViewById(R.id.btnPickFile).performClick();
            shadowOf(take).receiveResult(shadowOf(take).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        }
        GridView pages = take.findViewById(R.id.gvBodyCheck);
        // A long press on position 0 opens a popup whose delete row removes that page, so the
        // count drops from 2 to 1.
        pages.getOnItemLongClickListener().onItemLongClick(pages, pages.getAdapter().getView(0, null, pages), 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lineDelete).performClick();
        assertEquals("1", ((TextView) take.findViewById(R.id.txtPageNum)).getText().toString());
        shadowOf(pages).performItemClick(0);
        // The viewer then gets only the local path of the remaining page, page2.pdf.
        String[] shown = next(take, ViewIMGAty.class).getStringArrayExtra("LocalPath");
        assertEquals(1, shown.length);
        assertTrue(shown[0].endsWith("page2.pdf"));
    }

    /** An open report is deleted after confirmation; one waiting to be archived can't be edited or deleted. */
    @Test
    public void deleteOnlyWhatIsNotBeingArchived() throws Exception {
        // Two reports are created, and only the first is sent for archiving through method 3337
        // after one GDSF use is granted.
        int waiting = report("待归档报告");
        report("未归档报告");
        server.grantService(StandIn.MOBILE, "GDSF", 1);
        assertTrue(StandIn.call("method=3337&iSCID=" + waiting + "&guid=" + guid).json().getBoolean("Result"));
        final BodyCheckListActivity list = start(BodyCheckListActivity.class, intent(BodyCheckListActivity.class));
        final ListView lv = list.findViewById(R.id.lvBodyChecklst);
        // Both rows must be loaded: the one waiting for archiving is at row 1 and the open one at
        // row 0.
        StandIn.until(() -> lv.getAdapter().getCount() == 2 && settled(list));

        View archiving = row(lv, 1);
        assertEquals("待归档", ((TextView) archiving.findViewById(R.id.txtState)).getText().toString());
        // Delete and edit on the waiting report show the same refusal toast and start nothing.
        for (int button : new int[]{R.id.btnDel, R.id.btnEdit}) {
            archiving.findViewById(button).performClick();
            assertEquals(list.getString(R.string.BodyCheck_CLJG2and3), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(list).getNextStartedActivity());
        }
        assertEquals("server refuses it too", 9001, StandIn.call("method=3334&iSCID=" + waiting + "&guid=" + guid).code);

        row(lv, 0).findViewById(R.id.btnDel).performClick();
        // The confirmation dialog appears through the main looper, so the looper is idled before
        // the latest dialog is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.until(() -> lv.getAdapter().getCount() == 1);
        assertEquals("待归档报告", ((TextView) row(lv, 0).findViewById(R.id.txtTJMC)).getText().toString());
        // Only the waiting report remains on the server, matched by the SCID the report helper
        // returned.
        JSONArray left = reports();
        assertEquals(1, left.length());
        assertEquals(waiting, left.getJSONObject(0).getInt("SCID"));
    }

    /** With the archiving service paid for, a report is sent for archiving from the list. */
    @Test
    public void archiveWithPaidService() throws Exception {
        int scid = report("2023年体检");
        server.grantService(StandIn.MOBILE, "GDSF", 1);
        final BodyCheckListActivity list = start(BodyCheckListActivity.class, intent(BodyCheckListActivity.class));
        final ListView lv = list.findViewById(R.id.lvBodyChecklst);
        StandIn.until(() -> lv.getAdapter().getCount() == 1 && settled(list));
        row(lv, 0).findViewById(R.id.btnGD).performClick();
        // The apply screen starts some time after the tap, so the queue is watched with a peek
        // before next pops it.
        StandIn.until(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent ask = next(list, BodyCheckAskForActivity.class);
        // Archiving carries FWLB 1 together with the report's SCID; the interpretation request
        // tested later carries FWLB 2.
        assertEquals(1, ask.getIntExtra("FWLB", 0));
        assertEquals(scid, ask.getIntExtra("SCID", 0));

        final BodyCheckAskForActivity askFor = start(BodyCheckAskForActivity.class, ask);
        assertEquals("(剩余1次)", ((TextView) askFor.findViewById(R.id.txtGDSYCS)).getText().toString());
        // With a use left, the archiving box comes pre-ticked, so OK applies the request straight
        // away.
        assertTrue(((CheckBox) askFor.findViewById(R.id.ckbGD)).isChecked());
        askFor.findViewById(R.id.btnOK).performClick();
        StandIn.until(askFor::isFinishing);
        next(askFor, BodyCheckArchiveActivity.class);
        assertEquals(askFor.getString(R.string.Bodycheck_Success_DZH), ShadowToast.getTextOfLatestToast());
        // The server's status text for the report is now 待归档.
        assertEquals("待归档", reports().getJSONObject(0).getString("CLJG_Text"));
    }

    /** Without the service the apply screen offers only the purchase, and nothing is archived. */
    @Test
    public void archivingUnpaidIsRefused() throws Exception {
        report("2023年体检");
        final BodyCheckListActivity list = start(BodyCheckListActivity.class, intent(BodyCheckListActivity.class));
        final ListView lv = list.findViewById(R.id.lvBodyChecklst);
        StandIn.until(() -> lv.getAdapter().getCount() == 1 && settled(list));
        row(lv, 0).findViewById(R.id.btnGD).performClick();
        StandIn.until(() -> shadowOf(list).peekNextStartedActivity() != null);
        BodyCheckAskForActivity askFor = start(BodyCheckAskForActivity.class, next(list, BodyCheckAskForActivity.class));
        assertEquals("(剩余0次)", ((TextView) askFor.findViewById(R.id.txtGDSYCS)).getText().toString());
        assertFalse(askFor.findViewById(R.id.ckbGD).isEnabled());
        // OK with no service only shows a toast. The buy link then opens the purchase page for
        // GDSF.
        askFor.findViewById(R.id.btnOK).performClick();
        assertEquals("请购买服务！", ShadowToast.getTextOfLatestToast());
        askFor.findViewById(R.id.txtBuyGD).performClick();
        assertTrue(next(askFor, YouZhanWebViewActivity.class).getStringExtra("url").endsWith("web/buy.html?fw=GDSF"));
        assertEquals("未归档", reports().getJSONObject(0).getString("CLJG_Text"));
    }

    /** The archive tells of the report waiting for the staff, then lists it once archived; a row opens its detail. */
    @Test
    public void archivedReports() throws Exception {
        int scid = report("2022年体检");
        server.grantService(StandIn.MOBILE, "GDSF", 1);
        StandIn.call("method=3337&iSCID=" + scid + "&guid=" + guid);
        BodyCheckArchiveActivity waiting = start(BodyCheckArchiveActivity.class, intent(BodyCheckArchiveActivity.class));
        final View tip = waiting.findViewById(R.id.fLayoutTip);
        // Before archiving finishes, the archive screen shows a tip counting the reports still
        // being archived.
        StandIn.until(() -> tip.getVisibility() == View.VISIBLE);
        assertTrue(((TextView) waiting.findViewById(R.id.txtTip)).getText().toString().startsWith("您有1份体检报告正在归档中"));

        // After archiving is completed on the server, a new archive screen lists the report.
        server.finishArchiving();
        final BodyCheckArchiveActivity archive = start(BodyCheckArchiveActivity.class, intent(BodyCheckArchiveActivity.class));
        final ListView lv = archive.findViewById(R.id.lvBC);
        StandIn.until(() -> lv.getAdapter().getCount() == 1 && settled(archive));
        assertTrue(((TextView) row(lv, 0).findViewById(R.id.txtName)).getText().toString().endsWith("2022年体检"));
        shadowOf(lv).performItemClick(0);
        // Method 2086 lists archived check-ups, and the detail URL must carry that record's TJID.
        String tjid = StandIn.call("method=2086&startRowIndex=0&maximumRows=10&guid=" + guid).json().getJSONArray("Value").getJSONObject(0).getString("TJID");
        assertTrue(next(archive, BCWebViewActivity.class).getStringExtra("url").contains("TJID=" + tjid));
        assertEquals("已归档", reports().getJSONObject(0).getString("CLJG_Text"));
    }

    /** An interpretation asked for from the archive (paid PG61) is listed on the interpretation screen. */
    @Test
    public void expertInterpretation() throws Exception {
        int scid = report("2022年体检");
        server.grantService(StandIn.MOBILE, "GDSF", 1);
        StandIn.call("method=3337&iSCID=" + scid + "&guid=" + guid);
        server.finishArchiving();
        // The interpretation needs PG61 granted; this test grants it with -1, while the unpaid
        // test grants nothing.
        server.grantService(StandIn.MOBILE, "PG61", -1);
        final BodyCheckArchiveActivity archive = start(BodyCheckArchiveActivity.class, intent(BodyCheckArchiveActivity.class));
        final ListView archived = archive.findViewById(R.id.lvBC);
        StandIn.until(() -> archived.getAdapter().getCount() == 1 && settled(archive));
        // With the service granted, the request applies at once: the archive closes with the
        // success toast and starts the interpretation screen.
        archive.findViewById(R.id.btnAskFor).performClick();
        StandIn.until(archive::isFinishing);
        assertEquals(archive.getString(R.string.BodyCheck_AskFor_ReadAndAge_Success), ShadowToast.getTextOfLatestToast());

        final BodyCheckReadActivity read = start(BodyCheckReadActivity.class, next(archive, BodyCheckReadActivity.class));
        final ListView lv = read.findViewById(R.id.lvData);
        StandIn.until(() -> lv.getAdapter().getCount() == 1 && settled(read));
        assertEquals("解读人：王健康（健康管理师）", ((TextView) row(lv, 0).findViewById(R.id.txtName)).getText().toString());
        shadowOf(lv).performItemClick(0);
        // Method 2031 with iBGLX 2 lists interpretation reports, and the detail page must carry
        // that report's BGID.
        String bgid = StandIn.call("method=2031&iBGLX=2&startRowIndex=0&maximumRows=10&guid=" + guid).json().getJSONArray("Value").getJSONObject(0).getString("BGID");
        assertTrue(next(read, BCWebViewActivity.class).getStringExtra("url").contains("BodyCheckAssessDetail.aspx?BGID=" + bgid));
    }

    /** Asking for an interpretation unpaid opens the apply screen with its purchase offer. */
    @Test
    public void interpretationUnpaidIsRefused() throws Exception {
        int scid = report("2022年体检");
        server.grantService(StandIn.MOBILE, "GDSF", 1);
        StandIn.call("method=3337&iSCID=" + scid + "&guid=" + guid);
        server.finishArchiving();
        final BodyCheckArchiveActivity archive = start(BodyCheckArchiveActivity.class, intent(BodyCheckArchiveActivity.class));
        final ListView lv = archive.findViewById(R.id.lvBC);
        StandIn.until(() -> lv.getAdapter().getCount() == 1 && settled(archive));
        archive.findViewById(R.id.btnAskFor).performClick();
        // Unpaid, the same tap opens the apply screen instead of closing the archive.
        StandIn.until(() -> shadowOf(archive).peekNextStartedActivity() != null);
        Intent ask = next(archive, BodyCheckAskForActivity.class);
        assertEquals(2, ask.getIntExtra("FWLB", 0));
        BodyCheckAskForActivity askFor = start(BodyCheckAskForActivity.class, ask);
        assertFalse(askFor.findViewById(R.id.ckbAge).isEnabled());
        askFor.findViewById(R.id.btnOK).performClick();
        // OK without a service shows the confirm-service toast, and method 2031 lists no
        // interpretation.
        assertEquals("请确认具有服务并已选择服务！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, StandIn.call("method=2031&iBGLX=2&startRowIndex=0&maximumRows=10&guid=" + guid).json().getJSONArray("Value").length());
    }

    /** The scheme made with an interpretation is listed and opens its detail. */
    @Test
    public void checkupSchemes() throws Exception {
        int scid = report("2022年体检");
        server.grantService(StandIn.MOBILE, "GDSF", 1);
        StandIn.call("method=3337&iSCID=" + scid + "&guid=" + guid);
        server.finishArchiving();
        server.grantService(StandIn.MOBILE, "PG61", 1);
        // Method 3337 with bPG61=true asks for the interpretation without going through the
        // screens, after which the scheme screen lists one row.
        StandIn.call("method=3337&bPG61=true&guid=" + guid);
        final BodyCheckSchemeActivity schemes = start(BodyCheckSchemeActivity.class, intent(BodyCheckSchemeActivity.class));
        final ListView lv = schemes.findViewById(R.id.lvData);
        StandIn.until(() -> lv.getAdapter().getCount() == 1 && settled(schemes));
        assertEquals("解读人：李营养（营养师）", ((TextView) row(lv, 0).findViewById(R.id.txtName)).getText().toString());
        shadowOf(lv).performItemClick(0);
        // The scheme's detail goes to the design page, while an interpretation's detail goes to
        // the assessment page.
        assertTrue(next(schemes, BCWebViewActivity.class).getStringExtra("url").contains("BodyCheckDesignDetail.aspx?BGID="));
    }
}
