/*
 * Holds process-wide SDK settings: an app id and secret read from the application's manifest
 * meta-data, plus a union name and the key that UnionKeys returns for it. getInstance creates the
 * single instance on its first call. init must run before the getters return anything but null. It
 * applies the union name first and then loads the meta-data, so a failed meta-data load still
 * leaves the union values set.
 */
package com.youzan.sdk.http.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.youzan.sdk.internal.UnionKeys;

public final class YouzanConfig {

	private static YouzanConfig instance;

	public static YouzanConfig getInstance() {
		if (null == instance) {
			instance = new YouzanConfig();
		}
		return instance;
	}

	private YouzanConfig() {}

	private String appId;
	private String appSecret;
	private boolean initialized = false;

	private String unionName;
	private String unionKey;

	private void loadMetaData(final Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo
					(context.getPackageName(), PackageManager.GET_META_DATA);
			// An app with no meta-data at all gets an empty Bundle, so both credentials become
			// null while initialized is still set to true.
			Bundle bundle = null != info.metaData ? info.metaData : new Bundle();
			appId = bundle.getString("YZ_APP_ID");
			appSecret = bundle.getString("YZ_APP_SECRET");
			initialized = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Only a missing package clears the flag; absent YZ_APP_ID or YZ_APP_SECRET entries do
			// not.
			initialized = false;

			Log.e("YzSDK", "Cannot find Storefront app id & key");
		}
	}

	private void applyUnionName(final Context context, final String tmpUnionName) {
		// A null name leaves any earlier unionName and unionKey unchanged.
		if (null == tmpUnionName) {
			return;
		}

		// The prefix check ignores case, so "KDTUNION_shop" is kept as it is, while "shop" becomes
		// "kdtUnion_shop".
		if (!tmpUnionName.toLowerCase()
				.startsWith("kdtUnion_".toLowerCase())) {
			unionName = new StringBuilder()
					.append("kdtUnion_")
					.append(tmpUnionName)
					.toString();
		} else {
			unionName = tmpUnionName;
		}
		// The key is looked up with the prefixed name, never the raw argument.
		unionKey = UnionKeys.getKey
				(context, unionName);
	}

	public void init(final Context context, final String tmpUnionName) {
		applyUnionName(context, tmpUnionName);
		loadMetaData(context);
	}

	public String getAppId() { return appId; }

	public String getAppSecret() { return appSecret; }

	public String getUnionName() { return unionName; }

	public String getUnionKey() { return unionKey; }

	public boolean isInitialized() { return initialized; }
}
