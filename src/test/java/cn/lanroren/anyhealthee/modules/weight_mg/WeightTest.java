/*
 * Exercises the weight-management screens end to end against the StandIn server, with Robolectric
 * building each activity. Most tests seed records with method=2011 calls before a screen opens and
 * wait with StandIn.until for the screen's server replies to show. They then assert on its views
 * or read stored data back with method=2012 and other queries. Screens that start other screens
 * are followed through next, which waits for the started intent. page selects a pager tab, text
 * reads a TextView and now builds the dtTime stamps. setUp gives every test a restarted server, a
 * fresh login and a reset DialogUtil.
 */
package cn.lanroren.anyhealthee.modules.weight_mg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import standin.server.StandInServer;

import java.util.List;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.modules.weight_mg.datadetails.WeightDataDetailsActivity;
import cn.lanroren.anyhealthee.testing.Screens;
import cn.lanroren.anyhealthee.testing.StandIn;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.WheelView;

/** Weight management against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WeightTest {
    /**
     * Login token; every query and seeded record below is keyed to it.
     */
    private String guid;
    /**
     * Kept from the restart so that tests can grant services on this server.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.restart();
        guid = StandIn.login();
        // DialogUtil finds the activity of a base-context view by the resumes it has seen since its first use,
        // which in the app comes with the first progress dialog before these screens.
        DialogUtil.removeDialog(RuntimeEnvironment.getApplication());
    }

    /** The next activity the screen started, waiting for the server reply that starts it. */
    static Intent next(final Activity a) throws Exception {
        // peek leaves the intent queued, so the wait does not consume it. get then removes it, and
        // the next call sees the next intent.
        StandIn.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** The module finds the profile incomplete; the form saves sex, birthday, height, waist and hip and opens the dashboard. */
    @Test
    public void completeProfileThenWeight() throws Exception {
        // The module is opened from a host activity, and the screen it starts is read from that
        // host's queue.
        BaseActivity host = Robolectric.buildActivity(EmptyVipSchemeActivity.class).setup().get();
        WeightModule module = new WeightModule(host);
        module.init();
        module.Open("", 1);
        Intent form = next(host);
        assertEquals(PerfectWeightInfoActivity.class.getName(), form.getComponent().getClassName());

        PerfectWeightInfoActivity a = Robolectric.buildActivity(PerfectWeightInfoActivity.class, form).setup().get();
        // The form opens with 170.0 in the height field.
        assertEquals("170.0", ((EditText) a.findViewById(R.id.edtHeight)).getText().toString());
        a.findViewById(R.id.txtKHXB).performClick();
        // Idles the main looper so the dialog the click opens is in place before Screens looks
        // inside it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Item 1 of the sex wheel; the profile later reads "女" back for it.
        Screens.<WheelView>inDialog(a, R.id.wheelString).setCurrentItem(1);
        Screens.inDialog(a, R.id.btnOK).performClick();
        a.findViewById(R.id.txtAge).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Year item 90 yields a 1990 birthday, so the wheel's years start at 1900.
        Screens.<WheelView>inDialog(a, R.id.wheelDateYear).setCurrentItem(90);
        Screens.inDialog(a, R.id.btnOK).performClick();
        String birthday = ((TextView) a.findViewById(R.id.txtAge)).getText().toString();
        // Only the year is fixed. Month and day stay at the wheels' defaults, so the shown text is
        // kept and compared with the server later.
        assertTrue(birthday, birthday.startsWith("1990-"));
        ((EditText) a.findViewById(R.id.edtHeight)).setText("165");
        ((EditText) a.findViewById(R.id.edtWAI)).setText("78");
        ((EditText) a.findViewById(R.id.edtHIP)).setText("96");
        // Saving is followed by a start of WeightActivity, which next waits for.
        a.findViewById(R.id.btnSave).performClick();
        assertEquals(WeightActivity.class.getName(), next(a).getComponent().getClassName());

        JSONObject profile = StandIn.call("method=3021&guid=" + guid).json();
        assertEquals("女", profile.getString("sex"));
        assertEquals(birthday, profile.getString("birthdate"));
        assertEquals(165, profile.getDouble("height"), 0);
        // The waist and hip are read back as an iSJLX=8 record.
        JSONObject waist = StandIn.call("method=2012&guid=" + guid + "&iSJLX=8&iGetType=6").json();
        assertEquals(78, waist.getDouble("WAI"), 0);
        assertEquals(96, waist.getDouble("HIP"), 0);
    }

    /**
     * The current local time shifted back by whole days, formatted with seconds as the dtTime
     * parameters carry it. Calendar.add rolls over month and year boundaries, so 1 on the first of
     * a month gives the last day of the month before.
     */
    static String now(int daysBack) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DAY_OF_YEAR, -daysBack);
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
    }

    /** The view of the pager page at index, after selecting its tab. */
    static View page(Activity a, int index) {
        ((android.support.design.widget.TabLayout) a.findViewById(R.id.tabs)).getTabAt(index).select();
        // Idles so that the tab selection and the page it brings up are processed before the view
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) a.findViewById(R.id.vPager);
        // Reads the view of the fragment the adapter returns for the index; the cast requires a
        // FragmentPagerAdapter.
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException if the view with this id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The dashboard shows the latest weight, BMI and body fat, the BMI trend, and today's plans of the opened services. */
    @Test
    public void dashboardShowsLatestTrendAndPlans() throws Exception {
        // Two weight records a day apart, 74 then 72, followed by a body record for today carrying
        // PBF 0.24.
        StandIn.call("method=2011&iSJLX=6&iSBLX=0&iXM=1&guid=" + guid + "&HEI=170&WEI=74&dtTime=" + now(1));
        StandIn.call("method=2011&iSJLX=6&iSBLX=0&iXM=1&guid=" + guid + "&HEI=170&WEI=72&dtTime=" + now(0));
        StandIn.call("method=2011&iSJLX=7&iSBLX=0&iXM=1&guid=" + guid + "&HEI=170&WEI=72&PBF=0.24&dtTime=" + now(0));
        // Grants CJLB12 and CJLB22 to the test user, with -1 as the last argument, so the diet and
        // exercise cards have plan texts to fill.
        server.grantService(StandIn.MOBILE, "CJLB12", -1);
        server.grantService(StandIn.MOBILE, "CJLB22", -1);
        final WeightActivity a = Robolectric.buildActivity(WeightActivity.class).setup().get();
        // Waits until the weight, the diet calories and the exercise item have all been filled in.
        StandIn.until(() -> text(a, R.id.txtLeftValue).length() > 0 && text(a, R.id.txtJSSRL).length() > 0
                && text(a, R.id.txtJSXM).length() > 0);

        // The newer record is shown: 72, not yesterday's 74.
        assertEquals("72.0", text(a, R.id.txtLeftValue));
        assertEquals("BMI", text(a, R.id.txtMiddleDes));
        // 24.9 is 72 / 1.70² = 24.91 to one decimal.
        assertEquals("24.9", text(a, R.id.txtMiddleValue));
        assertEquals("超重", text(a, R.id.txtJG));
        // PBF 0.24 is shown as the percentage 24.0.
        assertEquals("24.0", text(a, R.id.txtRightValue));
        List<com.github.mikephil.charting.data.Entry> trend =
                ((com.github.mikephil.charting.charts.LineChart) a.findViewById(R.id.lineChart)).getData().getDataSetByIndex(0).getYVals();
        // One point per weight record.
        assertEquals(2, trend.size());
        // The first point is the older 74 kg record, plotted to two places: 74 / 1.70² = 25.6055
        // becomes 25.61, which the 0.001 tolerance requires.
        assertEquals(25.61f, trend.get(0).getVal(), 0.001f);

        JSONObject plan = StandIn.call("method=3717&guid=" + guid).json();
        double kcal = 0;
        for (String meal : new String[]{"SSCB1", "SSCB3", "SSCB5"}) {
            // Sums SSRL over every item of the three meal arrays SSCB1, SSCB3 and SSCB5 in the
            // user's plan.
            for (int i = 0; i < plan.getJSONArray(meal).length(); i++) kcal += plan.getJSONArray(meal).getJSONObject(i).getDouble("SSRL");
        }
        // The screen shows that total rounded to a whole number, followed by "kcal".
        assertEquals(Math.round(kcal) + "kcal", text(a, R.id.txtJSSRL));
        JSONObject exercise = StandIn.call("method=3821&guid=" + guid + "&bGetLast=true").json();
        // The exercise item shown is the YDMC of the first LLYD entry; the calorie text uses LLXH
        // followed by "Kcal".
        assertEquals(exercise.getJSONArray("LLYD").getJSONObject(0).getString("YDMC"), text(a, R.id.txtJSXM));
        assertEquals(exercise.getInt("LLXH") + "Kcal", text(a, R.id.txtRLXH));
    }

    /** A weight with body fat typed on the entry screen is stored with its BMI, and the dashboard reloads it. */
    @Test
    public void recordWeightByHand() throws Exception {
        // Seeds a waist and hip record before the dashboard opens.
        StandIn.call("method=2011&iSJLX=8&iSBLX=0&iXM=1&guid=" + guid + "&WAI=80&HIP=96");
        final WeightActivity w = Robolectric.buildActivity(WeightActivity.class).setup().get();
        // Waits for the dashboard's first load before using its input popup.
        StandIn.until(() -> text(w, R.id.txtLeftValue).length() > 0);
        w.findViewById(R.id.btnInput).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.imgInputWeight).performClick();
        // The entry screen is started for a result, which is delivered back to the dashboard by
        // hand below.
        ShadowActivity.IntentForResult start = shadowOf(w).getNextStartedActivityForResult();
        assertEquals(InputWeightActivity.class.getName(), start.intent.getComponent().getClassName());

        final InputWeightActivity a = Robolectric.buildActivity(InputWeightActivity.class, start.intent).setup().get();
        ((EditText) a.findViewById(R.id.edtWeight)).setText("68.5");
        ((EditText) a.findViewById(R.id.edtPBF)).setText("22");
        a.findViewById(R.id.btnSave).performClick();
        // The toast confirms the save; the wait polls until it appears.
        StandIn.until(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject weight = StandIn.call("method=2012&guid=" + guid + "&iSJLX=6&iGetType=6").json();
        assertEquals(68.5, weight.getDouble("WEI"), 0);
        // 23.7 matches 68.5 / 1.70² ≈ 23.70.
        assertEquals(23.7, weight.getDouble("BMI"), 0);
        // The 22 typed as body fat is stored as 0.22.
        assertEquals(0.22, StandIn.call("method=2012&guid=" + guid + "&iSJLX=7&iGetType=6").json().getDouble("PBF"), 1e-6);

        a.findViewById(R.id.imgBack).performClick();
        // Robolectric does not pass a result between activities it built separately, so the entry
        // screen's result code and intent are handed to the dashboard with receiveResult.
        shadowOf(w).receiveResult(start.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        // After the result the dashboard reloads and shows the new weight.
        StandIn.until(() -> "68.5".equals(text(w, R.id.txtLeftValue)));
        // The stored 0.22 is shown as 22.0.
        assertEquals("22.0", text(w, R.id.txtRightValue));
    }

    /** The module sends a user whose sex and birthday are known but who has no waist record (2002) to the form. */
    @Test
    public void moduleWithoutWaistRecordOpensForm() throws Exception {
        ShareUtil prefs = new ShareUtil(RuntimeEnvironment.getApplication(), "SFAnyhealthEE");
        // Sex and birthday are set in the preferences, but no waist record is seeded.
        prefs.setIntValue("khxb", 1);
        prefs.setStringValue("birthDay", "1985-05-05");
        BaseActivity host = Robolectric.buildActivity(EmptyVipSchemeActivity.class).setup().get();
        WeightModule module = new WeightModule(host);
        module.init();
        module.Open("", 1);
        assertEquals(PerfectWeightInfoActivity.class.getName(), next(host).getComponent().getClassName());
    }

    /** Empty or zero entries are refused with a message and nothing is stored. */
    @Test
    public void emptyEntriesAreRefused() throws Exception {
        // The form is built with HEI, KHXB and CSRQ extras and only the waist is typed, so the hip
        // is missing.
        PerfectWeightInfoActivity form = Robolectric.buildActivity(PerfectWeightInfoActivity.class,
                new Intent().putExtra("HEI", "170").putExtra("KHXB", 1).putExtra("CSRQ", "1985-05-05")).setup().get();
        ((EditText) form.findViewById(R.id.edtWAI)).setText("80");
        form.findViewById(R.id.btnSave).performClick();
        // The refusal shows up as the latest toast.
        assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());

        // Built with no intent; saving with the weight field empty is refused.
        InputWeightActivity a = Robolectric.buildActivity(InputWeightActivity.class).setup().get();
        a.findViewById(R.id.btnSave).performClick();
        assertEquals("请输入正确的体重", ShadowToast.getTextOfLatestToast());
        // Page 1 is the waist-and-hip entry.
        View waiHip = page(a, 1);
        ((EditText) waiHip.findViewById(R.id.edtWai)).setText("80");
        ((EditText) waiHip.findViewById(R.id.edtHip)).setText("0");
        // A hip of 0 is refused as well, not only an empty one.
        waiHip.findViewById(R.id.btnSave).performClick();
        assertEquals("请输入正确的臀围", ShadowToast.getTextOfLatestToast());
        // The save button stays enabled after a refusal.
        assertTrue(waiHip.findViewById(R.id.btnSave).isEnabled());
        StandIn.Reply none = StandIn.call("method=2012&guid=" + guid + "&iSJLX=8&iGetType=6");
        // Code 2002 on the waist query shows that no waist record was stored.
        assertEquals(2002, none.code);
    }

    /** The body-composition details grade the latest body fat; its history lists both readings. */
    @Test
    public void bodyCompositionDetailsAndHistory() throws Exception {
        ShareUtil prefs = new ShareUtil(RuntimeEnvironment.getApplication(), "SFAnyhealthEE");
        prefs.setIntValue("khxb", 1);
        prefs.setStringValue("birthDay", "1985-05-05");
        // Two body records two days apart, both with iSBLX=75: PBF 0.26 first, then 0.24 today.
        StandIn.call("method=2011&iSJLX=7&iSBLX=75&iXM=1&guid=" + guid + "&HEI=170&WEI=74&PBF=0.26&BMR=1600&dtTime=" + now(2));
        StandIn.call("method=2011&iSJLX=7&iSBLX=75&iXM=1&guid=" + guid + "&HEI=170&WEI=72&PBF=0.24&BMR=1580&dtTime=" + now(0));
        final WeightDataDetailsActivity a = Robolectric.buildActivity(WeightDataDetailsActivity.class).setup().get();
        // Waits for the data area to show and for more than 3 tabs, so that page 3 exists.
        StandIn.until(() -> a.findViewById(R.id.linearL_Data).getVisibility() == View.VISIBLE
                && ((android.support.design.widget.TabLayout) a.findViewById(R.id.tabs)).getTabCount() > 3);
        View pbf = page(a, 3);
        // The latest body fat, 0.24, is shown as 24.0 and graded.
        assertEquals("24.0", ((TextView) pbf.findViewById(R.id.txtData)).getText().toString());
        assertEquals("正常", ((TextView) pbf.findViewById(R.id.txtDes)).getText().toString());

        a.findViewById(R.id.txtContent).performClick();
        Intent history = shadowOf(a).getNextStartedActivity();
        // The history opens on the same tab, 3.
        assertEquals(3, history.getIntExtra("SelectedTabPosition", -1));
        final WeightDataHistoryActivity h = Robolectric.buildActivity(WeightDataHistoryActivity.class, history).setup().get();
        final android.widget.ListView list = (android.widget.ListView) h.findViewById(R.id.lstData);
        // Two rows, one per reading.
        StandIn.until(() -> list.getAdapter().getCount() == 2);
        assertEquals("体脂率(%)", text(h, R.id.txtType));
        View first = list.getAdapter().getView(0, null, list), last = list.getAdapter().getView(1, null, list);
        // The first row is the older reading, shown as the raw fraction 0.26 rather than a
        // percentage.
        assertEquals("0.26", ((TextView) first.findViewById(R.id.txtMeasureValue)).getText().toString());
        String shown = ((TextView) last.findViewById(R.id.txtMeasureDate)).getText().toString();
        // Compares only the first 13 characters, the date and the hour.
        assertTrue(shown, shown.startsWith(now(0).substring(0, 13)));   // the screen counts whole hours from the range start
    }

    /** A 70-year-old's basal metabolism and a visceral fat level between whole numbers are graded in their bands. */
    @Test
    public void bodyCompositionDetailsGradeTheBandEdges() throws Exception {
        ShareUtil prefs = new ShareUtil(RuntimeEnvironment.getApplication(), "SFAnyhealthEE");
        prefs.setIntValue("khxb", 1);
        // The birthday is 70 years and 10 days ago, so the age is 70 on any run date.
        prefs.setStringValue("birthDay", java.time.LocalDate.now().minusYears(70).minusDays(10).toString());
        // A single body record with BMR 1300 and VL 14.5, the latter between whole numbers.
        StandIn.call("method=2011&iSJLX=7&iSBLX=75&iXM=1&guid=" + guid + "&HEI=170&WEI=72&PBF=0.24&BMR=1300&VL=14.5&dtTime=" + now(0));
        final WeightDataDetailsActivity a = Robolectric.buildActivity(WeightDataDetailsActivity.class).setup().get();
        // Waits for more than 8 tabs so that page 8 exists.
        StandIn.until(() -> a.findViewById(R.id.linearL_Data).getVisibility() == View.VISIBLE
                && ((android.support.design.widget.TabLayout) a.findViewById(R.id.tabs)).getTabCount() > 8);
        // Pages 2 and 8 carry the grades for these values.
        assertEquals("达标", ((TextView) page(a, 2).findViewById(R.id.txtDes)).getText().toString());
        assertEquals("偏高", ((TextView) page(a, 8).findViewById(R.id.txtDes)).getText().toString());
    }

    /** The advice screen shows the weight verdict and advice; the central-obesity screen the waist verdict and shape. */
    @Test
    public void weightAndCentralObesityAdvice() throws Exception {
        // Parameters shared by both assessment requests.
        String body = "&guid=" + guid + "&HEI=170&WEI=72&KHXB=1&CSRQ=1985-05-05&AGE=40";
        // One call string holding two method lines joined by CRLF; the second line, with iPGLB=2,
        // adds WAI 92 and HIP 98.
        StandIn.call("method=3315&iPGLB=1" + body + "\r\nmethod=3315&iPGLB=2" + body + "&WAI=92&HIP=98");
        final WeightActivity w = Robolectric.buildActivity(WeightActivity.class).setup().get();
        // Opens the advice screen; next waits until it has been started.
        w.findViewById(R.id.linearL_promote_suggest).performClick();
        final PromoteAdviceActivity advice = Robolectric.buildActivity(PromoteAdviceActivity.class, next(w)).setup().get();
        StandIn.until(() -> text(advice, R.id.txtPGJL).length() > 0);
        assertEquals("偏胖", text(advice, R.id.txtPGJL));
        assertEquals("您的体重已超标", text(advice, R.id.txtPGGY));
        // The advice is laid out in linearL_root, which must hold at least one child.
        assertTrue(((android.view.ViewGroup) advice.findViewById(R.id.linearL_root)).getChildCount() > 0);

        w.findViewById(R.id.linearL_zxxfp).performClick();
        final CentralObesityActivity obesity = Robolectric.buildActivity(CentralObesityActivity.class, next(w)).setup().get();
        StandIn.until(() -> text(obesity, R.id.txtWaiBar).length() > 0);
        assertEquals("苹果型身材", text(obesity, R.id.txtCentralObesityFG));
        // 0.94 is 92 / 98 ≈ 0.939 to two places.
        assertEquals("中心型肥胖，腰臀比0.94", text(obesity, R.id.txtCentralObesityPGJG));
        assertEquals("92", text(obesity, R.id.txtWaiBar));
        // The body image is checked by the resource it was created from.
        assertEquals(R.mipmap.body_5, shadowOf(((android.widget.ImageView) obesity.findViewById(R.id.imgBody)).getDrawable()).getCreatedFromResId());
    }

    /** The health-video entry opens the bridge web page on the video address. */
    @Test
    public void healthVideos() throws Exception {
        WeightActivity w = Robolectric.buildActivity(WeightActivity.class).setup().get();
        w.findViewById(R.id.linearL_JKSP).performClick();
        // The video entry starts the web page at once, so the intent is read without waiting.
        Intent video = shadowOf(w).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(cn.lanroren.anyhealthee.web.BridgeWebViewActivity.class, video).setup().get();
        // The WebView is found by searching the window's whole view tree.
        android.webkit.WebView web = findWebView(page.getWindow().getDecorView());
        assertEquals(cn.lanroren.anyhealthee.base.Constant.Video_URL, shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Depth-first in child order. It checks the view itself before its children, returns the first
     * WebView found, and returns null if the tree holds none.
     */
    static android.webkit.WebView findWebView(View v) {
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.webkit.WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /** The trend screen charts weight, fat and muscle mass of the week, and waist and hip. */
    @Test
    public void weightAndWaistHipTrends() throws Exception {
        // One body record three days back with PBF 0.25 and SLM 52, two weight records from three
        // days back and today, and a waist and hip record from yesterday.
        StandIn.call("method=2011&iSJLX=7&iSBLX=75&iXM=1&guid=" + guid + "&HEI=170&WEI=74&PBF=0.25&SLM=52&dtTime=" + now(3));
        StandIn.call("method=2011&iSJLX=6&iSBLX=0&iXM=1&guid=" + guid + "&HEI=170&WEI=73&dtTime=" + now(3));
        StandIn.call("method=2011&iSJLX=6&iSBLX=0&iXM=1&guid=" + guid + "&HEI=170&WEI=72&dtTime=" + now(0));
        StandIn.call("method=2011&iSJLX=8&iSBLX=0&iXM=1&guid=" + guid + "&WAI=88&HIP=97&dtTime=" + now(1));
        WeightHistoricaltrendActivity a = Robolectric.buildActivity(WeightHistoricaltrendActivity.class).setup().get();
        final android.view.ViewGroup weight = (android.view.ViewGroup) a.findViewById(R.id.weightChartLayout);
        // Waits until the chart view has been added to its layout.
        StandIn.until(() -> weight.getChildCount() > 0);
        List<org.achartengine.GraphicalView.Series> series = ((org.achartengine.GraphicalView) weight.getChildAt(0)).getSeries();
        // Two points in the weight series, one per weight record; the second, 72, is today's.
        assertEquals(2, series.get(0).y.length);
        assertEquals(72, series.get(0).y[1], 0);
        // Fat mass is derived from the body record: 74 × 0.25 = 18.5.
        assertEquals(18.5, series.get(1).y[0], 0);
        // Muscle is SLM as stored, 52.
        assertEquals(52, series.get(2).y[0], 0);

        final View waiHip = page(a, 1);
        // The waist-and-hip chart is on page 1 and is filled only after that page is selected, so
        // the test waits for it too.
        StandIn.until(() -> ((android.view.ViewGroup) waiHip.findViewById(R.id.waihipChartLayout)).getChildCount() > 0);
        series = ((org.achartengine.GraphicalView) ((android.view.ViewGroup) waiHip.findViewById(R.id.waihipChartLayout)).getChildAt(0)).getSeries();
        // Waist 88 and hip 97 come from the single waist record.
        assertEquals(88, series.get(0).y[0], 0);
        assertEquals(97, series.get(1).y[0], 0);
    }

    /** Unpaid plans: the dashboard says so, and the diet and exercise cards open the purchase screen of their plan. */
    @Test
    public void unpaidPlansOpenPurchase() throws Exception {
        final WeightActivity w = Robolectric.buildActivity(WeightActivity.class).setup().get();
        // Waits for the unpaid text to load; this test grants no service.
        StandIn.until(() -> text(w, R.id.txtNoVipYDCJ).length() > 0);
        assertEquals("您尚未开通VIP服务!", text(w, R.id.txtNoVipSSCJ));
        w.findViewById(R.id.linearL_vip_diet).performClick();
        // The diet card passes VipType 12.
        assertEquals(12, shadowOf(w).getNextStartedActivity().getIntExtra("VipType", 0));
        w.findViewById(R.id.linearL_vip_exercise).performClick();
        Intent open = shadowOf(w).getNextStartedActivity();
        assertEquals(cn.lanroren.anyhealthee.modules.weight_mg.vip_scheme.OpenServiceActivity.class.getName(), open.getComponent().getClassName());
        // The exercise card opens OpenServiceActivity with VipType 22.
        assertEquals(22, open.getIntExtra("VipType", 0));
    }
}
