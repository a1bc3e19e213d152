/*
 * Shows and edits a user's basic profile: gender, birth date, blood type, special information,
 * ethnicity, occupation, marital status and education. onCreate binds the rows, which starts a
 * method=2054 request whose response fills the text views and the numeric code fields, and then
 * loads the paired name and code arrays from resources. Tapping a row builds a wheel layout into
 * wheelContainer, and the shared click listener shows it. Each list picker's OK button writes back
 * both the chosen name and its code. Saving sends those code fields, plus the gender and date read
 * from their text views, in a method=2055 request.
 */
package cn.lanroren.anyhealthee.me.healthdata;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.ArrayWheelAdapter;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * 基本信息界面
 */
public class SelfInfoActivity extends BaseActivity {
    private TextView genderText; // 性别
    private TextView birthDateText; // 出生日期
    private TextView bloodTypeText; // 血型
    private TextView allergyText; // 特殊信息
    private TextView ethnicityText; // 民族
    private TextView occupationText; // 职业
    private TextView marriageText; // 婚姻状况
    private TextView educationText; // 文化程度
    private Button saveButton; // 保存按钮
    /**
     * Rebuilt each time a picker opens; the click listener passes whichever layout was built last
     * to DialogUtil.showFragment.
     */
    private View wheelContainer; // 滚轮
    /**
     * Also rebuilt by each list picker, so an OK listener reads the current item of the wheel from
     * the most recently opened picker.
     */
    private WheelView wheelView;
    private Button okButton; // 滚轮确定按钮
    private Button cancelButton; // 滚轮取消按钮

    /**
     * Each names array pairs by index with the codes array of the same topic, so names[i] is the
     * text shown for codes[i]. onCreate reads both from resources, and the lookups and pickers
     * need each pair to match in order and length.
     */
    private String[] bloodTypeNames; // 血型
    private int[] bloodTypeCodes; // 血型代码
    private String[] allergyNames; // 特殊信息
    private int[] allergyCodes; // 特殊信息代码
    private String[] ethnicityNames; // 民族信息
    private int[] ethnicityCodes; // 民族信息代码
    private String[] marriageNames; // 婚姻状况
    private int[] marriageCodes; // 婚姻状况代码
    private String[] educationNames; // 文化程度
    private int[] educationCodes; // 文化程度代码
    private String[] occupationNames; // 职业
    private int[] occupationCodes; // 职业代码

    private ImageView backImage;
    private TextView titleText;
    private RelativeLayout birthDateLayout; // 出生日期布局
    private RelativeLayout genderLayout; // 性别布局
    private RelativeLayout bloodTypeLayout; // 血型布局
    private RelativeLayout allergyLayout; // 特殊信息布局
    private RelativeLayout ethnicityLayout; // 民族布局
    private RelativeLayout marriageLayout; // 婚姻状况布局
    private RelativeLayout occupationLayout; // 职业布局
    private RelativeLayout educationLayout; // 文化程度布局

    /** 性别编号 */
    private int genderCode = 1;
    /** 血型编号 */
    private int bloodTypeCode = 0;
    /** 特殊信息编号 */
    private int allergyCode = 0;
    /** 民族编号 */
    private int ethnicityCode = 0;
    /** 婚姻状况编号 */
    private int marriageCode = 0;
    /** 文化程度编号 */
    private int educationCode = 0;
    /** 职业编号 */
    private int occupationCode = 0;

