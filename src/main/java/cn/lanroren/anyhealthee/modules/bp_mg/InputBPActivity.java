/*
 * Lets the user type a reading and save it with a chosen time. The time field starts at the
 * current minute and can be changed through a wheel date-time picker. The save button checks that
 * SYS, DIA and PR are positive numbers, disables itself and submits the values. A successful save
 * marks the result with IsRefresh and re-enables the button; a failure re-enables it and shows the
 * server message.
 */
package cn.lanroren.anyhealthee.modules.bp_mg;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.HealthApp;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class InputBPActivity extends BaseActivity {

    private Context    context;
    private HealthApp  app;
    private ShareUtil  shareUtil;

    private TextView   titleView;
    private ImageView  backButton;
    private Button     saveButton;
    private EditText   sysInput;
    private EditText   diaInput;
    private EditText   prInput;
    private TextView  timeView;

    /**
     * Created once with the current time; the initial time text and the picker's year range both
     * come from it.
     */
    private Calendar calendar;
    private View  dateTimePicker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_input_bp);

        app = (HealthApp) getApplication();
        context = getBaseContext();

        shareUtil = new ShareUtil(context,"SFAnyhealthEE");
        calendar = Calendar.getInstance();

        initViews();
        bindListeners();

        setImmerseLayout(findViewById(R.id.relTitleLay));
    }

    /*
    初始化控件
     */
    private void initViews(){
        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(getResources().getString(R.string.manually)+getResources().getString(R.string.BP));
        backButton = (ImageView) findViewById(R.id.imgBack);
        saveButton = (Button) findViewById(R.id.btnSave);
        timeView = (TextView) findViewById(R.id.txtCLSJ);

        // This text is also the payload: submitRecord sends it as dtTime with :00 appended, so its
        // yyyy-MM-dd HH:mm shape must be kept.
        timeView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(calendar.getTime()));
        sysInput = (EditText) findViewById(R.id.edtSYS);
        diaInput = (EditText) findViewById(R.id.edtDIA);
        prInput = (EditText) findViewById(R.id.edtPR);
    }

    /*
    部件点击等事件
     */
    private void bindListeners(){
        backButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        timeView.setOnClickListener(clickListener);
    }

    /**
     * Returns true for anything that does not parse as a number or parses to zero or less; for
     * example "120" gives false, while "0", "-5" and "abc" give true.
     */
    private boolean notPositive(EditText input){
        try {
            return Double.parseDouble(input.getText().toString()) <= 0;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.imgBack){
                finish();
            }else if(v.getId() == R.id.btnSave){
                //检查数量的是否规范
                if(TextUtils.isEmpty(sysInput.getText())||notPositive(sysInput)){
                    toast(R.string.SYS_input_empty);
                    return;
                }
                if(TextUtils.isEmpty(diaInput.getText())||notPositive(diaInput)){
                    toast(R.string.DIA_input_empty);
                    return;
                }
                if(TextUtils.isEmpty(prInput.getText())||notPositive(prInput)){
                    toast(R.string.PR_input_empty);
                    return;
                }
                // Disabled before submitting so a second tap cannot send a duplicate while the
                // request is pending; both callbacks turn it back on.
                saveButton.setEnabled(false);
                submitRecord();

            }else if(v.getId() == R.id.txtCLSJ){
                // showDateTimePicker must run first, because it inflates a fresh picker into
                // dateTimePicker on each tap.
                showDateTimePicker();
                DialogUtil.showFragment(dateTimePicker);
            }
        }
    };

    /*
    滚轮选择器
     */
    private void showDateTimePicker(){
        dateTimePicker = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_datetime, null);
        WheelView daycont = (WheelView) dateTimePicker.findViewById(R.id.wheelDateDay);
        WheelView monthcont = (WheelView) dateTimePicker.findViewById(R.id.wheelDateMonth);
        WheelView yearcont = (WheelView) dateTimePicker.findViewById(R.id.wheelDateYear);
        WheelView hourcont = (WheelView) dateTimePicker.findViewById(R.id.wheelHH);
        WheelView minutecont = (WheelView) dateTimePicker.findViewById(R.id.wheelMM);
        daycont.setValueTextColor(0xFF57be58);
        monthcont.setValueTextColor(0xFF57be58);
        yearcont.setValueTextColor(0xFF57be58);
        hourcont.setValueTextColor(0xFF57be58);
        minutecont.setValueTextColor(0xFF57be58);

        Button btnOK = (Button) dateTimePicker.findViewById(R.id.btnOK);
        Button btnCancel = (Button) dateTimePicker.findViewById(R.id.btnCancel);
        // WheelUtil writes the picked time into timeView; the year wheel gets base 1900 and a span
        // of the current year minus 1900.
        WheelUtil.initWheelDateTimePicker(InputBPActivity.this, timeView, 16, R.drawable.wheel_select_line_green, yearcont, monthcont, daycont,
                hourcont, minutecont, btnOK, btnCancel, 0, 0,
                0, 0, 0, 1900, calendar.get(Calendar.YEAR) - 1900, true);
    }


    /*
    提交录入
     */
    private void submitRecord(){
        String strUrl;
        // PR is left out of the request when its field is empty; otherwise the two requests are
        // the same.
        if(TextUtils.isEmpty(prInput.getText())){
            strUrl = "method=2011" +
                    "&iSJLX=2" +
                    "&iSBLX=0" +
                    "&iXM=1" +
                    "&guid=" + getGUID() +
                    "&SYS=" + sysInput.getText().toString() +
                    "&DIA=" + diaInput.getText().toString()+
                    "&dtTime=" + timeView.getText().toString()+":00";
        }else{
            strUrl = "method=2011" +
                    "&iSJLX=2" +
                    "&iSBLX=0" +
                    "&iXM=1" +
                    "&guid=" + getGUID() +
                    "&SYS=" + sysInput.getText().toString() +
                    "&DIA=" + diaInput.getText().toString()+
                    "&PR=" + prInput.getText().toString()+
                    "&dtTime=" + timeView.getText().toString()+":00";
        }


        SFAccessQueue.getInstance().setOnJsonCall(context, strUrl, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object obj) {
                handleResult((JSONObject) obj);
            }

            @Override
            public void onFailure(int code, String msgString) {
                saveButton.setEnabled(true);
                toast(msgString);
            }

            public void handleResult(JSONObject res) {
                // The screen stays open with its fields filled, so tapping save again submits the
                // same values again; the dashboard reloads when it closes.
                saveButton.setEnabled(true);
                toast(R.string.Save_Success);
                // The result is set on every success, so the caller still sees IsRefresh true if
                // the screen is later closed with back, since finish keeps the last result.
                setResult(RESULT_OK, getIntent().putExtra("IsRefresh", true));
            }
        });
    }

}
