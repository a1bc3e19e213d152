/*
 * Collects a weight reading, an optional body fat percentage and a measurement time, then saves
 * them through two chained batched requests. A save tap checks the weight, disables the button and
 * calls loadBodyMeasures. That method's handler fills height, waist and hip from the server, and
 * only then calls saveWeight, which derives BMI and posts the records. saveWeight depends on those
 * three fields, so it must not run before that handler. The button stays disabled across both
 * requests, and the failure and completion paths below turn it back on.
 */
package cn.lanroren.anyhealthee.modules.weight_mg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.lanroren.anyhealthee.Filter.DecimalsFilter;
import cn.lanroren.anyhealthee.Filter.RangeFilter;
import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.HealthApp;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputWeightFragment extends Fragment {

    private HealthApp app;
    private BaseActivity activity;
    private ShareUtil shareUtil;
    //form
    private Button saveButton;
    private TextView dateTimeView;
    private EditText weightEdit;
    private EditText pbfEdit;

    /**
     * Taken once in onCreate; it gives the default time text and the current year passed to the
     * time picker.
     */
    private Calendar calendar;
    /**
     * Latest BMI computed by saveWeight, rounded to two decimals.
     */
    private Float bmi;
    /**
     * Set by saveWeight to whether the body fat value went into the save request.
     */
    private boolean hasBodyFat = false;
    /**
     * Height, waist and hip come from the loadBodyMeasures response and are 0 when a key is
     * missing. Height is divided by 100 before the BMI formula, so it is read as centimetres.
     */
    private double height;
    private double waist;
    private double hip;

    /**
     * Rounds half up to scaleNum decimals, working on the exact binary value of the double rather
     * than its printed form; for example 1.726 becomes 1.73.
     */
    private float scaleToFloat(Double d, int scaleNum) {
        BigDecimal bigDecimal = new BigDecimal(d);
        return bigDecimal.setScale(scaleNum, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnSave) {//保存体重点击事件
                // An empty or non-positive weight stops here with a toast, and the button stays
                // enabled.
                if (TextUtils.isEmpty(weightEdit.getText()) ||
                        Double.parseDouble(weightEdit.getText().toString()) <= 0) {
                    activity.toast("请输入正确的体重");
                } else {
                    // Disabled before the first request so that repeated taps cannot start a
                    // second chain while one is in flight.
                    saveButton.setEnabled(false);
                    loadBodyMeasures();
                }
            } else if (v.getId() == R.id.txtCLSJ) {//时间选择点击事件
                // showTimePicker assigns a fresh pickerView, so it must run before the dialog is
                // shown.
                showTimePicker();
                DialogUtil.showFragment(pickerView);
            }
        }
    };

    //时间选择控件
    private View pickerView;

    /**
     * Builds the date-time wheel dialog and hands it to WheelUtil with dateTimeView as the text it
     * writes into. The year arguments are 1900 and the current year minus 1900, taken from the
     * calendar read in onCreate.
     */
    private void showTimePicker() {
        final WheelView yearWheel, monthWheel, dayWheel;
        pickerView = LayoutInflater.from(activity).inflate(R.layout.wheel_datetime, null);
        yearWheel = (WheelView) pickerView.findViewById(R.id.wheelDateYear);
        monthWheel = (WheelView) pickerView.findViewById(R.id.wheelDateMonth);
        dayWheel = (WheelView) pickerView.findViewById(R.id.wheelDateDay);
        WheelView hhWV = (WheelView) pickerView.findViewById(R.id.wheelHH);
        WheelView mmWV = (WheelView) pickerView.findViewById(R.id.wheelMM);
        dayWheel.setValueTextColor(0xff57be58);
        monthWheel.setValueTextColor(0xff57be58);
        yearWheel.setValueTextColor(0xff57be58);
        hhWV.setValueTextColor(0xff57be58);
        mmWV.setValueTextColor(0xff57be58);

        Button btnOK = (Button) pickerView.findViewById(R.id.btnOK);
        Button btnCancel = (Button) pickerView.findViewById(R.id.btnCancel);
        WheelUtil.initWheelDateTimePicker(activity, dateTimeView, 16, R.drawable.wheel_select_line_green, yearWheel, monthWheel, dayWheel
                , hhWV, mmWV, btnOK, btnCancel, 0, 0, 0, 0, 0, 1900, calendar.get(Calendar.YEAR) - 1900, true);
    }

    //从腰臀比中读取身高、腰围、臀围
    private void loadBodyMeasures() {
        // Two calls go in one batch separated by CRLF. handleResult reads index 0 as the iSJLX=6
        // answer (height) and index 1 as the iSJLX=8 answer (waist and hip), so these lines must
        // keep their order.
        String requestStr = "method=2012&guid=" + activity.getGUID() + "&iSJLX=6&iGetType=6\r\n";
        requestStr += "method=2012&guid=" + activity.getGUID() + "&iSJLX=8&iGetType=6";
        SFAccessQueue.getInstance().setOnJsonCall(activity, requestStr, "UpdateKey", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object o) {
                handleResult((JSONArray) o);
            }

            @Override
            public void onFailure(int i, String s) {
                saveButton.setEnabled(true);
                activity.toast(s);
            }

            public void handleResult(JSONArray jsonArray) {
                // Both reads must report success; anything else falls through to the failure toast
                // and re-enables the button.
                if (jsonArray.optJSONObject(0).optBoolean("Result")) {
                    if (jsonArray.optJSONObject(1).optBoolean("Result")) {
                        JSONObject HEIObj = jsonArray.optJSONObject(0).optJSONObject("Value");
                        // A missing HEI leaves height at 0, which saveWeight turns into the prompt
                        // to complete height.
                        height = HEIObj.optDouble("HEI", 0);

                        JSONObject WHObj = jsonArray.optJSONObject(1).optJSONObject("Value");
                        waist = WHObj.optDouble("WAI", 0);
                        hip = WHObj.optDouble("HIP", 0);
                        // The return skips the failure branch; the button stays disabled until the
                        // save request below finishes.
                        saveWeight();
                        return;
                    }
                }
                saveButton.setEnabled(true);
                activity.toast("读取身体数据失败");
            }
        });
    }

    private void saveWeight() {
        // Converts centimetres to metres, rounded to two places: 172.6 gives 1.726, then 1.73. A
        // zero or missing height fails this check.
        float heightM = scaleToFloat(height / 100, 2);
        if (heightM <= 0) {
            saveButton.setEnabled(true);
            activity.toast("请先完善身高信息");
            return;
        }
        // BMI is weight over height squared, rounded to two places: 65 kg at 1.73 m gives 65 /
        // 2.9929 = 21.718..., stored as 21.72.
        bmi = scaleToFloat(Float.parseFloat(weightEdit.getText().toString()) / Math.pow(heightM, 2), 2);

        String requestStr = "";
        String requestStr1 = "";
        //PBF未填,不保存身体成分
        if (TextUtils.isEmpty(pbfEdit.getText()) || (Float.parseFloat(pbfEdit.getText().toString()) <= 0)) {
            // Without a positive body fat value, the same height, weight, BMI and time are saved
            // twice, as iSJLX 6 and 7. The time text has minutes only, so ':00' adds the seconds.
            requestStr = "method=2011&iSJLX=6&iSBLX=0&iXM=1&guid=" + activity.getGUID() + "&HEI=" + height + "&WEI=" + weightEdit.getText().toString() + "&BMI=" + bmi
                    + "&dtTime=" + dateTimeView.getText().toString() + ":00\r\n";
            requestStr += "method=2011&iSJLX=7&iSBLX=0&iXM=1&guid=" + activity.getGUID() + "&HEI=" + height + "&WEI=" + weightEdit.getText().toString() + "&BMI=" + bmi
                    + "&dtTime=" + dateTimeView.getText().toString() + ":00";

            // Shared tail for both 3315 calls: the gender code from preferences (0 when unset) and
            // the stored birthday (empty when unset). PerfectWeightInfoActivity writes these under
            // the same preference file and keys.
            String parameterStr = "&HEI=" + height + "&WEI=" + weightEdit.getText().toString()
                    + "&KHXB=" + shareUtil.getIntValue("khxb", 0) + "&CSRQ=" + shareUtil.getStringValue("birthDay", "");
            requestStr1 = "method=3315&iPGLB=1&guid=" + activity.getGUID() + parameterStr+"&AGE="+ SFDateUtil.getAge(shareUtil.getStringValue("birthDay", "")) + "\r\n";
            // The iPGLB=2 call also carries the waist and hip read earlier.
            requestStr1 += "method=3315&iPGLB=2&guid=" + activity.getGUID() + parameterStr
                    +"&AGE="+ SFDateUtil.getAge(shareUtil.getStringValue("birthDay", "")) +"&WAI="+waist+"&HIP="+hip;
            hasBodyFat = false;
        } else {
            // Body fat is typed as a percentage and sent as a fraction: 25 becomes 0.25.
            float PBF = Float.parseFloat(pbfEdit.getText().toString()) / 100;
            requestStr = "method=2011&iSJLX=6&iSBLX=0&iXM=1&guid=" + activity.getGUID() + "&HEI=" + height + "&WEI=" + weightEdit.getText().toString() + "&BMI=" + bmi +
                    "&PBF=" + PBF + "&dtTime=" + dateTimeView.getText().toString() + ":00\r\n";
            requestStr += "method=2011&iSJLX=7&iSBLX=0&iXM=1&guid=" + activity.getGUID() + "&HEI=" + height + "&WEI=" + weightEdit.getText().toString() + "&BMI=" + bmi +
                    "&PBF=" + PBF + "&dtTime=" + dateTimeView.getText().toString() + ":00";

            String parameterStr = "&HEI=" + height + "&WEI=" + weightEdit.getText().toString()
                    + "&KHXB=" + shareUtil.getIntValue("khxb", 0) + "&CSRQ=" + shareUtil.getStringValue("birthDay", "");
            requestStr1 = "method=3315&iPGLB=1&guid=" + activity.getGUID() + parameterStr+"&AGE="+SFDateUtil.getAge(shareUtil.getStringValue("birthDay", "")) + "\r\n";
            requestStr1 += "method=3315&iPGLB=2&guid=" + activity.getGUID() + parameterStr
                    +"&AGE="+ SFDateUtil.getAge(shareUtil.getStringValue("birthDay", ""))
                    +"&WAI="+waist+"&HIP="+hip;
            hasBodyFat = true;
        }

        // Four calls go in one batch: indexes 0 and 1 are the two 2011 saves, and 2 and 3 are the
        // 3315 calls.
        requestStr = requestStr + "\r\n" + requestStr1;
        SFAccessQueue.getInstance().setOnJsonCall(activity, requestStr, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object o) {
                handleResult((JSONArray) o);
            }

            @Override
            public void onFailure(int i, String s) {
                saveButton.setEnabled(true);
                activity.toast(s);
            }

            public void handleResult(JSONArray jsonArray) {
                try {
                    // Only the two save results decide success; the 3315 results are not read. A
                    // missing entry or key throws JSONException, which is only logged.
                    if (jsonArray.getJSONObject(0).getBoolean("Result") && jsonArray.getJSONObject(1).getBoolean("Result")) {
                        activity.toast("保存成功");
                        SFMobileUtil.closeKeyboard(activity);
                    } else {
                        // Shows the first result's message even when only the second save failed.
                        activity.toast(jsonArray.getJSONObject(0).getString("Message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success, a false result and parse errors alike, ending the
                    // disabled state begun in the click handler.
                    saveButton.setEnabled(true);
                }
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity, since toasts, the GUID and the network calls all go
        // through it.
        activity = (BaseActivity)getContext();
        app = (HealthApp)activity.getApplication();
        // Uses the same preference file name as PerfectWeightInfoActivity, so the khxb and
        // birthDay values it stores are visible here.
        shareUtil = new ShareUtil(activity,"SFAnyhealthEE");
        calendar = Calendar.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_weight, container, false);
        saveButton = (Button)view.findViewById(R.id.btnSave);

        dateTimeView = (TextView)view.findViewById(R.id.txtCLSJ);
        // This minute-level format is what saveWeight extends with ':00'.
        dateTimeView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(calendar.getTime()));

        weightEdit = (EditText)view.findViewById(R.id.edtWeight);
        weightEdit.setFilters(new InputFilter[]{new RangeFilter(1000), new DecimalsFilter(1)});

        pbfEdit = (EditText)view.findViewById(R.id.edtPBF);
        pbfEdit.setFilters(new InputFilter[]{new RangeFilter(100), new DecimalsFilter(1)});
        saveButton.setOnClickListener(clickListener);
        dateTimeView.setOnClickListener(clickListener);

        return view;
    }
}
