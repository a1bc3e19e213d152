/*
 * Shows and saves notification preferences: a master receive switch, sound and vibration switches,
 * and a do-not-disturb switch with start and end times. Each switch's change listener writes its
 * state straight into the ShareUtil store "SFAnyhealthEE", and onCreate reads the receive flag
 * back to set up the screen. Tapping a time row builds a new wheel picker into timePickerView,
 * which the shared click listener then shows as a dialog. Confirming writes the picked time to the
 * row's text and to the store under disturb_start or disturb_end.
 */
package cn.lanroren.anyhealthee.sys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import java.util.Calendar;

/**
 * 通知设置类
 */
public class NotifySetActivity extends BaseActivity {
    //返回按钮
    private ImageView backImage;
    //标题文本
    private TextView titleText;
    //免打扰开关（开才能设置时间段）
    private Switch notDisturbSwitch;
    //设置免打扰时间段
    private LinearLayout timeLayout;
    //开始时间子项
    private RelativeLayout startTimeLayout;
    //结束时间子项
    private RelativeLayout endTimeLayout;
    //开始时间文本
    private TextView startTimeText;
    //结束时间文本
    private TextView endTimeText;
    //接收通知开关
    private Switch receiveSwitch;
    //通知设置
    private LinearLayout notifyLayout;
    //通知声音
    private Switch voiceSwitch;
    //通知震动
    private Switch vibrateSwitch;
    //自定义存储
    private ShareUtil shareUtil;
    //时间选择控件
    private View timePickerView;


