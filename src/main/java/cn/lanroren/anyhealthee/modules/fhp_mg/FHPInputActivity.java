/*
 * Collects seven health measurements for an assessment, prefills them from the server, lets the
 * user edit them or take readings from a bound blood pressure or glucose device, and submits them.
 * loadParams requests the parameters with method 3318. parseParamGroups flattens them into
 * paramList, and showParams copies them into the fields by fixed index. updateParams copies field
 * text back and records edited Keys in changedKeys, while device results in onActivityResult
 * overwrite entries and drop their Keys. submit validates the fields, sends every Key=Value pair
 * plus the changed Keys with method 3315, and on success stores a daily prompt flag and closes
 * through finishWithResult.
 */
package cn.lanroren.anyhealthee.modules.fhp_mg;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.Filter.DecimalsFilter;
import cn.lanroren.anyhealthee.Filter.RangeFilter;
import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.device.maibobo.Measure_9804_Activity;
import cn.lanroren.anyhealthee.me.mydevice.DeviceAllActivity;
import cn.lanroren.anyhealthee.model.DeviceDataInfo;
import cn.lanroren.anyhealthee.modules.blood_glucose.BGMeasureActivity;
import cn.lanroren.anyhealthee.modules.bp_mg.BPMeasureActivity;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State lives in fields shared by the click handler, the two server callbacks and
 * onActivityResult, so the index order of paramList is the contract that ties them together.
 */
public class FHPInputActivity extends BaseActivity {

