/*
 * Picks blood type and marital status on SelfInfoActivity, reached from the archive's basic-info
 * row, and checks the values the server stored. pick() opens a row's wheel dialog, moves the wheel
 * and confirms it. The test waits for the profile's birth date to load before picking, so the
 * loaded data does not overwrite the choices.
 */
package cn.lanroren.anyhealthee.me.healthdata;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.testing.StandIn;
import cn.lanroren.control.wheel.WheelView;

/** Blood type and marriage are picked on the basic archive info and saved. */
@RunWith(RobolectricTestRunner.class)
public class SelfInfoTest {

    /**
     * Idling the main looper lets the wheel dialog open, so getLatestDialog returns it and not an
     * older dialog.
     */
    private static void pick(SelfInfoActivity screen, int row, int item) {
        screen.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog wheel = ShadowDialog.getLatestDialog();
        ((WheelView) wheel.findViewById(R.id.wheelString)).setCurrentItem(item);
        wheel.findViewById(R.id.btnOK).performClick();
    }

    @Test
    public void pickAndSave() throws Exception {
        StandIn.restart();
        String guid = StandIn.login();
        HealthDataActivity archive = Robolectric.buildActivity(HealthDataActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HealthDataActivity.class)).setup().get();
        archive.findViewById(R.id.lineModuleBasicInfo).performClick();
        final SelfInfoActivity screen = Robolectric.buildActivity(SelfInfoActivity.class,
                shadowOf(archive).getNextStartedActivity()).setup().get();
        // The birth date appearing marks the profile as loaded; picking earlier could be
        // overwritten by the load.
        StandIn.until(() -> ((TextView) screen.findViewById(R.id.txtCSSJ)).getText().toString().equals("1985-05-05"));

        // Wheel index 2 is shown as AB型 and stored as 3, and index 1 for HYZK is stored as 2, so
        // the saved code is the wheel index plus one.
        pick(screen, R.id.relKHXX, 2);
        pick(screen, R.id.relHYZK, 1);
        assertEquals("AB型", ((TextView) screen.findViewById(R.id.txtKHXX)).getText().toString());
        screen.findViewById(R.id.btnSave).performClick();
        StandIn.until(() -> screen.isFinishing());

        JSONObject stored = StandIn.call("method=2054&guid=" + guid).json();
        assertEquals(3, stored.getInt("KHXX"));
        assertEquals(2, stored.getInt("HYZK"));
        // KHXB was not picked, so this checks that saving keeps a field the user did not touch.
        assertEquals(1, stored.getInt("KHXB"));
    }
}
