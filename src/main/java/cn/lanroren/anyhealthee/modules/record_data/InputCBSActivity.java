/*
 * Collects one blood-sugar value of a chosen kind with a time and saves it in a single server
 * call. A radio group picks the kind, keeping three flags and recordType in step and clearing the
 * value on each change. The save button checks the value, choosing the empty-input message from
 * the flags, and submitRecord sends method 2011 with iXM set to recordType. The shown time is the
 * current minute, with the seconds kept aside in timeSeconds and appended on submit; a wheel
 * picker built on each tap of the time row is bound to the shown time. returnResult hands
 * IsRefresh back on close, back and successful save.
 */
package cn.lanroren.anyhealthee.modules.record_data;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lanroren.anyhealthee.Filter.DecimalsFilter;
import cn.lanroren.anyhealthee.Filter.RangeFilter;
import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * 输入血糖的Activity
 */
public class InputCBSActivity extends BaseActivity {

    private ImageView closeImage;
    private LinearLayout timeLayout;
    private TextView timeText;
    private EditText valueEdit;
    private Button saveButton;
    private RadioGroup radioGroup;
    private RadioButton rbFirst,rbSecond,rbThird;
    /**
     * Replaced by a freshly inflated picker on every tap of the time row and then passed to
     * DialogUtil.showFragment.
     */
    private View wheelView;
    /**
     * Only a successful submitRecord sets this; returnResult passes it as IsRefresh.
     */
    private boolean refreshFlag = false;
    /**
     * Holds ":ss" from the moment the screen opened, for example ":42"; nothing else assigns it,
     * so a saved record carries these opening seconds even after the shown time is changed.
     */
    private String timeSeconds;

