package cn.lanroren.anyhealthee.modules.promote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.modules.Imodule;
import cn.lanroren.anyhealthee.modules.weight_mg.EmptyVipSchemeActivity;
import cn.lanroren.anyhealthee.modules.weight_mg.vip_scheme.Data7DietActivity;
import cn.lanroren.anyhealthee.modules.weight_mg.vip_scheme.OpenServiceActivity;
import cn.lanroren.anyhealthee.modules.weight_mg.vip_scheme.VipExerciseActivity;
import cn.lanroren.anyhealthee.testing.StandIn;
import standin.server.StandInServer;

/** The diet and sport services of the home grid: opened plans, and the purchase page while unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PromoteModulesTest {
    private StandInServer server;
    private BaseActivity host;

    @Before
    public void setUp() throws Exception {
        server = StandIn.restart();
        StandIn.login();
        host = Robolectric.buildActivity(EmptyVipSchemeActivity.class).setup().get();
    }

    /** Opens the module as the home grid does and returns the screen it starts. */
    private Intent open(Imodule module) throws Exception {
        module.init();
        module.Open("", 1);
        StandIn.until(() -> shadowOf(host).peekNextStartedActivity() != null);
        return shadowOf(host).getNextStartedActivity();
    }

    /** With the diet service, the diet module opens the 7-day plan. */
    @Test
    public void dietServiceOpensPlan() throws Exception {
        server.grantService(StandIn.MOBILE, "CJLB11", 1);
        assertEquals(Data7DietActivity.class.getName(), open(new DietModule(host)).getComponent().getClassName());
    }

    /** With the sport service, the sport module opens the exercise plan. */
    @Test
    public void sportServiceOpensPlan() throws Exception {
        server.grantService(StandIn.MOBILE, "CJLB22", -1);
        assertEquals(VipExerciseActivity.class.getName(), open(new SportModule(host)).getComponent().getClassName());
    }

    /** Without a paid service both modules open the purchase screen of their plan instead. */
    @Test
    public void unpaidServicesOpenPurchase() throws Exception {
        Intent diet = open(new DietModule(host));
        assertEquals(OpenServiceActivity.class.getName(), diet.getComponent().getClassName());
        assertEquals(12, diet.getIntExtra("VipType", 0));
        Intent sport = open(new SportModule(host));
        assertEquals(OpenServiceActivity.class.getName(), sport.getComponent().getClassName());
        assertEquals(22, sport.getIntExtra("VipType", 0));
    }
}
