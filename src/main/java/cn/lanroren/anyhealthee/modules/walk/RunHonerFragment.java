/*
 * Fetches the user's run honor record (method 3075) once the view exists. It fills the title,
 * class, next-level text, badge image, distance, calories and time from the JSON reply. A failed
 * request only shows a toast with the server's message.
 */
package cn.lanroren.anyhealthee.modules.walk;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFMathUtil;

import org.json.JSONObject;

/**
 * Name：跑步荣誉界面
 */
public class RunHonerFragment extends Fragment {
    /**
     * Whole units after rounding the raw YDJL value; bindHonor does the conversion.
     */
    private int distanceKm;
    private BaseActivity activity;
    private TextView titleView,gradeView,nextGradeView,distanceView,rlxhView,timeView;
    private ImageView honorImage;

    private void loadHonor(){
        String url="method=3075&guid="+activity.getGUID();
        SFAccessQueue.getInstance().setOnJsonCall(activity, url, "", true, true, new ISFDataListener() {
            @Override
            public void onFailure(int errorCode, String result) {
                activity.toast(result);
            }

            @Override
            public void onSuccess(Object result) {
                 bindHonor((JSONObject)result);
            }

            private void bindHonor(JSONObject json){
                try {
                    // Divides by 1000 with half-up rounding. 12345 gives (int)(123.45+5)=128, and
                    // then 128/10=12; 12500 gives 13. A missing key reads as 0.
                    distanceKm=(int)(json.optInt("YDJL")/100.0+5)/10;
                    String honor=json.optString("HonorTitle");
                    titleView.setText(honor);
                    gradeView.setText(json.optString("HonorClass"));
                    nextGradeView.setText(json.optString("HonorNext"));
                    // Titles other than the three listed leave the image unchanged.
                    if(honor.equals("飞毛腿"))
                        honorImage.setBackgroundResource(R.mipmap.honor_fmt);
                    else if(honor.equals("闪电侠"))
                        honorImage.setBackgroundResource(R.mipmap.honor_sdx);
                    else if(honor.equals("小旋风"))
                        honorImage.setBackgroundResource(R.mipmap.honor_xxf);
                    distanceView.setText(String.valueOf(distanceKm));
                    // Unlike the opt calls above, getDouble and getInt throw when RLXH or YDSJ is
                    // missing or not numeric. The catch then shows a load error, while the fields
                    // already set keep their new values.
                    rlxhView.setText(String.valueOf(SFMathUtil.round(json.getDouble("RLXH"),1)));
                    timeView.setText(String.valueOf(SFDateUtil.formatTime(json.getInt("YDSJ"))));
                }catch (Exception e){
                    e.printStackTrace();
                    activity.toast(R.string.Load_Error);
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity, or this cast throws.
        activity=(BaseActivity)getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_runhoner,container,false);
        titleView=(TextView)view.findViewById(R.id.txtGradeName);
        gradeView=(TextView)view.findViewById(R.id.txtGrade);
        nextGradeView=(TextView)view.findViewById(R.id.txtGradeLeft);
        distanceView=(TextView)view.findViewById(R.id.txtYDJL);
        rlxhView=(TextView)view.findViewById(R.id.txtRLXH);
        timeView=(TextView)view.findViewById(R.id.txtYDSJ);
        honorImage=(ImageView)view.findViewById(R.id.imgHoner);
        // The request is made before the view is returned; its listener writes to view fields that
        // are already bound above.
        loadHonor();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
