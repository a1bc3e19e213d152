package cn.lanroren.anyhealthee.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import cn.lanroren.anyhealthee.sys.LoginActivity;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.StatusBarUtil;

/**
 * Base of the app's screens: session token, login state, toasts, navigation, the immersive
 * title bar and closing every open screen at once.
 */
public class BaseActivity extends AppCompatActivity {
    /** Every BaseActivity that is created and not yet destroyed, oldest first. */
    private static final List<Activity> activities = new ArrayList<Activity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities.add(this);
    }

    @Override
    protected void onDestroy() {
        activities.remove(this);
        super.onDestroy();
    }

    /** Session token of the logged-in user, "" when there is none. */
    public String getGUID() {
        return new ShareUtil(this, "SFAnyhealthEE").getStringValue("guid", "");
    }

    /** True when a session token is stored and its expiry time (epoch ms) is still ahead. */
    public boolean isLogin() {
        ShareUtil shareUtil = new ShareUtil(this, "SFAnyhealthEE");
        if (TextUtils.isEmpty(shareUtil.getStringValue("guid", ""))) {
            return false;
        }
        return System.currentTimeMillis() < shareUtil.getLongValue("exptime", 0);
    }

    public void toast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void toast(final int resId) {
        toast(getString(resId));
    }

    /** Lets the layout run under a transparent status bar and pads the title bar below it. */
    public void setImmerseLayout(View titleBar) {
        StatusBarUtil.transparencyBar(this, titleBar, true);
    }

    public void gotoActivity(Class<?> c) {
        startActivity(new Intent(this, c));
    }

    /** Opens c with the extras when logged in, otherwise the login screen. */
    public void gotoActivityWithAuth(Class<?> c, Bundle extras) {
        if (!isLogin()) {
            gotoActivity(LoginActivity.class);
            return;
        }
        Intent intent = new Intent(this, c);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    /**
     * Finishes every open screen, this one included. With logout true the session ends as well:
     * the stored token and its expiry time are removed, so isLogin() is false afterwards.
     */
    public void exit(boolean logout) {
        if (logout) {
            ShareUtil shareUtil = new ShareUtil(this, "SFAnyhealthEE");
            shareUtil.setStringValue("guid", "");
            shareUtil.clearShareAtKey("exptime");
        }
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
