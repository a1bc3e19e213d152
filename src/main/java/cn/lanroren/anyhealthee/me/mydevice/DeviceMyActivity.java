/*
 * Shows the health devices stored on the phone and lets the user unbind them. onResume reloads the
 * device list from DataHelper each time the screen comes to the front and binds it to a
 * DeviceMyAdapter, which is given mOnClickListener. A click asks for confirmation, then picks a
 * path from the device's nickname and standardName. Every path reaches removeDevice, which deletes
 * the stored record and then drops the row from devices. LSI5S devices first make a server call
 * and reach removeDevice only when that call succeeds.
 */
package cn.lanroren.anyhealthee.me.mydevice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.DeviceMyAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.LocalService;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.model.DeviceDataInfo;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.pedometer.DataManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class DeviceMyActivity extends BaseActivity {
    private ShareUtil shareUtil;

    /**
     * Replaced on every onResume; mOnClickListener and removeDevice treat the Integer in a clicked
     * view's tag as a position in this list.
     */
    private ArrayList<DeviceDataInfo.DeviceDataInfos> devices;

    private DeviceMyAdapter adapter;

    private Context context;

    private ImageView backImage;

    private TextView emptyDataView;

    private TextView titleView;

    private TextView allDevicesView;

    private ListView deviceListView;

    /**
     * Passed to DeviceMyAdapter in onResume; the clicked view's tag must hold an Integer that is a
     * valid position in devices, or the cast or get below fails.
     */
    public View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            DialogUtil.showAlertDialog(context, R.mipmap.ic_launcher, "提醒", "你确定解绑此健康设备?", true,
                    true, true, new AlertDialogFragment.DialogOnClickListener() {
                        @Override
                        public void onNegativeClick() {
                            DialogUtil.removeDialog(context);
                        }

                        @Override
                        public void onPositiveClick() {
                            // The position is read only after the user confirms, from the tag of
                            // the view that opened the dialog.
                            int index = (Integer) view.getTag();
                            DeviceDataInfo.DeviceDataInfos device = devices.get(index);
                            String data=SFDateUtil.getStringByFormat(new Date(System.currentTimeMillis()),"yyyy-MM-dd");
                            // The three nicknames listed here take the else branch below; every
                            // other device is sorted by the inner checks.
                            if(!device.nickName.equals("FitBand(德赛)")&&!device.nickName.equals("HW382H(\u7425\u8702)")&&!device.nickName.equals("Mambo(乐心)")) {
                                // Like the else branch, this nickname clears pedometer data and
                                // the myMamboData preference, but it also stops LocalService
                                // before the row is removed.
                                if (device.nickName.equals("手机计步")) {
                                    DataManager.getInstance(context).deleteData(SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), data));
                                    stopLocalService();
                                    removeDevice(index, device.category);
                                    shareUtil=new ShareUtil(DeviceMyActivity.this, "SFAnyhealthEE");
                                    shareUtil.setStringValue("myMamboData","");
                                } else {
                                    // Only LSI5S devices go through the server; their row is
                                    // removed later, from the request callback, not here.
                                    if (device.standardName.equals("LSI5S")) {
                                        unbindDevice(index, device);
                                    } else {
                                        removeDevice(index, device.category);
                                    }
                                }
                            }else{
                                DataManager.getInstance(context).deleteData(SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), data));
                                removeDevice(index,device.category);
                                shareUtil=new ShareUtil(DeviceMyActivity.this, "SFAnyhealthEE");
                                shareUtil.setStringValue("myMamboData","");
                            }
                            // The dialog is closed at once, even while an LSI5S unbind request is
                            // still pending.
                            DialogUtil.removeDialog(context);
                        }
                    });
        }
    };

    /**
     * Sends method 2163 with the user's GUID, a device type of "76" (hex 4C parsed to decimal) and
     * the device Address as sSBBH. A failure shows the server's info in a toast and leaves the
     * row; success ignores the response body.
     */
    private void unbindDevice(final int i, final DeviceDataInfo.DeviceDataInfos device) {
        String iSBLX = String.valueOf(Integer.parseInt("4C", 16));
        String sSBBH = device.Address;
        String sParam = "method=2163&guid=" + getGUID() + "&iSBLX=" + iSBLX + "&sSBBH=" + sSBBH;

        SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(), sParam, "", true, true,
                new ISFDataListener() {
                    @Override
                    public void onFailure(int code, String info) {
                        toast("解绑失败:" + info);
                    }

                    @Override
                    public void onSuccess(Object object) {
                        handleResponse((JSONObject) object);
                    }

                    // The row is looked up again by category, because the list may have changed
                    // while the request was pending.
                    private void handleResponse(JSONObject response) {
                        try {
                            int index = indexOfCategory(device.category);
                            // -1 means no row with that category is left, so nothing is removed.
                            if (index >= 0) {
                                removeDevice(index, device.category);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast("解绑失败");
                        }
                    }
                });
    }

    /**
     * Linear scan that returns the first position whose category matches, or -1; TextUtils.equals
     * treats two nulls as equal.
     */
    private int indexOfCategory(String category) {
        for (int j = 0; j < devices.size(); j++) {
            if (TextUtils.equals(category, devices.get(j).category)) {
                return j;
            }
        }
        return -1;
    }

    /**
     * The row is removed, the adapter notified and the toast shown only when DataHelper reports
     * that the stored record for the category was deleted; otherwise nothing changes. i must be a
     * valid position in devices at call time.
     */
    private void removeDevice(int i, String category) {
        if (DataHelper.deleteDeviceByCateGory(context, category)) {
            devices.remove(i);
            adapter.notifyDataSetChanged();
            toast("解除绑定");
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.txtTitle);
        backImage = (ImageView) findViewById(R.id.imgBack);
        allDevicesView = (TextView) findViewById(R.id.txtContent);
        emptyDataView = (TextView) findViewById(R.id.txtData);
        deviceListView = (ListView) findViewById(R.id.lvDeviceMy);
    }

    private void setTitles() {
        titleView.setText(R.string.Device_My);
        allDevicesView.setText(R.string.Device_All);
    }

    private void setListeners() {
        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        allDevicesView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoActivity(DeviceAllActivity.class);
            }
        });
        // Returning true marks every touch on the ListView as consumed by this listener, so the
        // list's own onTouchEvent handling is skipped.
        deviceListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Stops LocalService through an explicit intent naming that class.
     */
    private void stopLocalService() {
        Intent intent = new Intent(DeviceMyActivity.this, LocalService.class);
        stopService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Activity.RESULT_OK) {
            toast(data.getStringExtra("isBind"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_devicemy);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        // Set before any listener can run, because the dialog callbacks and removeDevice use it.
        context = this;

        initViews();
        setTitles();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each resume, so changes to stored devices made while this screen was in the
        // background show up. Only a null result shows the empty text; an empty but non-null list
        // still shows the list.
        devices = (ArrayList<DeviceDataInfo.DeviceDataInfos>) DataHelper.queryDeviceInfos(this);
        if (devices != null) {
            emptyDataView.setVisibility(View.GONE);
            deviceListView.setVisibility(View.VISIBLE);
            adapter = new DeviceMyAdapter(this, devices, mOnClickListener);
            deviceListView.setAdapter(adapter);
        } else {
            deviceListView.setVisibility(View.GONE);
            emptyDataView.setVisibility(View.VISIBLE);
        }
    }
}
