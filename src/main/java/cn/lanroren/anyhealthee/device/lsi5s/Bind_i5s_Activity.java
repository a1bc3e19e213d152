/*
 * A screen that binds a blood-pressure monitor, identified by the deviceId intent extra, to one of
 * its two member slots. onCreate reads the stored mobile number, wires the views and calls
 * loadBindStatus, which asks the server which slots are bound and disables those held by someone
 * else. Next, with a slot chosen, calls bindDevice, a checksummed POST to an open API. A 200 code
 * leads to confirmBind, a second request through SFAccessQueue, and then saveDeviceInfo replaces
 * any local "bp" device and opens the Wi-Fi screen. userNo carries the chosen slot through all
 * three steps.
 */
package cn.lanroren.anyhealthee.device.lsi5s;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import cn.lanroren.control.fragment.DialogUtil;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定血压计
 */
public class Bind_i5s_Activity extends BaseActivity{
    /**
     * One SecureRandom shared by all instances supplies request nonces.
     */
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();
    private TextView titleView;
    private EditText snEdit;
    private ImageView backView;
    private Button nextButton;
    /**
     * Loaded in onCreate with every '*' replaced by '0'.
     */
    private String mobile = null;
    /**
     * 0 means no slot chosen; Next refuses to bind until the radio group sets 1 or 2.
     */
    private int userNo = 0;
    private Intent intent;
    /**
     * From the intent; slot ids are built from it as deviceId_1 and deviceId_2.
     */
    private String deviceId;


    private ShareUtil shareUtil;
    private RadioGroup radioGroup;
    private RadioButton radioButton1,radioButton2;
    private void initViews(){

        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText("绑定血压计");

        backView = (ImageView) findViewById(R.id.imgBack);
        snEdit = (EditText) findViewById(R.id.edtSN);
        nextButton = (Button) findViewById(R.id.btnNext);

        backView.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);

