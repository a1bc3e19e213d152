/*
 * Signs a user in with a username and password through two chained server requests, saves the
 * returned profile to preferences, and then opens either an advert screen or the main screen. The
 * first request, sent with the device model, a hashed device id and the username, returns a code;
 * the second sends that code with a hash built from it and the password. A two-step dialog resets
 * a forgotten password: step one asks the server for a login id and texts a code to a phone
 * number, and step two submits the new password. The fields savedMobile, savedCode and loginId
 * carry state between those steps, so a reset can only be submitted after a code request
 * succeeded. The same click listener also opens registration as a fragment and starts QQ or WeChat
 * OAuth.
 */
package cn.lanroren.anyhealthee.sys;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.MainActivity;
import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Authorize;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.util.ExtAnyhealthAuth;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFCheckUtil;
import cn.lanroren.base.util.SFEncryptionUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.fragment.DialogUtil;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every widget field below is assigned in onCreate or in one of the dialog builders, and the
 * watchers and listeners read them directly, so a watcher must not fire before its views exist.
 */
public class LoginActivity extends BaseActivity {

    private EditText usernameInput;
    private EditText passwordInput;
    private Button loginButton;
    private TextView forgotPwdText;
    private View dialogFindPwd1;
    private View dialogFindPwd2;
    private TextView titleView1;
    private TextView titleView2;
    private EditText mobileInput;
    private EditText codeInput;
    private EditText newPwdInput;
    /**
     * Phone number and code kept when step one's Next is pressed, so rebuilding step one from step
     * two's back button refills them and step two submits these values rather than the live
     * inputs.
     */
    private String savedMobile;
    private String savedCode;
    private Button getCodeButton;
    private ShareUtil prefs;
    private ImageView closeButton1;
    private ImageView nextButton1;
    private ImageView closeButton2;
    private ImageView prevButton;
    private ImageView nextButton2;
    private TextView commandView1;
    private TextView commandView2;
    /**
     * Set only by the method 1000 reply in the get-code flow; method 1103 and the reset request in
     * step two both send it.
     */
    private String loginId;
    /**
     * Holds the most recent resend countdown so onDestroy can cancel it.
     */
    private CountDownTimer codeTimer;

    /**
     * Routes clicks by view id; both text fields are read on every click, even when the click is
     * not the login button.
     */
    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String userName = usernameInput.getText().toString();
            final String userPWD = passwordInput.getText().toString();

