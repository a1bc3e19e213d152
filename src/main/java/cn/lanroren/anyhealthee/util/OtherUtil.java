package cn.lanroren.anyhealthee.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.modules.walk.WalkModule;

/**
 * Step length and avatar helpers.
 */
public class OtherUtil {

    /** Step length in metres for a height in centimetres (the pedometer's table in WalkModule). */
    public static float computeStepLength(float height) {
        return WalkModule.computeStepLength(height);
    }

    /** Shows the avatar photoId (downloaded from Photo_URL) as a circle. */
    public static void setCirclePhoto(Context context, ImageView imageView, String guid, String photoId) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.mipmap.photo1)
                .showImageOnFail(R.mipmap.photo1)
                .displayer(new CircleBitmapDisplayer())
                .build();
        showPhoto(imageView, photoId, options);
    }

    /** Shows the avatar photoId (downloaded from Photo_URL) as it is. */
    public static void setPhoto(Context context, ImageView imageView, String guid, String photoId) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.mipmap.photo1)
                .showImageOnFail(R.mipmap.photo1)
                .build();
        showPhoto(imageView, photoId, options);
    }

    /** A user without a photo gets the default avatar instead of a request. */
    private static void showPhoto(ImageView imageView, String photoId, DisplayImageOptions options) {
        String url = (photoId == null || photoId.length() == 0) ? null : Constant.Photo_URL + "?id=" + photoId;
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
