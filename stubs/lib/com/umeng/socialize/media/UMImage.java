/*
 * Stand-in for the Umeng social SDK class com.umeng.socialize.media.UMImage (SDK not served by
 * Maven Central): holds the image the app shares, either a bitmap or a drawable resource.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    private final Bitmap bitmap;
    private final int resId;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        this.bitmap = null;
        this.resId = resId;
    }
}
