/*
 * Shows today's walking figures (steps, active time, calories, distance) on a circular progress
 * view measured against a daily step goal kept in shared preferences. It also lets the user bind
 * or sync a step device. lazyLoad runs when the view is created and each time the fragment becomes
 * visible: it reads the goal, looks up the bound "sport" device, refreshes from DataManager
 * history, and starts an upload when the phone counter is in use. While the phone counter is
 * active, the fragment binds LocalService, which posts messages to handler that update the step
 * text or trigger a full refresh. Binding runs through DeviceAllActivity and syncing through
 * WalkSyncActivity, and both results return through onActivityResult.
 */
package cn.lanroren.anyhealthee.modules.walk;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.LocalService;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.me.mydevice.DeviceAllActivity;
import cn.lanroren.anyhealthee.model.DeviceDataInfo;
import cn.lanroren.anyhealthee.sys.SetHealthGoalsActivity;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.circleprogress.Circleprogressbar;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.pedometer.DataManager;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * 运动-步行
 */

public class WalkFragment extends Fragment {

    private BaseActivity activity;
    private ShareUtil prefs;
    private ImageView deviceIcon;
    private Button setTargetButton;
    private TextView dateText;
    private TextView targetText;
    private TextView calorieText;
    private TextView timeText;
    private TextView stepText;
    private TextView distanceText;
    private DataManager dataManager;
    private Circleprogressbar progressBar;
    /**
     * Starts at the current time and is moved to the first day DataManager reports history for; it
     * is only set in onCreate.
     */
    private Calendar historyStart = Calendar.getInstance();
    /**
     * Time of the most recent refreshData call.
     */
    private Calendar lastRefresh;
    private Intent serviceIntent;

    private View dialogView;
    /**
     * The device found for the "sport" category; it can be the phone counter, in which case
     * deviceBound stays false.
     */
    private DeviceDataInfo.DeviceDataInfos boundDevice = null;
    /**
     * True only when the bound device is something other than the phone counter; it selects
     * between WalkSyncActivity and DeviceAllActivity on icon click and changes how steps are read
     * in refreshStepData.
     */
    private boolean deviceBound = false;
    /**
     * Request codes passed to startActivityForResult and told apart in onActivityResult.
     */
    private final int requestDevice = 2;
    private final int requestSync = 3;
    /**
     * Non-null only between onServiceConnected and an unbind or disconnect; bindStepService and
     * unbindStepService both test it.
     */
    private LocalService service;
    private int stepGoal;
    /**
     * Day whose figures are on screen; isToday compares it with now, so handler updates are
     * ignored after midnight until refreshData resets it.
     */
    private Calendar dataDate;
    /**
     * Guards lazyLoad, because setUserVisibleHint can be called before onCreateView has looked up
     * the views.
     */
    private boolean viewCreated;

    @Override
    @TargetApi(23)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        activity = (BaseActivity) getContext();
        dataManager = DataManager.getInstance(activity);

        String[] days = dataManager.getHistoryDay();
        // The first entry from getHistoryDay is parsed as yyyy-MM-dd; with no history,
        // historyStart keeps the current time.
        if (days != null && days.length > 0)
            historyStart.setTime(SFDateUtil.getDateByFormat(days[0], "yyyy-MM-dd"));

