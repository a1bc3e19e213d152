/*
 * Lets the user review and edit the exercises recorded for one date, which arrives as "RQ".
 * onCreate reads the date and the stored body weight, then requests a step summary (method 3121)
 * and the exercise list (method 2102). The list handler refills exerciseItems, which the adapter
 * shares, and totals the calories. Tapping a row builds a popup whose horizontal scroller sets an
 * amount at 5 dp per unit; saving or deleting posts method 2103 and reloads the list. Adding goes
 * through ExerciseSearchActivity, and exits by back button or back key go through
 * finishWithResult, which reports changes and returned points.
 */
package cn.lanroren.anyhealthee.modules.punchcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.ExerciseWordAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.me.diet_exercise.ExerciseSearchActivity;
import cn.lanroren.anyhealthee.model.ExerciseData;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFCircleImageView;
import cn.lanroren.control.SFHorizontalScrollView;
import cn.lanroren.control.fragment.DialogUtil;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONObject;

public class ExerciseWordActivity extends BaseActivity {

    private ExerciseWordAdapter exerciseAdapter;
    /**
     * Shared with exerciseAdapter by reference, so loadExerciseList clears and refills this same
     * list rather than replacing it.
     */
    private ArrayList<ExerciseData.ExerciseDataInfo> exerciseItems = new ArrayList<>();
    private ExerciseData exerciseData;
    /**
     * Stays 0 until initViews reads the stored "weight" (default 60); every calorie figure is
     * multiplied by it.
     */
    private float bodyWeight = 0f;
    private int calorieValue;

    private TextView txtDistance, txtCalories, txtTotalCalories, txtNumber;
    private TextView txtSportAmount, txtCalorieAmount;
    private int totalCalories;
    /**
     * Per-unit factor (DWRL) of the row whose popup is open, used when the scroller stops.
     */
    private float caloriesPerUnit;
    private SFHorizontalScrollView dietScrollView;
    private ShareUtil shareUtil;
    private Context activityContext;
    private View placeholderView = null;
    private final int requestCode = 1;
    /**
     * Replaced on every row tap, so dialog removal after a save or delete targets the most recent
     * popup.
     */
    private View popupView;
    /**
     * JFSL from the latest search result, passed back to the caller unchanged.
     */
    private int pointsAwarded;
    private String recordDate = "";
    /**
     * Set once a save, a delete or a search result has changed the list; reported as isRefresh on
     * exit.
     */
    private boolean isRefreshed = false;

