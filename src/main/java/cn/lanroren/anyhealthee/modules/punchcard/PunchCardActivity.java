/*
 * Shows a two-page punch-card screen (diet on page 0, exercise on page 1, swiping between them
 * turned off) and loads one day's sign and plan totals. bindViews builds the pager and writes
 * today's date into txtDate. onResume then reloads whatever day txtDate shows, and picking a date
 * in the calendar popup calls loadDayRecords for that day. Results reach the pages through two
 * Handlers that callers register with setHandler, so both must be registered before a successful
 * result arrives. Leaving through the back key or the back image returns the launching intent with
 * the flag kept by setIsRefresh.
 */
package cn.lanroren.anyhealthee.modules.punchcard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.PageAdapter;
import cn.lanroren.anyhealthee.adapter.PunchCardCalendarAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.SFNoScrollViewPager;
import cn.lanroren.control.fragment.DialogUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PunchCardActivity extends BaseActivity {

    private SFNoScrollViewPager viewPager;
    private LinearLayout bgLayout;
    /**
     * Holds the shown day, which onResume sends as the request day, so its text must stay in the
     * year-month-day form that loadDayRecords puts into the query.
     */
    public TextView txtDate;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    /**
     * Sent back to the caller by finishWithResult; it stays false unless setIsRefresh changes it.
     */
    private boolean isRefresh = false;
    /**
     * Built anew on each tap of the date row and null until the first tap, which is why every use
     * checks it first.
     */
    private PunchCardCalendarPopup datePopup = null;
    /**
     * Receives the rounded signed total as a BigDecimal; it is registered through setHandler with
     * type 0.
     */
    private Handler signedHandler = null;
    /**
     * Receives the target total as an Integer; it is registered through setHandler with type 1.
     */
    private Handler targetHandler = null;
    private View popupView = null;

    private void bindViews() {
        // The caller picks the page through the mIndex extra; when the extra is absent the index
        // is 0, which selects the diet page.
        int index = getIntent().getIntExtra("mIndex", 0);
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(clickListener);
        TextView txtTitle = (TextView) findViewById(R.id.txtContent);
        txtTitle.setOnClickListener(clickListener);
        RelativeLayout relDate = (RelativeLayout) findViewById(R.id.rel_Date);
        relDate.setOnClickListener(clickListener);
        txtDate = (TextView) findViewById(R.id.txtDate);
        bgLayout = (LinearLayout) findViewById(R.id.linearL_bg);
        viewPager = (SFNoScrollViewPager) findViewById(R.id.viewPager);
        viewPager.setNoScroll(true);
        DietRecordFragment dietRecordFragment = new DietRecordFragment();
        ExerciseRecordFragment exerciseRecordFragment = new ExerciseRecordFragment();
        fragments.add(dietRecordFragment);
        fragments.add(exerciseRecordFragment);
        // One empty title per fragment, in the same order as the fragments list.
        titles.add("");
        titles.add("");
        PageAdapter pageAdapter = new PageAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pageAdapter);
        getCrrentItem(index);
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. The parts are not zero-padded, so the fifth
        // day of the third month gives year-3-5.
        String date = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        txtDate.setText(date);
    }

    /**
     * Joins a sign query, whose start and end are both the given day, and a plan query for the
     * same day with CRLF, then sends both in one queued call. On success the day becomes the shown
     * date.
     */
    private void loadDayRecords(final String day) {
        StringBuilder stringBuilder = new StringBuilder();
        String signRequest = "guid=" + getGUID() + "&method=2095&iVer=2" + "&dtKSRQ=" + day + "&dtJSRQ=" + day;
        String planRequest = "guid=" + getGUID() + "&method=3121&dtCLSJ=" + day + "&iGetType=4";
        stringBuilder.append(signRequest).append("\r\n").append(planRequest);
        SFAccessQueue.getInstance().setOnJsonCall(this, stringBuilder.toString(), "", true, true, new ISFDataListener() {
            @Override
            public void onFailure(int code, String msg) {
                toast(msg);
            }

            @Override
            public void onSuccess(Object data) {
                handleResult((JSONArray) data);
            }

            public void handleResult(JSONArray array) {
                // The label changes only on success, so after a failure onResume keeps reloading
                // the previous day.
                txtDate.setText(day);
                // Element 0 is read as the sign result and element 1 as the plan result, matching
                // the order in which the two requests were joined.
                JSONObject signObject = array.optJSONObject(0);
                JSONObject planOject = array.optJSONObject(1);
                int targetTimes = 0;
                boolean planIsOk = planOject.optBoolean("Result");
                if (planIsOk) {
                    // Rounding is half-up, so 120.5 becomes 121. This total is added only
                    // when the second result reports success.
                    targetTimes = (new BigDecimal(planOject.optDouble("RLXH"))).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                }
                boolean signIsOk = signObject.optBoolean("Result");
                if (signIsOk) {
                    Message signedMsg = signedHandler.obtainMessage();
                    // A missing SSRL counts as 0. This message carries a BigDecimal while the
                    // target message carries an Integer, so the receivers must expect different
                    // types.
                    signedMsg.obj = (new BigDecimal(signObject.optDouble("SSRL", 0))).setScale(0, BigDecimal.ROUND_HALF_UP);
                    Message targetMsg = targetHandler.obtainMessage();
                    // The target is the rounded YDRL plus the plan total: YDRL 300.4 and a plan
                    // total of 121 send 421. Nothing is sent when the sign result fails, even if
                    // the plan result succeeded.
                    targetMsg.obj = (new BigDecimal(signObject.optDouble("YDRL", 0))).setScale(0, BigDecimal.ROUND_HALF_UP).intValue() + targetTimes;
                    signedHandler.sendMessage(signedMsg);
                    targetHandler.sendMessage(targetMsg);
                }
                // The popup closes only after a successful load, so a failed request leaves it
                // open for another pick.
                if (datePopup != null && datePopup.isShowing()) {
                    datePopup.dismiss();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punchcard);
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }
        bindViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open date popup, and otherwise finishes with the refresh flag. Back
        // is reported as handled, and other keys return the result of super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (datePopup != null && datePopup.isShowing()) {
                datePopup.dismiss();
            } else {
                finishWithResult();
            }

        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Reuses the launching intent as the result, so its extras travel back along with isRefresh.
     */
    private void finishWithResult() {
        Intent intent = getIntent();
        intent.putExtra("isRefresh", isRefresh);
        setResult(RESULT_OK, intent);
        finish();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imgBack) {
                finishWithResult();
            } else if (view.getId() == R.id.txtContent) {
                gotoActivity(PunchCardHistoryActivity.class);
            } else if (view.getId() == R.id.rel_Date) {
                // Each tap builds a new popup and replaces the reference that the back key and the
                // result handler check.
                datePopup = new PunchCardCalendarPopup(PunchCardActivity.this, dateClickListener);
                datePopup.show();
            }
        }
    };

    private AdapterView.OnItemClickListener dateClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            PunchCardCalendarAdapter mCalendarAdapter = (PunchCardCalendarAdapter) adapterView.getAdapter();
            int startPosition = mCalendarAdapter.getStartPositon();
            int endPosition = mCalendarAdapter.getEndPosition();
            // Only cells between the adapter's start and end positions are days of the shown
            // month; taps outside that range are ignored.
            if (startPosition <= position && position <= endPosition) {
                int day = Integer.parseInt(adapterView.getItemAtPosition(position).toString());
                // Offset 0 is the current month. There, a day after getCurrentDay (current 15,
                // tapped 20) gets the warning toast, while day 10 loads year-month-10 after
                // padZero. A positive offset also warns, and a negative offset loads the tapped
                // day.
                if (datePopup.getMonthOffset() == 0) {
                    if (datePopup.getCurrentDay() < day) {
                        int currentDay = datePopup.getCurrentDay();
                        if (currentDay >= day) {

                        } else {
                            toast("不能提前记录哦!");
                        }
                    } else {
                        loadDayRecords(mCalendarAdapter.getShowYear() + "-" + mCalendarAdapter.getShowMonth() + "-" + datePopup.padZero(String.valueOf(day)));
                    }
                } else if (datePopup.getMonthOffset() > 0) {
                    toast("不能提前记录哦!");
                } else if (datePopup.getMonthOffset() >= 0) {

                } else {
                    loadDayRecords(mCalendarAdapter.getShowYear() + "-" + mCalendarAdapter.getShowMonth() + "-" + datePopup.padZero(String.valueOf(day)));
                }
            }
        }
    };

    /**
     * Switches page without animation and sets the matching background. Indexes other than 0 and 1
     * still reach setCurrentItem but keep the old background.
     */
    public void getCrrentItem(int index) {
        viewPager.setCurrentItem(index, false);
        switch (index) {
            case 0:
                bgLayout.setBackgroundResource(R.mipmap.bgfood_total);
                break;
            case 1:
                bgLayout.setBackgroundResource(R.mipmap.bgsport_total);
                break;
            default:
                break;
        }
    }

    /**
     * Type 0 registers the signed-total handler and type 1 the target handler. Other types are
     * ignored, and a later call with the same type replaces the earlier handler.
     */
    public void setHandler(Handler handler, int type) {
        switch (type) {
            case 0:
                signedHandler = handler;
                break;
            case 1:
                targetHandler = handler;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return, so the totals for the shown day are fetched
        // again each time.
        loadDayRecords(txtDate.getText().toString());
    }

    /**
     * Each call inflates a new prompt and stores it in popupView. Both the OK button and the close
     * image remove the view held in popupView at the moment of the click.
     */
    public void initPromptView(String result) {
        popupView = LayoutInflater.from(this).inflate(R.layout.popupmenu_fhp_integral_prompt, null);
        TextView title = (TextView) popupView.findViewById(R.id.tvTitle);
        TextView content = (TextView) popupView.findViewById(R.id.tvContent);
        ImageView imgCancel = (ImageView) popupView.findViewById(R.id.imgCancel);
        title.setText("奖励积分到账通知");
        content.setText(result);

        Button btnOK = (Button) popupView.findViewById(R.id.btnOK);
        btnOK.setText("我知道了");
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(popupView);
            }
        });

        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(popupView);
            }
        });
        DialogUtil.showDialog(popupView);
    }

    public void setIsRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }
}
