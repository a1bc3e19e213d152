/*
 * Turns a registration response into a RegisterResult. It combines the response header, parsed by
 * SdkPrefs, with the youzan_user_id field, which optString turns into an empty string when it is
 * absent.
 */
package com.youzan.sdk.user;

import com.youzan.sdk.YouzanException;
import com.youzan.sdk.http.engine.QueryRequest;
import com.youzan.sdk.internal.SdkPrefs;

import org.json.JSONObject;

final class RegisterRequest extends QueryRequest {

	protected RegisterResult parseUser(final JSONObject json) throws YouzanException {
		RegisterResult result = new RegisterResult();
		result.header = SdkPrefs.parseHeader(getResponseHeader());
		result.youzanUserId = json.optString("youzan_user_id");
		return result;
	}

	@Override
	protected RegisterResult parseResponse(final JSONObject json) throws YouzanException {
		return parseUser(json);
	}
}
