/*
 * Decides which diet-plan screen to open for a logged-in user. Open sends the user to the login
 * screen when not logged in. Otherwise checkDietVip posts one batched request of three calls and
 * hands the JSON array reply to handleDietResult, which reads the entries in the same order as the
 * request lines. The first two entries decide membership and the third decides whether a plan
 * record exists. The outcome opens the open-service screen, the empty-scheme screen or the
 * seven-day diet screen.
 */
package cn.lanroren.anyhealthee.modules.promote;

import android.content.Intent;

import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.HealthApp;
import cn.lanroren.anyhealthee.modules.Imodule;
import cn.lanroren.anyhealthee.modules.weight_mg.EmptyVipSchemeActivity;
import cn.lanroren.anyhealthee.modules.weight_mg.vip_scheme.Data7DietActivity;
import cn.lanroren.anyhealthee.modules.weight_mg.vip_scheme.OpenServiceActivity;
import cn.lanroren.anyhealthee.sys.LoginActivity;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DietModule implements Imodule {
    /**
     * Set only in init and null until it runs; app below follows the same rule.
     */
    ShareUtil shareUtil;
    BaseActivity activity;
    private HealthApp app;

    /**
     * Keeps the hosting activity, which supplies GUIDs, toasts, network calls and navigation; init
     * is not called here.
     */
    public DietModule(BaseActivity activity) {
        this.activity = activity;
    }

    private void checkDietVip() {
        String mccode = activity.getGUID();
        String code = activity.getGUID();
        String eecode = activity.getGUID();
        // Today's date from the device clock, in year-month-day form, as the date argument of the
        // method 3811 line.
        String date = SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        // Three request lines joined by CRLF go out as one call: two membership checks that differ
        // only in iCJLB (11 and 12), then a method 3811 lookup for that date.
        String getRegStatusSt = "method=3713&iCJLB=11&" +
                "guid=" + mccode + "\r\n" +
                "method=3713&iCJLB=12&" +
                "guid=" + code + "\r\n" +
                "method=3811&" +
                "guid=" + eecode + "&" +
                "dtCJRQ=" + date;
        SFAccessQueue.getInstance().setOnJsonCall(activity, getRegStatusSt, "", true, true,
                new ISFDataListener() {
                    @Override
                    public void onSuccess(Object result) {
                        // The reply must be a JSONArray; any other type throws ClassCastException
                        // here instead of reaching the catch below.
                        JSONArray json = (JSONArray) result;
                        handleDietResult(json);
                    }

                    @Override
                    public void onFailure(int error, String errorString) {
                        // A failed call only shows the server's error text, and no screen opens.
                        activity.toast(errorString);
                    }
                });
    }

    private void handleDietResult(JSONArray jsonArray) {
        try {
            // A reply with fewer than three entries, or a first or second entry without "Result",
            // throws JSONException. It is printed and shown as a toast, and no screen opens.
            JSONObject jsonObject1 = jsonArray.getJSONObject(0);
            JSONObject jsonObject2 = jsonArray.getJSONObject(1);
            JSONObject jsonObject3 = jsonArray.getJSONObject(2);
            // Membership holds when a check returns Result true or ErrCode 3001, and the second
            // entry is read only if the first did not grant it; for example, a first entry of
            // {Result:false, ErrCode:3001} grants membership and the second is never read.
            boolean isVip = false;
            if (jsonObject1.getBoolean("Result")) {
                isVip = true;
            } else {
                if (jsonObject1.optInt("ErrCode") == 3002) {
                    jsonObject1.optString("URL");
                } else {
                    if (jsonObject1.optInt("ErrCode") == 3001) {
                        isVip = true;
                    }
                }
            }
            if (!isVip) {
                if (jsonObject2.getBoolean("Result")) {
                    isVip = true;
                } else {
                    if (jsonObject2.optInt("ErrCode") == 3001) {
                        isVip = true;
                    }
                }
            }
            if (!isVip) {
                //跳转到开通服务
                Intent intent = new Intent(activity, OpenServiceActivity.class);
                // Passes 12, the same value sent as iCJLB in the second check, as VipType.
                intent.putExtra("VipType", 12);
                activity.startActivity(intent);
                return;
            } else {
                // isSuccess starts true, so only ErrCode 2002 with a false or missing Result leads
                // to the empty-scheme screen; for example, {Result:false, ErrCode:5} still opens
                // the seven-day diet screen.
                boolean isSuccess = true;
                if (jsonObject3.optBoolean("Result")) {
                    isSuccess = true;
                } else {
                    if (jsonObject3.optInt("ErrCode") == 2002) {
                        isSuccess = false;
                    }
                }
                if (!isSuccess) {
                    Intent intent = new Intent(activity, EmptyVipSchemeActivity.class);
                    intent.putExtra("VipType", 12);
                    activity.startActivity(intent);
                    return;
                }
            }
            // Reached only for a member whose third entry did not report 2002.
            activity.gotoActivity(Data7DietActivity.class);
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
        // url and id are ignored; login status alone chooses between the membership check and the
        // login screen.
        if (activity.isLogin()) {
            checkDietVip();
        } else {
            activity.gotoActivity(LoginActivity.class);
        }
    }
}
