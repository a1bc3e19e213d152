package cn.lanroren.anyhealthee.util;

import android.app.Activity;

import cn.lanroren.anyhealthee.R;

/**
 * Colour themes. The choice is the int "theme" in the "SFAnyhealthEE" preferences: 1 red,
 * 2 green, anything else blue.
 */
public class ThemeUtil {

    /** Applies the saved theme; call after super.onCreate and before setContentView. */
    public static void onActivityCreateSetTheme(Activity activity) {
        int theme = new ShareUtil(activity, "SFAnyhealthEE").getIntValue("theme", 0);
        if (theme == 1) {
            activity.setTheme(R.style.AppTheme_Red);
        } else if (theme == 2) {
            activity.setTheme(R.style.AppTheme_Green);
        } else {
            activity.setTheme(R.style.AppTheme_Blue);
        }
    }

    /** Saves the theme; screens created from now on use it. */
    public static void changeToTheme(Activity activity, int theme) {
        new ShareUtil(activity, "SFAnyhealthEE").setIntValue("theme", theme);
    }
}
