/*
 * Registers a new account from an external login's profile, or hands off to ExtBindActivity to
 * bind that login to an existing account. The profile from the intent fills in the nickname,
 * gender and avatar. Next then chains requests through SFAccessQueue: an auth code fetch,
 * registration with a generated password, the bind call for login type 8 or 9, and an avatar
 * upload when a photo was loaded. Session values are saved along the way, and the chain ends at
 * Regguide2Activity. State shared between steps lives in fields: gender and photo come from the
 * display step, and nextIntent is built before the upload.
 */
package cn.lanroren.anyhealthee.sys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Authorize;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFEncryptionUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFCircleImageView;
import cn.lanroren.control.fragment.DialogUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class GetExtUserInfoActivity extends BaseActivity {

    private ImageView backImage;
    private TextView titleText, genderText, nicknameText;
    private Button bindExtButton, nextButton;
    private SFCircleImageView photoImage;

    /**
     * gender defaults to 1 and keeps that value when the profile's sex or gender matches neither
     * known value. It is sent as iSex.
     */
    private int loginType, gender = 1;
    /**
     * name and nickname are cut from the displayed nickname text; password is generated afresh on
     * each Next tap.
     */
    private String name, nickname, password;
    /**
     * Stays null until the avatar download delivers a bitmap; requestExtBind skips the upload
     * while it is null.
     */
    private Bitmap photo = null;
    private JSONObject tokenJson, userInfoJson;

    /**
     * nextIntent is set only when the bind call succeeds. intent first holds the incoming intent
     * and is later reused to launch ExtBindActivity.
     */
    private Intent nextIntent, intent;
    /**
     * Opens the same "SFAnyhealthEE" preferences that requestExtBind writes through its own local
     * instance.
     */
    private ShareUtil shareUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_getextuserinfo);

        setImmerseLayout(findViewById(R.id.relTitleLay));
        shareUtil = new ShareUtil(this,"SFAnyhealthEE");

        intent = getIntent();
        if (intent != null) {
            loginType = intent.getIntExtra("YZLB", 0);
            try {
                tokenJson = new JSONObject(intent.getStringExtra("TokenJson"));
                userInfoJson = new JSONObject(intent.getStringExtra("UserInfoJson"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        initViews();
        // Without parsed profile data, the labels stay as the layout left them and no avatar is
        // loaded.
        if (userInfoJson != null)
            showUserInfo(userInfoJson);
    }

    /**
     * Second step: sends the registration query and passes its response to requestExtBind. That
     * response must carry guid, name, nickname, customerid, sex and exptime. Any exception here is
     * only printed.
     */
    private void sendUserInfoRequest(String parseString) {
        SFAccessQueue.getInstance().setOnJsonCall(this, parseString, "",
                true, true, new ISFDataListener() {
                    @Override
                    public void onFailure(int code, String message) {
                        DialogUtil.removeDialog(GetExtUserInfoActivity.this);
                        toast(message);
                    }

                    @Override
                    public void onSuccess(Object resultObj) {
                        try {
                            requestExtBind((JSONObject) resultObj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Only messages with what == 1 are used, and obj must be a Bitmap. The stored photo is later
     * scaled and uploaded by requestExtBind.
     */
    Handler photoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                photo = (Bitmap) msg.obj;
                photoImage.setImageBitmap(photo);
            }
        }
    };

    /**
     * Type 8 reads a numeric sex, 1 or 2, which defaults to 1 when absent. Type 9 reads a gender
     * string and matches it against the same two labels that type 8 displays. For example, a type
     * 8 profile with sex 2 shows the second label and sets gender to 2.
     */
    private void showUserInfo(JSONObject userInfoJson) {
        switch (loginType) {
            case 8:
                nicknameText.setText(userInfoJson.optString("nickname", ""));

                if (userInfoJson.optInt("sex", 1) == 1) {
                    genderText.setText("男");
                    gender = 1;
                } else if (userInfoJson.optInt("sex", 1) == 2) {
                    genderText.setText("女");
                    gender = 2;
                }

                break;
            case 9:
                nicknameText.setText(userInfoJson.optString("nickname",""));
                genderText.setText(userInfoJson.optString("gender", ""));
                if(userInfoJson.optString("gender").equals("男"))
                    gender = 1;
                else if(userInfoJson.optString("gender").equals("女"))
                    gender = 2;
                break;
        }
        // The platform's avatar reaches photoHandler as message 1.
        Glide.with(getApplicationContext()).load(userInfoJson.optString("iconurl")).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                photoHandler.obtainMessage(1, bitmap).sendToTarget();
            }
        });
    }

    /**
     * Last step. nextIntent is built in requestExtBind before this is called. The returned
     * "Value" is stored as the session photo before the next screen opens.
     */
    private void uploadPhoto(byte[] photoByte) {
        // The query holds only the session guid and the jpg extension; the image bytes are passed
        // separately to setOnSavePhoto.
        String parseString = "guid=" + getGUID() + "&ext=jpg";

        SFAccessQueue.getInstance().setOnSavePhoto(this, parseString, true, true, photoByte,
                new ISFDataListener() {
                    @Override
                    public void onFailure(int code, String message) {
                        DialogUtil.removeDialog(GetExtUserInfoActivity.this);
                        toast(message);
                    }

                    @Override
                    public void onSuccess(Object resultObj) {
                        try {
                            // The "Value" field of the upload response becomes the session photo.
                            shareUtil.setStringValue("photo", ((JSONObject) resultObj).getString("Value"));
                            startActivity(nextIntent);
                            finish();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            DialogUtil.removeDialog(GetExtUserInfoActivity.this);
                        }
                    }
                });
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.PersonInfo);

        photoImage = (SFCircleImageView) findViewById(R.id.imgPhoto);
        nicknameText = (TextView) findViewById(R.id.txtKHNC);
        genderText = (TextView) findViewById(R.id.txtKHXB);
        bindExtButton = (Button) findViewById(R.id.btnBindExt);
        bindExtButton.setOnClickListener(clickListener);
        nextButton = (Button) findViewById(R.id.btnNext);
        nextButton.setOnClickListener(clickListener);
    }

    /**
     * Third step: the same bind query as in ExtBindActivity, built here from the new account's
     * guid. Type 8 adds scope, refresh_token and unionid, and any other type than 8 or 9 leaves
     * the query empty.
     */
    private void requestExtBind(final JSONObject UserLoginJson) throws JSONException {
        String parseString = "";
        switch (loginType) {
            case 8:
                parseString = "guid=" + UserLoginJson.getString("guid") +
                        "&method=2002" + "&iYZLB=" + loginType + "&nickname=" + Uri.encode(userInfoJson.getString("nickname")) + "&openid=" + tokenJson.getString("openid") +
                        "&access_token=" + tokenJson.getString("access_token") + "&scope=" + tokenJson.getString("scope") +
                        "&expires_in=" + tokenJson.getString("expires_in") + "&refresh_token=" + tokenJson.getString("refresh_token") +
                        "&unionid=" + userInfoJson.getString("unionid");
                break;
            case 9:
                parseString = "guid=" + UserLoginJson.getString("guid") +
                        "&method=2002" + "&iYZLB=" + loginType + "&nickname=" + Uri.encode(userInfoJson.getString("nickname")) + "&openid=" + tokenJson.getString("openid") +
                        "&access_token=" + tokenJson.getString("access_token") + "&expires_in=" + tokenJson.getString("expires_in");
                break;
        }

        SFAccessQueue.getInstance().setOnJsonCall(this, parseString, "",
                true, true, new ISFDataListener() {
                    @Override
                    public void onFailure(int code, String message) {
                        DialogUtil.removeDialog(GetExtUserInfoActivity.this);
                        toast(message);
                    }

                    @Override
                    public void onSuccess(Object resultObj) {
                        try {
                            // Session values are taken from the registration response
                            ShareUtil shareUtil = new ShareUtil(GetExtUserInfoActivity.this, "SFAnyhealthEE");
                            shareUtil.setStringValue("guid", UserLoginJson.getString("guid"));
                            shareUtil.setStringValue("name", UserLoginJson.getString("name"));
                            shareUtil.setStringValue("nickName", UserLoginJson.getString("nickname"));
                            shareUtil.setStringValue("khbh", UserLoginJson.getString("customerid"));
                            shareUtil.setIntValue("khxb", UserLoginJson.getInt("sex"));

                            Calendar calendar = Calendar.getInstance();
                            // exptime counts seconds from now, so 3600 stores the current time in
                            // milliseconds plus 3,600,000.
                            calendar.add(Calendar.SECOND, UserLoginJson.getInt("exptime"));
                            shareUtil.setLongValue("exptime", calendar.getTimeInMillis());

                            nextIntent = new Intent(GetExtUserInfoActivity.this, Regguide2Activity.class);
                            // This extra tells Regguide2Activity that it was opened from this
                            // screen.
                            nextIntent.putExtra("bGetExtUserInfoActivity", true);

                            // Without an avatar the chain ends here, so the dialog is removed
                            // before leaving; otherwise uploadPhoto removes it.
                            if (photo == null) {
                                DialogUtil.removeDialog(GetExtUserInfoActivity.this);
                                startActivity(nextIntent);
                                finish();
                                return;
                            }

                            // Each scale factor is the target size over the current size for that
                            // axis, aiming at 160 by 200. For example, a 640 by 800 avatar gets
                            // 0.25 and 0.25.
                            Bitmap bitmap = SFBitMapUtil.zoomBitmap(photo, 160F / photo.getWidth(), 200F / photo.getHeight());
                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                            // Quality 100 is the highest JPEG setting. The bytes are buffered in
                            // memory and sent in one call.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

                            uploadPhoto(outputStream.toByteArray());

                        } catch (Exception e) {
                            e.printStackTrace();
                            DialogUtil.removeDialog(GetExtUserInfoActivity.this);
                        }
                    }
                });
    }

    /**
     * First step: shows the progress dialog and fetches a loginid with method 1000, which the
     * registration query needs.
     */
    private void submitUserInfo() {
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        String parseString = "method=1000&sOrgSN=" + Authorize.FWSN + "&format=" + Constant.ReturnFormat;
        SFAccessQueue.getInstance().setOnJsonCall(this, parseString, "",
                true, true, new ISFDataListener() {
                    @Override
                    public void onFailure(int code, String message) {
                        DialogUtil.removeDialog(GetExtUserInfoActivity.this);
                        toast(message);
                    }

                    @Override
                    public void onSuccess(Object resultObj) {
                        try {
                            // No password is typed on this path. A random 80-bit number with its
                            // top bit set is sent in base 36: always 16 characters of 0-9 and a-z.
                            password = new BigInteger(80, new SecureRandom()).setBit(79).toString(36);
                            // name keeps at most 5 characters and nickname at most 16, both taken
                            // from the displayed nickname. For example, "ABCDEFG" gives the name
                            // "ABCDE" and the full nickname. Both are URI-encoded in the query.
                            name = (nicknameText.getText().toString().length() > 5) ?
                                    (nicknameText.getText().toString().substring(0, 5)) : nicknameText.getText().toString();
                            nickname = (nicknameText.getText().toString().length() > 16 ?
                                    (nicknameText.getText().toString().substring(0, 16)) : nicknameText.getText().toString());

                            String parseString = "method=1102&sLoginID=" + ((JSONObject) resultObj).getString("loginid") +
                                    "&sName=" + Uri.encode(name) + "&sNickname=" + Uri.encode(nickname) + "&iSex=" + gender +
                                    "&sPassword=" + password + "&sSBXH=" + SFMobileUtil.getDeiviceModel() +
                                    "&sSBTZ=" + SFEncryptionUtil.SHA(SFMobileUtil.getDeviceId(GetExtUserInfoActivity.this));

                            sendUserInfoRequest(parseString);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.btnNext) {
                submitUserInfo();
            } else if(v.getId() == R.id.btnBindExt){
                // Opens ExtBindActivity with the same type, token and profile without finishing
                // this screen, so back returns here.
                intent = new Intent(GetExtUserInfoActivity.this, ExtBindActivity.class);
                intent.putExtra("YZLB", loginType);
                intent.putExtra("TokenJson", tokenJson.toString());
                intent.putExtra("UserInfoJson", userInfoJson.toString());
                startActivity(intent);
            }
        }
    };
}
