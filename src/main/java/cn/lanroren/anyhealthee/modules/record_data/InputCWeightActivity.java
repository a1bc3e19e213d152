/*
 * Lets the user enter a weight and an optional body-fat percentage with a timestamp, then saves
 * them. Tapping save checks the weight and disables the button. It then fetches height, waist and
 * hip in one batched call. Once those arrive, saveRecord works out BMI and sends the two record
 * lines and two assessment lines as a second batch. Closing, the back key and a successful save
 * all leave through finishWithResult, and IsRefresh is true only after a save succeeded.
 */
package cn.lanroren.anyhealthee.modules.record_data;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.Filter.DecimalsFilter;
import cn.lanroren.anyhealthee.Filter.RangeFilter;
import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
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
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录入体重及体脂记录
 */
public class InputCWeightActivity extends BaseActivity {

    private LinearLayout timeLayout;
    private EditText weightEdit;
    private EditText fatEdit;
    private TextView timeText;
    private ImageView closeImage;
    private Button saveButton;
    private View pickerView;

    private double heightCm;
    private double waistCm;
    private double hipCm;
    /**
     * Rounded to two places in saveRecord and sent as BMI on both record lines.
     */
    private Float bmi;

    private ShareUtil shareUtil;

    /**
     * Returned to the caller as IsRefresh; set to true only once both record lines report success.
     */
    private boolean refreshNeeded = false;
    private boolean hasBodyFat = false;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.llTime) {
                // showTimePicker must run first because it inflates the pickerView that DialogUtil
                // then shows; a fresh view is built on every tap.
                showTimePicker();
                DialogUtil.showFragment(pickerView);
            } else if (v.getId() == R.id.imgClose) {
                finishWithResult();
            } else if (v.getId() == R.id.btnSave) {
                // An empty or non-positive weight is rejected here, before any network call is
                // made.
                if (TextUtils.isEmpty(weightEdit.getText()) || Float.parseFloat(weightEdit.getText().toString()) <= 0) {
                    toast("请输入正确的体重");
                    return;
                }
                // The button stays disabled while requests are pending, so a second tap cannot
                // start another batch; the load and save failure paths turn it back on.
                saveButton.setEnabled(false);
                loadHeightWaistHip();
            }
        }
    };

    /**
     * new BigDecimal(double) takes the exact binary value of the double, and HALF_UP then rounds
     * it at the given scale before narrowing to float; for example, 1.72 stays 1.72 at scale 2.
     */
    private float round(Double value, int precision) {
        BigDecimal bd = new BigDecimal(value);
        return  bd.setScale(precision, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    private void initViews() {
        shareUtil = new ShareUtil(this, "SFAnyhealthEE");

        timeLayout = (LinearLayout) findViewById(R.id.llTime);
        timeText = (TextView) findViewById(R.id.tvTime);
        weightEdit = (EditText) findViewById(R.id.edtWEI);
        fatEdit = (EditText) findViewById(R.id.edtPBF);
        closeImage = (ImageView) findViewById(R.id.imgClose);
        saveButton = (Button) findViewById(R.id.btnSave);

        timeLayout.setOnClickListener(clickListener);
        closeImage.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);

        weightEdit.setFilters(new InputFilter[]{new RangeFilter(1000), new DecimalsFilter(1)});
        // Body fat is entered as a percentage, and saveRecord divides it by 100 before sending.
        fatEdit.setFilters(new InputFilter[]{new RangeFilter(100), new DecimalsFilter(1)});

        Date now = new Date();
        // Minutes are the finest unit shown, and saveRecord appends ":00" to build the dtTime
        // seconds field.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        timeText.setText(sdf.format(now));
    }

    private void finishWithResult() {
        // The intent that started this activity is reused as the result carrier.
        Intent intent = getIntent();
        intent.putExtra("IsRefresh", refreshNeeded);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void loadHeightWaistHip() {
        // Two lines separated by CRLF go in one call; parseLoadResult reads index 0 for HEI and
        // index 1 for WAI and HIP, so the order of the lines matters.
        String strLoadParm = "method=2012&guid=" + getGUID() + "&iSJLX=6&iGetType=6" + "\r\n" + 
                "method=2012&guid=" + getGUID() + "&iSJLX=8&iGetType=6" ;
        SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(), strLoadParm, "UpdateKey", true, true, new ISFDataListener() {
            public void parseLoadResult(JSONArray jsonData) {
                if (jsonData.optJSONObject(0).optBoolean("Result") && jsonData.optJSONObject(0).optBoolean("Result")) {
                    JSONObject jsonHei = jsonData.optJSONObject(0).optJSONObject("Value");
                    // If Value is absent, the field keeps its previous value, which is 0 on the
                    // first attempt, and saveRecord then asks for a height.
                    if (null != jsonHei) {
                        heightCm = jsonHei.optDouble("HEI", 0);
                    }

                    JSONObject jsonWH = jsonData.optJSONObject(1).optJSONObject("Value");
                    if (null != jsonWH) {
                        waistCm = jsonWH.optDouble("WAI", 0);
                        hipCm = jsonWH.optDouble("HIP", 0);
                    }
                    // The save runs only after the load succeeded, so it uses the height, waist
                    // and hip just read.
                    saveRecord();
                } else {
                    saveButton.setEnabled(true);
                }
            }
            @Override
            public void onFailure(int errCode, final String strErrMsg) {
                saveButton.setEnabled(true);
                toast(strErrMsg);
            }
            @Override
            public void onSuccess(Object o) {
                parseLoadResult((JSONArray) o);
            }
        });
    }

    private void saveRecord() {
        String outstr;
        String myAssessParm;
        // Height is converted from centimetres to metres at two places; below 0.5 cm it rounds to
        // 0.00 and counts as missing.
        if (round(heightCm / 100, 2) <= 0) {
            saveButton.setEnabled(true);
            toast("请先完善身高信息");
            return;
        }
        // BMI is weight divided by the squared height in metres, e.g. 70 kg at 172 cm gives 70 /
        // 1.72² = 70 / 2.9584 ≈ 23.6615, which rounds to 23.66.
        bmi = round(Float.parseFloat(weightEdit.getText().toString()) / Math.pow(round(heightCm / 100, 2), 2), 2);
        // An empty or non-positive body-fat entry selects the lines without PBF; any positive
        // value selects the branch below.
        if (TextUtils.isEmpty(fatEdit.getText()) || Float.parseFloat(fatEdit.getText().toString()) <= 0) {
            hasBodyFat = false;
            // The two record lines differ only in iSJLX (6 and 7) and carry the same height,
            // weight, BMI and time.
            outstr = "method=2011&iSJLX=6&iSBLX=0&iXM=1&guid=" + getGUID() + "&HEI=" + heightCm + "&WEI=" + weightEdit.getText().toString() + "&BMI=" + bmi +
                    "&dtTime=" + timeText.getText().toString() + ":00" + "\r\n" +
                    "method=2011&iSJLX=7&iSBLX=0&iXM=1&guid=" + getGUID() + "&HEI=" + heightCm + "&WEI=" + weightEdit.getText().toString() + "&BMI=" + bmi +
                    "&dtTime=" + timeText.getText().toString() + ":00";
            String parameterStr = "&HEI=" + heightCm + "&WEI=" + weightEdit.getText().toString() +
                    "&KHXB=" + shareUtil.getIntValue("khxb", 0) +
                    "&CSRQ=" + shareUtil.getStringValue("birthDay", "");
            // Two 3315 assessments share parameterStr. Only the second adds waist and hip. Sex and
            // birthday come from the "SFAnyhealthEE" preferences, defaulting to 0 and "".
            myAssessParm = "method=3315&iPGLB=1&guid=" + getGUID() + parameterStr +
                    "&AGE=" + SFDateUtil.getAge(shareUtil.getStringValue("birthDay", "")) + "\r\n" +
                    "method=3315&iPGLB=2&guid=" + getGUID() + parameterStr +
                    "&AGE=" + SFDateUtil.getAge(shareUtil.getStringValue("birthDay", "")) + "&WAI=" + waistCm + "&HIP=" + hipCm;
        } else {
            hasBodyFat = true;
            // PBF is sent as a fraction, so an entry of 25 becomes 0.25 on both record lines.
            outstr = "method=2011&iSJLX=6&iSBLX=0&iXM=1&guid=" + getGUID() + "&HEI=" + heightCm + "&WEI=" + weightEdit.getText().toString() + "&BMI=" + bmi +
                    "&PBF=" + (Float.parseFloat(fatEdit.getText().toString()) / 100) +
                    "&dtTime=" + timeText.getText().toString() + ":00" + "\r\n" +
                    "method=2011&iSJLX=7&iSBLX=0&iXM=1&guid=" + getGUID() + "&HEI=" + heightCm + "&WEI=" + weightEdit.getText().toString() + "&BMI=" + bmi +
                    "&PBF=" + (Float.parseFloat(fatEdit.getText().toString()) / 100) +
                    "&dtTime=" + timeText.getText().toString() + ":00";
            String parameterStr = "&HEI=" + heightCm + "&WEI=" + weightEdit.getText().toString() +
                    "&KHXB=" + shareUtil.getIntValue("khxb", 0) +
                    "&CSRQ=" + shareUtil.getStringValue("birthDay", "");
            myAssessParm = "method=3315&iPGLB=1&guid=" + getGUID() + parameterStr +
                    "&AGE=" + SFDateUtil.getAge(shareUtil.getStringValue("birthDay", "")) + "\r\n" +
                    "method=3315&iPGLB=2&guid=" + getGUID() + parameterStr +
                    "&AGE=" + SFDateUtil.getAge(shareUtil.getStringValue("birthDay", "")) + "&WAI=" + waistCm + "&HIP=" + hipCm;
        }

        // The progress dialog shown here is removed by both parseSaveResult and onFailure.
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        // The two record lines and the two assessment lines go as one four-line batch; success is
        // judged from results 0 and 1 only.
        SFAccessQueue.getInstance().setOnJsonCall(this, outstr + "\r\n" + myAssessParm, "", true, true, new ISFDataListener() {
            public void parseSaveResult(JSONArray jsonData) {
                DialogUtil.removeDialog(InputCWeightActivity.this);
                try {
                    // getJSONObject and getBoolean throw on a missing entry; the catch logs it,
                    // and finally turns the button back on in every outcome of parsing.
                    if (jsonData.getJSONObject(0).getBoolean("Result") && jsonData.getJSONObject(1).getBoolean("Result")) {
                        refreshNeeded = true;
                        toast("保存成功");
                        SFMobileUtil.closeKeyboard(InputCWeightActivity.this);
                        finishWithResult();
                    } else {
                        // On failure, only the first result's Message is shown.
                        toast(jsonData.getJSONObject(0).getString("Message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    saveButton.setEnabled(true);
                }
            }

            @Override
            public void onFailure(int errCode, String strErrMsg) {
                DialogUtil.removeDialog(InputCWeightActivity.this);
                saveButton.setEnabled(true);
                toast(strErrMsg);
            }

            @Override
            public void onSuccess(Object object) {
                parseSaveResult((JSONArray) object);
            }
        });
    }

    private void showTimePicker() {
        final Calendar calendar = Calendar.getInstance();
        pickerView = LayoutInflater.from(this).inflate(R.layout.wheel_date_new, null);
        WheelView yearWheel = (WheelView) pickerView.findViewById(R.id.wheelDateYear);
        WheelView monthWheel = (WheelView) pickerView.findViewById(R.id.wheelDateMonth);
        WheelView dayWheel = (WheelView) pickerView.findViewById(R.id.wheelDateDay);
        WheelView HHWheel = (WheelView) pickerView.findViewById(R.id.wheelHH);
        WheelView MMWheel = (WheelView) pickerView.findViewById(R.id.wheelMM);
        dayWheel.setValueTextColor(0xff333333);
        monthWheel.setValueTextColor(0xff333333);
        yearWheel.setValueTextColor(0xff333333);
        HHWheel.setValueTextColor(0xff333333);
        MMWheel.setValueTextColor(0xff333333);

        Button set = (Button) pickerView.findViewById(R.id.btnWSave);
        Button cancel = (Button) pickerView.findViewById(R.id.imgWClose);
        TextView title = (TextView) pickerView.findViewById(R.id.tvWTime);
        // The picker title starts with the currently chosen time.
        title.setText(timeText.getText());

        // timeText is handed to WheelUtil along with the wheels and buttons; the year range starts
        // at 1900 and its length is the current calendar year minus 1900.
        WheelUtil.initWheelDateTimePicker(this, timeText, 16, R.drawable.wheel_select_line_green,
                yearWheel, monthWheel, dayWheel, HHWheel, MMWheel, set, cancel,
                0, 0, 0, 0, 0,
                1900, calendar.get(Calendar.YEAR)- 1900, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_input_cweight);

        // The status bar is made transparent and light only when getSysType returns non-zero.
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }

        // This must follow setContentView, because initViews looks up views in that layout.
        initViews();
    }

    /**
     * Back returns through finishWithResult so the caller still receives IsRefresh. Other keys go
     * to the superclass, whose result is returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
