/*
 * Links an external login, passed in through the intent, to an existing account whose username and
 * password are typed on this screen. A tap on the bind button runs three requests in a chain
 * through SFAccessQueue: an auth code fetch, a password login, then the bind call for login type 8
 * or 9. Each request is started from the previous one's success callback. The progress dialog
 * shown at the start is removed by every failure callback and parse error, and after the last
 * success. On success the login response is saved as the session and MainActivity opens.
 */
package cn.lanroren.anyhealthee.sys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.MainActivity;
import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Authorize;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFEncryptionUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtBindActivity extends BaseActivity {

    private ImageView backImage;
    private TextView titleText;
    private Button bindButton;
    private EditText userNameEdit, passwordEdit;

    /**
     * Login type from the "YZLB" extra, or 0 when the extra is absent; requestExtBind builds a
     * query only for 8 and 9.
     */
    private int loginType;
    /**
     * Token and profile data of the external login, parsed from the intent's string extras and
     * read only when the bind query is built.
     */
    private JSONObject tokenJson, userInfoJson;

    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_extbind);

        intent = getIntent();
        if (intent != null) {
            loginType = intent.getIntExtra("YZLB", 0);
            try {
                // If a parse throws, the stack trace is printed and the field stays null.
                // tokenJson is parsed first, so a bad token string also leaves userInfoJson
                // unparsed.
                tokenJson = new JSONObject(intent.getStringExtra("TokenJson"));
                userInfoJson = new JSONObject(intent.getStringExtra("UserInfoJson"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText("绑定安和健康");

        bindButton = (Button) findViewById(R.id.btnBind);
        bindButton.setOnClickListener(clickListener);

        userNameEdit = (EditText) findViewById(R.id.etUserName);
        // Both fields share one watcher, so an edit in either one re-checks whether the bind
        // button may be enabled.
        userNameEdit.addTextChangedListener(textWatcher);
        passwordEdit = (EditText) findViewById(R.id.etPWD);
        passwordEdit.addTextChangedListener(textWatcher);
    }

    /**
     * Second step: sends the login query built in startBind and, on success, hands the login
     * response to requestExtBind. A JSONException from requestExtBind, such as a missing token or
     * profile key, ends the chain here with the Bind_Error toast.
     */
    private void sendLoginRequest(String ParseString) {
        SFAccessQueue.getInstance().setOnJsonCall(this, ParseString,
                "", true, true, new ISFDataListener() {
                    @Override
                    public void onFailure(int code, String message) {
                        DialogUtil.removeDialog(ExtBindActivity.this);
                        toast(message);
                    }

                    @Override
                    public void onSuccess(Object resultObj) {
                        try {
                            requestExtBind((JSONObject) resultObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            DialogUtil.removeDialog(ExtBindActivity.this);
                            toast(R.string.Bind_Error);
                        }
                    }
                });
    }

    /**
     * Third step: builds the method 2002 bind query from the login response's guid plus the
     * external token and profile. Type 8 also sends scope, refresh_token and unionid, while type 9
     * sends only openid, access_token and expires_in. Only the nickname is URI-encoded. Any other
     * type leaves the query empty. getString throws on a missing key, and the caller turns that
     * into the error toast.
     */
    private void requestExtBind(final JSONObject loginJson) throws JSONException {
        String parseString = "";
        switch (loginType) {
            case 8:
                parseString = "guid=" + loginJson.getString("guid") +
                        "&method=2002" + "&iYZLB=" + loginType + "&nickname=" + Uri.encode(userInfoJson.getString("nickname")) + "&openid=" + tokenJson.getString("openid") +
                        "&access_token=" + tokenJson.getString("access_token") + "&scope=" + tokenJson.getString("scope") +
                        "&expires_in=" + tokenJson.getString("expires_in") + "&refresh_token=" + tokenJson.getString("refresh_token") +
                        "&unionid=" + userInfoJson.getString("unionid");
                break;
            case 9:
                parseString = "guid=" + loginJson.getString("guid") +
                        "&method=2002" + "&iYZLB=" + loginType + "&nickname=" + Uri.encode(userInfoJson.getString("nickname")) + "&openid=" + tokenJson.getString("openid") +
                        "&access_token=" + tokenJson.getString("access_token") + "&expires_in=" + tokenJson.getString("expires_in");
                break;
        }

        SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(), parseString,
                "", true, true, new ISFDataListener() {
                    @Override
                    public void onFailure(int code, String message) {
                        DialogUtil.removeDialog(ExtBindActivity.this);
                        toast(message);
                    }

                    @Override
                    public void onSuccess(Object resultObj) {
                        try {
                            // Session values are taken from the login response
                            ShareUtil shareUtil = new ShareUtil(ExtBindActivity.this, "SFAnyhealthEE");
                            shareUtil.setStringValue("guid", loginJson.getString("guid"));
                            shareUtil.setStringValue("name", loginJson.getString("name"));
                            shareUtil.setStringValue("nickName", loginJson.getString("nickname"));
                            shareUtil.setStringValue("khbh", loginJson.getString("customerid"));
                            shareUtil.setIntValue("khxb", loginJson.getInt("sex"));
                            shareUtil.setStringValue("photo", loginJson.getString("photo"));

                            // exptime counts seconds from now. With exptime 7200, the stored value
                            // is the current time in milliseconds plus 7,200,000, which is two
                            // hours ahead.
                            Calendar calendar = Calendar.getInstance();
                            calendar.add(Calendar.SECOND, loginJson.getInt("exptime"));
                            shareUtil.setLongValue("exptime", calendar.getTimeInMillis());

                            // finish closes this screen after MainActivity starts, so back does
                            // not return to the bind form.
                            gotoActivity(MainActivity.class);
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Runs whether or not parsing succeeded, so the dialog is removed
                            // after this last callback in both cases.
                            DialogUtil.removeDialog(ExtBindActivity.this);
                        }
                    }
                });
    }

    /**
     * First step: shows the progress dialog, then asks with method 1000 and the organisation
     * serial for an authcode and a loginid, which the login request needs.
     */
    private void startBind() {
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, "正在绑定。。。");
        String parseString = "method=1000&sOrgSN=" + Authorize.FWSN + "&format=" + Constant.ReturnFormat;
        SFAccessQueue.getInstance().setOnJsonCall(this, parseString, "",
                true, true, new ISFDataListener() {
                    @Override
                    public void onFailure(int code, String message) {
                        DialogUtil.removeDialog(ExtBindActivity.this);
                        toast(message);
                    }

                    @Override
                    public void onSuccess(Object resultObj) {
                        try {
                            String sYZM = ((JSONObject) resultObj).getString("authcode");
                            String sLoginID = ((JSONObject) resultObj).getString("loginid");

                            // The typed password is hashed, then hashed again together with the
                            // server's authcode and Authorize.YZSN. Dashes are dropped from each
                            // hash before it is used, so the value sent depends on this request's
                            // authcode.
                            String sPassword = SFEncryptionUtil.SHA(passwordEdit.getText().toString());
                            String sAuthKey = SFEncryptionUtil.SHA(sYZM + Authorize.YZSN + sPassword.replace("-", ""));
                            sPassword = sAuthKey.replace("-", "");
                            // The device id is hashed before it is sent as sSBTZ.
                            String sSn = SFMobileUtil.getDeviceId(ExtBindActivity.this);
                            sSn = SFEncryptionUtil.SHA(sSn);

                            // Method 1101 login; iVer is fixed at 2 and format comes from
                            // Constant.ReturnFormat.
                            String parseString = "method=1101&sLoginID=" + sLoginID +
                                    "&iVer=2&sSBXH=" + SFMobileUtil.getDeiviceModel() + "&sSBTZ=" + sSn +
                                    "&sUserName=" + userNameEdit.getText().toString() + "&sPassword=" + sPassword +
                                    "&format=" + Constant.ReturnFormat;

                            sendLoginRequest(parseString);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            DialogUtil.removeDialog(ExtBindActivity.this);
                            toast(R.string.Bind_Error);
                        }
                    }
                });
    }

    /**
     * Enables the bind button only while both fields hold at least one character.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            bindButton.setEnabled(userNameEdit.getText().toString().length() > 0 &&
                    passwordEdit.getText().length() > 0);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnBind) {
                String account = userNameEdit.getText().toString();
                String pass = passwordEdit.getText().toString();

                // Empty fields stop here with a toast, before any dialog or request is started.
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pass)) {
                    toast(R.string.Empty_Username);
                    return;
                }

                startBind();
            } else if (v.getId() == R.id.imgBack) {
                finish();
            }
        }
    };

}
