/*
 * Shows a paged history of daily step records as a list, plus a line chart of actual against
 * target steps. Each request asks the server for up to five rows between startTime and today and
 * parses them into data_SportHS, which both the adapter and the chart read; the whole chart is
 * then redrawn. When the list comes to rest with the footer view visible, the next page is
 * requested after a one-second delay, and isLoadingMore keeps a second scroll from starting
 * another page while one is pending. Tapping a row hands its date to the host through
 * SportFragmentCallBack and then checks the other tab, so the host swaps in Sport_RC_Fragment with
 * that date.
 */
package cn.lanroren.anyhealthee.me.healthdata.sport;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.SportAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.chart.SFChart;
import cn.lanroren.anyhealthee.model.SportHSItem;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.achartengine.GraphicalView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运动历史 Fragment：展示步数与目标步数折线图，并加载列表数据。
 * 支持滚动分页加载，点击列表项切换到 RC 页面并传递日期。
 */
public class Sport_HS_Fragment extends Fragment implements AbsListView.OnScrollListener {

    // ----------------------------------------------------
    //  生命周期与回调接口定义
    // ----------------------------------------------------
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The callback is kept only when the host implements the interface, and it is cleared
        // again in onDetach.
        if (activity instanceof SportFragmentCallBack) {
            callback = (SportFragmentCallBack) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // endTime is today formatted as yyyy-MM-dd with no time part, while startTime carries a
        // time part. Both go verbatim into the request query.
        Date endDate = Calendar.getInstance().getTime();
        endTime   = dateFormat.format(endDate);
        startTime = "2010-01-01 00:00:00";
        activity  = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_hf_sport_hs, container, false);

        // 绑定控件
        chartLayout   = (LinearLayout) view.findViewById(R.id.hf_sport_hs_chartLayout);
        footerView    = inflater.inflate(R.layout.refreshview, null);
        pgBar         = (ProgressBar) footerView.findViewById(R.id.pgBarLoad);
        txtLoad       = (TextView) footerView.findViewById(R.id.txtLoad);
        txtChart      = (TextView) view.findViewById(R.id.noSportHSChart);
        txtList       = (TextView) view.findViewById(R.id.noSportHSData);
        listView      = (ListView) view.findViewById(R.id.hf_sport_hs_lv);
        // The tab button lives in the host activity's layout, so it is looked up there rather than
        // in this fragment's view.
        rb_sportRC    = (RadioButton) getActivity().findViewById(R.id.rb_hf_sport_rc);