    /**
     * On success, closes the popup, reloads the list (which opens and clears its own progress
     * dialog), shows the edit or delete message and marks the screen as refreshed. On failure, it
     * shows the server message.
     */
    private void submitRecordChange(final String params, final Boolean isEdit) {
        DialogUtil.showProgressDialog(activityContext, R.anim.progress_circular,
                activityContext.getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(activityContext, params, "", true, true,
                new ISFDataListener() {
                    public void handleResult(JSONObject object) {
                        DialogUtil.removeDialog(popupView);
                        loadExerciseList();
                        toast(isEdit ? "修改成功" : "已成功删除本条记录");
                        isRefreshed = true;
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogUtil.removeDialog(activityContext);
                        toast(msg);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        handleResult((JSONObject) o);
                    }
                });
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.imgBack)).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.txtTitle)).setText(R.string.FHP_YDDK);
        ListView exerciseList = (ListView) findViewById(R.id.lvExercise);
        shareUtil = new ShareUtil(activityContext, "SFAnyhealthEE");
        // Read before the adapter is constructed below, because the adapter receives the weight as
        // a value.
        bodyWeight = shareUtil.getFloatValue("weight", 60f);
        ((ImageView) findViewById(R.id.imgBtn)).setOnClickListener(clickListener);
        exerciseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is built first and shown afterwards, so its delayed scroll runs after
                // showFragment.
                showExerciseDetail(position);
                DialogUtil.showFragment(popupView);
            }
        });

        txtDistance = (TextView) findViewById(R.id.txtBXJL);
        txtCalories = (TextView) findViewById(R.id.txtRLXH);
        txtTotalCalories = (TextView) findViewById(R.id.txtYDRLXH);
        exerciseAdapter = new ExerciseWordAdapter(activityContext, exerciseItems, bodyWeight);
        exerciseList.setAdapter(exerciseAdapter);
    }

    private void showExerciseDetail(final int position) {
        popupView = LayoutInflater.from(activityContext).inflate(R.layout.popupwindow_exercise, null);
        dietScrollView = (SFHorizontalScrollView) popupView.findViewById(R.id.diet_scroll);
        ImageView ivClose = (ImageView) popupView.findViewById(R.id.ivClose);
        SFCircleImageView sportIcon = (SFCircleImageView) popupView.findViewById(R.id.imgMID);
        TextView dietNameTView = (TextView) popupView.findViewById(R.id.tvDietName);
        txtSportAmount = (TextView) popupView.findViewById(R.id.tvSSSL);
        txtCalorieAmount = (TextView) popupView.findViewById(R.id.tvSSRL);
        TextView txtCancel = (TextView) popupView.findViewById(R.id.tvCancel);
        TextView txtSave = (TextView) popupView.findViewById(R.id.tvSave);
        txtNumber = (TextView) popupView.findViewById(R.id.tvNum);
        TextView tvYDDW = (TextView) popupView.findViewById(R.id.tvYDDW);
        TextView tvSSDW = (TextView) popupView.findViewById(R.id.tvSSDW);
        // Initial amount. The scroller is moved to amount × 5 dp (YDSL 12 → 60 dp), matching the 5
        // dp per unit used when the position is read back.
        final int defaultAmount = exerciseItems.get(position).YDSL;
        // Posted 800 ms later instead of run at once, which is after the caller has shown the
        // popup.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                dietScrollView.scrollTo((int) SFMobileUtil.dip2px(
                        activityContext, defaultAmount * 5f), 0);
            }
        }, 800);

        tvYDDW.setText(exerciseItems.get(position).SLDW);
        // Calories = DWRL × weight × YDSL, rounded half-up to a whole number; for example, 0.0333
        // × 60 × 10 = 19.98 → 20.
        BigDecimal cal = new BigDecimal(exerciseItems.get(position).DWRL * bodyWeight
                * exerciseItems.get(position).YDSL);
        txtCalorieAmount.setText(String.valueOf(cal.setScale(0, BigDecimal.ROUND_HALF_UP)
                .intValue()));
        txtSportAmount.setText(String.valueOf(defaultAmount));
        txtNumber.setText(String.valueOf(defaultAmount));
        tvSSDW.setText("  大卡");
        txtCancel.setText("删除");
        Glide.with(activityContext.getApplicationContext()).
                load(Constant.Media_URL + "?id=" + exerciseItems.get(position).ICON).asBitmap().
                into(sportIcon);

        dietNameTView.setText(exerciseItems.get(position).YDMC);
        caloriesPerUnit = exerciseItems.get(position).DWRL;
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A delete is sent as amount 0 and calories 0 for this YDID on recordDate; isEdit
                // false selects the delete message.
                String params = "method=2103&guid=" + getGUID() + "&iVer=2" +
                        "&dtYDRQ=" + recordDate + "&iYDID=" + exerciseItems.get(position).YDID +
                        "&iYDSL=" + 0 + "&dblYDRL=" + 0;
                submitRecordChange(params, false);
                // The popup closes at once, without waiting for the server reply.
                DialogUtil.removeDialog(popupView);
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.removeDialog(popupView);
            }
        });
        dietScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Lifting the finger starts the scroller's own task, which ends in the stop
                    // listener below. Returning false lets the scroll view still handle the touch.
                    dietScrollView.startScrollerTask();
                }
                return false;
            }
        });
        dietScrollView.setOnScrollStopListner(new SFHorizontalScrollView.OnScrollStopListner() {
            @Override
            public void onScrollChange(int scrollX) {
                // Reads the stopped position back as a count: scrollX in px is converted to dp and
                // divided by 5 with integer division, so 63 dp gives 12 units. Calories then use
                // the same formula and rounding as the initial value. At 0, all three fields show
                // 0.
                if (scrollX == 0) {
                    txtNumber.setText("0");
                    txtSportAmount.setText("0");
                    txtCalorieAmount.setText("0");
                } else {
                    int units = SFMobileUtil.px2dip(activityContext, scrollX) / 5;
                    String number = String.valueOf(units);
                    txtNumber.setText(number);
                    txtSportAmount.setText(number);
                    float itemCalories = caloriesPerUnit * Integer.valueOf(number) * bodyWeight;
                    BigDecimal cal = new BigDecimal(itemCalories);
                    String calories = String.valueOf(cal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                    txtCalorieAmount.setText(calories);
                }
            }
        });
        txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An amount shown as 0 is refused with a prompt, and removal happens only through
                // the delete button. The saved value is read from txtNumber, which the stop
                // listener keeps equal to txtSportAmount.
                if (!txtSportAmount.getText().equals(String.valueOf(0))) {
                    int number = Integer.parseInt(txtNumber.getText().toString());
                    String params = "method=2103&guid=" + getGUID() + "&iVer=2" +
                            "&dtYDRQ=" + recordDate + "&iYDID=" + exerciseItems.get(position).YDID +
                            "&iYDSL=" + number;
                    submitRecordChange(params, true);
                } else {
                    toast("请输入参数");
                }
            }
        });
    }

    /**
     * Returns the launching intent itself, so its "RQ" extra goes back together with isRefresh and
     * JFSL; the caller stores that RQ.
     */
    private void finishWithResult() {
        Intent intent = getIntent();
        intent.putExtra("isRefresh", isRefreshed);
        intent.putExtra("JFSL", pointsAwarded);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void loadDailySummary() {
        String params = "guid=" + getGUID() + "&method=3121&dtCLSJ=" + recordDate + "&iGetType=4";
        SFAccessQueue.getInstance().setOnJsonCall(activityContext, params, "", true, true,
                new ISFDataListener() {
                    public void handleResult(JSONObject object) {
                        if (object.optBoolean("Result")) {
                            // BXJL is read as a whole number. It is shown in metres below 1000 and
                            // otherwise in kilometres to one decimal, rounded half-up: 1250 → 1.3
                            // 公里.
                            float distance = object.optInt("BXJL");
                            float calories = (float) object.optDouble("RLXH");
                            if (distance < 1000) {
                                txtDistance.setText(
                                        new BigDecimal(distance).setScale(0, BigDecimal.ROUND_HALF_UP)
                                                .intValue() + "米");
                            } else {
                                txtDistance.setText(
                                        new BigDecimal(distance / 1000).setScale(1, BigDecimal.ROUND_HALF_UP)
                                                .floatValue() + "公里");
                            }
                            // RLXH is rounded half-up, kept in calorieValue and shown.
                            calorieValue = new BigDecimal(calories).setScale(0, BigDecimal.ROUND_HALF_UP)
                                    .intValue();
                            txtCalories.setText(String.valueOf(calorieValue));
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Only code 2002 produces a message, telling the user that no step data
                        // has been uploaded; other failures are silent. No progress dialog is
                        // opened for this request.
                        if (code == 2002) {
                            toast("您还未上传计步数据");
                        }
                    }

                    @Override
                    public void onSuccess(Object o) {
                        handleResult((JSONObject) o);
                    }
                });
    }

    private void loadExerciseList() {
        String params = "method=2102&guid=" + getGUID() + "&iVer=2&dtYDRQ=" + recordDate + "&iGetType=4";
        DialogUtil.showProgressDialog(activityContext, R.anim.progress_circular,
                activityContext.getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(activityContext, params, "", true, true,
                new ISFDataListener() {
                    public void handleResult(JSONObject object) {
                        DialogUtil.removeDialog(activityContext);
                        try {
                            // Cleared in place because the adapter holds this list.
                            if (!exerciseItems.isEmpty()) {
                                exerciseItems.clear();
                            }
                            Gson gson = new Gson();
                            exerciseData = gson.fromJson(object.toString(), ExerciseData.class);
                            exerciseItems.addAll(exerciseData.Value);
                            totalCalories = 0;
                            // Each item is rounded before summing, so the total follows the same
                            // per-item rounding as the popup: 19.98 and 10.4 give 20 + 10 = 30.
                            for (int i = 0; i < exerciseItems.size(); i++) {
                                float itemCalories = exerciseItems.get(i).DWRL * bodyWeight * exerciseItems.get(i).YDSL;
                                totalCalories += new BigDecimal(itemCalories)
                                        .setScale(0, BigDecimal.ROUND_HALF_UP)
                                        .intValue();
                            }
                            exerciseAdapter.notifyDataSetChanged();
                            txtTotalCalories.setText(String.valueOf(totalCalories));
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast(R.string.Load_Error);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        toast(msg);
                        DialogUtil.removeDialog(activityContext);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        handleResult((JSONObject) o);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 belongs to the search screen. A result flagged isRefresh marks the
        // change, keeps its JFSL and reloads the list.
        if (requestCode == this.requestCode &&
                data.getExtras() != null &&
                data.getExtras().getBoolean("isRefresh", false)) {
            isRefreshed = true;
            pointsAwarded = data.getExtras().getInt("JFSL", 0);
            loadExerciseList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated layout uses it.
        ThemeUtil.onActivityCreateSetTheme(this);

        int currentMode = StatusBarUtil.statusBarLightMode(this);
        setContentView(R.layout.activity_exercise_word);

        // The status bar is colored white behind the title layout only when statusBarLightMode
        // returns non-zero.
        if (currentMode != 0) {
            StatusBarUtil.setStatusBarColor(this, R.color.white, findViewById(R.id.relTitleLay));
        }

        activityContext = this;
        shareUtil = new ShareUtil(activityContext, "SFAnyhealthEE");

        // The date must be read before initViews and both loads, because every request and the
        // search launch use it.
        recordDate = getIntent().getStringExtra("RQ");
        initViews();
        loadDailySummary();
        loadExerciseList();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finishWithResult();
            } else if (v.getId() == R.id.imgBtn) {
                // Search receives the date and weight so that new entries go to the same day; its
                // result comes back through onActivityResult with the same request code.
                Intent intent = new Intent(activityContext, ExerciseSearchActivity.class);
                intent.putExtra("date", recordDate);
                intent.putExtra("weight", bodyWeight);
                startActivityForResult(intent, requestCode);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed through finishWithResult, so the caller still
        // receives isRefresh, RQ and JFSL.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
