/*
 * Shows the latest weight, blood pressure, blood sugar and one further group of readings, and lets
 * the user enter values by hand or measure with a bound device. onCreate binds the views and calls
 * loadRecordData, which sends four queries in one batched request and fills the four cards from
 * the four results in the same order. Tapping a device label either opens the device list for
 * binding (REQUEST_CODE_DEVICE) or a measurement screen (REQUEST_CODE_MEASURE). onActivityResult
 * uses the pending*Bind flags set at click time to tell which category came back, and reloads the
 * cards after a measurement when asked. onResume refreshes the bound-device records from
 * DataHelper.
 */
package cn.lanroren.anyhealthee.modules.record_data;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.device.maibobo.Measure_9804_Activity;
import cn.lanroren.anyhealthee.me.mydevice.DeviceAllActivity;
import cn.lanroren.anyhealthee.model.DeviceDataInfo;
import cn.lanroren.anyhealthee.modules.blood_glucose.BGMeasureActivity;
import cn.lanroren.anyhealthee.modules.bp_mg.BPMeasureActivity;
import cn.lanroren.anyhealthee.modules.weight_mg.WeightMeasureActivity;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordDataActivity extends BaseActivity {
    //控件
    private TextView titleView;
    private ImageView backImage;
    /**
     * Each of the four input labels opens a manual-entry screen for its card; all four share
     * clickListener.
     */
    private TextView weightInputView; //手动/文本录入
    private TextView bpInputView;
    private TextView bsInputView;
    private TextView bfInputView;
    /**
     * Device labels: a tap leads to binding when no device of that category is known, otherwise
     * straight to the matching measurement screen.
     */
    private TextView weightDeviceView; //设备测量/显示名称
    private TextView bpDeviceView;
    private TextView bsDeviceView;
    private TextView bfDeviceView;

    //测量时间
    private TextView weightTimeView;
    private TextView bpTimeView;
    private TextView bsTimeView;
    private TextView bfTimeView;

    //体重数据
    private TextView weightView;
    private TextView bmiView;
    private TextView pbfView;

    //血压数据
    private TextView sysView;
    private TextView diaView;
    private TextView prView;

    //血糖测量数据
    private TextView rbsView;
    private TextView fpgView;
    private TextView pbsView;
    /**
     * Marker icons shown next to a blood sugar value whose record date is not the latest date
     * found among that card's records.
     */
    private ImageView rbsOldImage;
    private ImageView fpgOldImage;
    private ImageView pbsOldImage;

    /**
     * Views of the fourth card, filled from records whose CLXM is 212 to 215, plus their markers.
     */
    private TextView zdgzView;
    private TextView gyszView;
    private TextView gdgcView;
    private TextView ddgcView;
    private ImageView zdgzOldImage;
    private ImageView gyszOldImage;
    private ImageView gdgcOldImage;
    private ImageView ddgcOldImage;

    //各项中最晚的日期
    private String lastBsDate; //血糖
    /**
     * These fields are never cleared, so on a reload the newest date from the previous load still
     * takes part in the comparison.
     */
    private String lastBfDate;

    //Activity startActivityForResult - requestCode
    private final int REQUEST_CODE_DEVICE = 1;
    /**
     * REQUEST_CODE_MEASURE is also used for the manual-entry screens, so their results take the
     * same reload path in onActivityResult.
     */
    private final int REQUEST_CODE_MEASURE = 2;

    //是否已绑定对应设备
    private boolean hasWeightDevice=false;
    /**
     * Set from a binding result or by onResume; onResume only ever sets them to true, never back
     * to false.
     */
    private boolean hasBpDevice=false;
    private boolean hasBgDevice=false;

    /**
     * Bound device records looked up by category ("fat", "bp", "bg"); their nickName,
     * standardName, Address and picName are passed as extras to the measurement screens.
     */
    private DeviceDataInfo.DeviceDataInfos weightDevice=null;
    private DeviceDataInfo.DeviceDataInfos bpDevice=null;
    private DeviceDataInfo.DeviceDataInfos bgDevice=null;

    //最近点击的设备类型
    private boolean pendingWeightBind=false;
    /**
     * Remember which device label was tapped last. At most one is true after a device tap, and
     * onActivityResult reads them to pick the category. The input labels don't reset them.
     */
    private boolean pendingBpBind=false;
    private boolean pendingBgBind=false;

    /**
     * 切割小数位数
     */
    private String formatDecimal(Double inputNumber,int scale) {
        // BigDecimal.valueOf goes through the double's shortest string form, so 72.45 becomes
        // exactly 72.45 and rounds half-up to 72.5 at scale 1, with no binary tail to distort the
        // result.
        BigDecimal number=BigDecimal.valueOf(inputNumber.doubleValue());
        // ROUND_HALF_UP pads as well as rounds: 70.0 at scale 1 prints "70.0", and 0.05 prints
        // "0.1".
        number = number.setScale(scale, BigDecimal.ROUND_HALF_UP);
        return number.toString();
    }

    /**
     * Compares the day parts of two timestamps and returns the later one as a yyyy-MM-dd string.
     * The result is used both as the card's displayed date and as the key for the "old" markers.
     */
    private String getLaterDate(String Date1,String Date2){
        String Date1_Str = Date1;
        String Date2_Str = Date2;

        // Keeps only the first ten characters, so a timestamp with a time part is compared by its
        // day alone, and the returned value always matches the substring(0, 10) keys in
        // loadRecordData.
        if(Date1.length()>10)
            Date1_Str = Date1.substring(0, 10);
        if(Date2.length()>10)
            Date2_Str = Date2.substring(0, 10);

        try{
            // Equal days return early without parsing.
            if(Date1_Str.equals(Date2_Str)) return Date1_Str;

            // A new SimpleDateFormat is made per call. Text that does not match yyyy-MM-dd throws
            // ParseException and falls to the empty result.
            Long time1= new SimpleDateFormat("yyyy-MM-dd").parse(Date1_Str).getTime();
            Long time2= new SimpleDateFormat("yyyy-MM-dd").parse(Date2_Str).getTime();
            if(time1>time2)
                return Date1_Str;
            else if(time1<time2)
                return Date2_Str;
        }catch(ParseException ex){
            ex.printStackTrace();
        }
        // Reached only after a parse failure. In loadRecordData an empty last date makes the next
        // record's own date the new latest, through TextUtils.isEmpty.
        return "";
    }

    /**
     * Must run before loadRecordData, whose callback writes into these views without null checks.
     */
    private void initViews() {
        titleView= (TextView)findViewById(R.id.txtTitle);

        weightInputView = (TextView)findViewById(R.id.tvWEIInput);
        bpInputView = (TextView)findViewById(R.id.tvBPInput);
        bsInputView = (TextView)findViewById(R.id.tvBSInput);
        bfInputView = (TextView)findViewById(R.id.tvBFInput);

        weightTimeView = (TextView) findViewById(R.id.tvWEITime);
        weightView = (TextView) findViewById(R.id.tvWEI);
        bmiView = (TextView) findViewById(R.id.tvBMI);
        pbfView = (TextView) findViewById(R.id.tvPBF);

        bpTimeView = (TextView) findViewById(R.id.tvBPTime);
        sysView = (TextView) findViewById(R.id.tvSYS);
        diaView = (TextView) findViewById(R.id.tvDIA);
        prView = (TextView)findViewById(R.id.tvPR);

        bsTimeView = (TextView) findViewById(R.id.tvBSTime);
        rbsView = (TextView) findViewById(R.id.tvRBS);
        fpgView = (TextView) findViewById(R.id.tvFPG);
        pbsView = (TextView) findViewById(R.id.tvPBS);

        bfTimeView = (TextView) findViewById(R.id.tvBFTime);
        zdgzView = (TextView) findViewById(R.id.tvZDGZ);
        gyszView = (TextView) findViewById(R.id.tvGYSZ);
        gdgcView = (TextView) findViewById(R.id.tvGDGC);
        ddgcView = (TextView) findViewById(R.id.tvDDGC);

        weightDeviceView = (TextView)findViewById(R.id.tvWEIDevice);
        bpDeviceView = (TextView)findViewById(R.id.tvBPDevice);
        bsDeviceView = (TextView)findViewById(R.id.tvBSDevice);
        bfDeviceView = (TextView)findViewById(R.id.tvBFDevice);

        rbsOldImage = (ImageView)findViewById(R.id.imgRBSOld);
        fpgOldImage = (ImageView)findViewById(R.id.imgFPGOld);
        pbsOldImage = (ImageView)findViewById(R.id.imgPBSOld);
        zdgzOldImage = (ImageView)findViewById(R.id.imgZDGZOld);
        gyszOldImage = (ImageView)findViewById(R.id.imgGYSZOld);
        gdgcOldImage = (ImageView)findViewById(R.id.imgGDGCOld);
        ddgcOldImage = (ImageView)findViewById(R.id.imgDDGCOld);

        backImage  = (ImageView)findViewById(R.id.imgBack);

        // All input, device and back views share one listener, which branches on the view id.
        titleView.setText(R.string.Record_data);

        weightInputView.setOnClickListener(clickListener);
        bpInputView.setOnClickListener(clickListener);
        bsInputView.setOnClickListener(clickListener);
        bfInputView.setOnClickListener(clickListener);
        backImage.setOnClickListener(clickListener);
        weightDeviceView.setOnClickListener(clickListener);
        bpDeviceView.setOnClickListener(clickListener);
        bsDeviceView.setOnClickListener(clickListener);
        bfDeviceView.setOnClickListener(clickListener);
    }

    /**
     * 隐藏不是最新数据的图片
     *
     */
    private void hideOldImages(){
        // Called only before a reload from a measurement result, so markers from the previous load
        // do not stay visible next to fresher values.
        rbsOldImage.setVisibility(View.GONE);
        fpgOldImage.setVisibility(View.GONE);
        pbsOldImage.setVisibility(View.GONE);
        zdgzOldImage.setVisibility(View.GONE);
        gyszOldImage.setVisibility(View.GONE);
        gdgcOldImage.setVisibility(View.GONE);
        ddgcOldImage.setVisibility(View.GONE);
    }

    /**
     * 最新一次的测量数据
     *
     */
    private void loadRecordData() {
        // The progress dialog is removed in both handleResult and onFailure.
        DialogUtil.showProgressDialog(this,R.anim.progress_circular,
                getResources().getString(R.string.Loading));

        // The four query strings differ only in their iSJLX and iXM values, and all use
        // iGetType=6. Their order here fixes which index of the response array each card reads
        // below.
        String weightParams="method=2012&guid="+getGUID()+"&iSJLX=7&iGetType=6";
        String bpParams="method=2012&guid="+getGUID()+"&iSJLX=2&iXM=1&iGetType=6";
        String bsParams="method=2012&guid="+getGUID()+"&iSJLX=3&iXM=1,2,3&iGetType=6";
        String bfParams="method=2012&guid="+getGUID()+"&iSJLX=16&iXM=212,213,214,215&iGetType=6";

        // Joined by CRLF into one body for a single queued call, and the listener receives a
        // JSONArray with one result object per line.
        String params=weightParams+"\r\n"+bpParams+"\r\n"+bsParams+"\r\n"+bfParams;

        // The handlers touch views directly, so they rely on the queue delivering results on the
        // UI thread.
        SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(),params, "", true, true, new
                ISFDataListener() {
                    public void handleResult(JSONArray jsonArray) {
                        // Dismiss first, so the dialog goes away even if parsing below throws.
                        DialogUtil.removeDialog(RecordDataActivity.this);
                        try {
                            // Each index carries its own Result flag. One card failing does not
                            // stop the others, except for a JSONException, which skips every card
                            // after it.
                            if (jsonArray.optJSONObject(0).getBoolean("Result")) {
                                JSONObject valObject=jsonArray.optJSONObject(0).getJSONObject("Value");

                                weightTimeView.setText(valObject.getString("CLSJ").substring(0, 10));
                                // optDouble yields NaN for a missing key, and
                                // BigDecimal.valueOf(NaN) throws NumberFormatException, which this
                                // catch does not handle. The keys are expected to be present.
                                weightView.setText(formatDecimal(valObject.optDouble("WEI"), 1));
                                bmiView.setText(formatDecimal(valObject.optDouble("BMI"), 1));
                                // PBF arrives as a fraction and is shown as a percent: 0.234 × 100
                                // gives 23.4 at one decimal.
                                if (!valObject.isNull("PBF"))
                                    pbfView.setText(formatDecimal(valObject.optDouble("PBF") * 100, 1));
                                else
                                    pbfView.setText("--");
                            } else if(jsonArray.optJSONObject(0).getInt("ErrCode")==2002){
                                // ErrCode 2002 resets the card to placeholders without a toast.
                                // Any other failure keeps the old values and shows the server
                                // message.
                                weightTimeView.setText("");
                                weightView.setText("--");
                                bmiView.setText("--");
                                pbfView.setText("--");
                            } else {
                                // A toast per failed card, so up to four messages can appear after
                                // one load.
                                toast(jsonArray.optJSONObject(0).getString("Message"));
                            }
                            if (jsonArray.optJSONObject(1).getBoolean("Result")) {
                                JSONObject valObject=jsonArray.optJSONObject(1).getJSONObject("Value");
                                bpTimeView.setText(valObject.getString("CLSJ").substring(0,10));
                                sysView.setText(valObject.getString("SYS"));
                                diaView.setText(valObject.getString("DIA"));
                                // A PR of 0 is shown as "--" rather than as a number.
                                if(valObject.getInt("PR")!=0)
                                    prView.setText(valObject.getString("PR"));
                                else
                                    prView.setText("--");
                            } else if(jsonArray.optJSONObject(1).getInt("ErrCode")==2002){
                                bpTimeView.setText("");
                                sysView.setText("--");
                                diaView.setText("--");
                                prView.setText("--");
                            } else {
                                toast(jsonArray.optJSONObject(1).getString("Message"));
                            }

                            if (jsonArray.optJSONObject(2).getBoolean("Result")) {
                                // Value holds several records here, one per CLSD value, unlike the
                                // single object of the first two cards.
                                JSONArray valArr = jsonArray.optJSONObject(2).optJSONArray("Value");
                                for(int i=0;i<valArr.length();i++){
                                    // First pass: fold every record's date into the latest one.
                                    // For example, if the records fall on two days, lastBsDate
                                    // ends as the later day whatever order they arrive in.
                                    lastBsDate = TextUtils.isEmpty(lastBsDate) ? valArr.optJSONObject(i).getString("CLSJ").substring(0, 10) : getLaterDate(lastBsDate,valArr.optJSONObject(i).getString("CLSJ"));
                                }
                                // The card shows the latest date across all blood sugar records,
                                // not each value's own date.
                                bsTimeView.setText(lastBsDate);

                                // Second pass, which needs the final lastBsDate: CLSD 1, 2 and 3
                                // fill rbsView, fpgView and pbsView, and any other CLSD is
                                // ignored.
                                for (int i = 0; i < valArr.length(); i++) {
                                    switch (valArr.optJSONObject(i).getInt("CLSD")) {
                                        case 1:
                                            rbsView.setText(formatDecimal(Double.valueOf(valArr.optJSONObject(i).getString("BS")), 1));
                                            // The marker is turned on but never off here. Clearing
                                            // it is left to hideOldImages before a reload.
                                            if(!lastBsDate.equals(valArr.optJSONObject(i).getString("CLSJ").substring(0, 10)))
                                                rbsOldImage.setVisibility(View.VISIBLE);
                                            break;
                                        case 2:
                                            fpgView.setText(formatDecimal(Double.valueOf(valArr.optJSONObject(i).getString("BS")), 1));
                                            if(!lastBsDate.equals(valArr.optJSONObject(i).getString("CLSJ").substring(0,10)))
                                                fpgOldImage.setVisibility(View.VISIBLE);
                                            break;
                                        case 3:
                                            pbsView.setText(formatDecimal(Double.valueOf(valArr.optJSONObject(i).getString("BS")), 1));
                                            if(!lastBsDate.equals(valArr.optJSONObject(i).getString("CLSJ").substring(0, 10)))
                                                pbsOldImage.setVisibility(View.VISIBLE);
                                            break;
                                    }
                                }
                            } else if (jsonArray.optJSONObject(2).getInt("ErrCode")==2002){
                                bsTimeView.setText("");
                                rbsView.setText("--");
                                fpgView.setText("--");
                                pbsView.setText("--");
                            } else{
                                toast(jsonArray.optJSONObject(2).getString("Message"));
                            }
                            if (jsonArray.optJSONObject(3).getBoolean("Result")) {
                                // Same two-pass scheme as the blood sugar card, keyed on CLXM 212
                                // to 215 and reading the value from CLJG.
                                JSONArray valArr = jsonArray.optJSONObject(3).optJSONArray("Value");
                                for(int i=0;i<valArr.length();i++){
                                    // Shares the same carry-over of lastBfDate across reloads as
                                    // the blood sugar date.
                                    lastBfDate = TextUtils.isEmpty(lastBfDate) ? valArr.optJSONObject(i).getString("CLSJ").substring(0, 10) : getLaterDate(lastBfDate,valArr.optJSONObject(i).getString("CLSJ"));
                                }
                                bfTimeView.setText(lastBfDate);

                                for (int i = 0; i < valArr.length(); i++) {
                                    // If two records share a CLXM, the later one in the array
                                    // overwrites the view.
                                    switch (valArr.optJSONObject(i).getInt("CLXM")) {
                                        case 212:
                                            zdgzView.setText(formatDecimal(Double.valueOf(valArr.optJSONObject(i).getString("CLJG")), 1));
                                            // The day of a value older than the card's latest date
                                            // gets the marker.
                                            if(!lastBfDate.equals(valArr.optJSONObject(i).getString("CLSJ").substring(0, 10)))
                                                zdgzOldImage.setVisibility(View.VISIBLE);
                                            break;
                                        case 213:
                                            gyszView.setText(formatDecimal(Double.valueOf(valArr.optJSONObject(i).getString("CLJG")), 1));
                                            if(!lastBfDate.equals(valArr.optJSONObject(i).getString("CLSJ").substring(0, 10)))
                                                gyszOldImage.setVisibility(View.VISIBLE);
                                            break;
                                        case 214:
                                            gdgcView.setText(formatDecimal(Double.valueOf(valArr.optJSONObject(i).getString("CLJG")), 1));
                                            if(!lastBfDate.equals(valArr.optJSONObject(i).getString("CLSJ").substring(0, 10)))
                                                gdgcOldImage.setVisibility(View.VISIBLE);
                                            break;
                                        case 215:
                                            ddgcView.setText(formatDecimal(Double.valueOf(valArr.optJSONObject(i).getString("CLJG")), 1));
                                            if(!lastBfDate.equals(valArr.optJSONObject(i).getString("CLSJ").substring(0, 10)))
                                                ddgcOldImage.setVisibility(View.VISIBLE);
                                            break;
                                    }
                                }
                            } else if (jsonArray.optJSONObject(3).getInt("ErrCode")==2002){
                                // Unlike the success path, this does not hide the markers already
                                // showing.
                                bfTimeView.setText("");
                                zdgzView.setText("--");
                                gyszView.setText("--");
                                gdgcView.setText("--");
                                ddgcView.setText("--");
                            } else{
                                toast(jsonArray.optJSONObject(3).getString("Message"));
                            }
                        } catch (JSONException e) {
                            // A missing key or a wrong type anywhere ends the whole update with a
                            // generic load error, leaving later cards as they were.
                            e.printStackTrace();
                            toast(R.string.Load_Error);
                        }
                    }

                    @Override
                    public void onSuccess(Object data) {
                        // The queue delivers an Object, and it is cast to the JSONArray shape that
                        // handleResult expects.
                        handleResult((JSONArray) data);
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        // On transport failure the cards keep their current contents.
                        DialogUtil.removeDialog(RecordDataActivity.this);
                        toast(s);
                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Intent may be null (back pressed or nothing set), so extras are read only when it
        // exists.
        super.onActivityResult(requestCode, resultCode, data);
        Bundle result=null;
        // result stays null when data is null. Each branch below checks data before it reads
        // result.
        if(data!=null) result=data.getExtras();
        switch (requestCode){
            //绑定设备的返回
            case REQUEST_CODE_DEVICE:
                if(data!=null){
                    // Exactly one pending flag is set by the last device tap, and it decides which
                    // category the binding result belongs to.
                    if(pendingWeightBind) {
                        // A missing isBind reads as false, which leaves the device unbound.
                        hasWeightDevice = result.getBoolean("isBind");

                        if(hasWeightDevice) {
                            // Re-reads the newly saved device so the prompt below can pass its
                            // details, as the click path does.
                            weightDevice = DataHelper.queryDeviceByCategory(this, "fat");

                            // The positive button goes straight to measuring, and the negative one
                            // only closes the dialog.
                            DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher, getResources().getString(R.string.app_name),
                                    "设备绑定成功，立即检查", false, true, true, "确定", "稍后检查", new AlertDialogFragment.DialogOnClickListener() {
                                        @Override
                                        public void onPositiveClick() {
                                            // Measurement results come back under
                                            // REQUEST_CODE_MEASURE, so confirming here leads to
                                            // the reload path below.
                                            Intent intent = new Intent(RecordDataActivity.this, WeightMeasureActivity.class);
                                            intent.putExtra("nickName", weightDevice.nickName);
                                            intent.putExtra("standardName", weightDevice.standardName);
                                            intent.putExtra("Address", weightDevice.Address);
                                            intent.putExtra("picName", weightDevice.picName);
                                            startActivityForResult(intent, REQUEST_CODE_MEASURE);
                                        }

                                        @Override
                                        public void onNegativeClick() {
                                        }
                                    }
                            );
                        }
                    } else if(pendingBpBind) {
                        hasBpDevice = result.getBoolean("isBind");

                        if(hasBpDevice) {
                            bpDevice = DataHelper.queryDeviceByCategory(this, "bp");
                            DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher, getResources().getString(R.string.app_name),
                                    "设备绑定成功，立即检查", false, true, true, "确定", "稍后检查", new AlertDialogFragment.DialogOnClickListener() {
                                        @Override
                                        public void onPositiveClick() {
                                            Intent intent;
                                            // Same choice as in clickListener: a standardName
                                            // containing "BP06D2" opens Measure_9804_Activity, and
                                            // any other opens BPMeasureActivity.
                                            if(bpDevice.standardName.contains("BP06D2")) {
                                                intent = new Intent(RecordDataActivity.this, Measure_9804_Activity.class);
                                            }else{
                                                intent = new Intent(RecordDataActivity.this, BPMeasureActivity.class);
                                            }
                                            intent.putExtra("nickName", bpDevice.nickName);
                                            intent.putExtra("standardName", bpDevice.standardName);
                                            intent.putExtra("Address", bpDevice.Address);
                                            intent.putExtra("picName", bpDevice.picName);
                                            startActivityForResult(intent, REQUEST_CODE_MEASURE);
                                        }

                                        @Override
                                        public void onNegativeClick() {
                                        }
                                    }
                            );
                        }
                    } else if(pendingBgBind) {
                        hasBgDevice = result.getBoolean("isBind");

                        if(hasBgDevice) {
                            bgDevice = DataHelper.queryDeviceByCategory(this, "bg");
                            DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher, getResources().getString(R.string.app_name),
                                    "设备绑定成功，立即检查", false, true, true, "确定", "稍后检查", new AlertDialogFragment.DialogOnClickListener() {
                                        @Override
                                        public void onPositiveClick() {
                                            Intent intent;
                                            intent = new Intent(RecordDataActivity.this, BGMeasureActivity.class);
                                            intent.putExtra("nickName", bgDevice.nickName);
                                            intent.putExtra("standardName", bgDevice.standardName);
                                            intent.putExtra("Address", bgDevice.Address);
                                            intent.putExtra("picName", bgDevice.picName);
                                            // The blood sugar screen gets an extra
                                            // HASDataActivity=false flag, both here and in
                                            // clickListener.
                                            intent.putExtra("HASDataActivity", false);
                                            startActivityForResult(intent, REQUEST_CODE_MEASURE);
                                        }

                                        @Override
                                        public void onNegativeClick() {
                                        }
                                    }
                            );
                        }
                    }
                }
                break;
            //测量返回
            case REQUEST_CODE_MEASURE:
                // The condition below still checks data itself before reading result.
                assert result != null;
                // && binds tighter than ||, so a reload happens when the last device tap was blood
                // pressure, whatever the returned data, or when the returned extras carry
                // IsRefresh=true.
                if(pendingBpBind || data!=null && result.getBoolean("IsRefresh",false)){
                    hideOldImages();
                    loadRecordData();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated layout picks it up.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_record_data);
        // Status bar styling is applied only when StatusBarUtil.getSysType returns nonzero.
        if(StatusBarUtil.getSysType(this)!=0)
        {
            //设置标题栏透明底色
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }
        // Views must exist before the load callback writes into them.
        initViews();
        loadRecordData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and after each return from another screen, so devices bound
        // elsewhere are picked up before the next tap.
        weightDevice=DataHelper.queryDeviceByCategory(this, "fat");
        bpDevice=DataHelper.queryDeviceByCategory(this, "bp");
        bgDevice=DataHelper.queryDeviceByCategory(this, "bg");
        // Only sets the flags. If a device is gone, its record becomes null but the flag can stay
        // true from before.
        if (weightDevice!=null) hasWeightDevice=true;
        if (bpDevice!=null) hasBpDevice=true;
        if (bgDevice!=null) hasBgDevice=true;
    }

    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Branches that finish without falling through to the shared start below return early,
            // and the rest reach it with a non-null intent.
            Intent intent=null;
            if(v.getId()==R.id.tvWEIInput)
                intent=new Intent(RecordDataActivity.this,InputCWeightActivity.class);
            else if(v.getId()==R.id.tvBPInput)
                intent=new Intent(RecordDataActivity.this,InputCBPActivity.class);
            else if(v.getId()==R.id.tvBSInput)
                intent=new Intent(RecordDataActivity.this,InputCBSActivity.class);
            else if(v.getId()==R.id.tvBFInput)
                intent=new Intent(RecordDataActivity.this,InputCBFActivity.class);
            else if(v.getId()==R.id.tvWEIDevice){
                // The flags are set before either path, so onActivityResult can attribute a
                // binding result to the weight card.
                pendingWeightBind=true;
                pendingBpBind=false;
                pendingBgBind=false;
                // When no scale is bound, the device list is opened filtered by "fat" under
                // REQUEST_CODE_DEVICE and the method returns, skipping the measure launch.
                if(!hasWeightDevice){
                    intent = new Intent(RecordDataActivity.this, DeviceAllActivity.class);
                    intent.putExtra("category", "fat");
                    startActivityForResult(intent, REQUEST_CODE_DEVICE);
                    return;
                }else {
                    // With a device known, its stored details are forwarded to the measurement
                    // screen.
                    intent = new Intent(RecordDataActivity.this, WeightMeasureActivity.class);
                    intent.putExtra("nickName", weightDevice.nickName);
                    intent.putExtra("standardName", weightDevice.standardName);
                    intent.putExtra("Address", weightDevice.Address);
                    intent.putExtra("picName", weightDevice.picName);
                }
            }else if(v.getId()==R.id.tvBPDevice){
                pendingBpBind=true;
                pendingWeightBind=false;
                pendingBgBind=false;
                if(!hasBpDevice){
                    intent = new Intent(RecordDataActivity.this, DeviceAllActivity.class);
                    intent.putExtra("category", "bp");
                    startActivityForResult(intent, REQUEST_CODE_DEVICE);
                    return;
                }else {
                    // Chooses the blood pressure measurement screen by a substring of the bound
                    // device's standardName.
                    if(bpDevice.standardName.contains("BP06D2")) {
                        intent = new Intent(RecordDataActivity.this, Measure_9804_Activity.class);
                    }else{
                        intent = new Intent(RecordDataActivity.this, BPMeasureActivity.class);
                    }
                    intent.putExtra("nickName", bpDevice.nickName);
                    intent.putExtra("standardName", bpDevice.standardName);
                    intent.putExtra("Address", bpDevice.Address);
                    intent.putExtra("picName", bpDevice.picName);
                }
            }else if(v.getId()==R.id.tvBSDevice){
                pendingBgBind=true;
                pendingBpBind=false;
                pendingWeightBind=false;
                if(!hasBgDevice){
                    intent = new Intent(RecordDataActivity.this, DeviceAllActivity.class);
                    intent.putExtra("category", "bg");
                    startActivityForResult(intent, REQUEST_CODE_DEVICE);
                    return;
                }else {
                    intent = new Intent(RecordDataActivity.this, BGMeasureActivity.class);
                    intent.putExtra("nickName", bgDevice.nickName);
                    intent.putExtra("standardName", bgDevice.standardName);
                    intent.putExtra("Address", bgDevice.Address);
                    intent.putExtra("picName", bgDevice.picName);
                    intent.putExtra("HASDataActivity", false);
                }
            }else if(v.getId()==R.id.tvBFDevice) {
                // This card has no device path. The tap only shows a toast and sets no pending
                // flag.
                toast("没有相关设备");
                return;
            }else if(v.getId()==R.id.imgBack){
                finish();
                return;
            }else{
                return;
            }
            // Input screens and bound-device measurement screens all return under
            // REQUEST_CODE_MEASURE and are handled by the reload branch of onActivityResult.
            startActivityForResult(intent,REQUEST_CODE_MEASURE);
        }
    };
}