            if (v.getId()==R.id.btnLogin){
                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPWD)) { // 用户名和密码均已填写
                    // Every exit path of the two nested requests, success, JSON error or failure,
                    // removes this progress dialog.
                    DialogUtil.showProgressDialog(LoginActivity.this,R.anim.progress_circular,getResources().getString(R.string.Loading));
                    String paramString = "method=11000&sSBXH=" + SFMobileUtil.getDeiviceModel() + "&sSBTZ=" + SFEncryptionUtil.SHA(SFMobileUtil.getDeviceId(LoginActivity.this)) + "&sUserName=" + userName;
                    SFAccessQueue.getInstance().setOnJsonCall(LoginActivity.this, paramString, "",true,true,new ISFDataListener() {
                        public void onJsonResult(JSONObject jsonObject) {
                            try {
                                // The server's Value becomes the per-login code; if it is missing,
                                // getString throws and the outer catch reports Deal_Error without
                                // sending the second request.
                                String code = jsonObject.getString("Value");
                                String lastKey = userPWD;
                                // The password is hashed and stripped of dashes, then hashed again
                                // together with Authorize.YZSN, the username and the code, so the
                                // second request carries only this derived value and the code.
                                lastKey = SFEncryptionUtil.SHA(lastKey).replace("-", "");
                                String newKey = SFEncryptionUtil.SHA(Authorize.YZSN + userName + code + lastKey).replace("-", "");
                                String reqString = "method=11001&sCode=" + code + "&sPassword=" + newKey;
                                SFAccessQueue.getInstance().setOnJsonCall(LoginActivity.this, reqString, "",true,true,new ISFDataListener() {
                                    public void onJsonResult(JSONObject json) {
                                        try{
                                            // getString and getInt throw on a missing key, so one
                                            // absent field jumps to the catch and no navigation
                                            // happens; preferences written before that field stay
                                            // stored. Only birthdate falls back to a fixed default
                                            // through optString.
                                            prefs.setStringValue("org_name", json.getString("org_name"));
                                            prefs.setStringValue("SFUID", json.getString("uid"));
                                            prefs.setStringValue("nickName", json.getString("nickname"));
                                            prefs.setIntValue("khxb", json.getInt("sex"));
                                            prefs.setStringValue("birthDay", json.optString("birthdate","1985-05-05"));
                                            prefs.setStringValue("photo", json.getString("photo"));
                                            prefs.setStringValue("guid", json.getString("guid"));
                                            prefs.setStringValue("app_id", json.getString("app_id"));
                                            prefs.setStringValue("mobile", json.getString("mobileno"));
                                            prefs.setStringValue("khbh", json.getString("customer_id"));

                                            // exptime is a number of seconds from now, turned into
                                            // an absolute time in milliseconds; a reply of 7200
                                            // received at 10:00 stores the millisecond value of
                                            // 12:00 the same day.
                                            Calendar cal = Calendar.getInstance();
                                            cal.add(Calendar.SECOND, json.getInt("exptime"));
                                            prefs.setLongValue("exptime", cal.getTimeInMillis());

                                            // Clearing both fields fires passwordWatcher, which
                                            // disables the login button again.
                                            usernameInput.setText("");
                                            passwordInput.setText("");

                                            // A null result means no home advert is stored, so the
                                            // main screen opens directly.
                                            HashMap<String, String> advert = DataHelper.getAdvert(LoginActivity.this, cn.lanroren.anyhealthee.data.Constant.Advert_Home);
                                            if (advert == null) {
                                                gotoActivity(MainActivity.class);
                                            } else {
                                                long nowTimes = System.currentTimeMillis();
                                                // show the advert at most once per "Key8" hours
                                                if (prefs.getLongValue("Key8_1", 0) == 0 || ((nowTimes / 1000) - prefs.getLongValue("Key8_1", 0)) >= prefs.getIntValue("Key8", 0) * 3600) {
                                                    // The timestamp is stored in seconds to match the
                                                    // comparison above. With Key8 set to 24 and Key8_1
                                                    // at 1000000, a login at 1080000 seconds gives a gap
                                                    // of 80000, below 86400, so the main screen opens
                                                    // instead. With Key8 at 0, every login shows the
                                                    // advert.
                                                    prefs.setLongValue("Key8_1", nowTimes / 1000);
                                                    Intent intent = new Intent(LoginActivity.this, AdvActivity.class);
                                                    intent.putExtra("MID", advert.get("MID"));
                                                    intent.putExtra("ACT", advert.get("ACT"));
                                                    startActivity(intent);
                                                } else {
                                                    gotoActivity(MainActivity.class);
                                                }
                                            }

                                            // The activity finishes only after a screen has been
                                            // started, so a JSON error leaves the user on the
                                            // login form.
                                            DialogUtil.removeDialog(LoginActivity.this);
                                            finish();
                                        }catch (JSONException e) {
                                            DialogUtil.removeDialog(LoginActivity.this);
                                            toast(R.string.Deal_Error);
                                        }
                                    }

                                    @Override
                                    public void onFailure(int errorType, String errorMsg) {
                                        DialogUtil.removeDialog(LoginActivity.this);
                                        toast(errorMsg);
                                    }

                                    @Override
                                    public void onSuccess(Object o) {
                                        // Replies arrive as Object and are cast back to
                                        // JSONObject, so both paths go through onJsonResult.
                                        onJsonResult((JSONObject) o);
                                    }
                                });
                            } catch (JSONException e) {
                                DialogUtil.removeDialog(LoginActivity.this);
                                toast(R.string.Deal_Error);
                            }
                        }

                        @Override
                        public void onFailure(int errorType, String errorMsg) {
                            DialogUtil.removeDialog(LoginActivity.this);
                            toast(errorMsg);
                        }

                        @Override
                        public void onSuccess(Object o) {
                            onJsonResult((JSONObject) o);
                        }
                    });
                }else {
                    toast(R.string.Empty_Username);
                }
            }else if (v.getId()==R.id.txtFindPWD){
                showFindPwdDialog1();
            }else if (v.getId()==R.id.txtReg){
                // The registration fragment sits over the whole content view and is put on the
                // back stack; onKeyDown checks that stack before treating Back as leaving the app.
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RegFragment()).addToBackStack(null).commit();
            }else if (v.getId()==R.id.imgQQ||v.getId()==R.id.imgWX){
                final UMShareAPI shareApi = UMShareAPI.get(LoginActivity.this);
                // The clicked icon picks the platform, and any id other than imgQQ in this branch
                // means WeChat.
                shareApi.doOauthVerify(LoginActivity.this, v.getId()==R.id.imgQQ ? SHARE_MEDIA.QQ : SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                        // Only a completed authorization continues; ExtAnyhealthAuth receives the
                        // platform's returned map, while start, error and cancel do nothing, so a
                        // failed OAuth leaves no message.
                        new ExtAnyhealthAuth(LoginActivity.this, data, shareApi, platform).AnyhealthAuth();
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform, int action) {
                    }
                });
            }
        }
    };

    /**
     * Attached to both the username and the password field, so a change in either re-checks that
     * both are non-empty before the login button is enabled.
     */
    TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (usernameInput.getText().toString().length()>0&&passwordInput.getText().length()>0){
                loginButton.setEnabled(true);
            }else {
                loginButton.setEnabled(false);
            }

        }
    };

    /**
     * Enables the get-code button only for a non-blank number of exactly 11 characters. This
     * watcher is added after the saved number has been restored, so it fires only on later edits.
     */
    TextWatcher mobileWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if(!TextUtils.isEmpty(mobileInput.getText().toString().trim()) && mobileInput.getText().toString().length() == 11){
                // During a countdown the phone field is disabled; returning here leaves the button
                // in its current state instead of enabling it early.
                if (!mobileInput.isEnabled()){
                    return;
                }
                getCodeButton.setEnabled(true);
            } else {
                getCodeButton.setEnabled(false);
            }

        }
    };

    /**
     * Next in step one needs a number that SFCheckUtil.CheckMobile accepts and a 6-character code.
     * It runs only when the code changes, so editing the phone number afterwards does not re-check
     * this.
     */
    TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if(SFCheckUtil.CheckMobile(mobileInput.getText().toString()) && codeInput.getText().length() == 6){
                nextButton1.setEnabled(true);
            } else {
                nextButton1.setEnabled(false);
            }

        }
    };

    /**
     * Allows 6 to 16 characters counted without trimming, while the submit handler trims first; "
     * abcde " has length 7 and enables the button, but trims to 5 and gets the Passwordtip1 toast.
     */
    TextWatcher newPwdWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if(!TextUtils.isEmpty(newPwdInput.getText().toString())  && newPwdInput.getText().toString().length() >5 && newPwdInput.getText().toString().length()<17){
                nextButton2.setEnabled(true);
            } else {
                nextButton2.setEnabled(false);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView, so the inflated layout uses it.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_login);

        // The translucent status bar flag is only available from KitKat onwards, so older versions
        // keep the default bar.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // prefs must exist before any login reply arrives, because the success callback writes the
        // profile through it.
        prefs=new ShareUtil(this,"SFAnyhealthEE");

        // @+id/etUserName @+id/etPWD @+id/btnLogin
        usernameInput=(EditText) findViewById(R.id.etUserName);
        usernameInput.addTextChangedListener(passwordWatcher);
        passwordInput=(EditText) findViewById(R.id.etPWD);
        passwordInput.addTextChangedListener(passwordWatcher);
        loginButton=(Button) findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(clickListener);
        forgotPwdText=(TextView) findViewById(R.id.txtFindPWD);
        forgotPwdText.setOnClickListener(clickListener);
        findViewById(R.id.txtReg).setOnClickListener(clickListener);
        findViewById(R.id.imgQQ).setOnClickListener(clickListener);
        findViewById(R.id.imgWX).setOnClickListener(clickListener);
    }

    /**
     * Inflates a fresh step-one view on each call. The saved values are put into the fields before
     * the watchers are attached, so restoring them fires no watcher, and the initial enabled
     * states are set by hand further down.
     */
    private void showFindPwdDialog1() {
        dialogFindPwd1 = LayoutInflater.from(this).inflate(R.layout.dialog_findpwd1, null);
        titleView1 = (TextView) dialogFindPwd1.findViewById(R.id.txtFind1Title);
        titleView1.setText(R.string.FindPWD);
        closeButton1 = (ImageView) dialogFindPwd1.findViewById(R.id.imgFind1Close);
        closeButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(LoginActivity.this);
            }
        });

        mobileInput = (EditText) dialogFindPwd1.findViewById(R.id.etMobile);
        mobileInput.setText(savedMobile);
        mobileInput.addTextChangedListener(mobileWatcher);
        codeInput = (EditText) dialogFindPwd1.findViewById(R.id.etYZM);
        codeInput.setText(savedCode);
        codeInput.addTextChangedListener(codeWatcher);
        getCodeButton = (Button) dialogFindPwd1.findViewById(R.id.btnGetYZM);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty number does nothing; a number that fails CheckMobile shows
                // Message_Mobile instead of contacting the server.
                if (TextUtils.isEmpty(mobileInput.getText().toString())){
                    return;
                }
                if (SFCheckUtil.CheckMobile(mobileInput.getText().toString())){
                    // Two requests run in order: method 1000 with Authorize.FWSN returns the
                    // loginid stored in the field, then method 1103 sends that id with the phone
                    // number as it reads when the first reply arrives.
                    String paramString = "method=1000&sOrgSN=" + Authorize.FWSN + "&format=" + Constant.ReturnFormat;
                    SFAccessQueue.getInstance().setOnJsonCall(LoginActivity.this, paramString, "",true,true,new ISFDataListener() {
                        public void onJsonResult(JSONObject jsonObject) {
                            try {
                                loginId = jsonObject.getString("loginid");
                                String paramString = "method=1103&sLoginID=" + loginId + "&sUserName=" + mobileInput.getText().toString() + "&format=json";
                                SFAccessQueue.getInstance().setOnJsonCall(LoginActivity.this,paramString, "",true,true,new ISFDataListener() {
                                    public void onJsonResult(JSONObject json) {
                                        try {
                                            // Locking the phone field makes mobileWatcher return
                                            // early, and disabling the button stops repeat
                                            // requests until the timer finishes.
                                            mobileInput.setEnabled(false);
                                            getCodeButton.setEnabled(false);
                                            // 60 seconds with a tick each second;
                                            // CodeCountDownTimer re-enables both controls when it
                                            // ends.
                                            codeTimer = new CodeCountDownTimer(60 * 1000, 1000);
                                            codeTimer.start();
                                        } catch (Exception e) {
                                            toast(R.string.Deal_Error);
                                        }
                                    }

                                    @Override
                                    public void onFailure(int errorType, String errorMsg) {

                                        toast(errorMsg);

                                    }

                                    @Override
                                    public void onSuccess(Object o) {
                                        onJsonResult((JSONObject) o);
                                    }
                                });
                            } catch (JSONException e) {
                                toast(R.string.Deal_Error);
                            }
                        }

                        @Override
                        public void onFailure(int errorType, String errorMsg) {
                            toast(errorMsg);
                        }

                        @Override
                        public void onSuccess(Object o) {
                            onJsonResult((JSONObject) o);
                        }
                    });
                } else {
                    toast(R.string.Message_Mobile);
                }

            }
        });
        // On a rebuild with a saved number the button starts enabled; this checks only that the
        // number is non-empty, not its length.
        getCodeButton.setEnabled(!TextUtils.isEmpty(savedMobile));

        commandView1 = (TextView)dialogFindPwd1.findViewById(R.id.txtComand);
        commandView1.setText(R.string.ResetPWD);
        nextButton1 = (ImageView)dialogFindPwd1.findViewById(R.id.imgRight);
        // A saved code means step one was completed before, so Next starts enabled.
        nextButton1.setEnabled(!TextUtils.isEmpty(savedCode));
        nextButton1.setImageResource(R.mipmap.icon_pagenext);
        nextButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The live inputs are copied into the saved fields here, and step two and the
                // rebuilt step one both rely on these copies.
                savedCode = codeInput.getText().toString();
                savedMobile = mobileInput.getText().toString();
                showFindPwdDialog2();

            }
        });
        DialogUtil.showDialog(dialogFindPwd1);
        SFMobileUtil.openKeyboard(LoginActivity.this);

    }

    /**
     * Counts down the resend wait on the get-code button; it touches getCodeButton and
     * mobileInput, so it must only run while step one's views exist.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The plain label returns and both controls unlock, and mobileWatcher then handles
            // later edits normally again.
            getCodeButton.setText(R.string.Send_YZM);
            mobileInput.setEnabled(true);
            getCodeButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The label gets the whole seconds left appended; 42500 ms remaining shows 42 after
            // the text.
            getCodeButton.setText(getString(R.string.Send_YZM) + String.valueOf(millisUntilFinished / 1000));
        }
    }

    /**
     * Builds step two from scratch on each call, so a typed new password is not kept when the user
     * goes back and returns.
     */
    private void showFindPwdDialog2() {
        dialogFindPwd2 = LayoutInflater.from(this).inflate(R.layout.dialog_findpwd2, null);
        titleView2 = (TextView) dialogFindPwd2.findViewById(R.id.txtFind2Title);
        titleView2.setText(R.string.ResetPWD);
        closeButton2 = (ImageView) dialogFindPwd2.findViewById(R.id.imgFind2Close);
        closeButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(LoginActivity.this);
            }
        });

        newPwdInput = (EditText) dialogFindPwd2.findViewById(R.id.etPWD2);
        newPwdInput.addTextChangedListener(newPwdWatcher);

        prevButton = (ImageView) dialogFindPwd2.findViewById(R.id.imgLeft);
        prevButton.setImageResource(R.mipmap.icon_pageprevious);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back closes this dialog and rebuilds step one, which restores the saved
                // number and code.
                DialogUtil.removeDialog(LoginActivity.this);
                showFindPwdDialog1();
            }
        });
        commandView2 = (TextView) dialogFindPwd2.findViewById(R.id.txtComand);
        commandView2.setText(R.string.Submit);
        nextButton2 = (ImageView)dialogFindPwd2.findViewById(R.id.imgRight);
        nextButton2.setImageResource(R.mipmap.icon_pagenext);
        // Submit stays disabled until newPwdWatcher sees a password of acceptable length.
        nextButton2.setEnabled(false);
        nextButton2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Rejects trimmed lengths below 6 or 17 and above, so the accepted range is 6 to
                // 16.
                if (newPwdInput.getText().toString().trim().length() < 6 || newPwdInput.getText().toString().trim().length() >= 17) {
                    toast(R.string.Passwordtip1);
                    return;
                }

                // Sends the loginId from the get-code request with the saved number and code. Only
                // the new password goes through Uri.encode, so characters such as & or = in it do
                // not break the parameter string.
                String paramString = "method=1104&sLoginID=" + loginId + "&sUserName=" + savedMobile + "&sDynamicPassword=" + savedCode + "&sNewPassword=" + Uri.encode(newPwdInput.getText().toString()) + "&format=" + Constant.ReturnFormat;
                SFAccessQueue.getInstance().setOnJsonCall(LoginActivity.this, paramString, "", true, true, new ISFDataListener() {
                    public void onJsonResult(JSONObject jsonObject) {
                        try {
                            Boolean DataValue = jsonObject.getBoolean("Result");
                            // The dialog closes only when Result is true; a false Result leaves it
                            // open with no message, while a missing key gives Deal_Error.
                            if (DataValue) {
                                DialogUtil.removeDialog(LoginActivity.this);
                            }
                        } catch (JSONException e) {
                            toast(R.string.Deal_Error);
                        }
                    }

                    @Override
                    public void onFailure(int errorType, String errorMsg) {
                        toast(errorMsg);

                    }

                    @Override
                    public void onSuccess(Object o) {
                        onJsonResult((JSONObject) o);
                    }
                });
            }
        });
        DialogUtil.showDialog(dialogFindPwd2);
        SFMobileUtil.openKeyboard(LoginActivity.this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls exit(false) only when no fragment is on the back stack, meaning registration
        // is not showing. The event still goes to super in both cases, so a showing fragment is
        // popped normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getBackStackEntryCount() == 0) {

            exit(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from updating the dialog's button after the activity is
        // gone; the check is needed because the timer exists only after a successful code request.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        super.onDestroy();
    }
}
