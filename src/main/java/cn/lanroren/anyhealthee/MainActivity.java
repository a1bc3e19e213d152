/*
 * Runs the main screen: three tab fragments share the frameMain container and are switched by
 * hiding and showing, never by replacing. The fragments array, TAGS and tabButtons all use the
 * same index per tab, and after recreation the tabs are found again by tag and the saved tab index
 * is restored. checkUpdate looks for a new version at most once a day, keyed by date in ShareUtil,
 * and updateCallback drives the offer dialog, the download progress and the install or retry.
 * Answers to permission request code 8 are passed on to the doctor tab.
 */
package cn.lanroren.anyhealthee;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.LocalService;
import cn.lanroren.anyhealthee.conver.FirstFragment;
import cn.lanroren.anyhealthee.doctor.DocFragment;
import cn.lanroren.anyhealthee.me.MeFragment;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.update.SFUpdateCallback;
import cn.lanroren.base.update.SFUpdateManager;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.Calendar;

/**
 * Main screen: hosts the home, doctor and me tabs in one container and switches them by
 * hide/show. Started single-task; on creation it starts the step counting LocalService.
 */
public class MainActivity extends BaseActivity {
    /**
     * Indexed like fragments and tabButtons; the tags are also used to find fragments after
     * recreation, so changing or reordering them breaks restore.
     */
    private static final String[] TAGS = {"first", "doc", "me"};

    private Button[] tabButtons;
    /**
     * Each slot is null until its tab is first shown, then filled by showTab or by the tag lookup
     * in onCreate.
     */
    private Fragment[] fragments = new Fragment[3];
    /**
     * Saved under "currentTab" in onSaveInstanceState and read back in onCreate.
     */
    private int currentTab = 0;

    private ShareUtil shareUtil;
    /**
     * Set by checkUpdate before the check starts, so the callback writes to the same day's key.
     */
    private String todayCheckKey;// Key为日期+"CheckNew"，一天检测一次

