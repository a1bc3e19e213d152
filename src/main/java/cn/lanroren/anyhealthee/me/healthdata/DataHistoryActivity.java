/*
 * Shows the history of one health-data item as a chart plus a list of dated values. onCreate reads
 * the type, subject, item key and item name from the Intent, wires a radio group that picks the
 * time range, and loads the week range at once. loadHistory clears the list and sends a
 * method=3325 request. On success it parses the X and Y arrays into xValues and yValues, builds
 * list rows through fillHistoryItems and offsetDate, and rebuilds the chart. The chart and the
 * list read the same arrays, which only the radio listener clears.
 */
package cn.lanroren.anyhealthee.me.healthdata;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.DataHistoryAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.chart.SFChart;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：健康数据详情页
 */
public class DataHistoryActivity extends BaseActivity {

    private ImageView backButton; // 返回按钮
    private TextView titleView; // 标题

    private RadioGroup dateTypeGroup; // 时间
    private TextView emptyView; // 无数据时显示
    private ListView listView;
    private List<HashMap<String, String>> historyItems; //数据条目
    private DataHistoryAdapter adapter;
    private LinearLayout chartContainer; // 图表区
    private List<double[]> xValues = new ArrayList<double[]>();
    private List<double[]> yValues = new ArrayList<double[]>();

    private String typeName;
    private String subjectName;
    private String itemKey;
    private String itemName;

    /**
     * Adds n days to a yyyy-MM-dd date: the integer part of n moves whole days and the fraction
     * moves hours, both cut down by the int casts. For n = 2.5 the date moves 2 days and 12 hours,
     * and for n = 0.3 it moves 7 hours, since 7.2 is cut to 7. A negative n such as -1.5 moves
     * back 1 day and 12 hours, because the casts truncate toward zero.
     */
    private String offsetDate(String dateStr, double n) {
        Date date = SFDateUtil.getDateByFormat(dateStr, "yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_YEAR, (int) n);
        double dhour = n - (int) n;
        calendar.add(Calendar.HOUR_OF_DAY, (int) (dhour * 24));
        return SFDateUtil.getStringByFormat(calendar.getTime(), "yyyy-MM-dd HH:mm");
    }
    /**
     * 生成图表
     */
    private void addChartView(int iSJFW,String stDate,String endDate) {
        // The chart gets the same start and end strings and the same x/y lists that the list rows
        // are built from, so both views show one data set.
        chartContainer.addView(SFChart.getInstance().GetHealthDataHistory(DataHistoryActivity.this, itemName, iSJFW,stDate,endDate,xValues,yValues));
    }

    /**
     * 填充历史条目数据
     */
    private void fillHistoryItems(String dateStr, int categoryIndex) {
        // Pairs X[i] with Y[i] by position, so Y must be at least as long as X; each X value is an
        // offset from dateStr that offsetDate turns into a timestamp.
        double[] X = xValues.get(categoryIndex);
        double[] Y = yValues.get(categoryIndex);
        for (int i = 0; i < X.length; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("value", String.valueOf(Y[i]));
            map.put("date", offsetDate(dateStr,X[i]));
            historyItems.add(map);
        }
    }

    /**
     * 从服务器获取数据
     */
    private void loadHistory(boolean showProgress, final int iSJFW) {
        // Old rows are removed and the list is refreshed before the request, so the previous
        // range's values do not stay on screen while the new range loads or after it fails.
        historyItems.clear();
        adapter.notifyDataSetChanged();
        if (showProgress) {
            DialogUtil.showProgressDialog(this, R.anim.progress_circular,
                    getResources().getString(R.string.Loading));
        }

        final StringBuilder sAPI = new StringBuilder(""); // 请求串
        sAPI.append("method=3325&guid=" + getGUID()); // 登录人
        sAPI.append("&sType=").append(typeName); // 类别
        sAPI.append("&sSubject=").append(subjectName); // 项目
        sAPI.append("&sKey=").append(itemKey); // 枚举
        sAPI.append("&iSJFW=").append(iSJFW); // 范围

        final SFAccessQueue queue = SFAccessQueue.getInstance();
        queue.setOnJsonCall(this, sAPI.toString(), "", true, true, new ISFDataListener() {
            public void handleResult(JSONObject json) {
                try {
                    JSONObject data = json.getJSONObject("Value");
                    // The chart is cleared on every successful response, so when X or Y is missing
                    // both the chart and the list stay empty.
                    chartContainer.removeAllViews();
                    if (data != null && data.has("X") && data.has("Y")) {

                        // 横坐标
                        xValues.add(parseDoubles(data.getJSONArray("X")));
                        // 纵坐标
                        yValues.add(parseDoubles(data.getJSONArray("Y")));
                        // Index 0 is read because the radio listener empties xValues and yValues
                        // before each reload, so the pair just added is the first one; KSSJ is the
                        // base date that the X offsets count from.
                        fillHistoryItems(json.getString("KSSJ"),0);
                        addChartView(iSJFW,json.getString("KSSJ"),json.getString("JSSJ"));
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast(R.string.Load_Error);
                } finally {
                    DialogUtil.removeDialog(DataHistoryActivity.this);
                }
            }

            @Override
            public void onSuccess(Object object) {
                handleResult((JSONObject) object);
            }

            @Override
            public void onFailure(int code, String message) {
                toast(message);
                DialogUtil.removeDialog(DataHistoryActivity.this);
            }
        });
    }

    private double[] parseDoubles(JSONArray array) {
        // optDouble yields NaN for an entry that is not a number, so a bad entry keeps its slot
        // instead of shifting the later values.
        double[] values = new double[array.length()];
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                values[i] = array.optDouble(i);
            }
        }
        return values;
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_datahistory);

        setImmerseLayout(findViewById(R.id.relTitleLay));        // get parameter.
        Intent intent = getIntent();
        typeName = intent.getStringExtra("typename");
        subjectName = intent.getStringExtra("subjectname");
        itemKey = intent.getStringExtra("itemkey");
        itemName = intent.getStringExtra("itemname");

        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(backClickListener);

        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(itemName);

        // 条目列表
        historyItems = new ArrayList<HashMap<String, String>>();
        listView = (ListView) findViewById(R.id.lstData);
        emptyView = (TextView) findViewById(R.id.txtNoData);
        listView.setEmptyView(emptyView);
        adapter = new DataHistoryAdapter(DataHistoryActivity.this, historyItems);
        listView.setAdapter(adapter);
        chartContainer = (LinearLayout)findViewById(R.id.lineChart);

        // 功能按钮
        dateTypeGroup = (RadioGroup) findViewById(R.id.rdoDateType);
        dateTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Clearing here keeps index 0 pointing at the new range's data when the response
                // arrives.
                xValues.clear();
                yValues.clear();
                int iSJFW = 0;
                // The checked id is read from the group: week maps to 11, month to 21 and any
                // other button to 31, and the result is sent as iSJFW.
                if(dateTypeGroup.getCheckedRadioButtonId() == R.id.rb_Week) {
                    iSJFW = 11;
                } else if(dateTypeGroup.getCheckedRadioButtonId() == R.id.rb_Month) {
                    iSJFW = 21;
                } else {
                    iSJFW = 31;
                }
                loadHistory(true, iSJFW);
            }
        });

        // The first load uses 11, the same value the week button sends.
        loadHistory(true,11);
    }

}
