/*
 * Lets the user enter the password for the WiFi network the phone is connected to and passes the
 * SSID and password to LSWifiConfig.startConfig. initViews fills the SSID label from the current
 * connection and registers configDelegate. The library reports Error, Success or TimeOut through
 * that delegate, and each report is posted to the handler so that the dialog and toast work runs
 * on the main thread. onDestroy detaches the delegate and drops pending posts. The native library
 * is loaded when the class is first initialized.
 */
package cn.lanroren.anyhealthee.device.lsi5s;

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

/**
 * Desc: i5s配置wifi
 */
public class Wifi_Pw_i5s_Activity extends BaseActivity {

    /*定义页面资源变量*/
    private TextView titleView;
    private TextView wifiNameView;
    private ImageView backView;
    private Button connectButton;
    private EditText pwInput;

    /**
     * Created during construction on the main thread, so runnables posted to it run on that
     * thread.
     */
    private Handler handler = new Handler();

    /*点击监听*/
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.imgBack:
                    finish();
                    break;
                case R.id.btnConnect:
                    // The check is on the WiFi connection and on the password field.
                    if (!isWifiConnected(Wifi_Pw_i5s_Activity.this)){
                        toast("未连接任何WIFI");
                    }else if (TextUtils.isEmpty(pwInput.getText())){
                        toast("请输入WiFi密码");
                    }else {
                        DialogUtil.showProgressDialog(Wifi_Pw_i5s_Activity.this, R.anim.progress_circular,"配置WIFI中...");
                        // The SSID comes from the label, which was filled once in initViews; if
                        // the phone switched networks since then, the old name is sent.
                        LSWifiConfig.shared().startConfig(wifiNameView.getText().toString(), pwInput.getText().toString());
                    }
                    break;
            }
        }
    };

    private void initViews(){
        //标题
        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText("配置WIFI");
        //返回图标
        backView = (ImageView) findViewById(R.id.imgBack);
        backView.setOnClickListener(clickListener);
        //配置按钮
        connectButton = (Button) findViewById(R.id.btnConnect);
        connectButton.setOnClickListener(clickListener);
        //密码输入框
        pwInput = (EditText) findViewById(R.id.edtPw);
        //wifi名称展示
        wifiNameView = (TextView) findViewById(R.id.txtWifiName);
        if(isWifiConnected(this)){
            String wifiSsid = getWifiSsid();
            wifiNameView.setText(wifiSsid);
        }else{
            wifiNameView.setText("未连接任何WIFI");
        }
        // Registering here means the delegate is in place before any press can call startConfig.
        LSWifiConfig.shared().setDelegate(configDelegate);
    }

    private String stripQuotes(String name){
        // Remove the quotes around the name if present.
        String ssid = name;
        // Example: an SSID reported with quotes, such as "HomeNet", becomes HomeNet; a name
        // without quotes comes back unchanged.
        if (ssid.startsWith("\"")) {
            ssid = ssid.substring(1, ssid.length());
        }
        if (name.endsWith("\"")) {
            ssid = ssid.substring(0, ssid.length() - 1);
        }
        return ssid;
    }


    //获取WiFi SSID:
    private String getWifiSsid() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // Android reports UTF-8 SSIDs wrapped in double quotes, which stripQuotes removes; an
        // empty SSID gives an empty string.
        if (!TextUtils.isEmpty(info.getSSID())) {
            return stripQuotes(info.getSSID());
        }
        return "";
    }
    public boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the WiFi network type is checked, so a phone that is on mobile data alone counts as
        // not connected.
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo.isConnected()) {
            return true;
        }
        return false;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        //设置主题
        ThemeUtil.onActivityCreateSetTheme(this);
        //设置activity显示ui
        setContentView(R.layout.activity_wifi_pw_i5s);
        //设置状态栏沉浸模式
        setImmerseLayout(findViewById(R.id.relTitleLay));

        /*初始化页面资源*/
        initViews();
    }

    @Override
    protected void onDestroy(){
        // Clearing the delegate and the pending runnables keeps a late result from toasting or
        // finishing an activity that is already destroyed.
        LSWifiConfig.shared().setDelegate(null);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    LSWifiConfigDelegate configDelegate = new LSWifiConfigDelegate() {
        @Override
        public void wifiConfigCallBack(LSWifiConfig config,final LSWifiConfigCode code) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The dialog is closed for every code, including codes other than the three
                    // handled below, which show no message.
                    DialogUtil.removeDialog(Wifi_Pw_i5s_Activity.this);
                    if (code == LSWifiConfigCode.Error) {
                        toast("配置WIFI出错");
                    }else if (code == LSWifiConfigCode.Success) {
                        toast("配置WIFI成功");
                        // Only success closes the page; after an error or timeout the user stays
                        // here and can edit the password and press connect again.
                        finish();
                    }else if(code == LSWifiConfigCode.TimeOut){
                        toast("配置WIFI超时");
                    }
                }
            });
        }
    };

    static{
        // Runs once when the class initializes, so the native LSWifiConfig code is loaded before
        // onCreate registers the delegate.
        System.loadLibrary("LSWifiConfig");
    }
}