    /**
     * Created only when the user accepts the download, which is why the download callbacks check
     * it for null.
     */
    ProgressDialog progressDialog;
    /**
     * Only built in checkUpdate when a connection exists, and reused by the retry in
     * downloadCompleted.
     */
    SFUpdateManager updateManager;
    /**
     * Same flow as the settings screen: a found version is offered in a dialog, accepting
     * downloads and installs it. Every result writes today's key, "1" found, "0" none.
     */
    SFUpdateCallback updateCallback = new SFUpdateCallback() {

        @Override
        public void checkUpdateCompleted(Boolean hasUpdate,
                                         final String versionName, String updateInfo) {
            if (hasUpdate) {
                StringBuilder dialogMsg = new StringBuilder();
                if (!TextUtils.isEmpty(updateInfo)) {
                    dialogMsg.append(updateInfo).append("\n\n");
                }
                // The message is the optional update info, then a blank line, then the fixed
                // prompt.
                dialogMsg.append(getText(R.string.dialog_update_msg2).toString());
                DialogUtil.showAlertDialog(MainActivity.this,
                        R.mipmap.ic_launcher,
                        (String) getText(R.string.dialog_update_msg)
                                + versionName, dialogMsg.toString(), true,
                        true, true, new AlertDialogFragment.DialogOnClickListener() {

                            @Override
                            public void onNegativeClick() {
                                // Declining still writes the key, so checkUpdate does not offer
                                // the update again today; the offered version name is stored too.
                                shareUtil.setStringValue(todayCheckKey, "1");
                                shareUtil.setStringValue("versionName", versionName);
                            }

                            @Override
                            public void onPositiveClick() {
                                // The dialog is not cancelable and runs 0 to 100, matching the
                                // values sent to downloadProgressChanged.
                                progressDialog = new ProgressDialog(MainActivity.this,
                                        R.style.DefaultDialog_style);
                                progressDialog.setMessage(getText(R.string.dialog_downloading_msg));
                                progressDialog.setIndeterminate(false);
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                progressDialog.setMax(100);
                                progressDialog.setProgress(0);
                                progressDialog.setCancelable(false);
                                progressDialog.show();

                                // The download starts after the dialog is shown, so the first
                                // progress updates find it showing.
                                updateManager.downloadPackage();
                                shareUtil.setStringValue(todayCheckKey, "1");
                                shareUtil.setStringValue("versionName", versionName);
                            }
                        });
            } else {
                // checkUpdate only tests whether the key exists, so "0" also stops further checks
                // today.
                shareUtil.setStringValue(todayCheckKey, "0");// 今天没有最新版本
            }
        }

        @Override
        public void noInternet() {
            // No key is written here, so a later checkUpdate call the same day tries again.
            toast(R.string.Net_message);
        }

        // This also writes no key, so the next call retries.
        @Override
        public void checkUpdateError() {
        }

        @Override
        public void downloadCompleted(Boolean success, CharSequence result) {
            // The dialog is closed before either outcome is handled.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (success) {
                updateManager.update();
            } else {
                DialogUtil.showAlertDialog(MainActivity.this,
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
                                // The retry uses the same manager; the progress dialog has already
                                // been dismissed, so downloadProgressChanged skips its updates.
                                updateManager.downloadPackage();
                            }
                        });
            }
        }

        @Override
        public void downloadProgressChanged(int progress) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setProgress(progress);
            }
        }

        @Override
        public void downloadCanceled() {
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Maps each button id to the tab index used by fragments and TAGS.
            if (view.getId() == R.id.btnHome) {
                showTab(0);
            } else if (view.getId() == R.id.btnDoctor) {
                showTab(1);
            } else if (view.getId() == R.id.btnMe) {
                showTab(2);
            }
        }
    };

    /**
     * Checks the server for a newer version, at most once a day; the caller has already been
     * granted storage access (permission code 8).
     */
    public void checkUpdate() {
        // The key is the date in yyyyMMdd form followed by "CheckNew", so it changes at midnight.
        todayCheckKey = SFDateUtil.getStringByFormat(Calendar.getInstance()
                .getTime(), "yyyyMMdd") + "CheckNew";
        if (shareUtil.hasValue(todayCheckKey)) {
            return;
        }
        // With no connection, no manager is built and no key is written.
        if (SFMobileUtil.isConn(MainActivity.this)) {
            updateManager = new SFUpdateManager(MainActivity.this,
                    updateCallback, "SFAnyhealthEE.apk",
                    "cn.lanroren.anyhealthee");
            // 更新升级包渠道
            updateManager.checkUpdate("20");
        }
    }

    /**
     * Any index other than 0 or 1 gives MeFragment.
     */
    private Fragment newFragment(int index) {
        if (index == 0) {
            return new FirstFragment();
        } else if (index == 1) {
            return new DocFragment();
        } else {
            return new MeFragment();
        }
    }

    /** Shows tab index, adding its fragment the first time, and hides the others. */
    private void showTab(int index) {
        // All other tabs are hidden in the same transaction, so at most one tab is visible.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i != index && fragments[i] != null) {
                transaction.hide(fragments[i]);
            }
        }
        // A tab is added with its tag on its first visit; this is what makes the tag lookup in
        // onCreate work.
        if (fragments[index] == null) {
            fragments[index] = newFragment(index);
            transaction.add(R.id.frameMain, fragments[index], TAGS[index]);
        } else {
            transaction.show(fragments[index]);
        }
        // Allowing state loss lets a tab switch commit even after the state has been saved; such a
        // switch is not kept in the saved state.
        transaction.commitAllowingStateLoss();
        currentTab = index;
        for (int i = 0; i < tabButtons.length; i++) {
            tabButtons[i].setSelected(i == index);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 切换主题
        ThemeUtil.onActivityCreateSetTheme(this);
        // shareUtil must exist before checkUpdate or the update callback run.
        shareUtil = new ShareUtil(this, "SFAnyhealthEE");
        setContentView(R.layout.activity_main);
        // The order must match the tab indexes that showTab uses to set the selected state.
        tabButtons = new Button[]{(Button) findViewById(R.id.btnHome),
                (Button) findViewById(R.id.btnDoctor), (Button) findViewById(R.id.btnMe)};
        for (Button button : tabButtons) {
            button.setOnClickListener(onClickListener);
        }
        // Without this lookup, showTab would add a second copy of a restored fragment over the one
        // the manager already re-added.
        if (savedInstanceState != null) {
            // The fragment manager has restored the tabs already; take them back by tag.
            FragmentManager manager = getSupportFragmentManager();
            for (int i = 0; i < TAGS.length; i++) {
                fragments[i] = manager.findFragmentByTag(TAGS[i]);
            }
            currentTab = savedInstanceState.getInt("currentTab", 0);
        }
        // This runs after tabButtons is set, because showTab updates their selected state.
        showTab(currentTab);
        // 启动计步服务
        startService(new Intent(this, LocalService.class));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentTab", currentTab);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Answers to the tabs' own requests go on to them here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The doctor tab asks for code 8 through this activity once code 4 is granted; its
        // handler carries on from there.
        if (requestCode == 8 && fragments[1] != null) {
            // Only code 8 is forwarded, and only after the doctor tab has been created.
            fragments[1].onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
