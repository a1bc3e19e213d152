/*
 * Binds a Bluetooth device by discovering and connecting to it, then saving it as the single
 * device of category "bp". onStart either asks the system to enable Bluetooth or starts discovery.
 * The answer to that request arrives in onActivityResult, which then starts discovery or closes
 * the screen. BluetoothClient reports progress as messages to bluetoothHandler, which updates the
 * status text and, once connected, records the socket and address and calls saveBinding.
 * saveBinding replaces any stored bp device with this one and finishes the screen on success.
 */
package cn.lanroren.anyhealthee.device.maibobo;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.bluetooth.BluetoothClient;
import cn.lanroren.bluetooth.BluetoothServer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Bind_9804_Activity extends BaseActivity {

    private ImageView backImage;
    private TextView statusText;
    private ProgressBar progressBar = null;
    private BluetoothAdapter bluetoothAdapter = null;
    private BluetoothSocket bluetoothSocket = null;
    private BluetoothClient bluetoothClient = null;
    private String deviceAddress;
    /**
     * Request code for the enable-Bluetooth prompt. onActivityResult compares against this field
     * explicitly because its parameter of the same name shadows it.
     */
    private final int requestCode = 1;
    private BpMeasureThread deviceBinder = null;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            }
        }
    };

    /**
     * Codes 21, 22 and 34 only change the status text. Codes 35 and 40, and any code not listed,
     * are ignored.
     */
    Handler bluetoothHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BluetoothServer.STATE_CONNECTING:
                    statusText.setText(R.string.Connecting);
                    break;
                case BluetoothServer.STATE_CONNECTED:
                    statusText.setText(R.string.Connected);
                    // The address is read from the client at connect time, so saveBinding stores
                    // the device that was actually connected.
                    bluetoothSocket = bluetoothClient.getBluetoothSocket();
                    deviceAddress = bluetoothClient.getDeviceAddress();
                    saveBinding();
                    break;
                case 21:
                    statusText.setText(R.string.Discover_Begin);
                    break;
                case 22:
                    statusText.setText(R.string.Discover_End);
                    break;
                case 34:
                    statusText.setText(R.string.Pair_Ing);
                    break;
                case 35:
                case 40:
                    break;
                case BluetoothServer.STATE_CONNECTFAILED:
                    statusText.setText(R.string.Not_Connected);
                    // A failure hides the progress bar but does not restart discovery; a new
                    // attempt comes only when onStart runs again.
                    progressBar.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };

    private void initViews() {
        TextView titleText = (TextView) this.findViewById(R.id.txtTitle);
        titleText.setText(R.string.RBP9804_Bind);
        statusText = (TextView) this.findViewById(R.id.txtInfo);
        backImage = (ImageView) this.findViewById(R.id.imgBack);
        this.progressBar = (ProgressBar) this.findViewById(R.id.progress);
        this.backImage.setOnClickListener(backClickListener);
    }

    private void saveBinding() {
        //save data
        SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        String formatDate = formatter.format(curDate);
        //delete old info
        boolean isOldInfoDeleted;
        // Only one bp device is kept: an existing one is deleted first, and when none exists the
        // delete step counts as done.
        if (DataHelper.queryDeviceByCategory(this, "bp") != null) {
            isOldInfoDeleted = DataHelper.deleteDeviceByCateGory(this, "bp");
        } else {
            isOldInfoDeleted = true;
        }
        boolean isNewInfoSaved = DataHelper.insertDeviceInfo(this, "Maibobo(瑞光康泰)", "BP06D2", this.deviceAddress, "device_11.png", "bp", formatDate);
        // The toast and finish happen only when both steps succeed. If either fails, the screen
        // stays open with no message, and a failed insert after a successful delete leaves no bp
        // device stored.
        if (isNewInfoSaved && isOldInfoDeleted) {
            toast("绑定成功");
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_bind_9804);
        View topView = this.findViewById(R.id.relTitleLay);
        this.setImmerseLayout(topView);
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            toast(R.string.Unsupport_Bluetooth);
            finish();
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client is created only when discovery starts, so it is released only if it exists.
        if (bluetoothClient != null) {
            bluetoothClient.onDestoryBTClient();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Declining the enable prompt closes the screen, because discovery cannot run without
        // Bluetooth.
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                if (bluetoothClient == null) {
                    // The UUID is the standard Serial Port Profile UUID. "BP06D2" is the same
                    // model string that saveBinding stores.
                    bluetoothClient = new BluetoothClient(this, bluetoothHandler, "00001101-0000-1000-8000-00805F9B34FB", "BP06D2", "Insecure");
                }
                bluetoothClient.startDiscoveryBluetoothDevice("");
            } else {
                finish();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible, so discovery restarts each time,
        // while the client is created once and then reused.
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, requestCode);
        } else {
            if (bluetoothClient == null) {
                bluetoothClient = new BluetoothClient(this, bluetoothHandler, "00001101-0000-1000-8000-00805F9B34FB", "BP06D2", "Insecure");
            }
            bluetoothClient.startDiscoveryBluetoothDevice("");
        }
    }
}
