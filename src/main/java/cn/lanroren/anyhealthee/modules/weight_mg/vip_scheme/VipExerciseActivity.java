/*
 * Shows one day of a VIP exercise plan and lets the user mark it done. onCreate picks the start
 * date, either today or the "YDRQ" extra, then calls loadBodyData. Only when both height and
 * weight are non-zero does it fetch the day (loadDay) and the status card list (loadHistoryStatus)
 * in parallel. The day reply feeds the lock icons, the walking/running/cycling target
 * (updateTargets) and the three home cards. The status reply feeds the eleven-card carousel. The
 * completion button is enabled only once both dayData and statusData are set, because
 * submitCompletion sends ids and amounts taken from both replies.
 */
package cn.lanroren.anyhealthee.modules.weight_mg.vip_scheme;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.VipExerciseCardAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.model.CardGifItem;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFFileUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.cardgallery.CardScaleHelper;
import cn.lanroren.control.cardgallery.ICurrentItemChanged;
import cn.lanroren.control.cardgallery.SpeedRecyclerView;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VIP运动方案
 */

public class VipExerciseActivity extends BaseActivity {

    private TextView vipDateView, emptyView;
    private LinearLayout dataLayout;
    private Calendar calendar = null;
    /**
     * dayData holds the method 3821 reply for the shown day and statusData the method 3822 reply.
     * Each reply handler enables the completion button only if the other one is already non-null,
     * so whichever arrives second enables it.
     */
    private JSONObject dayData = null, statusData = null;//每日数据, 乐视运动数据
    private final int typeFirst = 1, typeSecond = 2;

    private double weightKg = 0, heightCm = 0;
    private View pendingView = null;

    //运动方案目标(步行，跑步，骑行)
    private JSONArray targetArray;
    /**
     * exerciseType runs from 1 to 3 and picks entry exerciseType - 1 of targetArray. exerciseId
     * and exerciseCount are copied from that entry in updateTargets and later sent by
     * submitCompletion.
     */
    private int  exerciseId, exerciseType = 1, exerciseCount;//运动id，运动方式（1步行，2跑步，3骑行），预定量
    private TextView heatTargetLabel, heatTargetValue, targetLabel, targetValue, targetExtraValue;
    //练练在家
    private TextView llNoteView, llCountView, llCaloriesView, llIndexView;//注意事项，运动预定量，卡路里消耗，运动套数
    /**
     * Comma-joined YDID values of the home cards, in array order, rebuilt on every fillLlCards
     * call and sent as iLLID.
     */
    private String llExerciseIds = "";//运动id
    private SpeedRecyclerView llRecycler;
    private CardScaleHelper llHelper = null;
    private VipExerciseCardAdapter llAdapter;
    final List<CardGifItem> llItems = new ArrayList<CardGifItem>();
    /**
     * Updated by the carousel callback and not reset by fillLlCards, so after a day reload the
     * labels describe the card that is still showing.
     */
    private int llCurrentIndex = 0;//当前显示卡牌索引
    //乐视运动
    private TextView lsNoteView, lsCountView, lsIndexView;//注意事项，运动预定量，运动套数
    /**
     * Comma-joined YDID values of the status cards, sent as iLSID.
     */
    private String lsExerciseIds = "";//运动id
    private SpeedRecyclerView lsRecycler;
    private CardScaleHelper lsHelper = null;
    private VipExerciseCardAdapter lsAdapter;
    final List<CardGifItem> lsItems = new ArrayList<CardGifItem>();

    //任务完成
    private ImageView lockView1, lockView2, lockView3;//方案解锁状态
    private TextView taskDateView, taskStatusView;
    private Button completionButton;

