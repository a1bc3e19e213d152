/*
 * Acts as the launch screen and routes the user onward. onResume rebuilds the preferences wrapper
 * and handler each time. It then either runs a two-call server login when the intent carries a
 * flag extra, or waits two seconds before opening the guide, an advert or the main screen for a
 * logged-in user, or else sends the user to the guide or to login. onPause cancels any pending
 * delayed navigation, and the next onResume schedules it again.
 */
package cn.lanroren.anyhealthee.sys;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.lanroren.anyhealthee.MainActivity;
import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Authorize;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFEncryptionUtil;
import cn.lanroren.base.util.SFMobileUtil;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingAty extends BaseActivity {
    private ShareUtil shareUtil;
    private Handler handler;
    private ImageView loadingImage;

    /**
     * Logs in with the flag in two chained calls. Method 1000 returns a loginid, which method 1101
     * then sends along with the device model, a SHA digest of the device id, and the flag as
     * sMapGuid. A successful second call saves the profile and opens the main screen; a failure of
     * either call opens LoginActivity.
     */
    private void loginWithFlag(final String flag) {
        SFAccessQueue.getInstance().setOnJsonCall(this, "method=1000&sOrgSN=" + Authorize.FWSN + "&format=" + Constant.ReturnFormat, "", true, true, new ISFDataListener() {
            @Override
            public void onFailure(int code, String msg) {
                gotoActivity(LoginActivity.class);
            }

            @Override
            public void onSuccess(Object object) {
                JSONObject root = (JSONObject) object;
                try {
                    String loginid = root.getString("loginid");
                    String iVer = "2";
                    String sSBXH = SFMobileUtil.getDeiviceModel();// 设备型号
                    String sSBTZ = SFEncryptionUtil.SHA(SFMobileUtil.getDeviceId(LoadingAty.this)); // 设备特征
                    SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(), "method=1101&sLoginID=" + loginid + "&iVer=" + iVer + "&sSBXH=" + sSBXH + "&sSBTZ=" + sSBTZ + "&sMapGuid=" + flag + "&format=" + Constant.ReturnFormat, "", true, true, new ISFDataListener() {
                        @Override
                        public void onFailure(int code, String msg) {
                            gotoActivity(LoginActivity.class);
                            toast(msg);
                        }

                        @Override
                        public void onSuccess(Object object) {
                            JSONObject root = (JSONObject) object;
                            try {
                                shareUtil.setStringValue("guid", root.getString("guid"));
                                shareUtil.setStringValue("name", root.getString("name"));
                                shareUtil.setStringValue("nickName", root.getString("nickname"));
                                shareUtil.setStringValue("khbh", root.getString("customerid"));
                                shareUtil.setIntValue("khxb", root.getInt("sex"));
                                // Only birthdate is optional. Any other missing field throws
                                // JSONException, which skips the writes after it and the
                                // navigation.
                                shareUtil.setStringValue("birthDay", root.optString("birthdate", "1985-05-05"));
                                shareUtil.setStringValue("mobile", root.getString("mobileno"));
                                shareUtil.setStringValue("photo", root.getString("photo"));
                                Calendar date = Calendar.getInstance();     //当前日期
                                // The server's exptime is in seconds from now. For example, 86400
                                // stores a time one day ahead, in milliseconds, which
                                // GuideActivity compares against the clock.
                                date.add(Calendar.SECOND, root.getInt("exptime"));     //当前日期加上过期时间
                                shareUtil.setLongValue("exptime", date.getTimeInMillis());     //加上过期时间以后的日期
                                gotoActivity(MainActivity.class);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    // A missing loginid ends here with a toast and no navigation.
                    toast(e.getMessage());
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the app already has a task and the launcher starts this activity again, it closes
        // at once, so the existing task is shown instead of the flow restarting.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_loading);
        loadingImage = (ImageView) findViewById(R.id.loadingImg);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//状态栏透明
        }
    }

    private void navigateNext() {
        // A stored version name that differs from the installed one sends the user through the
        // guide again, and the guide writes the new name. This includes the default 1.0.0 when
        // nothing was saved.
        if (!shareUtil.getStringValue("versionName", "1.0.0").equals(SFMobileUtil.getVersionName(this))) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gotoActivity(GuideActivity.class);
                    finish();
                }
            }, 2000);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> al = DataHelper.getAdvert(LoadingAty.this, cn.lanroren.anyhealthee.data.Constant.Advert_Home);
                    if (al != null) {
                        long time = System.currentTimeMillis();
                        // Uses the same throttle as GuideActivity. Key8_1 is the last showing in
                        // seconds and Key8 is the gap in hours, so the advert opens only once that
                        // many hours have passed or when no showing was recorded.
                        if (shareUtil.getLongValue("Key8_1", 0) == 0 || time / 1000 - shareUtil.getLongValue("Key8_1", 0) >= shareUtil.getIntValue("Key8", 0) * 3600) {
                            shareUtil.setLongValue("Key8_1", time / 1000);
                            Intent intent = new Intent(LoadingAty.this, AdvActivity.class);
                            intent.putExtra("MID", al.get("MID"));
                            intent.putExtra("ACT", al.get("ACT"));
                            startActivity(intent);
                        } else {
                            gotoActivity(MainActivity.class);
                        }
                    } else {
                        gotoActivity(MainActivity.class);
                    }
                    finish();
                }
            }, 2000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        shareUtil = new ShareUtil(this, "SFAnyhealthEE");
        handler = new Handler();
        Intent intent = getIntent();
        // A flag extra takes priority over the saved session and starts the server login.
        if (intent != null && intent.hasExtra("flag")) {
            loginWithFlag(intent.getStringExtra("flag"));
        } else {
            if (isLogin()) {
                navigateNext();
                return;
            } else {
                if (!shareUtil.getStringValue("versionName", "1.0.0").equals(SFMobileUtil.getVersionName(this))) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gotoActivity(GuideActivity.class);
                            finish();
                        }
                    }, 2000);
                    // Returning skips the finish below, so the activity stays until the delayed
                    // runnable finishes it. The logged-in branch returns for the same reason.
                    return;
                } else {
                    gotoActivity(LoginActivity.class);
                }
            }
        }
        // Reached by the flag branch right after the login calls are queued, and by the plain
        // login branch.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            // Dropping every pending runnable stops a delayed screen change from firing after the
            // user has left this screen.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
