/*
 * Sends the phone's current Wi-Fi network name and a typed password to the shared LSWifiConfig
 * instance so it can configure a device's Wi-Fi. On creation the views are bound, the connected
 * network's SSID is read into the name field, and this activity's delegate is registered with the
 * library. The connect button checks both fields, shows a progress dialog and starts
 * configuration. The library reports back through the delegate, whose result is posted to the
 * handler to close the dialog and show the outcome. onDestroy unregisters the delegate and drops
 * any pending posts.
 */
package cn.lanroren.anyhealthee.device.lss5;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.control.fragment.DialogUtil;

import com.calrovia.wificonfig.LSWifiConfig;
import com.calrovia.wificonfig.LSWifiConfigCode;
import com.calrovia.wificonfig.LSWifiConfigDelegate;

public class Wifi_Pw_s5_Activity extends BaseActivity {

    private ImageView backImage;
    private TextView titleText;
    private TextView wifiNameText;
    private EditText passwordInput;
    private Button connectButton;
    /**
     * Created along with the activity, so it posts to the looper of the thread that built the
     * activity; the delegate uses it so that views and dialogs are touched there, whatever thread
     * the library calls back on.
     */
    private Handler handler = new Handler();

    static {
        // Runs when the class is first initialized, so the native library is loaded before any
        // LSWifiConfig call made from this activity.
        System.loadLibrary("LSWifiConfig");
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.btnConnect) {
                // An empty name means no Wi-Fi was connected when the screen opened, so
                // configuration is refused rather than started with a blank SSID.
                if (TextUtils.isEmpty(wifiNameText.getText())) {
                    toast("未连接任何WIFI");
                    return;
                }
                if (TextUtils.isEmpty(passwordInput.getText())) {
                    toast("请输入WiFi密码");
                    return;
                }
                DialogUtil.showProgressDialog(Wifi_Pw_s5_Activity.this, R.anim.progress_circular, "配置WIFI中...");
                // The progress dialog opened above is removed only when the delegate callback
                // arrives.
                LSWifiConfig.shared().startConfig(wifiNameText.getText().toString(), passwordInput.getText().toString());
            }
        }
    };

    /**
     * Removes one leading and one trailing double quote, since WifiInfo returns UTF-8 SSIDs
     * wrapped in quotes; for example "Home" with its quotes becomes Home.
     */
    private String stripQuotes(String value) {
        String result = value;
        if (value.startsWith("\""))
            result = result.substring(1, value.length());
        if (value.endsWith("\""))
            result = result.substring(0, result.length() - 1);
        return result;
    }

    private void initViews() {
        this.titleText = (TextView) this.findViewById(R.id.txtTitle);
        titleText.setText("配置WIFI");
        this.backImage = (ImageView) this.findViewById(R.id.imgBack);
        this.backImage.setOnClickListener(clickListener);
        this.connectButton = (Button) this.findViewById(R.id.btnConnect);
        this.connectButton.setOnClickListener(clickListener);
        this.passwordInput = (EditText) this.findViewById(R.id.edtPw);
        this.wifiNameText = (TextView) this.findViewById(R.id.txtWifiName);
        // get wifi info
        if (isWifiConnected(this)) {
            this.wifiNameText.setText(getCurrentWifiName());
        } else {
            this.wifiNameText.setText("");
            this.wifiNameText.setHint("未连接任何WIFI");
        }
        LSWifiConfig.shared().setDelegate(configDelegate);
    }

    /**
     * Reads the SSID from WifiManager's current connection info; an empty SSID gives an empty
     * string, and otherwise the quotes are stripped.
     */
    private String getCurrentWifiName() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        String ssidname = "";
        if (!TextUtils.isEmpty(wifiInfo.getSSID())) {
            ssidname = stripQuotes(wifiInfo.getSSID());
        }
        return ssidname;
    }

    /**
     * Uses the per-type NetworkInfo for Wi-Fi and returns true only when that network reports it
     * is connected.
     */
    public boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWiFiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWiFiNetworkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_wifi_pw_s5);
        View topView = this.findViewById(R.id.relTitleLay);
        this.setImmerseLayout(topView);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Clearing the delegate and pending posts keeps a late library callback from dismissing
        // dialogs, showing toasts or finishing an activity that is already destroyed.
        LSWifiConfig.shared().setDelegate(null);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    LSWifiConfigDelegate configDelegate = new LSWifiConfigDelegate() {
        @Override
        public void wifiConfigCallBack(final LSWifiConfig lsWifiConfig, final LSWifiConfigCode wifiConfigCode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.removeDialog(Wifi_Pw_s5_Activity.this);
                    if (wifiConfigCode == LSWifiConfigCode.Error) {
                        toast("配置WIFI出错");
                    } else if (wifiConfigCode == LSWifiConfigCode.Success) {
                        toast("配置WIFI成功");
                        finish();
                    } else if (wifiConfigCode == LSWifiConfigCode.TimeOut) {
                        toast("配置WIFI超时");
                    }
                }
            });
        }
    };
}
