/*
 * Shows the exercise tab inside PunchCardActivity: a calorie total that the host pushes in,
 * shortcuts that switch the host's pager, and entries that open the photo or text check-in screens
 * for the current date. On attach it hands its Handler to the host under index 1. Each message the
 * host sends sets the total text and re-reads the host's date, which later launches pass on as
 * "RQ". Both check-in screens are started with request code 1, and their result drives the host's
 * refresh flag, the saved date and the points prompt.
 */
package cn.lanroren.anyhealthee.modules.punchcard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.ShareUtil;

public class ExerciseRecordFragment extends Fragment {

    private BaseActivity baseActivity;
    private ShareUtil shareUtil;
    private String recordDate;
    private TextView exerciseTotalText;

    /**
     * Runs on the looper of the thread that builds the fragment and writes to exerciseTotalText,
     * so messages must only arrive after onCreateView has set that view. String.valueOf turns a
     * null obj into the text "null".
     */
    @SuppressLint("HandlerLeak")
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            exerciseTotalText.setText(String.valueOf(msg.obj));
            // Until the first message arrives, recordDate stays null and is sent that way in the
            // launch intents.
            recordDate = ((PunchCardActivity) baseActivity).txtDate.getText().toString();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            // Food and sport only move the host to page 0 or 1 and return before any activity is
            // started.
            if (v.getId() == R.id.llFood) {
                ((PunchCardActivity) baseActivity).getCrrentItem(0);
                return;
            } else if (v.getId() == R.id.llSport) {
                ((PunchCardActivity) baseActivity).getCrrentItem(1);
                return;
            } else if (v.getId() == R.id.rel_exerciserecord_photo) {
                intent = new Intent(baseActivity, PhotoPunchCardActivity.class);
                intent.putExtra("RQ", recordDate);
                intent.putExtra("Type", 1);
            } else if (v.getId() == R.id.rel_exerciserecord_word) {
                intent = new Intent(baseActivity, ExerciseWordActivity.class);
                intent.putExtra("RQ", recordDate);
            } else {
                return;
            }
            // Request code 1 is the only code that onActivityResult acts on.
            startActivityForResult(intent, 1);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return with no data, no extras or isRefresh false changes nothing.
        if (requestCode == 1 &&
                data != null &&
                data.getExtras() != null &&
                data.getExtras().getBoolean("isRefresh", false)) {
            ((PunchCardActivity) baseActivity).setIsRefresh(true);
            shareUtil.setStringValue("FHPDietExptimeDate", data.getExtras().getString
                    ("RQ"));
            // A JFSL of 110 or 510 selects one of two fixed texts, and any other positive value is
            // shown as the awarded points. Zero, a missing key or a negative value shows no
            // prompt.
            if (data.getExtras().getInt("JFSL", 0) != 0) {
                if (data.getExtras().getInt("JFSL", 0) == 110) {
                    ((PunchCardActivity) baseActivity).initPromptView("完成打卡\n本次奖励积分: 10积分\n连续打卡30天赠送积分：100积分");
                } else if (data.getExtras().getInt("JFSL", 0) == 510) {
                    ((PunchCardActivity) baseActivity).initPromptView("完成打卡\n本次奖励积分: 10积分\n连续打卡90天赠送积分：500积分");
                } else if (data.getExtras().getInt("JFSL", 0) > 0) {
                    ((PunchCardActivity) baseActivity).initPromptView("完成打卡\n本次奖励积分: " + data.getExtras().getInt("JFSL") + "积分");
                }
            }
        }
    }

    public ExerciseRecordFragment() {
    }

    /**
     * The cast requires the host to be a PunchCardActivity; any other host throws
     * ClassCastException here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((PunchCardActivity) context).setHandler(refreshHandler, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate follows onAttach, so getContext is the same host that received the handler.
        baseActivity = (BaseActivity) getContext();
        shareUtil = new ShareUtil(baseActivity, "SFAnyhealthEE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exerciserecord, container, false);
        LinearLayout foodLayout = (LinearLayout) view.findViewById(R.id.llFood);
        LinearLayout sportLayout = (LinearLayout) view.findViewById(R.id.llSport);
        foodLayout.setOnClickListener(clickListener);
        sportLayout.setOnClickListener(clickListener);
        exerciseTotalText = (TextView) view.findViewById(R.id.txtYDRL);
        RelativeLayout photoLayout = ((RelativeLayout) view.findViewById(R.id.rel_exerciserecord_photo));
        photoLayout.setOnClickListener(clickListener);
        RelativeLayout wordLayout = ((RelativeLayout) view.findViewById(R.id.rel_exerciserecord_word));
        wordLayout.setOnClickListener(clickListener);

        return view;
    }
}
