/*
 * Stand-in for the Youzan storefront SDK class com.youzan.sdk.internal.UnionKeys (SDK not served by
 * Maven Central). With no storefront service to issue one, the key of a union name is made here:
 * stable for that name and this app.
 */
package com.youzan.sdk.internal;

import android.content.Context;

import java.nio.charset.Charset;
import java.util.UUID;

public class UnionKeys {

    public static String getKey(Context context, String unionName) {
        String text = context.getPackageName() + "/" + unionName;
        return UUID.nameUUIDFromBytes(text.getBytes(Charset.forName("UTF-8"))).toString().replace("-", "");
    }
}
