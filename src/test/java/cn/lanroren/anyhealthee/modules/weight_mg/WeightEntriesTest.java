package cn.lanroren.anyhealthee.modules.weight_mg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.device.lss5.s5MeasureActivity;
import cn.lanroren.anyhealthee.testing.StandIn;

/** From the weight screen: measuring with the S5 Wi-Fi scale (DV3) and the history trend charts. */
@RunWith(RobolectricTestRunner.class)
public class WeightEntriesTest {
    private String guid;

    @Before
    public void setUp() throws Exception {
        StandIn.restart();
        guid = StandIn.login();
    }

    private static PopupWindow latestPopup() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void measureWithTheBoundS5Scale() throws Exception {
        // The scale as Bind_s5_Activity stores it once the vendor cloud has bound it.
        DataHelper.insertDeviceInfo(RuntimeEnvironment.getApplication(), "LS_S5体质秤", "LS_S5", "S50F9E8D7C_0",
                "device_10.png", "fat", "24-03-01");
        WeightActivity weight = Robolectric.buildActivity(WeightActivity.class).setup().get();
        while (shadowOf(weight).getNextStartedActivity() != null) {
            // screens the weight page opens by itself
        }
        weight.findViewById(R.id.btnInput).performClick();
        latestPopup().getContentView().findViewById(R.id.imgMeasure).performClick();
        Intent intent = shadowOf(weight).getNextStartedActivity();
        assertEquals(s5MeasureActivity.class.getName(), intent.getComponent().getClassName());

        s5MeasureActivity measure = Robolectric.buildActivity(s5MeasureActivity.class, intent).setup().get();
        measure.findViewById(R.id.btnOpe).performClick();
        StandIn.until(() -> "2".equals(measure.findViewById(R.id.btnOpe).getTag()));
        String slot = "method=2161&guid=" + guid + "&iSBLX=77&asSBBH=S50F9E8D7C_0";
        assertEquals(1, StandIn.call(slot).json().getJSONArray("Value").length());
        measure.findViewById(R.id.btnOpe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.until(measure::isFinishing);
        assertTrue(shadowOf(measure).getResultIntent().getBooleanExtra("IsRefresh", false));
        assertEquals(0, StandIn.call(slot).json().getJSONArray("Value").length());
    }

    @Test
    public void historyTrendFromTheMenu() throws Exception {
        WeightActivity weight = Robolectric.buildActivity(WeightActivity.class).setup().get();
        while (shadowOf(weight).getNextStartedActivity() != null) {
            // screens the weight page opens by itself
        }
        weight.findViewById(R.id.imgOpe).performClick();
        latestPopup().getContentView().findViewById(R.id.linearL_HistoryTrend).performClick();
        Intent intent = shadowOf(weight).getNextStartedActivity();
        assertEquals(WeightHistoricaltrendActivity.class.getName(), intent.getComponent().getClassName());

        WeightHistoricaltrendActivity trend = Robolectric.buildActivity(WeightHistoricaltrendActivity.class, intent).setup().get();
        TabLayout tabs = trend.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(trend.getString(R.string.WAI_HIP), tabs.getTabAt(1).getText().toString());
    }
}
