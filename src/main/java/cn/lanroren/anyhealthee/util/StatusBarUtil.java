package cn.lanroren.anyhealthee.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar helpers: a transparent status bar over the title bar, dark status bar icons and the
 * status bar colour.
 */
public class StatusBarUtil {
    /** Dark status bar icons through the platform flag, available from Android 6.0. */
    private static final int TYPE_LIGHT_STATUS_BAR = 1;

    /** Which way dark status bar icons can be set here; 0 when they cannot. */
    public static int getSysType(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? TYPE_LIGHT_STATUS_BAR : 0;
    }

    /** Switches the status bar icons to dark; returns the type used, 0 when not possible. */
    public static int statusBarLightMode(Activity activity) {
        int type = getSysType(activity);
        if (type == TYPE_LIGHT_STATUS_BAR) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        return type;
    }

    /**
     * Makes the status bar transparent with the layout drawn under it (Android 4.4 and later).
     * With fitTitleBar the title bar grows by the status bar height and pads its content below it.
     */
    public static void transparencyBar(Activity activity, View titleBar, boolean fitTitleBar) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (fitTitleBar && titleBar != null) {
            int statusBarHeight = getStatusBarHeight(activity);
            ViewGroup.LayoutParams params = titleBar.getLayoutParams();
            if (params != null && params.height > 0) {
                params.height += statusBarHeight;
                titleBar.setLayoutParams(params);
            }
            titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + statusBarHeight,
                    titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        }
    }

    /**
     * Gives the status bar the colour colorRes, with the layout below it (Android 5.0 and later).
     * The title bar then needs no padding.
     */
    public static void setStatusBarColor(Activity activity, int colorRes, View titleBar) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    private static int getStatusBarHeight(Activity activity) {
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }
}
