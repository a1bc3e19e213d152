/*
 * Shows the latest run on the running tab and starts GPS tracking. onCreate prepares the local
 * tables and the preference store, and onCreateView binds the views and asks the server for the
 * honor record. Each time the tab becomes visible, through setUserVisibleHint or through onResume
 * while visible, showWorkout fills the summary from DataHelper and the progress ring is set to
 * full. Once the honor reply has arrived, checkHonorUpgrade compares it with the title and class
 * last saved in preferences and shows a dialog when they differ. The dialog saves the new pair, so
 * it appears once per change.
 */
package cn.lanroren.anyhealthee.modules.walk;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.util.PermissionsUtil;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.circleprogress.Circleprogressbar;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Name：跑步主界面
 */
public class RunFragment extends Fragment {
    private BaseActivity activity;
    /**
     * Row last read by showWorkout; it stays null until a workout is found.
     */
    private HashMap<String,String> workout = null;
    private int workoutId = 0;//本次跑步ID
    /**
     * viewCreated guards setUserVisibleHint, which can run before onCreateView has bound the
     * views; visibleToUser lets onResume refresh only while this tab is showing.
     */
    private boolean viewCreated=false,visibleToUser=false;

    boolean ready=true;
    private Button runButton;
    private Circleprogressbar progressBar;
    private int progress=0;
    private TextView dateView,distanceView,paceView,durationView,calorieView;
    private ShareUtil shareUtil;
    /**
     * Reply from loadHonor. It stays null until the request succeeds, and checkHonorUpgrade does
     * nothing while it is null.
     */
    private JSONObject honorData=null;

    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.imgBack){
                activity.finish();
            }
            else if(v.getId()==R.id.btnRun){
                // Below API 23 there are no runtime permissions, so tracking opens straight away.
                // Otherwise it opens only if requestFragmentPermission returns true; a pending
                // request (code 5) finishes in onRequestPermissionsResult.
                if(Build.VERSION.SDK_INT< 23||PermissionsUtil.requestFragmentPermission(activity,RunFragment.this, 5)){
                    activity.gotoActivity(WalkTrackForGPSActivity.class);
                }
            }
        }
    };

    //加载荣誉等级
    private void loadHonor(){
        String url="method=3075&guid="+activity.getGUID();
        SFAccessQueue.getInstance().setOnJsonCall(activity, url, "", true, true, new ISFDataListener() {
            @Override
            public void onFailure(int errorCode, String result) {
                activity.toast(result);
            }

            @Override
            public void onSuccess(Object result) {
                handleHonor((JSONObject)result);
            }

            private void handleHonor(JSONObject json){
                // The reply is only stored here; the dialog decision waits until
                // setUserVisibleHint next reports the tab as visible.
                honorData=json;
            }
        });
    }

    /**
     * Loads one workout through DataHelper.getWorkout (always called with 0 in this class) and
     * writes the date, pace, distance, calories and duration. When no workout exists it returns
     * false and changes no view, so callers show today's date instead.
     */
    private boolean showWorkout(int distance){
        workout=DataHelper.getWorkout(distance,activity);
        if(workout!=null){
            workoutId=Integer.parseInt(workout.get("id"));
            // A startTime of 0 counts as unset, so today's date is shown instead.
            if(Integer.parseInt(workout.get("startTime"))!=0)
                dateView.setText(SFDateUtil.SecondsToTime(Integer.parseInt(workout.get("startTime")),"yyyy年MM月dd日"));
            else
                dateView.setText(SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(),"yyyy年MM月dd日"));
            paceView.setText(SFDateUtil.formatMinAndSec(WalkModule.getAvgPace(Integer.parseInt(workout.get("duration")),Double.parseDouble(workout.get("distance"))/1000D)));
            // The stored distance is divided by 1000 and shown with one decimal, for example 5230
            // becomes 5.2; the pace above uses the same divided value.
            distanceView.setText(String.format("%.1f",Integer.parseInt(workout.get("distance"))/1000D));
            calorieView.setText(String.format("%.1f",Double.parseDouble(workout.get("calorie"))));
            durationView.setText(SFDateUtil.secToTime(Integer.parseInt(workout.get("duration"))));
            return true;
        }
        return false;
    }

    /**
     * 检测荣誉等级是否有升级
     */
    private void checkHonorUpgrade(){
        // Because && binds tighter than ||, the dialog shows when either saved key is missing,
        // when the saved title does not end with the server title, or when the title matches but
        // the saved class does not end with the server class. A true Result flag is required
        // first.
        if(honorData!=null&&honorData.optBoolean("Result")) {
            if (!shareUtil.hasValue("RunGrade") || !shareUtil.hasValue("RunGradeLv") || shareUtil.getStringValue("RunGrade", "小旋风").endsWith(honorData.optString("HonorTitle")) && !shareUtil.getStringValue("RunGradeLv", "新手").endsWith(honorData.optString("HonorClass")) || !shareUtil.getStringValue("RunGrade", "小旋风").endsWith(honorData.optString("HonorTitle")))
                showHonorDialog();
        }
    }

    /**
     * 显示荣誉等级对话框
     */
    private void showHonorDialog(){
        final View dialogView= LayoutInflater.from(activity).inflate(R.layout.view_updatehoner,null);
        TextView grade=(TextView)dialogView.findViewById(R.id.txtGrade);
        TextView distance=(TextView)dialogView.findViewById(R.id.txtDistance);
        ImageView close=(ImageView)dialogView.findViewById(R.id.imgClose);
        ImageView gradeImg=(ImageView)dialogView.findViewById(R.id.imgGrade);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.removeDialog(dialogView);
            }
        });
        grade.setText(honorData.optString("HonorClass"));
        distance.setText(honorData.optString("HonorNext")+"公里");
        // Only these three titles set a badge; any other title leaves the image background
        // unchanged.
        if(honorData.optString("HonorTitle").equals("飞毛腿"))
            gradeImg.setBackgroundResource(R.mipmap.grade_fmt);
        else if(honorData.optString("HonorTitle").equals("闪电侠"))
            gradeImg.setBackgroundResource(R.mipmap.grade_sdx);
        else if(honorData.optString("HonorTitle").equals("小旋风"))
            gradeImg.setBackgroundResource(R.mipmap.grade_xxf);
        // Saving the shown title and class makes checkHonorUpgrade skip the dialog until the
        // server sends different values.
        shareUtil.setStringValue("RunGrade",honorData.optString("HonorTitle"));
        shareUtil.setStringValue("RunGradeLv",honorData.optString("HonorClass"));
        DialogUtil.showFragment(dialogView);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity, or this cast throws.
        activity=(BaseActivity)getContext();
        DataHelper.CreateWayPointTable(activity);
        DataHelper.CreateWorkoutTable(activity);
        shareUtil=new ShareUtil(activity,"SFAnyhealthEE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_run,container,false);
        runButton=(Button)view.findViewById(R.id.btnRun);
        runButton.setOnClickListener(clickListener);
        dateView=(TextView)view.findViewById(R.id.txtDate);
        distanceView=(TextView)view.findViewById(R.id.txtRunDistance);
        paceView=(TextView)view.findViewById(R.id.txtPace);
        durationView=(TextView)view.findViewById(R.id.txtRunTime);
        calorieView=(TextView)view.findViewById(R.id.txtRunCal);
        progressBar=(Circleprogressbar)view.findViewById(R.id.circleProgressBarRun);
        progressBar.setMax(100);
        viewCreated=true;
        // Sent on every view creation; the result only lands in honorData.
        loadHonor();
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Tracking opens only when PermissionsUtil reports that the request was granted.
        if(PermissionsUtil.requestPermissionsResult(activity,requestCode,permissions,grantResults,""))
            activity.gotoActivity(WalkTrackForGPSActivity.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the summary on resume, but only while this tab is the visible one.
        if(visibleToUser){
            if(!showWorkout(0))
                dateView.setText(SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(),"yyyy年MM月dd日"));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser=isVisibleToUser;
        // Does nothing before onCreateView, because the views would still be null.
        if(viewCreated){
            if(visibleToUser){
                // The ring shows full when the tab is visible and empty when it is hidden.
                progress=100;
                if(!showWorkout(0))
                    dateView.setText(SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(),"yyyy年MM月dd日"));
                checkHonorUpgrade();
            }
            else
                progress=0;
            progressBar.setProgress(progress);
        }
    }
}
