/*
 * Fetches pulse-rate history from the server and draws it as a line chart inside the fragment's
 * layout. Both lists are cleared, and loadHistory requests data for a range code, when the view is
 * created and when a time-range radio button is checked. The asynchronous response appends one X
 * array and one Y array, then showChart replaces the previous chart view with a newly built one.
 * The two lists are shared by the request callback and the chart builder, and each response
 * appends to them, so they must be cleared before every load to hold a single series.
 */
package cn.lanroren.anyhealthee.modules.bp_mg;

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

/**
 * Description: 脉率历史曲线
 */

public class PRChartFragment extends Fragment {

    private SFChart chart;
    private RadioGroup timeGroup;
    private RadioButton oneWeekButton;
    private LinearLayout chartLayout;
    private View chartView;
    private BaseActivity activity;
    /**
     * Entries are added to xValues and yValues together, so index i of each list comes from the
     * same response.
     */
    private List<double[]> xValues;
    private List<double[]> yValues;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hosting context is cast to BaseActivity, so this fragment works only inside a
        // BaseActivity subclass; any other host throws ClassCastException here.
        activity = (BaseActivity)getContext();
        chart = SFChart.getInstance();

        xValues = new ArrayList<>();
        yValues = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pr_chart, container,false);
        initViews(view);
        //显示一周历史曲线
        xValues.clear();
        yValues.clear();
        loadHistory(11);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews(View view){
        timeGroup = (RadioGroup)view.findViewById(R.id.rgTime);
        oneWeekButton = (RadioButton)view.findViewById(R.id.rb_OneWeek);
        // The button is checked before the listener is attached below, so this does not start a
        // second load; onCreateView makes the first request itself.
        oneWeekButton.setChecked(true);
        chartLayout = (LinearLayout)view.findViewById(R.id.prChartLayout);

        timeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioId) {
                // Each branch clears both lists and requests a different range code: 11 for the
                // week button, 21 for the month button and 23 for the three-month button. Any
                // other id does nothing.
                if(radioId == R.id.rb_OneWeek){
                    xValues.clear();
                    yValues.clear();
                    loadHistory(11);
                }
                else if(radioId == R.id.rb_OneMonth){
                    xValues.clear();
                    yValues.clear();
                    loadHistory(21);
                }
                else if(radioId == R.id.rb_ThreeMonth){
                    xValues.clear();
                    yValues.clear();
                    loadHistory(23);
                }
            }
        });
    }

    /**
     * The same code is sent to the server as iSJFW and passed to the chart as period.
     */
    private void loadHistory(final int period){
        String jsonStr = "method=3325" +
                "&guid=" + activity.getGUID() +
                "&iSJLX=2&iSJFW=" + period;

        SFAccessQueue.getInstance().setOnJsonCall(activity, jsonStr, "", true, true, new ISFDataListener() {
            public void handleResponse(JSONObject json) {
                try {
                    // getJSONObject throws when "PR" is missing, so no chart is drawn in that
                    // case. An empty PR object instead adds two zero-length arrays, so an empty
                    // chart is still built.
                    JSONObject objPR = json.getJSONObject("PR");
                    if(objPR.length() > 0){
                        xValues.add(toDoubleArray(objPR.getJSONArray("X")));
                        yValues.add(toDoubleArray(objPR.getJSONArray("Y")));
                    }
                    else {
                        xValues.add(new double[0]);
                        yValues.add(new double[0]);
                    }

                    // optString returns "" when KSSJ or JSSJ is missing, so the chart is still
                    // built, with blank start and end strings.
                    showChart(json.optString("KSSJ"), json.optString("JSSJ"), period);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Object o) {
                handleResponse((JSONObject)o);
            }

            @Override
            public void onFailure(int i, String s) {
                activity.toast(s);
            }
        });
    }

    //生成脉率折线图
    private void showChart(String startDate,String endDate,int period){
        // Removing the old view first leaves only one chart in the layout. chartView is null only
        // before the first response reaches this point.
        if(chartView != null){
            chartLayout.removeView(chartView);
        }
        chartView = chart.getPRHistory(activity, period, startDate, endDate, xValues, yValues);
        chartLayout.addView(chartView);
    }

    private double[] toDoubleArray(JSONArray arr){
        double[] outArr = new double[arr.length()];
        for(int i = 0;i < arr.length();i++){
            // optDouble gives NaN for an entry that is not a number, so the result always has the
            // same length as the JSON array.
            outArr[i] = arr.optDouble(i);
        }
        return outArr;
    }
}