    /**
     * Order matters here: initViews must run before the receive state is restored, since the
     * listeners and the switch fields they touch are only assigned there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_notifyset);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        // One store holds the receive, sound, vibration and do-not-disturb flags and both times,
        // under keys shared with the listeners below.
        shareUtil = new ShareUtil(this, "SFAnyhealthEE");
        // After binding, the receive flag (true when absent) sets both the section's visibility
        // and the switch. setChecked runs the receive listener only if it changes the switch's
        // state; when it does, that listener also restores the three child switches.
        initViews();
        //初始化通知区域显隐
        notifyLayout.setVisibility(shareUtil.getBooleanValue("receive_switch", true) ? View.VISIBLE : View.GONE);
        //初始化接收通知开关
        receiveSwitch.setChecked(shareUtil.getBooleanValue("receive_switch", true));
    }

    /**
     * The receive listener reads voiceSwitch, vibrateSwitch and notDisturbSwitch, which are
     * assigned further down, so nothing may toggle receiveSwitch before this method returns.
     */
    private void initViews() {
        //返回按钮
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);
        //标题文本
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.Notify);
        startTimeText = (TextView) findViewById(R.id.txtStartTime);
        endTimeText = (TextView) findViewById(R.id.txtEndTime);
        timeLayout = (LinearLayout) findViewById(R.id.llTime);
        notifyLayout = (LinearLayout) findViewById(R.id.llNotify);
        startTimeLayout = (RelativeLayout) findViewById(R.id.relStartTime);
        startTimeLayout.setOnClickListener(clickListener);
        endTimeLayout = (RelativeLayout) findViewById(R.id.relEndTime);
        endTimeLayout.setOnClickListener(clickListener);
        receiveSwitch = (Switch) findViewById(R.id.swtReceiveNotifications);
        receiveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Turning receive on reapplies the saved sound and vibration flags (default on)
                // and do-not-disturb (default off). Any setChecked that changes a switch runs that
                // switch's own listener, which writes the value back and, for do-not-disturb,
                // seeds the time rows.
                if (b) {
                    notifyLayout.setVisibility(View.VISIBLE);
                    shareUtil.setBooleanValue("receive_switch", true);
                    voiceSwitch.setChecked(shareUtil.getBooleanValue("receive_bell", true));
                    vibrateSwitch.setChecked(shareUtil.getBooleanValue("receive_virbration", true));
                    notDisturbSwitch.setChecked(shareUtil.getBooleanValue("disturb_switch", false));
                } else {
                    // Turning it off only hides the section; the child flags keep their stored
                    // values for the next time it is switched on.
                    notifyLayout.setVisibility(View.GONE);
                    shareUtil.setBooleanValue("receive_switch", false);
                }
            }
        });
        voiceSwitch = (Switch) findViewById(R.id.swtVoice);
        voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                //开关保存
                shareUtil.setBooleanValue("receive_bell", b);
            }
        });
        vibrateSwitch = (Switch) findViewById(R.id.swtVibrate);
        vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                //震动开关保存
                shareUtil.setBooleanValue("receive_virbration", b);
            }
        });
        notDisturbSwitch = (Switch) findViewById(R.id.swtNotDisturb);
        notDisturbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Switching on seeds each row with its stored time, or shows and saves 23:00 or
                // 08:00 when none exists, so the picker later has colon-separated text to parse.
                if (b) {//开启
                    //免打扰开关保存
                    shareUtil.setBooleanValue("disturb_switch", true);
                    //开始时间值初始化
                    if (shareUtil.hasValue("disturb_start")) {
                        startTimeText.setText(shareUtil.getStringValue("disturb_start", "23:00"));
                    } else {
                        startTimeText.setText("23:00");
                        //初始化开始时间值
                        shareUtil.setStringValue("disturb_start", "23:00");
                    }
                    //结束时间值初始化
                    if (shareUtil.hasValue("disturb_end")) {
                        endTimeText.setText(shareUtil.getStringValue("disturb_end", "08:00"));
                    } else {
                        endTimeText.setText("08:00");
                        //初始化结束时间值
                        shareUtil.setStringValue("disturb_end", "08:00");
                    }
                    //免打扰时间段可见
                    timeLayout.setVisibility(View.VISIBLE);

                } else {//关闭
                    //免打扰开关保存
                    shareUtil.setBooleanValue("disturb_switch", false);
                    //免打扰时间段不可见
                    timeLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    //选择开始时间
    private void showStartTimePicker() {
        showTimePicker(startTimeText, "disturb_start");
    }

    //选择结束时间
    private void showEndTimePicker() {
        showTimePicker(endTimeText, "disturb_end");
    }

    //加载时间选择转盘
    private void showTimePicker(final TextView timeView, final String notifyKey) {
        //取当前时间
        Calendar calendar = Calendar.getInstance();
        // Calendar.HOUR is the 12-hour field, so at 15:30 an empty row starts the wheels at 3 and
        // 30. A filled row is split on the colon, so "23:00" gives 23 and 0; text that is not two
        // integers around a colon throws NumberFormatException.
        int hour, minutes;
        //若初次选择取当前时间，否则取已有值
        if (TextUtils.isEmpty(timeView.getText())) {
            hour = calendar.get(Calendar.HOUR);
            minutes = calendar.get(Calendar.MINUTE);
        } else {
            String time = timeView.getText().toString().trim();
            hour = Integer.parseInt(time.split(":")[0]);
            minutes = Integer.parseInt(time.split(":")[1]);
        }
        //加载时间转盘
        timePickerView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_time, null);
        // timePickerView, inflated just above on every call, is what the click listener shows
        // after this method returns.
        final WheelView hourWheel = (WheelView) timePickerView.findViewById(R.id.wheelHour);
        final WheelView minuteWheel = (WheelView) timePickerView.findViewById(R.id.wheelMinitue);
        hourWheel.setValueTextColor(0xff03a86d);
        hourWheel.setCyclic(true);
        minuteWheel.setValueTextColor(0xff03a86d);
        minuteWheel.setCyclic(true);
        //选择时间完成
        Button okButton = (Button) timePickerView.findViewById(R.id.btnOK);
        // Confirm joins the wheels' current item indexes as hour:minute, so 8 and 5 give "8:5",
        // and passes that through SFDateUtil.dateTimeFormat. The result is shown in the row and
        // saved under notifyKey, and the next opening parses it back from the row.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //移除日期选择控件
                DialogUtil.removeDialog(view);
                //选定的日期值
                String selectedTime = SFDateUtil.dateTimeFormat((hourWheel.getCurrentItem()) + ":" + minuteWheel.getCurrentItem());
                //显示选择日期
                timeView.setText(selectedTime);
                //日期值自定义存储
                shareUtil.setStringValue(notifyKey, selectedTime);
            }
        });
        //取消按钮
        Button cancelButton = (Button) timePickerView.findViewById(R.id.btnCancel);
        //初始化转盘
        WheelUtil.initWheelTimePicker2(this.getBaseContext(), 20, R.drawable.wheel_select_line, hourWheel, minuteWheel, cancelButton, hour, minutes, false);
    }

    /**
     * 控件点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Back finishes at once. A time row first rebuilds timePickerView for its key and only
            // then is it shown; any other id returns early, so showFragment never gets a view that
            // no row just built.
            if (view.getId() == R.id.imgBack) {
                finish();
                return;
            }
            if (view.getId() == R.id.relStartTime) {
                showStartTimePicker();
            } else if (view.getId() == R.id.relEndTime) {
                showEndTimePicker();
            } else {
                return;
            }
            //显示日期转盘
            DialogUtil.showFragment(timePickerView);
        }
    };
}
