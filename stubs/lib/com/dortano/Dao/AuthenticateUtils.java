package com.dortano.Dao;

import com.dortano.common.Consts;
import com.dortano.handler.SN_MainHandler;
import com.dortano.utils.LogUtil;

import java.util.ArrayList;

/**
 * Stand-in for the Dortano BG-meter SDK's link to the vendor's authorisation server (SDK and
 * server not available). It always refuses: no token is stored (SCDataBaseUtils.isTokenValid
 * stays false), a meter's protobuf auth request gets no answer and uploads stay uncommitted. The
 * SDK's AccessKey/SecretKey are read from the manifest by SN_MainHandler.initSDK; no key is made
 * here and none would be accepted.
 */
public class AuthenticateUtils {
	private static final String TAG = "AuthenticateUtils";

	/**
	 * Token request for the plain (WL_1) protocol: refused, nothing is saved.
	 */
	public static void authHttpRequest() {
		LogUtil.log(TAG, refusal());
	}

	/**
	 * Token request for a meter's protobuf auth request (stamp = the request's sequence number):
	 * refused, so no AuthResponse is sent to the meter.
	 */
	public static void authHttpRequest(int stamp) {
		LogUtil.log(TAG, refusal() + " (request " + stamp + ")");
	}

	/**
	 * Upload of readings to the vendor's server: refused, so the rows keep isCommitServer false.
	 * The upload flag is cleared so the SDK's upload timer may try again later.
	 */
	public static void uploadDatas(ArrayList<?> datas) {
		LogUtil.log(TAG, refusal() + ": " + (datas == null ? 0 : datas.size()) + " readings not uploaded");
		SN_MainHandler.isUploadBusy = false;
	}

	private static String refusal() {
		if (Consts.AccessKey == null || Consts.AccessKey.length() == 0 || Consts.SecretKey == null
				|| Consts.SecretKey.length() == 0) {
			return "authorisation refused: no AccessKey/SecretKey";
		}
		return "authorisation refused: the vendor's server is not available";
	}
}
