/*
 * Settings screen that routes taps on its rows to other screens, runs an in-app update check and
 * download, and logs the user out. One shared listener handles every click. The update row creates
 * an SFUpdateManager, either right away or from onRequestPermissionsResult once the runtime
 * permission is granted on Android M and newer, and its results come back through updateCallback.
 * Whether an update was found today is kept in the "SFAnyhealthEE" preferences under a
 * date-stamped key, which onResume rebuilds and refreshUpdateState reads to redraw the update row.
 * Logging out calls the server first, and only on success clears the stored profile, local data
 * and services before returning to login.
 */
package cn.lanroren.anyhealthee.sys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.LocalService;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.util.PermissionsUtil;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.update.SFUpdateCallback;
import cn.lanroren.base.update.SFUpdateManager;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.notification.NotificationUtils;

import com.umeng.analytics.MobclickAgent;
import com.youzan.sdk.YouzanSDK;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * function 设置界面
 */
public class SysSetActivity extends BaseActivity {
    private ImageView imgBack;
    private TextView txtTitle;

    private Button btnExit;

    private RelativeLayout layoutNotify;
    private RelativeLayout layoutAbout;
    private RelativeLayout layoutAccountSecurity;
    private RelativeLayout layoutChkNew;

    private TextView txtChkNew, txtNewFlag, txtVersion;
    private View cutLine;

    /**
     * Horizontal download dialog, null until the first accepted update; a new one is created on
     * each positive click and it is dismissed when the download finishes.
     */
    ProgressDialog progressDialog;

    private ShareUtil shareUtil;// 用户相关的配置文件
    /**
     * Rebuilt in onResume from the current date, so a stored flag stops applying once the date
     * changes; the values written are "1" when an update was found and "0" when none was.
     */
    private String todayCheckKey;// Key为日期+"CheckNew"，一天检测一次

    // 判断加入了权限后申请启用升级SDK
    SFUpdateManager updateManager;
    /**
     * Receives every result from updateManager, and several callbacks call updateManager again, so
     * the field must already hold the manager that reports to them; the click and permission paths
     * assign it before calling checkUpdate.
     */
    SFUpdateCallback updateCallback = new SFUpdateCallback() {

        // 1检查完成(有无新版本,新版本名称,新版本更新信息)
        @Override
        public void checkUpdateCompleted(Boolean hasUpdate,
                                         final String versionName, String updateInfo) {
            // With an update, the message is the server's update notes, a blank line, then the
            // fixed prompt; when the notes are empty only the prompt is shown.
            if (hasUpdate) {
                StringBuilder dialogMsg = new StringBuilder();
                if (!TextUtils.isEmpty(updateInfo)) {
                    dialogMsg.append(updateInfo).append("\n\n");
                }
                dialogMsg.append(getText(R.string.dialog_update_msg2)
                        .toString());
                DialogUtil.showAlertDialog(SysSetActivity.this,
                        R.mipmap.ic_launcher,
                        (String) getText(R.string.dialog_update_msg)
                                + versionName, dialogMsg.toString(), true,
                        true, true, new AlertDialogFragment.DialogOnClickListener() {

                            // Declining still marks today's key "1" and stores the offered
                            // version, so the row switches to the update-available label at once
                            // and keeps it until the date changes.
                            @Override
                            public void onNegativeClick() {
                                shareUtil.setStringValue(todayCheckKey, "1");// 今天已检查过更新了
                                shareUtil.setStringValue("versionName", versionName);// 设置最新版本号
                                refreshUpdateState();
                            }

                            // Accepting opens a non-cancelable horizontal dialog with max 100
                            // before starting the download, so downloadProgressChanged has a
                            // dialog to update; the row labels are redrawn on the next
                            // refreshUpdateState, such as in onResume.
                            @Override
                            public void onPositiveClick() {
                                // 显示下载框
                                progressDialog = new ProgressDialog(
                                        SysSetActivity.this,
                                        R.style.DefaultDialog_style);
                                progressDialog
                                        .setMessage(getText(R.string.dialog_downloading_msg));
                                progressDialog.setIndeterminate(false);
                                progressDialog
                                        .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                progressDialog.setMax(100);
                                progressDialog.setProgress(0);
                                progressDialog.setCancelable(false);
                                progressDialog.show();

                                // 开始下载
                                updateManager.downloadPackage();
                                // 今天已检查过更新了,设置最新版本号
                                shareUtil.setStringValue(todayCheckKey, "1");
                                shareUtil.setStringValue("versionName",
                                        versionName);
                            }
                        });
            } else {
                // Storing "0" makes refreshUpdateState show the plain check label and clear the
                // version text.
                shareUtil.setStringValue(todayCheckKey, "0");// 今天没有最新版本
                toast(R.string.LastVersion);
                refreshUpdateState();
            }
        }

        @Override
        public void noInternet() {
            // 无法连接网络，请检查网络连接状态！
            toast(R.string.Net_message);
        }

        @Override
        public void checkUpdateError() {
        }

        // 2下载完成
        @Override
        public void downloadCompleted(Boolean success, CharSequence result) {
            // The dialog is closed whatever the outcome, before either installing or offering a
            // retry.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (success) {
                // 开始安装升级包
                updateManager.update();
            } else {
                // On failure, the positive button calls downloadPackage again on the same manager.
                DialogUtil.showAlertDialog(SysSetActivity.this,
                        R.mipmap.ic_launcher,
                        (String) getText(R.string.dialog_error_title),
                        (String) getText(R.string.dialog_downfailed_msg),
                        true,
                        true,
                        true,
                        new AlertDialogFragment.DialogOnClickListener() {

                            @Override
                            public void onNegativeClick() {
                            }

                            @Override
                            public void onPositiveClick() {
                                updateManager.downloadPackage();

                            }
                        });
            }
        }

