/*
 * Lets the user complete gender, birthday, height, waist and hip, then saves them to the server
 * and caches part of them locally. onCreate fills the form from the launching intent's extras.
 * Gender and birthday are chosen through wheel dialogs that write back into their text views. Save
 * requires all five fields and sends one batch holding a profile update and a waist and hip
 * record. When the profile part succeeds, age, birthday and gender code go into shared
 * preferences; when both parts succeed, the activity opens WeightActivity and closes.
 */
package cn.lanroren.anyhealthee.modules.weight_mg;

import android.content.Context;
import android.content.Intent;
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
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.ArrayWheelAdapter;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerfectWeightInfoActivity extends BaseActivity{
    /**
     * Base context, used to open the preference file.
     */
    private Context context;
    private HealthApp app;
    private ShareUtil shareUtil;

    /**
     * The launching intent, read once by fillFromIntent.
     */
    private Intent intent;

    private TextView titleView;
    private ImageView backButton;

    private Button saveButton;
    private TextView genderView;
    private TextView birthdayView;
    private EditText heightEdit;
    private EditText waistEdit;
    private EditText hipEdit;

    private void findViews() {
        titleView = (TextView)findViewById(R.id.txtTitle);
        titleView.setText(R.string.PersonInfo);

        backButton = (ImageView)findViewById(R.id.imgBack);
        saveButton = (Button)findViewById(R.id.btnSave);
        genderView = (TextView)findViewById(R.id.txtKHXB);
        birthdayView = (TextView)findViewById(R.id.txtAge);
        heightEdit = (EditText)findViewById(R.id.edtHeight);
        waistEdit = (EditText)findViewById(R.id.edtWAI);
        hipEdit = (EditText)findViewById(R.id.edtHIP);
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        genderView.setOnClickListener(clickListener);
        birthdayView.setOnClickListener(clickListener);
    }

    /**
     * KHXB 1 shows 男 and 2 shows 女. Any other value, including the default 0 when the extra is
     * absent, leaves the gender text as the layout set it. Missing string extras leave their
     * fields empty.
     */
    private void fillFromIntent() {
        heightEdit.setText(intent.getStringExtra("HEI"));
        waistEdit.setText(intent.getStringExtra("WAI"));
        hipEdit.setText(intent.getStringExtra("HIP"));
        if (intent.getIntExtra("KHXB",0) ==1)
            genderView.setText("男");
        else if(intent.getIntExtra("KHXB",0) == 2) {
            genderView.setText("女");
        }
        birthdayView.setText(intent.getStringExtra("CSRQ"));
    }

    //选择控件
    private View pickerView;
    private Button confirmButton,cancelButton;

    /**
     * Inflates the single-wheel layout into pickerView, replacing any earlier one. WheelUtil then
     * wires the wheel, adapter, initial index and buttons so that the chosen item lands in
     * editView.
     */
    private void showArrayPicker(TextView editView, ArrayWheelAdapter aw, int initIndex) {
        pickerView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_arraystring, null);
        WheelView wv = (WheelView) pickerView.findViewById(R.id.wheelString);
        wv.setValueTextColor(0xff57be58);
        confirmButton = (Button) pickerView.findViewById(R.id.btnOK);
        cancelButton = (Button) pickerView.findViewById(R.id.btnCancel);
        WheelUtil.initWheelArrayStr(getBaseContext(), aw, editView, 20, R.drawable.wheel_select_line_green, initIndex, wv, confirmButton, cancelButton);
    }

    private void showGenderPicker() {
        // The starting index matches the order of the array below: empty text or 男 gives 0, and
        // anything else gives 1.
        int index = 0;
        if(TextUtils.isEmpty(genderView.getText()) || genderView.getText().equals("男"))
            index = 0;
        else
            index = 1;
        String[] gender = {"男", "女"};
        ArrayWheelAdapter adp = new ArrayWheelAdapter<String>(gender, 2);
        showArrayPicker(genderView, adp, index);
    }

    /**
     * The starting date comes from the birthday text split on '-'; for example '1985-07-14' gives
     * 1985, 7, 14. With no text it is today. Text without three numeric parts makes the parse
     * throw.
     */
    private void showBirthdayPicker() {
        final WheelView yearWheel, monthWheel, dayWheel;
        Calendar calendar = Calendar.getInstance();
        int year,month,day;

        if(TextUtils.isEmpty(birthdayView.getText())) {
            year = calendar.get(Calendar.YEAR);
            // Calendar months count from 0, so one is added to match the 1-based month in the
            // text.
            month = calendar.get(Calendar.MONTH)+1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            String[] birthdays = birthdayView.getText().toString().split("-");
            year = Integer.parseInt(birthdays[0]);
            month = Integer.parseInt(birthdays[1]);
            day = Integer.parseInt(birthdays[2]);
        }
        pickerView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_date, null);
        yearWheel = (WheelView) pickerView.findViewById(R.id.wheelDateYear);
        monthWheel = (WheelView) pickerView.findViewById(R.id.wheelDateMonth);
        dayWheel = (WheelView) pickerView.findViewById(R.id.wheelDateDay);
        dayWheel.setValueTextColor(0xff57be58);
        monthWheel.setValueTextColor(0xff57be58);
        yearWheel.setValueTextColor(0xff57be58);

        Button btnOK = (Button) pickerView.findViewById(R.id.btnOK);
        Button btnCancel = (Button) pickerView.findViewById(R.id.btnCancel);
        WheelUtil.initWheelDatePicker(this, birthdayView, 18, R.drawable.wheel_select_line_green, yearWheel, monthWheel, dayWheel
                , btnOK, btnCancel, year, month, day, 1900, calendar.get(Calendar.YEAR) - 1900, false);
    }
    /**
     * Back finishes and save validates, and each returns. The two picker clicks build pickerView
     * and fall through to the shared showFragment call.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
                return;
            } else if (v.getId() == R.id.btnSave) {
                // All five fields are required.
                if (TextUtils.isEmpty(heightEdit.getText())
                        || TextUtils.isEmpty(waistEdit.getText())
                        || TextUtils.isEmpty(hipEdit.getText())
                        || TextUtils.isEmpty(birthdayView.getText())
                        || TextUtils.isEmpty(genderView.getText()))
                    toast("请输入完整信息");
                else
                    submitInfo();
                // Returning here keeps the save path from opening a stale picker.
                return;
            } else if (v.getId() == R.id.txtAge) {
                showBirthdayPicker();
            } else if (v.getId() == R.id.txtKHXB) {
                showGenderPicker();
            } else {
                // Other ids leave before showFragment, so an earlier picker is not shown again.
                return;
            }
            // Shows the picker just built by the branch above.
            DialogUtil.showFragment(pickerView);
        }
    };

    private void submitInfo(){
        // Gender is sent as the shown text 男 or 女, while the local preference stores 1 or 2.
        // Result 0 is the sex, birthdate and height update; result 1 is the waist and hip record of type
        // 8.
        String requestStr = "method=3022&guid="+getGUID()+"&sex="+genderView.getText()
                +"&birthdate="+birthdayView.getText()+"&height="+heightEdit.getText()+"\r\n";
        requestStr += "method=2011&guid="+getGUID()+"&iSJLX=8&iSBLX=0&iXM=1"
                    +"&WAI="+waistEdit.getText()
                    +"&HIP="+hipEdit.getText();
        // On failure the message is shown and the form keeps its contents for another try.
        SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(), requestStr, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object o) {
                handleResult((JSONArray) o);
            }
            @Override
            public void onFailure(int i, String s) {
                toast(s);
            }

            public void handleResult(JSONArray jsonArray) {
                try {
                    // Fewer than two results or a missing Result key throws JSONException, which
                    // is only logged.
                    JSONObject sexResult = jsonArray.getJSONObject(0);
                    JSONObject WHResult = jsonArray.getJSONObject(1);
                    // Preferences are written whenever the profile call succeeds, even if the
                    // waist and hip call failed. The gender code is 1 for 男 and 2 otherwise, the
                    // reverse of the mapping fillFromIntent reads.
                    if(sexResult.getBoolean("Result")) {
                        shareUtil.setIntValue("age", SFDateUtil.getAge(birthdayView.getText().toString()));
                        shareUtil.setStringValue("birthDay",birthdayView.getText().toString());
                        if(genderView.getText().equals("男"))
                            shareUtil.setIntValue("khxb", 1);
                        else
                            shareUtil.setIntValue("khxb",2);
                    }
                    // The screen moves on only when both calls succeed; otherwise it stays open
                    // with no message.
                    if(sexResult.getBoolean("Result")
                            && WHResult.getBoolean("Result")) {

                        gotoActivity(WeightActivity.class);
                        // finish removes this form, so going back from WeightActivity does not
                        // return to it.
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView because Android applies themes when the views are
        // inflated.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_perfect_weight_info);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        context = getBaseContext();
        app = (HealthApp)getApplication();
        // Uses the same preference file name as InputWeightFragment, which reads khxb and birthDay
        // from it.
        shareUtil = new ShareUtil(context,"SFAnyhealthEE");

        intent = getIntent();
        // findViews must run before bindListeners and fillFromIntent, which use the fields it
        // sets.
        findViews();
        bindListeners();
        fillFromIntent();
    }
}
