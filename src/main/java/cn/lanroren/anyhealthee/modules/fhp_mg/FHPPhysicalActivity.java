/*
 * Collects a physical-activity answer from two groups of three choices, turns it into a low,
 * medium or high level, and posts that level to the server. Each choice can be made by touching
 * its RadioButton or by clicking its surrounding row, and both paths update the same score and
 * "chosen" fields. Once one choice in each group is made, Save is enabled. Save adds the two
 * scores and sends a method-3832 request. On success the screen either opens the weight screen or
 * returns a refresh flag to its caller. Back also returns through finishWithResult.
 */
package cn.lanroren.anyhealthee.modules.fhp_mg;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.modules.weight_mg.WeightActivity;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;

import org.json.JSONObject;

public class FHPPhysicalActivity extends BaseActivity {

    /**
     * One flag per group, set once any choice in that group is picked and never cleared, so Save
     * stays enabled after both have been set.
     */
    private boolean levelGroupChosen = false, intensityGroupChosen = false;
    private boolean refreshResult = false, fromWeightModule = false;
    private RadioButton level1Radio, level2Radio, level3Radio, level4Radio, level5Radio, level6Radio;
    private LinearLayout level1Layout, level2Layout, level3Layout, level4Layout, level5Layout, level6Layout;
    private Button saveButton;
    private TextView titleText;
    /**
     * levelScore is 1.5, 1.75 or 2.0 from the first group, and intensityScore is 0, 0.3 or 0.6
     * from the second; totalScore is their sum, so it ranges from 1.5 to 2.6.
     */
    private double levelScore, intensityScore, totalScore;

