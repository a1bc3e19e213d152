/*
 * Drives an invitation game from start to finish under Robolectric. After StandIn is reset and
 * logged in, the test makes the logged-in walker and the walker with mobile 13900000101 friends of
 * each other, then creates a game with iBSLX=2 and opens it as its creator. It presses invite,
 * picks the first row in GameInviteActivity's list and sends. It then expects a toast, the invite
 * screen finishing, and the game's name in a StandIn reply fetched with the friend's session.
 */
package cn.lanroren.anyhealthee.modules.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.testing.Screens;
import cn.lanroren.anyhealthee.testing.StandIn;

/** The creator of an invitation game invites a friend from the game's page. */
@RunWith(RobolectricTestRunner.class)
public class GameInviteTest {

    /**
     * Returns the UID of entry 0 of the Value array in the reply to a query for mobile made with
     * session guid, so a query that finds nobody throws a JSONException instead of returning.
     */
    private static String uidOf(String guid, String mobile) throws Exception {
        return StandIn.call("method=3132&guid=" + guid + "&sQuery=" + mobile + "&startRowIndex=0&maximumRows=10")
                .json().getJSONArray("Value").getJSONObject(0).getString("UID");
    }

    @Test
    public void inviteAFriendToMyGame() throws Exception {
        StandIn.restart();
        String guid = StandIn.login();
        String friend = GameTest.sessionOf("13900000101");
        StandIn.call("method=3133&guid=" + guid + "&sUID=" + uidOf(guid, "13900000101") + "&sKHBZ=");   // friends both ways
        StandIn.call("method=3133&guid=" + friend + "&sUID=" + uidOf(friend, StandIn.MOBILE) + "&sKHBZ=");
        // The game id is the Value of the create reply, and the dates run from today to today plus
        // three days.
        int id = StandIn.call("method=3106&guid=" + guid + "&bGPBZ=false&sBSMC=好友邀请赛&iBSLX=2&dtKSRQ="
                + java.time.LocalDate.now() + "&dtJSRQ=" + java.time.LocalDate.now().plusDays(3) + "&iBSXM=1").json().getInt("Value");

        Intent open = new Intent(RuntimeEnvironment.getApplication(), GamePalyActivity.class)
                .putExtra("iBSID", id).putExtra("iBSZT", 2).putExtra("isMyGame", true);
        GamePalyActivity play = Screens.start(GamePalyActivity.class, open);
        // StandIn.until polls until the invite button shows, so the visibility checks below run on
        // the loaded page.
        StandIn.until(() -> play.findViewById(R.id.btnInvite).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, play.findViewById(R.id.btnJoinGame).getVisibility());   // the creator is in it already
        play.findViewById(R.id.btnInvite).performClick();
        // The invite screen is built from the intent the play page started, so it receives
        // whatever extras that page put there.
        GameInviteActivity invite = Screens.start(GameInviteActivity.class, shadowOf(play).getNextStartedActivity());
        ListView list = invite.findViewById(R.id.lvRFGame);
        // The screen is laid out on each poll because ListView children exist only after a layout
        // pass.
        StandIn.until(() -> { Screens.layout(invite); return list.getChildCount() > 0; });
        View row = list.getChildAt(0);
        assertTrue(cn.lanroren.anyhealthee.modules.walk.WalkTest.hasText(row, "健步如飞"));
        // performItemClick selects row 0 the same way a tap would, and send is pressed only after
        // that.
        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        invite.findViewById(R.id.btnSendInvite).performClick();
        StandIn.until(() -> "邀请发送成功，等待好友加入".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(invite.isFinishing());
        assertTrue(StandIn.call("method=2146&guid=" + friend + "&iMAXID=0").json().toString().contains("好友邀请赛"));
    }
}
