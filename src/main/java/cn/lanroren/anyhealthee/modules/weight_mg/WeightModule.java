/*
 * Entry point for the weight feature. init creates the preferences helper, and Open sends a
 * logged-out user to login or, for a logged-in user, checks the stored profile before choosing a
 * screen. The check batches the height and waist/hip queries. It opens PerfectWeightInfoActivity
 * while any of height, khxb, birthDay, waist or hip is missing, and WeightActivity otherwise. init
 * must run before Open, because loadWeightInfo reads shareUtil.
 */
package cn.lanroren.anyhealthee.modules.weight_mg;

import android.content.Intent;
import android.text.TextUtils;

import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.HealthApp;
import cn.lanroren.anyhealthee.modules.Imodule;
import cn.lanroren.anyhealthee.sys.LoginActivity;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeightModule implements Imodule {
	private HealthApp app;
	BaseActivity activity;
	ShareUtil shareUtil;

	public WeightModule(BaseActivity activity) {
		this.activity = activity;
	}

	private void loadWeightInfo() {
		String par = "method=2012&guid=" + activity.getGUID() + "&iSJLX=6&iGetType=6";
		par += "\r\nmethod=2012&guid=" + activity.getGUID() + "&iSJLX=8&iGetType=6";
		final int khxb = shareUtil.getIntValue("khxb", 0);
		final String birthDay = shareUtil.getStringValue("birthDay", "");
		SFAccessQueue.getInstance().setOnJsonCall(activity, par, "", true, true, new ISFDataListener() {
			@Override
			public void onSuccess(Object data) {
				handleArray((JSONArray) data);
			}

			// Failures are ignored, so Open then shows no screen at all.
			@Override
			public void onFailure(int errorCode, String msg) {
			}

			public void handleArray(JSONArray ja) {
				if (ja != null) {
					double height = 0;
					double waist = 0;
					double hip = 0;
					try {
						// Both entries are fetched before any value is assigned. A reply with
						// fewer than two objects therefore leaves all three at 0 and leads to the
						// completion screen.
						JSONObject jsonObject = ja.getJSONObject(0);
						JSONObject waistHipObject = ja.getJSONObject(1);
						height = jsonObject.optDouble("HEI", 0);
						waist = waistHipObject.optDouble("WAI", 0);
						hip = waistHipObject.optDouble("HIP", 0);
					} catch (JSONException e) {
						// 数据不完整时各项按 0 处理
					}
					if (height == 0 || khxb == 0 || TextUtils.isEmpty(birthDay) || waist == 0 || hip == 0) {
						Intent intent = new Intent(activity, PerfectWeightInfoActivity.class);
						// HEI is passed as a string and only when known, and KHXB only when
						// non-zero. Birthday, waist and hip are always passed, as 0 or empty when
						// missing.
						if (height != 0)
							intent.putExtra("HEI", String.valueOf(height));
						if (khxb != 0)
							intent.putExtra("KHXB", khxb);
						intent.putExtra("CSRQ", birthDay);
						intent.putExtra("WAI", waist);
						intent.putExtra("HIP", hip);
						activity.startActivity(intent);
					} else
						activity.gotoActivity(WeightActivity.class);
				}
			}

		});
	}

	@Override
	public void Open(String param, int type) {
		if (activity.isLogin())
			loadWeightInfo();
		else
			activity.gotoActivity(LoginActivity.class);
	}

	@Override
	public void init() {
		shareUtil = new ShareUtil(activity, "SFAnyhealthEE");
		app = (HealthApp) activity.getApplication();
	}

	@Override
	public void unInit() {

	}


}