    /**
     * One listener serves the back icon, the eight row layouts and the save button, telling them
     * apart by view id.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else {
                // Each row branch only builds its wheel layout; the branch then falls through to
                // the shared showFragment call below.
                if (v.getId() == R.id.relKHXB) { // 客户性别
                    showGenderPicker();
                } else if (v.getId() == R.id.relTSXX) { // 客户特殊信息
                    showAllergyPicker();
                } else if (v.getId() == R.id.relKHXX) { // 客户血型
                    showBloodTypePicker();
                } else if (v.getId() == R.id.relCSSJ) { // 出生日期
                    showBirthDatePicker();
                } else if (v.getId() == R.id.relKHMZ) { // 客户民族
                    showEthnicityPicker();
                } else if (v.getId() == R.id.relKHZY) { // 客户职业
                    showOccupationPicker();
                } else if (v.getId() == R.id.relWHCD) { // 客户文化程度
                    showEducationPicker();
                } else if (v.getId() == R.id.relHYZK) { // 客户婚姻状况
                    showMarriagePicker();
                } else {
                    // Save, and any id not matched above, return early so that no wheel is shown.
                    if (v.getId() == R.id.btnSave) {
                        saveData();
                    }
                    return;
                }
                // Reached only after a picker branch, which has just rebuilt wheelContainer for
                // that row.
                DialogUtil.showFragment(wheelContainer);
            }
        }
    };

    /**
     * 根据代码获取对应名称, 找不到时返回空串
     */
    private String nameForCode(int[] codes, String[] names, int key) {
        // Linear scan: the first matching code wins, and the result stays empty when the key is
        // absent or codes is empty. For example, with codes {0,1,2} and names {"A","B","C"}, key 2
        // gives "C" and key 7 gives "". names needs an entry at the matched index.
        String name = "";
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == key) {
                name = names[i];
                break;
            }
        }
        return name;
    }

    /**
     * Used only by the gender picker. The target TextView and both buttons go to WheelUtil, so no
     * code field changes here; saveData later derives genderCode from the gender text.
     */
    private void showWheelForView(TextView item, ArrayWheelAdapter adapter, int selectIndex) {
        wheelContainer = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_arraystring, null);
        wheelView = (WheelView) wheelContainer.findViewById(R.id.wheelString);
        wheelView.setValueTextColor(0xff333333);

        okButton = (Button) wheelContainer.findViewById(R.id.btnOK);
        cancelButton = (Button) wheelContainer.findViewById(R.id.btnCancel);

        WheelUtil.initWheelArrayStr(getBaseContext(), adapter, item, 20, R.drawable.wheel_select_line, selectIndex, wheelView, okButton, cancelButton);
    }

    /**
     * Unlike showWheelForView, the OK button gets the caller's listener, and WheelUtil receives
     * only the cancel button. This lets the caller store the chosen code as well as the text.
     */
    private void showWheelWithListener(ArrayWheelAdapter adapter, int selectIndex, OnClickListener okListener) {
        wheelContainer = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_arraystring, null);
        wheelView = (WheelView) wheelContainer.findViewById(R.id.wheelString);
        wheelView.setValueTextColor(0xff333333);

        okButton = (Button) wheelContainer.findViewById(R.id.btnOK);
        cancelButton = (Button) wheelContainer.findViewById(R.id.btnCancel);

        okButton.setOnClickListener(okListener);

        WheelUtil.initWheelArrayStr(getBaseContext(), adapter, 18, R.drawable.wheel_select_line, selectIndex, wheelView, cancelButton);
    }

    /**
     * 绑定栏目, 并设置监听器
     */
    private void bindViews() {
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);

        titleText = (TextView) findViewById(R.id.txtTitle);
        // The title is set from resources; every other view below is only looked up here, and rows
        // get the shared click listener.
        titleText.setText(R.string.BasicInfo);

        // 相关栏目块绑定
        birthDateLayout = (RelativeLayout) findViewById(R.id.relCSSJ);
        // Each row layout gets clickListener, which picks the picker by this layout's id.
        birthDateLayout.setOnClickListener(clickListener);

        genderLayout = (RelativeLayout) findViewById(R.id.relKHXB);
        genderLayout.setOnClickListener(clickListener);

        bloodTypeLayout = (RelativeLayout) findViewById(R.id.relKHXX);
        bloodTypeLayout.setOnClickListener(clickListener);

        allergyLayout = (RelativeLayout) findViewById(R.id.relTSXX);
        allergyLayout.setOnClickListener(clickListener);

        ethnicityLayout = (RelativeLayout) findViewById(R.id.relKHMZ);
        ethnicityLayout.setOnClickListener(clickListener);

        educationLayout = (RelativeLayout) findViewById(R.id.relWHCD);
        educationLayout.setOnClickListener(clickListener);

        marriageLayout = (RelativeLayout) findViewById(R.id.relHYZK);
        marriageLayout.setOnClickListener(clickListener);

        occupationLayout = (RelativeLayout) findViewById(R.id.relKHZY);
        occupationLayout.setOnClickListener(clickListener);

        // 相关栏目内容绑定
        genderText = (TextView) findViewById(R.id.txtKHXB);
        birthDateText = (TextView) findViewById(R.id.txtCSSJ);
        bloodTypeText = (TextView) findViewById(R.id.txtKHXX);
        allergyText = (TextView) findViewById(R.id.txtTSXX);
        ethnicityText = (TextView) findViewById(R.id.txtKHMZ);
        occupationText = (TextView) findViewById(R.id.txtKHZY);
        marriageText = (TextView) findViewById(R.id.txtHYZK);
        educationText = (TextView) findViewById(R.id.txtWHCD);
        
        saveButton = (Button) findViewById(R.id.btnSave);
        // Save is wired last. loadData then starts only after every text view above is found,
        // because its response handler writes into them.
        saveButton.setOnClickListener(clickListener);
        
        // 加载对应数据
        loadData();
    }

    /**
     * 加载个人相关信息
     */
    private void loadData() {
        // 加载进度条显示
        DialogUtil.showProgressDialog(SelfInfoActivity.this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        // 直接请求联网获取最新数据
        SFAccessQueue.getInstance().setOnJsonCall(this, "method=2054&guid=" + getGUID(), "", true, true, new ISFDataListener() {
            // KHXB defaults to 1, so a missing value shows 男; a value other than 1 or 2 leaves the
            // gender text as it was. The other codes default to 0 and are kept in fields, so
            // saveData sends them back unchanged unless a picker replaces them. The name lookups
            // rely on the arrays that onCreate fills after bindViews returns.
            public void handleResult(JSONObject response) {
                try {
                    // 设置性别
                    switch (response.optInt("KHXB", 1)) {
                        case 1:
                            genderText.setText("男");
                            break;
                        case 2:
                            genderText.setText("女");
                            break;
                        default:
                            break;
                    }
                    // 设置血型
                    bloodTypeCode = response.optInt("KHXX", 0);
                    // 设置特殊信息
                    allergyCode = response.optInt("TSXX", 0);
                    // 设置民族
                    ethnicityCode = response.optInt("KHMZ", 0);
                    // 设置职业
                    occupationCode = response.optInt("KHZY", 0);
                    // 设置婚姻状况
                    marriageCode = response.optInt("HYZK", 0);
                    // 设置文化程度
                    educationCode = response.optInt("WHCD", 0);

                    // 显示血型
                    bloodTypeText.setText(nameForCode(bloodTypeCodes, bloodTypeNames, bloodTypeCode));
                    // 显示特殊信息
                    allergyText.setText(nameForCode(allergyCodes, allergyNames, allergyCode));
                    // 显示出生日期
                    birthDateText.setText(response.optString("CSRQ", "1990-01-01"));
                    // 显示民族
                    ethnicityText.setText(nameForCode(ethnicityCodes, ethnicityNames, ethnicityCode));
                    // 显示职业
                    occupationText.setText(nameForCode(occupationCodes, occupationNames, occupationCode));
                    // 显示婚姻状况
                    marriageText.setText(nameForCode(marriageCodes, marriageNames, marriageCode));
                    // 显示文化程度
                    educationText.setText(nameForCode(educationCodes, educationNames, educationCode));
                } catch (Exception ex) {
                    // On any exception during display, the user sees a load error; fields already
                    // set keep their new values.
                    ex.printStackTrace();
                    toast(R.string.Load_Error);
                } finally {
                    // The progress dialog is removed on the success path whether or not the
                    // display code threw.
                    DialogUtil.removeDialog(SelfInfoActivity.this);
                }
            }

            @Override
            public void onSuccess(Object object) {
                // The response object is assumed to be a JSONObject; the cast throws otherwise.
                handleResult((JSONObject)object);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // The failure path must remove the progress dialog itself, since the finally block
                // above runs only on success.
                DialogUtil.removeDialog(SelfInfoActivity.this);
                toast(msg);
            }
        });
    }
    
    /**
     * 保存个人信息到服务器
     */
    private void saveData() {
        // 1.获取相关信息对应编号
        genderCode = genderText.getText().equals("男")?1:2;
        //2.联网保存对应信息
        String URLWeb = "method=2055"
                + "&guid=" + getGUID()
                + "&iKHXB=" + genderCode
                + "&dtCSRQ=" + birthDateText.getText().toString()
                + "&iKHXX=" + bloodTypeCode
                + "&iTSXX=" + allergyCode
                + "&iKHMZ=" + ethnicityCode
                + "&iKHZY=" + occupationCode
                + "&iHYZK=" + marriageCode
                + "&iWHCD=" + educationCode;
        // genderCode is recomputed from the text just before the URL is built: "男" gives 1, and
        // anything else gives 2, including empty text. The birth date goes into the URL exactly as
        // displayed, for example "1990-01-01".
        SFAccessQueue.getInstance().setOnJsonCall(this, URLWeb, "", true, true, new ISFDataListener() {
            public void handleResult(JSONObject response) {
                try {
                    toast(R.string.Save_Success);
                    // Result code 1 with finish lets the calling screen know a save succeeded.
                    setResult(1);
                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Object object) {
                handleResult((JSONObject)object);
            }
            
            @Override
            public void onFailure(int errorCode, String msg) {
                // No progress dialog was shown for saving, so failure only shows the server's
                // message.
                toast(msg);
            }
        });
    }

    /** 触发 节点 时间改变事件 */
    private void showBirthDatePicker() {
        // Defaults come from today's date when the birth date text is empty.
        Calendar cal = Calendar.getInstance();
        int yearValue, monthValue, dayValue;

        // 没有值的情况下, 使用当前日期
        if (TextUtils.isEmpty(birthDateText.getText())) {
            yearValue = cal.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so March reads as 2 and becomes 3 to match the text
            // format.
            monthValue = cal.get(Calendar.MONTH) + 1;
            dayValue = cal.get(Calendar.DAY_OF_MONTH);
        } else {
            // 解析已有日期
            String[] _values = birthDateText.getText().toString().split("-");
            // The text is split on "-" and read as year, month and day, so "1990-01-01" gives
            // 1990, 1 and 1. Other shapes make parseInt or the array index throw.
            yearValue = Integer.parseInt(_values[0]);
            monthValue = Integer.parseInt(_values[1]);
            dayValue = Integer.parseInt(_values[2]);
        }

        // 内容
        wheelContainer = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_date, null);
        // This layout has three wheels instead of the single list wheel, and it still replaces
        // wheelContainer so the click listener shows it.
        WheelView yearView = (WheelView) wheelContainer.findViewById(R.id.wheelDateYear);
        WheelView monthView = (WheelView) wheelContainer.findViewById(R.id.wheelDateMonth);
        WheelView dayView = (WheelView) wheelContainer.findViewById(R.id.wheelDateDay);

        dayView.setValueTextColor(0xff333333);
        monthView.setValueTextColor(0xff333333);
        yearView.setValueTextColor(0xff333333);

        // 按钮
        Button okButton = (Button) wheelContainer.findViewById(R.id.btnOK);
        // These local buttons shadow the fields of the same name, which stay as the last list
        // picker left them.
        Button cancelButton = (Button) wheelContainer.findViewById(R.id.btnCancel);

        // birthDateText is passed as the target, and the current year is read again from the same
        // Calendar for the year range argument.
        WheelUtil.initWheelDatePicker(this, birthDateText, 18, R.drawable.wheel_select_line, yearView, monthView, dayView, okButton, cancelButton, yearValue, monthValue, dayValue, 1900, cal.get(Calendar.YEAR) - 1900, false);
    }

    /** 触发 节点 性别改变事件 */
    private void showGenderPicker() {
        int selectIndex = 0; // 默认为男

        // Any non-empty text other than 男 preselects index 1, the second entry of genderAry.
        if (!TextUtils.isEmpty(genderText.getText()) && !genderText.getText().equals("男")) {
            selectIndex = 1;
        }

        String[] genderAry = { "男", "女" };
        ArrayWheelAdapter adapter = new ArrayWheelAdapter(genderAry, 2);

        showWheelForView(genderText, adapter, selectIndex);
    }
    
    /** 触发 节点 特殊信息改变事件 */
    private void showAllergyPicker() {
        int selectIndex = 0;

        ArrayWheelAdapter adapter = new ArrayWheelAdapter(allergyNames);

        // The loop does not break, so the last name equal to the current text wins. Text with no
        // match, such as the empty string from nameForCode, keeps index 0.
        for (int i = 0; i < allergyNames.length; i++) {
            if (allergyText.getText().equals(allergyNames[i])) {
                selectIndex = i;
            }
        }
        
        showWheelWithListener(adapter, selectIndex, new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is removed first; the wheel's current index then selects both the
                // code and the displayed name, which relies on the two arrays sharing order.
                DialogUtil.removeDialog(view);
                allergyCode = allergyCodes[wheelView.getCurrentItem()];
                String item = wheelView.getAdapter().getItem(wheelView.getCurrentItem());
                allergyText.setText(item);
            }
        });
    }
    
    /** 触发 节点 血型改变事件 */
    private void showBloodTypePicker() {
        int selectIndex = 0;

        ArrayWheelAdapter adapter = new ArrayWheelAdapter(bloodTypeNames);

        // Same preselection rule as the allergy picker: the last matching name wins, otherwise
        // index 0.
        for (int i = 0; i < bloodTypeNames.length; i++) {
            if (bloodTypeText.getText().equals(bloodTypeNames[i])) {
                selectIndex = i;
            }
        }
        
        showWheelWithListener(adapter, selectIndex, new OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.removeDialog(view);
                // The chosen index maps through bloodTypeCodes, so bloodTypeCode stays paired with
                // the name shown.
                bloodTypeCode = bloodTypeCodes[wheelView.getCurrentItem()];
                String item = wheelView.getAdapter().getItem(wheelView.getCurrentItem());
                bloodTypeText.setText(item);
            }
        });
    }
    
    /** 触发 节点 民族改变事件 */
    private void showEthnicityPicker() {
        int selectIndex = 0;

        ArrayWheelAdapter adapter = new ArrayWheelAdapter(ethnicityNames);

        // Unmatched text, including empty, preselects the first ethnicity.
        for (int i = 0; i < ethnicityNames.length; i++) {
            if (ethnicityText.getText().equals(ethnicityNames[i])) {
                selectIndex = i;
            }
        }
        
        showWheelWithListener(adapter, selectIndex, new OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.removeDialog(view);
                // ethnicityCode is taken from the wheel index, not looked up from the text.
                ethnicityCode = ethnicityCodes[wheelView.getCurrentItem()];
                String item = wheelView.getAdapter().getItem(wheelView.getCurrentItem());
                ethnicityText.setText(item);
            }
        });
    }
    
    /** 触发 节点 婚姻状况改变事件 */
    private void showMarriagePicker() {
        int selectIndex = 0;

        ArrayWheelAdapter adapter = new ArrayWheelAdapter(marriageNames);

        // The current marital-status text selects the initial wheel position; if no name matches,
        // the position stays 0.
        for (int i = 0; i < marriageNames.length; i++) {
            if (marriageText.getText().equals(marriageNames[i])) {
                selectIndex = i;
            }
        }
        
        showWheelWithListener(adapter, selectIndex, new OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.removeDialog(view);
                // Code and text are both updated here, so saveData sends the new code.
                marriageCode = marriageCodes[wheelView.getCurrentItem()];
                String item = wheelView.getAdapter().getItem(wheelView.getCurrentItem());
                marriageText.setText(item);
            }
        });
    }
    
    /** 触发 节点 文化程度改变事件 */
    private void showEducationPicker() {
        int selectIndex = 0;

        ArrayWheelAdapter adapter = new ArrayWheelAdapter(educationNames);

        // Education preselection follows the same last-match or zero rule.
        for (int i = 0; i < educationNames.length; i++) {
            if (educationText.getText().equals(educationNames[i])) {
                selectIndex = i;
            }
        }
        
        showWheelWithListener(adapter, selectIndex, new OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.removeDialog(view);
                // A codes array shorter than the names list would throw here for the later items.
                educationCode = educationCodes[wheelView.getCurrentItem()];
                String item = wheelView.getAdapter().getItem(wheelView.getCurrentItem());
                educationText.setText(item);
            }
        });
    }
    
    /** 触发 节点 职业改变事件 */
    private void showOccupationPicker() {
        int selectIndex = 0;

        ArrayWheelAdapter adapter = new ArrayWheelAdapter(occupationNames);

        // Occupation preselection compares the displayed text with each name.
        for (int i = 0; i < occupationNames.length; i++) {
            if (occupationText.getText().equals(occupationNames[i])) {
                selectIndex = i;
            }
        }
        
        showWheelWithListener(adapter, selectIndex, new OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.removeDialog(view);
                // wheelView here is the field rebuilt by showWheelWithListener for this picker.
                occupationCode = occupationCodes[wheelView.getCurrentItem()];
                String item = wheelView.getAdapter().getItem(wheelView.getCurrentItem());
                occupationText.setText(item);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before setContentView so that the inflated layout picks it up.
        super.onCreate(savedInstanceState);
        // 设置皮肤
        ThemeUtil.onActivityCreateSetTheme(this);
        // The layout must be set before bindViews, which looks up every view in it.
        setContentView(R.layout.activity_selfinfo);

        // 设置沉浸式标题栏
        setImmerseLayout(findViewById(R.id.relTitleLay));

        // 绑定视图
        bindViews();

        // 基本信息数组数据
        bloodTypeNames = getResources().getStringArray(R.array.blood_val); // 血型
        // Each of these arrays is loaded after bindViews has already started loadData; the picker
        // and response code index into them.
        bloodTypeCodes = getResources().getIntArray(R.array.blood_key);
        allergyNames = getResources().getStringArray(R.array.tsxx_val); // 特殊信息
        allergyCodes = getResources().getIntArray(R.array.tsxx_key);
        ethnicityNames = getResources().getStringArray(R.array.khmz_val); // 民族
        ethnicityCodes = getResources().getIntArray(R.array.khmz_key);
        occupationNames = getResources().getStringArray(R.array.khzy_val); // 职业
        occupationCodes = getResources().getIntArray(R.array.khzy_key);
        marriageNames = getResources().getStringArray(R.array.hyzk_val); // 婚姻状况
        marriageCodes = getResources().getIntArray(R.array.hyzk_key);
        educationNames = getResources().getStringArray(R.array.whcd_val); // 文化程度
        educationCodes = getResources().getIntArray(R.array.whcd_key);
    }
}
