/*
 * Searches other users by a typed query and lists them in an XRecyclerView that supports
 * pull-to-refresh and pages of 10 rows. The search button and pull-to-refresh reset startRowIndex
 * to the first row and request method 3132, while load-more requests from friends.size().
 * queryFriends sends the request; its callback stores the reply in responseJson, and parseResponse
 * appends records to friends through addFriendItem. showFriends then builds the adapter and
 * attaches the item-click and loading listeners through setListeners. Tapping a row opens
 * FriendInfoActivity with that row's UID.
 */
package cn.lanroren.anyhealthee.me.relation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.FriendsAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.model.FriendsItem;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFriendActivity extends BaseActivity {
    private EditText searchEdit;
    private ImageView searchButton;
    private XRecyclerView friendsList;
    private TextView emptyView;
    private FriendsAdapter friendsAdapter;
    /**
     * Shared by the adapter and the paging logic; its size gives the start row for the next page.
     */
    private List<FriendsItem> friends = new ArrayList<FriendsItem>();
    /**
     * The latest reply, stored by the request callback and read by parseResponse.
     */
    private JSONObject responseJson = null;
    /**
     * Row offset sent with each request; when it equals initialRow, the reply is treated as a
     * first page.
     */
    private int startRowIndex = 0;
    final private int initialRow = 0;
    private ImageView backButton;
    private TextView titleText;
    private Intent detailIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_findfriend);

        setImmerseLayout(findViewById(R.id.relTitleLay));
        // 防止软键盘弹出时遮挡控件
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initViews();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.Friend_Manual);
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);
        searchButton = (ImageView) findViewById(R.id.imgSearch);
        searchButton.setOnClickListener(clickListener);
        searchEdit = (EditText) findViewById(R.id.edtNR);
        friendsList = (XRecyclerView) findViewById(R.id.lvFindFriend);
        emptyView = (TextView) findViewById(R.id.noData);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        friendsList.setLayoutManager(layoutManager);
        friendsList.setRefreshProgressStyle(22);
        friendsList.setLoadingMoreProgressStyle(7);
        friendsList.setArrowImageView(R.drawable.iconfont_downgrey);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imgBack) {
                FindFriendActivity.this.finish();
            } else if (view.getId() == R.id.imgSearch) {
                // An empty query shows a toast and sends no request.
                if (TextUtils.isEmpty(searchEdit.getText())) {
                    toast(R.string.Find_Friend_Cond);
                    return;
                }
                // 收起键盘
                InputMethodManager imm = (InputMethodManager) searchButton.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // A new search always restarts at the first row, and passes true, true so the
                // spinner shows and the old rows are cleared.
                startRowIndex = initialRow;
                String url = "method=3132&guid=" + getGUID()
                        + "&sQuery="
                        + searchEdit.getText().toString()
                        + "&startRowIndex="
                        + String.valueOf(startRowIndex) + "&maximumRows=10";
                queryFriends("3132", url, true, true);
            }
        }
    };

    /**
     * Called only from showFriends once an adapter exists, so item clicks, refresh and load-more
     * work only after a non-empty first page. Each call re-registers the listeners on the new
     * adapter.
     */
    private void setListeners() {
        friendsAdapter.setOnItemClickListener(new FriendsAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                detailIntent = new Intent(FindFriendActivity.this, FriendInfoActivity.class);
                detailIntent.putExtra("UID", friends.get(position).getsUID());
                startActivityForResult(detailIntent, 0);
            }
        });

        friendsList.setLoadingListener(new XRecyclerView.LoadingListener(){
            @Override
            public void onRefresh() {
                // The query runs after a 1000 ms delay; refreshComplete is called right after the
                // request is queued, not when the reply arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startRowIndex = initialRow;
                        String url = "method=3132&guid=" + getGUID()
                                + "&sQuery=" + searchEdit.getText().toString()
                                + "&startRowIndex="
                                + String.valueOf(startRowIndex) + "&maximumRows=10";
                        queryFriends("3132", url, false, true);
                        friendsList.refreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The next page starts after the rows already held; with 20 rows loaded,
                        // startRowIndex becomes 20.
                        startRowIndex = friends.size();
                        String url = "method=3132&guid=" + getGUID()
                                + "&sQuery="
                                + searchEdit.getText().toString()
                                + "&startRowIndex="
                                + String.valueOf(startRowIndex) + "&maximumRows=10";
                        // Passing updateListView as false keeps the current rows, so the new page
                        // is appended.
                        queryFriends("3132", url, false, false);
                    }
                }, 1000);
            }
        });
    }

    private void queryFriends(String methodName, String url, boolean showDialog, final boolean updateListView) {
        if (showDialog)
            DialogUtil.showProgressDialog(this, R.anim.progress_circular,
                    getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "",
                true, true, new ISFDataListener() {
                    // Clears friends only when updateListView is set. A first-page reply rebuilds
                    // the adapter through showFriends; later pages only notify the existing
                    // adapter. Any exception ends in the Seach_Error toast.
                    public void onResponse(JSONObject json) {
                        DialogUtil.removeDialog(FindFriendActivity.this);
                        // Called on both success and failure so the list's load-more footer always
                        // leaves its loading state.
                        friendsList.loadMoreComplete();
                        try {
                            if (updateListView && !friends.isEmpty())
                                friends.clear();

                            responseJson = json;
                            parseResponse();
                            if (startRowIndex == initialRow)
                                showFriends();
                            else
                                friendsAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            toast(R.string.Seach_Error);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String strResult) {
                        DialogUtil.removeDialog(FindFriendActivity.this);
                        friendsList.loadMoreComplete();
                        toast(getResources().getString(R.string.Seach_Error)
                                + ":" + strResult);
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        onResponse((JSONObject) obj);
                    }

                });
    }

    /**
     * Reads the Value array. Exactly 10 records are all added with no toast, since more may
     * follow. 1 to 9 records are added and the AllLoad toast is shown. 0 records shows only the
     * toast. An array longer than 10 matches no branch and adds nothing. A missing Value makes the
     * length call throw, which onResponse turns into the search-error toast.
     */
    private void parseResponse() {
        if (responseJson != null) {
            JSONArray jsonRecords = responseJson.optJSONArray("Value");
            if (jsonRecords.length() == 10) {
                for (int i = 0; i < 10; i++) {
                    addFriendItem(i, jsonRecords);
                }
            } else if (jsonRecords.length() > 0 && jsonRecords.length() < 10) {
                for (int i = 0; i < jsonRecords.length(); i++) {
                    addFriendItem(i, jsonRecords);
                }
                toast(R.string.AllLoad);
            } else if (jsonRecords.length() == 0) {
                toast(R.string.AllLoad);
            }
        }
    }

    /**
     * A non-empty list gets a new adapter and listeners; an empty list shows the no-data view
     * instead.
     */
    private void showFriends() {
        if (!friends.isEmpty()) {
            friendsAdapter = new FriendsAdapter(this, friends, null);
            friendsList.setAdapter(friendsAdapter);
            emptyView.setVisibility(View.GONE);
            setListeners();
        } else {
            friendsList.setEmptyView(emptyView);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies one record into a FriendsItem, defaulting KHXB to 1 and missing strings to "". QY is
     * built as QY1, a space, then QY2. An element that is not a JSON object throws JSONException
     * and is skipped without being added.
     */
    private void addFriendItem(int index, JSONArray jsonRecords) {
        FriendsItem item = new FriendsItem();
        try {
            JSONObject object = jsonRecords.getJSONObject(index);
            item.setsUID(object.optString("UID", ""));
            item.setiKHXB(object.optInt("KHXB", 1));
            item.setsPHOTO(object.optString("PHOTO", ""));
            item.setsKHNC(object.optString("KHNC", ""));
            item.setsKHBZ(object.optString("KHBZ", ""));
            item.setsTJSJ(object.optString("TJSJ", ""));
            item.setsQY(object.optString("QY1", "") + " " + object.optString("QY2", ""));
            friends.add(item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
