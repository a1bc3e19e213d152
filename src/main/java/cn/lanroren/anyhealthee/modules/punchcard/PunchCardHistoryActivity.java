/*
 * Lists the user's punch-card history in a list with pull-to-refresh and load-more, paged by row
 * index. onCreate shows a progress dialog and loads from row 0. Pull-down resets startRow to 0 and
 * marks the load as a refresh, while load-more starts at the number of rows already held. Each
 * result element is wrapped in a PunchCardHistoryModel whose iType follows the key the element
 * carries. The shared records list, which the adapter also holds, is then redrawn.
 */
package cn.lanroren.anyhealthee.modules.punchcard;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.PunchCardHistoryAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.model.PunchCardHistoryModel;
import cn.lanroren.anyhealthee.model.PunchCardHistoryModel.PZDK;
import cn.lanroren.anyhealthee.model.PunchCardHistoryModel.SSDK;
import cn.lanroren.anyhealthee.model.PunchCardHistoryModel.YDDK;
import cn.lanroren.anyhealthee.util.RecycleViewDivider;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PunchCardHistoryActivity extends BaseActivity {

    private XRecyclerView recyclerView;
    private PunchCardHistoryAdapter adapter;
    /**
     * The adapter holds this same list instance, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<PunchCardHistoryModel> records = new ArrayList<>();
    private PunchCardHistoryModel<SSDK> signModel;
    private PunchCardHistoryModel<YDDK> planModel;
    private PunchCardHistoryModel<PZDK> punchModel;
    private Gson gson;
    /**
     * Sent as startRowIndex. It must be set before loadRecords, because the request string reads
     * it when it is built.
     */
    private int startRow = 0;

    private void bindViews() {
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(clickListener);
        TextView title = (TextView) findViewById(R.id.txtTitle);
        title.setText(R.string.Sign_Record);

        TextView txtNoDK = (TextView) findViewById(R.id.txtNoDK);
        recyclerView = (XRecyclerView) findViewById(R.id.xRecyclerView);
        adapter = new PunchCardHistoryAdapter(PunchCardHistoryActivity.this, records);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(txtNoDK);
        recyclerView.addItemDecoration(new RecycleViewDivider(PunchCardHistoryActivity.this, LinearLayoutManager.VERTICAL, 16, getResources().getColor(R.color.line_SilverGray)));
        recyclerView.setLoadingListener(loadingListener);
    }

    private XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
            // Waits one second before reloading. refreshComplete runs right after the request is
            // queued, not when its result arrives.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startRow = 0;
                    loadRecords(false,true);
                    recyclerView.refreshComplete();
                }
            }, 1000);

        }

        @Override
        public void onLoadMore() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With 20 rows held the next page asks for startRowIndex=20, so the offset
                    // follows what has been kept from earlier pages.
                    startRow = records.size();
                    loadRecords(false,false);
                }
            }, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        int sysType = StatusBarUtil.statusBarLightMode(this);
        setContentView(R.layout.activity_punch_card_history);
        if (sysType != 0) {
            StatusBarUtil.setStatusBarColor(this, R.color.white, findViewById(R.id.relTitleLay));
        }
        gson = new Gson();
        bindViews();
        loadRecords(true,false);
    }

    /**
     * needLoading shows a progress dialog and is used only for the first load. isRefresh decides
     * whether the held rows are dropped when the new page arrives.
     */
    private void loadRecords(boolean needLoading,final boolean isRefresh) {
        if(needLoading) {
            DialogUtil.showProgressDialog(PunchCardHistoryActivity.this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        }
        String param = "method=3255&guid=" + getGUID() + "&startRowIndex=" + startRow;
        SFAccessQueue.getInstance().setOnJsonCall(this, param, "", true, true, new ISFDataListener() {
            @Override
            public void onFailure(int code, String msg) {
                // Both paths dismiss the dialog and end the load-more spinner. Code 2002 marks the
                // end so no further load-more is offered, and other codes show the message.
                DialogUtil.removeDialog(PunchCardHistoryActivity.this);
                recyclerView.loadMoreComplete();
                if(code == 2002){//如果没有更多数据了的话
                    recyclerView.setNoMore(true);
                }else {
                    toast(msg);
                }
            }

            @Override
            public void onSuccess(Object data) {
                handleResult((JSONObject) data);
            }

            private void handleResult(JSONObject object) {
                DialogUtil.removeDialog(PunchCardHistoryActivity.this);
                recyclerView.loadMoreComplete();
                // Clearing happens only on success, so a failed refresh keeps the old rows.
                if(isRefresh && !records.isEmpty()){//如果是下拉刷新,并且不为空的时候把集合清空
                    records.clear();
                }
                JSONArray array = object.optJSONArray("Value");
                for (int i = 0; i < array.length(); i++) {
                    // The keys are tested in order: an element with SSRQ becomes type 0 even if it
                    // also has YDRQ or DKSJ, and an element with none of the three is skipped.
                    if (array.optJSONObject(i).has("SSRQ")) {
                        SSDK ssdk = gson.fromJson(array.optString(i), SSDK.class);
                        // Each element gets a new model; these fields hold only the most recent
                        // one of each kind.
                        signModel = new PunchCardHistoryModel<>();
                        signModel.Value = ssdk;
                        signModel.iType = 0;
                        records.add(signModel);
                    } else if (array.optJSONObject(i).has("YDRQ")) {
                        YDDK yddk = gson.fromJson(array.optString(i), YDDK.class);
                        planModel = new PunchCardHistoryModel<>();
                        planModel.Value = yddk;
                        planModel.iType = 1;
                        records.add(planModel);
                    } else if (array.optJSONObject(i).has("DKSJ")) {
                        PZDK pzdk = gson.fromJson(array.optString(i), PZDK.class);
                        punchModel = new PunchCardHistoryModel<>();
                        punchModel.Value = pzdk;
                        punchModel.iType = 2;
                        records.add(punchModel);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imgBack) {
                finish();
            }
        }
    };
}
