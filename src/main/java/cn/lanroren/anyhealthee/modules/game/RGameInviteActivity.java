/*
 * Shows a game's invitable members as a paged list of checkable rows and sends the checked user
 * ids to the server in one invite request. The game id comes from the launching intent's "iGPID"
 * extra. onResume, the search button and the footer pull each build a method=3131 query and hand
 * it to loadItems, which parses the reply's "Value" array and appends the rows to items. Each time
 * the list is cleared, loadGeneration is bumped so that late page replies are dropped. The
 * activity result's "isUpdateData" extra reports whether an invite succeeded.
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
 * Implements the footer listener so that pulling up past the last row asks for the next page.
 */
public class RGameInviteActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener{
    private  TextView titleText,emptyText,contentText;
    private  ImageView backImage,searchImage;
    private String requestUrl;
    private EditText searchInput;
    /**
     * Holds the most recent JSON reply from either request type; each callback reads it only right
     * after setting it.
     */
    private JSONObject response;
    private List<GameInviteItem> items = new ArrayList<>();
    /**
     * Uids of the checked rows, in the order they were checked. Every clear of items also clears
     * this list, so it only names rows that are still shown.
     */
    private List<String> selectedUids = new ArrayList<>();
    private GameInviteAdapter adapter;
    private ListView listView;
    private PullToRefreshView refreshView;
    private int gameId;
    private Button sendButton;
    private SFPopupWindow popupWindow;
    /**
     * Becomes true only after the server accepts an invite, and is then passed back by
     * onSetResult.
     */
    private boolean invited = false;
    private boolean searching = false;//表示是否是搜索后的更新
    // Bumped whenever the list is cleared, so page replies sent before that are not appended.
    private int loadGeneration = 0;