    /**
     * Binds the views, wires every click to clickListener and builds the two horizontal card
     * carousels. Each carousel's CardScaleHelper reports the centred position, and that position
     * drives the text labels.
     */
    private void initViews() {
        ImageView btnBack = (ImageView) findViewById(R.id.imgBack);
        btnBack.setOnClickListener(clickListener);
        TextView tvTitle = (TextView) findViewById(R.id.txtTitle);
        tvTitle.setText(R.string.vip_exercise);
        TextView tvContent = (TextView) findViewById(R.id.txtContent);
        tvContent.setText(R.string.TJLS);
        tvContent.setOnClickListener(clickListener);
        taskDateView = (TextView) findViewById(R.id.txtVipTaskDate);
        taskStatusView = (TextView) findViewById(R.id.txtTaskCompletionStatus);
        findViewById(R.id.imgVipLeft).setOnClickListener(clickListener);
        findViewById(R.id.imgVipRight).setOnClickListener(clickListener);
        completionButton = (Button) findViewById(R.id.btnCompletion);
        completionButton.setOnClickListener(clickListener);
        // Kept disabled until both dayData and statusData have arrived, because submitCompletion
        // reads both.
        completionButton.setEnabled(false);
        //解锁条件
        lockView1 = (ImageView) findViewById(R.id.imgLock1);
        lockView2 = (ImageView) findViewById(R.id.imgLock2);
        lockView3 = (ImageView) findViewById(R.id.imgLock3);
        vipDateView = (TextView) findViewById(R.id.txtVipDate);
        emptyView = (TextView) findViewById(R.id.txtEmpty);
        dataLayout = (LinearLayout) findViewById(R.id.linearL_Data);
        //运动方案
        heatTargetLabel = (TextView) findViewById(R.id.txt_target1);
        heatTargetValue = (TextView) findViewById(R.id.txt_target1_value);
        targetLabel = (TextView) findViewById(R.id.txt_target2);
        targetValue = (TextView) findViewById(R.id.txt_target2_value);
        targetExtraValue = (TextView) findViewById(R.id.txt_target3_value);
        findViewById(R.id.btnSelYDFS).setOnClickListener(clickListener);
        //练练在家
        llNoteView = (TextView) findViewById(R.id.txtLLZYSX);
        llCountView = (TextView) findViewById(R.id.txtLLYDYDL);
        llCaloriesView = (TextView) findViewById(R.id.txtLLYDRLXH);
        llIndexView = (TextView) findViewById(R.id.txtLLYDNum);
        llRecycler = (SpeedRecyclerView) findViewById(R.id.recyclerViewLL);
        llRecycler.setflingScale(0.6f);
        LinearLayoutManager manager = new LinearLayoutManager(
                getApplicationContext(),
                LinearLayoutManager.HORIZONTAL,
                false
        );
        llRecycler.setLayoutManager(manager);
        llHelper = new CardScaleHelper();
        llAdapter = new VipExerciseCardAdapter(this, llItems, llHelper);
        llRecycler.setAdapter(llAdapter);
        // When the centred card changes, the set number, amount and note labels follow it, and the
        // index is stored for fillLlCards. The size check skips the update while the list is still
        // empty, for example before the first day reply.
        llHelper.addCurrentItemChanged(new ICurrentItemChanged() {
            @Override
            public void onCurrentItemChange(int position) {
                llCurrentIndex = position;
                if (llItems.size() > 0) {
                    // Position is zero-based, so position 0 reads "第1套/共3套".
                    llIndexView.setText("第" + (position + 1) + "套/共3套");
                    llCountView.setText(llItems.get(position).getsYDL() + "次");
                    llNoteView.setText(llItems.get(position).getsZYSX());
                }
            }
        });
        llHelper.attachToRecyclerView(llRecycler);
        llHelper.Carousel(3000);
        //乐视运动
        lsNoteView = (TextView) findViewById(R.id.txtLSZYSX);
        lsCountView = (TextView) findViewById(R.id.txtLSYDYDL);
        lsIndexView = (TextView) findViewById(R.id.txtLSYDNum);
        lsRecycler = (SpeedRecyclerView) findViewById(R.id.recyclerViewLS);
        lsRecycler.setflingScale(0.6f);
        LinearLayoutManager managerLS = new LinearLayoutManager(
                getApplicationContext(),
                LinearLayoutManager.HORIZONTAL,
                false
        );
        lsRecycler.setLayoutManager(managerLS);
        lsHelper = new CardScaleHelper();
        lsAdapter = new VipExerciseCardAdapter(this, lsItems, lsHelper);
        lsRecycler.setAdapter(lsAdapter);
        // Same as the home carousel, but only the set number and note change here. The status
        // count label is filled from the day reply in fillLlCards.
        lsHelper.addCurrentItemChanged(new ICurrentItemChanged() {
            @Override
            public void onCurrentItemChange(int position) {
                if (lsItems.size() > 0) {
                    lsIndexView.setText("第" + (position + 1) + "套/共11套");
                    lsNoteView.setText(lsItems.get(position).getsZYSX());
                }
            }
        });
        lsHelper.attachToRecyclerView(lsRecycler);
        lsHelper.Carousel(3000);
    }

