package cn.lanroren.anyhealthee.base;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cn.lanroren.control.fragment.DialogUtil;

/**
 * The application: sets up the shared image loader the adapters use and the crash handler.
 */
public class HealthApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        Thread.setDefaultUncaughtExceptionHandler(new SFExceptionHandler(this));
        // Dialogs shown from a view find their screen among the activities followed from here on.
        DialogUtil.followActivities(this);
        // Has the system create the app's own folder on external storage, under which
        // Constant.RootDir and the folders derived from it lie.
        getExternalFilesDir(null);
    }
}
