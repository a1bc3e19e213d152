/*
 * Lists earlier recommendation dates ten at a time, with a header pull to reload and a footer pull
 * for the next page. reloadFirstPage resets the offset, increments requestGeneration and clears
 * the list before calling requestPage. Each reply compares the generation it captured, so a page
 * requested before a reload cannot land in the new list. appendItems turns each string in Value
 * into a row keyed CJRQ, and tapping a row opens VipDietActivity for that date.
 */
package cn.lanroren.anyhealthee.modules.weight_mg.vip_scheme;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.DietProgrammeHistoryAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
* 推荐历史记录的浏览与选择
* */
public class VipDietHistoryActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
    private ImageView backButton;
    private TextView titleView;
    private ListView listView;
    private List<HashMap<String, String>> items = new ArrayList<>();
    private DietProgrammeHistoryAdapter adapter;
    private PullToRefreshView refreshView;
    /**
     * Sent as startRowIndex: 0 on reload, and the current row count for a next page.
     */
    private int startRowIndex = 0;
    private TextView emptyView;
    private Intent detailIntent;
    private JSONObject responseObject = null;
    /**
     * Counts first-page reloads; replies to requests sent before the latest reload are ignored.
     */
    private int requestGeneration = 0;

    /**
     * HTTP Request Data
     */
    private void requestPage(String _param, boolean isLoading) {
        if (isLoading) {
            DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        }
        // Captured when the request is sent and compared against the field when the reply arrives.
        final int generation = requestGeneration;
        SFAccessQueue.getInstance().setOnJsonCall(this, _param, "3810", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object response) {
                handleResponse(((JSONObject) response));
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DialogUtil.removeDialog(VipDietHistoryActivity.this);
                refreshView.onFooterRefreshComplete();
                toast(msg);
            }

            public void handleResponse(JSONObject object) {
                // Released before the generation check so that a dropped reply still ends the
                // footer animation.
                refreshView.onFooterRefreshComplete();
                // If a page request from generation 1 is pending when a header refresh raises the
                // count to 2, its reply is dropped and only the new first page fills the list.
                if (generation != requestGeneration) {
                    return;
                }
                DialogUtil.removeDialog(VipDietHistoryActivity.this);
                responseObject = object;
                appendItems();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Init_Views
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.imgBack);
        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText("推荐历史");
        listView = (ListView) findViewById(R.id.lvDiet);
        refreshView = (PullToRefreshView) findViewById(R.id.mPullToRefreshView);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        emptyView = (TextView) findViewById(R.id.noData);
        listView.setEmptyView(emptyView);
        adapter = new DietProgrammeHistoryAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> item = (HashMap<String, String>) parent.getItemAtPosition(position);
                detailIntent = new Intent(VipDietHistoryActivity.this, VipDietActivity.class);
                // Passes CJRQ as the dtCJRQ extra, which VipDietActivity reads in loadIntentData.
                detailIntent.putExtra("dtCJRQ", item.get("CJRQ"));
                startActivity(detailIntent);
            }
        });
    }

    /**
     * Set_Listeners
     */
    private void setListeners() {
        // 返回键事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void reloadFirstPage() {
        startRowIndex = 0;
        requestGeneration++;
        // The adapter is notified only when there were rows to clear.
        if (!items.isEmpty()) {
            items.clear();
            adapter.notifyDataSetChanged();
        }
        // The first page asks for 10 rows from offset 0 with iType=2.
        String param = "method=3810&iType=2&guid=" + getGUID() + "&startRowIndex=" + startRowIndex + "&maximumRows=10";
        requestPage(param, true);
    }

    /**
     * 处理web请求返回的对象
     */
    private void appendItems() {
        // Each element of Value is read as a plain string. An empty or missing array while rows
        // are already shown means paging reached the end, so the user is told everything is
        // loaded; with no rows, the empty view shows instead.
        JSONArray array = responseObject.optJSONArray("Value");
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                HashMap<String, String> item = new HashMap<>();
                item.put("CJRQ", array.optString(i));
                items.add(item);
            }
        } else if (items.size() > 0) {
            toast(R.string.AllLoad);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(VipDietHistoryActivity.this);
        setContentView(R.layout.activity_dietprogrammehistory);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        initViews();
        setListeners();
        reloadFirstPage();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The next page starts after the rows already shown: with 20 rows, it asks from
                // offset 20.
                startRowIndex = items.size();
                String param = "method=3810&iType=2&guid=" + getGUID() + "&startRowIndex=" + startRowIndex + "&maximumRows=10";
                // The footer is released when the response arrives, in requestPage's callbacks.
                requestPage(param, false);
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                reloadFirstPage();
                // The header completes right after the request is sent, because the reply handling
                // in requestPage does not end the header refresh.
                refreshView.onHeaderRefreshComplete();
            }
        }, 1000);
    }
}
