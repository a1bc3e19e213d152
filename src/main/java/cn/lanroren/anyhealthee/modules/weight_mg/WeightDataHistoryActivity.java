/*
 * Shows the history of one body-composition measurement as a line chart and a list, fetched from
 * the server for a chosen item and date range. onCreate wires the views, picks the item from the
 * "SelectedTabPosition" extra, prepares an empty chart and starts loadHistoryData. Changing the
 * range radio group or picking an item from the popup changes rangeDays or itemKey and reloads.
 * Each response replaces the shared dateLabels, valueEntries and dataList, then refreshChartData
 * pushes them into the chart and the list adapter is notified. X values in the response are
 * fractional day offsets from the "KSSJ" start date, turned into text by formatDate.
 */
package cn.lanroren.anyhealthee.modules.weight_mg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.DataHistoryAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.chart.custom.MyMarkerView;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.fragment.DialogUtil;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeightDataHistoryActivity extends BaseActivity {

    private ImageView backImage;
    private TextView titleText;
    private LineChart chart;
    private RadioGroup dateTypeGroup;

    private TextView typeText;
    private PopupWindow typePopup;
    private TextView weiText;
    private TextView bmiText;
    private TextView bmrText;
    private TextView pbfText;
    private TextView pbwText;
    private TextView slmText;
    private TextView boneText;
    private TextView scfText;
    private TextView vlText;
    private ListView dataListView;
    private DataHistoryAdapter adapter;
    private List<HashMap<String, String>> dataList;
    private TextView noDataText;

    private String typeName;            //类别
    private String subjectName;         //子类别
    private String itemKey;             //详细项目
    /**
     * Rebuilt on every response; position i holds the label for the entry whose x index is i in
     * valueEntries.
     */
    private ArrayList<String> dateLabels = new ArrayList<>();           //日期X轴
    private ArrayList<Entry> valueEntries = new ArrayList<Entry>();     //检测值Y轴
    /**
     * Sent as iSJFW in the request and mapped to the chart's visible window in refreshChartData;
     * only 11, 21 or 31 are ever assigned.
     */
    private int rangeDays = 11;         //当前范围 11(周),21(月),31(其他)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_weightdatahistory);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        // The three extras are read first, but initSelectedType overwrites typeName and
        // subjectName in every case, and itemKey whenever the tab position is 0 to 8.
        Intent intent = getIntent();
        typeName = intent.getStringExtra("typename");
        subjectName = intent.getStringExtra("subjectname");
        itemKey = intent.getStringExtra("itemkey");

        // Order matters: initTitleViews creates typeText, dataList and the adapter that
        // initSelectedType and loadHistoryData use, and setupChart installs the LineData that
        // refreshChartData needs, so both must run before the first load.
        initTitleViews();
        initSelectedType();
        initPopupWindow();
        setupChart();
        loadHistoryData();
    }

    private void initTitleViews() {
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(backAndTypeClickListener);
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.history_trend);

        dataList = new ArrayList<>();
        dataListView = (ListView) findViewById(R.id.lstData);
        noDataText = (TextView) findViewById(R.id.txtNoData);
        // With the empty view set, the no-data text shows whenever the adapter has no rows,
        // including while a request is running after the list was cleared.
        dataListView.setEmptyView(noDataText);
        adapter = new DataHistoryAdapter(this, dataList);
        dataListView.setAdapter(adapter);
        chart = (LineChart) findViewById(R.id.lineChart);

        dateTypeGroup = (RadioGroup) findViewById(R.id.rdoDateType);
        dateTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Week maps to 11, month to 21, any other checked button to 31; the new value
                // feeds both the request and the visible-range limit.
                rangeDays = dateTypeGroup.getCheckedRadioButtonId() == R.id.rb_Week ? 11 : (dateTypeGroup.getCheckedRadioButtonId() == R.id.rb_Month ? 21 : 31);
                loadHistoryData();
            }
        });
        typeText = (TextView) findViewById(R.id.txtType);
        typeText.setOnClickListener(backAndTypeClickListener);
    }

    private void initSelectedType() {
        Intent intent = getIntent();
        typeName = "物理检查";
        subjectName = "体成分";
        // A missing extra defaults to 0, which selects weight; a position outside 0 to 8 leaves
        // itemKey as whatever the "itemkey" extra held.
        int index = intent.getIntExtra("SelectedTabPosition", 0);
        switch (index) {
            case 0:
                typeText.setText("体重(kg)");
                itemKey = "WEI";
                break;
            case 1:
                typeText.setText("BMI");
                itemKey = "BMI";
                break;
            case 2:
                typeText.setText("基础代谢率(kcal)");
                itemKey = "BMR";
                break;
            case 3:
                typeText.setText("体脂率(%)");
                itemKey = "PBF";
                break;
            case 4:
                typeText.setText("水含量(kg)");
                itemKey = "TBW";
                break;
            case 5:
                typeText.setText("肌肉量(kg)");
                itemKey = "SLM";
                break;
            case 6:
                typeText.setText("骨量(kg)");
                itemKey = "MINE";
                break;
            case 7:
                typeText.setText("皮下脂肪(kg)");
                itemKey = "SCF";
                break;
            case 8:
                typeText.setText("内脏脂肪水平");
                itemKey = "VL";
                break;
            default:
                break;
        }
    }

    private void setupChart() {
        // The marker view is shown over a point when it is touched, since touch is enabled below.
        MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
        chart.setMarkerView(mv);
        // no description text
        chart.setDescription("");
        chart.setNoDataTextDescription("暂无测量数据！");
        // enable touch gestures
        chart.setTouchEnabled(true);
        // enable dragging
        chart.setDragEnabled(true);
        // no scaling
        chart.setScaleEnabled(false);
        // If disabled, scaling can be done on x- and y-axis separately
        chart.setPinchZoom(false);
        // set an alternative background color
        chart.setBackgroundColor(Color.WHITE);
        // disable legend
        chart.getLegend().setEnabled(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setTextColor(ContextCompat.getColor(this, R.color.font_DimGray));
        xAxis.setDrawGridLines(false);
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setSpaceBetweenLabels(7);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextColor(ContextCompat.getColor(this, R.color.font_DimGray));
        leftAxis.setDrawGridLines(false);
        // Both Y axes are disabled, so values are read from the numbers drawn on each point
        // (setDrawValues in createDataSet).
        leftAxis.setEnabled(false);


        // An empty LineData is set here so chart.getData() is non-null in refreshChartData;
        // without it that method would do nothing.
        LineData data = new LineData();
        chart.setData(data);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        chart.animateX(3000);
    }

    private void refreshChartData() {

        LineData data = chart.getData();
        if (data != null) {
            // The single data set is created on the first refresh and reused afterwards, so later
            // loads only swap its entries and labels.
            LineDataSet set = (LineDataSet) data.getDataSetByIndex(0);
            if (set == null) {
                set = createDataSet();
                data.addDataSet(set);
            }
            // These are the same list objects that handleHistoryResponse clears and refills, so
            // they are handed over before the change notifications.
            set.setYVals(valueEntries);
            chart.getData().setXVals(dateLabels);
            // notifyDataChanged recalculates the data's value ranges; chart.notifyDataSetChanged
            // then recalculates the axes and layout from them.
            chart.getData().notifyDataChanged();
            // let the chart know it's data has changed
            chart.notifyDataSetChanged();

            // limit the number of visible entries
            switch (rangeDays) {
                // Week shows at most 6 points at a time, month 9 and the other range 14; the rest
                // are reached by dragging.
                case 11:
                    chart.setVisibleXRangeMaximum(6);
                    break;
                case 21:
                    chart.setVisibleXRangeMaximum(9);
                    break;
                case 31:
                    chart.setVisibleXRangeMaximum(14);
                    break;
            }

            // Moving to the x-value count scrolls the viewport to the right end, so the newest
            // points are visible first.
            chart.moveViewToX(data.getXValCount());
        }
    }

    private LineDataSet createDataSet() {

        // The data set starts with no entries; refreshChartData supplies them through setYVals.
        LineDataSet set = new LineDataSet(null, "History Data");
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setColor(Color.GREEN);
        set.setCircleColor(Color.GREEN);
        set.setLineWidth(2f);
        set.setCircleRadius(4f);
        set.setValueTextColor(ContextCompat.getColor(this, R.color.font_DimGray));
        set.setValueTextSize(9f);
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setDrawValues(true);
        return set;
    }

    private void initPopupWindow() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_weightdata_type, null);
        // The last argument makes the popup focusable, so it takes touch and key focus while
        // shown.
        typePopup = new PopupWindow(popupView, WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        typePopup.setTouchable(true);
        typePopup.setOutsideTouchable(true);
        // A background drawable, even an empty one, lets the popup be dismissed by outside touches
        // and the back key.
        typePopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        weiText = (TextView) popupView.findViewById(R.id.txtWEI);
        weiText.setOnClickListener(itemClickListener);
        bmiText = (TextView) popupView.findViewById(R.id.txtBMI);
        bmiText.setOnClickListener(itemClickListener);
        bmrText = (TextView) popupView.findViewById(R.id.txtBMR);
        bmrText.setOnClickListener(itemClickListener);
        pbfText = (TextView) popupView.findViewById(R.id.txtPBF);
        pbfText.setOnClickListener(itemClickListener);
        // This row has view id txtPBW but maps to item key TBW in itemClickListener, the same key
        // as case 4 of initSelectedType.
        pbwText = (TextView) popupView.findViewById(R.id.txtPBW);
        pbwText.setOnClickListener(itemClickListener);
        slmText = (TextView) popupView.findViewById(R.id.txtSLM);
        slmText.setOnClickListener(itemClickListener);
        boneText = (TextView) popupView.findViewById(R.id.txtBone);
        boneText.setOnClickListener(itemClickListener);
        scfText = (TextView) popupView.findViewById(R.id.txtSCF);
        scfText.setOnClickListener(itemClickListener);
        vlText = (TextView) popupView.findViewById(R.id.txtVL);
        vlText.setOnClickListener(itemClickListener);
    }

    /**
     * Shared by the back image and the type label, told apart by view id.
     */
    private View.OnClickListener backAndTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                WeightDataHistoryActivity.this.finish();
            } else if (v.getId() == R.id.txtType) {
                // Opens the item chooser directly below the type label.
                typePopup.showAsDropDown(v, 0, 0);
            }
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each popup row maps to the same keys as initSelectedType, so both paths request the
            // same items.
            if (v.getId() == R.id.txtWEI) {
                itemKey = "WEI";
            } else if (v.getId() == R.id.txtBMI) {
                itemKey = "BMI";
            } else if (v.getId() == R.id.txtBMR) {
                itemKey = "BMR";
            } else if (v.getId() == R.id.txtPBF) {
                itemKey = "PBF";
            } else if (v.getId() == R.id.txtPBW) {
                itemKey = "TBW";
            } else if (v.getId() == R.id.txtSLM) {
                itemKey = "SLM";
            } else if (v.getId() == R.id.txtBone) {
                itemKey = "MINE";
            } else if (v.getId() == R.id.txtSCF) {
                itemKey = "SCF";
            } else if (v.getId() == R.id.txtVL) {
                itemKey = "VL";
            }
            // The label is copied from the tapped row, so the header shows the popup's text rather
            // than the strings set in initSelectedType.
            typeText.setText(((TextView) v).getText());
            // The reload uses the itemKey just set; rangeDays keeps its current value.
            loadHistoryData();
            typePopup.dismiss();
        }
    };

    /**
     * @description:加载历史记录
     */
    private void loadHistoryData() {
        // The list is emptied before the request, and the adapter is told at once. It is notified
        // again after a response is parsed.
        dataList.clear();
        // Clearing and notifying first makes the list show empty, with the no-data text, while the
        // request runs, so rows of a previous item never sit beside a new chart.
        adapter.notifyDataSetChanged();
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        final StringBuilder builder = new StringBuilder();
        // Built from the current typeName, subjectName, itemKey and rangeDays, so every reload
        // reflects the latest selection.
        builder.append("method=3325&guid=").append(getGUID())
                .append("&sType=").append(typeName)
                .append("&sSubject=").append(subjectName)
                .append("&sKey=").append(itemKey)
                .append("&iSJFW=").append(rangeDays);

        SFAccessQueue.getInstance().setOnJsonCall(this, builder.toString(), "", true, true,
                new ISFDataListener() {

                    @Override
                    public void onSuccess(Object result) {
                        // The result is cast to JSONObject; it is expected to carry "KSSJ" at the
                        // top level and "Value" holding parallel "X" and "Y" arrays.
                        handleHistoryResponse((JSONObject) result);
                    }

                    private void handleHistoryResponse(JSONObject result) {
                        try {
                            // getJSONObject throws when "Value" is absent or not an object, which
                            // lands in the catch and shows the load-error toast.
                            JSONObject resultValue = result.getJSONObject("Value");
                            // Cleared before the X/Y check, so a response lacking either array
                            // redraws an empty chart instead of leaving the previous item's
                            // points.
                            dateLabels.clear();
                            valueEntries.clear();
                            if(resultValue!=null && resultValue.has("X") && resultValue.has("Y")) {
                                addDateLabels(result.getString("KSSJ"), resultValue.getJSONArray("X"));
                                addValueEntries(resultValue.getJSONArray("Y"));
                                // addHistoryData reads the same X and Y arrays again, pairing them
                                // by index for the list rows.
                                addHistoryData(result.getString("KSSJ"), resultValue);
                            }
                            refreshChartData();
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            toast(R.string.Load_Error);
                        } finally {
                            // Runs after success and after a parse error alike, so the progress
                            // dialog opened in loadHistoryData is closed on this path; onFailure
                            // closes it itself.
                            DialogUtil.removeDialog(WeightDataHistoryActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(int errno, String errstr) {
                        DialogUtil.removeDialog(WeightDataHistoryActivity.this);
                        toast(errstr);
                    }
                }
        );
    }

    /**
     * @description:添加数据至X轴显示
     * @param:startDate,arrValues
     */
    private void addDateLabels(String startDate, JSONArray arrValues) {
        if (arrValues != null && arrValues.length() > 0) {
            for (int i = 0; i < arrValues.length(); i++) {
                // optDouble gives NaN for a non-numeric element; the int cast in formatDate turns
                // that into a zero offset, so the label falls on the start date.
                dateLabels.add(formatDate(startDate, arrValues.optDouble(i), "MM-dd"));
            }
        }
    }

    /**
     * @description:添加数据至列表显示
     * @param:startDate,resultObj
     */
    private void addHistoryData(String startDate, JSONObject resultObj) {
        JSONArray arrX = resultObj.optJSONArray("X");
        JSONArray arrY = resultObj.optJSONArray("Y");
        // The loop follows Y's length and reads X at the same index, so each row is a value with
        // the date computed from its matching offset.
        if (arrY != null && arrY.length() > 0) {
            for (int i = 0; i < arrY.length(); i++) {
                HashMap<String, String> aDataHistoryItem = new HashMap<>();
                aDataHistoryItem.put("value", arrY.optString(i));
                // Full date and time for the list, against month and day only on the chart axis.
                aDataHistoryItem.put("date", formatDate(startDate, arrX.optDouble(i), "yyyy-MM-dd HH:mm"));
                dataList.add(aDataHistoryItem);
            }
        }
    }

    /**
     * @description:添加数据至Y轴显示
     * @param:arrValues
     */
    private void addValueEntries(JSONArray arrValues) {
        if (arrValues != null && arrValues.length() > 0) {
            for (int i = 0; i < arrValues.length(); i++) {
                // The x index is the array position, so entry i lines up with dateLabels.get(i)
                // and points are evenly spaced whatever the real time gap between measurements.
                valueEntries.add(new Entry((float) arrValues.optDouble(i), i));
            }
        }
    }

    /**
     * @param strStartDate：起始日期
     * @param fDaysToAdd：附加天数
     * @param displayFormat:显示格式
     * @description:根据附加值计算相差日期并将其返回
     */
    private String formatDate(String strStartDate, double fDaysToAdd,
                              String displayFormat) {
        // The start date is parsed as a day only, so offsets count from midnight of that day.
        Date startDate = SFDateUtil.getDateByFormat(strStartDate, "yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        // Example: offset 3.75 gives 3 days and 0.75 × 24 = 18 hours, so 18:00 three days after
        // the start; the int casts drop minutes, so 1.3 gives 7.2 hours kept as 7 and the HH:mm
        // text always ends in :00.
        int iDaysToAdd = (int) fDaysToAdd;
        double fHoursToAdd = (fDaysToAdd - iDaysToAdd) * 24;
        int iHoursToAdd = (int) fHoursToAdd;
        calendar.add(Calendar.DAY_OF_YEAR, iDaysToAdd);
        calendar.add(Calendar.HOUR_OF_DAY, iHoursToAdd);

        return SFDateUtil.getStringByFormat(calendar.getTime(), displayFormat);
    }
}
