/*
 * Turns a QQ or WEIXIN authorization from the UMeng share SDK into a login with the app's own
 * server. AnyhealthAuth takes the token and openid, requestLogin asks for a login id (method
 * 1000), and loginWithParams sends both with device data (method 1101). A successful login stores
 * the profile and opens MainActivity. Error 2002 fetches the platform profile for
 * GetExtUserInfoActivity, and other server errors show their message. Login success, those other
 * errors, and SDK errors or cancels in fetchPlatformInfo remove the platform authorization through
 * authListener.
 */
package cn.lanroren.anyhealthee.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.lanroren.anyhealthee.MainActivity;
import cn.lanroren.anyhealthee.base.Authorize;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.sys.GetExtUserInfoActivity;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFEncryptionUtil;
import cn.lanroren.base.util.SFMobileUtil;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类主要负责处理第三方平台认证的工作
 **/
public class ExtAnyhealthAuth {
    private UMShareAPI shareApi = null;
    private SHARE_MEDIA platform;
    private Map<String, String> authInfo;
    /**
     * 9 for QQ and 8 for WEIXIN. Any other platform leaves it 0, which is sent as iYZLB and skips
     * the token lookup.
     */
    private int platformType;
    private String token, openId;
    private BaseActivity activity;

    public ExtAnyhealthAuth(Context mcontext, Map<String, String> authInfo, UMShareAPI shareApi, SHARE_MEDIA platform) {
        // The context must be a BaseActivity, since toast, gotoActivity and finish come from it;
        // any other context makes this cast throw ClassCastException.
        activity = (BaseActivity) mcontext;
        this.authInfo = authInfo;
        this.shareApi = shareApi;
        this.platform = platform;
        if (platform.equals(SHARE_MEDIA.QQ)) platformType = 9;
        else if (platform.equals(SHARE_MEDIA.WEIXIN)) platformType = 8;
    }

    private void requestLogin() {
        // The first call, method 1000 with the organisation serial, returns the loginid that the
        // second request needs, so the two calls run in this order.
        SFAccessQueue.getInstance().setOnJsonCall(activity, "method=1000&sOrgSN=" + Authorize.FWSN + "&format=" + Constant.ReturnFormat, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object obj) {
                JSONObject responseJson = (JSONObject) obj;
                String accessParams;
                try {
                    // The device id is sent only as its SHA digest. token and openId are set by
                    // AnyhealthAuth beforehand; when they are left null, concatenation sends the
                    // text null.
                    accessParams = "method=1101&sLoginID=" + responseJson.getString("loginid") + "&sSBXH=" + SFMobileUtil.getDeiviceModel() + "&sSBTZ=" + SFEncryptionUtil.SHA(SFMobileUtil.getDeviceId(activity)) + "&iYZLB=" + platformType
                            + "&sToken=" + token + "&sOpenID=" + openId;
                    loginWithParams(accessParams);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                activity.toast(errMsg);
            }
        });
    }

    private void loginWithParams(String accessParams) {
        SFAccessQueue.getInstance().setOnJsonCall(activity, accessParams, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object obj) {
                JSONObject responseJson = (JSONObject) obj;
                try {
                    // A false Result ends the flow without a message and without removing the
                    // authorization.
                    if (responseJson.getBoolean("Result")) {
                        saveUserInfo(responseJson);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                switch (errCode) {
                    // Code 2002 is not shown as an error; instead the platform profile is fetched
                    // and passed on to GetExtUserInfoActivity.
                    case 2002:
                        fetchPlatformInfo();
                        break;
                    default:
                        activity.toast(errMsg);
                        // Other errors also remove the platform authorization.
                        shareApi.deleteOauth(activity, platform, authListener);
                        break;
                }
            }
        });
    }

    private void saveUserInfo(JSONObject responseJson) throws JSONException {
        ShareUtil sharePreference = new ShareUtil(activity, "SFAnyhealthEE");
        sharePreference.setStringValue("guid", responseJson.getString("guid"));
        sharePreference.setStringValue("name", responseJson.getString("name"));
        sharePreference.setStringValue("nickName", responseJson.getString("nickname"));
        sharePreference.setStringValue("khbh", responseJson.getString("customerid"));
        sharePreference.setIntValue("khxb", responseJson.getInt("sex"));
        sharePreference.setStringValue("photo", responseJson.getString("photo"));
        Calendar calendar = Calendar.getInstance();
        // 保存令牌过期时间（exptime为秒数）
        calendar.add(Calendar.SECOND, responseJson.getInt("exptime"));
        // Example: exptime 7200 read at 10:00 stores the epoch milliseconds of 12:00, an absolute
        // expiry.
        sharePreference.setLongValue("exptime", calendar.getTimeInMillis());
        // All profile fields are written before MainActivity starts; then the authorization is
        // removed and this screen is finished.
        activity.gotoActivity(MainActivity.class);
        shareApi.deleteOauth(activity, platform, authListener);
        activity.finish();
    }

    private void fetchPlatformInfo() {
        shareApi.getPlatformInfo(activity, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // A null profile leaves this screen open with nothing further done.
                if (null != data) {
                    Intent intent = new Intent(activity, GetExtUserInfoActivity.class);
                    // Both maps go on as JSON text, which GetExtUserInfoActivity parses.
                    intent.putExtra("TokenJson", new JSONObject(authInfo).toString());
                    intent.putExtra("UserInfoJson", new JSONObject(data).toString());
                    // YZLB carries the same platform code that was sent as iYZLB.
                    intent.putExtra("YZLB", platformType);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                shareApi.deleteOauth(activity, platform, authListener);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int action) {
                shareApi.deleteOauth(activity, platform, authListener);
            }
        });
    }

    /**
     * Only reports the outcome of deleteOauth as short toasts and changes no state.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Toast.makeText(activity, "delete Authorize start", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            Toast.makeText(activity, "delete Authorize succeed", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            Toast.makeText(activity, "delete Authorize fail", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Toast.makeText(activity, "delete Authorize cancel", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The entry point, called after construction. For codes 8 and 9 it loads the credentials from
     * the authInfo keys access_token and openid, then starts the two-step login.
     */
    public void AnyhealthAuth() {
        switch (platformType) {
            case 8:
            case 9:
                token = authInfo.get("access_token");
                openId = authInfo.get("openid");
                break;
        }
        requestLogin();
    }
}
