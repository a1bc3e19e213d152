/*
 * Shows a paged list of the current user's health advice in an XRecyclerView. loadAdvice requests
 * one page starting at a row offset. Its response updates totalCount, turns each row into an
 * FHPMHAItem appended to the shared items list, and creates the adapter on the first page or
 * notifies it on later pages. Pull-to-refresh is off. Scrolling to the end calls onLoadMore, which
 * after one second either requests the next page or switches the footer to its no-more state. The
 * first page shows a progress dialog; later pages use the list footer instead.
 */
package cn.lanroren.anyhealthee.modules.fhp_mg;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.FHPMyHealthAdviceAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.model.FHPMHAItem;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *描述:我的健康建议
 *
 */

public class FHPMyHealthAdviceActivity extends BaseActivity {
    private XRecyclerView recyclerView;
    private ImageView backButton;
    private TextView titleView;
    private FHPMyHealthAdviceAdapter adapter;
    /**
     * Items build up across pages and are never cleared here; the adapter is built with this list,
     * so each new page appears after the rows already shown.
     */
    private ArrayList<FHPMHAItem> items = new ArrayList<>();
    /**
     * startIndex stays 0 and is used only for the first request.
     */
    private  int startIndex=0;
    /**
     * Holds the RowCount of the latest response; onLoadMore compares it with items.size() to
     * decide whether more rows remain.
     */
    private int totalCount = 0;
    private LinearLayout emptyLayout;
    private ShareUtil shareUtil=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        int i = StatusBarUtil.statusBarLightMode(this);
        this.setContentView(R.layout.activity_fhp_myhealthadvice);

        // The title bar area is tinted white only when statusBarLightMode returns non-zero; at
        // zero the status bar colour is left unchanged.
        if (i != 0) {
            StatusBarUtil.setStatusBarColor(this, R.color.white, findViewById(R.id.relTitleLay));
        }

        shareUtil = new ShareUtil(this, "SFAnyhealthEE");
        initViews();
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.imgBack){
                FHPMyHealthAdviceActivity.this.finish();
            }
        }
    };

    private void initViews() {
        backButton = (ImageView)findViewById(R.id.imgBack);
        titleView = (TextView)findViewById(R.id.txtTitle);
        emptyLayout = (LinearLayout) findViewById(R.id.llEmpty);
        backButton.setOnClickListener(backClickListener);
        titleView.setText(R.string.FHP_My_Health_Advice);

        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        //样式可以根据需要自己设置
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        // With pull-to-refresh disabled, the empty onRefresh below is not reached by a pull
        // gesture, and only load-more fetches further pages.
        recyclerView.setPullRefreshEnabled(false);

        loadAdvice(startIndex,true);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // With 20 of 35 rows held, another page is requested; with 35 of 35, the footer is
                // switched to its no-more state.
                if(items.size() < totalCount)
                {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The offset equals the rows already shown, e.g. with 20 of 35 loaded
                            // it requests from row 20. The request is asynchronous, so the call
                            // below runs before the rows arrive; handleResponse ends the footer's
                            // loading state and notifies the adapter again when they do.
                            loadAdvice(items.size(), false);

                            adapter.notifyDataSetChanged();
                        }
                    }, 1000);   //1秒
                }
                else
                {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.setNoMore(true);
                            adapter.notifyDataSetChanged();
                        }
                    },1000);   //1秒
                }

            }
        });
    }

    private void loadAdvice(final int startRowIndex,final boolean showDialog) {
        // showDialog also tells the callbacks which mode is running: true is the first load with a
        // progress dialog, false is a load-more whose footer must be ended with loadMoreComplete.
        if(showDialog){
            DialogUtil.showProgressDialog(FHPMyHealthAdviceActivity.this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        }
        String jsonStr = "method=2042" +
                "&guid=" + getGUID()+
                "&startRowIndex=" + startRowIndex;

        SFAccessQueue.getInstance().setOnJsonCall(FHPMyHealthAdviceActivity.this, jsonStr, "", true, true, new ISFDataListener() {
            public void handleResponse(JSONObject json) {
                // removeDialog runs in both modes, including load-more, where no dialog was shown.
                DialogUtil.removeDialog(FHPMyHealthAdviceActivity.this);
                if (!showDialog) {
                    recyclerView.loadMoreComplete();
                }
                try {
                    // When Result is false, nothing changes: no rows are added and the adapter is
                    // not created, so on a first page the empty view is never attached.
                    if (json.getBoolean("Result")) {
                        JSONArray adviceArray= json.optJSONArray("Value");
                        totalCount=json.getInt("RowCount");
                        // Only the first page overwrites MyHealthJYDate with the HFSJ of its first
                        // row.
                        if(totalCount>0 && startRowIndex==0)
                            shareUtil.setStringValue("MyHealthJYDate", adviceArray.getJSONObject(0).optString("HFSJ"));
                        // optJSONArray returns null when Value is missing; in that case no rows
                        // are added.
                        if(adviceArray !=null) {
                            for (int i = 0; i < adviceArray.length(); i++) {
                                FHPMHAItem item = new FHPMHAItem();
                                // Only the first ten characters of HFSJ are kept. Characters 0-3,
                                // 5-6 and 8-9 then become year, month and day, so text shaped
                                // YYYY-MM-DD becomes YYYY年MM月DD日. A string shorter than ten
                                // characters throws StringIndexOutOfBoundsException.
                                String date = adviceArray.optJSONObject(i).getString("HFSJ").substring(0, 10).toString();
                                item.setCLSJ(date.substring(0, 4) + "年"+ date.substring(5,7)+"月"+date.substring(8,10)+"日");
                                item.setJKYJ(adviceArray.optJSONObject(i).getString("HFJY"));
                                item.setYHXM(adviceArray.optJSONObject(i).getString("YHXM"));
                                item.setHFID(adviceArray.optJSONObject(i).getString("HFID"));
                                items.add(item);
                            }
                        }
                        // The adapter and empty view are set up once, on the first successful
                        // response; later pages only notify the existing adapter.
                        if (adapter == null) {
                            adapter = new FHPMyHealthAdviceAdapter(FHPMyHealthAdviceActivity.this, items);
                            recyclerView.setAdapter(adapter);
                            recyclerView.setEmptyView(emptyLayout);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Object o) {
                handleResponse((JSONObject) o);
            }

            @Override
            public void onFailure(int i, String s) {
                DialogUtil.removeDialog(FHPMyHealthAdviceActivity.this);
                // A failed load-more also ends the footer's loading state, so the footer does not
                // stay stuck in loading.
                if (!showDialog) {
                    recyclerView.loadMoreComplete();
                }
                toast(s);
            }
        });
    }
}
