/*
 * Opens the FHP screen for a logged-in user and sends everyone else to the login screen. init must
 * run before Open because it sets up shared preferences and the application object. Open asks the
 * server for the user's records and starts FHPActivity with an IsFrist flag that depends on the
 * first record.
 */
package cn.lanroren.anyhealthee.modules.fhp_mg;

import android.content.Intent;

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

public class FHPModule implements Imodule {
    BaseActivity activity;
    private HealthApp app;
    ShareUtil shareUtil;

    public FHPModule(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void init() {
        shareUtil = new ShareUtil(activity, "SFAnyhealthEE");
        app = (HealthApp) activity.getApplication();
    }

    @Override
    public void unInit() {

    }

    @Override
    public void Open(String moduleName, int action) {
        // moduleName and action are ignored; only the login state decides which screen opens.
        if (activity.isLogin()) {
            checkAndOpenFhp();
        } else {
            activity.gotoActivity(LoginActivity.class);
        }
    }

    private void checkAndOpenFhp() {
        String jsonStr = "method=3312&iPGLB=7&guid=" + activity.getGUID();
        SFAccessQueue.getInstance().setOnJsonCall(activity, jsonStr, "", true, true, new ISFDataListener() {
            public void handleResponse(JSONObject json) {
                try {
                    JSONArray arr = json.getJSONArray("Value");
                    Intent intent = new Intent(activity, FHPActivity.class);
                    // IsFrist is false only when at least one record exists and the first record's
                    // JGBZ is not 4. For example, [{"JGBZ":2}] gives false, while an empty array
                    // or [{"JGBZ":4}] gives true.
                    if (arr.length() > 0 && arr.getJSONObject(0).getInt("JGBZ") != 4) {
                        intent.putExtra("IsFrist", false);
                    } else {
                        intent.putExtra("IsFrist", true);
                    }
                    activity.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    activity.toast("数据解析失败");
                }
            }

            @Override
            public void onSuccess(Object o) {
                handleResponse((JSONObject) o);
            }

            @Override
            public void onFailure(int i, String s) {
                activity.toast(s);
            }
        });
    }
}
