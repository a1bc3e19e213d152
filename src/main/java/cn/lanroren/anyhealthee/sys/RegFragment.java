/*
 * Runs phone-number registration, with two server round trips per action. Requesting a code first
 * fetches a login id with method 1000, then asks for an SMS code with method 1105. On success the
 * phone field and code button lock for a 60-second CodeCountDownTimer. Registering checks the
 * password length, fetches a fresh login id the same way, then posts method 1106 with phone, code,
 * device model, hashed device id and encoded password. On success it stores the returned profile
 * and expiry in the ShareUtil store before moving to Regguide2Activity. A shared TextWatcher and
 * the agreement checkbox decide when the buttons are enabled.
 */
package cn.lanroren.anyhealthee.sys;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Authorize;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.web.WebViewActivity;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFCheckUtil;
import cn.lanroren.base.util.SFEncryptionUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegFragment extends Fragment {
    //手机号码
    private EditText phoneEdit;
    //验证码
    private EditText codeEdit;
    //密码
    private EditText passwordEdit;
    //获取验证码
    private Button getCodeButton;
    //注册按键
    private Button registerButton;
    //阅读协议
    private CheckBox agreeCheck;
    //服务协议文本
    private TextView agreementText;
    //所在活动
    private BaseActivity activity;
    //登录ID
    private String loginId;
    //自定义存储
    private ShareUtil shareUtil;
    //验证码定时器
    private CodeCountDownTimer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is cast without a check, so the host has to be a BaseActivity; its toast,
        // gotoActivity and finish are used by the callbacks below.
        activity = (BaseActivity) getActivity();
        // Uses the same store name as the notification settings, so the profile saved after
        // registering sits beside those preferences.
        shareUtil = new ShareUtil(activity, "SFAnyhealthEE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reg, container, false);
        phoneEdit = (EditText) view.findViewById(R.id.etPhone);
        // The phone, code and password fields are all watched, so editing any of them
        // re-evaluates the register button.
        phoneEdit.addTextChangedListener(textWatcher);
        getCodeButton = (Button) view.findViewById(R.id.btnGetYZM);
        getCodeButton.setOnClickListener(clickListener);
        codeEdit = (EditText) view.findViewById(R.id.etYZM);
        codeEdit.addTextChangedListener(textWatcher);
        passwordEdit = (EditText) view.findViewById(R.id.etPWD);
        passwordEdit.addTextChangedListener(textWatcher);
        registerButton = (Button) view.findViewById(R.id.btnReg);
        // Register starts disabled; only the watcher or the agreement box turn it on.
        registerButton.setEnabled(false);
        registerButton.setOnClickListener(clickListener);
        agreeCheck = (CheckBox) view.findViewById(R.id.chkAgree);
        // Ticking the box enables Register by itself, without the field checks. The watcher's full
        // rule is applied again on the next edit, and the click handler still checks the password
        // length.
        agreeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                //注册按键按协议同意状态设置
                registerButton.setEnabled(b);
            }
        });
        agreementText = (TextView) view.findViewById(R.id.txtAgreement);
        // Underlines the agreement text to mark it as tappable.
        agreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        agreementText.setOnClickListener(clickListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The timer's callbacks write to getCodeButton and phoneEdit, so it is stopped before
        // those views go away.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroyView();
    }

    //文本框变化监听
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The code button needs exactly 11 characters in the phone field, measured before
            // trimming. While phoneEdit is disabled during the countdown, the button is not
            // re-enabled here, so typing a password cannot cut the wait short. Registering also
            // needs a non-empty code and password and an accepted agreement.
            boolean register = false;
            // For example, "12345678901" enables Get Code. Ten digits plus a trailing space is
            // also 11 characters and passes, while eleven spaces fail the trimmed-empty check and
            // disable it.
            if (!TextUtils.isEmpty(phoneEdit.getText().toString().trim())
                    && phoneEdit.getText().toString().length() == 11) {
                if (phoneEdit.isEnabled())
                    getCodeButton.setEnabled(true);
                if (!TextUtils.isEmpty(codeEdit.getText().toString().trim())
                        && !TextUtils.isEmpty(passwordEdit.getText()
                        .toString().trim())
                        && agreeCheck.isChecked()) {
                    register = true;
                }
            } else {
                getCodeButton.setEnabled(false);
            }
            // Register is recomputed on every edit of the three fields, overriding whatever the
            // checkbox listener last set.
            registerButton.setEnabled(register);
        }
    };

    /**
     * 控件点击事件
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Get Code: the number must be non-empty and pass SFCheckUtil.CheckMobile before any
            // request is sent; otherwise only a toast is shown.
            if (v.getId() == R.id.btnGetYZM) {
                if (TextUtils.isEmpty(phoneEdit.getText().toString()) || !SFCheckUtil.CheckMobile(phoneEdit.getText().toString())) {
                    activity.toast(R.string.Message_Mobile);
                    return;
                }
                //取得Loginid
                StringBuffer body = new StringBuffer();
                body.append("method=1000&");
                body.append("sOrgSN=" + Authorize.FWSN + "&");
                body.append("format=" + Constant.ReturnFormat);
                SFAccessQueue.getInstance().setOnJsonCall(activity, body.toString(), "", true, true, new ISFDataListener() {
                    @Override
                    public void onSuccess(Object object) {
                        handleResult((JSONObject) object);
                    }

                    public void handleResult(JSONObject object) {
                        try {
                            loginId = object.getString("loginid");
                            StringBuffer body = new StringBuffer();
                            // Step two sends method 1105 with that loginid and the phone text as
                            // typed.
                            body.append("method=1105&sLoginID=" + loginId + "&");
                            body.append("sMobileNo=" + phoneEdit.getText().toString());
                            SFAccessQueue.getInstance().setOnJsonCall(activity, body.toString(), "", true, true, new ISFDataListener() {
                                @Override
                                public void onSuccess(Object object) {
                                    handleResult((JSONObject) object);
                                }

                                @Override
                                public void onFailure(int iErrCode, String sErrInfo) {
                                    DialogUtil.removeDialog(activity);
                                    activity.toast(sErrInfo);
                                }

                                public void handleResult(JSONObject object) {
                                    try {
                                        // Both controls lock here, and in the shown code only
                                        // CodeCountDownTimer.onFinish unlocks them. 60000 ms with
                                        // 1000 ms ticks gives a one-minute countdown shown in
                                        // whole seconds.
                                        phoneEdit.setEnabled(false);
                                        getCodeButton.setEnabled(false);
                                        //启动定时器
                                        timer = new CodeCountDownTimer(60000, 1000);
                                        timer.start();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        // The dialog is dismissed whether or not starting the
                                        // timer threw.
                                        DialogUtil.removeDialog(activity);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            // A response without loginid ends here with a toast, and no second
                            // request is sent.
                            activity.toast(R.string.Deal_Error);
                        }
                    }

                    @Override
                    public void onFailure(int iErrCode, String sErrInfo) {
                        DialogUtil.removeDialog(activity);
                        activity.toast(sErrInfo);
                    }
                });
            } else if (v.getId() == R.id.btnReg) {
                // Password length must be 6 to 16 characters inclusive: 5 gives the Passwordinfo
                // toast, 16 proceeds, and 17 is refused. The progress dialog shown next is
                // dismissed by each failure callback, by the loginid catch and by the final
                // finally.
                if (passwordEdit.getText().toString().length() >= 6 && passwordEdit.getText().toString().length() < 17) {

                    DialogUtil.showProgressDialog(activity, R.anim.progress_circular, getResources().getString(R.string.Saving));
                    //注册
                    //取得Loginid
                    StringBuffer body = new StringBuffer();
                    body.append("method=1000&");
                    body.append("sOrgSN=" + Authorize.FWSN + "&");
                    body.append("format=" + Constant.ReturnFormat);
                    SFAccessQueue.getInstance().setOnJsonCall(activity, body.toString(), "", true, true, new ISFDataListener() {
                        @Override
                        public void onSuccess(Object object) {
                            handleResult((JSONObject) object);
                        }

                        @Override
                        public void onFailure(int iErrCode, String sErrInfo) {
                            DialogUtil.removeDialog(activity);
                            activity.toast(sErrInfo);
                        }

                        public void handleResult(JSONObject object) {
                            try {
                                // This local loginId shadows the field, so the value fetched for
                                // the code request is not reused.
                                String loginId = object.getString("loginid");
                                String mobileno = phoneEdit.getText().toString();
                                String checkCode = codeEdit.getText().toString();
                                String model = SFMobileUtil.getDeiviceModel();
                                // sSBTZ carries an SFEncryptionUtil.SHA hash of the device id, and
                                // sSBXH carries the device model.
                                String tz = SFEncryptionUtil.SHA(SFMobileUtil.getDeviceId(activity));
                                String password = passwordEdit.getText().toString();
                                //注册
                                StringBuffer body = new StringBuffer();
                                body.append("method=1106&");
                                body.append("sLoginID=" + loginId + "&");
                                body.append("sMobileNo=" + mobileno + "&");
                                body.append("sCheckCode=" + checkCode + "&");
                                body.append("sSBXH=" + model + "&");
                                body.append("sSBTZ=" + tz + "&");
                                // sName is sent empty.
                                body.append("sName=" + "&");
                                // Only the password is URI-encoded, so an & or = in it cannot
                                // split the form body: "a&b=c" becomes "a%26b%3Dc". Phone and code
                                // are appended as typed.
                                body.append("sPassword=" + Uri.encode(password));
                                SFAccessQueue.getInstance().setOnJsonCall(activity, body.toString(), "", true, true, new ISFDataListener() {
                                    @Override
                                    public void onSuccess(Object object) {
                                        handleResult((JSONObject) object);
                                    }

                                    @Override
                                    public void onFailure(int iErrCode, String sErrInfo) {
                                        DialogUtil.removeDialog(activity);
                                        activity.toast(sErrInfo);
                                    }

                                    public void handleResult(JSONObject object) {
                                        // Every key except birthdate is required. A missing one
                                        // throws JSONException and jumps to the catch before
                                        // any key has been written, skipping the expiry and
                                        // navigation.
                                        try {
                                            String guid = object.getString("guid");
                                            String name = object.getString("name");
                                            String nickName = object.getString("nickname");
                                            String khbh = object.getString("customerid");
                                            int khxb = object.getInt("sex");
                                            // Without birthdate, a fixed default string is stored
                                            // under birthDay.
                                            String birthDay = object.optString("birthdate", "1985-05-05");
                                            String mobile = object.getString("mobileno");
                                            String photo = object.getString("photo");
                                            int exptime = object.getInt("exptime");
                                            //保存登录信息
                                            shareUtil.setStringValue("guid", guid);
                                            shareUtil.setStringValue("name", name);
                                            shareUtil.setStringValue("nickName", nickName);
                                            shareUtil.setStringValue("khbh", khbh);
                                            shareUtil.setIntValue("khxb", khxb);
                                            shareUtil.setStringValue("birthDay", birthDay);
                                            shareUtil.setStringValue("mobile", mobile);
                                            shareUtil.setStringValue("photo", photo);
                                            //计算保存过期时间
                                            Calendar calendar = Calendar.getInstance();
                                            // exptime is in seconds and is turned into an absolute
                                            // time: exptime 7200 at time T stores T plus 7,200,000
                                            // ms.
                                            calendar.add(Calendar.SECOND, exptime);
                                            shareUtil.setLongValue("exptime", calendar.getTimeInMillis());
                                            activity.toast(R.string.Register_Success);
                                            //直接跳转至信息完善界面
                                            activity.gotoActivity(Regguide2Activity.class);
                                            // finish closes the host activity, so Back does not
                                            // return to registration.
                                            activity.finish();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            activity.toast(R.string.Save_Error);
                                        } finally {
                                            DialogUtil.removeDialog(activity);
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                                DialogUtil.removeDialog(activity);
                                activity.toast(R.string.Save_Error);
                            }
                        }
                    });
                } else {
                    activity.toast(R.string.Passwordinfo);
                }
            } else if (v.getId() == R.id.txtAgreement) {
                // The agreement opens in WebViewActivity, which receives its address under the
                // "url" extra.
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", Constant.Register_Agreement);
                activity.startActivity(intent);
            }
        }
    };

    //验证码定时
    class CodeCountDownTimer extends CountDownTimer {
        /**
         * An inner class, so it reaches the fragment's views directly; that is why onDestroyView
         * cancels it before the views are gone.
         */
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the plain label and unlocks both the phone field and the code button.
            getCodeButton.setText(R.string.Send_YZM);
            phoneEdit.setEnabled(true);
            getCodeButton.setEnabled(true);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Appends the whole seconds left by integer division, so 59,400 ms shows 59 and 1,500
            // ms shows 1.
            getCodeButton.setText(activity.getResources().getString(R.string.Send_YZM) + String.valueOf(millisUntilFinished / 1000));
        }
    }
}
