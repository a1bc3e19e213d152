/*
 * Lets a signed-in user see their account number, bind or unbind a mobile number and change their
 * password. Each action sends a "method=..." query with the session guid through SFAccessQueue;
 * the listener's onSuccess casts the reply to JSONObject and passes it to handleResponse. The
 * bound number is reloaded in onResume and after each bind or unbind. Whether it is empty decides
 * if tapping the phone row toggles the bind/unbind chooser or opens the bind dialog. The bind and
 * password forms are inflated on demand and shown with DialogUtil, and a 60-second ResendCodeTimer
 * throttles code requests.
 */
package cn.lanroren.anyhealthee.sys;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFCheckUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSecurityActivity extends BaseActivity {

    // 返回、标题、箭头图片
    private ImageView backImage, phoneBindCloseImage, changePwdCloseImage, arrowImage;
    /**
     * khbhView shows the stored "khbh" value; bindStateView shows the bound number or the
     * not-bound text.
     */
    private TextView titleView, khbhView, bindStateView, unbindView, bindView;
    private LinearLayout bindChooseLayout;
    private RelativeLayout phoneBindLayout,editPasswordLayout;

    /**
     * Both views are re-inflated each time a dialog opens, and the edit and button fields below
     * are rebound to the newest dialog, so listeners always act on the form currently shown.
     */
    private View phoneBindDialogView, changePwdDialogView;
    private Button bindButton;
    private EditText mobileEdit, codeEdit,oldPasswordEdit, newPasswordEdit;
    private Button getCodeButton, changePwdButton;
    /**
     * Null or empty means no number is bound; only loadBoundMobile sets it, and it turns an empty
     * reply into null.
     */
    private String boundMobile;

    private ShareUtil shareUtil;
    /**
     * Created only when a code request succeeds and null until then, which is why the bind reply
     * and onDestroy check it before cancelling.
     */
    private ResendCodeTimer resendCodeTimer;

    /**
     * One listener routes by view id for the screen itself and for the close and get-code views of
     * both dialogs.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imgBack) {
                AccountSecurityActivity.this.finish();
            }else if (view.getId() == R.id.relPhoneBind){
                // With a number bound, the row toggles the chooser and swaps the arrow icon (down
                // while open) instead of opening the dialog; the early return keeps the dialog
                // from also appearing.
                if(!TextUtils.isEmpty(boundMobile)){
                    if(bindChooseLayout.getVisibility()==View.GONE){
                        arrowImage.setImageResource(R.mipmap.icon_mr_down);
                        bindChooseLayout.setVisibility(View.VISIBLE);
                    }else
                    {
                        arrowImage.setImageResource(R.mipmap.icon_enter);
                        bindChooseLayout.setVisibility(View.GONE);
                    }
                    return;
                }
                // No number is bound, so go straight to the bind form.
                showPhoneBindDialog();
            }else if (view.getId() == R.id.txtUnbind){
                //提示是否解除绑定
                DialogUtil.showAlertDialog(AccountSecurityActivity.this,R.mipmap.ic_launcher
                        ,"提示",getString(R.string.Unbind_Info),false,true,true,getString(R.string.Unbind),getString(R.string.No_Unbind), new AlertDialogFragment.DialogOnClickListener() {
                            @Override
                            public void onNegativeClick() {}
                            @Override
                            public void onPositiveClick() {
                                // Runs only after the user confirms; the negative choice does
                                // nothing.
                                unbindMobile();
                            }
                        } );
            } else if (view.getId() == R.id.txtBind) {
                showPhoneBindDialog();
            }else if (view.getId() == R.id.relEditPassWord) {
                showChangePasswordDialog();
            }else if (view.getId() == R.id.btnGetYZM) {
                // The number is validated before any request; an invalid number only shows the
                // mobile hint toast.
                if(SFCheckUtil.CheckMobile(String.valueOf(mobileEdit.getText()))){
                    // Uses the same method number as unbindMobile, but here sNewMobileNo carries
                    // the typed number.
                    String params = "method=2004&guid=" + getGUID() + "&sNewMobileNo="
                            + mobileEdit.getText().toString();
                    SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(), params
                            , "", true, true, new ISFDataListener() {
                                public void handleResponse(JSONObject json) {
                                    try {
                                        if(json!=null){
                                            // Only a true Result starts the cooldown: the button
                                            // and mobile field are locked and a 60,000 ms timer
                                            // ticking every 1,000 ms drives the label. A false
                                            // Result leaves the form unchanged and shows no
                                            // message.
                                            if(json.getBoolean("Result")){
                                                getCodeButton.setEnabled(false);
                                               mobileEdit.setEnabled(false);
                                                resendCodeTimer = new ResendCodeTimer(60 * 1000, 1000);
                                                resendCodeTimer.start();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // A reply without a boolean "Result" ends up here and
                                        // shows the obtain-error toast.
                                        toast(getResources().getString(R.string.Obtain_Error));
                                    }
                                }

                                @Override
                                public void onFailure(int error, String message) {
                                    toast(getResources().getString(R.string.Obtain_Error)+":"+message);
                                }

                                @Override
                                public void onSuccess(Object result) {
                                    handleResponse((JSONObject) result);
                                }
                            }
                    );
                }else{
                    toast(getResources().getString(R.string.Message_Mobile));
                }
            }else if (view.getId() == R.id.imgPhoneBindClose||view.getId() == R.id.imgChgPWDClose) {
                // Both the bind and password dialogs close through DialogUtil.removeDialog.
                DialogUtil.removeDialog(AccountSecurityActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        // Created before initViews, which reads "khbh" from it.
        shareUtil = new ShareUtil(AccountSecurityActivity.this, "SFAnyhealthEE");
        setContentView(R.layout.activity_accountsecurity);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        initViews();
    }

    // 初始化控件
    private void initViews() {
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);
        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(R.string.Account_Security);
        khbhView = (TextView) findViewById(R.id.txtKHBH);
        // Falls back to "0" when no account number is stored.
        khbhView.setText(shareUtil.getStringValue("khbh", "0"));
        // The phone row toggles this chooser, and loadBoundMobile forces it to GONE when nothing
        // is bound.
        bindChooseLayout=(LinearLayout)findViewById(R.id.lineBindChoose);
        bindStateView = (TextView) findViewById(R.id.txtBindState);
        unbindView = (TextView) findViewById(R.id.txtUnbind);
        unbindView.setOnClickListener(clickListener);
        bindView = (TextView) findViewById(R.id.txtBind);
        bindView.setOnClickListener(clickListener);
        arrowImage=(ImageView)findViewById(R.id.imgArrowFlag);
        phoneBindLayout=(RelativeLayout)findViewById(R.id.relPhoneBind);
        phoneBindLayout.setOnClickListener(clickListener);
        editPasswordLayout=(RelativeLayout)findViewById(R.id.relEditPassWord);
        editPasswordLayout.setOnClickListener(clickListener);
    }

    // 加载已绑定手机号码
    private void loadBoundMobile() {
        // 显示加载提示框
        DialogUtil.showProgressDialog(AccountSecurityActivity.this
                , R.anim.progress_circular, getResources().getString(R.string.Loading));
        // The progress dialog opened above is removed in the finally of handleResponse or in
        // onFailure, so every reply path closes it.
        String params = "method=2071&guid=" + getGUID();
        SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(), params
                , "", true, true, new ISFDataListener() {
                    public void handleResponse(JSONObject json) {
                        try {
                            if(json!=null){
                                // A false Result changes nothing, so the previous text and
                                // boundMobile stay as they were.
                                if(json.getBoolean("Result")){
                                    // optString gives "" when "sms" is missing, which falls into
                                    // the not-bound branch.
                                    boundMobile = json.optString("sms");
                                    if (!TextUtils.isEmpty(boundMobile)) {
                                        bindStateView.setText(boundMobile);
                                    }
                                    else {
                                        bindChooseLayout.setVisibility(View.GONE);
                                        bindStateView.setText(R.string.Nobind);
                                        // Turns the empty string into null; the row click only
                                        // tests TextUtils.isEmpty, which treats both alike.
                                        boundMobile = null;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }finally {
                            // 隐藏加载提示框
                            DialogUtil.removeDialog(AccountSecurityActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(int error, String message) {
                        // 隐藏加载提示框
                        DialogUtil.removeDialog(AccountSecurityActivity.this);
                        toast(message);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        handleResponse((JSONObject) result);
                    }
                }
        );
    }

    // 解除手机号码绑定
    private void unbindMobile() {
        // Reads the guid straight from shareUtil instead of getGUID(), and sends the literal text
        // "null" as the new number.
        String params = "method=2004&guid=" + shareUtil.getStringValue("guid", "")
                + "&sNewMobileNo=null";
        SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(), params
                , "", true, true, new ISFDataListener() {
                    public void handleResponse(JSONObject json) {
                        try {
                            if(json!=null){
                                if(json.getBoolean("Result")){
                                   // On success the cached "mobile" is cleared and the state
                                   // reloaded, which also hides the chooser if the server now
                                   // reports no number.
                                   shareUtil.setStringValue("mobile","");
                                    toast(R.string.Unbind_Success);
                                    loadBoundMobile();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast(getResources().getString(R.string.Unbind_Error));
                        }
                    }
                    @Override
                    public void onFailure(int error, String message) {
                        toast(getResources().getString(R.string.Unbind_Error)+":"+message);
                    }
                    @Override
                    public void onSuccess(Object result) {
                        handleResponse((JSONObject) result);
                    }
                }
        );
    }
    //显示绑定手机输入界面
    private void showPhoneBindDialog(){
        // Inflated fresh on each call, so text typed into an earlier dialog is not carried over.
        phoneBindDialogView = LayoutInflater.from(AccountSecurityActivity.this).inflate(R.layout.dialog_phonebind, null);
        phoneBindCloseImage=(ImageView)phoneBindDialogView.findViewById(R.id.imgPhoneBindClose);
        phoneBindCloseImage.setOnClickListener(clickListener);
        bindButton = (Button)phoneBindDialogView.findViewById(R.id.btnBind);
        // Starts disabled; mobileTextWatcher enables it once the number has 11 characters and the
        // code field is not blank.
        bindButton.setEnabled(false);
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the typed number and code together with method 2005.
                String params = "method=2005&guid=" + getGUID()
                        + "&sNewMobileNo=" + mobileEdit.getText().toString()
                        + "&sCheckCode=" + codeEdit.getText().toString();
                SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(), params
                        , "", true, true, new ISFDataListener() {
                            public void handleResponse(JSONObject json) {
                                try {
                                    // Any reply that reaches onSuccess is handled as success. The
                                    // number is cached under "mobile", the cooldown is stopped and
                                    // the state reloaded, then the finally closes the dialog.
                                    shareUtil.setStringValue("mobile",mobileEdit.getText().toString());
                                    if (resendCodeTimer != null) {
                                        resendCodeTimer.cancel();
                                    }
                                    loadBoundMobile();
                                } catch (Exception e) {
                                    toast(getResources().getString(R.string.Bind_Error));
                                } finally {
                                    DialogUtil.removeDialog(AccountSecurityActivity.this);
                                }
                            }

                            @Override
                            public void onFailure(int error, String message) {
                                // On failure the dialog stays open so the user can try again.
                                toast(getResources().getString(R.string.Bind_Error)+":"+message);
                            }
                            @Override
                            public void onSuccess(Object result) {
                                handleResponse((JSONObject) result);
                            }
                        }
                );
            }
        });
        mobileEdit=(EditText)phoneBindDialogView.findViewById(R.id.etMobile);
        // The same watcher is attached to both fields, so the buttons react to a change in either
        // one.
        mobileEdit.addTextChangedListener(mobileTextWatcher);
        getCodeButton=(Button)phoneBindDialogView.findViewById(R.id.btnGetYZM);
        getCodeButton.setOnClickListener(clickListener);
        codeEdit=(EditText)phoneBindDialogView.findViewById(R.id.etYZM);
        codeEdit.addTextChangedListener(mobileTextWatcher);
        DialogUtil.showDialog(phoneBindDialogView);
        // Opens the soft keyboard right after the dialog is shown.
        SFMobileUtil.openKeyboard(AccountSecurityActivity.this);
    }
    /**
     * Re-evaluates both dialog buttons after every edit of either field.
     */
    private TextWatcher mobileTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }
        @Override
        public void afterTextChanged(Editable editable) {
            // The 11-character check uses the untrimmed text. A 10-character number disables both
            // buttons, and 11 characters with an empty code still leaves bind disabled.
            if (TextUtils.isEmpty(mobileEdit.getText().toString().trim())||mobileEdit.getText().toString().length()!=11) {
                bindButton.setEnabled(false);
                getCodeButton.setEnabled(false);
            } else {
                // When this check fails the button is left as it is rather than disabled, so
                // during a countdown the timer's onFinish is what re-enables it.
                if(getCodeButton.getText().toString().length()==5){// 倒计时中按钮文字后附秒数，此时不启用
                    getCodeButton.setEnabled(true);
                }
                // Bind needs both a number of the right length and a non-blank code.
                bindButton.setEnabled(!TextUtils.isEmpty(codeEdit.getText().toString().trim()));
            }
        }
    };

    // 重发验证码的计时器
    class ResendCodeTimer extends CountDownTimer {
        /**
         * An inner class, so its callbacks can reach the activity's button and mobile field; the
         * arguments are the total time and the tick interval in milliseconds.
         */
        public ResendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        // 定时完成
        public void onFinish() {
            // Restores the plain label and unlocks the button and the mobile field.
            getCodeButton.setText(R.string.Send_YZM);
            getCodeButton.setEnabled(true);
            mobileEdit.setEnabled(true);
        }

        @Override
        // 每隔countDownInterval毫秒会回调一次onTick()方法
        public void onTick(long millisUntilFinished) {
            // The seconds are truncated by integer division: with 59,400 ms left, 59 is appended
            // to the label.
            getCodeButton.setText(getBaseContext().getResources().getString(R.string.Send_YZM) + String.valueOf(millisUntilFinished / 1000));
        }
    }

    //显示密码修改界面
    private void showChangePasswordDialog() {
        // Like the bind form, inflated anew on each call, so the password fields are rebound to
        // the dialog currently shown.
        changePwdDialogView = LayoutInflater.from(AccountSecurityActivity.this).inflate(R.layout.dialog_changepwd, null);
        changePwdCloseImage=(ImageView)changePwdDialogView.findViewById(R.id.imgChgPWDClose);
        changePwdCloseImage.setOnClickListener(clickListener);
        oldPasswordEdit = (EditText) changePwdDialogView.findViewById(R.id.edtoldpassword);
        newPasswordEdit = (EditText) changePwdDialogView.findViewById(R.id.edtnewpassword);
        changePwdButton = (Button) changePwdDialogView.findViewById(R.id.btnChgPWD);
        changePwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order (old empty, new empty, new length) and stop at the first
                // failure, each with its own toast.
                if (TextUtils.isEmpty(oldPasswordEdit.getText().toString())) {
                    toast(R.string.Passwordtip3);
                    return;
                }
                if (TextUtils.isEmpty(newPasswordEdit.getText().toString())) {
                    toast(R.string.Passwordtip4);
                    return;
                }
                // The new password must be 6 to 16 characters inclusive; a 5- or 17-character
                // value shows Passwordtip1.
                if (newPasswordEdit.getText().toString().length() < 6
                        || newPasswordEdit.getText().toString().length() > 16) {
                    toast(R.string.Passwordtip1);
                    return;
                }
                // Uri.encode escapes characters such as & and =, so a password cannot break up the
                // query string.
                String params = "method=2001&guid=" + getGUID()
                        + "&sOldPassword=" + Uri.encode(oldPasswordEdit.getText().toString())
                        + "&sNewPassword=" + Uri.encode(newPasswordEdit.getText().toString());
                SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(), params
                        , "", true, true, new ISFDataListener() {
                            public void handleResponse(JSONObject json) {
                                // Any reply passed to onSuccess shows the success toast and closes
                                // the dialog.
                                toast(getResources().getString(R.string.Save_Success));
                                DialogUtil.removeDialog(AccountSecurityActivity.this);
                            }

                            @Override
                            public void onFailure(int error, String message) {
                                // On failure the dialog is closed as well, so the user must reopen
                                // it to try again.
                                DialogUtil.removeDialog(AccountSecurityActivity.this);
                                toast(getResources().getString(R.string.Save_Error)+":"+message);
                            }

                            @Override
                            public void onSuccess(Object result) {
                                handleResponse((JSONObject) result);
                            }
                        }
                );
            }
        });
        DialogUtil.showDialog(changePwdDialogView);
        SFMobileUtil.openKeyboard(AccountSecurityActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the binding each time the screen comes to the foreground, including the first
        // start.
        loadBoundMobile();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its callbacks no longer touch this activity's views once it is
        // destroyed.
        if (resendCodeTimer != null) {
            resendCodeTimer.cancel();
        }
        super.onDestroy();
    }
}
