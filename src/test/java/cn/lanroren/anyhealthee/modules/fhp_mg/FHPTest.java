/*
 * Robolectric tests for the metabolic-syndrome dashboard FHPActivity, its assessment screens, paid
 * services, care-team advice and check-ins. Each test restarts StandIn, logs in, seeds readings or
 * services through server calls, and opens the dashboard through FHPModule as the home grid does.
 * Navigation is followed one step at a time: the test takes each recorded start intent, builds
 * that activity from it, and passes results back up with receiveResult. The server field is kept
 * so services can be granted before the dashboard opens, because its paid-service panel and card
 * targets depend on them.
 */
package cn.lanroren.anyhealthee.modules.fhp_mg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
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
import org.robolectric.shadows.ShadowToast;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.doctor.HQASActivity;
import cn.lanroren.anyhealthee.me.diet_exercise.DietSearchActivity;
import cn.lanroren.anyhealthee.modules.punchcard.DietWordActivity;
import cn.lanroren.anyhealthee.modules.punchcard.PunchCardActivity;
import cn.lanroren.anyhealthee.modules.weight_mg.vip_scheme.Data7DietActivity;
import cn.lanroren.anyhealthee.modules.weight_mg.vip_scheme.VipExerciseActivity;
import cn.lanroren.anyhealthee.testing.Screens;
import cn.lanroren.anyhealthee.testing.StandIn;
import cn.lanroren.anyhealthee.web.WebViewActivity;
import standin.server.StandInServer;

/** The metabolic-syndrome dashboard, its assessment, VIP services, health advice and check-ins. */
@RunWith(RobolectricTestRunner.class)
public class FHPTest {
    /**
     * Returned by StandIn.restart and used only to grant paid services to the login's mobile
     * number.
     */
    private StandInServer server;
    private String guid;

    @Before
    public void setUp() throws Exception {
        server = StandIn.restart();
        guid = StandIn.login();
    }

    private static <T extends Activity> T start(Class<T> c, Intent intent) {
        // setup runs the activity through resume, so its first loading calls are already sent when
        // it returns.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /**
     * Takes the next started intent, so each call consumes it, and fails with the expected
     * screen's name if nothing or another screen was started.
     */
    private static Intent next(Activity a, Class<?> expected) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Intent awaitNext(final Activity a, Class<?> expected) throws Exception {
        // Peeking does not take the intent, so the next call that follows still finds it.
        StandIn.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a, expected);
    }

