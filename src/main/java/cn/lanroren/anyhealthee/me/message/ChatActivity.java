/*
 * Shows a conversation with the user given by the UID, KHNC and PHOTO intent extras. Stored
 * messages are read from DataHelper a page at a time, with each page placed above what is already
 * shown. Pulling the header loads the next page. Sending posts the typed text to the server
 * through SFAccessQueue and then closes the screen. A long press deletes one message after
 * confirmation. Action views inside chat rows open the game screen with ids taken from the view's
 * tag.
 */
package cn.lanroren.anyhealthee.me.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.ChatAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.me.relation.FriendInfoActivity;
import cn.lanroren.anyhealthee.model.ChatItem;
import cn.lanroren.anyhealthee.modules.game.GamePalyActivity;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 聊天对话信息
 *
 */
public class ChatActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

    //region 变量
    private ImageView backButton;
    private TextView titleView;
    private EditText inputEdit;
    private Button sendButton;
    private ListView chatListView;
    private ImageView operateButton;

    private PullToRefreshView refreshView;

    private String userId;
    private String customerName;
    private String photoUrl;
    private List<ChatItem> chatItems;
    protected ChatAdapter oChatAdp = null;
    private ShareUtil shareUtil;
    /**
     * Number of stored messages requested per load; each load also passes the adapter's current
     * count as the offset.
     */
    private int pageSize = 20;

    // 点击item跳转
    private String actionTag;
    private int groupId;
    private int battleId;
    //endregion

    //region 按钮事件

    /**
     * ClickListener
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
                return;
            }
            // When the input is empty this branch is skipped and the imgOpe check below does not
            // match either, so the tap does nothing.
            if (v.getId() == R.id.btnSend) {
                if (!TextUtils.isEmpty(inputEdit.getText().toString())) {
                    // The text is Uri.encode'd so characters such as & or = inside it cannot break
                    // the method=2143 query string. The success handler does nothing with the
                    // response, and a failure only toasts the error message.
                    SFAccessQueue.getInstance().setOnJsonCall(ChatActivity.this,
                            "method=2143&guid=" + getGUID() + "&sUID=" + userId + "&sTZNR=" + Uri.encode(inputEdit.getText().toString()),
                            "", true, true, new ISFDataListener() {
                                @Override
                                public void onSuccess(Object oResponse) {
                                    handleResponse((JSONObject) oResponse);
                                }

                                public void handleResponse(JSONObject response) {
                                }

                                @Override
                                public void onFailure(int errorCode, String errorMsg) {
                                    toast(errorMsg);
                                }
                            });

                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(sendButton.getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);

                    // finish() runs right after the request is queued, without waiting for its
                    // result, so the screen closes before the server answers; clearing the input
                    // afterwards only affects the closing view.
                    finish();
                    inputEdit.setText("");
                    return;
                }
            }
            if (v.getId() == R.id.imgOpe) {
                Intent intent = new Intent(ChatActivity.this, FriendInfoActivity.class);
                intent.putExtra("UID", userId);
                startActivity(intent);
            }
        }
    };

    public View.OnClickListener actOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is cut on "=". For a tag shaped like x=y=5&gpid=7, part 2 is "5&gpid", whose
            // text before "&" gives battleId 5, and part 3 gives groupId 7. For x=y=5, part 2
            // gives battleId 5 directly. A tag with fewer parts or non-numeric parts throws.
            actionTag = (String) v.getTag();
            // Both ids are reset on every tap so a group id from an earlier tap cannot carry into
            // this intent.
            battleId = groupId = 0;

            if (actionTag.contains("gpid")) {
                groupId = Integer.parseInt(actionTag.split("=")[3]);
                battleId = Integer.parseInt(actionTag.split("=")[2].split("&")[0]);
            } else {
                battleId = Integer.parseInt(actionTag.split("=")[2]);
            }
            Intent intent = new Intent(ChatActivity.this, GamePalyActivity.class);
            intent.putExtra("iBSID", battleId);
            // iGPID is added only for a positive group id, so tags without "gpid" start the game
            // screen with just iBSID and bInvite.
            if (groupId > 0) {
                intent.putExtra("iGPID", groupId);
            }
            intent.putExtra("bInvite", true);
            startActivity(intent);
        }
    };
    //endregion

    //region 加载信息
    private void loadChat() {
        // Using the adapter count as the offset makes each call ask for the next pageSize rows
        // after those already loaded.
        List<HashMap<String, String>> result = DataHelper.getChat(ChatActivity.this, userId, oChatAdp.getCount(), pageSize);

        if (result != null && result.size() > 0) {
            for (int i = 0; i < result.size(); i++) {
                ChatItem oItem = new ChatItem();
                oItem.setUID(result.get(i).get("UID"));
                oItem.setMSGID(Integer.parseInt(result.get(i).get("MSGID")));
                oItem.setSFBZ(Boolean.parseBoolean(result.get(i).get("SFBZ")));
                // When SFBZ is true the row uses the photo passed in the PHOTO extra. Otherwise it
                // uses the value stored under "photo" in the SFAnyhealthEE ShareUtil store,
                // defaulting to an empty string.
                oItem.setPHOTO(oItem.isSFBZ() ? photoUrl : shareUtil.getStringValue("photo", ""));
                oItem.setTZLX(Integer.parseInt(result.get(i).get("TZLX")));
                oItem.setTZNR(result.get(i).get("TZNR"));
                oItem.setTZCS(result.get(i).get("TZCS"));
                oItem.setTZSJ(result.get(i).get("TZSJ"));
                // Each row is inserted at index 0, so a page r1, r2, r3 ends up as r3, r2, r1 in
                // front of the rows already shown.
                chatItems.add(0, oItem);
            }
        }
        else if (oChatAdp.getCount() > 0) {
        }
        oChatAdp.notifyDataSetChanged();
        // Selecting the position equal to the count scrolls to the last row, even after an older
        // page was put on top by a header refresh.
        chatListView.setSelection(oChatAdp.getCount());
    }
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //修改theme
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_chat);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        // ADJUST_RESIZE shrinks the list above the keyboard so the input stays visible;
        // STATE_HIDDEN keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Intent intent = getIntent();
        userId = intent.getStringExtra("UID");
        customerName = intent.getStringExtra("KHNC");
        photoUrl = intent.getStringExtra("PHOTO");

        // Called for this user before any messages are loaded.
        DataHelper.resetWDSL(this, userId);

        shareUtil = new ShareUtil(this, "SFAnyhealthEE");

        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(customerName);

        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);

        //操作按钮
        operateButton = (ImageView) findViewById(R.id.imgOpe);
        operateButton.setBackgroundResource(R.drawable.bg_selector_friend);
        operateButton.setOnClickListener(clickListener);

        //刷新头尾部
        refreshView = (PullToRefreshView) findViewById(R.id.refreshView);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

        //聊天相关
        sendButton = (Button) findViewById(R.id.btnSend);
        sendButton.setOnClickListener(clickListener);
        inputEdit = (EditText) findViewById(R.id.edtNR);
        chatListView = (ListView) findViewById(R.id.lvChat_list);
        chatListView.setDividerHeight(0);
        chatItems = new ArrayList<ChatItem>();
        // The adapter receives actOnClick so the action views it builds in rows can open the game
        // screen.
        oChatAdp = new ChatAdapter(this, chatItems, actOnClick);
        chatListView.setAdapter(oChatAdp);
        chatListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                DialogUtil.showAlertDialog(ChatActivity.this, R.mipmap.ic_launcher, getResources().getString(R.string.app_name), getResources().getString(R.string.Delete_Confirm), false, true, true, new AlertDialogFragment.DialogOnClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // position is captured when the long press happens. The row leaves the
                        // list only if DataHelper reports that the stored message was deleted.
                        if (DataHelper.deleteChat(ChatActivity.this, chatItems.get(position).getUID(), chatItems.get(position).getMSGID())) {
                            chatItems.remove(position);
                            oChatAdp.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
                // Returning true consumes the long press so no ordinary item click follows it.
                return true;
            }
        });

        loadChat();
    }

    /**
     * 底部刷新
     *
     * @param view
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The footer pull loads nothing; it only ends the refresh animation.
        refreshView.onFooterRefreshComplete();
    }

    /**
     * 顶部刷新
     *
     * @param view
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // After a 1000 ms delay the next older page is loaded and the header animation is ended.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadChat();
                refreshView.onHeaderRefreshComplete();
            }
        }, 1000);
    }
}
