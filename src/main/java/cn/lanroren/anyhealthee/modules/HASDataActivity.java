/*
 * Shows an assessment form whose rows come from a server request, lets the user edit them or fill
 * blood pressure and blood glucose from a bound device, then submits the values. loadMeasureData
 * fetches the parameter groups, and loadParamGroups flattens them into dataItems, the list that
 * HASDataAdapter draws. Device results come back through onActivityResult and replace matching
 * rows by Key. submitAssessment runs validateInputs, which reads the on-screen EditTexts into
 * paramQuery and changedKeys, and then sends them. onCreate must set launchIntent and both
 * StringBuilders before bindViews and loadMeasureData run.
 */
package cn.lanroren.anyhealthee.modules;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.HASDataAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.HealthApp;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.device.maibobo.Measure_9804_Activity;
import cn.lanroren.anyhealthee.me.mydevice.DeviceAllActivity;
import cn.lanroren.anyhealthee.model.DeviceDataInfo;
import cn.lanroren.anyhealthee.modules.blood_glucose.BGMeasureActivity;
import cn.lanroren.anyhealthee.modules.bp_mg.BPMeasureActivity;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The form state lives in dataItems, and the original server values live in checkItems.
 */
public class HASDataActivity extends BaseActivity {
    private Intent launchIntent; // 启动意图
    private ImageView backButton; // 返回按钮
    private ImageView bpButton; // 血压按钮
    private ImageView bgButton; // 血糖按钮
    private TextView titleText; // 标题
    private TextView ageText; // 年龄
    private TextView genderText;// 性别
    private Button assessButton; // 评估按钮
    private ListView dataList; // 数据项列表
    private HASDataAdapter dataAdapter; // 数据适配器
    private ScrollView scrollView;
    /**
     * The adapter is built on this exact list, so rows replaced in place appear after
     * notifyDataSetChanged. Rows are replaced with new maps and never mutated, so checkItems keeps
     * the maps first loaded.
     */
    private List<HashMap<String, String>> dataItems = new ArrayList<>(); // 数据项
    /**
     * Filled once with the same map objects as dataItems. Because later code swaps whole maps in
     * dataItems, each "Value" here stays the server's original value. validateInputs compares
     * against it to tell which fields the user changed.
     */
    private List<HashMap<String, String>> checkItems = new ArrayList<>(); // 校验数据项
    private HealthApp healthApp;
    private ShareUtil shareUtil;
    private int age; // 年龄
    /**
     * Read from the shared preference "khxb" in handleResponse. Value 1 shows 男 and 2 shows 女; any
     * other value leaves the text as it was. It is sent unchanged as KHXB.
     */
    private int gender = 1; // 性别
    private String birthDate; // 出生日期
    private boolean isWhole; // 是否完整
    /**
     * Created in onCreate and reset at the start of each validateInputs. It holds changed keys,
     * each followed by a comma, for example "SYS,DIA,".
     */
    private StringBuilder changedKeys = null; // 更改项
    /**
     * Holds "&Key=value" for every non-empty, non-"0" row, and is appended after the fixed part of
     * the submit URL.
     */
    private StringBuilder paramQuery = null; // 参数串
    private int measureCategory; // 测量类型;
    /**
     * SJLX values of changed rows, in the order they were met. A new entry is added only when a
     * changed row's SJLX differs from the last one.
     */
    private List<Integer> sjlxList = new ArrayList<>(); // 块集合
    /**
     * One map of Key to entered value for each run of consecutive changed rows that share an SJLX.
     * It is cleared when validation fails.
     */
    private List<HashMap<String, String>> groupedItems = new ArrayList<>(); // 分组集合
    private HashMap<String, String> currentGroup = null; // 当前分组
    /**
     * Resolved from DataHelper in onResume and after a successful bind in onActivityResult. The
     * bound flags are true exactly when a device was found.
     */
    private DeviceDataInfo.DeviceDataInfos bpDevice = null;
    private DeviceDataInfo.DeviceDataInfos bgDevice = null;
    private boolean bpBound = false;
    private boolean bgBound = false;
    /**
     * Code 2 starts a blood pressure measurement, 3 a glucose measurement, 4 the blood pressure
     * device list and 5 the glucose device list. onActivityResult treats result 1 the same as 2.
     */
    private final int requestCodeOne = 1;
    private final int requestCodeTwo = 2;
    private final int requestCodeThree = 3;
    private final int requestCodeFour = 4;
    private final int requestCodeFive = 5;
    /**
     * Last measured values, copied into the DIA, SYS and PR rows by refreshBloodPressureItems.
     */
    private int diastolic;
    private int systolic;
    private int pulse;
    private double bloodGlucose;
    /**
     * True until the first loadParamGroups builds the rows. Later loads only refresh DIA, SYS and
     * PR, so a second fetch never duplicates rows.
     */
    private boolean firstLoad = true;

