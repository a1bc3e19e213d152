/*
 * Asks for a blood pressure meter's SN code and looks the device up on the open device API. When
 * the lookup answers code 200, it opens Bind_i5s_Activity with the returned deviceId and closes
 * itself. onCreate applies the theme, sets the layout and builds the views before it checks the
 * stored mobile number; an empty number raises an alert whose confirm button closes the page.
 * Pressing next shows a progress dialog, and the request callbacks remove it.
 */
package cn.lanroren.anyhealthee.device.lsi5s;

import android.content.Intent;
import android.os.Bundle;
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
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFEncryptionUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc:  i5s血压计设备添加页
 */
public class GetInfo_i5s_Activity extends BaseActivity {

    /*定义页面资源变量*/
    private TextView titleView;
    private ImageView backView;
    private EditText snInput;
    private Button nextButton;

    private ShareUtil shareUtil;

    /**
     * Holds the data object from the last lookup that answered 200; only its deviceId is passed on
     * to the next page.
     */
    private JSONObject deviceInfo;
    private String snCode = null;


    /*监听器添加*/
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.imgBack:
                    finish();
                    break;
                case R.id.btnNext:
                    // TextUtils.isEmpty treats a null or zero-length field as missing; a field
                    // holding only spaces passes and is sent as it is.
                    if (TextUtils.isEmpty(snInput.getText())){
                        toast("请输入SN码");
                    }else {
                        DialogUtil.showProgressDialog(GetInfo_i5s_Activity.this, R.anim.progress_circular,"设备信息获取中，请稍后...");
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
        titleView.setText("绑定血压计");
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
            // This page looks the code up with keytype sn2, while the s5 scale page sends sn to
            // the same endpoint.
            jsonObject.put("keytype", "sn2");
            jsonObject.put("value", snInput.getText());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        long timestamp = System.currentTimeMillis();
        String noncestr = "23464784";
        // The checksum is the SHA-1 of app id, app secret, millisecond timestamp and nonce joined
        // in that order with no separators; the same timestamp and nonce are also placed in the
        // query string.
        String checksum = Constant.LS_APP_ID+Constant.LS_AppSecret+timestamp+noncestr;
        checksum = SFEncryptionUtil.SHA_1(checksum);
        String url = Constant.LS_OpenAPI + "deviceopenapi_service/device/api/getDeviceinfo?appid=" + Constant.LS_APP_ID + "&timestamp="+timestamp+"&nonce="+ noncestr+"&checksum="+checksum;

        SFAccessQueue sfAccessQueue = SFAccessQueue.getInstance();
        sfAccessQueue.setOnJsonHttpCallWithUrl(this, url, String.valueOf(jsonObject), "POST", "", new ISFDataListener(){

            public void handleResponse(JSONObject response) {
                // The progress dialog is removed in finally on every path. A response whose code
                // is not 200 closes the dialog and tells the user.
                try{
                    // optInt returns 0 when code is absent or not a number, and 0 takes the
                    // failure toast.
                    int code = response.optInt("code");
                    if (code == 200) {
                        // getJSONObject throws when data is missing; the catch below only logs it,
                        // so the user sees no message while finally still closes the dialog.
                        deviceInfo = response.getJSONObject("data");
                        Intent intent = new Intent(GetInfo_i5s_Activity.this, Bind_i5s_Activity.class);
                        intent.putExtra("deviceId", deviceInfo.optString("deviceId"));
                        startActivity(intent);
                        // Finishing here removes the SN page from the back stack, so going back
                        // from the binding page does not return to it.
                        finish();
                    }else{
                        toast("绑定失败");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    DialogUtil.removeDialog(GetInfo_i5s_Activity.this);
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                // A request that fails outright closes the dialog here itself and shows the
                // response text after the failure message.
                DialogUtil.removeDialog(GetInfo_i5s_Activity.this);
                toast("绑定失败"+response);
            }
            @Override
            public void onSuccess(Object response) {
                handleResponse((JSONObject) response);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        //设置主题
        ThemeUtil.onActivityCreateSetTheme(this);
        //隐藏软键盘并调整布局，使输入框不被软键盘遮挡
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //设置activity显示ui
        setContentView(R.layout.activity_getinfo_i5s);
        //设置状态栏沉浸模式
        setImmerseLayout(findViewById(R.id.relTitleLay));

        //初始化shareUtil
        shareUtil = new ShareUtil(this, "SFAnyhealthEE");
        // The empty default makes a missing key and a stored empty value behave the same way.
        String mobile = shareUtil.getStringValue("mobile", "");
        //初始化页面资源
        initViews();

        // The check runs after initViews, so the page is fully built behind the alert and the user
        // cannot get past it except by confirming, which finishes.
        if (TextUtils.isEmpty(mobile)){
            DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher, "提示", "缺少手机号，该血压计无法进行绑定！",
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