    // 默认选中第一项（RBS）
    private boolean isRbsSelected = true;
    /**
     * Exactly one of the three flags is true at any time, matching recordType: 1 with
     * isRbsSelected, 2 with isFbsSelected, 3 with isPbsSelected.
     */
    private boolean isFbsSelected = false;
    private boolean isPbsSelected = false;
    // 血糖类型，作为iXM提交（1：RBS，2：FBS，3：PBS）
    private int recordType = 1;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.llTime) {
                // The picker must be built first, because showFragment on the next line reads the
                // wheelView field that showDateTimePicker has just replaced.
                showDateTimePicker();
                DialogUtil.showFragment(wheelView);
            }
            else if (view.getId() == R.id.imgClose){
                // Closing returns RESULT_OK whether or not anything was saved; IsRefresh is what
                // tells the caller.
                returnResult();
            }
            else if(view.getId() == R.id.btnSave){
                // A value of 0 or below counts as empty. The message follows the selected kind,
                // and since exactly one flag is always true, exactly one of the three messages is
                // shown.
                if (TextUtils.isEmpty(valueEdit.getText()) || Float.parseFloat(valueEdit.getText().toString()) <= 0) {
                    if (isRbsSelected) {
                        toast(R.string.RBS_input_empty);
                    } else if (isFbsSelected) {
                        toast(R.string.FBS_input_empty);
                    } else if (isPbsSelected) {
                        toast(R.string.PBS_input_empty);
                    }
                } else {
                    submitRecord();
                }
            }
        }
    };

    private void initViews(){
        timeLayout = (LinearLayout) findViewById(R.id.llTime);
        timeText = (TextView) findViewById(R.id.tvTime);
        radioGroup = (RadioGroup) findViewById(R.id.rdGroup);
        rbFirst = (RadioButton) findViewById(R.id.rdBtn1);
        rbSecond = (RadioButton) findViewById(R.id.rdBtn2);
        rbThird = (RadioButton) findViewById(R.id.rdBtn3);
        valueEdit = (EditText) findViewById(R.id.edtInput);
        // RangeFilter(100) runs before DecimalsFilter(2) on every edit; setFilters replaces any
        // filters the layout set on the field.
        InputFilter[] filters = {new RangeFilter(100), new DecimalsFilter(2)};
        valueEdit.setFilters(filters);

        closeImage = (ImageView) findViewById(R.id.imgClose);
        saveButton = (Button) findViewById(R.id.btnSave);
        saveButton.setOnClickListener(clickListener);
        closeImage.setOnClickListener(clickListener);
        timeLayout.setOnClickListener(clickListener);

        Date dateNow = new Date();
        // One Date is formatted twice with the same pattern, so both substrings come from the same
        // instant: characters 0 to 15 give yyyy-MM-dd HH:mm for display, and 16 to 18 give ":ss".
        SimpleDateFormat fullformat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeText.setText(fullformat2.format(dateNow).substring(0,16));
        timeSeconds = fullformat2.format(dateNow).substring(16,19);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    // Each case colours the chosen button font_bp and the other two font_DimGray,
                    // then sets the flags and recordType together.
                    case R.id.rdBtn1:
                        rbFirst.setTextColor(ContextCompat.getColor(InputCBSActivity.this, R.color.font_bp));
                        rbSecond.setTextColor(ContextCompat.getColor(InputCBSActivity.this, R.color.font_DimGray));
                        rbThird.setTextColor(ContextCompat.getColor(InputCBSActivity.this, R.color.font_DimGray));
                        isRbsSelected = true;
                        isFbsSelected = false;
                        isPbsSelected = false;
                        recordType = 1;
                        break;
                    case R.id.rdBtn2:
                        rbFirst.setTextColor(ContextCompat.getColor(InputCBSActivity.this, R.color.font_DimGray));
                        rbSecond.setTextColor(ContextCompat.getColor(InputCBSActivity.this, R.color.font_bp));
                        rbThird.setTextColor(ContextCompat.getColor(InputCBSActivity.this, R.color.font_DimGray));
                        isRbsSelected = false;
                        isFbsSelected = true;
                        isPbsSelected = false;
                        recordType = 2;
                        break;
                    case R.id.rdBtn3:
                        rbFirst.setTextColor(ContextCompat.getColor(InputCBSActivity.this, R.color.font_DimGray));
                        rbSecond.setTextColor(ContextCompat.getColor(InputCBSActivity.this, R.color.font_DimGray));
                        rbThird.setTextColor(ContextCompat.getColor(InputCBSActivity.this, R.color.font_bp));
                        isRbsSelected = false;
                        isFbsSelected = false;
                        isPbsSelected = true;
                        recordType = 3;
                        break;
                    // An unknown id returns early, leaving the colours, flags, recordType and the
                    // typed value unchanged.
                    default:
                        return;
                }
                // Clearing the value on every change of kind keeps a number typed for one kind
                // from being saved under another.
                valueEdit.setText("");
            }
        });
    }

    private void submitRecord(){
        // iSJLX is 3 here and iXM carries recordType (1, 2 or 3). With the screen opened at
        // seconds :42 and the shown time left unchanged, dtTime is the yyyy-MM-dd HH:mm text
        // followed by :42.
        String url = "method=2011&iSJLX=3&iXM=" + recordType + "&iSBLX=0&guid=" + getGUID() + "&BS=" + valueEdit.getText().toString() + "&dtTime=" + timeText.getText().toString() + timeSeconds;
        //显示Dialog
        DialogUtil.showProgressDialog(InputCBSActivity.this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
            // On success the screen closes right away with IsRefresh true; unlike the
            // blood-pressure screen, no evaluation request follows.
            public void onRecordSaved(JSONObject object) {
                DialogUtil.removeDialog(InputCBSActivity.this);
                toast("成功");
                refreshFlag = true;
                returnResult();
            }
            @Override
            public void onFailure(int statusCode, String responseString) {
                // A failure removes the dialog and keeps the screen open with the typed value, so
                // saving can be retried.
                DialogUtil.removeDialog(InputCBSActivity.this);
                toast(responseString);
            }
            @Override
            public void onSuccess(Object object) {
                onRecordSaved((JSONObject) object);
            }
        });
    }

    private void returnResult(){
        // The launching intent is reused as the result intent, so its original extras go back
        // together with IsRefresh.
        Intent intent = getIntent();
        intent.putExtra("IsRefresh",refreshFlag);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showDateTimePicker() {
        //获取时间
        Calendar c = Calendar.getInstance();
        //使用inflater将wheel_date_new布局转换成view
        wheelView = LayoutInflater.from(this).inflate(R.layout.wheel_date_new, null);

        WheelView wv_date_year = (WheelView) wheelView.findViewById(R.id.wheelDateYear);
        WheelView wv_date_month = (WheelView) wheelView.findViewById(R.id.wheelDateMonth);
        WheelView wv_date_day = (WheelView) wheelView.findViewById(R.id.wheelDateDay);
        WheelView wv_hour = (WheelView) wheelView.findViewById(R.id.wheelHH);
        WheelView wv_minute = (WheelView) wheelView.findViewById(R.id.wheelMM);

        wv_date_day.setValueTextColor(-13421773);
        wv_date_month.setValueTextColor(-13421773);
        wv_date_year.setValueTextColor(-13421773);
        wv_hour.setValueTextColor(-13421773);
        wv_minute.setValueTextColor(-13421773);

        Button btnsure = (Button) wheelView.findViewById(R.id.btnWSave);
        Button btncancel = (Button) wheelView.findViewById(R.id.imgWClose);
        TextView tv_confirm_time = (TextView) wheelView.findViewById(R.id.tvWTime);
        // The picker header starts from the time currently shown, not from the current clock.
        tv_confirm_time.setText(timeText.getText());

        // timeText, whose text plus timeSeconds forms dtTime in submitRecord, is handed to
        // WheelUtil with the five wheels and both buttons; the current year minus 1900 is computed
        // anew on each tap.
        WheelUtil.initWheelDateTimePickers(this, timeText, 16, R.drawable.wheel_select_line_green, wv_date_year, wv_date_month, wv_date_day, wv_hour, wv_minute, btnsure, btncancel, 0, 0, 0, 0, 0, 1900, c.get(Calendar.YEAR) - 1900, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //是否应用主题
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_input_cbs);

        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }
        // Must follow setContentView, since every findViewById in initViews needs the inflated
        // layout.
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back goes through returnResult so the caller still gets IsRefresh. Every other key
        // returns the result of super.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            returnResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