        @Override
        public void downloadProgressChanged(int progress) {
            // Progress goes straight into a dialog whose max is 100, so it is read as a
            // percentage; calls after the dialog is dismissed are ignored.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setProgress(progress);
            }
        }

        @Override
        public void downloadCanceled() {

        }
    };

    /**
     * Single listener for every tappable view, dispatched by view id; ids not listed here do
     * nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imgBack) {
                finish();
            } else if (view.getId() == R.id.relNotify) {
                gotoActivity(NotifySetActivity.class);
            } else if (view.getId() == R.id.relAccountSecurity) {
                // 帐号与安全
                gotoActivityWithAuth(AccountSecurityActivity.class, null);
            } else if (view.getId() == R.id.relAbout) {// 关于
                gotoActivity(AboutActivity.class);
            } else if (view.getId() == R.id.relFeedBack) {
                gotoActivity(FeedBackActivity.class);
            } else if (view.getId() == R.id.relTheme) {
                gotoActivity(ThemeActivity.class);
            } else if (view.getId() == R.id.relChkNew) {// 检查新版本
                // On Android M and newer, request code 8 is handed to PermissionsUtil; if it
                // reports that the permission is not yet held, the click ends here and
                // onRequestPermissionsResult continues the check. Without a connection, the click
                // also ends silently.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionsUtil.requestActivityPermission(SysSetActivity.this,
                            8)) {
                        if (SFMobileUtil.isConn(SysSetActivity.this)) {
                            updateManager = new SFUpdateManager(SysSetActivity.this,
                                    updateCallback, "SFAnyhealthEE.apk",
                                    "cn.lanroren.anyhealthee");
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    if (SFMobileUtil.isConn(SysSetActivity.this)) {
                        updateManager = new SFUpdateManager(SysSetActivity.this,
                                updateCallback, "SFAnyhealthEE.apk",
                                "cn.lanroren.anyhealthee");
                    } else {
                        return;
                    }
                }

                // 更新升级包渠道
                updateManager.checkUpdate("20");
            } else if (view.getId() == R.id.btnExit) {
                // Logout request carrying method 2009 and the current guid; local sign-out happens
                // only in onSuccess. On failure, the server's error text is toasted and the user
                // stays signed in.
                String url = "method=2009&guid=" + getGUID();
                // 传入json请求参数
                SFAccessQueue.getInstance().setOnJsonCall(SysSetActivity.this, url,
                        "", true, true, new ISFDataListener() {
                            @Override
                            public void onSuccess(Object obj) {
                                handleResponse((JSONObject) obj);
                            }

                            @Override
                            public void onFailure(int status, String error) {
                                toast(error);
                            }

                            // The response body is not read. Profile preferences go back to
                            // defaults (khbh "0" and a fixed birthday), step data is dropped, push
                            // is unbound, stored modules and conversations are cleared,
                            // LocalService is stopped, and the Youzan and Umeng SDKs sign out;
                            // then exit(true) runs and the login screen opens. An exception stops
                            // the remaining steps and is only printed.
                            public void handleResponse(JSONObject json) {
                                try {
                                    shareUtil.setStringValue("guid", "");// 登录参数
                                    shareUtil.setStringValue("name", "");// 名字
                                    shareUtil.setStringValue("nickName", "");// 呢称
                                    shareUtil.setStringValue("photo", "");// 照片
                                    shareUtil.setStringValue("khbh", "0");// 客户编号
                                    shareUtil.setStringValue("birthDay", "1985-05-05");// 生日
                                    shareUtil.setStringValue("mobile", "");// 移动电话

                                    shareUtil.clearShareAtKey("EverydayStep");
                                    // 解绑百度推送
                                    NotificationUtils.unBindBDNotify(getBaseContext());

                                    // 如果退出了，把保存的所有任务清除
                                    DataHelper.clearModule(SysSetActivity.this, true);
                                    // 删除聊天记录
                                    DataHelper.deleteConversation(SysSetActivity.this,
                                            null);
                                    // 退出了计步服务
                                    Intent serviceintent = new Intent(
                                            SysSetActivity.this,
                                            LocalService.class);
                                    stopService(serviceintent);

                                    // 用户退出
                                    YouzanSDK.userLogout(SysSetActivity.this);

                                    MobclickAgent.onProfileSignOff(); // 统计用户信息

                                    // 更改界面
                                    exit(true);
                                    gotoActivity(LoginActivity.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        }
    };

    /***
     * @Description:更新升级界面状态
     */
    private void refreshUpdateState() {
        // The "0" default makes a missing key, as on the first visit of a day, show the check
        // label; only "1" shows the new-version flag and the stored versionName, which falls back
        // to "1.0.0".
        if (shareUtil.getStringValue(todayCheckKey, "0").equals("1")) {
            txtChkNew.setText(R.string.UpdateNew);
            txtNewFlag.setVisibility(View.VISIBLE);
            txtVersion.setText(shareUtil.getStringValue("versionName", "1.0.0"));
        } else {
            txtChkNew.setText(R.string.CheckNew);
            txtNewFlag.setVisibility(View.GONE);
            txtVersion.setText("");
        }
    }

    /**
     * Binds every row to onClickListener. The logout button and its divider are shown only when
     * isLogin() is true at creation time, and this is not re-evaluated on resume.
     */
    private void initViews() {
        // 返回按钮
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(onClickListener);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.Sysset);

        layoutNotify = (RelativeLayout) findViewById(R.id.relNotify);
        layoutNotify.setOnClickListener(onClickListener);

        layoutAccountSecurity = (RelativeLayout) findViewById(R.id.relAccountSecurity);
        layoutAccountSecurity.setOnClickListener(onClickListener);

        layoutAbout = (RelativeLayout) findViewById(R.id.relAbout);
        layoutAbout.setOnClickListener(onClickListener);
        findViewById(R.id.relFeedBack).setOnClickListener(onClickListener);
        findViewById(R.id.relTheme).setOnClickListener(onClickListener);

        // 检查新的版本
        layoutChkNew = (RelativeLayout) findViewById(R.id.relChkNew);
        layoutChkNew.setOnClickListener(onClickListener);

        txtChkNew = (TextView) findViewById(R.id.txtChkNew);
        txtNewFlag = (TextView) findViewById(R.id.txtNewFlag);
        txtVersion = (TextView) findViewById(R.id.txtVersion);

        cutLine = findViewById(R.id.vCutLine);

        btnExit = (Button) findViewById(R.id.btnExit);
        btnExit.setOnClickListener(onClickListener);

        if (isLogin()) {
            cutLine.setVisibility(View.VISIBLE);
            btnExit.setVisibility(View.VISIBLE);
        } else {
            cutLine.setVisibility(View.GONE);
            btnExit.setVisibility(View.GONE);
        }
    }

    /**
     * ThemeUtil runs before setContentView, so any theme it sets is in effect when the layout
     * inflates; shareUtil is created before initViews, and so before any click or callback can
     * read it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 切换主题
        ThemeUtil.onActivityCreateSetTheme(this);
        shareUtil = new ShareUtil(this, "SFAnyhealthEE");
        setContentView(R.layout.activity_sysset);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        initViews();
    }

    /**
     * PermissionsUtil decides from the request code and grant results whether to proceed; on
     * success this repeats the click path's connectivity check and starts the same check on
     * channel "20", and without a connection it does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (PermissionsUtil.requestPermissionsResult(SysSetActivity.this, requestCode,
                permissions,
                grantResults, "")) {
            // 获得权限后检查新版本
            if (SFMobileUtil.isConn(SysSetActivity.this)) {
                updateManager = new SFUpdateManager(SysSetActivity.this,
                        updateCallback, "SFAnyhealthEE.apk",
                        "cn.lanroren.anyhealthee");
                updateManager.checkUpdate("20");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on every resume so that returning to the screen on a new day reads a fresh
        // key: the date as eight digits in yyyyMMdd order followed by "CheckNew".
        todayCheckKey = SFDateUtil.getStringByFormat(Calendar.getInstance()
                .getTime(), "yyyyMMdd") + "CheckNew";
        refreshUpdateState();
    }

    protected void synchStepDataBase() {

    }

    /**
     * Sends url as a JSON request. On success it shows a notice built from the response's "Value"
     * field (empty when absent) between two fixed strings, and both dialog buttons do nothing; on
     * failure it toasts the error.
     */
    protected void inviteSuccess(String url) {
        // 传入json请求参数
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "",
                true, true, new ISFDataListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        handleResponse((JSONObject) obj);
                    }

                    @Override
                    public void onFailure(int status, String error) {
                        toast(error);
                    }

                    public void handleResponse(JSONObject json) {
                        try {
                            String msg = "\u9080\u8bf7\u597d\u53cb\u6210\u529f\uff0c\u83b7\u5f97"
                                    + json.optString("Value", "") + "\u79ef\u5206";

                            DialogUtil.showAlertDialog(SysSetActivity.this,
                                    R.mipmap.ic_launcher,
                                    "\u63d0\u793a", msg,
                                    true, true, false,
                                    new AlertDialogFragment.DialogOnClickListener() {
                                        @Override
                                        public void onNegativeClick() {
                                        }

                                        @Override
                                        public void onPositiveClick() {
                                        }
                                    });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
