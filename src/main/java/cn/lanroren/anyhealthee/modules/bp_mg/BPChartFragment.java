/*
 * Shows the BP history chart inside a fragment. onCreateView inflates the layout and requests the
 * one-week range, and each radio change clears the stored series and requests another range. The
 * server reply fills xValues and yValues with two series in a fixed order, SYS at index 0 and DIA
 * at index 1. showChart then replaces the old chart view in the layout with a new one built from
 * those lists. The lists are shared between the request callback and the chart builder, so they
 * are cleared before each load; otherwise old series would pile up behind the new ones.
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
 * BP_ChartFragment
 */

public class BPChartFragment extends Fragment {

    private BaseActivity activity;
    private SFChart     chart;
    private View chartView;

    private LinearLayout chartLayout;

    private RadioGroup  timeGroup;
    private RadioButton oneWeekButton;

    /**
     * One entry per series. After a successful load, index 0 holds the SYS points and index 1 the
     * DIA points, and the X and Y arrays at the same index form a pair.
     */
    private List<double[]> xValues;
    private List<double[]> yValues;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the fragment to be hosted by a BaseActivity, or it throws
        // ClassCastException.
        activity = (BaseActivity) getContext();
        chart = SFChart.getInstance();

        xValues = new ArrayList<>();
        yValues = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bp_chart, container, false);
        initViews(view);
        // onCreateView can run again when the view is recreated, while the lists made in onCreate
        // still hold the previous series, so they are emptied before reloading.
        xValues.clear();
        yValues.clear();
        // 11 is the range code the one-week button sends, which matches the button checked in
        // initViews.
        loadData(11);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /*
    加载数据
     */
    private void loadData(final int dateType){

        // Only iSJFW varies; it carries the range code chosen by the caller.
        String strUrl = "method=3325" +
                "&guid=" + activity.getGUID()+
                "&iSJLX=2" +
                "&iSJFW=" + dateType;

        SFAccessQueue.getInstance().setOnJsonCall(activity, strUrl, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object obj) {
                handleResult((JSONObject) obj);
            }

            @Override
            public void onFailure(int code, String msgString) {
                activity.toast(msgString);
            }

            public void handleResult(JSONObject res){
                try {
                    // When Result is false nothing is added, so the chart is drawn from the lists
                    // as cleared before the load.
                    if(res.getBoolean("Result")){
                        JSONObject sysObject = res.getJSONObject("SYS");
                        JSONObject diaObject = res.getJSONObject("DIA");

                        // An empty SYS object still adds two empty arrays so DIA keeps index 1;
                        // for example, SYS {} with a three-point DIA gives x arrays of lengths 0
                        // and 3.
                        if(sysObject.length() > 0){
                            xValues.add(toDoubleArray(sysObject.getJSONArray("X")));
                            yValues.add(toDoubleArray(sysObject.getJSONArray("Y")));
                        }else{
                            xValues.add(new double[0]);
                            yValues.add(new double[0]);
                        }
                        if(diaObject.length() > 0){
                            xValues.add(toDoubleArray(diaObject.getJSONArray("X")));
                            yValues.add(toDoubleArray(diaObject.getJSONArray("Y")));
                        }else{
                            xValues.add(new double[0]);
                            yValues.add(new double[0]);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try block even when parsing throws; optString returns an empty
                // string when KSSJ or JSSJ is missing.
                showChart(res.optString("KSSJ"),res.optString("JSSJ"),dateType);
            }
        });
    }



    /*
    初始化控件
     */
    private void initViews(View view){
        timeGroup = (RadioGroup) view.findViewById(R.id.rgTime);
        oneWeekButton = (RadioButton) view.findViewById(R.id.rb_OneWeek);
        // Checked before the listener is attached, so this does not start a second load of the
        // week range.
        oneWeekButton.setChecked(true);
        chartLayout = (LinearLayout) view.findViewById(R.id.bpChartLayout);

        timeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button clears the series and loads its own code: week 11, month 21, three
                // months 23; any other id does nothing.
                if(checkedId == R.id.rb_OneWeek){
                    xValues.clear();
                    yValues.clear();
                    loadData(11);
                }else if(checkedId == R.id.rb_OneMonth){
                    xValues.clear();
                    yValues.clear();
                    loadData(21);
                }else if(checkedId == R.id.rb_ThreeMonth){
                    xValues.clear();
                    yValues.clear();
                    loadData(23);
                }
            }
        });
    }


    /*
    画图
     */
    private void showChart(String begin,String end,int period) {
        // Removing the previous view keeps a single chart in the layout; chartView is null on the
        // first draw.
        if(chartView != null){
            chartLayout.removeView(chartView);
        }
        chartView = chart.getBPHistory(this.activity, period, begin, end, xValues, yValues);
        chartLayout.addView(chartView);
    }

    private double[] toDoubleArray(JSONArray array){
        // optDouble returns NaN for entries that are not numbers, so a bad point becomes NaN
        // instead of throwing.
        double[]result = new double[array.length()];
        for(int i = 0;i<array.length();i++){
            result[i] = array.optDouble(i);
        }
        return  result;
    }

}