        // 点击列表项切换到 RC Fragment
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SportHSItem item = (SportHSItem) parent.getItemAtPosition(position);
                // A tap on the footer yields a null item, because a footer added with
                // addFooterView(View) carries no data. Such taps are ignored.
                if (item == null) {
                    return;
                }
                Bundle args = new Bundle();
                // Joins the year-month part and the day part back into a yyyy-MM-dd string, which
                // Sport_RC_Fragment reads under the same key.
                args.putString("sCLSJ", item.getsCLSJ() + "-" + item.getsCLSJ_D());
                // The bundle must reach the activity before the tab is checked. Checking the tab
                // fires the activity's tab listener, which builds the next fragment and consumes
                // the pending bundle.
                callback.SetBundleToActivity(args);
                rb_sportRC.setChecked(true);
            }
        });

        mAdapter = new SportAdapter(activity, data_SportHS);
        listView.setEmptyView(txtList);
        // The footer is added before setAdapter, because on older Android versions adding one
        // after the adapter is set throws.
        listView.addFooterView(footerView);
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(this);

        // The first page starts at row 0 and shows the blocking progress dialog; later pages load
        // without the dialog.
        loadSportHS_data(0, true);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    // ----------------------------------------------------
    //  图表绘制与刷新
    // ----------------------------------------------------

    /**
     * 根据 data_SportHS 重新绘制折线图（步数 & 目标步数）
     */
    private void setSportHSChart() {
        // rowCount comes from the last response, so the placeholder is hidden as soon as the
        // server reports any rows.
        if (rowCount > 0) {
            txtChart.setVisibility(View.GONE);
        } else {
            txtChart.setVisibility(View.VISIBLE);
        }
        if (mchartView != null) {
            chartLayout.removeView(mchartView);
        }

        // The chart is rebuilt from all loaded items, not only the newest page, so each page
        // redraws every point.
        mValue.clear();
        int n = data_SportHS.size();
        double[] steps   = new double[n];
        double[] targets = new double[n];
        dateLables       = new String[n];

        for (int i = 0; i < n; i++) {
            // sCLSJ holds yyyy-MM, so substring(5) keeps only the month, and the label reads
            // MM-dd.
            dateLables[i] = data_SportHS.get(i).getsCLSJ().substring(5)
                    + "-" + data_SportHS.get(i).getsCLSJ_D();
            steps[i]   = data_SportHS.get(i).getiSJBS();
            targets[i] = data_SportHS.get(i).getiMBBS();
        }
        mValue.add(steps);
        mValue.add(targets);

        String[] titles = new String[] { "步数", "目标步数" };
        mchartView = mChart.GetSJBSLineChart(activity, mValue, dateLables, titles);
        chartLayout.addView(mchartView);
    }

    // ----------------------------------------------------
    //  网络请求与数据解析
    // ----------------------------------------------------

    private void parseSportHSData(int i) {
        // i indexes the current response's Value array, not the accumulated list. A row that
        // throws JSONException is logged and not added.
        SportHSItem sportHS = new SportHSItem();
        try {
            JSONObject jObj   = valueArray.getJSONObject(i);
            int distance      = jObj.optInt("BXJL");
            int actualSteps   = jObj.optInt("SJBS");
            int targetSteps   = jObj.optInt("MBBS");
            String datetime   = jObj.optString("CLSJ");

            sportHS.setiBXJL(distance);
            sportHS.setiSJBS(actualSteps);
            // CLSJ is expected to start with yyyy-MM-dd. Characters 0 to 7 give the year and
            // month, and characters 8 to 10 give the day.
            sportHS.setsCLSJ(datetime.substring(0, 7));
            sportHS.setsCLSJ_D(datetime.substring(8, 10));
            // This is double division, e.g. 6000 of 8000 steps gives 75.0. A target of 0 gives 0,
            // as in Sport_RC_Fragment.
            sportHS.setWCBFB(targetSteps > 0 ? (double) actualSteps / targetSteps * 100 : 0);
            sportHS.setiMBBS(targetSteps);

            data_SportHS.add(sportHS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadSportHS_data(int startIndex, boolean showDialog) {
        // maximumRows=5 fixes the page size, and startIndex is the row offset. The scroll loader
        // sets that offset to the number of items already in the adapter.
        String params = "method=2013&guid=" + activity.getGUID()
                + "&iSJLX=9&iXM=1&dtKSSJ=" + startTime
                + "&dtJSSJ=" + endTime
                + "&startRowIndex=" + startIndex
                + "&maximumRows=5";
        if (showDialog) {
            DialogUtil.showProgressDialog(activity, R.anim.progress_circular,
                    getResources().getString(R.string.Loading));
        }
        SFAccessQueue.getInstance().setOnJsonCall(activity, params, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object arg0) {
                handleResult((JSONObject) arg0);
            }
            @Override
            public void onFailure(int arg0, String arg5) {
                // Clearing the flag on failure lets the next idle scroll to the footer request the
                // same page again.
                isLoadingMore = false;
                DialogUtil.removeDialog(activity);
                activity.toast(arg5);
            }

            public void handleResult(JSONObject arg0) {
                try {
                    jObjec_SportHS = arg0;
                    rowCount = jObjec_SportHS.getInt("RowCount");
                    valueArray = jObjec_SportHS.getJSONArray("Value");

                    // A full page is parsed while rows remain beyond this one. With rowCount 12,
                    // offsets 0 and 5 each parse five entries. Offset 10 takes the else branch and
                    // parses rows 10 and 11, which are entries 0 and 1 of Value.
                    if (rowCount > startIndex + 5) {
                        for (int i = 0; i < 5; i++) {
                            parseSportHSData(i);
                        }
                    } else {
                        for (int i = startIndex; i < rowCount; i++) {
                            parseSportHSData(i - startIndex);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    setSportHSChart();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // This runs after both success and JSONException, so the loading flag and the
                    // dialog are reset once any response arrives.
                    isLoadingMore = false;
                    DialogUtil.removeDialog(activity);
                }
            }
        });
    }

    // ----------------------------------------------------
    //  滚动加载逻辑
    // ----------------------------------------------------
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (rowCount > 0) {
            // Index of the last visible position in list terms, with the footer counted as a
            // position.
            lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
            // The footer counts as one list item, so a total of rowCount + 1 means every row is
            // loaded. The footer is then removed, and the toast shows only when there were more
            // rows than one page holds.
            if (totalItemCount == rowCount + 1) {
                listView.removeFooterView(footerView);
                if (totalItemCount > 5) {
                    Toast.makeText(activity, "全部加载完成！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // lastVisibleIndex equals the adapter count only when the footer, which sits right after
        // the last data row, is on screen.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && lastVisibleIndex == mAdapter.getCount()
                && !isLoadingMore) {
            isLoadingMore = true;
            txtLoad.setVisibility(View.VISIBLE);
            pgBar.setVisibility(View.VISIBLE);
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // The count is read when the runnable runs, so the offset equals the number of
                    // rows loaded so far.
                    int p = mAdapter.getCount();
                    loadSportHS_data(p, false);
                    // The indicators are hidden as soon as the request has been handed to the
                    // queue, not when its response arrives.
                    txtLoad.setVisibility(View.GONE);
                    pgBar.setVisibility(View.GONE);
                }
            };
            handler.postDelayed(r, 1000);
        }
    }

    // ----------------------------------------------------
    //  私有成员变量
    // ----------------------------------------------------
    private BaseActivity activity;
    private View view;
    private LinearLayout chartLayout;
    private ListView listView;
    private TextView txtChart;
    private TextView txtList;
    private TextView txtLoad;
    private ProgressBar pgBar;
    private View footerView;
    private RadioButton rb_sportRC;
    private SportFragmentCallBack callback;
    private String[] dateLables;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment.
     */
    private Handler handler = new Handler();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    // 分页相关
    private int rowCount;          // 数据总行数
    private int lastVisibleIndex;  // 最后一个可见项索引
    private boolean isLoadingMore; // 分页请求进行中

    private String startTime;
    private String endTime;

    private JSONObject jObjec_SportHS;
    private JSONArray valueArray;
    /**
     * Shared by the adapter and the chart. The list only grows, by one page per response.
     */
    private List<SportHSItem> data_SportHS = new ArrayList<SportHSItem>();
    private SportAdapter mAdapter;

    private SFChart mChart = new SFChart();
    /**
     * Holds two series in order, actual steps and then target steps, matching the order of the
     * titles passed with them.
     */
    private List<double[]> mValue = new ArrayList<double[]>();
    private GraphicalView mchartView;

    // 回调接口：Fragment -> Activity 传递数据
    public interface SportFragmentCallBack {
        public void SetBundleToActivity(Bundle bundle);
    }
}
