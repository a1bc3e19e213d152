/*
 * Shows the message conversation list and keeps a local store in step with the server. On each
 * resume, onResume checks the "newmessage" preference to pick the normal path or the notification
 * path. fetchConversations then asks the server for messages above the saved per-account MAXID.
 * handleResponse passes the reply to syncConversations, which writes each conversation and its
 * messages through DataHelper, and loadConversations rebuilds the in-memory list from that store
 * for the adapter. On the notification path the stored conversation for selectedUid is opened
 * directly instead; taps open a conversation and long presses delete one after confirmation.
 */
package cn.lanroren.anyhealthee.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.ConversationAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.me.alarm.AlarmSettingActivity;
import cn.lanroren.anyhealthee.me.message.ChatActivity;
import cn.lanroren.anyhealthee.me.message.MessageListActivity;
import cn.lanroren.anyhealthee.model.Conversation;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationActivity extends BaseActivity {

    private ListView listView;
    private TextView titleView;
    private ImageView backImage;
    private ImageView opeImage;
    private TextView noDataView;

    /**
     * Rows shown by the list view; loadConversations refills it from the local store and the
     * delete confirmation removes single entries by position.
     */
    private List<Conversation> conversations;
    private ConversationAdapter conversationAdapter;
    private ShareUtil shareUtil;
    /**
     * Created in onCreate on the UI thread, so runnables posted to it from handleResponse run on
     * that thread's queue.
     */
    private Handler handler;

    /**
     * UID of the conversation to open on the notification path; set in onResume from the "uid"
     * preference and read by handleResponse after the sync.
     */
    private String selectedUid = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_conversation);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        handler = new Handler();
        // Same preference file that MeFragment reads; here it holds the "newmessage" flag, the
        // "uid" target, the account key "khbh" and the per-account MAXID.
        shareUtil = new ShareUtil(this, "SFAnyhealthEE");
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(R.string.Message);
        opeImage = (ImageView) findViewById(R.id.imgOpe);
        opeImage.setBackgroundResource(R.drawable.bg_selector_alarm);
        opeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(AlarmSettingActivity.class);
            }
        });
        noDataView = (TextView) findViewById(R.id.txtNoData);
        listView = (ListView) findViewById(R.id.lvConversation);
        // While the list is empty, noDataView is shown in its place.
        listView.setEmptyView(noDataView);
        conversations = new ArrayList<>();
        conversationAdapter = new ConversationAdapter(ConversationActivity.this, conversations);
        listView.setAdapter(conversationAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing the flag keeps the next onResume, after returning from the opened
                // screen, on the normal fetch path instead of reopening a notified conversation.
                shareUtil.setStringValue("newmessage", "");
                Intent intent = null;
                // UIDs starting with "sa" open MessageListActivity without a photo; any other UID
                // opens ChatActivity with the row's PHOTO, and both receive UID and KHNC.
                if (conversations.get(position).getUID().startsWith("sa")) {
                    intent = new Intent(ConversationActivity.this, MessageListActivity.class);
                } else {
                    intent = new Intent(ConversationActivity.this, ChatActivity.class);
                    intent.putExtra("PHOTO", conversations.get(position).getPHOTO());
                }
                intent.putExtra("UID", conversations.get(position).getUID());
                intent.putExtra("KHNC", conversations.get(position).getKHNC());
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                DialogUtil.showAlertDialog(ConversationActivity.this, R.mipmap.ic_launcher, getResources().getString(R.string.app_name),
                        getResources().getString(R.string.Delete_Confirm), false, true, true, new AlertDialogFragment.DialogOnClickListener() {
                            @Override
                            public void onPositiveClick() {
                                // The row leaves memory only when the store delete reports
                                // success, so a failed delete leaves the list as it was.
                                if (DataHelper.deleteConversation(ConversationActivity.this, conversations.get(position).getUID())) {
                                    conversations.remove(position);
                                    conversationAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
                // Returning true consumes the long press so the item click listener does not also
                // open the conversation.
                return true;
            }
        });
    }

    /**
     * Writes each conversation in the reply's "Value" array to the local store and reports whether
     * all of them parsed. A missing "Value" returns false at once; a JSONException in one entry
     * skips writing that entry and marks the result false, but later entries are still processed
     * and stored.
     */
    private boolean syncConversations(JSONObject jsonObject) {
        boolean bos = true;
        JSONArray jMsgArray = null;
        try {
            jMsgArray = jsonObject.getJSONArray("Value");
        } catch (JSONException e) {
            bos = false;
            e.printStackTrace();
        }
        if (!bos) {
            return bos;
        }
        for (int i = 0; i < jMsgArray.length(); i++) {
            try {
                JSONObject jObject = jMsgArray.getJSONObject(i);
                HashMap<String, String> hs = new HashMap<>();
                hs.put("UID", jObject.getString("UID"));
                // Server field names are mapped to store keys here: HYNC becomes KHNC and HYXB
                // becomes KHXB.
                hs.put("KHNC", jObject.getString("HYNC"));
                hs.put("KHXB", jObject.getString("HYXB"));
                hs.put("PHOTO", jObject.getString("PHOTO"));
                List<HashMap<String, String>> messageList = new ArrayList<>();
                int iWD = 0;
                JSONArray jChatArray = jObject.getJSONArray("MSGLIST");
                if (jChatArray != null) {
                    for (int j = 0; j < jChatArray.length(); j++) {
                        JSONObject jChatObject = jChatArray.getJSONObject(j);
                        HashMap<String, String> hsc = new HashMap<>();
                        hsc.put("UID", hs.get("UID"));
                        hsc.put("MSGID", jChatObject.getString("MSGID"));
                        hsc.put("SFBZ", jChatObject.getString("JSBZ"));
                        // Messages whose JSBZ is the string "true" are counted into iWD, which
                        // becomes the conversation's WDSL.
                        if (jChatObject.getString("JSBZ").equals("true")) {
                            iWD++;
                        }
                        hsc.put("TZLX", jChatObject.getString("TZLX"));
                        hsc.put("TZCS", jChatObject.getString("TZCS"));
                        hsc.put("TZNR", jChatObject.getString("TZNR"));
                        hsc.put("TZSJ", jChatObject.getString("TZSJ"));
                        messageList.add(hsc);
                        // The last message supplies the summary fields: for example three messages
                        // with JSBZ true, false, true give WDSL "2" and take ZHSJ and ZHNR from
                        // the third message.
                        if (j == jChatArray.length() - 1) {
                            hs.put("ZHSJ", jChatObject.getString("TZSJ"));
                            hs.put("ZHNR", jChatObject.getString("TZNR"));
                            hs.put("WDSL", String.valueOf(iWD));
                        }
                    }
                }
                // An empty MSGLIST never reaches the summary step, so defaults are filled in here;
                // loadConversations parses WDSL with Integer.parseInt and relies on this "0".
                if (!hs.containsKey("ZHSJ")) {
                    hs.put("ZHSJ", "");
                    hs.put("ZHNR", "");
                    hs.put("WDSL", String.valueOf(0));
                }
                DataHelper.synConversation(ConversationActivity.this, hs, messageList);
            } catch (JSONException e) {
                bos = false;
            }
        }
        return bos;
    }

    /**
     * Rebuilds the in-memory list from the local store and refreshes the adapter. KHXB and WDSL
     * are parsed with Integer.parseInt, so a non-numeric stored value throws
     * NumberFormatException, and the chat count comes from a separate DataHelper query for each
     * conversation.
     */
    private void loadConversations() {
        List<HashMap<String, String>> converList = DataHelper.getConversation(ConversationActivity.this);
        conversations.clear();
        if (converList != null) {
            for (int i = 0; i < converList.size(); i++) {
                Conversation conversation = new Conversation();
                conversation.setUID(converList.get(i).get("UID"));
                conversation.setKHNC(converList.get(i).get("KHNC"));
                conversation.setPHOTO(converList.get(i).get("PHOTO"));
                conversation.setKHXB(Integer.parseInt(converList.get(i).get("KHXB")));
                conversation.setZHSJ(converList.get(i).get("ZHSJ"));
                conversation.setZHNR(converList.get(i).get("ZHNR"));
                conversation.setWDSL(Integer.parseInt(converList.get(i).get("WDSL")));
                int iChatCount = DataHelper.getChatCount(ConversationActivity.this, converList.get(i).get("UID"));
                conversation.setCHATCOUNT(iChatCount);
                conversations.add(conversation);
            }
            conversationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks the server for new messages, then updates the store and the screen. isPush is true on
     * the normal path, which shows a progress dialog; false means the resume came with a
     * new-message flag and selectedUid should be opened. On failure the list is shown from the
     * local store alone.
     */
    private void fetchConversations(final boolean isPush) {
        if (isPush) {
            DialogUtil.showProgressDialog(ConversationActivity.this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        }
        String sHttp = "method=2146&guid=" + getGUID();
        // The last seen message id is stored per account under khbh followed by "maxmsgid", e.g.
        // khbh "1001" gives the key "1001maxmsgid"; a stored 0, as on the first fetch for an
        // account, leaves iMAXID out of the request.
        int iMAXID = shareUtil.getIntValue(shareUtil.getStringValue("khbh", "0") + "maxmsgid", 0);
        if (iMAXID != 0) {
            sHttp += "&iMAXID=" + iMAXID;
        }
        SFAccessQueue.getInstance().setOnJsonCall(this, sHttp, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((JSONObject) o);
            }

            @Override
            public void onFailure(int error, String errorMsg) {
                DialogUtil.removeDialog(ConversationActivity.this);
                loadConversations();
            }

            private void handleResponse(JSONObject jsonObject) {
                int iMAXID;
                try {
                    JSONArray jMsgArray = jsonObject.getJSONArray("Value");
                    if (jMsgArray != null && jMsgArray.length() > 0) {
                        boolean bos = syncConversations(jsonObject);
                        // MAXID is saved only when every entry synced, so after a partial failure
                        // the next fetch sends the same old id again.
                        if (bos) {
                            iMAXID = jsonObject.getInt("MAXID");
                            shareUtil.setIntValue(shareUtil.getStringValue("khbh", "0") + "maxmsgid", iMAXID);
                        }
                        // This is the notification path. It opens the stored conversation and
                        // returns, reloading the list only if that conversation is not stored
                        // locally. An empty "Value" array falls through
                        // to loadConversations instead.
                        if (!isPush) {
                            shareUtil.setStringValue("newmessage", "");
                            // The lookup happens after the sync above, so a conversation that
                            // first arrived in this reply can already be found.
                            final HashMap<String, String> hsMessage = DataHelper.getOneConversation(ConversationActivity.this, selectedUid);
                            if (hsMessage != null) {
                                final Intent intent;
                                if (selectedUid.startsWith("sa")) {
                                    intent = new Intent(ConversationActivity.this, MessageListActivity.class);
                                    intent.putExtra("UID", selectedUid);
                                    intent.putExtra("KHNC", hsMessage.get("KHNC"));
                                    // Posting to the handler runs startActivity on the UI thread's
                                    // queue, whichever thread delivers onSuccess.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            startActivity(intent);
                                        }
                                    });
                                } else {
                                    intent = new Intent(ConversationActivity.this, ChatActivity.class);
                                    intent.putExtra("PHOTO", hsMessage.get("PHOTO"));
                                    intent.putExtra("UID", selectedUid);
                                    intent.putExtra("KHNC", hsMessage.get("KHNC"));
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            startActivity(intent);
                                        }
                                    });
                                }
                            } else {
                                loadConversations();
                            }
                            // Skips the reload below; the finally block still removes the dialog.
                            return;
                        }
                    }
                    loadConversations();
                } catch (JSONException e) {
                    // A reply without a "Value" array, or with a missing MAXID after a successful
                    // sync, ends here: the list is not reloaded and only the dialog is removed.
                    e.printStackTrace();
                } finally {
                    // Runs on every exit from handleResponse, including the early return and the
                    // exception path, so the dialog shown for isPush is dismissed.
                    DialogUtil.removeDialog(ConversationActivity.this);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The normal path is the default; a non-empty "newmessage" preference switches to the
        // notification path and takes the conversation to open from "uid". This runs on every
        // resume, so returning from a chat also refetches.
        boolean isPush = true;
        String sNewMsg = shareUtil.getStringValue("newmessage", "");
        if (!TextUtils.isEmpty(sNewMsg)) {
            isPush = false;
            selectedUid = shareUtil.getStringValue("uid", "");
        }
        fetchConversations(isPush);
    }

}
