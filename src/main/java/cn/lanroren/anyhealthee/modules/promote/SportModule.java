/*
 * Decides which exercise-plan screen to open for a logged-in user, in the same way as the diet
 * module. Open sends the user to login, or checkSportVip posts three batched calls whose JSON
 * array reply goes to hanleSportResult in request order. Membership comes from the first two
 * entries and plan presence from the third. The result opens the open-service screen, the
 * empty-scheme screen or the exercise screen. init sets shareUtil and app, which stay null before
 * it runs.
 */
package cn.lanroren.anyhealthee.modules.promote;

import android.content.Intent;

import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.HealthApp;
import cn.lanroren.anyhealthee.modules.Imodule;
import cn.lanroren.anyhealthee.modules.weight_mg.EmptyVipSchemeActivity;
import cn.lanroren.anyhealthee.modules.weight_mg.vip_scheme.OpenServiceActivity;
import cn.lanroren.anyhealthee.modules.weight_mg.vip_scheme.VipExerciseActivity;
import cn.lanroren.anyhealthee.sys.LoginActivity;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SportModule implements Imodule {
    ShareUtil shareUtil;
    BaseActivity activity;
    private HealthApp app;

    /**
     * Keeps the hosting activity for GUIDs, toasts, network calls and navigation.
     */
    public SportModule(BaseActivity activity) {
        this.activity = activity;
    }

    private void checkSportVip() {
        String mccode = activity.getGUID();
        String code = activity.getGUID();
        String eecode = activity.getGUID();
        // Two membership checks with iCJLB 21 and 22, then method 3821 with bGetLast=true; unlike
        // the diet request, no date is sent.
        String getRegStatusSt = "method=3713&iCJLB=21&" +
                "guid=" + mccode + "\r\n" +
                "method=3713&iCJLB=22&" +
                "guid=" + code + "\r\n" +
                "method=3821&" +
                "guid=" + eecode + "&" +
                "bGetLast=true";
        SFAccessQueue.getInstance().setOnJsonCall(activity, getRegStatusSt, "", true, true,
                new ISFDataListener() {
                    @Override
                    public void onSuccess(Object result) {
                        // A reply that is not a JSONArray throws ClassCastException here, outside
                        // the catch below.
                        JSONArray json = (JSONArray) result;
                        hanleSportResult(json);
                    }

                    @Override
                    public void onFailure(int error, String errorString) {
                        activity.toast(errorString);
                    }
                });
    }

    private void hanleSportResult(JSONArray jsonArray) {
        try {
            // Fewer than three entries, or a missing "Result" on the first two, throws
            // JSONException, which is printed and shown as a toast.
            JSONObject jsonObject_sport = jsonArray.getJSONObject(0);
            JSONObject jsonObject_exercise = jsonArray.getJSONObject(1);
            JSONObject jsonObject_record = jsonArray.getJSONObject(2);
            // url is set only when the first entry is not a success and its ErrCode is 3002.
            // optString returns an empty string, not null, when URL is absent, so any 3002 reply
            // makes url non-null.
            String url = null;
            boolean has = false;
            if (jsonObject_sport.getBoolean("Result")) {
                has = true;
            } else {
                if (jsonObject_sport.optInt("ErrCode") == 3002) {
                    url = jsonObject_sport.optString("URL");
                } else {
                    if (jsonObject_sport.optInt("ErrCode") == 3001) {
                        has = true;
                    }
                }
            }
            // The second check is read only when the first did not grant membership, and Result
            // true or ErrCode 3001 grants it.
            if (!has) {
                if (jsonObject_exercise.getBoolean("Result")) {
                    has = true;
                } else {
                    if (jsonObject_exercise.optInt("ErrCode") == 3001) {
                        has = true;
                    }
                }
            }
            if (!has) {
                //跳转到开通服务
                if (null == url) return;
                Intent intent = new Intent(activity, OpenServiceActivity.class);
                intent.putExtra("VipType", 22);
                activity.startActivity(intent);
                return;
            } else {
                // isSuccess starts true, so only ErrCode 2002 without a true Result opens the
                // empty-scheme screen; any other failure code still opens the exercise screen.
                boolean isSuccess = true;
                if (jsonObject_record.optBoolean("Result")) {
                    isSuccess = true;
                } else {
                    if (jsonObject_record.optInt("ErrCode") == 2002) {
                        isSuccess = false;
                    }
                }
                if (isSuccess) {
                    activity.gotoActivity(VipExerciseActivity.class);
                } else {
                    Intent intent = new Intent(activity, EmptyVipSchemeActivity.class);
                    // VipType 22 matches the iCJLB of the second check, as in the open-service
                    // branch.
                    intent.putExtra("VipType", 22);
                    activity.startActivity(intent);
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            activity.toast("数据解析失败");
        }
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
    public void Open(String url, int id) {
        // url and id are ignored; only login status decides the path.
        if (activity.isLogin()) {
            checkSportVip();
        } else {
            activity.gotoActivity(LoginActivity.class);
        }
    }
}
