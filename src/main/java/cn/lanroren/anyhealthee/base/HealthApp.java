package cn.lanroren.anyhealthee.base;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: sets up the shared image loader the adapters use and the crash handler.
 */
public class HealthApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        Thread.setDefaultUncaughtExceptionHandler(new SFExceptionHandler(this));
        // Has the system create the app's own folder on external storage, under which
        // Constant.RootDir and the folders derived from it lie.
        getExternalFilesDir(null);
    }
}