    /**
     * The three radios of each group are kept mutually exclusive by hand, as each branch checks
     * its own button and unchecks the other two. This runs for every touch event on a radio,
     * whatever its action.
     */
    private View.OnTouchListener radioTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.rdBtn_lv1) {
                level1Radio.setChecked(true);
                level2Radio.setChecked(false);
                level3Radio.setChecked(false);
                levelScore = 1.5;
                levelGroupChosen = true;
            } else if (v.getId() == R.id.rdBtn_lv2) {
                level2Radio.setChecked(true);
                level1Radio.setChecked(false);
                level3Radio.setChecked(false);
                levelScore = 1.75;
                levelGroupChosen = true;
            } else if (v.getId() == R.id.rdBtn_lv3) {
                level3Radio.setChecked(true);
                level1Radio.setChecked(false);
                level2Radio.setChecked(false);
                levelScore = 2.0;
                levelGroupChosen = true;
            } else if (v.getId() == R.id.rdBtn_lv4) {
                level4Radio.setChecked(true);
                level5Radio.setChecked(false);
                level6Radio.setChecked(false);
                intensityScore = 0;
                intensityGroupChosen = true;
            } else if (v.getId() == R.id.rdBtn_lv5) {
                level5Radio.setChecked(true);
                level4Radio.setChecked(false);
                level6Radio.setChecked(false);
                intensityScore = 0.3;
                intensityGroupChosen = true;
            } else if (v.getId() == R.id.rdBtn_lv6) {
                level6Radio.setChecked(true);
                level4Radio.setChecked(false);
                level5Radio.setChecked(false);
                intensityScore = 0.6;
                intensityGroupChosen = true;
            }
            // Save is only enabled here and in the click listener, and is never disabled again.
            if (levelGroupChosen && intensityGroupChosen) {
                saveButton.setEnabled(true);
            }
            // Returning false leaves the event unconsumed, so the RadioButton still gets its
            // normal touch handling.
            return false;
        }
    };

    /**
     * Handles Save and the six row layouts; the row branches mirror the radio touch branches so
     * that a click on a row gives the same scores and checks as a touch on its radio.
     */
    private View.OnClickListener levelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.btnSave){
                String url = "";
                // For example, choices 2 and 5 give 1.75 + 0.3 = 2.05, which falls in the last
                // range and is sent as iXMSZ=3; choices 1 and 5 give 1.8 and are sent as iXMSZ=2.
                totalScore = levelScore + intensityScore;
                // The three half-open ranges cover every sum from 1.5 upward, which is every sum
                // both groups can produce.
                if (1.5 <= totalScore && totalScore < 1.75) {
                    url = "method=3832&iWJLX=5&sXMFL1=习惯&sXMFL2=运动&sXMMC=身体活动水平&iXMSZ=1&sXMWB=低强度&guid=" + getGUID();
                } else if (1.75 <= totalScore && totalScore < 2) {
                    url = "method=3832&iWJLX=5&sXMFL1=习惯&sXMFL2=运动&sXMMC=身体活动水平&iXMSZ=2&sXMWB=中强度&guid=" + getGUID();
                } else if (totalScore >= 2) {
                    url = "method=3832&iWJLX=5&sXMFL1=习惯&sXMFL2=运动&sXMMC=身体活动水平&iXMSZ=3&sXMWB=高强度&guid=" + getGUID();
                }
                submitActivity(url);
            }else if (v.getId() == R.id.llBtn_lv1) {
                level1Radio.setChecked(true);
                level2Radio.setChecked(false);
                level3Radio.setChecked(false);
                levelScore = 1.5;
                levelGroupChosen = true;
            } else if (v.getId() == R.id.llBtn_lv2) {
                level2Radio.setChecked(true);
                level1Radio.setChecked(false);
                level3Radio.setChecked(false);
                levelScore = 1.75;
                levelGroupChosen = true;
            } else if (v.getId() == R.id.llBtn_lv3) {
                level3Radio.setChecked(true);
                level1Radio.setChecked(false);
                level2Radio.setChecked(false);
                levelScore = 2.0;
                levelGroupChosen = true;
            } else if (v.getId() == R.id.llBtn_lv4) {
                level4Radio.setChecked(true);
                level5Radio.setChecked(false);
                level6Radio.setChecked(false);
                intensityScore = 0;
                intensityGroupChosen = true;
            } else if (v.getId() == R.id.llBtn_lv5) {
                level5Radio.setChecked(true);
                level4Radio.setChecked(false);
                level6Radio.setChecked(false);
                intensityScore = 0.3;
                intensityGroupChosen = true;
            } else if (v.getId() == R.id.llBtn_lv6) {
                level6Radio.setChecked(true);
                level4Radio.setChecked(false);
                level5Radio.setChecked(false);
                intensityScore = 0.6;
                intensityGroupChosen = true;
            }
            if (levelGroupChosen && intensityGroupChosen) {
                saveButton.setEnabled(true);
            }
        }
    };

    /**
     * Posts the built query under method code 3832. The response's Result flag decides whether the
     * screen closes; a false Result leaves the screen open with no message, and a failure only
     * shows the error text.
     */
    private void submitActivity(String url) {
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "3832", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((JSONObject) o);
            }

            @Override
            public void onFailure(int errCode, String errInfo) {
                toast(errInfo);
            }

            public void handleResponse(JSONObject data) {
                if (data.optBoolean("Result")) {
                    // When opened from the weight module (the bWeightModule extra), success opens
                    // WeightActivity and closes this screen without setting a result; otherwise
                    // the caller gets IsRefresh true.
                    if (fromWeightModule) {
                        gotoActivity(WeightActivity.class);
                        finish();
                    } else {
                        refreshResult = true;
                        finishWithResult();
                    }
                }
            }
        });
    }

    private void initViews() {
        // Read before any save can happen, since the success callback branches on it.
        fromWeightModule = getIntent().getBooleanExtra("bWeightModule", false);
        titleText = (TextView) findViewById(R.id.txtTitle);
        saveButton = (Button) findViewById(R.id.btnSave);
        level1Radio = (RadioButton) findViewById(R.id.rdBtn_lv1);
        level2Radio = (RadioButton) findViewById(R.id.rdBtn_lv2);
        level3Radio = (RadioButton) findViewById(R.id.rdBtn_lv3);
        level4Radio = (RadioButton) findViewById(R.id.rdBtn_lv4);
        level5Radio = (RadioButton) findViewById(R.id.rdBtn_lv5);
        level6Radio = (RadioButton) findViewById(R.id.rdBtn_lv6);
        level1Layout = (LinearLayout) findViewById(R.id.llBtn_lv1);
        level2Layout = (LinearLayout) findViewById(R.id.llBtn_lv2);
        level3Layout = (LinearLayout) findViewById(R.id.llBtn_lv3);
        level4Layout = (LinearLayout) findViewById(R.id.llBtn_lv4);
        level5Layout = (LinearLayout) findViewById(R.id.llBtn_lv5);
        level6Layout = (LinearLayout) findViewById(R.id.llBtn_lv6);
        titleText.setText(R.string.sel_physical_act_lv);
        // Save shares the row listener, which tells them apart by view id.
        saveButton.setOnClickListener(levelClickListener);
        level1Layout.setOnClickListener(levelClickListener);
        level2Layout.setOnClickListener(levelClickListener);
        level3Layout.setOnClickListener(levelClickListener);
        level4Layout.setOnClickListener(levelClickListener);
        level5Layout.setOnClickListener(levelClickListener);
        level6Layout.setOnClickListener(levelClickListener);
        level1Radio.setOnTouchListener(radioTouchListener);
        level2Radio.setOnTouchListener(radioTouchListener);
        level3Radio.setOnTouchListener(radioTouchListener);
        level4Radio.setOnTouchListener(radioTouchListener);
        level5Radio.setOnTouchListener(radioTouchListener);
        level6Radio.setOnTouchListener(radioTouchListener);
    }

    /**
     * Reuses the launching intent as the result data and always reports RESULT_OK, so callers must
     * read IsRefresh to learn whether anything was saved; it is false when leaving by Back.
     */
    private void finishWithResult() {
        Intent it = getIntent();
        it.putExtra("IsRefresh", refreshResult);
        setResult(RESULT_OK, it);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout uses it.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_fhp_physical);
        // Transparent and light status-bar styling is applied only when getSysType returns
        // nonzero.
        if(StatusBarUtil.getSysType(this) != 0){
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }
        // initViews must follow setContentView, as its findViewById calls need the inflated
        // layout.
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through finishWithResult, so the caller always gets
        // RESULT_OK with IsRefresh set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        // Every other key is passed to super, and its result is returned.
        return super.onKeyDown(keyCode, event);
    }
}
