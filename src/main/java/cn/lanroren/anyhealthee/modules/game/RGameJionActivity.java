/*
 * Lists games from paged method=3212 requests in an XRecyclerView, supports a text search, and
 * opens a game's home page when a row is tapped. onResume, search and load-more all send their
 * requests through loadItems, which appends parsed rows to items. The adapter and empty view are
 * attached only when the first reply or failure arrives. Each clear of the list bumps
 * requestGeneration so late replies are ignored, and loadingMore blocks a new next-page request
 * while one is waiting.
 */
package cn.lanroren.anyhealthee.modules.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.RGameJionAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.model.RGameJionItem;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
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

public class RGameJionActivity extends BaseActivity {
    private TextView titleText, emptyText;
    private ImageView backImage, searchImage;
    private EditText searchInput;
    private List<RGameJionItem> items = new ArrayList<>();
    private RGameJionAdapter adapter;
    /**
     * Holds the latest reply. It is read only inside the callback that just assigned it.
     */
    private JSONObject response = null;
    private String requestUrl;
    private XRecyclerView recyclerView;

    private LinearLayout emptyLayout;
    private boolean searching = false;//表示是否是搜索后的更新
    // Bumped whenever the list is cleared, so replies to requests sent before that are ignored.
    private int requestGeneration = 0;
    // True while a next-page request is waiting for its reply.
    private boolean loadingMore = false;