        radioGroup = (RadioGroup) findViewById(R.id.radioGp);
        // Maps the two radio ids to slot numbers; any other id leaves userNo unchanged.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.rb_1:
                        userNo = 1;
                        break;
                    case R.id.rb_2:
                        userNo = 2;
                        break;
                }
            }
        });

        radioButton1 = (RadioButton) findViewById(R.id.rb_1);
        radioButton2 = (RadioButton) findViewById(R.id.rb_2);
    }


    private void bindDevice(){
        JSONObject requestParams = new JSONObject();
        // A JSONException is only logged, and the request is still sent with whatever fields were
        // put.
        try {
            requestParams.put("deviceId",deviceId);
            requestParams.put("mobile", mobile);
            requestParams.put("userNo",userNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        long timeInMillis = System.currentTimeMillis();
        // nextInt(90000000) gives 0 to 89999999, so adding 10000000 yields an eight-digit nonce
        // from 10000000 to 99999999.
        String nonce = String.valueOf(10000000 + NONCE_RANDOM.nextInt(90000000));
        // App id, secret, timestamp and nonce are joined in this order and SHA-1 hashed; the same
        // timestamp and nonce go into the URL with the checksum.
        String checkSource = Constant.LS_APP_ID + Constant.LS_AppSecret + timeInMillis + nonce;
        String checkSum = SFEncryptionUtil.SHA_1(checkSource);

        String url = Constant.LS_OpenAPI + "deviceopenapi_service/device/api/bindDevice?appid="
                +Constant.LS_APP_ID+"&timestamp="+timeInMillis+"&nonce="+nonce+"&checksum="+checkSum;

        // The body is the JSON object's string form; the progress dialog opened by the click
        // handler is closed in both callbacks.
        SFAccessQueue.getInstance().setOnJsonHttpCallWithUrl(this, url, requestParams + "", "POST", "", new ISFDataListener() {
            @Override
            public void onSuccess(Object o) {
                JSONObject jsonObject = (JSONObject)o;
                try {
                    // Only code 200 continues; optInt yields 0 when "code" is missing. confirmBind
                    // only queues its request, so the finally block closes the dialog while that
                    // request is still running.
                    if(jsonObject.optInt("code")==200){
                        //绑定成功，确认绑定
                        confirmBind();
                    }else{
                        toast("绑定失败");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    DialogUtil.removeDialog(Bind_i5s_Activity.this);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                DialogUtil.removeDialog(Bind_i5s_Activity.this);
                toast("绑定失败："+s);
            }
        });
    }

    /**
     * 获取绑定状态
     */
    private void loadBindStatus(){
        //绑定逻辑，先获取本设备两个号位的绑定信息，
        // 如果已被他人绑定，关闭该号的绑定选择

        String sbbh = this.deviceId+"_1"+","+this.deviceId+"_2";

        // Closed again in both callbacks of this request.
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, "努力加载中...");
        // asSBBH lists both slot ids separated by a comma, for example "ABC_1,ABC_2".
        String url = "method=2161&guid="+getGUID()+"&iSBLX=76&asSBBH="+sbbh;
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true,new ISFDataListener() {
            @Override
            public void onSuccess(Object o) {

                JSONObject jsonObject = (JSONObject)o;
                try {
                    // A missing "Value" array yields null and leaves every control as it is.
                    JSONArray bindinfoArray = jsonObject.optJSONArray("Value");
                    if(null!=bindinfoArray){
                        // With two entries, each slot whose SELF flag is false is disabled;
                        // lengths other than 1 or 2 change nothing.
                        if(bindinfoArray.length()==2){
                            for(int i=0;i<bindinfoArray.length();i++){
                                if(!bindinfoArray.getJSONObject(i).optBoolean("SELF")){
                                    // The slot number is the second '_'-separated segment of SBBH:
                                    // "ABC_2" gives 2.
                                    switch (Integer.parseInt(bindinfoArray.getJSONObject(i).optString("SBBH").split("_")[1])){
                                        case 1:
                                            radioButton1.setEnabled(false);
                                            break;
                                        case 2:
                                            radioButton2.setEnabled(false);
                                            break;
                                    }
                                }
                            }
                            // Both slots held by others leave nothing to bind, so Next is
                            // disabled.
                            if(!radioButton1.isEnabled() && !radioButton2.isEnabled()){
                                nextButton.setEnabled(false);
                                toast("设备已有2位成员绑定");

                            }
                        }else if(bindinfoArray.length()==1){
                            // With one entry held by someone else, that slot is disabled and the
                            // other is checked, which sets userNo through the change listener.
                            if(!bindinfoArray.getJSONObject(0).optBoolean("SELF")){
                                switch (Integer.parseInt(bindinfoArray.getJSONObject(0).optString("SBBH").split("_")[1])){
                                    case 1:
                                        radioButton1.setEnabled(false);
                                        radioButton2.setChecked(true);
                                        break;
                                    case 2:
                                        radioButton2.setEnabled(false);
                                        radioButton1.setChecked(true);
                                        break;
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    DialogUtil.removeDialog(Bind_i5s_Activity.this);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                DialogUtil.removeDialog(Bind_i5s_Activity.this);
                toast(s);
            }
        });
    }


    /**
     * 确认绑定
     */
    private void confirmBind(){

        // Registers the chosen slot id, for example "ABC_2" when userNo is 2.
        String url = "method=2162&guid="+getGUID()+"&iSBLX=76&sSBBH="+deviceId+"_"+userNo;
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true,new ISFDataListener() {
            @Override
            public void onSuccess(Object o) {
                JSONObject jsonObject = (JSONObject)o;
                try {
                    // The response body is not inspected; any success callback goes on to save
                    // locally.
                    saveDeviceInfo();

                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    DialogUtil.removeDialog(Bind_i5s_Activity.this);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                DialogUtil.removeDialog(Bind_i5s_Activity.this);
                toast(s);
            }
        });
    }

    private void saveDeviceInfo(){



        // Stores the bind date as two-digit year, month and day.
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yy-MM-dd");
        String date=simpleDateFormat.format(new Date(System.currentTimeMillis()));


        // Starts true so that having no previous record counts as a successful delete.
        boolean isOldInfoDeleted = true;
        // Only one "bp" device is kept: an existing one is deleted before the insert.
        if(DataHelper.queryDeviceByCategory(this, "bp")!=null){
            isOldInfoDeleted = DataHelper.deleteDeviceByCateGory(this, "bp");
        }
        // The stored device id is the slot id deviceId_userNo.
        boolean isNewInfoSaved = DataHelper.insertDeviceInfo(this, "LS_i5s血压计", "LSI5S", deviceId+"_"+userNo, "device_8.png", "bp", date);

        // The screen navigates and closes only when both the delete and the insert succeeded;
        // otherwise it stays without a message.
        if(isOldInfoDeleted && isNewInfoSaved){
            toast("绑定成功");

            gotoActivity(Wifi_i5s_Activity.class);

            finish();
        }

    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId()==R.id.imgBack){
                finish();
            }else if(view.getId()==R.id.btnNext){
                // Blocks binding until a slot is chosen, since userNo 0 is not a valid slot.
                if(userNo==0){
                    toast("请选择成员进行绑定");
                    return;
                }
                // Shown before bindDevice; closed by that request's callbacks.
                DialogUtil.showProgressDialog(Bind_i5s_Activity.this,
                        R.anim.progress_circular, "设备绑定中，请稍后...");
                bindDevice();
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with it.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_bind_i5s);

        this.setImmerseLayout(findViewById(R.id.relTitleLay));

        shareUtil = new ShareUtil(this, "SFAnyhealthEE");
        // The "" default keeps replace from running on null.
        mobile = shareUtil.getStringValue("mobile", "").replace("*", "0");
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");

        initViews();

        // Runs after initViews because its callback touches the radio buttons and nextButton.
        loadBindStatus();
    }
}
