/*
 * Shows the user's walking honor: a grade title, level and remaining amount, plus step, distance,
 * active-time and calorie totals, each paired with a comparison sentence. onCreate keeps the host
 * activity, and onCreateView finds every view and then calls loadHonor. loadHonor shows a progress
 * dialog and posts a request through SFAccessQueue. Its asynchronous callback fills the views from
 * the JSON reply and picks a medal image from the title, using the four describe methods to turn
 * raw numbers into the comparison text.
 */
package cn.lanroren.anyhealthee.modules.walk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFMathUtil;
import cn.lanroren.control.fragment.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WalkHonerFragment extends Fragment {

    /**
     * Host activity, cast in onCreate and used for the dialog, the GUID, the request and the
     * toasts.
     */
    private BaseActivity activity;

    private TextView gradeName,grade,gradeLeft;
    private TextView stepCount,stepCountCompare;
    private TextView distance,distanceCompare;
    private TextView activeTime,activeTimeCompare;
    private TextView calories,caloriesCompare;
    private ImageView honorImage;

    /**
     * BXJL rounded to whole thousands in the callback; only describeStepLength reads it.
     */
    private int distanceKm;

    //步数量级对比
    private String describeStepLength(int zlicheng){
        // Any value below 1, including 0 or a negative number, gets the "less than 1 km" text;
        // otherwise the whole number is printed, e.g. 12 gives 相当于12公里.
        if (zlicheng<1){
            return "少于1公里";
        }else{
            return "相当于"+zlicheng+"公里";
        }
    }
    //公里数量级对比
    private String describeMarathon(int licheng){
        // Bands are checked from smallest upward, so the first bound the value is under wins. From
        // 120 on, each band divides by its own lower bound, so the ratio starts at 1.0: 300 gives
        // 300/120.0 = 2.5. The int argument is widened to double to compare with 42.195.
        if (licheng < 42.195) {
            return "少于1个马拉松";
        }else if (licheng < 120){
            // E.g. 100 gives 100/42.195 ≈ 2.37 before it is passed to SFMathUtil.round.
            return "相当于" + SFMathUtil.round(licheng / 42.195, 1) + "个马拉松";
        }else if (licheng < 500){
            return "相当于北京到天津" + SFMathUtil.round(licheng / 120.0, 1) + "倍";
        }else if (licheng < 1250){
            return "相当于北京到济南" + SFMathUtil.round(licheng / 500.0, 1) + "倍";
        }else if (licheng < 2500){
            return "相当于北京到上海" + SFMathUtil.round(licheng / 1250.0, 1) + "倍";
        }else if (licheng < 5000){
            return "相当于北京到深圳" + SFMathUtil.round(licheng / 2500.0, 1) + "倍";
        }else if (licheng < 8000){
            return "相当于横穿中国" + SFMathUtil.round(licheng / 5000.0, 1) + "次";
        }else if (licheng < 10000){
            return "相当于北京到罗马" + SFMathUtil.round(licheng / 8000.0, 1) + "倍";
        }else if (licheng < 18000){
            return "相当于北京到旧金山" + SFMathUtil.round(licheng / 10000.0, 1) + "倍";
        }else if(licheng < 25000){
            return "相当于北京到圣保罗" + SFMathUtil.round(licheng / 18000.0, 1) + "倍";
        }else if (licheng < 40000){
            return "相当于" + SFMathUtil.round(licheng / 25000.0, 1) + "个万里长征";
        }else{
            // 40000 and above has no upper band, so the lap count keeps growing.
            return "相当于环绕地球"+ SFMathUtil.round(licheng/40000.0,1)+"圈";
        }
    }
    //时间量级对比
    private String describeSoccer(int zfzs){
        // The argument is in whole minutes; integer division drops the remainder, so 200 gives 2
        // matches.
        if(zfzs<90){
            return "少于1场足球赛";
        }else {
            return "相当于" + zfzs / 90 + "场足球赛";
        }
    }
    //能量消耗量级对比
    private String describeIceCream(int clsh){
        // Integer division by 128 truncates: 300 gives 2, and 127 takes the first branch.
        if(clsh<128){
            return "少于1个冰激凌";
        }else {
            return "相当于" + clsh / 128 + "个冰激凌";
        }
    }

    private void loadHonor() {
        // The dialog is shown before the request, and every callback path (success, JSON error,
        // failure) removes it.
        DialogUtil.showProgressDialog(activity, R.anim.progress_circular, getResources().getString(R.string.Loading));
        // The request is a form-style query string carrying the method code and the activity's
        // GUID.
        String par = "method=3125&guid=" + activity.getGUID();
        SFAccessQueue.getInstance().setOnJsonCall(activity, par, "", true, true, new ISFDataListener() {
            public void handleResult(JSONObject result) {
                try {
                    // Adding 5 tenths before truncating rounds BXJL half up to whole thousands:
                    // 12345 → 123.45 + 5 = 128.45 → 128 / 10 = 12, while 12500 gives 13. optInt
                    // gives 0 here for a missing BXJL, but the getInt calls below throw instead.
                    distanceKm=(int)((result.optInt("BXJL")/100.0)+5.0)/10;
                    String gradeText=result.optString("HonorTitle");
                    gradeName.setText(gradeText);
                    grade.setText(result.optString("HonorClass"));
                    gradeLeft.setText(result.optString("HonorNext"));
                    //勋章
                    if(gradeText.equals("健走达人")){
                        honorImage.setBackgroundResource(R.mipmap.honor_jzdr);
                    }else if(gradeText.equals("神行太保")){
                        honorImage.setBackgroundResource(R.mipmap.honor_sxtb);
                    }else if(gradeText.endsWith("健走之星")){
                        honorImage.setBackgroundResource(R.mipmap.honor_jzzx);
                    }
                    //步数
                    stepCount.setText(String.valueOf(result.getInt("SJBS")));
                    stepCountCompare.setText(describeStepLength(distanceKm));
                    //公里数
                    distance.setText(String.valueOf(SFMathUtil.round(result.getInt("BXJL")/1000.0,1)));
                    // Integer division by 1000 truncates before the comparison, unlike distanceKm,
                    // which rounds.
                    distanceCompare.setText(describeMarathon(result.getInt("BXJL")/1000));
                    //活动时间
                    activeTime.setText(String.valueOf(SFMathUtil.round(result.getInt("HDSJ")/3600.0,1)));
                    // HDSJ divided by 3600.0 gives the hours shown; divided by 60 it gives whole
                    // minutes for describeSoccer.
                    activeTimeCompare.setText(describeSoccer(result.getInt("HDSJ")/60));
                    //能量
                    calories.setText(String.valueOf(result.getInt("RLXH")));
                    caloriesCompare.setText(describeIceCream(result.getInt("RLXH")));

                } catch (JSONException e) {
                    e.printStackTrace();
                    activity.toast(R.string.Load_Error);
                } finally {
                    // Runs after both success and JSONException, so the dialog closes either way.
                    DialogUtil.removeDialog(activity);
                }
            }

            @Override
            public void onFailure(int errorid, String errormsg) {
                DialogUtil.removeDialog(activity);
                activity.toast(errormsg);
            }
            @Override
            public void onSuccess(Object data) {
                // Casts the delivered data to JSONObject; any other type throws ClassCastException
                // here.
                handleResult((JSONObject) data);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity, or this cast throws.
        activity=(BaseActivity)this.getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
// Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_walkhoner, container, false);
        gradeName=(TextView)view.findViewById(R.id.txtGradeName);
        grade=(TextView)view.findViewById(R.id.txtGrade);
        gradeLeft=(TextView)view.findViewById(R.id.txtGradeLeft);

        stepCount=(TextView)view.findViewById(R.id.txtSJBS);
        stepCountCompare=(TextView)view.findViewById(R.id.txtSJBSCompare);
        distance=(TextView)view.findViewById(R.id.txtBXJL);
        distanceCompare=(TextView)view.findViewById(R.id.txtBXJLCompare);
        activeTime=(TextView)view.findViewById(R.id.txtHDSJ);
        activeTimeCompare=(TextView)view.findViewById(R.id.txtHDSJCompare);
        calories=(TextView)view.findViewById(R.id.txtRLXH);
        caloriesCompare=(TextView)view.findViewById(R.id.txtRLXHCompare);

        honorImage=(ImageView)view.findViewById(R.id.imgHoner);
        // Called only after every view field is assigned, because the callback writes into them;
        // each new inflation sends a fresh request.
        loadHonor();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
