/*
 * Covers FindFriendActivity, FriendInfoActivity and RelationActivity against the StandIn server.
 * Each test runs after a restart, a login, the registration of a second user whose uid is kept,
 * and the opening of the search screen. The tests search by phone and follow from the card; send a
 * message and save a remark that contain &, then read both back unchanged from the server; page
 * through search results by scrolling; reject an empty search; and earn invitation points when
 * RelationActivity resumes after a change on sent SMS. Server state is checked with direct method
 * calls that carry the login guid.
 */
package cn.lanroren.anyhealthee.me.relation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.testing.Screens;
import cn.lanroren.anyhealthee.testing.StandIn;

/** Find a user, open his card and follow him. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    /**
     * guid identifies the logged-in user in server calls; friendUid is the value the card's UID
     * extra must carry.
     */
    private String guid, friendUid;
    /**
     * Search screen built in setUp and used by the search, paging and empty-search tests.
     */
    private FindFriendActivity find;

    @Before
    public void setUp() throws Exception {
        StandIn.restart();
        guid = StandIn.login();
        friendUid = StandIn.register("13900000003", "王五").getString("uid");
        find = Robolectric.buildActivity(FindFriendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FindFriendActivity.class)).setup().get();
    }

    @Test
    public void findAndFollow() throws Exception {
        ((EditText) find.findViewById(R.id.edtNR)).setText("13900000003");
        // The query is the second user's phone number, so that user is expected in the first
        // result row.
        find.findViewById(R.id.imgSearch).performClick();
        final RecyclerView results = (RecyclerView) find.findViewById(R.id.lvFindFriend);
        // RecyclerView children exist only after layout, so each poll lays the screen out first;
        // child 0 is the header, which is why child 1 is checked.
        StandIn.until(() -> {
            Screens.layout(find);
            return results.getChildCount() > 1 && results.getChildAt(1).findViewById(R.id.txtKHNC) != null;
        });
        View row = results.getChildAt(1);   // after the pull-to-refresh header
        assertEquals("王五", ((TextView) row.findViewById(R.id.txtKHNC)).getText().toString());
        // Clicking a result starts FriendInfoActivity for a result, with the user's UID as an
        // extra.
        row.performClick();

        Intent open = shadowOf(find).getNextStartedActivityForResult().intent;
        assertEquals(friendUid, open.getStringExtra("UID"));
        final FriendInfoActivity info = Robolectric.buildActivity(FriendInfoActivity.class, open).setup().get();
        // Waits until the nickname has loaded before following.
        StandIn.until(() -> ((TextView) info.findViewById(R.id.txtKHNC)).getText().length() > 0);
        info.findViewById(R.id.btnAddFriend).performClick();
        // Following finishes the card; after that, the server's 3131 list with iType=2 must hold
        // only that UID.
        StandIn.until(() -> info.isFinishing());

        JSONArray following = StandIn.call("method=3131&guid=" + guid + "&iType=2").json().getJSONArray("Value");
        assertEquals(1, following.length());
        assertEquals(friendUid, following.getJSONObject(0).getString("UID"));
    }

    @Test
    public void messageAndRemarkWithAmpersandArriveWhole() throws Exception {
        // Opens the card directly with the UID extra, bypassing the search screen.
        final FriendInfoActivity info = Robolectric.buildActivity(FriendInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FriendInfoActivity.class).putExtra("UID", friendUid)).setup().get();
        StandIn.until(() -> ((TextView) info.findViewById(R.id.txtKHNC)).getText().length() > 0);
        ((EditText) info.findViewById(R.id.edtNR)).setText("周六跑步&爬山\n你来吗");
        // The message contains & and a newline, and the server must return it whole.
        info.findViewById(R.id.btnSend).performClick();
        // relKHBZ opens the remark dialog; idling shows it so that getLatestDialog returns it.
        info.findViewById(R.id.relKHBZ).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog remark = ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.edtString)).setText("老王&小王");
        remark.findViewById(R.id.btnOK).performClick();
        // Following also saves the remark, which the server later returns in KHBZ.
        info.findViewById(R.id.btnAddFriend).performClick();
        StandIn.until(() -> info.isFinishing());

        // Reads the sent messages from the MSGLIST of the first entry in the 2146 reply.
        JSONArray sent = StandIn.call("method=2146&guid=" + guid).json().getJSONArray("Value").getJSONObject(0).getJSONArray("MSGLIST");
        assertEquals("周六跑步&爬山\n你来吗", sent.getJSONObject(0).getString("TZNR"));
        JSONArray following = StandIn.call("method=3131&guid=" + guid + "&iType=2").json().getJSONArray("Value");
        assertEquals("老王&小王", following.getJSONObject(0).getString("KHBZ"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // Registers 11 users, for i from 10 to 20, all with the search word in the nickname, so
        // the results are more than one page of 10.
        for (int i = 10; i < 21; i++) StandIn.register("139000001" + i, "队友" + i);
        ((EditText) find.findViewById(R.id.edtNR)).setText("队友");
        find.findViewById(R.id.imgSearch).performClick();
        final RecyclerView results = (RecyclerView) find.findViewById(R.id.lvFindFriend);
        final View root = find.getWindow().getDecorView();
        StandIn.until(() -> {
            // An exact 1080 by 19200 measure lets the whole first page fit, so every item becomes
            // a child.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(19200, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 19200);
            return results.getChildCount() == 12;   // header, 10 rows, footer
        });
        // Signals the end of a scroll while the list's end is visible; after one second of looper
        // time the adapter must reach 13 items, the 12 of the first page plus the 11th user.
        results.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        StandIn.until(() -> results.getAdapter().getItemCount() == 13);
    }

    @Test
    public void emptySearchAsksForAQuery() {
        // With edtNR left empty, the search shows only the Find_Friend_Cond toast, exactly once.
        find.findViewById(R.id.imgSearch).performClick();
        assertEquals(find.getString(R.string.Find_Friend_Cond), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.shownToastCount() == 1);
    }

    /** An invitation sent by text message earns its points when the friends screen comes back. */
    @Test
    public void invitationByTextMessageEarnsPoints() throws Exception {
        // Points are read before the invitation, from the 3162 query, so the test needs only an
        // increase, not an exact amount.
        final int before = StandIn.call("method=3162&guid=" + guid).json().getInt("Value");
        ActivityController<RelationActivity> relation = Robolectric.buildActivity(RelationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RelationActivity.class)).setup();
        // Pausing first makes the resume below act as a return from the messaging app.
        relation.pause();
        // the messaging app stores the invitation it sent
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Uri.parse("content://sms/sent"), null);
        // Idling delivers any pending observer callbacks for this change before the screen
        // resumes.
        shadowOf(Looper.getMainLooper()).idle();
        relation.resume();
        // Polls the server until the points exceed the earlier value.
        StandIn.until(() -> StandIn.call("method=3162&guid=" + guid).json().getInt("Value") > before);
    }
}
