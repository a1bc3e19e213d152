/*
 * Lists the stored messages for the user given by the UID extra, read from DataHelper ten at a
 * time and appended to the end of the list. Pulling the header loads the next page after a short
 * delay, and the footer pull loads nothing. Tapping a row opens MessageActivity with that row's
 * ChatItem. A long press deletes the row after confirmation. noDataView is shown by the ListView
 * whenever the adapter is empty.
 */
package cn.lanroren.anyhealthee.me.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.MessageAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.model.ChatItem;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 信息列表
 *
 */
public class MessageListActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

    //region 变量
    private ImageView backButton;
    private TextView titleView;
    private ListView messageListView;
    private TextView noDataView;
    private PullToRefreshView refreshView;

    private String userId;
    private List<ChatItem> messageItems;
    private MessageAdapter messageAdapter;
    /**
     * Rows requested per load; the adapter's current count is passed as the offset, so pages
     * follow on from what is shown.
     */
    private int pageSize = 10;
    //endregion

    //region 加载信息
    private void loadMessages() {
        List<HashMap<String, String>> result = DataHelper.getChat(this, userId, messageAdapter.getCount(), pageSize);
        if (result != null && result.size() > 0) {
            for (int i = 0; i < result.size(); i++) {
                ChatItem oItem = new ChatItem();
                oItem.setUID(result.get(i).get("UID"));
                oItem.setMSGID(Integer.parseInt(result.get(i).get("MSGID")));
                oItem.setTZLX(Integer.parseInt(result.get(i).get("TZLX")));
                oItem.setTZNR(result.get(i).get("TZNR"));
                oItem.setTZCS(result.get(i).get("TZCS"));
                oItem.setTZSJ(result.get(i).get("TZSJ"));
                // Rows are appended in the order DataHelper returns them, unlike the chat screen,
                // which inserts each row at the top.
                messageItems.add(oItem);
            }
        } else {
            // The "all loaded" toast appears only when a later load returns nothing; an empty
            // first load leaves the empty view showing instead.
            if (messageAdapter.getCount() > 0) {
                toast(R.string.AllLoad);
            }
        }
        messageAdapter.notifyDataSetChanged();
    }
    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //修改theme
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_messagelist);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText("系统消息");
        noDataView = (TextView) findViewById(R.id.txtNoData);

        //刷新头尾部
        refreshView = (PullToRefreshView) findViewById(R.id.refreshView);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

        messageListView = (ListView) findViewById(R.id.lvMessage);
        messageListView.setEmptyView(noDataView);
        messageItems = new ArrayList<ChatItem>();
        messageAdapter = new MessageAdapter(this, messageItems);
        messageListView.setAdapter(messageAdapter);

        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(MessageListActivity.this, MessageActivity.class);
                Bundle bundle = new Bundle();
                // MessageActivity reads the item back with getSerializableExtra under this same
                // "ChatItem" key, so the two key strings must match.
                bundle.putSerializable("ChatItem", messageItems.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        messageListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                DialogUtil.showAlertDialog(MessageListActivity.this, R.mipmap.ic_launcher, getResources().getString(R.string.app_name), getResources().getString(R.string.Delete_Confirm), false, true, true, new AlertDialogFragment.DialogOnClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // The row is removed from the list only when DataHelper reports that the
                        // stored message was deleted.
                        if (DataHelper.deleteChat(MessageListActivity.this, messageItems.get(position).getUID(), messageItems.get(position).getMSGID())) {
                            messageItems.remove(position);
                            messageAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
                return true;
            }
        });

        //获取用户ID
        userId = getIntent().getStringExtra("UID");

        DataHelper.resetWDSL(this, userId);

        loadMessages();
    }

    /**
     * 底部刷新
     *
     * @param view
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Nothing is loaded from the bottom; this only ends the footer animation.
        refreshView.onFooterRefreshComplete();
    }

    /**
     * 顶部刷新
     *
     * @param view
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // After 1000 ms the next page is appended and the header animation is ended.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMessages();
                refreshView.onHeaderRefreshComplete();
            }
        }, 1000);
    }
}