        lastRefresh = Calendar.getInstance();
        // This preferences file holds the step goal, the bind-prompt flag, the walk grade and one
        // step string per day.
        prefs = new ShareUtil(activity, "SFAnyhealthEE");
        dataDate = Calendar.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_walk, container, false);
        deviceIcon = (ImageView) view.findViewById(R.id.imgDevice);
        deviceIcon.setOnClickListener(clickListener);
        dateText = (TextView) view.findViewById(R.id.txtDate);
        targetText = (TextView) view.findViewById(R.id.txtStep_TargetText);
        calorieText = (TextView) view.findViewById(R.id.txtCircleCal);
        timeText = (TextView) view.findViewById(R.id.txtCircleTime);
        stepText = (TextView) view.findViewById(R.id.txtCircleStep);
        distanceText = (TextView) view.findViewById(R.id.txtDistance);
        progressBar = (Circleprogressbar) view.findViewById(R.id.circleProgressBarStep);
        setTargetButton = (Button) view.findViewById(R.id.btnSet_Target);
        setTargetButton.setOnClickListener(clickListener);
        // Set before lazyLoad so that later visibility changes can also reload.
        viewCreated = true;
        lazyLoad();
        // Grade data is requested only when lazyLoad found a bound device.
        if (boundDevice != null) {
            loadHonorData();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The goal is read again on resume so that a change made in SetHealthGoalsActivity shows
        // on return; it defaults to 12000 steps.
        stepGoal = prefs.getIntValue("EverydayStep", 12000);
        targetText.setText("目标" + stepGoal + "步");
        progressBar.setMax(stepGoal);
    }

    @Override
    public void onDestroy() {
        // unbindStepService does nothing when no service is connected.
        unbindStepService();
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && viewCreated) {
            lazyLoad();
        }
    }

    /**
     * 懒加载
     */
    protected void lazyLoad() {

        // The goal and the progress maximum are set before the refresh, so that setProgress works
        // against the current goal.
        stepGoal = prefs.getIntValue("EverydayStep", 12000);
        targetText.setText("目标" + stepGoal + "步");
        progressBar.setMax(stepGoal);
        //设置设备的信息
        loadBoundDevice();
        //刷新步行数据
        uploadStepData();
    }

    /**
     * 加载步行显示等级数据
     */
    private void loadHonorData() {
        // Server method 3125 is called with the user's GUID, and the JSON reply is handed to
        // checkHonor.
        SFAccessQueue.getInstance().setOnJsonCall(activity, "method=3125&guid=" + activity.getGUID(), "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                checkHonor((JSONObject) data);
            }

            /**
             * 判断显示等级对话框
             *
             * @param objVal
             */
            private void checkHonor(JSONObject objVal) {
                try {
                    // The dialog opens when either stored grade value is missing, or when the
                    // stored title or class no longer ends with the server's HonorTitle or
                    // HonorClass.
                    if (prefs.hasValue("WalkGrade") && prefs.hasValue("WalkGradeLv")) {
                        //假如当前步行等级与上次本地存储的步行等级不一致，则表明提升了等级，弹出对话框提示恭喜提升了。
                        if (!prefs.getStringValue("WalkGrade", "健走之星").endsWith(objVal.optString("HonorTitle")) || !prefs.getStringValue("WalkGradeLv", "新手").endsWith(objVal.optString("HonorClass"))) {
                            showHonorDialog(objVal);
                        } else {
                            //没有达成升级不弹对话框
                            if (!prefs.getStringValue("WalkGrade", "健走之星").endsWith(objVal.optString("HonorTitle"))) {
                                showHonorDialog(objVal);
                            }
                        }
                    } else {
                        showHonorDialog(objVal);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while checking only prints the stack trace and shows a
                    // load-error toast.
                    activity.toast(R.string.Load_Error);
                }
            }

            @Override
            public void onFailure(int statusCode, String strMessage) {
                activity.toast(strMessage);
            }
        });
    }

    /**
     * 显示等级对话框
     *
     * @param objVal
     */
    private void showHonorDialog(JSONObject objVal) {
        // A new view is inflated on each call; the close icon removes exactly this view.
        final View honorView = LayoutInflater.from(activity).inflate(R.layout.view_updatehoner, null);

        TextView txtGrade = (TextView) honorView.findViewById(R.id.txtGrade);
        TextView txtDistance = (TextView) honorView.findViewById(R.id.txtDistance);
        ImageView imgClose = (ImageView) honorView.findViewById(R.id.imgClose);
        ImageView imgGrade = (ImageView) honorView.findViewById(R.id.imgGrade);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(honorView);
            }
        });

        txtGrade.setText(objVal.optString("HonorClass"));
        // HonorNext is shown with a kilometre unit appended.
        txtDistance.setText(objVal.optString("HonorNext") + "公里");
        //根据步行等级函数标题名称设置不每个显示的等级图标。
        if (objVal.optString("HonorTitle").equals("健走达人"))
            imgGrade.setBackgroundResource(R.mipmap.grade_jzdr);
        else if (objVal.optString("HonorTitle").equals("神行太保"))
            imgGrade.setBackgroundResource(R.mipmap.grade_sxtb);
        else if (objVal.optString("HonorTitle").equals("健走之星"))
            imgGrade.setBackgroundResource(R.mipmap.grade_jzzx);

        // Storing the shown title and class means the next identical reply fails the comparison in
        // checkHonor, so the dialog does not reopen.
        prefs.setStringValue("WalkGrade", objVal.optString("HonorTitle"));
        prefs.setStringValue("WalkGradeLv", objVal.optString("HonorClass"));
        DialogUtil.showFragment(honorView);
    }

    /**
     * 加载设备信息
     */
    private void loadBoundDevice() {
        //是否有设备绑定
        boundDevice = DataHelper.queryDeviceByCategory(activity, "sport");
        if (boundDevice != null) {
            //当前为手机运动
            if (boundDevice.standardName.equals("手机计步")) {
                // Phone counter: the step service is bound so LocalService can push live counts to
                // handler.
                deviceBound = false;
                bindStepService();
                deviceIcon.setImageResource(R.mipmap.icon_bindsport);
            }
            //绑定硬件设备
            else {
                // Hardware device: the step service is unbound and today's stored step string is
                // reset to "0", so phone counts are not shown over the device data.
                deviceBound = true;
                deviceIcon.setImageResource(R.mipmap.icon_syncsport);
                unbindStepService();
                //在存储步数数据到共享参数中
                prefs.setStringValue(SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd") + "Steps", "0");
            }
        } else {


            //在存储步数数据到共享参数中
            prefs.setStringValue(SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd") + "Steps", "0");
            // With no device bound, today's stored step string is also reset to "0".
            deviceIcon.setImageResource(R.mipmap.icon_bindsport);
            //提醒绑定设置
            if (prefs.getIntValue("step", 0) == 0) {
                // The prompt to bind a device appears unless the "step" preference is 1, which the
                // cancel button writes when the checkbox is ticked.
                dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_infocheckbox, null);
                TextView lblText = ((TextView) dialogView.findViewById(R.id.txtString));
                lblText.setText(R.string.Sport_Device);

                final CheckBox chkInfo = (CheckBox) dialogView.findViewById(R.id.chk);
                ((Button) dialogView.findViewById(R.id.btnOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, DeviceAllActivity.class);
                        intent.putExtra("category", "sport");
                        // The chosen device comes back in onActivityResult under requestDevice.
                        startActivityForResult(intent, requestDevice);
                        DialogUtil.removeDialog(activity);
                    }
                });
                ((Button) dialogView.findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.removeDialog(activity);
                        if (chkInfo.isChecked())
                            prefs.setIntValue("step", 1);
                    }
                });
                DialogUtil.showDialog(dialogView);
            }
        }
    }

    /**
     * 绑定步数统计服务
     */
    private void bindStepService() {
        // Skips binding when a service is already connected.
        if (service == null) {
            serviceIntent = new Intent(activity, LocalService.class);
            activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 取消绑定步数统计服务
     */
    private void unbindStepService() {
        // Unbinds only when connected and clears service, so repeated calls are harmless.
        if (service != null) {
            activity.unbindService(serviceConnection);
            service = null;
        }
    }

    /**
     * 绑定步数统计服务
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // The binder is cast to LocalService.LocalBinder to reach the service, which then
            // posts its messages to handler.
            service = ((LocalService.LocalBinder) iBinder).getInstance();
            service.setHandler(handler);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /**
     * 上传步数数据
     */
    private void uploadStepData() {
        // The display is refreshed first; the upload happens only for the phone counter, and any
        // exception from it is swallowed so the refreshed figures stay.
        refreshData();
        try {
            if (boundDevice != null && boundDevice.standardName.equals("手机计步"))
                WalkDataUpload.synchStepData(activity, false, true);
        } catch (Exception ex) {
        }
    }


    /**
     * Receives messages from LocalService.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // In what 0, msg.obj is shown as the step count; in what 7, the whole display is
            // reloaded. Both are ignored when dataDate is not today.
            switch (msg.what) {
                case 0:
                    if (isToday())
                        stepText.setText(msg.obj.toString());
                    break;
                    //每次步行服务器时时刷新数据
                case 7:
                    if (isToday())
                        refreshData();
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * 刷新数据
     */
    private void refreshData() {
        // dataDate is reset to now so isToday holds afterwards, and the views are zeroed before
        // loading so that missing history leaves zeros on screen.
        Calendar c = Calendar.getInstance();
        dataDate = Calendar.getInstance();
        dateText.setText(SFDateUtil.getStringByFormat(c.getTime(), "yyyy年MM月dd日"));
        resetStepViews();
        refreshStepData(SFDateUtil.getStringByFormat(c.getTime(), "yyyy-MM-dd"));
        lastRefresh = Calendar.getInstance();
    }

    private boolean isToday() {
        // Compares whole days as yyyy-MM-dd strings, so 23:59 and 00:01 on the next day count as
        // different days.
        return SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd").equals(SFDateUtil.getStringByFormat(dataDate.getTime(), "yyyy-MM-dd"));
    }

    private void resetStepViews() {
        progressBar.setProgress(0);
        stepText.setText("0");
        timeText.setText("0");
        calorieText.setText("0");
        distanceText.setText("0.00");
    }

    /**
     * 刷新步数数据
     */
    private void refreshStepData(String date) {
        // A failed history read leaves data null; the manager is closed in finally on both paths.
        DataManager dm = DataManager.getInstance(activity);
        float[] data = null;
        try {
            data = dm.getHistoryData(date);
        } catch (Exception ex) {
        } finally {
            dm.close();
        }
        float step = 0;
        int cal = 0, time = 0;
        float distance = 0;
        if (data != null) {
            // Index 0 is steps, 1 is distance in metres, 2 is calories and 8 is time. For today
            // without a hardware device, the step count is then replaced by the
            // "<yyyy-MM-dd>Steps" preference, which falls back to index 0.
            step = data[0];
            cal = (int) data[2];
            distance = data[1];
            time = (int) data[8];

            //假如步行只是用手机形同步行数据的话
            if (isToday() && !deviceBound)
                step = Float.parseFloat(prefs.getStringValue(SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd") + "Steps", String.valueOf(data[0])));
            //假如步行已经达成目标数，弹出对话框显示。
            if (isToday() && deviceBound && prefs.getIntValue("Key7", 0) == 1 && step >= stepGoal) {
                //多次创建步行目标达成标志
                String key = SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyyMMdd") + "_MeetGoal";
                // The goal dialog needs today's data, a hardware device, "Key7" equal to 1 and
                // steps at or above the goal. The per-day "yyyyMMdd_MeetGoal" key limits it to
                // once per day.
                if (!prefs.hasValue(key)) {
                    showMeetGoalDialog();
                    prefs.setIntValue(key, 1);
                }
            }
        } else {
            //没有绑定设备时直接将数据从共享参数中读出,用已显示正确的数据
            if (!deviceBound && isToday()) {
                // No history, phone counter, today: only steps and progress come from the
                // preference, and the early return leaves time, calories and distance as they
                // were.
                step = Float.parseFloat(prefs.getStringValue(SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd") + "Steps", "0"));
                progressBar.setProgress((int) step);
                stepText.setText(String.valueOf((int) step));
                return;
            }
        }
        progressBar.setProgress((int) step);
        stepText.setText(String.valueOf((int) step));
        timeText.setText(String.valueOf(time));
        calorieText.setText(String.valueOf(cal));
        // Metres are converted to kilometres with two decimals; for example, 2350 becomes "2.35".
        distanceText.setText(String.format("%.2f", distance / 1000.0));
    }

    /**
     * 弹出提醒对话框
     */
    private void showMeetGoalDialog() {
        // Built fresh on each call; both the OK button and the close icon remove this view.
        final View meetGoalView = LayoutInflater.from(activity).inflate(R.layout.popupwindow_walkmeetgoal, null);

        //初始化控件并设置初始值
        TextView txtTitle = (TextView) meetGoalView.findViewById(R.id.tvTitle);
        TextView tvContent = (TextView) meetGoalView.findViewById(R.id.tvContent);
        ImageView imgClose = (ImageView) meetGoalView.findViewById(R.id.imgCancel);
        txtTitle.setText(R.string.Walk_Meet_Goal_Title);
        tvContent.setText(R.string.Walk_Meet_Goal);
        Button btnOK = (Button) meetGoalView.findViewById(R.id.btnOK);
        btnOK.setText(R.string.IKnow);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(meetGoalView);
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(meetGoalView);
            }
        });

        DialogUtil.showFragment(meetGoalView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestDevice) {
            if (data != null) {
                // DeviceAllActivity reports through the "isBind" extra; false leaves everything
                // unchanged.
                deviceBound = data.getExtras().getBoolean("isBind");
                //绑定新设备后提醒同步步行数据
                if (deviceBound) {
                    boundDevice = DataHelper.queryDeviceByCategory(activity, "sport");
                    // For a hardware device, a sync is offered, the icon switches, the views are
                    // zeroed, and LocalService is unbound and stopped so phone counting ends.
                    if (!boundDevice.standardName.equals("手机计步")) {
                        DialogUtil.showAlertDialog(activity, R.mipmap.ic_launcher, getResources().getString(R.string.app_name), "设备绑定成功，立即同步", false, true, true, "确定", "稍后同步", new AlertDialogFragment.DialogOnClickListener() {

                            @Override
                            public void onPositiveClick() {
                                // The device's name, bind date, address and picture are passed on;
                                // the result returns under requestSync.
                                Intent intent = new Intent(activity, WalkSyncActivity.class);
                                intent.putExtra("standardName", boundDevice.standardName);
                                intent.putExtra("BindDate", boundDevice.bindDate);
                                intent.putExtra("Address", boundDevice.Address);
                                intent.putExtra("picName", boundDevice.picName);
                                startActivityForResult(intent, requestSync);
                            }

                            @Override
                            public void onNegativeClick() {
                            }
                        });

                        deviceIcon.setImageResource(R.mipmap.icon_syncsport);
                        resetStepViews();

                        unbindStepService();
                        Intent intent = new Intent(activity, LocalService.class);
                        activity.stopService(intent);

                    } else {
                        // The phone counter was chosen, so deviceBound goes back to false and the
                        // step service is bound.
                        deviceBound = false;
                        bindStepService();
                        deviceIcon.setImageResource(R.mipmap.icon_bindsport);
                        resetStepViews();
                    }
                }
            }
        }
        //同步完数据从新刷新下步行数据
        else if (requestCode == requestSync) {
            // After a sync the display is reloaded and an upload is requested. For the phone
            // counter, uploadStepData has already requested one.
            uploadStepData();
            WalkDataUpload.synchStepData(activity, false, true);
        }
    }

    /**
     * 按钮点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The device icon opens WalkSyncActivity when hardware is bound and DeviceAllActivity
            // otherwise; the goal button opens SetHealthGoalsActivity.
            if (v.getId() == R.id.imgDevice) {
                //当前绑定有硬件设备，跳转到设备详情页面
                if (deviceBound) {
                    Intent intent = new Intent(activity, WalkSyncActivity.class);
                    intent.putExtra("standardName", boundDevice.standardName);
                    intent.putExtra("Address", boundDevice.Address);
                    intent.putExtra("picName", boundDevice.picName);
                    intent.putExtra("BindDate", boundDevice.bindDate);
                    startActivityForResult(intent, requestSync);
                }
                //绑定硬件设备
                else {
                    Intent intent = new Intent(activity, DeviceAllActivity.class);
                    intent.putExtra("category", "sport");
                    startActivityForResult(intent, requestDevice);

                }
            } else if (v.getId() == R.id.btnSet_Target)
                activity.gotoActivity(SetHealthGoalsActivity.class);
        }
    };
}
