/*
 * Shows one sport record at a time: distance, step counts, three decimal values, three durations
 * and a completion bar. After the first layout pass it measures the bar container and then
 * requests a record, using the date passed in by the host if there is one. The two arrow buttons
 * then request neighbouring records relative to recentTime. Each successful response overwrites
 * recentTime and the numeric fields, and updateUI renders them, deriving the bar width from the
 * completion percentage and the measured size. A response whose Result is false leaves the display
 * unchanged and shows a toast for request types 1 and 2.
 */
package cn.lanroren.anyhealthee.me.healthdata.sport;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFMobileUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class Sport_RC_Fragment extends Fragment {

    //----------------------------------------------------
    //  Fragment 生命周期
    //----------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is cast to BaseActivity for getGUID and toast. Requests, toasts and the
        // duration formatter all use this reference.
        activity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_hf_sport_rc, container, false);

        // 接收父页面传参
        if (getArguments() != null) {
            // Sport_HS_Fragment sets this key to a yyyy-MM-dd value. Without it, recentTime stays
            // null and the first request sends no dtTime.
            recentTime = getArguments().getString("sCLSJ");
        }

        // 绑定控件
        btn_pew       = (ImageView) root.findViewById(R.id.hf_rc_prew);
        btn_next      = (ImageView) root.findViewById(R.id.hf_rc_next);
        txtTime       = (TextView) root.findViewById(R.id.txt_hf_rc_time);
        txtYDJL       = (TextView) root.findViewById(R.id.hf_sport_rc_txt_YDJL);
        txtYDBS       = (TextView) root.findViewById(R.id.hf_sport_rc_txt_YDBS);
        txtWCMB       = (TextView) root.findViewById(R.id.hf_sport_rc_txt_WCMB);
        txtHDXH       = (TextView) root.findViewById(R.id.hf_sport_rc_txt_HDXH);
        txtKXXH       = (TextView) root.findViewById(R.id.hf_sport_rc_txt_KXXH);
        txtRLXH       = (TextView) root.findViewById(R.id.hf_sport_rc_txt_RLXH);
        txtZCHD       = (TextView) root.findViewById(R.id.hf_sport_rc_txt_ZCHD);
        txtZCKX       = (TextView) root.findViewById(R.id.hf_sport_rc_txt_ZCKX);
        txtHDSJ       = (TextView) root.findViewById(R.id.hf_sport_rc_txt_HDSJ);
        txtMBBS       = (TextView) root.findViewById(R.id.hf_sport_rc_txt_MBBS);
        fl_WCMB      = (FrameLayout) root.findViewById(R.id.hf_sport_rc_fl_WCMB);

        // 布局完成后记录进度条尺寸并加载数据
        fl_WCMB.post(new Runnable() {
            @Override
            public void run() {
                // Posting defers this until the layout pass has given the container a real size,
                // whereas at inflation getWidth would still be 0. Starting the load here means
                // updateUI runs only after the size is known.
                progressBarWidth  = fl_WCMB.getWidth();
                progressBarHeight = fl_WCMB.getHeight();
                // Type 6 is used only for this first load, whether or not a date is present.
                loadSportRC_data(recentTime, 6);
            }
        });

        // 设置切换天数控件监听
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Both buttons send the recentTime of the record currently shown. handleResult
                // replaces it on each success, so repeated taps move on from the record last
                // displayed.
                loadSportRC_data(recentTime, 1);
            }
        });
        btn_pew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                loadSportRC_data(recentTime, 2);
            }
        });

        return root;
    }

    //----------------------------------------------------
    //  网络请求相关
    //----------------------------------------------------
    private void loadSportRC_data(final String recentTime, final int iGetType) {
        String url;
        // Without a date, the dtTime parameter is left out entirely rather than sent empty.
        if (recentTime == null) {
            url = "method=2012&iSJLX=9&iXM=1&iGetType=" + iGetType;
        } else {
            url = "method=2012&iSJLX=9&iXM=1&iGetType=" + iGetType + "&dtTime=" + recentTime;
        }
        url += "&guid=" + activity.getGUID();

        SFAccessQueue.getInstance().setOnJsonCall(activity, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object arg0) {
                handleResult((JSONObject) arg0);
            }
            @Override
            public void onFailure(int arg0, String arg5) {
                activity.toast(arg5);
            }

            public void handleResult(JSONObject arg0) {
                jObjec_SportRC = arg0;
                try {
                    // A null response or a false Result takes the else branch. A missing Result
                    // key throws, and the exception is only logged.
                    if (jObjec_SportRC != null && jObjec_SportRC.getBoolean("Result")) {
                        JSONObject jObj = jObjec_SportRC.getJSONObject("Value");
                        // The parameter shadows the field, so the qualified name is needed to
                        // store the shown record's time for the next button press.
                        Sport_RC_Fragment.this.recentTime = jObj.optString("CLSJ");

                        // optInt and optDouble return 0 when a key is missing or its value is not
                        // numeric, so absent values are shown as 0.
                        mMBBS = jObj.optInt("MBBS", 0);
                        mSJBS = jObj.optInt("SJBS", 0);
                        mBXJL = jObj.optInt("BXJL", 0);
                        mHDSJ = jObj.optInt("HDSJ", 0);
                        mZCKX = jObj.optInt("ZCKX", 0);
                        mZCHD = jObj.optInt("ZCHD", 0);
                        mRLXH = jObj.optDouble("RLXH", 0);
                        mKXXH = jObj.optDouble("KXXH", 0);
                        mHDXH = jObj.optDouble("HDXH", 0);

                        updateUI();
                    } else {
                        // 根据翻页类型给出提示
                        if (iGetType == 1) {
                            // Type 1 comes from btn_next and type 2 from btn_pew. The initial
                            // load, type 6, shows no toast.
                            Toast.makeText(activity, "已经是最新一条数据！", Toast.LENGTH_SHORT).show();
                        } else if (iGetType == 2) {
                            Toast.makeText(activity, "已经是最后一条数据！", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //----------------------------------------------------
    //  UI 刷新
    //----------------------------------------------------
    private void updateUI() {
        // 时间显示
        try {
            // Parsing and then formatting with yyyy-MM-dd drops any text after the date, such as a
            // time part, because parse reads only the leading date.
            txtTime.setText(dateFormat.format(dateFormat.parse(recentTime)));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // 目标步数 & 运动距离（除以 1000 显示）
        txtMBBS.setText(String.valueOf(mMBBS));
        // Distance is divided by 1000.0 and shown with one decimal; for example, 3456 gives 3.5.
        txtYDJL.setText(String.format("%.1f", mBXJL / 1000.0));
        // 实际步数
        txtYDBS.setText(String.valueOf(mSJBS));

        // 消耗数据
        txtHDXH.setText(String.format("%.0f", mHDXH));
        txtKXXH.setText(String.format("%.0f", mKXXH));
        txtRLXH.setText(String.format("%.0f", mRLXH));

        // 完成目标百分比
        WCBFB = mMBBS > 0 ? (double) mSJBS / mMBBS * 100 : 0;
        // WCBFB, computed just above, is 0 when the target is 0 or negative instead of dividing by
        // zero; for example, 3000 of 8000 steps shows 37.5%. It is kept in a field because
        // updateProgressBarLength reads it.
        txtWCMB.setText(String.format("%.1f", WCBFB) + "%");

        // 运动时长
        setDuration(txtHDSJ, mHDSJ);
        setDuration(txtZCHD, mZCHD);
        setDuration(txtZCKX, mZCKX);

        // 进度条长度更新
        updateProgressBarLength();
    }

    /**
     * 将秒数转换为“X小时Y分钟”或“X分钟”或“X秒”的彩色样式文本
     */
    private void setDuration(TextView view, int seconds) {
        // Computes whole hours and the leftover whole minutes, and drops leftover seconds once
        // there is at least a minute. For example, 3725 seconds gives 1 hour and 2 minutes.
        int hours   = seconds / 3600;
        int minutes = (seconds % 3600) / 60;

        int hourStrLen   = String.valueOf(hours).length();
        int minuteStrLen = String.valueOf(minutes).length();

        // Numbers are drawn at 20dp and units at 12dp. Both are converted to pixels because
        // AbsoluteSizeSpan(int) takes a pixel size.
        int nowNumSize  = (int) SFMobileUtil.dip2px(activity, 20);
        int nowUnitSize = (int) SFMobileUtil.dip2px(activity, 12);

        SpannableStringBuilder builder = null;
        // Span offsets follow the text layout. For 3725 seconds the text is 1小时2分钟, so the spans
        // cover 0–1 for the hours, 1–3 for the two-character hour unit, 3–4 for the minutes and
        // 4–6 for the minute unit. Every part gets the same colour; only the size differs, and
        // zero minutes still shows as 0分钟.
        if (hours > 0) {
            // “X小时Y分钟”
            builder = new SpannableStringBuilder(String.valueOf(hours) + "小时" + String.valueOf(minutes) + "分钟");
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.font_DimGray)), 0, hourStrLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(nowNumSize), 0, hourStrLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.font_DimGray)), hourStrLen, hourStrLen + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(nowUnitSize), hourStrLen, hourStrLen + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.font_DimGray)), hourStrLen + 2, hourStrLen + 2 + minuteStrLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(nowNumSize), hourStrLen + 2, hourStrLen + 2 + minuteStrLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.font_DimGray)), hourStrLen + 2 + minuteStrLen, hourStrLen + 2 + minuteStrLen + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(nowUnitSize), hourStrLen + 2 + minuteStrLen, hourStrLen + 2 + minuteStrLen + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (minutes > 0) {
            // “X分钟”
            builder = new SpannableStringBuilder(String.valueOf(minutes) + "分钟");
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.font_DimGray)), 0, minuteStrLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(nowNumSize), 0, minuteStrLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.font_DimGray)), minuteStrLen, minuteStrLen + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(nowUnitSize), minuteStrLen, minuteStrLen + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (minutes == 0 && seconds > 0) {
            // “X秒”
            int secondStrLen = String.valueOf(seconds).length();
            // This branch is reached only with hours and minutes both 0, so seconds is under 60
            // here. For example, 45 gives 45秒 with a one-character unit span.
            builder = new SpannableStringBuilder(String.valueOf(seconds) + "秒");
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.font_DimGray)), 0, secondStrLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(nowNumSize), 0, secondStrLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.font_DimGray)), secondStrLen, secondStrLen + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(nowUnitSize), secondStrLen, secondStrLen + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // With zero or negative seconds no branch runs and builder stays null, which leaves the
        // TextView empty.
        view.setText(builder);
    }

    /**
     * 根据完成百分比更新进度条（txtWCMB）的宽度
     */
    private void updateProgressBarLength() {
        // 60dp, converted to pixels, is the lower bound of the bar width.
        int minWidth = (int) SFMobileUtil.dip2px(activity, 60);
        // Let w = progressBarWidth * WCBFB / 100, truncated. With a 600px container and a 180px
        // minimum, 75% gives 450, used as is, and 10% gives 60, raised to 180. 120% gives 720,
        // fails both earlier tests and takes the full 600, as does exactly 100%. A container width
        // of 0 makes w 0, so the minimum is used.
        if (progressBarWidth > (int) (progressBarWidth * WCBFB / 100) &&
                (int) (progressBarWidth * WCBFB / 100) > minWidth) {
            // 当实际宽度在（最小，最大）之间时
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    (int) (progressBarWidth * WCBFB / 100), progressBarHeight);
            txtWCMB.setLayoutParams(params);
        } else if ((int) (progressBarWidth * WCBFB / 100) <= minWidth) {
            // 当计算宽度小于最小值时，使用最小宽度
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(minWidth, progressBarHeight);
            txtWCMB.setLayoutParams(params);
        } else if (WCBFB >= 100) {
            // 当完成度达到 100% 时，设置为满宽度
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(progressBarWidth, progressBarHeight);
            txtWCMB.setLayoutParams(params);
        }
    }

    //----------------------------------------------------
    //  私有成员变量
    //----------------------------------------------------
    private BaseActivity activity;

    // UI 控件
    private TextView txtTime, txtYDJL, txtYDBS, txtWCMB;
    private TextView txtZCHD, txtZCKX, txtHDSJ, txtMBBS;
    private TextView txtHDXH, txtKXXH, txtRLXH;
    private ImageView btn_pew, btn_next;
    private FrameLayout fl_WCMB;

    // 数据与状态
    private JSONObject jObjec_SportRC;
    /**
     * Date string of the record shown. It is null until a host argument or a response supplies
     * one, and the buttons send it as dtTime.
     */
    private String recentTime;
    private int mMBBS, mSJBS, mBXJL, mZCHD, mZCKX, mHDSJ;
    private double mRLXH, mKXXH, mHDXH;
    /**
     * Completion percentage set by the last updateUI and read by updateProgressBarLength.
     */
    private double WCBFB;
    /**
     * Built without a Locale argument, which is what the SimpleDateFormat lint suppression on the
     * class covers.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    // 进度条尺寸相关
    private int progressBarWidth, progressBarHeight;
}