    /** The dashboard as the home grid opens it: FHPModule asks for the latest assessment, then starts FHPActivity. */
    private static FHPActivity openFromHome() throws Exception {
        BaseActivity home = start(BaseActivity.class, new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class));
        FHPModule module = new FHPModule(home);
        // init runs before Open. Open asks the server for the latest assessment before starting
        // the dashboard, so the dashboard's start intent is waited for rather than read at once.
        module.init();
        module.Open("", 0);
        return start(FHPActivity.class, awaitNext(home, FHPActivity.class));
    }

    /** Waits until the screen's calls so far, and those their replies make, are answered (the app's calls run in order). */
    private void drain() {
        // Since replies come back in order, an answer to the first call means the screen's earlier
        // calls are answered; the second call covers the calls those replies made.
        for (int i = 0; i < 2; i++) StandIn.call("method=3164&guid=" + guid);
    }

    /** Readings saved as the health-data input screen saves them (3328). */
    private void measure(String type, String subject, String values) {
        assertTrue(StandIn.call("method=3328&guid=" + guid + "&sType=" + type + "&sSubject=" + subject + "&" + values).json().optBoolean("Result"));
    }

    private void metabolicReadings() {
        // This earlier-dated waist of 95 and the later 92 give the dashboard's change: 95 − 92 =
        // 3.0.
        measure("一般检查", "腰臀围", "WAI=95&HIP=100&dtTime=2024-01-01 08:00:00");
        measure("一般检查", "腰臀围", "WAI=92&HIP=100");
        measure("一般检查", "血压", "SYS=135&DIA=86&PR=72");
        measure("生化检查", "血脂", "TG=1.9&HDL=1.0");
        measure("生化检查", "血糖", "FBS=6.3");
    }

    /**
     * Creates and binds a holder directly, so a row's contents can be read without the
     * RecyclerView laying out its children.
     */
    private static View bound(RecyclerView rv, int position) {
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(position));
        a.bindViewHolder(h, position);
        return h.itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Searches from the decor view, so any view in the activity's window can be found.
        return text(a.getWindow().getDecorView(), id);
    }

    /** After an assessment the dashboard shows its verdict and the latest readings with their change. */
    @Test
    public void dashboard() throws Exception {
        metabolicReadings();
        // An assessment of type 7 is made from the seeded readings before the dashboard opens, so
        // the dashboard has a verdict to show.
        assertEquals(3, StandIn.call("method=3315&iPGLB=7&KHXB=1&AGE=39&guid=" + guid).json().getInt("CLBZ"));
        final FHPActivity fhp = openFromHome();
        // An assessment exists, so the module opens the dashboard without the first-visit flag.
        assertFalse(fhp.getIntent().getBooleanExtra("IsFrist", true));
        // The dashboard opens the help page first; its intent must be taken before the next one
        // can be checked.
        assertEquals(Constant.FHP_HELP_HTTP_URL3, next(fhp, WebViewActivity.class).getStringExtra("url"));
        final RecyclerView rv = fhp.findViewById(R.id.recyclerview);
        StandIn.until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        assertEquals("代谢综合征（5项危险因素）", text(fhp, R.id.tvPGJG));
        View waist = bound(rv, 0);
        // The waist tab shows the latest value, 92.0, and its change of 3.0.
        assertEquals("92.0", text(waist, R.id.tvCValue));
        assertEquals("3.0", text(waist, R.id.tvDValue));
        assertEquals(fhp.getString(R.string.FHP_Abnormal), text(waist, R.id.tvHigt));
        // Switching to the blood-pressure tab rebuilds the list with two items, the first showing
        // systolic 135.
        fhp.findViewById(R.id.rbBP).performClick();
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("135", text(bound(rv, 0), R.id.tvCValue));
        // No services were granted, so the panel offering the paid services stays visible.
        assertEquals(View.VISIBLE, fhp.findViewById(R.id.rlOpenVIP).getVisibility());
    }

    /** First visit: activity level, then the readings; the verdict, the points and the risk analysis follow. */
    @Test
    public void doTheAssessment() throws Exception {
        final FHPActivity fhp = openFromHome();
        // No assessment exists yet, so the first-visit flag is set and the first-visit layout
        // shows.
        assertTrue(fhp.getIntent().getBooleanExtra("IsFrist", false));
        assertEquals(View.VISIBLE, fhp.findViewById(R.id.rlFrist).getVisibility());
        next(fhp, WebViewActivity.class);
        fhp.findViewById(R.id.btnPG).performClick();
        Intent level = awaitNext(fhp, FHPPhysicalActivity.class);

        FHPPhysicalActivity physical = start(FHPPhysicalActivity.class, level);
        // Save stays disabled until an activity level is picked.
        assertFalse(physical.findViewById(R.id.btnSave).isEnabled());
        physical.findViewById(R.id.llBtn_lv2).performClick();
        physical.findViewById(R.id.llBtn_lv4).performClick();
        physical.findViewById(R.id.btnSave).performClick();
        StandIn.until(physical::isFinishing);
        // Returning the level result makes the dashboard start the readings screen with PGLB 7,
        // the same category the 3315 calls use.
        shadowOf(fhp).receiveResult(level, Activity.RESULT_OK, shadowOf(physical).getResultIntent());

        Intent inputIntent = next(fhp, FHPInputActivity.class);
        assertEquals(7, inputIntent.getIntExtra("PGLB", 0));
        final FHPInputActivity input = start(FHPInputActivity.class, inputIntent);
        // The user's basic information must load before the fields are filled.
        StandIn.until(() -> text(input, R.id.tvUserInfo).startsWith("基本信息：男"));
        // Values parallel to ids, matching the seeded readings used in the dashboard test.
        String[] values = {"92", "135", "86", "72", "6.3", "1.0", "1.9"};
        int[] ids = {R.id.edtWAI, R.id.edtSYS, R.id.edtDIA, R.id.edtPR, R.id.edtBS, R.id.edtHDL, R.id.edtTG};
        for (int i = 0; i < ids.length; i++) ((EditText) input.findViewById(ids[i])).setText(values[i]);
        input.findViewById(R.id.btnPG).performClick();
        StandIn.until(input::isFinishing);
        Intent done = shadowOf(input).getResultIntent();
        // Both flags must be set: one asks the dashboard to refresh, the other asks it to show the
        // points prompt.
        assertTrue(done.getBooleanExtra("IsRefresh", false));
        assertTrue(done.getBooleanExtra("bPrompt", false));

        shadowOf(fhp).receiveResult(inputIntent, Activity.RESULT_OK, done);
        // After the assessment, the dashboard opens the second help page rather than the third.
        assertEquals(Constant.FHP_HELP_HTTP_URL2, next(fhp, WebViewActivity.class).getStringExtra("url"));
        StandIn.until(() -> text(fhp, R.id.tvPGJG).length() > 0 && Screens.inDialog(fhp, R.id.tvContent) != null);
        assertEquals("代谢综合征（5项危险因素）", text(fhp, R.id.tvPGJG));
        assertEquals("完成综合代谢征评估\n本次奖励积分: 10分", ((TextView) Screens.inDialog(fhp, R.id.tvContent)).getText().toString());
        // The waist entered on the screen is also saved as a reading, so the waist list's first
        // entry holds 92.
        JSONArray waist = StandIn.call("method=3327&guid=" + guid + "&sType=一般检查&sSubject=腰臀围").json().getJSONArray("Value");
        assertEquals("92", waist.getJSONObject(0).getString("Value"));

        fhp.findViewById(R.id.btnFX).performClick();
        final FHPResultAnalysisActivity analysis = start(FHPResultAnalysisActivity.class, next(fhp, FHPResultAnalysisActivity.class));
        StandIn.until(() -> text(analysis, R.id.tvFData).length() > 0);
        assertEquals("代谢综合征五项危险因素中\n您占了五项", text(analysis, R.id.tvFData));
        // The analysis lists one row for each of the five risk factors.
        assertEquals(5, ((RecyclerView) analysis.findViewById(R.id.rc_CFactor)).getAdapter().getItemCount());
    }

    /** Every reading is needed and none may be 0; nothing is assessed otherwise. */
    @Test
    public void assessmentNeedsEveryReading() throws Exception {
        // Started directly with PGLB 7, since only the input checks are under test here.
        final FHPInputActivity input = start(FHPInputActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FHPInputActivity.class).putExtra("PGLB", 7));
        StandIn.until(() -> text(input, R.id.tvUserInfo).length() > 0);
        input.findViewById(R.id.btnPG).performClick();
        // With every field empty, waist is the first one reported.
        assertEquals("请完善腰围数据！", ShadowToast.getTextOfLatestToast());
        int[] ids = {R.id.edtWAI, R.id.edtSYS, R.id.edtDIA, R.id.edtPR, R.id.edtBS, R.id.edtHDL, R.id.edtTG};
        // Every field is set to 1 and then DIA to 0, so the only check left failing is the zero
        // diastolic value.
        for (int id : ids) ((EditText) input.findViewById(id)).setText("1");
        ((EditText) input.findViewById(R.id.edtDIA)).setText("0");
        input.findViewById(R.id.btnPG).performClick();
        assertEquals("请输入正确的舒张压数据！", ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing());
        // The screen stays open and the server lists no type-7 assessment, so nothing was saved.
        assertEquals(0, StandIn.call("method=3312&iPGLB=7&guid=" + guid).json().getJSONArray("Value").length());
    }

    /** With the diet, exercise and doctor services paid for, the dashboard opens them directly. */
    @Test
    public void vipServicesOpened() throws Exception {
        // Grants the diet, exercise and doctor services to the login's mobile number before the
        // dashboard loads.
        for (String service : new String[]{"CJLB11", "CJLB21", "FWXM11"}) server.grantService(StandIn.MOBILE, service, -1);
        final FHPActivity fhp = openFromHome();
        next(fhp, WebViewActivity.class);
        // Draining waits for the service state to load before the offer panel is checked.
        drain();
        assertEquals(View.GONE, fhp.findViewById(R.id.rlOpenVIP).getVisibility());
        int[] cards = {R.id.llSS, R.id.llYD, R.id.llDocZX, R.id.llHealthJY};
        // Screens parallel to cards: each card must open its service, with advice going to the
        // advice list.
        Class<?>[] screens = {Data7DietActivity.class, VipExerciseActivity.class, HQASActivity.class, FHPMyHealthAdviceActivity.class};
        for (int i = 0; i < cards.length; i++) {
            fhp.findViewById(cards[i]).performClick();
            next(fhp, screens[i]);
        }
    }

    /** An unpaid service opens the offer with its purchase page instead of the service. */
    @Test
    public void unpaidServiceOffersPurchase() throws Exception {
        final FHPActivity fhp = openFromHome();
        next(fhp, WebViewActivity.class);
        drain();
        assertEquals(View.VISIBLE, fhp.findViewById(R.id.rlOpenVIP).getVisibility());
        fhp.findViewById(R.id.llSS).performClick();
        Intent open = next(fhp, FHPOpenVipServiceActivity.class);
        // VipType 11 matches service CJLB11, which the purchase link also names.
        assertEquals(11, open.getIntExtra("VipType", 0));
        assertTrue(open.getStringExtra("sVipSSURL").endsWith("web/buy.html?fw=CJLB11"));
        fhp.findViewById(R.id.llHealthJY).performClick();
        // The advice card leads to the same offer screen, with VipType 100.
        assertEquals(100, next(fhp, FHPOpenVipServiceActivity.class).getIntExtra("VipType", 0));

        FHPOpenVipServiceActivity offerScreen = start(FHPOpenVipServiceActivity.class, open);
        assertEquals(View.GONE, offerScreen.findViewById(R.id.btnHistory).getVisibility());
        offerScreen.findViewById(R.id.imgBack).performClick();
        // The default is true, so a missing extra fails as well as a true one.
        assertFalse(shadowOf(offerScreen).getResultIntent().getBooleanExtra("IsRefresh", true));
        // Service 11 is checked on the server once the offer screen has closed.
        assertEquals(3002, StandIn.call("method=3713&iCJLB=11&guid=" + guid).code);
    }

    /** The care team's advice after an assessment is listed and read in full. */
    @Test
    public void personalHealthAdvice() throws Exception {
        server.grantService(StandIn.MOBILE, "FWXM11", -1);
        metabolicReadings();
        // The assessment gives the care team's advice a source, so the list has an entry to show.
        StandIn.call("method=3315&iPGLB=7&KHXB=1&AGE=39&guid=" + guid);
        final FHPMyHealthAdviceActivity list = start(FHPMyHealthAdviceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FHPMyHealthAdviceActivity.class));
        final RecyclerView rv = list.findViewById(R.id.recyclerview);
        // Three items: the header, one advice row and the footer, so the advice sits at position
        // 1.
        StandIn.until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3);   // header, the advice, footer
        View row = bound(rv, 1);
        // The label prefix is removed so only the author's name is compared.
        assertEquals("陈医生", text(row, R.id.tvYHXM).replace("制定者：", ""));
        row.findViewById(R.id.tvLookUp).performClick();
        Intent detail = next(list, FHPMyHealthAdviceXQActivity.class);

        final FHPMyHealthAdviceXQActivity xq = start(FHPMyHealthAdviceXQActivity.class, detail);
        StandIn.until(() -> xq.findViewById(R.id.tvJKYJ).getVisibility() == View.VISIBLE);
        // The same advice is fetched by the id the list passed on, and its full HFJY text must be
        // what the detail screen shows.
        JSONObject advice = StandIn.call("method=2043&sHFID=" + detail.getStringExtra("sHFID") + "&guid=" + guid).json();
        assertEquals(advice.getString("HFJY"), text(xq, R.id.tvJKYJ));
        assertTrue(text(xq, R.id.tvJKYJ).contains("腰围超标"));
        assertEquals("制定者：陈医生", text(xq, R.id.tvYHXM));
    }

    /** The check-in cards open the punch card; a meal logged there shows in today's diet energy back on the dashboard. */
    @Test
    public void checkInFromDashboard() throws Exception {
        final FHPActivity fhp = openFromHome();
        next(fhp, WebViewActivity.class);
        final TextView diet = fhp.findViewById(R.id.tvDiet);
        // Waiting for "0" makes sure today's diet energy has loaded, so the later change comes
        // from the logged meal.
        StandIn.until(() -> "0".equals(diet.getText().toString()));
        fhp.findViewById(R.id.rlYDDK).performClick();
        // The exercise card sends index 1 and the diet card sends 0.
        assertEquals(1, next(fhp, PunchCardActivity.class).getIntExtra("mIndex", -1));
        fhp.findViewById(R.id.rlSSDK).performClick();
        Intent punchIntent = next(fhp, PunchCardActivity.class);
        assertEquals(0, punchIntent.getIntExtra("mIndex", -1));

        final PunchCardActivity punch = Screens.start(PunchCardActivity.class, punchIntent);
        StandIn.until(() -> text(punch, R.id.txtSSRL).length() > 0);   // the day's totals
        punch.findViewById(R.id.rel_foodrecord_word).performClick();
        Intent wordIntent = shadowOf(punch).getNextStartedActivityForResult().intent;
        final DietWordActivity word = Screens.start(DietWordActivity.class, wordIntent);
        final ExpandableListView meals = word.findViewById(R.id.expandableListView);
        // Six meal groups must load before laying out, so the first group's child view exists to
        // click.
        StandIn.until(() -> meals.getExpandableListAdapter().getGroupCount() == 6);
        Screens.layout(word);
        meals.getChildAt(0).findViewById(R.id.txtAdd).performClick();   // 早餐 +
        Intent searchIntent = shadowOf(word).getNextStartedActivityForResult().intent;
        final DietSearchActivity search = Screens.start(DietSearchActivity.class, searchIntent);
        search.findViewById(R.id.rlSearch1).performClick();
        ((EditText) search.findViewById(R.id.etSearch)).setText("米饭");
        search.findViewById(R.id.txtBtn).performClick();
        final ListView foods = search.findViewById(R.id.lvDietAdd);
        StandIn.until(() -> foods.getCount() > 0);
        foods.performItemClick(null, 0, 0);
        // Idling shows the portion dialog that the food click opens.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Screens.scrollRuler(Screens.inDialog(search, R.id.diet_scroll), 50);   // 100 g
        Screens.inDialog(search, R.id.tvSave).performClick();
        StandIn.until(() -> "添加成功，您可以继续添加记录".equals(ShadowToast.getTextOfLatestToast()));

        // Closing each screen in turn and passing its result to the screen below carries the
        // change back to the dashboard.
        search.findViewById(R.id.imgBack).performClick();   // each screen hands its own result back
        shadowOf(word).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        word.findViewById(R.id.imgBack).performClick();
        shadowOf(punch).receiveResult(wordIntent, shadowOf(word).getResultCode(), shadowOf(word).getResultIntent());
        punch.findViewById(R.id.imgBack).performClick();
        shadowOf(fhp).receiveResult(punchIntent, shadowOf(punch).getResultCode(), shadowOf(punch).getResultIntent());
        // The dashboard's diet energy must now show the meal's 116 kcal.
        StandIn.until(() -> "116".equals(diet.getText().toString()));   // 米饭, 116 kcal per 100 g
    }
}