    /**
     * Back closes the screen. The history button opens TaskHistoryActivity with request 1, the
     * arrows step one day back or forward, and the target button opens SelYYYDActivity with
     * request 2. The results come back through onActivityResult.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.txtContent) {//运动历史记录
                Intent intentHistory = new Intent(VipExerciseActivity.this, TaskHistoryActivity.class);
                startActivityForResult(intentHistory, 1);
            } else if (v.getId() == R.id.imgVipLeft) {
                loadDay(-1);
            } else if (v.getId() == R.id.imgVipRight) {
                loadDay(1);
            } else if (v.getId() == R.id.btnCompletion) {
                submitCompletion();
            } else if (v.getId() == R.id.btnSelYDFS) {//选择目标
                Intent intent = new Intent(VipExerciseActivity.this, SelYYYDActivity.class);
                intent.putExtra("YDFS", exerciseType);
                // Each extra joins an entry's TJSL and SLDW text. For example, TJSL "30" with SLDW
                // "分钟" gives "30分钟". Entries 0, 1 and 2 are walking, running and cycling, so
                // targetArray must already hold a day reply with three entries.
                intent.putExtra("BXMB", targetArray.optJSONObject(0).optString("TJSL") + targetArray.optJSONObject(0).optString("SLDW"));
                intent.putExtra("PBMB", targetArray.optJSONObject(1).optString("TJSL") + targetArray.optJSONObject(1).optString("SLDW"));
                intent.putExtra("QXMB", targetArray.optJSONObject(2).optString("TJSL") + targetArray.optJSONObject(2).optString("SLDW"));
                startActivityForResult(intent, 2);
            }
        }
    };

    /*=====================================传入日期：-1=前一天，0=当天，1=后一天=====================================*/
    private void loadDay(int flag) {
        // A flag of -1 loads the previous day, 0 reloads the current calendar day and 1 loads the
        // next day.
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        // The date moves before the request is sent. If the request fails, onFailure steps it
        // back, so the calendar stays on the last day that loaded.
        calendar.add(Calendar.DATE, flag);
        // The date is sent as yyyy-MM-dd. For example, a calendar on March 5 of any year is sent
        // as that year's "-03-05".
        String jsonData = "method=3821&guid=" + getGUID() + "&dtCJRQ=" + SFDateUtil.getStringByFormat(calendar.getTime(), "yyyy-MM-dd");
        // Only the forward step sends bGetLast=false. Backward steps and reloads send true, which
        // is why the reply's CJRQ, not the requested date, is used afterwards.
        final String params = (flag == 1) ? jsonData + "&bGetLast=false" : jsonData + "&bGetLast=true";

        SFAccessQueue.getInstance().setOnJsonCall(this, params, "", true, true, new ISFDataListener() {
            public void handleJson(JSONObject json) {
                DialogUtil.removeDialog(VipExerciseActivity.this);
                dayData = json;
                if (statusData != null)
                    completionButton.setEnabled(true);
                // Each reply field is read with optString, so a missing key shows as empty text
                // rather than failing.
                taskDateView.setText(dayData.optString("YDSX"));
                try {
                    // Today's date shows as "今天" and any other date as the raw CJRQ string. A
                    // parse error only leaves the label unchanged.
                    vipDateView.setText(SFDateUtil.isToday(dayData.optString("CJRQ"), "yyyy-MM-dd") ? "今天" : dayData.optString("CJRQ"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The presence of WCSJ alone decides the status, whatever its value. The button
                // text changes to "再做一次" so a finished day can be submitted again.
                if (dayData.has("WCSJ")){
                    taskStatusView.setText("今日任务已完成");
                    completionButton.setText("再做一次");
                } else {
                    taskStatusView.setText("今日任务未完成");
                    completionButton.setText("完成任务");
                }
                // targetArray must be set before updateTargets and the target button read it, so
                // this line comes before those calls.
                targetArray = dayData.optJSONArray("YYYD");
                //解锁条件
                updateLockIcons(dayData.optInt("YDJD"));
                //运动目标
                updateTargets();
                //练练在家
                fillLlCards();
                // Moves the calendar to the date the server actually returned, so the next arrow
                // step starts from the shown day even when it differs from the requested one.
                calendar.setTime(SFDateUtil.getDateByFormat(dayData.optString("CJRQ"), "yyyy-MM-dd"));
                // Re-shows the data panel, which a failed reload or missing body data may have
                // hidden.
                dataLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogUtil.removeDialog(VipExerciseActivity.this);
                // For flag 1 or -1 any failure undoes the step made in loadDay; for flag 0 only
                // code 2002 swaps the data panel for the empty notice. Every failure still shows
                // the toast.
                if (code == 2002 || flag != 0) {
                    if (flag == 1)
                        calendar.add(Calendar.DATE, -1);
                    else if (flag == -1)
                        calendar.add(Calendar.DATE, +1);
                    else if (flag == 0) {
                        emptyView.setText("我们将在次日开始为您推送运动方案");
                        emptyView.setVisibility(View.VISIBLE);
                        dataLayout.setVisibility(View.GONE);
                    }
                }
                toast(msg);
            }

            @Override
            public void onSuccess(Object o) {
                handleJson((JSONObject) o);
            }
        });
    }

    /*=====================================获取当前用户身高、体重信息=====================================*/
    private void loadBodyData() {
        String jsonData = "method=2012&guid=" + getGUID() + "&iSJLX=6&iGetType=6";
        SFAccessQueue.getInstance().setOnJsonCall(this, jsonData, "", true, true, new ISFDataListener() {
            public void handleJson(JSONObject json) {
                try {
                    if (json.getBoolean("Result")) {
                        JSONObject jsonVal = json.getJSONObject("Value");
                        weightKg = jsonVal.optDouble("WEI", 0);
                        heightCm = jsonVal.optDouble("HEI", 0);
                    }
                    // Builds a comma-separated list of what is missing. For example, a height of
                    // 170 with a weight of 0 gives "体重", and both at 0 gives "身高,体重".
                    String sYSQX = "";
                    if (heightCm == 0) {
                        sYSQX += (sYSQX.isEmpty()) ? "" : ",";
                        sYSQX += "身高";
                    }
                    if (weightKg == 0) {
                        sYSQX += (sYSQX.isEmpty()) ? "" : ",";
                        sYSQX += "体重";
                    }
                    // The message is set even when nothing is missing, but it only becomes visible
                    // in the else branch. A later loadDay(0) failure with code 2002 replaces it.
                    emptyView.setText("您的" + sYSQX + "数据尚未完善，我们将在您的数据完善后开始为您推送运动方案。");
                    // The day and status requests start only when both values are present.
                    // Otherwise the data panel is replaced by the notice and no plan is ever
                    // loaded.
                    if (sYSQX.isEmpty()) {
                        loadDay(0);
                        loadHistoryStatus();
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        dataLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                toast(msg);
            }

            @Override
            public void onSuccess(Object o) {
                handleJson((JSONObject) o);
            }
        });
    }

    /*=====================================解锁条件=====================================*/
    private void updateLockIcons(int iLockFlag) {
        switch (iLockFlag) {
            case 1:
                lockView1.setVisibility(View.GONE);
                lockView2.setVisibility(View.VISIBLE);
                break;
            case 2:
                lockView1.setVisibility(View.GONE);
                lockView2.setVisibility(View.GONE);
                break;
            case 3:
                lockView1.setVisibility(View.GONE);
                lockView2.setVisibility(View.GONE);
                lockView3.setVisibility(View.GONE);
                // Returns early so that lock 3, just hidden, is not shown again by the line after
                // the switch.
                return;
            default:
                return;
        }
        lockView3.setVisibility(View.VISIBLE);
    }

    /*=====================================乐视运动数据=====================================*/
    private void loadHistoryStatus() {
        String params = "method=3822&guid=" + getGUID();
        SFAccessQueue.getInstance().setOnJsonCall(this, params, "", true, true, new ISFDataListener() {
            public void handleJson(JSONObject json) {
                statusData = json;
                if (statusData.optBoolean("Result")) {
                    fillLsCards();
                    if (dayData != null)
                        completionButton.setEnabled(true);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                toast(msg);
            }

            @Override
            public void onSuccess(Object o) {
                handleJson((JSONObject) o);
            }
        });
    }

    /*=====================================加载练练在家卡片=====================================*/
    private void fillLlCards() {
        llItems.clear();
        llExerciseIds = "";
        if (dayData != null) {
            JSONArray itemArray = dayData.optJSONArray("LLYD");
            llCaloriesView.setText(dayData.optString("LLXH") + "大卡");
            lsCountView.setText(dayData.optString("LSSJ") + "分钟");
            // The loop assumes LLYD is present. Every card gets its icon, animation URL, amount,
            // note and name, and its YDID is appended with a comma except after the last one. For
            // example, ids 5, 8 and 9 give "5,8,9".
            for (int i = 0; i < itemArray.length(); i++) {
                CardGifItem item = new CardGifItem();
                item.setsICON(itemArray.optJSONObject(i).optString("ICON"));
                item.setsGIFUrl(itemArray.optJSONObject(i).optString("AURL"));
                item.setsYDL(itemArray.optJSONObject(i).optString("TJSL"));
                item.setsZYSX(itemArray.optJSONObject(i).optString("ZYSX"));
                item.setsYDMC(itemArray.optJSONObject(i).optString("YDMC"));
                llExerciseIds += (i == itemArray.length() - 1) ? itemArray.optJSONObject(i).optString("YDID") : itemArray.optJSONObject(i).optString("YDID") + ",";
                llItems.add(item);
            }
            // Labels are filled from the stored carousel index rather than from 0, so they match
            // the card still centred from the previous day. An item must exist at that index.
            llIndexView.setText("第" + (llCurrentIndex + 1) + "套/共3套");
            llCountView.setText(llItems.get(llCurrentIndex).getsYDL() + "次");
            llNoteView.setText(llItems.get(llCurrentIndex).getsZYSX());
            llAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the status cards from statusData's Value array in the same way, but with no amount
     * per card. The labels are always reset to the first card.
     */
    private void fillLsCards() {
        lsItems.clear();
        if (statusData != null) {
            JSONArray itemArray = statusData.optJSONArray("Value");
            for (int i = 0; i < itemArray.length(); i++) {
                CardGifItem item = new CardGifItem();
                item.setsICON(itemArray.optJSONObject(i).optString("ICON"));
                item.setsGIFUrl(itemArray.optJSONObject(i).optString("AURL"));
                item.setsYDMC(itemArray.optJSONObject(i).optString("YDMC"));
                item.setsZYSX(itemArray.optJSONObject(i).optString("ZYSX"));
                // lsExerciseIds is not cleared here and is only appended to, so it is correct only
                // if this runs once per screen.
                lsExerciseIds += (i == itemArray.length() - 1) ? itemArray.optJSONObject(i).optString("YDID") : itemArray.optJSONObject(i).optString("YDID") + ",";
                lsItems.add(item);
            }
            // The total shown is always eleven, whatever the number of cards, and lsItems must
            // hold at least one card for get(0).
            lsIndexView.setText("第1套/共11套");
            lsNoteView.setText(lsItems.get(0).getsZYSX());
            lsAdapter.notifyDataSetChanged();
        }
    }

    /*=====================================运动目标=====================================*/
    private void updateTargets() {
        heatTargetLabel.setText("热量目标：");
        heatTargetValue.setText(dayData.optString("YYXH") + "大卡");
        // Made visible first, so a type whose YDQD is missing or empty can hide it again without
        // leaving it hidden for the next type.
        targetExtraValue.setVisibility(View.VISIBLE);
        switch (exerciseType) {
            case 1://步行
                targetLabel.setText("步行目标：");
                if (targetArray.optJSONObject(0).has("YDQD") && !TextUtils.isEmpty(targetArray.optJSONObject(0).optString("YDQD")))
                    targetExtraValue.setText(targetArray.optJSONObject(0).optString("YDQD"));
                else
                    targetExtraValue.setVisibility(View.GONE);
                // TJSL is read as an int here, so a non-numeric value becomes 0 in both the label
                // and the submitted amount.
                exerciseCount = targetArray.optJSONObject(0).optInt("TJSL");
                targetValue.setText(exerciseCount + targetArray.optJSONObject(0).optString("SLDW"));
                break;
            case 2://跑步
                targetLabel.setText("跑步目标：");
                exerciseCount = targetArray.optJSONObject(1).optInt("TJSL");
                targetValue.setText(exerciseCount + targetArray.optJSONObject(1).optString("SLDW"));
                if (targetArray.optJSONObject(1).has("YDQD") && !TextUtils.isEmpty(targetArray.optJSONObject(1).optString("YDQD")))
                    targetExtraValue.setText(targetArray.optJSONObject(1).optString("YDQD"));
                else
                    targetExtraValue.setVisibility(View.GONE);
                break;
            case 3://骑行
                targetLabel.setText("骑行目标：");
                exerciseCount = targetArray.optJSONObject(2).optInt("TJSL");
                targetValue.setText(exerciseCount + targetArray.optJSONObject(2).optString("SLDW"));
                if (targetArray.optJSONObject(2).has("YDQD") && !TextUtils.isEmpty(targetArray.optJSONObject(2).optString("YDQD")))
                    targetExtraValue.setText(targetArray.optJSONObject(2).optString("YDQD"));
                else
                    targetExtraValue.setVisibility(View.GONE);
                break;
            default:
                // An exerciseType outside 1 to 3 returns before exerciseId is set, so the previous
                // id and count remain.
                return;
        }
        // Reuses exerciseType - 1 as the index. For example, type 3 (cycling) reads the YDID of
        // entry 2.
        exerciseId = targetArray.optJSONObject(exerciseType - 1).optInt("YDID");
    }

    //完成任务
    private void submitCompletion() {
        String jsonData = "method=3823&guid=" + getGUID() + "&dtCJRQ=" + dayData.optString("CJRQ")
                + "&iYYID=" + exerciseId + "&iYYSL=" + exerciseCount + "&iLLID=" + llExerciseIds + "&iLLSL=1,1,1" + "&iLSID=" + lsExerciseIds + "&iLSSL=1,1,1,1,1,1,1,1,1,1,1";
        SFAccessQueue.getInstance().setOnJsonCall(this, jsonData, "", true, true, new ISFDataListener() {
            public void handleJson(JSONObject json) {
                // On success the status and button text are switched locally, without reloading
                // the day. The confirmation popup names the date label as shown, such as "今天".
                taskStatusView.setText("今日任务已完成");
                completionButton.setText("再做一次");
                View upView = LayoutInflater.from(VipExerciseActivity.this).inflate(R.layout.view_vip_exercise_toast, null);
                ((TextView) upView.findViewById(R.id.txtToast)).setText("已添加至" + vipDateView.getText() + "运动记录");
                SFPopupWindow popupWindow = new SFPopupWindow(VipExerciseActivity.this, upView,
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, upView.findViewById(R.id.pop_layout).getTop());
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                // An empty BitmapDrawable background is set alongside outside-touch so that a
                // touch outside can dismiss the popup.
                popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
                // Dims the window to 40% while the popup is open. The dismiss listener below
                // restores full opacity.
                SFFileUtil.backgroundAlpha(0.4f, VipExerciseActivity.this);
                // A negative y offset of the button height plus 50dp moves the popup up from below
                // the button to over and above it.
                popupWindow.showAsDropDown(completionButton, 0, -(completionButton.getHeight() + (int) SFMobileUtil.dip2px(getApplicationContext(), 50f)));
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        SFFileUtil.backgroundAlpha(1f, VipExerciseActivity.this);
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                toast(msg);
            }

            @Override
            public void onSuccess(Object o) {
                handleJson((JSONObject) o);
            }
        });

    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1://历史记录
                // data is read without a check, so the history screen is expected to return an
                // Intent with extras.
                Bundle bundle = data.getExtras();
                if (bundle.getBoolean("IsRefresh", false)) {
                    calendar.setTime(SFDateUtil.getDateByFormat(bundle.getString("YDRQ"), "yyyy-MM-dd"));
                    loadDay(0);//刷新当天数据
                }
                break;
            case 2://选择目标
                if(resultCode == 2){
                    bundle = data.getExtras();
                    exerciseType = bundle.getInt("YDFS");
                    updateTargets();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_exercise);
        // The transparent status bar and light mode are applied only when getSysType returns a
        // non-zero value.
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }
        initViews();
        calendar = Calendar.getInstance();
        Intent serviceIntent = getIntent();
        if (serviceIntent.hasExtra("YDRQ")) {
            calendar.setTime(SFDateUtil.getDateByFormat(serviceIntent.getStringExtra("YDRQ"), "yyyy-MM-dd"));
        }
        loadBodyData();
    }

    @Override
    protected void onDestroy() {
        llHelper.destoryCardScaleHelper();
        lsHelper.destoryCardScaleHelper();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
