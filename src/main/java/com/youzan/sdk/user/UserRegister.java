/*
 * Registers the app's user with a remote buyer endpoint, keeps the session it returns, and clears
 * that session on demand. register posts the user fields; on success it saves the returned user id
 * and header through SdkPrefs before notifying the caller. When both a Callback and an OnRegister
 * listener are given, only the Callback is notified.
 */
package com.youzan.sdk.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.youzan.sdk.Callback;
import com.youzan.sdk.YouzanLog;
import com.youzan.sdk.YouzanUser;
import com.youzan.sdk.http.engine.OnQuery;
import com.youzan.sdk.http.engine.OnRegister;
import com.youzan.sdk.http.engine.QueryError;
import com.youzan.sdk.internal.SdkPrefs;

public final class UserRegister {

	public static void clearSession(final Context context) {
		SdkPrefs.init(context);
		// Stored prefs and the in-memory user are cleared together, so neither outlives the other.
		SdkPrefs.clear();
		CurrentUser.getInstance().setUser(null);
	}

	public static void register(final Context context, final YouzanUser user, final Callback callback, final OnRegister listener) {
		new RegisterRequest()
				.url("https://wap.store.example/v2/buyer/union/index.json")
				.put("user_id", user.getUserId())
				.put("user_name", user.getUserName())
				.put("telephone", user.getTelephone())
				.put("avatar", user.getAvatar())
				.put("gender", user.getGender())
				.put("nick_name", user.getNickName())
				.put("customer_type", user.getCustomerType())
				.post(new OnQuery(){

					public void handleResult(final RegisterResult result) {
						// An empty or missing id skips saving the id, but the header is saved in
						// every case.
						if (!TextUtils.isEmpty(result.youzanUserId)) {
							SdkPrefs.save
									(context, SdkPrefs.fromUserId
											(result.youzanUserId));
						}
						SdkPrefs.save(context, result.header);

						if (callback != null) {
							callback.onCallback();
						} else if (listener != null) {
							listener.onSuccess();
						} else {
							YouzanLog.i("register storefront user callback is null");
						}
					}

					@Override
					public void onFailed(final QueryError error) {
						Log.e("YzSDK", error.getMsg());
						// The Callback gets the same onCallback on failure as on success, so it
						// cannot tell the two apart.
						if (callback != null) {
							callback.onCallback();
							return;
						}

						if (listener != null) {
							// Only code 10500 reaches listener.onFailed, as a new error that
							// carries just the message; any other failure is reported to the
							// listener as success.
							if (10500 == error.getCode()) {
								listener.onFailed(new QueryError(error.getMsg()));
							} else {
								listener.onSuccess();
							}
						} else {
							YouzanLog.i("register storefront user callback is null");
						}
					}

					@Override
					public void onSuccess(final Object result) {
						// The cast relies on RegisterRequest.parseResponse returning a
						// RegisterResult.
						handleResult((RegisterResult) result);
					}
				});
	}
}
