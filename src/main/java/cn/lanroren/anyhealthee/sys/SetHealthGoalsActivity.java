/*
 * Shows and edits a member's daily health goals: step count, exercise minutes, activity level,
 * calorie intake and calorie burn. On creation, loadUserInfo chains two server calls, first for
 * the profile (age, height, weight, sex) and then for the stored goals, filling in any missing
 * calorie goals from the profile. It then mirrors the screen into ShareUtil through
 * saveLocalSettings. Each picker method builds a wheel layout into the shared wheelLayout field,
 * and clickListener then shows it as a dialog. saveGoals posts the four TextView values back to
 * the server and, on success, updates the pedometer goal and local settings.
 */
package cn.lanroren.anyhealthee.sys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.LocalService;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.model.DeviceDataInfo;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.ArrayWheelAdapter;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;
import cn.lanroren.pedometer.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置健康目标，为会员制定，给用户指导锻炼活动的目标
 *
 */
public class SetHealthGoalsActivity extends BaseActivity {

    private ImageView backImage; //返回
    private TextView titleText, contentText; //标题，保存
    private TextView stepText, sportTimeText, sportTypeText, adiText, consumptionText;//步数，每天运动时间(转成分钟)，运动类型，摄入热量，消耗热量
    /**
     * Set from the profile response; calculateCalories and defaultStepGoal read it, and any value
     * other than "男" takes the female branch.
     */
    private String sex = null; //性别（男、女）
    /**
     * These stay 0 until the first server call succeeds, so calorie or step-goal calculations run
     * before then would use zeros.
     */
    private int age, height, weight; // 信息：年龄，身高，体重
    /**
     * Only used while loading: an empty value after the goal response means no calorie goal was
     * stored.
     */
    private String adiValue = null, consumptionValue = null; //摄入、消耗热量的临时变量
    private ShareUtil shareUtil;
    /**
     * Each picker method replaces this before clickListener passes it to DialogUtil.showFragment,
     * so it always holds the most recently built picker.
     */
    private View wheelLayout;
    private Button okButton, cancelButton; // 公共滚轮的确定，取消

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_sethealthgoals);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        shareUtil = new ShareUtil(this, "SFAnyhealthEE");
        initViews();
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.Health_Objectives);
        contentText = (TextView) findViewById(R.id.txtContent);
        contentText.setOnClickListener(clickListener);
        contentText.setText(R.string.Save);

        stepText = (TextView) findViewById(R.id.txtEverydayStep);
        stepText.setOnClickListener(clickListener);
        sportTimeText = (TextView) findViewById(R.id.txtEverydaySport);
        sportTimeText.setOnClickListener(clickListener);
        sportTypeText = (TextView) findViewById(R.id.txtSportType);
        // Falls back to the built-in light-activity label when no sport type has been saved
        // locally; showSportTypePicker matches this text against R.array.sport_type to preselect
        // the wheel.
        sportTypeText.setText(shareUtil.getStringValue("EverydaySportType", "轻度活动（每周运动1到2次）"));
        sportTypeText.setOnClickListener(clickListener);
        adiText = (TextView) findViewById(R.id.txtEverydayADI);
        adiText.setOnClickListener(clickListener);
        consumptionText = (TextView) findViewById(R.id.txtEverydayConsumption);
        consumptionText.setOnClickListener(clickListener);

        loadUserInfo(); //重新加载服务器的健康目标值
    }

    /**
     * 加载用户信息，用于调用算法的参数
     */
    private void loadUserInfo() {
        // The progress dialog stays up across both chained requests, and every exit path of either
        // callback removes it.
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        String param = "method=3021&guid=" + getGUID();
        SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(), param, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object result) {
                JSONObject jsonResult = (JSONObject) result;
                try {
                    // Missing profile fields fall back to a 1990 birthdate, 175 cm, 70 kg and the
                    // default sex string, so the calorie formula always has inputs.
                    age = SFDateUtil.getAge(jsonResult.optString("birthdate", "1990-01-01"));
                    height = jsonResult.optInt("height", 175);
                    weight = jsonResult.optInt("weight", 70);
                    sex = jsonResult.optString("sex", getString(R.string.Def_KHXB));

                    // The second request starts only after the profile fields are set, because the
                    // calorie fallback below depends on them; it asks for goal types 9, 1001 and
                    // 1002.
                    String param = "method=2121&guid=" + getGUID() + "&aiSJLX=9,1001,1002";
                    SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(), param, "", true, true, new ISFDataListener() {
                        @Override
                        public void onSuccess(Object result) {
                            JSONObject jsonResult = (JSONObject) result;
                            JSONObject jsonObject = null;
                            try {
                                JSONArray jsonArray = jsonResult.getJSONArray("Value");
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    jsonObject = jsonArray.getJSONObject(i);

                                    // Type 9 carries two goals told apart by SJXM: item 1 is daily
                                    // steps (default 10000) and item 2 is exercise minutes
                                    // (default 30). Types 1001 and 1002 each use item 1, for
                                    // intake and burn.
                                    if (jsonObject.optInt("SJLX") == 9) {
                                        if (jsonObject.optInt("SJXM") == 1) {
                                            stepText.setText(String.valueOf(jsonObject.optInt("MBZ", 10000)));
                                        } else if (jsonObject.optInt("SJXM") == 2) {
                                            sportTimeText.setText(String.valueOf(jsonObject.optInt("MBZ", 30)));
                                        }
                                    } else if (jsonObject.optInt("SJLX") == 1001) {
                                        if (jsonObject.optInt("SJXM") == 1) {
                                            adiValue = jsonObject.optString("MBZ");
                                        }
                                    } else if (jsonObject.optInt("SJLX") == 1002) {
                                        if (jsonObject.optInt("SJXM") == 1) {
                                            consumptionValue = jsonObject.optString("MBZ");
                                        }
                                    }
                                }

                                // With no stored intake goal, it is derived with the 1.375 factor,
                                // the same one the sport-type picker uses for index 1. For a
                                // 30-year-old male at 175 cm and 70 kg, the base rate is 66 + 959
                                // + 875 - 204 = 1696, giving 2332.
                                if (TextUtils.isEmpty(adiValue)) {
                                    adiValue = calculateCalories(1.375);
                                }
                                adiText.setText(adiValue);

                                // The burn fallback uses 0.375, which is the intake factor minus
                                // 1; for the same profile it gives 636.
                                if (TextUtils.isEmpty(consumptionValue)) {
                                    consumptionValue = calculateCalories(0.375);
                                }
                                consumptionText.setText(consumptionValue);

                                //保存本地
                                saveLocalSettings();
                            } catch (JSONException e) {
                                // Only JSON parsing errors are caught here; the finally block
                                // still dismisses the dialog for any other exception.
                                toast(R.string.Load_Error);
                                e.printStackTrace();
                            } finally {
                                DialogUtil.removeDialog(SetHealthGoalsActivity.this);
                            }
                        }

                        @Override
                        public void onFailure(int errorno, String strMsg) {
                            DialogUtil.removeDialog(SetHealthGoalsActivity.this);
                            toast(strMsg);
                        }
                    });
                } catch (Exception e) {
                    DialogUtil.removeDialog(SetHealthGoalsActivity.this);
                    toast(R.string.Load_Error);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorno, String strMsg) {
                DialogUtil.removeDialog(SetHealthGoalsActivity.this);
                toast(strMsg);
            }
        });
    }

    /**
     * 保存设置
     */
    private void saveGoals() {
        // The values are joined in a fixed order (steps, minutes, intake, burn) that must match
        // the aiSJLX and aiSJXM lists position by position: 9/1, 9/2, 1001/1 and 1002/1.
        String modeValue = stepText.getText().toString() + ',' + sportTimeText.getText().toString() + ',' + adiText.getText().toString()
                + ',' + consumptionText.getText().toString();
        String param = "method=2122&guid=" + getGUID() + "&aiSJLX=9,9,1001,1002&aiSJXM=1,2,1,1&adblMBZ=" + modeValue;

        SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(), param, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object result) {
                try {//更新步数历史模块的目标值
                    DataManager mapManager = DataManager.getInstance(SetHealthGoalsActivity.this);
                    // Steps text must parse as an int here; a parse failure lands in the catch
                    // below and reports a save error, even though the server call already
                    // succeeded.
                    mapManager.setGoal(Integer.parseInt(stepText.getText().toString()));
                    mapManager.close();

                    //保存本地
                    saveLocalSettings();

                    //手机计步的，启动服务
                    DeviceDataInfo.DeviceDataInfos sportDevice = DataHelper.queryDeviceByCategory(SetHealthGoalsActivity.this, "sport");
                    // The LocalService step-counting service is started only when the registered
                    // sport device is the phone's own pedometer.
                    if (sportDevice != null && sportDevice.standardName.equals("手机计步"))
                    {
                        Intent intent = new Intent(SetHealthGoalsActivity.this, LocalService.class);
                        startService(intent);
                    }
                    toast(R.string.Save_Success);
                    // The screen closes only after a successful save; on failure it stays open so
                    // the user can retry.
                    finish();
                } catch (Exception error) {
                    toast(R.string.Save_Error);
                    error.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorno, String error) {
                toast(getResources().getString(R.string.Save_Error) + ":" + error);
            }
        });
    }

    /**
     * 按性别和身高计算默认的目标步数
     */
    private String defaultStepGoal() {
        // Converts a full-goal figure of 6000 for males or 5000 otherwise into steps by dividing
        // by a stride in metres (height / 2.222 / 100). For 175 cm the stride is about 0.7876 m,
        // so a male gets about 7618 steps, which rounds to 8000.
        double fullGoal = "男".equals(sex) ? 6000 : 5000;
        String size4Full = String.valueOf(fullGoal / (height / 2.222 / 100));
        return roundToStepGoal(size4Full);
    }

    /**
     * 将计算的步数向上取500的倍数，限制在5000到20000之间
     */
    private String roundToStepGoal(String stepStr) {
        // Integer division by 500 truncates, and the +1 below always moves up a whole slot: 7618
        // gives 15, then 16 × 500 = 8000, while an exact 8000 becomes 8500. The result is clamped
        // to the 5000..20000 range offered by showStepPicker.
        int stepRound = (int) (Double.parseDouble(stepStr) / 500);
        stepRound = (stepRound + 1) * 500;
        if (stepRound > 20000) {
            stepRound = 20000;
        } else if (stepRound < 5000) {
            stepRound = 5000;
        }
        return String.valueOf(stepRound);
    }


    /**
     * 显示滚轮设置框
     */
    private void showWheelPicker(final TextView view, ArrayWheelAdapter adapter, int currentItem) {
        // Builds the generic string wheel and hands the target TextView to WheelUtil, so confirm
        // handling for this picker comes from WheelUtil, not from a local listener.
        wheelLayout = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_arraystring, null);

        WheelView wheelView = (WheelView) wheelLayout.findViewById(R.id.wheelString);
        wheelView.setValueTextColor(0xFF03A86D);
        okButton = (Button) wheelLayout.findViewById(R.id.btnOK);
        cancelButton = (Button) wheelLayout.findViewById(R.id.btnCancel);

        WheelUtil.initWheelArrayStr(getBaseContext(), adapter, view, 18, R.drawable.wheel_select_line, currentItem, wheelView, okButton, cancelButton);
    }

    private void showSportTypePicker() {
        int currentIndex = 0;
        String[] sportTypes = getResources().getStringArray(R.array.sport_type);
        ArrayWheelAdapter adapter = new ArrayWheelAdapter(sportTypes);

        // Preselects the wheel row whose label equals the current text; with no match the wheel
        // starts at row 0. The loop does not stop early, so a later duplicate label would win.
        for (int i = 0; i < sportTypes.length; i++) {
            if (sportTypeText.getText().equals(sportTypes[i])) {
                currentIndex = i;
            }
        }

        wheelLayout = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_arraystring, null);

        final WheelView wheelView = (WheelView) wheelLayout.findViewById(R.id.wheelString);
        wheelView.setValueTextColor(0xFF000000);
        okButton = (Button) wheelLayout.findViewById(R.id.btnOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(v);
                int index = wheelView.getCurrentItem();
                String selectedItem = wheelView.getAdapter().getItem(index);
                sportTypeText.setText(selectedItem);

                // Each index of R.array.sport_type maps to one activity factor (1.2, 1.375, 1.55,
                // 1.725, 1.9). Burn always uses that factor minus 1. Choosing a sport type
                // therefore overwrites both calorie goals, and any other index leaves them
                // unchanged.
                switch (index) {
                    case 0:
                        adiText.setText(calculateCalories(1.2));
                        consumptionText.setText(calculateCalories(0.2));
                        break;
                    case 1:
                        adiText.setText(calculateCalories(1.375));
                        consumptionText.setText(calculateCalories(0.375));
                        break;
                    case 2:
                        adiText.setText(calculateCalories(1.55));
                        consumptionText.setText(calculateCalories(0.55));
                        break;
                    case 3:
                        adiText.setText(calculateCalories(1.725));
                        consumptionText.setText(calculateCalories(0.725));
                        break;
                    case 4:
                        adiText.setText(calculateCalories(1.9));
                        consumptionText.setText(calculateCalories(0.9));
                        break;
                    default:
                        break;
                }
            }
        });
        cancelButton = (Button) wheelLayout.findViewById(R.id.btnCancel);
        // This WheelUtil overload gets no target view because the OK button above sets the text
        // and calories itself.
        WheelUtil.initWheelArrayStr(getBaseContext(), adapter, 18, R.drawable.wheel_select_line, currentIndex, wheelView, cancelButton);
    }

    /**
     * 显示步数设置的WheelPicker
     */
    private void showStepPicker() {
        int currentIndex = 0;
        if (!TextUtils.isEmpty(stepText.getText())) //目标以500为窗口
        {
            // Row 0 is the smart-setting entry, so a step value maps to (steps - 5000) / 500 + 1.
            // For example, 8000 gives 6 + 1 = 7, and row 7 holds 5000 + 6 × 500 = 8000.
            double index = (Integer.parseInt(stepText.getText().toString()) - 5000) / 500;
            currentIndex = (int) index + 1;
        }

        List<String> listStep = new ArrayList<>();
        listStep.add("智能设定");
        // Produces 31 values from 5000 to 20000 in steps of 500, which after the leading entry
        // makes 32 rows.
        for (int i = 5000; i <= 20000; i += 500) //5000步
        {
            listStep.add(String.valueOf(i));
        }
        ArrayWheelAdapter adapter = new ArrayWheelAdapter(listStep.toArray(new String[0]), listStep.size());
        wheelLayout = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_arraystring, null);

        final WheelView wheelView = (WheelView) wheelLayout.findViewById(R.id.wheelString);
        wheelView.setValueTextColor(0xFF03A86D);
        okButton = (Button) wheelLayout.findViewById(R.id.btnOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(v);
                int index = wheelView.getCurrentItem();
                // Picking row 0 recomputes the goal from sex and height via defaultStepGoal
                // instead of taking a fixed number.
                if (index != 0) {
                    String selectedItem = wheelView.getAdapter().getItem(index);
                    stepText.setText(selectedItem);
                } else {
                    stepText.setText(defaultStepGoal());
                }
            }
        });
        cancelButton = (Button) wheelLayout.findViewById(R.id.btnCancel);

        WheelUtil.initWheelArrayStr(getBaseContext(), adapter, 18, R.drawable.wheel_select_line, currentIndex, wheelView, cancelButton);
    }

    /**
     * 显示运动时间设置的WheelPicker
     */
    private void showSportTimePicker() {
        int currentIndex = 0;
        if (!TextUtils.isEmpty(sportTimeText.getText())) //目标以5分钟为窗口
        {
            // With no leading entry, the row is (minutes - 30) / 5; for example, 45 minutes
            // selects row 3 out of the 13 values from 30 to 90.
            double index = (Integer.parseInt(sportTimeText.getText().toString()) - 30) / 5;
            currentIndex = (int) index;
        }
        List<String> list = new ArrayList<String>();
        for (int i = 30; i <= 90; i += 5) //30分钟
        {
            list.add(String.valueOf(i));
        }
        ArrayWheelAdapter adapter = new ArrayWheelAdapter(list.toArray(new String[0]), list.size());
        showWheelPicker(sportTimeText, adapter, currentIndex);
    }

    /**
     * 依据基础代谢，乘以活动系数计算热量
     */
    private String calculateCalories(double weekFunCoeff) {
        // Uses the Harris-Benedict base rate, with the male constants for "男" and the female
        // constants otherwise. The result is multiplied by the activity factor and truncated to an
        // int string. For a 30-year-old male at 175 cm and 70 kg, 1696 × 1.55 gives 2628.
        double rmr;
        if ("男".equals(sex))
            rmr = 66 + 13.7 * weight + 5 * height - 6.8 * age;
        else
            rmr = 655 + 9.6 * weight + 1.8 * height - 4.7 * age;
        return String.valueOf((int) (rmr * weekFunCoeff));
    }

    /**
     * Every TextView except the sport type must hold an int string, since each is stored with
     * Integer.parseInt under its Everyday* key in the "SFAnyhealthEE" preferences.
     */
    private void saveLocalSettings() {
        //保存每日目标信息
        shareUtil.setIntValue("EverydayStep", Integer.parseInt(stepText.getText().toString()));
        shareUtil.setIntValue("EverydaySportTime", Integer.parseInt(sportTimeText.getText().toString()));
        shareUtil.setStringValue("EverydaySportType", sportTypeText.getText().toString());

        shareUtil.setIntValue("EverydayADI", Integer.parseInt(adiText.getText().toString()));
        shareUtil.setIntValue("EverydayConsumption", Integer.parseInt(consumptionText.getText().toString()));
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back and Save return before the shared showFragment call. The three picker branches
            // fall through to it after refreshing wheelLayout, and unknown views return without
            // showing anything.
            if (v.getId() == R.id.imgBack) {
                finish();
                return;
            } else if (v.getId() == R.id.txtEverydayStep) {
                showStepPicker();
            } else if (v.getId() == R.id.txtEverydaySport) {
                showSportTimePicker();
            } else if (v.getId() == R.id.txtSportType) {
                showSportTypePicker();
            } else if (v.getId() == R.id.txtContent) {
                saveGoals();
                return;
            } else {
                return;
            }
            DialogUtil.showFragment(wheelLayout);
        }
    };

}
