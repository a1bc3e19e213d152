/*
 * Binds a body fat scale to the user in three steps. First the SN code is looked up on the open
 * device API to get a deviceId. Then that deviceId is bound to the stored mobile number. Last,
 * onBindSuccess replaces any local device record of category fat and moves on to Wifi_s5_Activity.
 * Each request shows a progress dialog that its callbacks close, and only a code of 200 leads to
 * the next step. deviceId and mobile are shared fields set by earlier steps and read by
 * bindDevice; the handler offers the same steps driven by message codes 1, 2 and -1.
 */
package cn.lanroren.anyhealthee.device.lss5;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFEncryptionUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc:    添加乐心体质秤设备页
 */
public class Bind_s5_Activity extends BaseActivity {

    /*定义页面资源变量*/
    private TextView titleView;
    private ImageView backView;
    private EditText snInput;
    private Button nextButton;

    private ShareUtil shareUtil;
    private Intent intent;

    /**
     * Set by the lookup response or by message 1, then read by bindDevice and onBindSuccess;
     * bindDevice relies on it already being set.
     */
    private String deviceId;
    /**
     * Filled in onCreate with asterisks turned into zeros, for example 12**34 becomes 120034, and
     * sent with every bind request.
     */
    private String mobile = null;

    private Handler handler;

