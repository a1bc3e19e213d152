/*
 * Collects one blood-pressure reading (SYS, DIA and an optional PR) with a time, and saves it in
 * two server calls. The save button checks SYS and DIA. submitBloodPressure then sends the record
 * through SFAccessQueue with method 2011. Only when that succeeds does requestEvaluation send
 * method 3315, under a progress dialog, with the same values plus age, KHXB and birth date.
 * refreshFlag is shared by these callbacks and by returnResult, which the close button, the back
 * key and both evaluation outcomes use to hand IsRefresh back to the caller.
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
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * 输入血压的Activity
 */
public class InputCBPActivity extends BaseActivity {

    private ImageView closeImage;
    private LinearLayout timeLayout;
    private TextView timeText;
    private EditText sysEdit;
    private EditText diaEdit;
    private EditText prEdit;
    private Button saveButton;
    /**
     * Created in initViews on the SFAnyhealthEE store; requestEvaluation reads birthDay and khxb
     * through it, so it must exist before the first save.
     */
    private ShareUtil shareUtil;
    /**
     * Replaced by a freshly inflated picker on every tap of the time row and then passed to
     * DialogUtil.showFragment, so it only ever holds the last picker built.
     */
    private View wheelView;
    /**
     * Becomes true once the record is stored on the server; returnResult sends it as IsRefresh, so
     * it stays false if the user leaves before a successful submit.
     */
    private boolean refreshFlag = false;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.llTime) {
                // The picker must be built first, because showFragment on the next line reads the
                // wheelView field that showDateTimePicker has just replaced.
                showDateTimePicker();
                DialogUtil.showFragment(wheelView);
            }
            else if (view.getId() == R.id.btnSave) {
                // SYS is checked before DIA, so with both empty only the SYS message shows; a
                // value of 0 or below counts as empty. PR is not required at this point.
                if (TextUtils.isEmpty(sysEdit.getText()) || Float.parseFloat(sysEdit.getText().toString()) <= 0) {
                    toast(R.string.SYS_input_empty);
                } else if (TextUtils.isEmpty(diaEdit.getText()) || Float.parseFloat(diaEdit.getText().toString()) <= 0) {
                    toast(R.string.DIA_input_empty);
                } else {
                    submitBloodPressure();
                }
            }
            else if (view.getId() == R.id.imgClose) {
                // Closing without saving still returns RESULT_OK; the caller tells the cases apart
                // by IsRefresh, which is false here unless a submit already succeeded.
                returnResult();
            }
        }
    };

    private void initViews(){
        shareUtil = new ShareUtil(this, "SFAnyhealthEE");
        timeLayout = (LinearLayout)findViewById(R.id.llTime);
        timeText = (TextView) findViewById(R.id.tvTime);
        sysEdit = (EditText)findViewById(R.id.edtSYS);
        diaEdit = (EditText)findViewById(R.id.edtDIA);
        prEdit = (EditText)findViewById(R.id.edtPR);
        saveButton = (Button)findViewById(R.id.btnSave);
        closeImage = (ImageView)findViewById(R.id.imgClose);

        // Each of the three fields gets RangeFilter(1000) followed by DecimalsFilter(0);
        // setFilters replaces any filters the layout set, and EditText runs them in array order on
        // every edit.
        sysEdit.setFilters(new InputFilter[]{new RangeFilter(1000), new DecimalsFilter(0)});
        diaEdit.setFilters(new InputFilter[]{new RangeFilter(1000), new DecimalsFilter(0)});
        prEdit.setFilters(new InputFilter[]{new RangeFilter(1000), new DecimalsFilter(0)});

        closeImage.setOnClickListener(clickListener);
        timeLayout.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);

        // The shown time starts at the current minute without seconds; the submit later appends
        // :00 to this text.
        Date dateNow = new Date();
        SimpleDateFormat fullformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        timeText.setText(fullformat.format(dateNow));
    }

    private void returnResult(){
        // The launching intent is reused as the result intent, so its original extras go back
        // together with IsRefresh.
        Intent intent = getIntent();
        intent.putExtra("IsRefresh",refreshFlag);
        setResult(RESULT_OK, intent);
        finish();
    }

    //提交数据
    private void submitBloodPressure(){
        String url;
        // PR is sent only when it is non-empty and above zero; otherwise the PR parameter is left
        // out. dtTime is the shown yyyy-MM-dd HH:mm text plus :00, so the stored seconds are
        // always zero.
        if (!TextUtils.isEmpty(prEdit.getText()) && Float.parseFloat(prEdit.getText().toString()) > 0)
            url = "method=2011&iSJLX=2&iSBLX=0&iXM=1&guid=" + getGUID() + "&SYS=" + sysEdit.getText().toString() + "&DIA=" + diaEdit.getText().toString() + "&PR=" + prEdit.getText().toString() + "&dtTime=" + timeText.getText().toString() + ":00";
        else
            url = "method=2011&iSJLX=2&iSBLX=0&iXM=1&guid=" + getGUID() + "&SYS=" + sysEdit.getText().toString() + "&DIA=" + diaEdit.getText().toString() + "&dtTime=" + timeText.getText().toString() + ":00";
        // No progress dialog covers this first call; the one in requestEvaluation is shown only
        // for the second step.
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
            public void onBloodPressureSubmitted(JSONObject object) {
                // Set as soon as the record is stored, so even if the evaluation call then fails,
                // returnResult reports IsRefresh true.
                refreshFlag = true;
                requestEvaluation();
            }
            @Override
            public void onFailure(int statusCode, String responseString) {
                // A failed submit shows the server message and keeps the screen open, so the user
                // can try again with the same input.
                toast(responseString);
            }
            @Override
            public void onSuccess(Object object) {
                onBloodPressureSubmitted((JSONObject) object);
            }
        });
    }

    private void requestEvaluation() {
        String url;
        // AGE and CSRQ both derive from the stored birthDay, which defaults to an empty string;
        // KHXB defaults to 0 when nothing is stored.
        String parms = "&AGE=" + SFDateUtil.getAge(shareUtil.getStringValue("birthDay", "")) + "&KHXB=" + shareUtil.getIntValue("khxb", 0) + "&CSRQ=" + shareUtil.getStringValue("birthDay", "");
        // Uses the same PR rule as submitBloodPressure and reads the same fields, so both calls
        // carry the same SYS, DIA and optional PR.
        if (!TextUtils.isEmpty(prEdit.getText()) && Float.parseFloat(prEdit.getText().toString()) > 0) {
            url = "method=3315&iPGLB=4&guid=" + getGUID() + parms +
                    "&SYS=" + sysEdit.getText() + "&DIA=" + diaEdit.getText() + "&PR=" + prEdit.getText();
        } else {
            url = "method=3315&iPGLB=4&guid=" + getGUID() + parms +
                    "&SYS=" + sysEdit.getText() + "&DIA=" + diaEdit.getText();
        }
        //显示Dialog
        DialogUtil.showProgressDialog(InputCBPActivity.this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
            public void onEvaluationReceived(JSONObject object) {
                DialogUtil.removeDialog(InputCBPActivity.this);
                toast(R.string.Save_Success);
                // Set before returnResult so IsRefresh is true once the record has been stored.
                refreshFlag = true;
                returnResult();
            }
            @Override
            public void onFailure(int statusCode, String responseString) {
                // An evaluation failure still closes the screen, because the record itself is
                // already saved and refreshFlag is already true.
                DialogUtil.removeDialog(InputCBPActivity.this);
                toast(responseString);
                returnResult();
            }
            @Override
            public void onSuccess(Object object) {
                onEvaluationReceived((JSONObject) object);
            }
        });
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
        TextView tv_confirm_time = (TextView)wheelView.findViewById(R.id.tvWTime);
        // The picker header starts from the time currently shown, not from the current clock.
        tv_confirm_time.setText(timeText.getText());

        // timeText, whose text submitBloodPressure later reads as dtTime, is handed to WheelUtil
        // together with the five wheels and both buttons; the current year minus 1900 is computed
        // anew on each tap.
        WheelUtil.initWheelDateTimePickers(this, timeText, 16, R.drawable.wheel_select_line_green, wv_date_year, wv_date_month, wv_date_day, wv_hour, wv_minute, btnsure, btncancel, 0, 0, 0, 0, 0, 1900, c.get(Calendar.YEAR) - 1900, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //是否应用主题
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_input_cbp);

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
        // Back routes through returnResult to deliver IsRefresh. Other keys return the result of
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            returnResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
