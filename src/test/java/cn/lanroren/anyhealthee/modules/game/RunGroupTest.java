package cn.lanroren.anyhealthee.modules.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.modules.walk.WalkTest;
import cn.lanroren.anyhealthee.testing.Screens;
import cn.lanroren.anyhealthee.testing.StandIn;

/** Finding, joining and leaving run groups; a group that checks joins. */
@RunWith(RobolectricTestRunner.class)
public class RunGroupTest {
    /**
     * Session id from the login in setUp; every direct server call in this class passes it as
     * guid.
     */
    private String guid;

    @Before
    public void setUp() throws Exception {
        // The restart comes before login so the session belongs to the freshly started server.
        StandIn.restart();
        guid = StandIn.login();
    }

    /** My run groups, then the search for others by name, then the home page of the group named name. */
    private RGameHomePageActivity homeOf(String name) throws Exception {
        RGameActivity mine = Screens.start(RGameActivity.class, new Intent(RuntimeEnvironment.getApplication(), RGameActivity.class));
        mine.findViewById(R.id.btnJionGame).performClick();
        RGameJionActivity find = Screens.start(RGameJionActivity.class, shadowOf(mine).getNextStartedActivity());
        // The search screen counts as loaded only once a row tagged 0 exists after layout; typing
        // and searching earlier would race that first load.
        StandIn.until(() -> { Screens.layout(find); return find.getWindow().getDecorView().findViewWithTag(0) != null; });
        ((android.widget.EditText) find.findViewById(R.id.edtID)).setText(name);
        find.findViewById(R.id.imgSearch).performClick();
        StandIn.until(() -> {   // the search's reply has replaced the list (its progress dialog is gone)
            // Any DialogFragment still attached means the reply has not arrived yet, so the poll
            // keeps waiting.
            for (android.support.v4.app.Fragment f : find.getSupportFragmentManager().getFragments()) {
                if (f instanceof android.support.v4.app.DialogFragment) return false;
            }
            return true;
        });
        // A one-element array lets the lambda hand the matched row back, since a lambda can only
        // read effectively final locals.
        final View[] row = new View[1];
        StandIn.until(() -> {   // the one group found
            Screens.layout(find);
            View r = find.getWindow().getDecorView().findViewWithTag(0);
            // A row tagged 0 may still come from the old list, so it is taken only when its parent
            // shows the searched name.
            if (r != null && WalkTest.hasText((View) r.getParent(), name)) row[0] = r;
            return row[0] != null;
        });
        row[0].performClick();
        RGameHomePageActivity home = Screens.start(RGameHomePageActivity.class, shadowOf(find).getNextStartedActivity());
        // The home page fills its details asynchronously; waiting for the name to match proves the
        // right group's page has loaded.
        StandIn.until(() -> ((TextView) home.findViewById(R.id.tvGNAME)).getText().toString().equals(name));
        return home;
    }

    private JSONArray myGroups() throws Exception {
        // The query is empty; the tests read the Value array as the user's joined groups.
        return StandIn.call("method=3211&guid=" + guid + "&sQuery=").json().getJSONArray("Value");
    }

    @Test
    public void findJoinAndLeaveARunGroup() throws Exception {
        RGameHomePageActivity home = homeOf("晨光跑团");
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnJion).getVisibility());   // a non-member sees Join alone
        assertEquals(View.GONE, home.findViewById(R.id.btnExit).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.btnInvite).getVisibility());
        home.findViewById(R.id.btnJion).performClick();
        StandIn.until(() -> "加入成功".equals(ShadowToast.getTextOfLatestToast()));
        // After joining, the first entry must be this group, with the CYSL the server reports as
        // 3.
        assertEquals("晨光跑团", myGroups().getJSONObject(0).getString("GNAME"));
        assertEquals(3, myGroups().getJSONObject(0).getInt("CYSL"));

        // The buttons swap only after the page refreshes, so the test waits for Exit to show
        // before clicking it.
        StandIn.until(() -> home.findViewById(R.id.btnExit).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.btnJion).getVisibility());
        home.findViewById(R.id.btnExit).performClick();
        StandIn.until(() -> "您已成功退出该团".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, myGroups().length());
    }

    @Test
    public void aGroupThatChecksJoinsWaitsForItsCaptain() throws Exception {
        RGameHomePageActivity home = homeOf("周末健走团");
        home.findViewById(R.id.btnJion).performClick();
        StandIn.until(() -> "入团申请已发送，请等待团长审核".equals(ShadowToast.getTextOfLatestToast()));
        // For a group that checks joins, the application adds no membership yet, so the list stays
        // empty.
        assertEquals(0, myGroups().length());

        // Logs in the account this test treats as the group's captain, so the pending list is read
        // with that session.
        String captain = GameTest.sessionOf("13900000103");
        JSONArray applying = StandIn.call("method=3221&guid=" + captain + "&iGPID=" + groupId("周末健走团")
                + "&iType=1&sQuery=&startRowIndex=0&maximumRows=10").json().getJSONArray("Value");
        // Exactly one pending application is expected: the one this user has just sent.
        assertEquals(1, applying.length());
    }

    private int groupId(String name) throws Exception {
        // Searches by name with iMinCYSL=0 and takes the first hit, so the name must be the only
        // or first match.
        JSONArray all = StandIn.call("method=3212&guid=" + guid + "&sQuery=" + name + "&iMinCYSL=0&startRowIndex=0&maximumRows=10")
                .json().getJSONArray("Value");
        return all.getJSONObject(0).getInt("GPID");
    }
}
