/*
 * Covers the conversation list and what its rows open, with a fresh database and a registered
 * friend. setUp logs in as StandIn.MOBILE, registers the friend and looks up this user's UID from
 * the friend's session through method 3132. Messages and notices are created on the server from
 * the friend's guid or through StandInServer.sendNotice. openConversation() finds a row by sender
 * name and returns the intent it starts, and next() checks and builds the following screen. What a
 * send stores is read back through method 2146 with the friend's guid.
 */
package cn.lanroren.anyhealthee.me.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.me.ConversationActivity;
import cn.lanroren.anyhealthee.me.relation.FriendInfoActivity;
import cn.lanroren.anyhealthee.modules.punchcard.PunchCardHistoryActivity;
import cn.lanroren.anyhealthee.modules.weight_mg.vip_scheme.VipExerciseActivity;
import cn.lanroren.anyhealthee.testing.StandIn;
import standin.server.StandInServer;

/** Conversations from the server, a private chat and a notice with its action. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * friendGuid makes server calls as the friend; myUid addresses messages to the logged-in user.
     */
    private String friendGuid, friendUid, myUid;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.restart();
        // A fresh database keeps earlier messages from being counted in the exact totals asserted
        // below.
        StandIn.freshDatabase();
        StandIn.login();
        JSONObject friend = StandIn.register("13900000002", "李四");
        friendGuid = friend.getString("guid");
        friendUid = friend.getString("uid");
        myUid = StandIn.call("method=3132&guid=" + friendGuid + "&sQuery=" + StandIn.MOBILE).json()
                .getJSONArray("Value").getJSONObject(0).getString("UID");
    }

    /** Opens the conversation list, waits for the row of this sender, clicks it and returns the screen it starts. */
    private Intent openConversation(String from) throws Exception {
        final ConversationActivity list = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class)).setup().get();
        final ListView lv = (ListView) list.findViewById(R.id.lvConversation);
        // The array lets the lambda record the found row; if several rows match, the last one
        // wins.
        final int[] at = {-1};
        StandIn.until(() -> {
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                TextView name = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.txtFrom);
                if (name.getText().toString().equals(from)) at[0] = i;
            }
            return at[0] >= 0;
        });
        lv.performItemClick(lv.getAdapter().getView(at[0], null, lv), at[0], 0);
        return shadowOf(list).getNextStartedActivity();
    }

    /**
     * Checks the started intent names the expected class before building it, so a wrong target
     * fails here.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void readAndAnswerAPrivateMessage() throws Exception {
        StandIn.call("method=2143&guid=" + friendGuid + "&sUID=" + myUid + "&sTZNR=晚上一起跑步吗");
        Intent open = openConversation("李四");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        ListView lines = (ListView) chat.findViewById(R.id.lvChat_list);
        // The one line is the friend's message sent just before.
        assertEquals(1, lines.getAdapter().getCount());

        ((TextView) chat.findViewById(R.id.edtNR)).setText("好的，七点见");
        chat.findViewById(R.id.btnSend).performClick();
        // The chat screen finishes on a successful send.
        assertTrue(chat.isFinishing());
        // Waits for a single conversation on the friend's side holding two messages, the original
        // and the reply.
        StandIn.until(() -> StandIn.call("method=2146&guid=" + friendGuid).json().getJSONArray("Value").length() == 1
                && StandIn.call("method=2146&guid=" + friendGuid).json().getJSONArray("Value").getJSONObject(0)
                .getJSONArray("MSGLIST").length() == 2);
        JSONArray got = StandIn.call("method=2146&guid=" + friendGuid).json().getJSONArray("Value")
                .getJSONObject(0).getJSONArray("MSGLIST");
        // Index 1 is the reply, after the friend's own message at index 0.
        assertEquals("好的，七点见", got.getJSONObject(1).getString("TZNR"));
        assertEquals("true", got.getJSONObject(1).getString("JSBZ"));
    }

    @Test
    public void emptyMessageIsNotSent() throws Exception {
        // Opens the chat directly with the friend's UID and name, without a prior conversation.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("UID", friendUid).putExtra("KHNC", "李四");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        chat.findViewById(R.id.btnSend).performClick();
        assertFalse(chat.isFinishing());
        // No conversation on the friend's side shows that nothing reached the server.
        assertEquals(0, StandIn.call("method=2146&guid=" + friendGuid).json().getJSONArray("Value").length());
    }

    @Test
    public void followNoticeOpensTheFollower() throws Exception {
        // This call from the friend's session, naming this user's UID, produces the notice under
        // 系统消息.
        StandIn.call("method=3133&guid=" + friendGuid + "&sUID=" + myUid + "&sKHBZ=");
        Intent open = openConversation("系统消息");
        MessageListActivity notices = Robolectric.buildActivity(MessageListActivity.class, open).setup().get();
        ListView lv = (ListView) notices.findViewById(R.id.lvMessage);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        MessageActivity message = next(notices, MessageActivity.class);
        TextView button = (TextView) message.findViewById(R.id.btnOpe);
        assertEquals(message.getString(R.string.Message_Fans), button.getText().toString());
        button.performClick();
        Intent info = shadowOf(message).getNextStartedActivity();
        assertEquals(FriendInfoActivity.class.getName(), info.getComponent().getClassName());
        // The follower screen receives the friend's UID, the one who made the call above.
        assertEquals(friendUid, info.getStringExtra("UID"));
    }

    @Test
    public void exerciseAdviceAndPunchCardReviewOpenTheirScreens() throws Exception {
        server.sendNotice(StandIn.MOBILE, "act=dkdp", "您的打卡已被点评");
        // Sent last, so it is the first row, which pairs index 0 with 运动建议 and
        // VipExerciseActivity.
        server.sendNotice(StandIn.MOBILE, "act=cjfa&lx=2", "您的运动建议已更新");   // listed first, as the newest
        MessageListActivity notices = Robolectric.buildActivity(MessageListActivity.class, openConversation("系统消息")).setup().get();
        ListView lv = (ListView) notices.findViewById(R.id.lvMessage);
        String[] texts = {"运动建议", "查看详情"};
        Class<?>[] screens = {VipExerciseActivity.class, PunchCardHistoryActivity.class};
        // Each pass clicks row i, checks the button text and that its click starts screens[i].
        for (int i = 0; i < 2; i++) {
            lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, 0);
            MessageActivity message = next(notices, MessageActivity.class);
            TextView button = (TextView) message.findViewById(R.id.btnOpe);
            assertEquals(texts[i], button.getText().toString());
            button.performClick();
            // The cast is unchecked; the arrays hold only Activity subclasses.
            next(message, (Class<? extends Activity>) screens[i]);
        }
    }
}
