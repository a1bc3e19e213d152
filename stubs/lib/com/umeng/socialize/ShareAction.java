/*
 * Stand-in for the Umeng social SDK class com.umeng.socialize.ShareAction (SDK not served by
 * Maven Central). No share board and no platform app: open() shares the media to the first
 * platform of the display list and completes through the listener the app passed (onStart, then
 * onResult); with no media it answers onError.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private Object media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        displayList = platforms != null ? platforms : new SHARE_MEDIA[0];
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        if (displayList.length == 0 || listener == null) {
            return;
        }
        SHARE_MEDIA platform = displayList[0];
        listener.onStart(platform);
        if (media == null) {
            listener.onError(platform, new IllegalStateException("nothing to share"));
        } else {
            listener.onResult(platform);
        }
    }
}
