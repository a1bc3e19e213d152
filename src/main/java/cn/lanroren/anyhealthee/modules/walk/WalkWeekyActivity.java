/*
 * Shows a weekly walking report. onCreate binds the views, and onResume requests the report for
 * the date held in the intent extra "dtTime", or with no date if it is absent. The response
 * callback fills the text fields and two five-star ratings. A date picker lets the user choose
 * another day; confirming stores it back into the same extra and reloads at once. The share button
 * captures the title bar and the report as one bitmap and opens a share panel. On Android M and
 * later it may first request a runtime permission, and the permission result can then start the
 * share.
 */
package cn.lanroren.anyhealthee.modules.walk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.OtherUtil;
import cn.lanroren.anyhealthee.util.PermissionsUtil;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

public class WalkWeekyActivity extends BaseActivity {
    private RelativeLayout titleLayout;
    private ImageView backButton;
    private TextView titleText;
    private ImageView shareButton;
    private ImageView photoImage;
    private ImageView dateButton;
    private TextView nickNameText;
    private TextView reportNameText;
    private ScrollView weeklyScrollView;
    private TextView totalStepsText;
    private TextView totalEffectTimeText;
    private TextView totalTimeText;
    private TextView avgStepsText;
    private TextView avgTimeText;
    private TextView targetDaysText;
    private TextView walkAmountPointText;
    private TextView walkEffectPointText;
    private TextView adviceText;
    /**
     * Overwritten with the BGRQ value on each successful load.
     */
    private String reportDate;
    /**
     * Rebuilt by showDatePicker on every date-button click; the OK branch of clickListener reads
     * the three wheels from the most recent build.
     */
    private View datePickerView;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    /**
     * Grouped into arrays of five only at parse time, so the order 1..5 here is the left-to-right
     * fill order used by setStarRating.
     */
    private ImageView walkAmountStar1;
    private ImageView walkAmountStar2;
    private ImageView walkAmountStar3;
    private ImageView walkAmountStar4;
    private ImageView walkAmountStar5;
    private ImageView walkEffectStar1;
    private ImageView walkEffectStar2;
    private ImageView walkEffectStar3;
    private ImageView walkEffectStar4;
    private ImageView walkEffectStar5;
    /**
     * Dispatches on view id and is shared by the back, share and date buttons and by the picker's
     * OK button.
     */
    View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(v.getId()== R.id.imgBack){
                WalkWeekyActivity.this.finish();
            }else if(v.getId()==R.id.imgOpe){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // When this returns false the share stops here, and onRequestPermissionsResult
                    // may start it once the user answers the request.
                    if (!PermissionsUtil.requestActivityPermission(WalkWeekyActivity.this, 8)) {
                        return;
                    }
                }
                shareScreenshot();
            }
            else if(v.getId()==R.id.imgDate) {
                // Must run before showFragment, since it inflates the fresh datePickerView that
                // gets displayed.
                showDatePicker();
                DialogUtil.showFragment(datePickerView);
            }else if(v.getId()==R.id.btnOK){
                String sYear=yearWheel.getAdapter().getItem(yearWheel.getCurrentItem());
                String sMonth=monthWheel.getAdapter().getItem(monthWheel.getCurrentItem());
                String sDay=dayWheel.getAdapter().getItem(dayWheel.getCurrentItem());
                // Each wheel's text passes through strFormat2, and the parts are joined with
                // hyphens in year-month-day order.
                String strDate=SFStringUtil.strFormat2(sYear)+"-"+SFStringUtil.strFormat2(sMonth)+"-"+SFStringUtil.strFormat2(sDay);
                // Writing the date into the intent makes later onResume calls reload this date
                // rather than the default.
                getIntent().putExtra("dtTime",strDate);
                // Uses the same iGetType of 6 as onResume, so both paths request the same kind of
                // report.
                loadReport(strDate,6);
            }
        }
    };

    /**
     * Reports each share outcome with a toast naming the platform; onStart does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(WalkWeekyActivity.this, platform + " 分享成功", Toast.LENGTH_SHORT)
                    .show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(WalkWeekyActivity.this, platform + " 分享失败", Toast.LENGTH_SHORT).show();
            // The error may come without a throwable, so the message is logged only when one
            // exists.
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(WalkWeekyActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Every star is first reset to dark, then each full 20 points lights one star, and a remainder
     * of 10 to 19 makes the next star half-lit. For example, 70 gives full = 3, so stars 1 to 3
     * are lit, and 70 - 60 = 10 makes star 4 half. A score of 100 gives five full stars and a
     * remainder of 0, so none is half.
     */
    private void setStarRating(int point,ImageView[] views){
        for(int i=0;i<5;i++){
            views[i].setImageResource(R.mipmap.darkstar);
        }
        int full=point/20;
        for(int i=0;i<full;i++){
            views[i].setImageResource(R.mipmap.star);
        }
        int num=point-(full*20);
        if(num>=10){
            views[full].setImageResource(R.mipmap.halfdarkstar);
        }
    }

    private void loadReport(String sdate,int iGetType){
        // The progress dialog opened here is removed in parseResponse's finally block or in
        // onFailure, so both outcomes close it.
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, this.getResources().getString(R.string.Loading));
        ShareUtil shareUtil = new ShareUtil(this,"SFAnyhealthEE");
        // The photo and greeting are refreshed from the stored preferences on every load, not only
        // once.
        OtherUtil.setPhoto(this,photoImage,getGUID(),shareUtil.getStringValue("photo", ""));
        // The nickname is preferred, and the plain name is used only when the nickname is empty.
        if (!TextUtils.isEmpty(shareUtil.getStringValue("nickName", ""))) {
            nickNameText.setText("@" + shareUtil.getStringValue("nickName", "") + "，您好！");
        } else {
            nickNameText.setText("@" + shareUtil.getStringValue("name", "") + "，您好！");
        }
        String playLoad = "";
        // With an empty date, which is onResume's default, dtTime is left out of the payload
        // entirely.
        if(TextUtils.isEmpty(sdate))
            playLoad="method=3141&iGetType="+iGetType;
        else
            playLoad = "method=3141&iGetType="+iGetType+ "&dtTime=" + sdate;
        // The GUID is appended after either branch, so every request carries it.
        playLoad+="&guid="+getGUID();
        SFAccessQueue.getInstance().setOnJsonCall(this, playLoad, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                parseResponse((JSONObject) data);
            }

            public void parseResponse(JSONObject response) {
                try {
                    // getString throws if a key is missing, so a response without BGRQ, YDSJ, BGMC
                    // or YDJY ends in the catch below with a load-error toast.
                    reportDate = response.getString("BGRQ");
                    String result = response.getString("YDSJ");
                    if(result!=null){
                        // YDSJ is split on ";" into a key-to-value table, and each field below is
                        // looked up by its key.
                        Hashtable<String,String> paramResult= SFStringUtil.parseString(result,";");
                        reportNameText.setText(response.getString("BGMC"));
                        totalStepsText.setText(paramResult.get("ZSJBS"));
                        totalEffectTimeText.setText(paramResult.get("ZYXSJ"));
                        totalTimeText.setText(paramResult.get("ZHDSJ"));
                        avgStepsText.setText(paramResult.get("RJBS"));
                        avgTimeText.setText(paramResult.get("RJYX"));
                        targetDaysText.setText(paramResult.get("DBTS"));
                        walkAmountPointText.setText(paramResult.get("YDPG"));
                        walkEffectPointText.setText(paramResult.get("XGPG"));
                        // The YDPG and XGPG values must be integers; otherwise parseInt throws
                        // after the text fields above have already been updated, and the error
                        // toast follows.
                        setStarRating(Integer.parseInt(paramResult.get("YDPG")),new ImageView[]{walkAmountStar1,walkAmountStar2,walkAmountStar3,walkAmountStar4,walkAmountStar5});
                        setStarRating(Integer.parseInt(paramResult.get("XGPG")),new ImageView[]{walkEffectStar1,walkEffectStar2,walkEffectStar3,walkEffectStar4,walkEffectStar5});
                    }
                    // Set last, so any earlier failure leaves the advice text from the previous
                    // load.
                    adviceText.setText(response.getString("YDJY"));
                } catch (Exception e) {
                    e.printStackTrace();
                    toast(R.string.Load_Error);
                } finally {
                    // Placed in finally so the progress dialog closes whether parsing succeeded or
                    // failed.
                    DialogUtil.removeDialog(WalkWeekyActivity.this);
                }
            }

            @Override
            public void onFailure(int tag, String errorMsg) {
                // The dialog is closed before the alert so they do not stack; the alert shows the
                // queue's error message, and both of its buttons do nothing.
                DialogUtil.removeDialog(WalkWeekyActivity.this);
                DialogUtil.showAlertDialog(WalkWeekyActivity.this, R.mipmap.ic_launcher, "提示", errorMsg, true, true, false
                        , new AlertDialogFragment.DialogOnClickListener() {
                            @Override
                            public void onNegativeClick() {

                            }
                            @Override
                            public void onPositiveClick() {

                            }
                        });
            }
        });
    }
    /**
     * Builds a new picker view each time from the current date, so it always opens on today rather
     * than on the last date chosen.
     */
    private void showDatePicker(){
        Calendar calendar = Calendar.getInstance();
        int currYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March yields 2, which becomes 3 here.
        int currMonth = calendar.get(Calendar.MONTH) + 1;
        int currDay = calendar.get(Calendar.DAY_OF_MONTH);

        datePickerView= LayoutInflater.from(this.getBaseContext()).inflate(R.layout.wheel_date, null);
        yearWheel=(WheelView)datePickerView.findViewById(R.id.wheelDateYear);
        monthWheel =(WheelView)datePickerView.findViewById(R.id.wheelDateMonth);
        dayWheel =(WheelView)datePickerView.findViewById(R.id.wheelDateDay);
        dayWheel.setValueTextColor(0xff333333);
        monthWheel.setValueTextColor(0xff333333);
        yearWheel.setValueTextColor(0xff333333);
        Button okButton=(Button)datePickerView.findViewById(R.id.btnOK);
        Button canButton=(Button)datePickerView.findViewById(R.id.btnCancel);
        // The wheels, the cancel button, today's date, 1900 and currYear - 1900 are all handed to
        // WheelUtil, which configures the picker.
        WheelUtil.initWheelDatePicker2(this,18, R.drawable.wheel_select_line,yearWheel, monthWheel, dayWheel,canButton, currYear, currMonth, currDay, 1900, currYear - 1900, false);
        // Only the OK button is wired to clickListener; the cancel button is handled through
        // WheelUtil.
        okButton.setOnClickListener(clickListener);
    }

    /**
     * The title bar and the report scroll view are rendered to separate bitmaps. combineBitmap
     * merges them in list order with the given fill colour, and the result is offered through a
     * panel limited to three share targets.
     */
    private void shareScreenshot() {
        List<Bitmap> pictures=new ArrayList<Bitmap>();
        pictures.add(SFBitMapUtil.createViewBitmap(titleLayout));
        pictures.add(SFBitMapUtil.createViewBitmap(weeklyScrollView));
        Bitmap mergeBitmap = SFBitMapUtil.combineBitmap(pictures, this, 0xFFE9E9E9);
        new ShareAction(WalkWeekyActivity.this).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(new UMImage(this,mergeBitmap ))
                .setCallback(shareListener).open();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the layout inflates with it.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_walkweeky);
        // The title layout is passed before it is stored in titleLayout on the next line.
        setImmerseLayout(findViewById(R.id.relTitleLay));
        titleLayout=(RelativeLayout)findViewById(R.id.relTitleLay);
        backButton=(ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);
        titleText=(TextView)findViewById(R.id.txtTitle);
        titleText.setText(R.string.WalkWeekly);
        shareButton = (ImageView) findViewById(R.id.imgOpe);
        shareButton.setBackgroundResource(R.drawable.button_selector_share);
        // Only the back, share and date buttons get the listener here; the report itself is loaded
        // in onResume, not in onCreate.
        shareButton.setOnClickListener(clickListener);
        photoImage=(ImageView) findViewById(R.id.imgPhoto);
        dateButton=(ImageView) findViewById(R.id.imgDate);
        dateButton.setOnClickListener(clickListener);
        nickNameText=(TextView) findViewById(R.id.txtNickName);
        reportNameText=(TextView)findViewById(R.id.txtBGMC);
        weeklyScrollView=(ScrollView)findViewById(R.id.scWalkWeekly);
        totalStepsText=(TextView)findViewById(R.id.txtTotalSteps);
        totalEffectTimeText=(TextView)findViewById(R.id.txtTotal_EffectTime);
        totalTimeText=(TextView)findViewById(R.id.txtTotaltime);
        avgStepsText=(TextView)findViewById(R.id.txtAVGSteps);
        avgTimeText=(TextView)findViewById(R.id.txtAVGTime);
        targetDaysText=(TextView)findViewById(R.id.txtTargetDays);
        walkAmountPointText=(TextView)findViewById(R.id.txtWalk_AmountPoint);
        walkEffectPointText=(TextView)findViewById(R.id.txtWalk_EffectPoint);
        adviceText=(TextView)findViewById(R.id.txtAdvice);
        walkAmountStar1=(ImageView)findViewById(R.id.imgWalk_Amount1);
        walkAmountStar2=(ImageView)findViewById(R.id.imgWalk_Amount2);
        walkAmountStar3=(ImageView)findViewById(R.id.imgWalk_Amount3);
        walkAmountStar4=(ImageView)findViewById(R.id.imgWalk_Amount4);
        walkAmountStar5=(ImageView)findViewById(R.id.imgWalk_Amount5);
        walkEffectStar1=(ImageView)findViewById(R.id.imgWalk_Effect1);
        walkEffectStar2=(ImageView)findViewById(R.id.imgWalk_Effect2);
        walkEffectStar3=(ImageView)findViewById(R.id.imgWalk_Effect3);
        walkEffectStar4=(ImageView)findViewById(R.id.imgWalk_Effect4);
        walkEffectStar5=(ImageView)findViewById(R.id.imgWalk_Effect5);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The share starts only when PermissionsUtil reports the request as granted, completing
        // the share that was stopped in clickListener.
        if (PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, ""))
            shareScreenshot();
    }

    @Override
    protected void onResume() {
        // This runs after onCreate and on every return to the foreground, so the report is
        // reloaded each time. It uses the last date picked, or no date if none has been picked.
        super.onResume();
        String sdate="";
        Intent intent=getIntent();
        if(intent.hasExtra("dtTime")){
            sdate=intent.getStringExtra("dtTime");
        }
        loadReport(sdate,6);
    }
}