    /**
     * Rebuilt from empty on every send, so ids from an earlier attempt never carry over.
     */
    private String joinedUids = "";
    /**
     * A single listener serves the back icon, send button, menu text, both popup entries and the
     * search icon, and tells them apart by view id.
     */
    private  View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.imgBack){
                // The result is set before finish() so the caller receives it.
                onSetResult();
                finish();
            }else if(view.getId() == R.id.btnSendInvite){
                if(!selectedUids.isEmpty()){
                    // The ids are joined with commas and no trailing comma. For selectedUids
                    // ["a","b","c"], index 2 is the last one and is appended bare, giving "a,b,c".
                    joinedUids = "";
                    for(int i = 0;i<selectedUids.size();i++){
                        if(i == (selectedUids.size() - 1)){
                            joinedUids = joinedUids + selectedUids.get(i);
                        }else{
                            joinedUids = joinedUids + selectedUids.get(i) + ",";
                        }
                    }
                    requestUrl = "method=3226&guid=" + getGUID()
                            + "&iGPID=" + gameId + "&asUID=" + joinedUids;
                    sendInvite(requestUrl);
                }else{
                    toast("请选择好友");
                }
            }else if(view.getId() == R.id.txtContent){
                // Inflates the two-entry menu each time it is opened. Both entries reuse
                // clickListener, and the window is kept in popupWindow so those entries can
                // dismiss it.
                View layout = LayoutInflater.from(RGameInviteActivity.this).inflate(R.layout.item_menu_invite, null);
                LinearLayout llManual = (LinearLayout)layout.findViewById(R.id.llManual);
                LinearLayout llContact = (LinearLayout)layout.findViewById(R.id.llContact);
                llManual.setOnClickListener(clickListener);
                llContact.setOnClickListener(clickListener);
                popupWindow = new SFPopupWindow(RGameInviteActivity.this, layout,
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                        layout.findViewById(R.id.pop_layout).getTop());
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                // A non-null background drawable is what lets setOutsideTouchable close the popup
                // on older Android versions. This one draws nothing.
                popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

                // Anchors the menu below txtContent, shifted 65dp to the left and converted to
                // pixels for the screen density.
                popupWindow.showAsDropDown(findViewById(R.id.txtContent), (int) SFMobileUtil.dip2px(RGameInviteActivity.this, -65.0F), 0);
            }else if(view.getId() == R.id.llManual){
                // This branch and the next can only be reached from views inside the popup, so
                // popupWindow has already been assigned.
                startActivity(new Intent(RGameInviteActivity.this, FindFriendActivity.class));
                popupWindow.dismiss();
            }
            else if(view.getId() == R.id.llContact){
                startActivity(new Intent(RGameInviteActivity.this, ContactsFriendActivity.class));
                popupWindow.dismiss();
                popupWindow.dismiss();
            }
            else if(view.getId() == R.id.imgSearch){
                // A blank or whitespace-only query is rejected before any state changes, so the
                // current list and selection stay as they are.
                if(!TextUtils.isEmpty(searchInput.getText().toString().trim())){
                    //每次搜索清空items和selectedUids
                    if(!items.isEmpty()){
                        items.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // The generation is bumped after clearing, so any page request already sent is
                    // ignored when its reply arrives.
                    loadGeneration++;
                    if(!selectedUids.isEmpty()){
                        selectedUids.clear();
                    }
                    // The first search page asks for 50 rows. Later footer pages ask for 10,
                    // starting at items.size().
                    requestUrl = "method=3131&guid=" + getGUID() + "&bOrgFlag=true&iType=1&sQuery=" + searchInput.getText().toString().trim()
                            +  "&iGPID=" + gameId + "&startRowIndex=0&maximumRows=50";
                    loadItems(requestUrl, true);
                    // Later footer pages check this flag to decide whether to repeat the query
                    // text.
                    searching = true;
                }else{
                    toast("搜索条件不能为空");
                    return;
                }
            }
        }
    };

    /**
     * Sends the joined uids for gameId. Only a reply with Result true shows the success toast,
     * sets invited and closes the screen. A false Result leaves the screen open with the selection
     * kept.
     */
    private void sendInvite(String url){
        SFAccessQueue.getInstance().setOnJsonCall(RGameInviteActivity.this, url, "", true, true, new ISFDataListener() {
            public void handleResult(JSONObject jsonObject) {
                response = jsonObject;
                try {
                    if (response.getBoolean("Result")) {
                        toast("加入成功");
                        invited = true;
                        onSetResult();
                        finish();
                    }
                } catch (JSONException e) {
                    toast(R.string.Load_Error);
                }
            }
            @Override
            public void onFailure(int errorCode, String errorString) {
                toast(errorString);
            }
            @Override
            public void onSuccess(Object obj) {
                handleResult((JSONObject) obj);
            }
        });
    }

    /**
     * flag true marks a first-page load, which shows a blocking progress dialog. flag false marks
     * a footer page, whose footer spinner is ended in both callbacks.
     */
    private void loadItems(String url,final boolean flag){
        if(flag){
            DialogUtil.showProgressDialog(RGameInviteActivity.this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        }
        // Records the generation at send time. A clear that happens before the reply arrives makes
        // the two values differ.
        final int generation = loadGeneration;
        SFAccessQueue.getInstance().setOnJsonCall(RGameInviteActivity.this, url, "", true, true, new ISFDataListener() {
            public void handleResult(JSONObject jsonObject) {
                // The dialog and footer are ended before the generation check, so even a dropped
                // stale reply stops the spinners.
                DialogUtil.removeDialog(RGameInviteActivity.this);
                if(!flag){
                    refreshView.onFooterRefreshComplete();
                }
                if(generation != loadGeneration){
                    return;
                }
                response = jsonObject;
                try {
                    if (response.getBoolean("Result")) {
                        JSONArray temp = response.getJSONArray("Value");
                        // An empty page shows the "all loaded" toast only when rows are already
                        // listed. With no rows, the list's empty view stays visible instead.
                        if(temp != null && temp.length() > 0){
                            for(int i=0;i<temp.length();i++){
                                GameInviteItem item = new GameInviteItem();
                                JSONObject obj = temp.getJSONObject(i);
                                item.setsPHOTO(obj.optString("PHOTO", ""));
                                item.setsKHNC(obj.optString("KHNC", ""));
                                item.setsUID(obj.optString("UID", ""));
                                item.setiKHXB(obj.optInt("KHXB", 0));
                                item.setsKHBZ(obj.optString("KHBZ", ""));
                                item.setsKHFZ(obj.optString("KHFZ", ""));
                                item.setsQY1(obj.optString("QY1", ""));
                                item.setsQY2(obj.optString("QY2", ""));
                                // A row that lacks isMyGame is treated as true.
                                item.setisMyGame(obj.optBoolean("isMyGame", true));

                                items.add(item);
                            }
                            adapter.notifyDataSetChanged();
                        }else{
                            if(items.size() > 0){
                                toast(R.string.AllLoad);
                            }
                        }
                    }
                } catch (JSONException e) {
                    toast(R.string.Load_Error);
                }
            }
            @Override
            public void onFailure(int errorCode, String errorString) {
                DialogUtil.removeDialog(RGameInviteActivity.this);
                if(!flag){
                    refreshView.onFooterRefreshComplete();
                }
                toast(errorString);
            }
            @Override
            public void onSuccess(Object obj) {
                handleResult((JSONObject) obj);
            }
        });
    }

    /**
     * Looks up the views, wires the listeners, and binds the adapter to the shared items list.
     * Later code only mutates that list and notifies the adapter.
     */
    public void initView() {
        backImage = (ImageView) findViewById(R.id.imgBack);
        searchImage = (ImageView)findViewById(R.id.imgSearch);
        titleText = (TextView) findViewById(R.id.txtTitle);
        emptyText = (TextView)findViewById(R.id.tvEmpty);
        listView = (ListView)findViewById(R.id.lvRFGame);
        searchInput = (EditText)findViewById(R.id.edtID);
        contentText = (TextView)findViewById(R.id.txtContent);
        refreshView = (PullToRefreshView)findViewById(R.id.pullSports);
        sendButton = (Button)findViewById(R.id.btnSendInvite);

        backImage.setOnClickListener(clickListener);
        searchImage.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        contentText.setOnClickListener(clickListener);

        refreshView.setOnFooterRefreshListener(this);

        titleText.setText(R.string.Invite);
        contentText.setText(R.string.Friends_Manual);

        adapter = new GameInviteAdapter(this, items);
        // The list shows emptyText whenever items has no rows, including before the first reply.
        listView.setEmptyView(emptyText);
        emptyText.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // The ViewHolder comes from the row view's tag. Toggling its checkbox decides
                // whether the row's uid is added to selectedUids or removed from it, and the same
                // state is mirrored into the item's selection flag.
                GameInviteAdapter.ViewHolder holder = (GameInviteAdapter.ViewHolder) view.getTag();
                GameInviteItem item = (GameInviteItem) adapterView.getItemAtPosition(pos);

                holder.cbSelItem.toggle();
                if (holder.cbSelItem.isChecked()) {
                    item.setbSel(true);
                    selectedUids.add(items.get(pos).getsUID());
                } else {
                    item.setbSel(false);
                    selectedUids.remove(items.get(pos).getsUID());
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        this.setContentView(R.layout.activity_rgameinvite);
        int type = StatusBarUtil.getSysType(this);
        if(type != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }
        // A missing extra gives game id 0, which is still sent as iGPID.
        gameId = getIntent().getIntExtra("iGPID", 0);
        initView();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Waits 1000ms before asking for the next page. The footer is completed when the
        // response arrives, in loadItems.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Pages continue from items.size(). For example, after a 50-row search, the next
                // request is startRowIndex=50 with maximumRows=10, and it keeps the current query
                // text only while searching is set.
                if(searching){
                    requestUrl = "method=3131&guid=" + getGUID() + "&bOrgFlag=true&iType=1&sQuery=" + searchInput.getText().toString().trim()
                            +  "&iGPID=" + gameId + "&startRowIndex=" + items.size() + "&maximumRows=10";
                }else{
                    requestUrl = "method=3131&guid=" + getGUID() + "&bOrgFlag=true&iType=1" + "&iGPID=" + gameId
                            + "&startRowIndex=" + items.size() + "&maximumRows=10";
                }
                loadItems(requestUrl, false);
            }
        }, 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets the result on every key press before the default handling, so the back key returns
        // invited just as the back icon does.
        onSetResult();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!items.isEmpty()){
            items.clear();
            adapter.notifyDataSetChanged();
        }
        loadGeneration++;
        if(!selectedUids.isEmpty()){
            selectedUids.clear();
        }
        requestUrl = "method=3131&guid=" + getGUID() + "&bOrgFlag=true&iType=1" + "&iGPID=" + gameId
                + "&startRowIndex=0&maximumRows=10";
        loadItems(requestUrl, true);
        // Resetting this flag makes later footer pages drop the query text.
        searching = false;
    }

    /**
     * Uses result code 2, with "isUpdateData" set to whether an invite succeeded.
     */
    public void onSetResult(){
        Intent data = new Intent();
        data.putExtra("isUpdateData", invited);
        setResult(2, data);
    }
}
