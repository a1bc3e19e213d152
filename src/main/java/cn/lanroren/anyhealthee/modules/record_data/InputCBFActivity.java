/*
 * Lets the user enter up to four numeric readings with a date and time and sends them in a single
 * server call. The save button checks the fields, builds matching comma-separated lists of item
 * codes and entered values, and passes them to submitData. A successful reply marks the result as
 * refreshed and closes the activity. Close, back and success all leave through finishWithResult,
 * which returns the IsRefresh flag to the caller in the result intent. timeText holds the default
 * submission time and is also passed to the wheel picker.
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

public class InputCBFActivity extends BaseActivity {

    private LinearLayout timeLayout;
    private TextView timeText;
    private ImageView closeButton;
    private Button saveButton;
    private EditText ssyInput;
    private EditText gtfInput;
    private EditText hdlInput;
    private EditText ldlInput;
    private View timePickerView;
    /**
     * Set to true only in the successful-submit callback, which then finishes at once, so every
     * other exit reports false.
     */
    private boolean refreshed = false;
    /**
     * itemCodes and clinicalValues are rebuilt on each save press as comma lists in the same
     * order, e.g. codes "212,215" with values "5.2,3.1".
     */
    private String itemCodes;
    private String clinicalValues;
    /**
     * Cleared by any filled field whose value is zero or less; submission happens only if it is
     * still true after all four checks.
     */
    private boolean valid = true;
    private String requestParams;

    private void initViews(){
        timeLayout = (LinearLayout) findViewById(R.id.llTime);
        timeText = (TextView) findViewById(R.id.tvTime);

        closeButton = (ImageView) findViewById(R.id.imgClose);
        saveButton = (Button) findViewById(R.id.btnSave);
        ssyInput = (EditText)findViewById(R.id.edtSSY);
        gtfInput = (EditText)findViewById(R.id.edtGTF);
        hdlInput = (EditText)findViewById(R.id.edtHDL);
        ldlInput = (EditText)findViewById(R.id.edtLDL);
        // All four inputs share the same RangeFilter and DecimalsFilter settings.
        ssyInput.setFilters(new InputFilter[]{new RangeFilter(100), new DecimalsFilter(2)});
        gtfInput.setFilters(new InputFilter[]{new RangeFilter(100), new DecimalsFilter(2)});
        hdlInput.setFilters(new InputFilter[]{new RangeFilter(100), new DecimalsFilter(2)});
        ldlInput.setFilters(new InputFilter[]{new RangeFilter(100), new DecimalsFilter(2)});

        saveButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        timeLayout.setOnClickListener(clickListener);
        // The default time is now at minute precision. submitData appends ":00" for seconds, so
        // timeText must keep this yyyy-MM-dd HH:mm form.
        Date date = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        timeText.setText(sf.format(date));
    }

    private void submitData(){
        // Values are joined into the query string as they are. iSJLX is fixed at 16 and iSBLX at
        // 0, and iXM and CLJG must list codes and values in matching positions.
        requestParams = "method=2011" +
                "&iSJLX=" + 16
                +"&iXM="+itemCodes
                +"&iSBLX=0" +
                "&guid="+getGUID() +
                "&CLJG="+clinicalValues +
                "&dtTime="+timeText.getText().toString()+":00";
        // The progress dialog is removed in both the success and the failure callbacks, so neither
        // outcome leaves it on screen.
        DialogUtil.showProgressDialog(this,R.anim.progress_circular,getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this,requestParams,"",
                true,true, new ISFDataListener() {
                    public void handleResponse(JSONObject response) {
                        DialogUtil.removeDialog(InputCBFActivity.this);
                        toast("成功");
                        refreshed = true;
                        finishWithResult();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // On failure the activity stays open with its inputs kept, and refreshed
                        // stays false.
                        DialogUtil.removeDialog(InputCBFActivity.this);
                        toast(msg);

                    }

                    @Override
                    public void onSuccess(Object result) {
                        handleResponse((JSONObject) result);
                    }
                });

    }

    /**
     * Reuses the launching intent as the result data, so the caller gets back its own extras plus
     * IsRefresh, always with RESULT_OK.
     */
    private void finishWithResult(){
        Intent i = getIntent();
        i.putExtra("IsRefresh",refreshed);
        setResult(RESULT_OK,i);
        finish();
    }

    /**
     * Inflates a new picker view on each call and stores it in timePickerView. The click handler
     * shows that view only after this method returns.
     */
    private void showTimePicker(){
        Calendar nowCl = Calendar.getInstance();
        LayoutInflater inflater = LayoutInflater.from(this);

        timePickerView = inflater.inflate(R.layout.wheel_date_new,null,false);
        WheelView wheelYear = (WheelView)timePickerView.findViewById(R.id.wheelDateYear);
        WheelView wheelMonth = (WheelView)timePickerView.findViewById(R.id.wheelDateMonth);
        WheelView wheelDay = (WheelView)timePickerView.findViewById(R.id.wheelDateDay);
        WheelView wheelHour = (WheelView)timePickerView.findViewById(R.id.wheelHH);
        WheelView wheelMinute = (WheelView)timePickerView.findViewById(R.id.wheelMM);

        wheelDay.setValueTextColor(0xFF333333);
        wheelMonth.setValueTextColor(0xFF333333);
        wheelYear.setValueTextColor(0xFF333333);
        wheelHour.setValueTextColor(0xFF333333);
        wheelMinute.setValueTextColor(0xFF333333);

        Button btnSave= (Button)timePickerView.findViewById(R.id.btnWSave);
        Button btnClose= (Button)timePickerView.findViewById(R.id.imgWClose);

        TextView tvTime = (TextView)timePickerView.findViewById(R.id.tvWTime);
        // The picker header starts with the time currently chosen.
        tvTime.setText(timeText.getText());

        // timeText is passed in along with the picker's save and close buttons, so the picker is
        // given the same text that submitData later reads.
        WheelUtil.initWheelDateTimePickers(this,timeText, 16 ,R.drawable.wheel_select_line_green, wheelYear, wheelMonth, wheelDay,
                wheelHour,wheelMinute, btnSave, btnClose,
                0,0,0,0,0,
                1900, nowCl.get(Calendar.YEAR)-1900,
                true);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated layout uses it.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_input_cbf);
        int sysType = StatusBarUtil.getSysType(this);
        // Status bar styling is skipped when getSysType returns 0.
        if(sysType!= 0){
            //设置状态栏透明背景
            StatusBarUtil.transparencyBar(this,findViewById(R.id.relTitleLay),true);
            //设置状态栏字体
            StatusBarUtil.statusBarLightMode(this);
        }
        // Must run after setContentView, because initViews looks up every widget by id.
        initViews();
    }

    /**
     * A field initializer runs during construction, so this listener already exists when onCreate
     * calls initViews and attaches it to the three views.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId()==R.id.llTime){
                showTimePicker();
                DialogUtil.showFragment(timePickerView);
            }else if(view.getId()==R.id.imgClose){
                finishWithResult();
            }else if(view.getId()==R.id.btnSave){
                // Saving is refused only when all four fields are empty; if any one is filled,
                // processing continues.
                if(TextUtils.isEmpty(ssyInput.getText())
                    &&TextUtils.isEmpty(gtfInput.getText())
                    &&TextUtils.isEmpty(hdlInput.getText())
                    &&TextUtils.isEmpty(ldlInput.getText())){
                    toast("数据不能为空");
                }else{
                    // Reset on each press so that codes or a failed check from an earlier press do
                    // not carry over.
                    valid = true;
                    itemCodes="";
                    clinicalValues="";
                    // Each filled field is parsed. A value of zero or less shows a message and
                    // blocks submission, but the later fields are still checked.
                    if(!TextUtils.isEmpty(ssyInput.getText())){
                        float ssyInputFloat=Float.parseFloat(ssyInput.getText().toString());
                        if(ssyInputFloat<=0){
                            toast(R.string.SSY_input_empty);
                            valid = false;
                        }else{
                            itemCodes = "212";
                            clinicalValues = ssyInput.getText().toString();
                        }
                    }
                    if(!TextUtils.isEmpty(gtfInput.getText())){
                        float gtfInputFloat=Float.parseFloat(gtfInput.getText().toString());
                        if(gtfInputFloat<=0){
                            toast(R.string.SSY_input_empty);
                            valid = false;
                        }else{
                            // A comma is added only when earlier codes exist, which keeps codes
                            // and values aligned: with only the second and fourth fields filled,
                            // iXM becomes "213,215".
                            if(!TextUtils.isEmpty(itemCodes)){
                                itemCodes += ",213";
                                clinicalValues += ","+gtfInput.getText().toString();
                            }else{
                                itemCodes = "213";
                                clinicalValues = gtfInput.getText().toString();
                            }
                        }
                    }
                    if(!TextUtils.isEmpty(hdlInput.getText())){
                        float hdlInputFloat=Float.parseFloat(hdlInput.getText().toString());
                        if(hdlInputFloat<=0){
                            toast(R.string.SSY_input_empty );
                            valid = false;
                        }else{
                            if(!TextUtils.isEmpty(itemCodes)){
                                itemCodes += ",214";
                                clinicalValues += ","+hdlInput.getText().toString();
                            }else{
                                itemCodes = "214";
                                clinicalValues = hdlInput.getText().toString();
                            }
                        }
                    }
                    if(!TextUtils.isEmpty(ldlInput.getText())){
                        float ldlInputFloat=Float.parseFloat(ldlInput.getText().toString());
                        if(ldlInputFloat<=0){
                            toast(R.string.SSY_input_empty );
                            valid = false;
                        }else{
                            if(!TextUtils.isEmpty(itemCodes)){
                                itemCodes += ",215";
                                clinicalValues += ","+ldlInput.getText().toString();
                            }else{
                                itemCodes = "215";
                                clinicalValues = ldlInput.getText().toString();
                            }
                        }
                    }
                    if(valid){
                        submitData();
                    }
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through finishWithResult so the caller still receives IsRefresh. Other keys
        // return what super returns.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
