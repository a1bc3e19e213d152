/*
 * Fetches two history series from the server and draws them as a line chart, fetching again
 * whenever the user picks another time range. onCreate creates the shared xValues and yValues
 * lists. onCreateView inflates the layout, wires the radio group and starts a one-week load. Each
 * answer appends the WAI pair and then the HIP pair to those lists, and showChart then replaces
 * the previous chart view. requestSeq numbers each request so that only the newest answer is
 * drawn, and the lists are emptied before a request is sent, not when its answer arrives.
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

public class WaiHipChartFragment extends Fragment {

    private BaseActivity activity;
    private RadioGroup timeGroup;
    private RadioButton oneWeekButton;
    private LinearLayout chartLayout;
    private View chartView;
    private SFChart chart;
    private List<double[]> xValues, yValues;
    /**
     * Raised once per request; each callback compares its captured copy against this value to spot
     * answers that a later request has superseded.
     */
    private int requestSeq;

    /**
     * 读取历史数据
     * @param period 时间范围
     */
    private void loadHistory(final int period) {
        // Pre-increment gives the first request 1 and each later one a larger number; the listener
        // keeps this copy.
        final int seq = ++requestSeq;
        String url = "method=3325&guid=" + activity.getGUID() + "&iSJLX=8&iSJFW=" + period;
        SFAccessQueue.getInstance().setOnJsonCall(activity, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object obj) {
                // Example: tapping one month (seq 2) and then three months (seq 3) makes
                // requestSeq 3, so if the seq 2 answer arrives last, 2 != 3 and it is dropped.
                // onFailure has no such check.
                if (seq != requestSeq) {
                    return;
                }
                handleResult((JSONObject) obj);
            }

            @Override
            public void onFailure(int code, String msg) {
                activity.toast(msg);
            }

            public void handleResult(JSONObject res) {
                try {
                    // getBoolean throws when "Result" is absent, which jumps to the catch. A false
                    // Result adds nothing.
                    boolean result = res.getBoolean("Result");
                    if (result) {
                        JSONObject WAI = res.getJSONObject("WAI");
                        JSONObject HIP = res.getJSONObject("HIP");
                        // An empty object still adds an empty pair, so when both series parse,
                        // index 0 of each list is WAI and index 1 is HIP.
                        if(WAI.length() > 0) {
                            xValues.add(parseDoubles(WAI.getJSONArray("X")));
                            yValues.add(parseDoubles(WAI.getJSONArray("Y")));
                        } else {
                            xValues.add(new double[]{});
                            yValues.add(new double[]{});
                        }
                        if(HIP.length() > 0) {
                            xValues.add(parseDoubles(HIP.getJSONArray("X")));
                            yValues.add(parseDoubles(HIP.getJSONArray("Y")));
                        } else {
                            xValues.add(new double[]{});
                            yValues.add(new double[]{});
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This sits after the try/catch, so the chart is redrawn even after a parse
                // failure or a false Result, using whatever the lists hold; optString yields an
                // empty string when KSSJ or JSSJ is missing.
                showChart(res.optString("KSSJ"), res.optString("JSSJ"), period);
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initViews(View view) {
        timeGroup = (RadioGroup) view.findViewById(R.id.rgTime);
        oneWeekButton = (RadioButton) view.findViewById(R.id.rb_OneWeek);
        // Checked before the listener is attached, so this does not trigger a load; onCreateView
        // starts the first one.
        oneWeekButton.setChecked(true);
        chartLayout = (LinearLayout) view.findViewById(R.id.waihipChartLayout);
        timeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each choice clears both lists and then requests a range: 11 for one week, 21 for
                // one month, 23 for three months. Any other id does nothing.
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
     * 显示腰臀围的历史折线图
     */
    private void showChart(String startTime, String endTime, int period) {
        // Removing the old view first keeps exactly one chart in the layout.
        if (chartView != null) {
            chartLayout.removeView(chartView);
        }
        chartView = chart.getWAIHIPHistory(activity, period, startTime, endTime, xValues, yValues);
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
        View fragment = inflater.inflate(R.layout.fragment_waihip_chart, container, false);
        initViews(fragment);
        // The fragment and its lists can outlive a view, so data from an earlier view is dropped
        // before the first load.
        xValues.clear();
        yValues.clear();
        loadHistory(11);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