    private ImageView imgBack, imgBP, imgBG;
    private TextView txtTitle, tvUserInfo;
    private Button btnPG;
    private EditText edtWaist, edtSystolic, edtDiastolic, edtPulseRate, edtBloodSugar, edtHdl, edtTriglyceride;
    /**
     * Flattened server parameters, one map per entry holding Name, Unit, Key, Value, NotNull, Time
     * and SJLX. The code reads indexes 0 to 6 as waist, systolic, diastolic, pulse, HDL,
     * triglyceride and fasting glucose, so the server must return them in that order.
     */
    private List<HashMap<String, String>> paramList = new ArrayList<>(); //基本信息集合
    /**
     * Holds Keys whose Value changed by typing, without duplicates. Device readings remove their
     * Key again, and submit sends what remains as aBCZD.
     */
    private List<String> changedKeys = new ArrayList<>(); //已修改的测量值的key集合
    /**
     * Set in onResume from whether a device of that category is stored, and set again when a bind
     * screen returns.
     */
    private boolean bpBound = false, bgBound = false;
    /**
     * The stored device for each category, read only when the matching bound flag is true.
     */
    private DeviceDataInfo.DeviceDataInfos bpDevice = null, bgDevice = null;
    /**
     * Distinct request codes that onActivityResult switches on to tell a measurement result from a
     * bind result.
     */
    private final int REQUEST_BP_MEASURE = 2, REQUEST_BG_MEASURE = 3, REQUEST_BP_BIND = 4, REQUEST_BG_BIND = 5; //标识requestCode
    private double bloodGlucose;
    /**
     * gender starts at 1 and is replaced by KHXB from the server, then sent back as KHXB on
     * submit. assessType comes from the PGLB extra.
     */
    private int diastolic, systolic, pulseRate, gender = 1, assessType; //assessType--评估类别
    private String birthDate;//用户的出生日期
    private int age;//用户的年龄
    /**
     * Reused buffers. submit clears both before each build, so repeated submits do not accumulate
     * text.
     */
    private StringBuilder changedKeysBuilder = null, paramsBuilder = null;//已修改的key值、提交的参数
    private ShareUtil shareUtil;
    private Date currentDate;
    private SimpleDateFormat dateFormat;
    /**
     * Returned to the caller as IsRefresh and bPrompt. Both become true only inside the successful
     * submit callback.
     */
    private boolean isRefresh = false, isPrompt = false;
    /**
     * 按钮点击事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        // A measurement button opens the measure screen when a device of its category is bound,
        // and the device list otherwise. The request code tells onActivityResult which of these
        // cases is returning.
        @Override
        public void onClick(View v) {
            //结束本界面
            if (v.getId() == R.id.imgBack) {
                finishWithResult();
                return;
            }
            //绑定设备
            Intent intent;
            int requestCode;
            if (v.getId() == R.id.imgBP) {
                if (bpBound) {
                    // Device names containing BP06D2 open Measure_9804_Activity, and every other
                    // blood pressure device opens BPMeasureActivity. The same choice is repeated
                    // after binding in onActivityResult.
                    if (bpDevice.standardName.contains("BP06D2")) {
                        intent = new Intent(FHPInputActivity.this, Measure_9804_Activity.class);
                    } else {
                        intent = new Intent(FHPInputActivity.this, BPMeasureActivity.class);
                    }
                    intent.putExtra("nickName", bpDevice.nickName); //昵称
                    intent.putExtra("standardName", bpDevice.standardName); //蓝牙设备名
                    intent.putExtra("Address", bpDevice.Address); //蓝牙设备地址
                    intent.putExtra("picName", bpDevice.picName); //图片地址
                    // Flags the launch as coming from this screen. The other extras copy fields of
                    // the bound device record.
                    intent.putExtra("FHPInputActivity", true);
                    requestCode = REQUEST_BP_MEASURE;
                } else {
                    intent = new Intent(FHPInputActivity.this, DeviceAllActivity.class);
                    intent.putExtra("category", "bp");
                    requestCode = REQUEST_BP_BIND;
                }
            } else if (v.getId() == R.id.imgBG) {
                if (bgBound) {
                    intent = new Intent(FHPInputActivity.this, BGMeasureActivity.class);
                    intent.putExtra("nickName", bgDevice.nickName); //昵称
                    intent.putExtra("standardName", bgDevice.standardName); //蓝牙设备名
                    intent.putExtra("Address", bgDevice.Address); //蓝牙设备地址
                    intent.putExtra("picName", bgDevice.picName); //图片地址
                    intent.putExtra("FHPInputActivity", true);
                    requestCode = REQUEST_BG_MEASURE;
                } else {
                    intent = new Intent(FHPInputActivity.this, DeviceAllActivity.class);
                    intent.putExtra("category", "bg");
                    requestCode = REQUEST_BG_BIND;
                }
            } else if (v.getId() == R.id.btnPG) {
                submit();
                return;
            } else {
                return;
            }
            startActivityForResult(intent, requestCode);
            // Field text is copied into paramList right after launching, so the stored Values
            // match what the user had typed when the result arrives. The glucose case in
            // onActivityResult compares against these stored Values to decide whether a reading
            // may replace one.
            updateParams();
        }
    };

    /**
     * 将value以四舍五入的方式保留scale位小数
     *
     * @param value 数值
     * @param scale 小数位数
     * @return 保留后的字符串
     */
    private String round(Double value, int scale) {
        // BigDecimal.valueOf uses the shortest decimal form of the double before rounding.
        // round(6.25, 1) gives "6.3" and round(7.0, 1) gives "7.0".
        BigDecimal bd = BigDecimal.valueOf(value.doubleValue());
        return bd.setScale(scale, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * 将EditText标签中的值修改到paramList集合中
     *
     * @param num      集合中的位置
     * @param editText 输入框
     */
    private void updateParam(int num, EditText editText) {
        // The map is replaced instead of mutated, and the Key is appended to changedKeys when the
        // text differs from the stored Value and the Key is not listed yet. num must be a valid
        // index into paramList.
        if (!paramList.get(num).get("Value").equals(editText.getText().toString())) {
            HashMap<String, String> map = new HashMap<>();
            map.put("Name", paramList.get(num).get("Name"));
            map.put("Unit", paramList.get(num).get("Unit"));
            map.put("Key", paramList.get(num).get("Key"));
            map.put("Value", editText.getText().toString());
            map.put("NotNull", paramList.get(num).get("NotNull"));
            map.put("Time", paramList.get(num).get("Time"));
            map.put("SJLX", paramList.get(num).get("SJLX"));
            // Removing and then inserting at num keeps every other entry at its index, which the
            // fixed-index readers depend on.
            paramList.remove(num);
            paramList.add(num, map);
            if (!changedKeys.contains(paramList.get(num).get("Key"))) {
                changedKeys.add(paramList.get(num).get("Key"));
            }
        }
    }

    /**
     * 解析服务器返回的评估参数--基本信息
     *
     * @param paramGroups 参数组
     */
    private void parseParamGroups(JSONArray paramGroups) {
        // Groups and their Params are flattened in server order, so paramList indexes follow that
        // order. Each entry takes SJLX from its group, not from the parameter.
        for (int i = 0; i < paramGroups.length(); i++) { //组别
            JSONArray ParamsArray = paramGroups.optJSONObject(i).optJSONArray("Params");
            // Each group must carry a Params array. optJSONArray returns null when it is absent,
            // and the length call then throws.
            for (int j = 0; j < ParamsArray.length(); j++) { //组下的参数
                HashMap<String, String> map = new HashMap<>();
                // A name containing a space is split: the first word becomes Name, and the second
                // word is wrapped in parentheses before Unit. Name "A B" with Unit "mmHg" gives
                // Name "A" and Unit "(B)mmHg", and any words after the second are dropped.
                if (ParamsArray.optJSONObject(j).optString("Name").contains(" ")) {
                    String TempName = ParamsArray.optJSONObject(j).optString("Name").split(" ")[0];
                    String TempUnit = "(" + ParamsArray.optJSONObject(j).optString("Name").split(" ")[1] + ")" + ParamsArray.optJSONObject(j).optString("Unit");
                    //Name：血压 Unit：(收缩压) mmHg
                    map.put("Name", TempName);
                    map.put("Unit", TempUnit);
                } else {
                    map.put("Name", ParamsArray.optJSONObject(j).optString("Name"));
                    map.put("Unit", ParamsArray.optJSONObject(j).optString("Unit"));
                }
                map.put("Key", ParamsArray.optJSONObject(j).optString("Key"));
                map.put("Value", ParamsArray.optJSONObject(j).optString("Value"));
                map.put("NotNull", ParamsArray.optJSONObject(j).optString("NotNull"));
                map.put("Time", ParamsArray.optJSONObject(j).optString("Time"));
                map.put("SJLX", paramGroups.optJSONObject(i).optString("SJLX"));
                paramList.add(map);
            }
        }
    }

    /**
     * 初始化组件
     */
    private void initView() {
        // The date is captured once here and later saved as the assessment date when a submit
        // succeeds.
        currentDate = new Date(); //当前日期
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");//设置显示格式
        // Preference store that submit reads and writes for FHPInputDate and the daily prompt
        // state.
        shareUtil = new ShareUtil(this, "SFAnyhealthEE");
        changedKeysBuilder = new StringBuilder();
        paramsBuilder = new StringBuilder();

        // Defaults to 1 when the launching intent has no PGLB extra. The value is sent as iPGLB in
        // both requests.
        assessType = getIntent().getIntExtra("PGLB", 1); //评估类别

        imgBack = (ImageView) findViewById(R.id.imgBack); //返回按钮
        imgBP = (ImageView) findViewById(R.id.imgBP); //血压测量按钮
        imgBG = (ImageView) findViewById(R.id.imgBG); //血糖测量按钮
        btnPG = (Button) findViewById(R.id.btnPG); //检查按钮

        txtTitle = (TextView) findViewById(R.id.txtTitle); //标题
        tvUserInfo = (TextView) findViewById(R.id.tvUserInfo); //文字信息

        edtWaist = (EditText) findViewById(R.id.edtWAI); //腰围
        edtSystolic = (EditText) findViewById(R.id.edtSYS); //收缩压
        edtDiastolic = (EditText) findViewById(R.id.edtDIA); //舒张压
        edtPulseRate = (EditText) findViewById(R.id.edtPR); //心率
        edtBloodSugar = (EditText) findViewById(R.id.edtBS); //空腹血糖
        edtHdl = (EditText) findViewById(R.id.edtHDL); //高密度脂蛋白胆固醇
        edtTriglyceride = (EditText) findViewById(R.id.edtTG); //甘油三脂

        // Pressure and pulse fields take RangeFilter(1000) with DecimalsFilter(0). Waist and the
        // three lab values take RangeFilter(100) with DecimalsFilter(1).
        edtWaist.setFilters(new InputFilter[]{new RangeFilter(100), new DecimalsFilter(1)});
        edtSystolic.setFilters(new InputFilter[]{new RangeFilter(1000), new DecimalsFilter(0)});
        edtDiastolic.setFilters(new InputFilter[]{new RangeFilter(1000), new DecimalsFilter(0)});
        edtPulseRate.setFilters(new InputFilter[]{new RangeFilter(1000), new DecimalsFilter(0)});
        edtBloodSugar.setFilters(new InputFilter[]{new RangeFilter(100), new DecimalsFilter(1)});
        edtHdl.setFilters(new InputFilter[]{new RangeFilter(100), new DecimalsFilter(1)});
        edtTriglyceride.setFilters(new InputFilter[]{new RangeFilter(100), new DecimalsFilter(1)});

        txtTitle.setText(R.string.FHP_PG);

        // All four views share one listener, which branches on the view id.
        imgBack.setOnClickListener(onClickListener);
        imgBP.setOnClickListener(onClickListener);
        imgBG.setOnClickListener(onClickListener);
        btnPG.setOnClickListener(onClickListener);
    }

    /**
     * 修改paramList，changedKeys集合中的值
     */
    private void updateParams() {
        // Does nothing until parameters have loaded, and after that needs at least seven entries.
        // The index order must match showParams: HDL, triglyceride and glucose come after pulse,
        // not in field-declaration order.
        if (paramList != null && !paramList.isEmpty()) {
            updateParam(0, edtWaist); //腰围
            updateParam(1, edtSystolic); //收缩压
            updateParam(2, edtDiastolic); //舒张压
            updateParam(3, edtPulseRate); //心率
            updateParam(4, edtHdl); //高密度脂蛋白胆固醇
            updateParam(5, edtTriglyceride); //甘油三脂
            updateParam(6, edtBloodSugar); //空腹血糖
        }
    }

    /**
     * 评估数据的校验与上传
     */
    private void submit() {
        //修改paramList，changedKeys集合中的值
        updateParams();
        //提交参数不能有空值
        String toastString;
        // Empty checks run first and zero checks second, each in the same field order. The first
        // failure shows its message and stops the submit. Only the exact text "0" counts as zero
        // here.
        if (TextUtils.isEmpty(edtWaist.getText())) {
            toastString = "请完善腰围数据！";
            toast(toastString);
            return;
        } else if (TextUtils.isEmpty(edtSystolic.getText())) {
            toastString = "请完善收缩压数据！";
            toast(toastString);
            return;
        } else if (TextUtils.isEmpty(edtDiastolic.getText())) {
            toastString = "请完善舒张压数据！";
            toast(toastString);
            return;
        } else if (TextUtils.isEmpty(edtPulseRate.getText())) {
            toastString = "请完善心率数据！";
            toast(toastString);
            return;
        } else if (TextUtils.isEmpty(edtBloodSugar.getText())) {
            toastString = "请完善空腹血糖数据！";
            toast(toastString);
            return;
        } else if (TextUtils.isEmpty(edtHdl.getText())) {
            toastString = "请完善高密度脂蛋白胆固醇数据！";
            toast(toastString);
            return;
        } else if (TextUtils.isEmpty(edtTriglyceride.getText())) {
            toastString = "请完善甘油三脂数据！";
            toast(toastString);
            return;
        } else if (edtWaist.getText().toString().equals("0")) {
            toastString = "请输入正确的腰围数据！";
            toast(toastString);
            return;
        } else if (edtSystolic.getText().toString().equals("0")) {
            toastString = "请输入正确的收缩压数据！";
            toast(toastString);
            return;
        } else if (edtDiastolic.getText().toString().equals("0")) {
            toastString = "请输入正确的舒张压数据！";
            toast(toastString);
            return;
        } else if (edtPulseRate.getText().toString().equals("0")) {
            toastString = "请输入正确的心率数据！";
            toast(toastString);
            return;
        } else if (edtBloodSugar.getText().toString().equals("0")) {
            toastString = "请输入正确的空腹血糖数据！";
            toast(toastString);
            return;
        } else if (edtHdl.getText().toString().equals("0")) {
            toastString = "请输入正确的高密度脂蛋白胆固醇数据！";
            toast(toastString);
            return;
        } else if (edtTriglyceride.getText().toString().equals("0")) {
            toastString = "请输入正确的甘油三脂数据！";
            toast(toastString);
            return;
        }
        // Clears text left from a previous attempt, including one that failed on the server.
        paramsBuilder.delete(0, paramsBuilder.length());
        changedKeysBuilder.delete(0, changedKeysBuilder.length());
        if (changedKeys != null && !changedKeys.isEmpty()) {
            for (int i = 0; i < changedKeys.size(); i++) {
                changedKeysBuilder.append(changedKeys.get(i)).append(",");
            }
        }
        // Every entry is sent as &Key=Value in paramList order, whether it changed or not. Two
        // entries K1=80 and K2=120 append "&K1=80&K2=120".
        for (int i = 0; i < paramList.size(); i++) {
            paramsBuilder.append("&").append(paramList.get(i).get("Key")).append("=").append(paramList.get(i).get("Value"));
        }
        // The request puts the method number, assessment type, guid, gender, birth date and age
        // ahead of the parameter pairs. birthDate and age hold the values loadParams stored.
        String guid = getGUID();
        String strUrl = "method=3315&iPGLB=" + assessType + "&guid=" + guid + "&KHXB=" + gender + "&CSRQ=" + birthDate + "&AGE=" + age + paramsBuilder.toString();
        // aBCZD is added only when some Key changed. For changedKeys [A, B] the buffer holds
        // "A,B,", and the substring drops the last comma to send "A,B".
        if (!TextUtils.isEmpty(changedKeysBuilder.toString())) {
            //至少有一个值修改
            //去掉末尾的逗号
            strUrl += "&aBCZD=" + changedKeysBuilder.toString().substring(0, changedKeysBuilder.length() - 1);
        }
        Log.i("HASD", strUrl);
        SFAccessQueue.getInstance().setOnJsonCall(this, strUrl, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object json) {
                try {
                    JSONObject objJson = (JSONObject) json;
                    // Only CLBZ equal to 3 counts as success. Any other value leaves the screen
                    // open and shows no message.
                    if (objJson.optInt("CLBZ") == 3) {
                        shareUtil.setStringValue("FHPInputDate", dateFormat.format(currentDate)); //保存最后一次评估时间
                        // The state is kept as "date,flag". When today's entry has flag 1, it is
                        // rewritten with 0 and isPrompt is left unchanged. Otherwise it is written
                        // with 1 and isPrompt is set; this covers no entry, an older date, or flag
                        // 0. Successive successful submits on one day therefore prompt on the
                        // first, skip the second and prompt on the third.
                        String str = shareUtil.getStringValue("FHPTodayPGState ", "");
                        //false不提示，true提示
                        if (!TextUtils.isEmpty(str)) {
                            try {
                                String FHPTodayPGDate = str.split(",")[0];
                                if (SFDateUtil.isToday(FHPTodayPGDate, "yyyy-MM-dd")) //当天
                                {
                                    int FHPTodayPGState = Integer.valueOf(str.split(",")[1]);
                                    if (FHPTodayPGState == 1) //false不提示，true提示
                                    {
                                        shareUtil.setStringValue("FHPTodayPGState ", dateFormat.format(currentDate) + ",0");
                                    } else {
                                        shareUtil.setStringValue("FHPTodayPGState ", dateFormat.format(currentDate) + ",1");
                                        isPrompt = true;
                                    }
                                } else {
                                    shareUtil.setStringValue("FHPTodayPGState ", dateFormat.format(currentDate) + ",1");
                                    isPrompt = true;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            shareUtil.setStringValue("FHPTodayPGState ", dateFormat.format(currentDate) + ",1");
                            isPrompt = true;
                        }
                        // Reached even when parsing the saved state threw, so the caller is still
                        // told to refresh.
                        isRefresh = true;
                        finishWithResult();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String throwable) {
                // A failure shows the listener's message and keeps all entered values in place.
                toast(throwable);
            }
        });
    }

    /**
     * 退出当前Activity并返回数据
     */
    private void finishWithResult() {
        // The launching intent is reused as the result data, so its original extras travel back
        // along with the two flags. Leaving by back returns both flags false unless a submit has
        // already succeeded.
        Intent i = getIntent();
        i.putExtra("IsRefresh", isRefresh);
        i.putExtra("bPrompt", isPrompt);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * 从服务器获取评估参数
     */
    private void loadParams() {
        // The progress dialog is removed in both the success callback and the failure callback.
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        //生成请求
        String strUrl = "method=3318&iPGLB=" + assessType + "&guid=" + getGUID();
        //获取返回结果
        SFAccessQueue.getInstance().setOnJsonCall(this, strUrl, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object json) {
                JSONObject objJson = (JSONObject) json;
                DialogUtil.removeDialog(FHPInputActivity.this);
                try {
                    // getBoolean and getInt throw when Result or KHXB is missing. The catch only
                    // logs the error, so showParams is skipped and the fields stay unfilled.
                    if (objJson.getBoolean("Result")) {
                        parseParamGroups(objJson.optJSONArray("ParamGroups")); //解析服务器返回的评估参数--基本信息
                        birthDate = objJson.optString("CSRQ");
                        // The age shown here and sent on submit is derived from the CSRQ birth
                        // date.
                        age = SFDateUtil.getAge(birthDate);
                        gender = objJson.getInt("KHXB");
                        // Only gender 1 and gender 2 update the info line. Any other value leaves
                        // it as laid out.
                        if (gender == 1) {
                            tvUserInfo.setText("基本信息：男    " + age + "岁");
                        } else if (gender == 2) {
                            tvUserInfo.setText("基本信息：女    " + age + "岁");
                        }
                    }
                    // Runs even when Result is false. With nothing parsed, showParams does
                    // nothing.
                    showParams();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String throwable) {
                DialogUtil.removeDialog(FHPInputActivity.this);
                toast(throwable);
            }
        });
    }

    /**
     * 将paramList基本信息集合中的值显示在标签上
     */
    private void showParams() {
        // The field-to-index mapping must mirror updateParams. With fewer than seven entries, get
        // throws IndexOutOfBoundsException.
        if (paramList != null && !paramList.isEmpty()) {
            edtWaist.setText(paramList.get(0).get("Value")); //腰围
            edtSystolic.setText(paramList.get(1).get("Value")); //收缩压
            edtDiastolic.setText(paramList.get(2).get("Value")); //舒张压
            edtPulseRate.setText(paramList.get(3).get("Value")); //心率
            edtHdl.setText(paramList.get(4).get("Value")); //高密度脂蛋白胆固醇
            edtTriglyceride.setText(paramList.get(5).get("Value")); //甘油三脂
            edtBloodSugar.setText(paramList.get(6).get("Value")); //空腹血糖
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String str = "";
        // A child screen closed without result data changes nothing.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_BP_MEASURE: //血压Activity返回数据
                Bundle b = data.getExtras();
                // Readings are applied only when the measure screen reports IsRefresh and
                // parameters have loaded. SYS, DIA and PR default to 0 when absent.
                if (b.getBoolean("IsRefresh") && !paramList.isEmpty()) { //重新测量，数据需要更新
                    diastolic = b.getInt("DIA", 0);
                    systolic = b.getInt("SYS", 0);
                    pulseRate = b.getInt("PR", 0);
                    // Sync manual edits first, before the measured values overwrite the stored
                    // ones. This case is skipped while paramList is not loaded.
                    updateParam(1, edtSystolic); //收缩压
                    updateParam(2, edtDiastolic); //舒张压
                    updateParam(3, edtPulseRate); //心率

                    // After the sync above, the stored Value equals the field text, so this branch
                    // replaces the systolic entry with the device reading. Removing its Key keeps
                    // the reading out of aBCZD. Diastolic and pulse follow the same steps.
                    if (paramList.get(1).get("Value").equals(edtSystolic.getText().toString())) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("Name", paramList.get(1).get("Name"));
                        map.put("Unit", paramList.get(1).get("Unit"));
                        map.put("Key", paramList.get(1).get("Key"));
                        map.put("Value", String.valueOf(systolic));
                        map.put("NotNull", paramList.get(1).get("NotNull"));
                        map.put("Time", paramList.get(1).get("Time"));
                        map.put("SJLX", paramList.get(1).get("SJLX"));
                        paramList.remove(1);
                        paramList.add(1, map);
                        changedKeys.remove(paramList.get(1).get("Key"));
                    }
                    if (paramList.get(2).get("Value").equals(edtDiastolic.getText().toString())) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("Name", paramList.get(2).get("Name"));
                        map.put("Unit", paramList.get(2).get("Unit"));
                        map.put("Key", paramList.get(2).get("Key"));
                        map.put("Value", String.valueOf(diastolic));
                        map.put("NotNull", paramList.get(2).get("NotNull"));
                        map.put("Time", paramList.get(2).get("Time"));
                        map.put("SJLX", paramList.get(2).get("SJLX"));
                        paramList.remove(2);
                        paramList.add(2, map);
                        changedKeys.remove(paramList.get(2).get("Key"));
                    }
                    if (paramList.get(3).get("Value").equals(edtPulseRate.getText().toString())) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("Name", paramList.get(3).get("Name"));
                        map.put("Unit", paramList.get(3).get("Unit"));
                        map.put("Key", paramList.get(3).get("Key"));
                        map.put("Value", String.valueOf(pulseRate));
                        map.put("NotNull", paramList.get(3).get("NotNull"));
                        map.put("Time", paramList.get(3).get("Time"));
                        map.put("SJLX", paramList.get(3).get("SJLX"));
                        paramList.remove(3);
                        paramList.add(3, map);
                        changedKeys.remove(paramList.get(3).get("Key"));
                    }
                    // Copies all seven stored values back into the fields, so the new readings
                    // appear on screen.
                    showParams();
                }
                break;
            case REQUEST_BG_MEASURE: //血糖Activity返回数据
                Bundle b1 = data.getExtras();
                if (b1.getBoolean("IsRefresh") && !paramList.isEmpty()) { //重新测量，数据需要更新
                    // No sync runs in this case. The glucose reading replaces the stored value
                    // only when the field still matches it, which means the glucose field was not
                    // edited after the last sync. The reading is rounded to one decimal, so 5.46
                    // becomes "5.5".
                    bloodGlucose = b1.getDouble("BG");
                    if (paramList.get(6).get("Value").equals(edtBloodSugar.getText().toString())) //空腹血糖
                    {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("Name", paramList.get(6).get("Name"));
                        map.put("Unit", paramList.get(6).get("Unit"));
                        map.put("Key", paramList.get(6).get("Key"));
                        map.put("Value", round(bloodGlucose, 1));
                        map.put("NotNull", paramList.get(6).get("NotNull"));
                        map.put("Time", paramList.get(6).get("Time"));
                        map.put("SJLX", paramList.get(6).get("SJLX"));
                        paramList.remove(6);
                        paramList.add(6, map);
                        changedKeys.remove(paramList.get(6).get("Key"));
                    }
                    showParams();
                }
                break;
            case REQUEST_BP_BIND: //血压绑定返回数据
                Bundle b2 = data.getExtras();
                // isBind reports whether a device was bound. The device record is then read back
                // from local storage by category.
                bpBound = b2.getBoolean("isBind"); //当前绑定设备
                if (bpBound) {
                    bpDevice = DataHelper.queryDeviceByCategory(this, "bp");
                    str = getResources().getString(R.string.app_name);
                    // The positive button starts the same measure flow as tapping the blood
                    // pressure button. The negative handler does nothing.
                    DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher, str, "设备绑定成功，立即检查",
                            false, true, true, "确定", "稍后检查", new AlertDialogFragment.DialogOnClickListener() {

                                @Override
                                public void onPositiveClick() {
                                    Intent intent;
                                    if (bpDevice.standardName.contains("BP06D2")) {
                                        intent = new Intent(FHPInputActivity.this, Measure_9804_Activity.class);
                                    } else {
                                        intent = new Intent(FHPInputActivity.this, BPMeasureActivity.class);
                                    }
                                    intent.putExtra("nickName", bpDevice.nickName); //昵称
                                    intent.putExtra("standardName", bpDevice.standardName); //蓝牙设备名
                                    intent.putExtra("Address", bpDevice.Address); //蓝牙设备地址
                                    intent.putExtra("picName", bpDevice.picName); //图片地址
                                    intent.putExtra("FHPInputActivity", true);
                                    startActivityForResult(intent, REQUEST_BP_MEASURE);
                                }

                                @Override
                                public void onNegativeClick() {
                                }
                            });
                }
                break;
            case REQUEST_BG_BIND: //血糖绑定返回数据
                Bundle b3 = data.getExtras();
                // Mirrors the blood pressure bind case, except that the positive button always
                // opens BGMeasureActivity.
                bgBound = b3.getBoolean("isBind"); //当前绑定设备
                if (bgBound) {
                    bgDevice = DataHelper.queryDeviceByCategory(this, "bg");
                    str = getResources().getString(R.string.app_name);
                    DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher, str, "设备绑定成功，立即检查",
                            false, true, true, "确定", "稍后检查", new AlertDialogFragment.DialogOnClickListener() {

                                @Override
                                public void onPositiveClick() {
                                    Intent intent = new Intent(FHPInputActivity.this, BGMeasureActivity.class);
                                    intent.putExtra("nickName", bgDevice.nickName); //昵称
                                    intent.putExtra("standardName", bgDevice.standardName); //蓝牙设备名
                                    intent.putExtra("Address", bgDevice.Address); //蓝牙设备地址
                                    intent.putExtra("picName", bgDevice.picName); //图片地址
                                    intent.putExtra("FHPInputActivity", true);
                                    startActivityForResult(intent, REQUEST_BG_MEASURE);
                                }

                                @Override
                                public void onNegativeClick() {
                                }
                            });
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout inflates with it. The status bar
        // colour is applied only when statusBarLightMode returns nonzero.
        ThemeUtil.onActivityCreateSetTheme(this);
        int res = StatusBarUtil.statusBarLightMode(this);
        setContentView(R.layout.activity_fhp_input);
        if (res != 0) {
            StatusBarUtil.setStatusBarColor(this, R.color.white, findViewById(R.id.relTitleLay));
        }
        // Views must exist before loadParams, because its callback writes into them.
        initView();
        loadParams();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves through finishWithResult, so the caller always gets RESULT_OK along with the
        // two flags.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        // Other keys are passed to super, and its result is returned.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Android calls onActivityResult before onResume, so this lookup runs again after every
        // return from a bind or measure screen and rechecks the bind result against storage.
        bpDevice = DataHelper.queryDeviceByCategory(this, "bp");
        bgDevice = DataHelper.queryDeviceByCategory(this, "bg");
        // The bound flags follow whether a device is found.
        bpBound = bpDevice != null;
        bgBound = bgDevice != null;
    }
}
