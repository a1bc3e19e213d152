/*
 * Shows a pageable, selectable list of invite targets and sends one invite request for the rows
 * the user ticks. The shape of each request, and which JSON fields fill each row, depend on the
 * isMyGame intent extra. onCreate reads the extras and then calls initView. Each onResume clears
 * the list and the selection and loads the first 10 rows. Pulling the footer appends the next
 * page, using the current row count as the offset, and a search replaces the list with up to 50
 * matches. loadData appends each reply to the shared items list unless the list was cleared after
 * that request was sent. Leaving the screen always goes through finishWithResult.
 */
package cn.lanroren.anyhealthee.modules.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.GameInviteAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.me.relation.ContactsFriendActivity;
import cn.lanroren.anyhealthee.me.relation.FindFriendActivity;
import cn.lanroren.anyhealthee.model.GameInviteItem;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own footer-refresh listener, so pulling up at the list's end calls onFooterRefresh,
 * which queues the next page request.
 */
public class GameInviteActivity extends BaseActivity implements
        PullToRefreshView.OnFooterRefreshListener {
    private TextView titleView, contentView;
    private Button sendButton;
    private PullToRefreshView refreshView;
    private ListView listView;

    private ImageView backImage, searchImage;
    private EditText searchEdit;
    /**
     * Holds the most recent JSON reply from either a list load or an invite send; each reply
     * overwrites it.
     */
    private JSONObject response;
    /**
     * The adapter reads this list directly, so every change must be followed by
     * notifyDataSetChanged. Its size is also the startRowIndex of the next page.
     */
    private List<GameInviteItem> items = new ArrayList<GameInviteItem>();
    private TextView emptyView;
    /**
     * Row ids in the order they were ticked. They are joined with commas when sending and cleared
     * whenever the list is reloaded, since the rows they refer to are gone.
     */
    private List<String> selectedUids = new ArrayList<String>();// 保存要邀请的好友
    private GameInviteAdapter adapter;
    private String requestUrl;
    private SFPopupWindow popupWindow;
    /**
     * Taken from the iBSID extra (0 when absent) and sent with the 3107 request and the 3102 list
     * requests.
     */
    private int bsid;
    private boolean orgFlag = false;
    private String selectedUidList = "";
    /**
     * Selects the request methods (3131 or 3102), the list parameter name in the invite, the JSON
     * field mapping, the search hint and whether the add-friends entry is shown.
     */
    private boolean myGame = false;// 邀请好友加入战队和俱乐部包括我的战队和俱乐部
    //判断请求的是否是搜索接口，若是则为true
    private boolean searching = false;
    // Bumped whenever the list is cleared, so page replies sent before that are not appended.
    private int loadGeneration = 0;
    //判断邀请是否成功
    private boolean inviteSent = false;
    /**
     * One listener serves the title-bar buttons, the send button, the search icon and the two
     * popup rows that are created later, dispatching on view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imgBack) {
                finishWithResult();
            } else if (view.getId() == R.id.btnSendInvite) {
                if (!selectedUids.isEmpty()) {
                    selectedUidList = "";
                    // Builds the comma list without a trailing comma. For example, ["a","b","c"]
                    // becomes "a,b,c" and ["a"] becomes "a".
                    for (int i = 0; i < selectedUids.size(); i++) {
                        selectedUidList = (i == selectedUids.size() - 1) ?
                                selectedUidList + selectedUids.get(i) :
                                selectedUidList + selectedUids.get(i) + ",";
                    }
                    // Both branches call method 3107. Only the list parameter name differs:
                    // asUIDLIST when myGame is set, aiGPLIST otherwise.
                    if (myGame) {
                        requestUrl = "method=3107&guid=" + getGUID() + "&iBSID=" +
                                bsid + "&asUIDLIST=" + selectedUidList;
                    } else {
                        requestUrl = "method=3107&guid=" + getGUID() + "&iBSID=" +
                                bsid + "&aiGPLIST=" + selectedUidList;
                    }

                    sendInvite("3107", requestUrl);
                } else {
                    toast("请选择好友");
                }
            } else if (view.getId() == R.id.imgSearch) {
                // A search runs only when the trimmed query is not blank; otherwise a toast asks
                // for a condition and the current list stays.
                if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                    if (!items.isEmpty()) {
                        items.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // Bumping the generation makes any page reply already in flight for the old
                    // list be dropped instead of appended to the search results.
                    loadGeneration++;
                    if (!selectedUids.isEmpty()) {
                        selectedUids.clear();
                    }

                    // The first search page asks for up to 50 rows from offset 0. The 3131 form
                    // sends iType=1 and no iBSID, while 3102 sends iBSID.
                    if (myGame) {
                        requestUrl = "method=3131&guid=" + getGUID() +
                                "&bOrgFlag=" + orgFlag +
                                "&iType=1&sQuery=" +
                                searchEdit.getText().toString().trim() +
                                "&startRowIndex=0&maximumRows=50";
                    } else {
                        requestUrl = "method=3102&guid=" + getGUID() +
                                "&bOrgFlag=" + orgFlag +
                                "&iBSID=" + bsid +
                                "&sQuery=" +
                                searchEdit.getText().toString().trim() +
                                "&startRowIndex=0&maximumRows=50";
                    }
                    loadData(requestUrl, true);
                    // Once set, later footer pages repeat the query text currently in the edit
                    // box. onResume resets it to false.
                    searching = true;
                } else {
                    toast("搜索条件不能为空");
                }

            } else if (view.getId() == R.id.txtContent) {
                // 点击请添加好友，弹出二级菜单（两个选项：手动邀请 和 通讯录邀请）
                View layoutView = LayoutInflater.from(GameInviteActivity.this)
                        .inflate(R.layout.item_menu_invite, null);
                // These rows exist only inside the popup layout, so they reuse the shared listener
                // and are recognised by their llManual and llContact ids.
                LinearLayout manualInvite = (LinearLayout) layoutView.findViewById(R.id.llManual);
                LinearLayout contactsInvite = (LinearLayout) layoutView.findViewById(R.id.llContact);
                manualInvite.setOnClickListener(clickListener);
                contactsInvite.setOnClickListener(clickListener);
                popupWindow = new SFPopupWindow(GameInviteActivity.this,
                        layoutView,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        layoutView.findViewById(R.id.pop_layout).getTop());
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                // A background drawable is set together with outside-touchable, even though it
                // wraps no bitmap, so a tap outside the window can dismiss it.
                popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
                        (Bitmap) null));
                // Anchored under the add-friends text and shifted 65dp to the left, converted to
                // pixels for the current screen density.
                popupWindow.showAsDropDown(findViewById(R.id.txtContent),
                        (int) SFMobileUtil.dip2px(GameInviteActivity.this, -65.0F), 0);

            } else if (view.getId() == R.id.llManual) {
                // 手动邀请
                Intent intent = new Intent(GameInviteActivity.this, FindFriendActivity.class);
                // popupWindow is always set here, because these rows can only be clicked after the
                // txtContent branch has created the window.
                startActivity(intent);
                popupWindow.dismiss();
            } else if (view.getId() == R.id.llContact) {
                // 通讯录邀请
                Intent intent = new Intent(GameInviteActivity.this, ContactsFriendActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
                popupWindow.dismiss();
            }
        }
    };

    /**
     * Posts the invite request and reacts to the JSON Result flag. When it is true, inviteSent is
     * set and the screen closes, so the caller sees isUpdateData=true. When it is false, nothing
     * happens and the screen stays open.
     */
    private void sendInvite(final String method, String url) {
        SFAccessQueue.getInstance().setOnJsonCall(GameInviteActivity.this, url,
                "", true, true,
                new ISFDataListener() {

                    @Override
                    public void onSuccess(Object result) {

                        handleResponse((JSONObject) result);
                    }

                    public void handleResponse(JSONObject jsonObject) {
                        response = jsonObject;
                        try {
                            if (response.getBoolean("Result")) {
                                toast("邀请发送成功，等待好友加入");
                                inviteSent = true;
                                finishWithResult();
                            }
                        } catch (JSONException e) {
                            // Reached when the reply has no boolean Result field.
                            toast(R.string.Load_Error);
                        }

                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        toast(msg);
                    }
                });
    }

    /**
     * When first is true, a blocking progress dialog is shown; when false, the call comes from a
     * footer pull, so the footer spinner must be stopped on both success and failure.
     */
    private void loadData(String url, final boolean first) {
        if (first) {
            DialogUtil.showProgressDialog(this, R.anim.progress_circular,
                    getResources().getString(R.string.Loading));
        }
        // Snapshot of the list generation at send time. For example, a page request sent at
        // generation 3 and answered after a search has raised the counter to 4 is discarded.
        final int generation = loadGeneration;

        SFAccessQueue.getInstance().setOnJsonCall(GameInviteActivity.this, url,
                "", true, true,
                new ISFDataListener() {

                    @Override
                    public void onSuccess(Object result) {

                        handleResponse((JSONObject) result);
                    }

                    public void handleResponse(JSONObject jsonObject) {
                        // The dialog and footer spinner are cleared before the generation check,
                        // so they stop even when the reply is thrown away.
                        DialogUtil.removeDialog(GameInviteActivity.this);
                        if (!first) {
                            // 加载完后调用该方法
                            refreshView.onFooterRefreshComplete();
                        }
                        if (generation != loadGeneration) {
                            return;
                        }
                        response = jsonObject;
                        try {

                            // getJSONArray throws when Value is missing or is not an array, which
                            // ends in the Load_Error toast with the list left unchanged.
                            JSONArray jsonArray = response.getJSONArray("Value");
                            // Both mappings store the row's id in sUID (UID in the first mapping,
                            // GPID in the second), so selection and sending treat both kinds of
                            // row the same way.
                            if (myGame) {
                                //战队和俱乐部获取好友列表
                                if (jsonArray != null && jsonArray.length() > 0) {

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        GameInviteItem item = new GameInviteItem();
                                        JSONObject value = jsonArray.getJSONObject(i);
                                        item.setsPHOTO(value.optString("PHOTO", ""));
                                        item.setsKHNC(value.optString("KHNC", ""));
                                        item.setsUID(value.optString("UID", ""));
                                        item.setiKHXB(value.optInt("KHXB", 0));
                                        item.setsKHBZ(value.optString("KHBZ", ""));
                                        item.setsKHFZ(value.optString("KHFZ", ""));
                                        item.setsQY1(value.optString("QY1", ""));
                                        item.setsQY2(value.optString("QY2", ""));
                                        // When the row has no isMyGame field, it takes the
                                        // screen's own flag.
                                        item.setisMyGame(value.optBoolean("isMyGame", myGame));
                                        GameInviteActivity.this.items.add(item);
                                    }

                                    adapter.notifyDataSetChanged();
                                } else {
                                    // An empty page after rows already exist means everything is
                                    // loaded. An empty first page shows no toast and leaves the
                                    // empty view visible.
                                    if (GameInviteActivity.this.items.size() > 0) {
                                        toast(R.string.AllLoad);
                                    }
                                }
                            } else {
                                //战队和俱乐部列表
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        GameInviteItem item = new GameInviteItem();
                                        JSONObject value = jsonArray.getJSONObject(i);
                                        item.setsPHOTO(value.optString("ICON", ""));
                                        item.setsUID(value.optString("GPID", ""));
                                        item.setsGNAME(value.optString("GNAME", ""));
                                        item.setsGDESC(value.optString("GDESC", ""));
                                        item.setiCYSL(value.optInt("CYSL", 0));
                                        // Same fallback: isMyGame defaults to this screen's flag
                                        // when the field is absent.
                                        item.setisMyGame(value.optBoolean("isMyGame", myGame));
                                        GameInviteActivity.this.items.add(item);
                                    }
                                    adapter.notifyDataSetChanged();
                                } else {
                                    if (GameInviteActivity.this.items.size() > 0) {
                                        toast(R.string.AllLoad);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            toast(R.string.Load_Error);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        DialogUtil.removeDialog(GameInviteActivity.this);
                        if (!first) {
                            refreshView.onFooterRefreshComplete();
                        }
                        toast(msg);

                    }
                });
    }

    /**
     * Puts isUpdateData on the launching intent and always returns RESULT_OK, whether the user
     * backs out or an invite succeeded. Only a successful invite sets the flag to true.
     */
    private void finishWithResult() {
        Intent intent = getIntent();
        //如果邀请成功，控件结束时给上一级页面返回更新刷新的标签isUpdateData
        intent.putExtra("isUpdateData", inviteSent);
        setResult(RESULT_OK, intent);
        finish();
    }
    /**
     * Must run after setContentView and after myGame is read from the intent, because the search
     * hint and the visibility of the add-friends text depend on it.
     */
    public void initView() {
        backImage = (ImageView) findViewById(R.id.imgBack);
        searchImage = (ImageView) findViewById(R.id.imgSearch);
        searchEdit = (EditText) findViewById(R.id.edtID);
        titleView = (TextView) findViewById(R.id.txtTitle);
        contentView = (TextView) findViewById(R.id.txtContent);
        emptyView = (TextView) findViewById(R.id.tvEmpty);
        listView = (ListView) findViewById(R.id.lvRFGame);
        refreshView = (PullToRefreshView) findViewById(R.id.pullSports);
        sendButton = (Button) findViewById(R.id.btnSendInvite);
        backImage.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        searchImage.setOnClickListener(clickListener);
        contentView.setOnClickListener(clickListener);
        refreshView.setOnFooterRefreshListener(this);
        titleView.setText(R.string.Invite);
        contentView.setText(R.string.Friends_Manual);
        if (myGame) {
            //邀请好友加入战队或俱乐部，需要搜索框的提示语为搜索好友
            searchEdit.setHint(R.string.Game_Search_Friends);
        } else {
            searchEdit.setHint(R.string.RGame_Search_Condition);
        }

        adapter = new GameInviteAdapter(this, items);
        // The list shows emptyView whenever the adapter has no rows, including while the first
        // page is still loading.
        listView.setEmptyView(emptyView);
        emptyView.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Reads the ViewHolder that the adapter stored as the row's tag, flips its
                // checkbox directly, and records the new state on the item with setbSel.
                GameInviteAdapter.ViewHolder viewHolder = (GameInviteAdapter.ViewHolder) view.getTag();
                viewHolder.cbSelItem.toggle();
                if (viewHolder.cbSelItem.isChecked()) {
                    selectedUids.add(items.get(position).getsUID());
                    items.get(position).setbSel(true);
                } else {
                    // Removes the first id string equal to this row's id.
                    selectedUids.remove(items.get(position).getsUID());
                    items.get(position).setbSel(false);
                }
            }
        });
        // The add-friends popup entry is offered only when myGame is set.
        if (!myGame) {
            contentView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_gameinvite);
        // 设置透明状态栏
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this,
                    findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }
        Intent intent = getIntent();
        // Missing extras fall back to 0, false and false, which selects the 3102 group list with
        // no organisation flag.
        bsid = intent.getIntExtra("iBSID", 0);
        orgFlag = intent.getBooleanExtra("bOrgFlag", false);
        myGame = intent.getBooleanExtra("isMyGame", false);
        initView();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Waits 1000ms, then builds a 10-row page request starting at the current row count. For
        // example, 10 rows loaded gives startRowIndex=10, and a 50-row search result gives
        // startRowIndex=50.
        refreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (myGame) {
                    if (!searching) {
                        requestUrl = "method=3131&guid=" + getGUID() +
                                "&bOrgFlag=" + orgFlag +
                                "&iType=1&startRowIndex=" + items.size() +
                                "&maximumRows=10";
                    } else {
                        requestUrl = "method=3131&guid=" + getGUID() + "&bOrgFlag=" + orgFlag +
                                "&iType=1&sQuery=" + searchEdit.getText().toString().trim() +
                                "&startRowIndex=" + items.size() + "&maximumRows=10";
                    }

                } else {
                    if (!searching) {
                        requestUrl = "method=3102&guid=" + getGUID() +
                                "&bOrgFlag=" + orgFlag +
                                "&iBSID=" + bsid +
                                "&startRowIndex=" + items.size() +
                                "&maximumRows=10";
                    } else {
                        requestUrl = "method=3102&guid=" + getGUID() +
                                "&bOrgFlag=" + orgFlag +
                                "&iBSID=" + bsid +
                                "&sQuery=" + searchEdit.getText().toString().trim() +
                                "&startRowIndex=" + items.size() +
                                "&maximumRows=10";
                    }
                }

                // A false first flag skips the progress dialog and finishes the footer spinner
                // when the reply arrives.
                loadData(requestUrl, false);
            }
        }, 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through finishWithResult so that the caller always receives the
        // isUpdateData extra.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回时关闭该页
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!items.isEmpty()) {
            items.clear();
            adapter.notifyDataSetChanged();
        }
        loadGeneration++;
        if (!selectedUids.isEmpty()) {
            selectedUids.clear();
        }
        if (myGame) {
            requestUrl = "method=3131&guid=" + getGUID() + "&bOrgFlag=" + orgFlag + "&iType=1&startRowIndex=0&maximumRows=10";
        } else {
            requestUrl = "method=3102&guid=" + getGUID() + "&bOrgFlag=" + orgFlag + "&iBSID=" + bsid + "&startRowIndex=0&maximumRows=10";
        }

        loadData(requestUrl, true);
        searching = false;
    }

}
