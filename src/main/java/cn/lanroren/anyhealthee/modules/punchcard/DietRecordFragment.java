/*
 * Shows the diet page inside PunchCardActivity: a record count, a nutrition-analysis button, page
 * tabs and two ways to punch in a meal. The host pushes updates through the Handler registered in
 * onAttach, and the handler also copies the host's current date into date. The punch-in screens
 * and the analysis request all use that date. The analysis path fetches the day's meals, flattens
 * them into one string and opens the analysis screen. A text punch-in returns through
 * onActivityResult to refresh the host and show a points prompt. The host must be a
 * PunchCardActivity, since several paths cast to it.
 */
package cn.lanroren.anyhealthee.modules.punchcard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.me.diet_exercise.TrophicAnalysisActivity;
import cn.lanroren.anyhealthee.model.DietData;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class DietRecordFragment extends Fragment {

    private BaseActivity activity;
    private ShareUtil shareUtil;
    private DietData dietData;
    private TextView recordCountView;
    private TextView analysisView;
    private Gson gson;
    /**
     * Replaced with the parsed list on each analysis reply.
     */
    private ArrayList<DietData.DietDataInfo> dietInfos = new ArrayList<DietData.DietDataInfo>();
    private String sslList;//营养分析的数据
    /**
     * Null until the first handler message arrives; it is then sent as RQ to both punch-in screens
     * and as dtSSRQ in the analysis request.
     */
    private String date;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // String.valueOf turns a null obj into the text "null", which keeps the analysis
            // button visible.
            recordCountView.setText(String.valueOf(msg.obj));
            date = ((PunchCardActivity) activity).txtDate.getText().toString();
            // Compares the shown text, so only an exact "0" hides the analysis button; "00" or
            // "null" leaves it visible.
            if (recordCountView.getText().toString().equals("0")) {
                analysisView.setVisibility(View.GONE);
            } else {
                analysisView.setVisibility(View.VISIBLE);
            }

        }
    };

    /**
     * Hands the handler to the host under index 0; a host of any other type throws
     * ClassCastException here.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        ((PunchCardActivity) context).setHandler(handler, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After onAttach, getContext is the host, so this cast succeeds whenever the cast in
        // onAttach did.
        activity = (BaseActivity) getContext();
        shareUtil = new ShareUtil(activity, "SFAnyhealthEE");
        gson = new Gson();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dietrecord, container, false);
        LinearLayout llFood = (LinearLayout) v.findViewById(R.id.llFood);
        LinearLayout llSport = (LinearLayout) v.findViewById(R.id.llSport);
        llFood.setOnClickListener(clickListener);
        llSport.setOnClickListener(clickListener);
        recordCountView = (TextView) v.findViewById(R.id.txtSSRL);
        analysisView = (TextView) v.findViewById(R.id.txt_Diet_Analysis);
        analysisView.setOnClickListener(clickListener);

        RelativeLayout rel_foodrecord_photo = (RelativeLayout) v.findViewById(R.id.rel_foodrecord_photo);
        rel_foodrecord_photo.setOnClickListener(clickListener);

        RelativeLayout rel_foodrecord_word = (RelativeLayout) v.findViewById(R.id.rel_foodrecord_word);
        rel_foodrecord_word.setOnClickListener(clickListener);

        return v;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dispatches on the clicked view's id; the two tabs call the host's getCrrentItem with
            // 0 for food and 1 for sport.
            if (view.getId() == R.id.txt_Diet_Analysis) {   //营养分析
                analyzeDiet();
            } else if (view.getId() == R.id.llFood) { //跳转到当前页面
                ((PunchCardActivity) activity).getCrrentItem(0);
            } else if (view.getId() == R.id.llSport) { //跳转到运动打卡页面
                ((PunchCardActivity) activity).getCrrentItem(1);
            } else if (view.getId() == R.id.rel_foodrecord_photo) { //打卡测量跳转
                // The photo punch-in gets Type 0 and the current date and is started without a
                // result, so nothing here reacts when it returns.
                Intent intent = new Intent(activity, PhotoPunchCardActivity.class);
                intent.putExtra("RQ", date);
                intent.putExtra("Type", 0);
                startActivity(intent);
            } else if (view.getId() == R.id.rel_foodrecord_word) {
                Intent intent = new Intent(activity, DietWordActivity.class);
                intent.putExtra("RQ", date);
                // Request code 1 is the only one onActivityResult acts on.
                startActivityForResult(intent, 1);
            }
        }
    };

    private void analyzeDiet() {
        String st = "method=2092&"
                + "guid=" + activity.getGUID() + "&"
                + "iVer=2&"
                + "iGetType=4&"
                + "dtSSRQ=" + date;
        // The progress dialog is removed in both paths: in onFailure, or at the start of
        // handleDietData on success.
        DialogUtil.showProgressDialog(activity, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(activity, st, "", true, true,
                new ISFDataListener() {
                    @Override
                    public void onSuccess(Object result) {
                        // The reply must be a JSONObject; another type throws ClassCastException.
                        handleDietData((JSONObject) result);
                    }

                    @Override
                    public void onFailure(int error, String errorString) {
                        DialogUtil.removeDialog(activity);
                        activity.toast(errorString);
                    }
                });
    }

    private void handleDietData(JSONObject jsonObject) {
        DialogUtil.removeDialog(activity);
        // Gson maps the reply into DietData by field name; each outer entry holds a meal code SSCB
        // and a list of items with CPID and SSSL.
        dietData = gson.fromJson(jsonObject.toString(), DietData.class);
        dietInfos = dietData.Value;
        StringBuilder sb = new StringBuilder();
        // Writes one "SSCB,CPID,SSSL;" group per item. For example, meal 1 with items (5,100) and
        // (7,50) gives "1,5,100;1,7,50;". A meal with no items adds nothing.
        for (int i = 0; i < dietInfos.size(); i++) {
            for (int j = 0; j < dietInfos.get(i).Value.size(); j++) {
                sb.append(dietInfos.get(i).SSCB);
                sb.append(",");
                sb.append(dietInfos.get(i).Value.get(j).CPID);
                sb.append(",");
                sb.append(dietInfos.get(i).Value.get(j).SSSL);
                sb.append(";");
            }

        }
        sslList = sb.toString();

        if (!TextUtils.isEmpty(sslList)) {
            // Non-empty output always ends with ";", so dropping the last character removes only
            // that separator, and the example becomes "1,5,100;1,7,50".
            sslList = sslList.substring(0, sslList.length() - 1);
            Intent intent = new Intent(activity, TrophicAnalysisActivity.class);
            intent.putExtra("SSLIST", sslList);
            intent.putExtra("Title", "膳食分析");
            startActivity(intent);
        } else {
            // Reached when no meal has items, including when the day has no meals at all.
            activity.toast("分析前请先录入用餐数据");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (data != null) {
                if (data.getExtras() != null) {
                    // Nothing happens unless the result carries isRefresh true. In that case the
                    // host is flagged for refresh and the returned RQ date is stored through
                    // shareUtil under FHPDietExptimeDate.
                    if (data.getExtras().getBoolean("isRefresh", false)) {
                        ((PunchCardActivity) activity).setIsRefresh(true);
                        shareUtil.setStringValue("FHPDietExptimeDate", data.getExtras().getString("RQ"));
                        // JFSL picks the prompt text. 110 and 510 are the 10-point punch-in reward
                        // plus a 100- or 500-point streak bonus, as the prompt texts spell out.
                        // Any other positive value is shown as is, and zero, a negative value or a
                        // missing key shows no prompt.
                        if (data.getExtras().getInt("JFSL", 0) == 110) {
                            ((PunchCardActivity) activity).initPromptView("完成打卡\n本次奖励积分: 10积分\n连续打卡30天赠送积分：100积分");
                        } else if (data.getExtras().getInt("JFSL", 0) == 510) {
                            ((PunchCardActivity) activity).initPromptView("完成打卡\n本次奖励积分: 10积分\n连续打卡90天赠送积分：500积分");
                        } else if (data.getExtras().getInt("JFSL", 0) > 0) {
                            ((PunchCardActivity) activity).initPromptView("完成打卡\n本次奖励积分: " + data.getExtras().getInt("JFSL") + "积分");
                        }
                    }
                }
            }
        }
    }
}
