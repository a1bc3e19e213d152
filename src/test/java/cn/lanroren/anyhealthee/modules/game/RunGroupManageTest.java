/*
 * Checks that the captain can rename a run group. The captain's session is stored in the
 * preferences the app reads, and the manage screen is opened with the group's extras. After the
 * rename dialog is confirmed, the new name must reach StandIn and also show on the screen.
 */
package cn.lanroren.anyhealthee.modules.game;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.testing.Screens;
import cn.lanroren.anyhealthee.testing.StandIn;
import cn.lanroren.anyhealthee.util.ShareUtil;

/** The captain renames the run group on its manage screen, opened as the group's home page opens it. */
@RunWith(RobolectricTestRunner.class)
public class RunGroupManageTest {

    @Test
    public void captainRenamesTheGroup() throws Exception {
        StandIn.restart();
        String captain = GameTest.sessionOf("13900000103");
        // The captain's guid and an expiry 3,600,000 ms (one hour) ahead go into the SFAnyhealthEE
        // preferences, so the screen runs as the captain instead of the walker StandIn.login would
        // give.
        ShareUtil prefs = new ShareUtil(RuntimeEnvironment.getApplication(), "SFAnyhealthEE");
        prefs.setStringValue("guid", captain);
        prefs.setLongValue("exptime", System.currentTimeMillis() + 3600000L);
        // GPID of entry 0 in the captain's run-group reply.
        int group = StandIn.call("method=3211&guid=" + captain + "&sQuery=")
                .json().getJSONArray("Value").getJSONObject(0).getInt("GPID");

        // The extras open the screen as the home page does; iSLXZ 50 and the name 周末健走团 are the
        // values before the rename.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RGameManageActivity.class);
        intent.putExtra("iGPID", group);
        intent.putExtra("iSLXZ", 50);
        intent.putExtra("sGNAME", "周末健走团");
        intent.putExtra("sICON", "");
        intent.putExtra("sGDESC", "");
        intent.putExtra("bAuthentication", true);
        final RGameManageActivity manage = Screens.start(RGameManageActivity.class, intent);
        StandIn.until(() -> {   // the members have loaded and their progress dialog is gone
            for (android.support.v4.app.Fragment f : manage.getSupportFragmentManager().getFragments()) {
                if (f instanceof android.support.v4.app.DialogFragment) return false;
            }
            return true;
        });
        manage.findViewById(R.id.relRunName).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        EditText name = Screens.inDialog(manage, R.id.edtString);
        name.setText("周末快走团");
        Screens.<android.widget.Button>inDialog(manage, R.id.btnOK).performClick();
        // Polls StandIn for the group until its reply contains the new name, because the rename
        // request completes after the click returns.
        StandIn.until(() -> StandIn.call("method=3213&guid=" + captain + "&iGPID=" + group).json()
                .toString().contains("周末快走团"));
        assertEquals("周末快走团", ((TextView) manage.findViewById(R.id.txtName)).getText().toString());
    }
}
