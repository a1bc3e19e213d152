package cn.lanroren.control.imageloader;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * A bitmap drawn as a circle without a stroke; Universal Image Loader's circle drawable.
 */
public class SFCircleDrawable extends CircleBitmapDisplayer.CircleDrawable {
    public SFCircleDrawable(Bitmap bitmap) {
        super(bitmap, null, 0);
    }
}