    /**
     * A single listener serves the back icon, the search icon and every game row (view id rlGame),
     * which the adapter receives.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imgBack) {
                finish();
            } else if (view.getId() == R.id.imgSearch) {
                if (!TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                    if (!items.isEmpty()) {
                        items.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // Bumping the generation drops any reply still pending. Clearing loadingMore
                    // lets load-more run again on the new list.
                    requestGeneration++;
                    loadingMore = false;
                    requestUrl = "method=3212&guid=" + getGUID() +
                            "&bOrgFlag=true&iMinCYSL=1&sQuery=" + searchInput.getText().toString().trim() +
                            "&startRowIndex=0&maximumRows=10";
                    loadItems(requestUrl, true);
                    // The empty layout shows a "nothing found" text while search results are
                    // displayed. onResume restores the default prompt.
                    emptyText.setText("没有找到您想要的...");
                    searching = true;
                } else {
                    toast("搜索条件不能为空");
                    return;
                }
            } else if (view.getId() == R.id.rlGame) {
                Intent intent = new Intent(RGameJionActivity.this, RGameHomePageActivity.class);
                // The row's tag is parsed as its index into items, which then supplies both the
                // game id and its CYSL value.
                intent.putExtra("iGPID", items.get(Integer.parseInt(view.getTag().toString())).getiGPID());
                intent.putExtra("iCYSL", items.get(Integer.parseInt(view.getTag().toString())).getiCYSL());
                intent.putExtra("bOrgFlag", true);
                startActivity(intent);
            }
        }
    };

    /**
     * flag true shows a blocking progress dialog. The dialog is removed on every reply or failure,
     * including stale ones.
     */
    private void loadItems(String url, boolean flag) {
        if (flag) {
            DialogUtil.showProgressDialog(RGameJionActivity.this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        }
        final int generation = requestGeneration;
        SFAccessQueue.getInstance().setOnJsonCall(RGameJionActivity.this, url, "", true, true, new ISFDataListener() {
            public void handleResult(JSONObject jsonObject) {
                DialogUtil.removeDialog(RGameJionActivity.this);
                // A stale reply is dropped after the dialog is removed and leaves loadingMore
                // unchanged. The clear that made it stale has already reset that flag.
                if (generation != requestGeneration) {
                    return;
                }
                loadingMore = false;
                response = jsonObject;
                try {
                    // Result is not checked here. A reply without a "Value" array throws, and the
                    // catch reports a load error.
                    JSONArray temp = response.getJSONArray("Value");
                    if (temp != null && temp.length() > 0) {
                        for (int i = 0; i < temp.length(); i++) {
                            RGameJionItem item = new RGameJionItem();
                            JSONObject obj = temp.getJSONObject(i);
                            item.setiGPID(obj.optInt("GPID", 0));
                            item.setsGNAME(obj.optString("GNAME", ""));
                            item.setsGDESC(obj.optString("GDESC", ""));
                            item.setsICON(obj.optString("ICON", ""));
                            item.setsKHNC(obj.optString("KHNC", ""));
                            item.setbJRYZ(obj.optBoolean("JRYZ", false));
                            item.setbRZBZ(obj.optBoolean("RZBZ", false));
                            // A row that lacks CYSL defaults to 1, matching the iMinCYSL=1 filter
                            // in the request.
                            item.setiCYSL(obj.optInt("CYSL", 1));
                            item.setiSLXZ(obj.optInt("SLXZ", 0));
                            item.setiSFBZ(obj.optInt("SFBZ", 0));
                            items.add(item);
                        }
                    }
                    // The adapter is created on the first reply, whether it succeeds or fails, so
                    // the empty layout only appears once a load has finished. After that, new rows
                    // are shown by notifying the adapter.
                    if (adapter == null) {
                        adapter = new RGameJionAdapter(RGameJionActivity.this, items, clickListener);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setEmptyView(emptyLayout);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    toast(R.string.Load_Error);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                // Only a failure from the current generation releases the load-more guard.
                if (generation == requestGeneration) {
                    loadingMore = false;
                }
                DialogUtil.removeDialog(RGameJionActivity.this);
                toast(errorString);
                if (adapter == null) {
                    adapter = new RGameJionAdapter(RGameJionActivity.this, items, clickListener);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setEmptyView(emptyLayout);
                }
            }

            @Override
            public void onSuccess(Object obj) {
                handleResult((JSONObject) obj);
            }
        });
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.imgBack);
        searchImage = (ImageView) findViewById(R.id.imgSearch);
        titleText = (TextView) findViewById(R.id.txtTitle);
        emptyText = (TextView) findViewById(R.id.tvEmpty);
        emptyLayout = (LinearLayout) findViewById(R.id.llEmpty);
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        searchInput = (EditText) findViewById(R.id.edtID);

        titleText.setText(R.string.Jion_Run_Group_Games);
        backImage.setOnClickListener(clickListener);
        searchImage.setOnClickListener(clickListener);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        // Pull-to-refresh is turned off, so onRefresh is never triggered. The list only grows
        // through load-more.
        recyclerView.setPullRefreshEnabled(false);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // A second load-more while one is waiting just ends the footer spinner and
                // returns.
                if (loadingMore) {
                    recyclerView.loadMoreComplete();
                    return;
                }
                loadingMore = true;
                // Waits 1000ms, then builds the next-page query from items.size() and the current
                // search state.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (searching) {
                            requestUrl = "method=3212&guid=" + getGUID() +
                                    "&bOrgFlag=true&iMinCYSL=1&sQuery=" + searchInput.getText().toString().trim() +
                                    "&startRowIndex=" + items.size() + "&maximumRows=10";
                        } else {
                            requestUrl = "method=3212&guid=" + getGUID() +
                                    "&bOrgFlag=true&iMinCYSL=1&startRowIndex=" + items.size() + "&maximumRows=10";
                        }
                        loadItems(requestUrl, false);
                        // The footer spinner is ended as soon as the request is queued.
                        // loadingMore, not the spinner, is what tracks the pending reply.
                        recyclerView.loadMoreComplete();
                    }
                }, 1000);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with it.
        ThemeUtil.onActivityCreateSetTheme(this);
        this.setContentView(R.layout.activity_rgamejion);
        int type = StatusBarUtil.getSysType(this);
        if (type != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // items only gains rows inside handleResult, which creates the adapter first, so a
        // non-empty list means the adapter is non-null here.
        if (!items.isEmpty()) {
            items.clear();
            adapter.notifyDataSetChanged();
        }
        // Drops replies from earlier requests, including searches, before the unsearched first
        // page is requested.
        requestGeneration++;
        loadingMore = false;
        requestUrl = "method=3212&guid=" + getGUID() + "&bOrgFlag=true&iMinCYSL=1&startRowIndex=0&maximumRows=10";
        emptyText.setText(R.string.Game_Empty_Prompt8);
        loadItems(requestUrl, true);
        // Clearing this flag makes later load-more pages drop the query text.
        searching = false;
    }
}