    /**
     * Chooses an action by view id: back, submit, blood pressure or glucose.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack)
                finish();
            else if (v.getId() == R.id.btnPG)
                submitAssessment();
            else if (v.getId() == R.id.imgBP) {
                Intent intent;
                // When no blood pressure device is bound, the device list opens instead, and its
                // answer arrives as request code 4.
                if (bpBound) {
                    // An LSI5S device starts no measure screen here. The user measures on the
                    // device and then confirms, and loadMeasureData fetches again. With firstLoad
                    // false, that fetch only writes DIA, SYS and PR into the rows.
                    if (bpDevice.standardName.equals("LSI5S")) {
                        DialogUtil.showAlertDialog(HASDataActivity.this,
                                R.mipmap.ic_launcher,
                                getResources().getString(
                                        R.string.app_name),
                                "设备准备完毕，请点击按钮开始测量，结束后在确定退出!",
                                false, true, true, "确定",
                                "稍后在测", new AlertDialogFragment.DialogOnClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        loadMeasureData();
                                    }

                                    @Override
                                    public void onNegativeClick() {

                                    }
                                });
                    } else {
                        // Both screens return their readings under request code 2, so one result
                        // branch handles either device.
                        if (bpDevice.standardName.equals("BP06D2")) {
                            intent = new Intent(HASDataActivity.this,
                                    Measure_9804_Activity.class);
                        } else {
                            intent = new Intent(HASDataActivity.this,
                                    BPMeasureActivity.class);
                        }
                        // The device details and the FHPInputActivity flag are passed to the
                        // measure screen as extras.
                        intent.putExtra("nickName", bpDevice.nickName);
                        intent.putExtra("standardName", bpDevice.standardName);
                        intent.putExtra("Address", bpDevice.Address);
                        intent.putExtra("picName", bpDevice.picName);
                        intent.putExtra("FHPInputActivity", true);
                        startActivityForResult(intent, requestCodeTwo);
                    }
                    //跳转之前先保存当前的数据
                    saveChangedValues();
                } else {
                    intent = new Intent(HASDataActivity.this, DeviceAllActivity.class);
                    intent.putExtra("category", "bp");
                    startActivityForResult(intent, requestCodeFour);
                }
            } else if (v.getId() == R.id.imgBG) {
                Intent intent;
                // Same pattern for glucose: measure with a bound device (result 3), or pick a
                // device first (result 5).
                if (bgBound) {
                    intent = new Intent(HASDataActivity.this, BGMeasureActivity.class);
                    intent.putExtra("nickName", bgDevice.nickName);
                    intent.putExtra("standardName", bgDevice.standardName);
                    intent.putExtra("Address", bgDevice.Address);
                    intent.putExtra("picName", bgDevice.picName);
                    intent.putExtra("FHPInputActivity", true);
                    startActivityForResult(intent, requestCodeThree);
                    //跳转之前先最后保存当前的数据
                    saveChangedValues();
                } else {
                    intent = new Intent(HASDataActivity.this, DeviceAllActivity.class);
                    intent.putExtra("category", "bg");
                    startActivityForResult(intent, requestCodeFive);
                }
            }
        }
    };

    /**
     * 展示提示信息
     */
    private void showMessage(String message) {
        // Both click callbacks are empty, so the dialog only informs and triggers no follow-up
        // action.
        DialogUtil.showAlertDialog(this,
                R.mipmap.ic_launcher,
                getResources().getString(
                        R.string.app_name), message, false, true, false,
                new AlertDialogFragment.DialogOnClickListener() {
                    @Override
                    public void onPositiveClick() {

                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * 加载参数
     */
    private void loadParamGroups(JSONArray jsonArray){
        // The first call builds the rows, and later calls only refresh the blood pressure values.
        if (firstLoad) {
            JSONArray jaParams;
            HashMap<String, String> dataItem;
            // Each group's "Params" become rows, and each row is tagged with its group's SJLX so
            // validateInputs can later split changes by group.
            for (int i = 0; i < jsonArray.length(); i++) {
                jaParams = jsonArray.optJSONObject(i).optJSONArray("Params");
                for (int j = 0; j < jaParams.length(); j++) {
                    dataItem = new HashMap<>();
                    // A Name with a space is split: the first word stays as the name, and the
                    // second word, in brackets, goes before the unit. For example, Name "A B" with
                    // Unit "u" gives Name "A" and Unit "(B)u". Any words after the second are
                    // dropped.
                    if (jaParams.optJSONObject(j).optString("Name").contains(" ")) {
                        dataItem.put("Name", jaParams.optJSONObject(j).optString("Name").split(" ")[0]);
                        dataItem.put("Unit", "(" + jaParams.optJSONObject(j).optString("Name").split(" ")[1] + ")" + jaParams.optJSONObject(j).optString("Unit"));
                    } else {
                        dataItem.put("Name", jaParams.optJSONObject(j).optString("Name"));
                        dataItem.put("Unit", jaParams.optJSONObject(j).optString("Unit"));
                    }
                    dataItem.put("Key", jaParams.optJSONObject(j).optString("Key"));
                    dataItem.put("Value", jaParams.optJSONObject(j).optString("Value"));
                    dataItem.put("NotNull", jaParams.optJSONObject(j).optString("NotNull"));
                    dataItem.put("Time", jaParams.optJSONObject(j).optString("Time"));
                    dataItem.put("SJLX", jsonArray.optJSONObject(i).optString("SJLX"));
                    dataItem.put("IsChange", "false");
                    dataItems.add(dataItem);

                }
            }
            // Adds the same map references, not copies. This is what lets checkItems keep the
            // original values after dataItems entries are swapped.
            checkItems.addAll(dataItems);
            firstLoad = false;
        }else{
            // Only Params with Key DIA, SYS or PR are read, as integers. A Value that does not
            // parse as an int throws NumberFormatException, which handleResponse catches, so the
            // rows keep their old values.
            for (int i=0;i<jsonArray.length();i++){
                JSONArray jaParams=jsonArray.optJSONObject(i).optJSONArray("Params");
                for (int j=0;j<jaParams.length();j++){
                    if (jaParams.optJSONObject(j).optString("Key").equals("DIA")){
                        diastolic=Integer.parseInt(jaParams.optJSONObject(j).optString("Value"));
                    }else if (jaParams.optJSONObject(j).optString("Key").equals("SYS")){
                        systolic=Integer.parseInt(jaParams.optJSONObject(j).optString("Value"));
                    }else if (jaParams.optJSONObject(j).optString("Key").equals("PR")){
                        pulse=Integer.parseInt(jaParams.optJSONObject(j).optString("Value"));
                    }
                }
            }
            refreshBloodPressureItems();
        }

    }

    /**
     * 获取控件
     */
    private void bindViews() {
        // launchIntent must already be set, because the title and category are read from it below.
        backButton = (ImageView) findViewById(R.id.imgBack); // 返回按钮
        backButton.setOnClickListener(clickListener); // 注册点击事件

        titleText = (TextView) findViewById(R.id.txtTitle); // 标题
        titleText.setText(launchIntent.getStringExtra("PGMC")); // 设置标题
        // PGLB selects the assessment category; it defaults to 1 and is sent as iPGLB in both
        // requests.
        measureCategory = launchIntent.getIntExtra("PGLB", 1); // 测量类别

        assessButton = (Button) findViewById(R.id.btnPG); // 评估
        assessButton.setOnClickListener(clickListener); // 注册点击事件

        dataList = (ListView) findViewById(R.id.lvHASData);
        // The adapter receives the dataItems list itself, so the list and the screen stay linked
        // for the activity's whole life.
        dataAdapter = new HASDataAdapter(this, dataItems);
        dataList.setAdapter(dataAdapter);
        scrollView = (ScrollView) findViewById(R.id.scrollV);
        ageText = (TextView) findViewById(R.id.txtAge);
        genderText = (TextView) findViewById(R.id.txtKHXB);

        bpButton = (ImageView) findViewById(R.id.imgBP);
        bpButton.setOnClickListener(clickListener);
        bgButton = (ImageView) findViewById(R.id.imgBG);
        bgButton.setOnClickListener(clickListener);

    }

    /**
     * 加载测量数据
     */
    private void loadMeasureData() {
        // The progress dialog is removed in onFailure and in the finally block of handleResponse,
        // so it closes on every outcome.
        DialogUtil.showProgressDialog(this, R.anim.progress_circular,
                getResources().getString(R.string.Loading));
        // The category and GUID make up the request query, which is sent through SFAccessQueue.
        // The response is handled in one of the two callbacks below.
        String url = "method=3318&iPGLB=" + measureCategory
                + "&guid=" + getGUID();
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true,
                new ISFDataListener() {

                    @Override
                    public void onSuccess(Object arg0) {
                        handleResponse((JSONObject) arg0);
                    }

                    @Override
                    public void onFailure(int arg0, String arg1) {
                        DialogUtil.removeDialog(HASDataActivity.this);
                        toast(arg1);
                    }

                    // Reads the birth date, age, completeness flag and parameter groups from the
                    // response. Gender is taken from shared preferences, not from the response.
                    public void handleResponse(JSONObject response) {
                        try {
                            birthDate = response.optString("CSRQ");// 出生日期
                            // Age is derived from the CSRQ date by SFDateUtil and is later sent as
                            // AGE together with the raw CSRQ.
                            age = SFDateUtil.getAge(birthDate);// 年龄
                            ageText.setText(String.valueOf(age)); // 设置年龄
                            gender = shareUtil.getIntValue("khxb", 1);
                            if (gender == 1)
                                genderText.setText("男");
                            else if (gender == 2)
                                genderText.setText("女");
                            isWhole = response.optBoolean("IsWhole");
                            // Builds or refreshes the rows according to firstLoad, then redraws
                            // the list and scrolls back to the top.
                            loadParamGroups(response.optJSONArray("ParamGroups"));// 数据项
                            dataAdapter.notifyDataSetChanged(); // 数据绑定
                            scrollView.smoothScrollTo(0, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Runs even when parsing throws, so a bad response cannot leave the
                            // progress dialog on screen.
                            DialogUtil.removeDialog(HASDataActivity.this);
                        }
                    }
                });
    }

    /**
     * 提交评估任务
     */
    private void submitAssessment() {
        // validateInputs must succeed first, because it fills paramQuery and changedKeys, which
        // this URL uses.
        if (validateInputs()) {
            String url = "method=3315&iPGLB=" + measureCategory
                    + "&guid=" + getGUID() + "&KHXB=" + gender + "&CSRQ="
                    + birthDate + "&AGE=" + age
                    + paramQuery.toString();
            if (!TextUtils.isEmpty(changedKeys.toString())) {
                // The substring drops the trailing comma. For example, "SYS,DIA," is sent as
                // "&aBCZD=SYS,DIA". The parameter is omitted when nothing changed.
                url += "&aBCZD=" + changedKeys.toString().substring(0, changedKeys.length() - 1);
            }
            SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
                @Override
                public void onSuccess(Object o) {
                    handleResponse((JSONObject) o);
                }

                public void handleResponse(JSONObject response) {
                    try {
                        // Only CLBZ 3 moves on. The result screen is chosen by category, for
                        // example category 2 starts action
                        // "cn.lanroren.anyhealthee.modules.ms_mg.Assessment2" with the LSID. Any
                        // other CLBZ leaves the user on this screen.
                        if (response.optInt("CLBZ") == 3) {
                            Intent newIntent = new Intent();
                            newIntent.setAction("cn.lanroren.anyhealthee.modules.ms_mg.Assessment" + measureCategory);
                            newIntent.putExtra("LSID", response.optInt("Value"));
                            startActivity(newIntent);
                            // Finishing removes the form, so pressing back from the result screen
                            // does not return to it.
                            finish();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void onFailure(int i, String s) {
                    // No progress dialog is shown for this request, so a failure only shows a
                    // toast.
                    toast(s);
                }
            });
        }
    }

    /**
     * 检测输入的指标是否合法
     *
     * @return 返回是否合法。
     */
    private boolean validateInputs() {
        // Row i of checkItems is read from the i-th child view of the list. The order of the
        // visible rows must therefore match the order of checkItems.
        EditText _UserInput;
        TextView _TextViewName;
        // Resetting both builders keeps repeated presses of the assess button from adding
        // parameters twice.
        paramQuery.setLength(0);
        changedKeys.setLength(0);
        for (int i = 0; i < checkItems.size(); i++) {
            View viewParent = dataList.getChildAt(i);
            _UserInput = (EditText) viewParent.findViewById(R.id.edtItemValue);
            _TextViewName = (TextView) viewParent.findViewById(R.id.txtItemName);

            // 不能为空项目如果不输入则提示
            if (checkItems.get(i).get("NotNull").equals("true")) {
                // A required row left empty stops validation: a message names the field, the
                // partial query and the groups are cleared, and false is returned.
                if (TextUtils.isEmpty(_UserInput.getText())) {
                    showMessage("请完善" + _TextViewName.getText() + "数据！");
                    if (!TextUtils.isEmpty(paramQuery.toString()))
                        paramQuery.delete(0, paramQuery.toString().length());
                    if (null != groupedItems) {
                        groupedItems.clear();
                    }
                    return false;
                }
            }
            // The literal text "0" is rejected for every row, required or not. Only this exact
            // string is caught, so "0.0" or "00" passes.
            if (_UserInput.getText().toString().equals("0")) {
                showMessage("请输入正确的" + _TextViewName.getText() + "数据！");
                if (!TextUtils.isEmpty(paramQuery.toString()))
                    paramQuery.delete(0, paramQuery.toString().length());
                if (null != groupedItems) {
                    groupedItems.clear();
                }
                return false;
            }
            // Empty optional rows are skipped, so they are neither sent nor counted as changed.
            if (!TextUtils.isEmpty(_UserInput.getText())) {
                if (!_UserInput.getText().toString().equals("0")) {
                    paramQuery.append("&").append(checkItems.get(i).get("Key")).append("=").append(_UserInput.getText().toString());
                    // A row counts as changed when its text differs from the original server value
                    // kept in checkItems.
                    if (!_UserInput.getText().toString().equals(checkItems.get(i).get("Value"))) {
                        changedKeys.append(checkItems.get(i).get("Key")).append(",");
                        //最后一个可以不分组的，因为后面有手动分组的小尾巴
                        if (sjlxList.size() == 0) {
                            // Grouping example: changed rows with SJLX 1, 1, 2 give sjlxList [1,
                            // 2]. A group with the first two keys is stored when SJLX switches to
                            // 2, and a new group begins with the third key.
                            currentGroup = new HashMap<>();
                            sjlxList.add(Integer.valueOf(checkItems.get(i).get("SJLX")));
                        } else {
                            if (Integer.valueOf(checkItems.get(i).get("SJLX")) != sjlxList.get(sjlxList.size() - 1)) {
                                sjlxList.add(Integer.valueOf(checkItems.get(i).get("SJLX")));
                                groupedItems.add(currentGroup);
                                currentGroup = new HashMap<>();
                            }
                        }
                        currentGroup.put(checkItems.get(i).get("Key"), _UserInput.getText().toString());
                    }
                    // On the last row, the group still open is stored, because no later SJLX
                    // change will store it.
                    if (i + 1 == checkItems.size()) {
                        groupedItems.add(currentGroup);
                    }
                }
            }
        }
        // Reached only when every row passes both checks, with paramQuery and changedKeys fully
        // built.
        return true;
    }

    /**
     * 保存更改的数据
     */
    private void saveChangedValues() {
        // Copies the text typed on screen into dataItems before a measure screen opens. Without
        // this, the redraw after the result would show the old values and lose the user's edits.
        HashMap<String, String> dataItem;
        EditText editText;
        for (int i = 0; i < dataItems.size(); i++) {
            editText = (EditText) dataList.getChildAt(i).findViewById(R.id.edtItemValue);
            // Only rows whose text differs are replaced, and each gets a new map, so the original
            // values in checkItems are preserved.
            if (!dataItems.get(i).get("Value").equals(editText.getText().toString())) {
                dataItem = new HashMap<>();
                dataItem.put("Name", dataItems.get(i).get("Name"));
                dataItem.put("Unit", dataItems.get(i).get("Unit"));
                dataItem.put("Key", dataItems.get(i).get("Key"));
                dataItem.put("Value", editText.getText().toString());
                dataItem.put("NotNull", dataItems.get(i).get("NotNull"));
                dataItem.put("Time", dataItems.get(i).get("Time"));
                dataItem.put("SJLX", dataItems.get(i).get("SJLX"));
                dataItem.put("IsChange", "false");
                dataItems.remove(i);
                dataItems.add(i, dataItem);
            }
        }
    }


    /**
     * 刷新血压项目
     */
    private void refreshBloodPressureItems() {
        // Each row keyed DIA, PR or SYS gets a new map with the measured value and all other
        // fields copied. For example, diastolic 80 makes that row's Value "80".
        HashMap<String, String> dataItem;
        for (int i = 0; i < dataItems.size(); i++) {
            if (dataItems.get(i).get("Key").equals("DIA")) {
                dataItem = new HashMap<>();
                dataItem.put("Name", dataItems.get(i).get("Name"));
                dataItem.put("Unit", dataItems.get(i).get("Unit"));
                dataItem.put("Key", dataItems.get(i).get("Key"));
                dataItem.put("Value", String.valueOf(diastolic));
                dataItem.put("NotNull", dataItems.get(i).get("NotNull"));
                dataItem.put("Time", dataItems.get(i).get("Time"));
                dataItem.put("SJLX", dataItems.get(i).get("SJLX"));
                dataItem.put("IsChange", "false");
                dataItems.remove(i);
                dataItems.add(i, dataItem);
            } else if (dataItems.get(i).get("Key").equals("PR")) {
                dataItem = new HashMap<>();
                dataItem.put("Name", dataItems.get(i).get("Name"));
                dataItem.put("Unit", dataItems.get(i).get("Unit"));
                dataItem.put("Key", dataItems.get(i).get("Key"));
                dataItem.put("Value", String.valueOf(pulse));
                dataItem.put("NotNull", dataItems.get(i).get("NotNull"));
                dataItem.put("Time", dataItems.get(i).get("Time"));
                dataItem.put("SJLX", dataItems.get(i).get("SJLX"));
                dataItem.put("IsChange", "false");
                dataItems.remove(i);
                dataItems.add(i, dataItem);
            } else if (dataItems.get(i).get("Key").equals("SYS")) {
                dataItem = new HashMap<>();
                dataItem.put("Name", dataItems.get(i).get("Name"));
                dataItem.put("Unit", dataItems.get(i).get("Unit"));
                dataItem.put("Key", dataItems.get(i).get("Key"));
                dataItem.put("Value", String.valueOf(systolic));
                dataItem.put("NotNull", dataItems.get(i).get("NotNull"));
                dataItem.put("Time", dataItems.get(i).get("Time"));
                dataItem.put("SJLX", dataItems.get(i).get("SJLX"));
                dataItem.put("IsChange", "false");
                dataItems.remove(i);
                dataItems.add(i, dataItem);
            }
        }
        // Redraws once after all replacements, which shows the new values in the EditTexts.
        dataAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle;
        // Dispatches on the request code set when the child screen was started.
        switch (requestCode) {
            case 1:
            case 2:
                // A null Intent means the child returned no data, and the rows are left alone.
                // Missing readings default to 0.
                if (data != null) {
                    bundle = data.getExtras();
                    diastolic = bundle.getInt("DIA", 0);
                    systolic = bundle.getInt("SYS", 0);
                    pulse = bundle.getInt("PR", 0);
                    refreshBloodPressureItems();
                }
                break;
            case 3:
                if (data != null) {
                    bundle = data.getExtras();
                    // A reading of 5.6 is stored as "5.6" in the row keyed 15BS2. A missing extra
                    // gives 0.0.
                    bloodGlucose = bundle.getDouble("BG");
                    //血糖的Key是“15BS2”
                    for (int i = 0; i < dataItems.size(); i++) {
                        if (dataItems.get(i).get("Key").equals("15BS2")) {
                            HashMap<String, String> dataItem = new HashMap<>();
                            dataItem.put("Name", dataItems.get(i).get("Name"));
                            dataItem.put("Unit", dataItems.get(i).get("Unit"));
                            dataItem.put("Key", dataItems.get(i).get("Key"));
                            dataItem.put("Value", String.valueOf(bloodGlucose));
                            dataItem.put("NotNull", dataItems.get(i).get("NotNull"));
                            dataItem.put("Time", dataItems.get(i).get("Time"));
                            dataItem.put("SJLX", dataItems.get(i).get("SJLX"));
                            dataItem.put("IsChange", "false");
                            dataItems.remove(i);
                            dataItems.add(i, dataItem);
                        }
                    }
                    dataAdapter.notifyDataSetChanged();
                }
                break;
            // Result of the blood pressure device list. When isBind is true, the device is read
            // back from DataHelper and the user is offered an immediate measurement.
            case 4:
                if (data != null) {
                    bundle = data.getExtras();
                    bpBound = bundle.getBoolean("isBind");
                    if (bpBound) {
                        bpDevice = DataHelper.queryDeviceByCategory(this, "bp");
                        DialogUtil.showAlertDialog(
                                this,
                                R.mipmap.ic_launcher,
                                getResources().getString(
                                        R.string.app_name), "设备绑定成功，立即检查",
                                false, true, true, "确定", "稍后检查",
                                new AlertDialogFragment.DialogOnClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        Intent intent;
                                        // An LSI5S device again skips the measure screen and
                                        // refetches from the server after the user confirms.
                                        if (bpDevice.standardName.equals("LSI5S")) {
                                            DialogUtil.showAlertDialog(HASDataActivity.this,
                                                    R.mipmap.ic_launcher,
                                                    getResources().getString(
                                                            R.string.app_name),
                                                    "设备准备完毕，请点击设备按钮开始测量，结束后再确定退出!",
                                                    false, true, true, "确定", "稍后在测",
                                                    new AlertDialogFragment.DialogOnClickListener() {
                                                        @Override
                                                        public void onPositiveClick() {
                                                            loadMeasureData();
                                                        }

                                                        @Override
                                                        public void onNegativeClick() {

                                                        }
                                                    });
                                        } else {
                                            // On this path BP06D2 opens Measure_9804_Activity and
                                            // every other device opens BPMeasureActivity.
                                            if (bpDevice.standardName.equals("BP06D2")) {
                                                intent = new Intent(HASDataActivity.this,
                                                        Measure_9804_Activity.class);
                                            } else {
                                                intent = new Intent(HASDataActivity.this,
                                                        BPMeasureActivity.class);
                                            }
                                            intent.putExtra("nickName", bpDevice.nickName);
                                            intent.putExtra("standardName", bpDevice.standardName);
                                            intent.putExtra("Address", bpDevice.Address);
                                            intent.putExtra("picName", bpDevice.picName);
                                            intent.putExtra("FHPInputActivity", true);
                                            startActivityForResult(intent, requestCodeTwo);
                                        }
                                    }

                                    @Override
                                    public void onNegativeClick() {

                                    }
                                });
                    }
                }
                break;
            // Result of the glucose device list. After a successful bind, confirming opens the
            // glucose measurement with request code 3.
            case 5:
                if (data != null) {
                    bundle = data.getExtras();
                    bgBound = bundle.getBoolean("isBind");
                    if (bgBound) {
                        bgDevice = DataHelper.queryDeviceByCategory(this, "bg");
                        DialogUtil.showAlertDialog(
                                this,
                                R.mipmap.ic_launcher,
                                getResources().getString(
                                        R.string.app_name), "设备绑定成功，立即检查",
                                false, true, true, "确定", "稍后检查",
                                new AlertDialogFragment.DialogOnClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        Intent intent = new Intent(HASDataActivity.this, BGMeasureActivity.class);
                                        intent.putExtra("nickName", bgDevice.nickName);
                                        intent.putExtra("standardName", bgDevice.standardName);
                                        intent.putExtra("Address", bgDevice.Address);
                                        intent.putExtra("picName", bgDevice.picName);
                                        intent.putExtra("FHPInputActivity", true);
                                        startActivityForResult(intent, requestCodeThree);
                                    }

                                    @Override
                                    public void onNegativeClick() {

                                    }
                                });
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout uses it.
        ThemeUtil.onActivityCreateSetTheme(HASDataActivity.this);
        // 隐藏软键盘并调整窗口大小
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_hasdata);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        launchIntent = getIntent();
        healthApp = (HealthApp) getApplication();
        // The preferences opened here supply the "khxb" gender value read in handleResponse.
        shareUtil = new ShareUtil(getBaseContext(), "SFAnyhealthEE");
        // Both builders must exist before any validation, because validateInputs calls setLength
        // on them directly.
        changedKeys = new StringBuilder();
        paramQuery = new StringBuilder();
        // 绑定控件并加载数据
        bindViews();
        // Starts the first fetch. Its response builds the rows, since firstLoad is still true.
        loadMeasureData();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including after the device list, so a newly bound
        // device is picked up. The flags follow whether a device is found.
        bpDevice = DataHelper.queryDeviceByCategory(this, "bp");
        bgDevice = DataHelper.queryDeviceByCategory(this, "bg");
        bpBound = null != bpDevice;
        bgBound = null != bgDevice;
    }

}
