/*
 * Fetches three history series (WEI, BFM, SLM) and draws them as one line chart, fetching again
 * when the user picks another time range. onCreate creates the shared lists, and onCreateView
 * inflates the layout, wires the radio group and starts a one-week load. Each answer that is still
 * the newest clears the lists, fills them with three x/y pairs in a fixed order and redraws
 * through showChart. If parsing fails, the lists are emptied, the old chart is removed and a toast
 * is shown. requestSeq numbers requests so that late answers from earlier ranges are ignored.
 */
package cn.lanroren.anyhealthee.modules.weight_mg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.chart.SFChart;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeightChartFragment extends Fragment {

    private BaseActivity activity;
    private RadioGroup timeGroup;
    private RadioButton oneWeekButton;
    private LinearLayout chartLayout;
    private View chartView;
    private SFChart chart;
    private List<double[]> xValues, yValues;
    /**
     * Raised once per request; handleResult compares the captured copy with this value to discard
     * superseded answers.
     */
    private int requestSeq;

    /**
     * 读取历史数据
     * @param period 时间范围
     */
    private void loadHistory(final int period) {
        String url = "method=3325&guid=" + activity.getGUID() + "&iSJLX=6&iSJFW=" + period;
        // Taken after the URL is built; the listener below keeps this copy.
        final int seq = ++requestSeq;
        SFAccessQueue.getInstance().setOnJsonCall(activity, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object obj) {
                // Every answer is passed on; the staleness check is done inside handleResult.
                handleResult((JSONObject) obj);
            }

            @Override
            public void onFailure(int code, String msg) {
                activity.toast(msg);
            }

            public void handleResult(JSONObject res) {
                // Example: a one-month request (seq 2) answering after a three-month one (seq 3)
                // is dropped here, before the lists or the chart are touched.
                if (seq != requestSeq) {
                    return;
                }
                try {
                    // Clearing on arrival also covers the first load from onCreateView, which does
                    // not clear beforehand, so the lists hold only this answer's pairs.
                    xValues.clear();
                    yValues.clear();
                    // getJSONObject throws if any of the three keys is missing, which sends
                    // control to the catch. No "Result" flag is read here.
                    JSONObject WEI = res.getJSONObject("WEI");
                    JSONObject BFM = res.getJSONObject("BFM");
                    JSONObject SLM = res.getJSONObject("SLM");
                    // Empty objects still add an empty pair, so index 0 of each list is WEI, index
                    // 1 is BFM and index 2 is SLM.
                    if(WEI.length() > 0) {
                        xValues.add(parseDoubles(WEI.getJSONArray("X")));
                        yValues.add(parseDoubles(WEI.getJSONArray("Y")));
                    } else {
                        xValues.add(new double[]{});
                        yValues.add(new double[]{});
                    }
                    if(BFM.length() > 0) {
                        xValues.add(parseDoubles(BFM.getJSONArray("X")));
                        yValues.add(parseDoubles(BFM.getJSONArray("Y")));
                    } else {
                        xValues.add(new double[]{});
                        yValues.add(new double[]{});
                    }
                    if(SLM.length() > 0) {
                        xValues.add(parseDoubles(SLM.getJSONArray("X")));
                        yValues.add(parseDoubles(SLM.getJSONArray("Y")));
                    } else {
                        xValues.add(new double[]{});
                        yValues.add(new double[]{});
                    }
                    // This call sits inside the try, so any JSONException skips the redraw;
                    // the catch then removes the previous chart and tells the user.
                    showChart(res.optString("KSSJ"), res.optString("JSSJ"), period);
                } catch (JSONException e) {
                    // On failure the lists are emptied, and chartView is set to null so that the
                    // next showChart skips removing a view that is already gone.
                    e.printStackTrace();
                    xValues.clear();
                    yValues.clear();
                    if (chartView != null) {
                        chartLayout.removeView(chartView);
                        chartView = null;
                    }
                    activity.toast("数据解析失败");
                }
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initViews(View view) {
        timeGroup = (RadioGroup) view.findViewById(R.id.rgTime);
        oneWeekButton = (RadioButton) view.findViewById(R.id.rb_OneWeek);
        oneWeekButton.setChecked(true);
        chartLayout = (LinearLayout) view.findViewById(R.id.weightChartLayout);
        timeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The ranges match the other chart: 11 for one week, 21 for one month, 23 for
                // three months. Clearing here empties the lists before the new answer arrives.
                switch (checkedId) {
                    case R.id.rb_OneWeek:
                        xValues.clear();
                        yValues.clear();
                        loadHistory(11);
                        break;
                    case R.id.rb_OneMonth:
                        xValues.clear();
                        yValues.clear();
                        loadHistory(21);
                        break;
                    case R.id.rb_ThreeMonth:
                        xValues.clear();
                        yValues.clear();
                        loadHistory(23);
                        break;
                }
            }
        });
    }

    /**
     * 显示体重的历史折线图
     */
    private void showChart(String startTime, String endTime, int period) {
        // Removing the old view first keeps exactly one chart in the layout.
        if (chartView != null) {
            chartLayout.removeView(chartView);
        }
        chartView = chart.getWeightHistory(activity, period, startTime, endTime, xValues, yValues);
        chartLayout.addView(chartView);
    }

    /**
     * optDouble yields NaN for entries that are not numbers, so the result always has the same
     * length as the JSON array.
     */
    private double[] parseDoubles(JSONArray array) {
        double[] result = new double[array.length()];
        for (int i = 0; i < array.length(); i++) {
            result[i] = array.optDouble(i);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting context must be a BaseActivity, or this cast throws.
        activity = (BaseActivity) getContext();
        chart = SFChart.getInstance();
        xValues = new ArrayList<>();
        yValues = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View fragment = inflater.inflate(R.layout.fragment_weight_chart, container, false);
        initViews(fragment);
        // No clearing happens before this load, because handleResult clears the lists when the
        // answer arrives.
        loadHistory(11);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