    /*监听器添加*/
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.imgBack:
                    finish();
                    break;
                case R.id.btnNext:
                    if (TextUtils.isEmpty(snInput.getText())){
                        toast("请输入SN码");
                    }else {
                        DialogUtil.showProgressDialog(Bind_s5_Activity.this, R.anim.progress_circular,"正在获取设备信息...");
                        requestDeviceInfo();
                    }
                    break;
            }
        }
    };

    /*初始化页面资源*/
    private void initViews(){
        //标题
        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText("绑定体质秤");
        //返回图标
        backView = (ImageView) findViewById(R.id.imgBack);
        //SN码输入框
        snInput = (EditText) findViewById(R.id.edtSN);
        //下一步按钮
        nextButton = (Button)findViewById(R.id.btnNext);


        /*点击监听绑定*/
        backView.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
    }


    /*访问接口获取SN码设备信息*/
    private void requestDeviceInfo(){
        JSONObject jsonObject = new JSONObject();
        try {
            // keytype is sn here, while the i5s page sends sn2 to the same endpoint.
            jsonObject.put("keytype", "sn");
            jsonObject.put("value", snInput.getText());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        long timestamp = System.currentTimeMillis();
        String noncestr = "23464784";
        // Signed the same way as the bind call: SHA-1 over app id, app secret, timestamp and nonce
        // joined in that order.
        String checksum = Constant.LS_APP_ID+Constant.LS_AppSecret+timestamp+noncestr;
        checksum = SFEncryptionUtil.SHA_1(checksum);
        String url = Constant.LS_OpenAPI + "deviceopenapi_service/device/api/getDeviceinfo?appid=" + Constant.LS_APP_ID + "&timestamp="+timestamp+"&nonce="+ noncestr+"&checksum="+checksum;

        SFAccessQueue sfAccessQueue = SFAccessQueue.getInstance();
        sfAccessQueue.setOnJsonHttpCallWithUrl(this, url,String.valueOf(jsonObject), "POST", "", new ISFDataListener(){

            public void handleResponse(JSONObject response) {
                // The lookup dialog closes before the code is checked, so on success a fresh
                // binding dialog is shown, and the bind callbacks close that one.
                DialogUtil.removeDialog(Bind_s5_Activity.this);
                try{
                    int code = response.optInt("code");
                    if (code == 200) {
                        // Only a code of 200 continues to binding. Any other code closes the
                        // dialog and tells the user.
                        deviceId = response.getJSONObject("data").optString("deviceId");
                        DialogUtil.showProgressDialog(Bind_s5_Activity.this, R.anim.progress_circular,"设备绑定中，请稍后...");
                        bindDevice();
                    }else{
                        toast("绑定失败");
                    }
                }catch (Exception e){
                    // A missing data object lands here and gets the same failure message as a
                    // non-200 code.
                    e.printStackTrace();
                    toast("绑定失败");
                }
            }
            @Override
            public void onFailure(int statusCode, String response) {
                DialogUtil.removeDialog(Bind_s5_Activity.this);
                toast("绑定失败"+response);
            }
            @Override
            public void onSuccess(Object response) {
                handleResponse((JSONObject) response);
            }
        });
    }

    /*请求绑定接口*/
    private void bindDevice(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("mobile", mobile);
            // userNo is always 0; the local record written in onBindSuccess also ends in _0.
            jsonObject.put("userNo", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        long timestamp = System.currentTimeMillis();
        String noncestr = "23464784";
        String checksum = Constant.LS_APP_ID+Constant.LS_AppSecret+timestamp+noncestr;
        checksum = SFEncryptionUtil.SHA_1(checksum);
        String url = Constant.LS_OpenAPI + "deviceopenapi_service/device/api/bindDevice?appid=" + Constant.LS_APP_ID + "&timestamp="+timestamp+"&nonce="+ noncestr+"&checksum="+checksum;
        SFAccessQueue sfAccessQueue = SFAccessQueue.getInstance();
        sfAccessQueue.setOnJsonHttpCallWithUrl(this, url, String.valueOf(jsonObject), "POST", "", new ISFDataListener() {

            public void handleResponse(JSONObject response) {
                try{
                    int code = response.optInt("code");
                    if (code == 200) {
                        // onBindSuccess runs before finally, so the dialog is closed after any
                        // navigation it starts.
                        onBindSuccess();
                    }else{
                        toast("绑定失败");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    DialogUtil.removeDialog(Bind_s5_Activity.this);
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                DialogUtil.removeDialog(Bind_s5_Activity.this);
                toast("绑定失败："+response);
            }

            @Override
            public void onSuccess(Object response) {
                handleResponse((JSONObject) response);
            }
        });
    }

    /*绑定成功后更新本地设备记录并跳转WiFi配置*/
    private void onBindSuccess(){
        // bindDate is today's date formatted with a two-digit year, month and day separated by
        // hyphens, for example "yy-MM-dd" gives 8 characters.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy-MM-dd");
        String bindDate = simpleDateFormat.format(new Date(System.currentTimeMillis()));

        boolean isCheckFat =  true;
        String category = "fat";
        // At most one fat-category record is kept: an existing one is deleted first and isCheckFat
        // holds whether that worked; with none present it stays true.
        if (DataHelper.queryDeviceByCategory(this, category)!=null){
            isCheckFat = DataHelper.deleteDeviceByCateGory(this, category);
        }
        //更新数据库
        if ( DataHelper.insertDeviceInfo(this, "LS_S5体质秤", "LS_S5", deviceId+"_0",
                "device_10.png", category,bindDate) && isCheckFat){
            toast("绑定成功");
            gotoActivity(Wifi_s5_Activity.class);
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        //设置主题
        ThemeUtil.onActivityCreateSetTheme(this);
        //隐藏软键盘并调整布局，使输入框不被软键盘遮挡
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //设置activity显示ui
        setContentView(R.layout.activity_bind_s5);
        //设置状态栏沉浸模式
        setImmerseLayout(findViewById(R.id.relTitleLay));

        //初始化shareUtil，获取手机号
        shareUtil = new ShareUtil(this,"SFAnyhealthEE");
        mobile = shareUtil.getStringValue("mobile","");
        // The replacement happens before the empty check, so a number made only of asterisks still
        // counts as present.
        mobile = mobile.replace("*", "0");

        //获取意图
        intent = getIntent();
        //初始化页面资源
        initViews();

        //返回结果监听处理
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 1:
                        try{
                            Bundle b = msg.getData();
                            JSONObject jsonObject = new JSONObject(b.getString("Device"));
                            // A lookup result that is not 200 is ignored here apart from the
                            // dialog closing in finally.
                            if(jsonObject.optInt("code")==200){
                                deviceId = jsonObject.getJSONObject("data").optString("deviceId");
                                DialogUtil.showProgressDialog(Bind_s5_Activity.this, R.anim.progress_circular,"设备绑定中，请稍后...");
                                bindDevice();
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }finally {
                            DialogUtil.removeDialog(Bind_s5_Activity.this);
                        }
                        break;
                    case 2:
                        try{
                            Bundle bundle = msg.getData();
                            JSONObject jsonObject = new JSONObject(bundle.getString("bindInfo"));
                            if (jsonObject.optInt("code")==200){
                                onBindSuccess();
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }finally {
                            DialogUtil.removeDialog(Bind_s5_Activity.this);
                        }
                        break;
                    case -1:
                        DialogUtil.removeDialog(Bind_s5_Activity.this);
                        toast("绑定失败");
                        break;
                }
            }
        };

        // An empty mobile number blocks binding, because bindDevice would send it; confirming the
        // alert closes the page.
        if (TextUtils.isEmpty(mobile)){
            DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher, "提示", "缺少手机号，该体质称无法进行绑定！",
                    false, true, false, new AlertDialogFragment.DialogOnClickListener(){
                        @Override
                        public void onPositiveClick() {
                            finish();
                        }
                        @Override
                        public void onNegativeClick() {
                        }
                    });
        }
    }
}
