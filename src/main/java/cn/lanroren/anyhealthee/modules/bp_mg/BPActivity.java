/*
 * Shows the user's latest blood pressure reading, marks it on a fixed chart, and fills a
 * health-guide popup with a pressure target, sport advice and calorie totals, all fetched from the
 * server through SFAccessQueue callbacks. onCreate builds the views, wires one shared click
 * listener, inflates the popup, then requests the latest reading and the report. onResume re-reads
 * the locally stored "bp" device to pick the measure icon and refreshes the popup's calorie and
 * advice text. Manual input or device measurement returns through onActivityResult, which reloads
 * the reading and the report. The popup's text views must exist before any loader writes into
 * them, which the onCreate order ensures.
 */
package cn.lanroren.anyhealthee.modules.bp_mg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.device.maibobo.Measure_9804_Activity;
import cn.lanroren.anyhealthee.me.alarm.AlarmSettingActivity;
import cn.lanroren.anyhealthee.me.mydevice.DeviceAllActivity;
import cn.lanroren.anyhealthee.model.DeviceDataInfo;
import cn.lanroren.anyhealthee.modules.punchcard.PunchCardActivity;
import cn.lanroren.anyhealthee.util.PermissionsUtil;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BPActivity extends BaseActivity {
    /**
     * Hold the latest fetched reading; refreshBpView shows them raw, then overwrites them with
     * chart-clamped values, so later reads see the clamped numbers.
     */
    private int systolic;
    private int diastolic;
    /**
     * Set only after the server's "yyyy-MM-dd HH:mm" text is reformatted to month, day, hour and
     * minute.
     */
    private String measureTime;
    private RelativeLayout titleLayout;
    private ScrollView scrollView;
    private Button historyTrendButton;
    private ImageView backImage;
    private ImageView shareImage;
    private ImageView measureImage;
    private ImageView inputWeightImage;
    private ImageView setRemindImage;
    private LinearLayout healthGuideLayout;
    private LinearLayout dataLayout;
    private LinearLayout emptyLayout;
    private TextView systolicText;
    private TextView diastolicText;
    private TextView measureTimeText;

    private RelativeLayout prLayout;
    private TextView pulseText;
    /**
     * Zero when the server omits PR, which hides the pulse row in refreshBpView.
     */
    private int pulseRate;

    private ImageView chartPointImage;
    private FrameLayout chartFrame;
    /**
     * Filled inside the chart post; widthScale maps a 600-unit design width and heightScale a
     * 400-unit design height onto pixels.
     */
    private int chartHeight;
    private int chartWidth;
    private float widthScale;
    private float heightScale;

    /**
     * Request codes for onActivityResult; input and measure results take the same path there.
     */
    private final int requestInputBp = 1;
    private final int requestDevice = 2;
    private final int requestMeasure = 3;

    /**
     * Updated in onResume from the local store and after a bind result; the measure click reads
     * device fields whenever this flag is true.
     */
    private boolean deviceBound = false;
    private DeviceDataInfo.DeviceDataInfos device = null;

    /**
     * Inflated once in initHealthGuide; the report, advice and calorie loaders write into the text
     * views below.
     */
    private View guidePopupView;
    private TextView bpTargetText;
    private TextView promoteSuggestText;
    private TextView caloricExpendText;
    private TextView caloricIntakeText;

    /**
     * One listener serves every clickable control and dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.imgOpe) {
                // Below API 23 there are no runtime permissions, so sharing starts at once;
                // otherwise it starts here only when the permission call returns true, and
                // onRequestPermissionsResult handles the rest.
                if (Build.VERSION.SDK_INT < 23 || PermissionsUtil.requestActivityPermission(BPActivity.this, 8)) {
                    shareReport();
                }
            } else if (v.getId() == R.id.btnHistoryTrend) {
                gotoActivity(BpHistoricaltrendActivity.class);
            } else if (v.getId() == R.id.imgInputWeight) {
                Intent intent = new Intent(BPActivity.this, InputBPActivity.class);
                startActivityForResult(intent, requestInputBp);
            } else if (v.getId() == R.id.imgMeasure) {
                Intent intent;
                // A bound "BP06D2" model opens Measure_9804_Activity and any other model opens
                // BPMeasureActivity, both with the device details as extras. Without a device, the
                // device list filtered to "bp" opens, and its result is handled as a bind.
                if (deviceBound) {
                    if (device.standardName.equals("BP06D2")) {
                        intent = new Intent(BPActivity.this, Measure_9804_Activity.class);
                    } else {
                        intent = new Intent(BPActivity.this, BPMeasureActivity.class);
                    }
                    intent.putExtra("nickName", device.nickName);
                    intent.putExtra("standardName", device.standardName);
                    intent.putExtra("Address", device.Address);
                    intent.putExtra("picName", device.picName);
                    startActivityForResult(intent, requestMeasure);
                } else {
                    intent = new Intent(BPActivity.this, DeviceAllActivity.class);
                    intent.putExtra("category", "bp");
                    startActivityForResult(intent, requestDevice);
                }
            } else if (v.getId() == R.id.imgSetRemind) {
                gotoActivity(AlarmSettingActivity.class);
            } else if (v.getId() == R.id.llJKZD) {
                DialogUtil.showFragment(guidePopupView);
            }
        }
    };

    /**
     * Fetches one report for the given query and shows only its pressure target; a failure is
     * reported as a toast and changes nothing else.
     */
    private void loadReport(String url) {
        SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(), url, "", true, true, new ISFDataListener() {
            public void handleResponse(JSONObject jsonObject) {
                try {
                    showBpTarget(jsonObject.getJSONObject("REPORT"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((JSONObject) result);
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                toast(error_msg);
            }
        });
    }

    /**
     * optString yields empty text when BP_GOOD is absent, so the target line is blanked rather
     * than left stale.
     */
    private void showBpTarget(JSONObject jsonObject) {
        bpTargetText.setText(jsonObject.optString("BP_GOOD"));
    }

    /**
     * Must run before bindListeners and every loader, since they dereference these fields.
     */
    private void initViews() {
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.BP);

        backImage = (ImageView) findViewById(R.id.imgBack);

        shareImage = (ImageView) findViewById(R.id.imgOpe);
        shareImage.setBackgroundResource(R.drawable.button_selector_share);

        measureImage = (ImageView) findViewById(R.id.imgMeasure);

        inputWeightImage = (ImageView) findViewById(R.id.imgInputWeight);
        setRemindImage = (ImageView) findViewById(R.id.imgSetRemind);
        healthGuideLayout = (LinearLayout) findViewById(R.id.llJKZD);
        dataLayout = (LinearLayout) findViewById(R.id.llPG);
        emptyLayout = (LinearLayout) findViewById(R.id.llEmpty);
        prLayout = (RelativeLayout) findViewById(R.id.relPR);

        historyTrendButton = (Button) findViewById(R.id.btnHistoryTrend);
        diastolicText = (TextView) findViewById(R.id.txtDIA);
        systolicText = (TextView) findViewById(R.id.txtSYS);
        pulseText = (TextView) findViewById(R.id.txtPR);
        measureTimeText = (TextView) findViewById(R.id.txtCLSJ);
        chartFrame = (FrameLayout) findViewById(R.id.flBPLV);
        chartPointImage = (ImageView) findViewById(R.id.hf_bp_rc_point);

        titleLayout = (RelativeLayout) findViewById(R.id.relTitleLay);
        scrollView = (ScrollView) findViewById(R.id.scrollId);
    }

    private void bindListeners() {
        backImage.setOnClickListener(clickListener);
        shareImage.setOnClickListener(clickListener);
        historyTrendButton.setOnClickListener(clickListener);
        setRemindImage.setOnClickListener(clickListener);
        inputWeightImage.setOnClickListener(clickListener);
        measureImage.setOnClickListener(clickListener);
        healthGuideLayout.setOnClickListener(clickListener);
    }

    /**
     * Renders the title bar and the scroll content as separate bitmaps, joins them into one image
     * and opens the share panel for QQ, WeChat and WeChat Moments; shareListener reports the
     * outcome.
     */
    private void shareReport() {
        List<Bitmap> sfBitmapList = new ArrayList<Bitmap>();
        sfBitmapList.add(SFBitMapUtil.createViewBitmap(titleLayout));
        sfBitmapList.add(SFBitMapUtil.createViewBitmap(scrollView));
        Bitmap bitmap = SFBitMapUtil.combineBitmap(sfBitmapList, BPActivity.this, -1);
        new ShareAction(BPActivity.this).setDisplayList(SHARE_MEDIA.QQ
                , SHARE_MEDIA.WEIXIN
                , SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(new UMImage(BPActivity.this, bitmap))
                .setCallback(shareListener).open();
    }

    /**
     * The popup is inflated with no parent and shown through DialogUtil when the guide row is
     * tapped. Both record buttons open PunchCardActivity: sport passes mIndex 1 and diet passes
     * mIndex 0.
     */
    private void initHealthGuide() {
        guidePopupView = LayoutInflater.from(getBaseContext()).inflate(R.layout.popupwindow_bp_mg_health_guide, null);
        bpTargetText = (TextView) guidePopupView.findViewById(R.id.txtBPTarget);
        promoteSuggestText = (TextView) guidePopupView.findViewById(R.id.txtPromoteSuggest);
        caloricExpendText = (TextView) guidePopupView.findViewById(R.id.txtCaloricExpend);
        caloricIntakeText = (TextView) guidePopupView.findViewById(R.id.txtCaloricIntake);
        ImageView closeImage = (ImageView) guidePopupView.findViewById(R.id.imgClose);
        Button recordSportButton = (Button) guidePopupView.findViewById(R.id.btnRecordSport);
        Button recordDietButton = (Button) guidePopupView.findViewById(R.id.btnRecordDiet);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(guidePopupView);
            }
        });

        recordSportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BPActivity.this, PunchCardActivity.class);
                intent.putExtra("mIndex", 1);
                startActivity(intent);
            }
        });

        recordDietButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BPActivity.this, PunchCardActivity.class);
                intent.putExtra("mIndex", 0);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows a progress dialog and requests the latest reading. Success enables the history button
     * and shows the data area; failure disables it and shows the empty area. Both paths dismiss
     * the dialog.
     */
    private void loadBpData() {
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        String url = "method=2012&guid=" + getGUID() + "&iSJLX=2" + "&iXM=1" + "&iGetType=6";
        SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(), url, "UpdateKey", true, true, new ISFDataListener() {
            public void handleResponse(JSONObject jsonObject) {
                DialogUtil.removeDialog(BPActivity.this);
                try {
                    // Visibility is switched before parsing, so a JSON or date error leaves the
                    // data area visible with the previous values still shown.
                    historyTrendButton.setEnabled(true);
                    dataLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);

                    JSONObject jsonObject1 = jsonObject.getJSONObject("Value");
                    systolic = jsonObject1.optInt("SYS", 0);
                    diastolic = jsonObject1.optInt("DIA", 0);
                    pulseRate = jsonObject1.optInt("PR", 0);
                    // An absent CLSJ gives empty text, which parse rejects; the caught
                    // ParseException then skips refreshBpView entirely.
                    SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    SimpleDateFormat format2 = new SimpleDateFormat("MM月dd日 HH:mm");
                    measureTime = format2.format(format1.parse(jsonObject1.optString("CLSJ")));
                    refreshBpView();
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((JSONObject) result);
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                DialogUtil.removeDialog(BPActivity.this);
                toast(error_msg);
                historyTrendButton.setEnabled(false);
                dataLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fills the promotion suggestion from YJNR; when the field is absent the text is cleared.
     */
    private void loadSportAdvice() {
        String url = "method=3324&aiPGLB=4&guid=" + getGUID();
        SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(), url, "", true, true, new ISFDataListener() {
            public void handleResponse(JSONObject jsonObject) {
                try {
                    JSONObject resultObject = jsonObject.getJSONObject("Value");
                    promoteSuggestText.setText(resultObject.optString("YJNR", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((JSONObject) result);
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                toast(error_msg);
            }
        });
    }

    /**
     * Fetches the sport and intake calorie totals for the popup. DecimalFormat("0") rounds
     * half-even to a whole number, so 153.6 becomes "154" and 152.5 becomes "152".
     */
    private void loadCalorieData() {
        String url = "method=2095&iVer=2&guid=" + getGUID();
        SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(), url, "", true, true, new ISFDataListener() {
            public void handleResponse(JSONObject jsonObject) {
                try {
                    DecimalFormat decimalFormat = new DecimalFormat("0");
                    // A missing field gives NaN, whose formatted text parseInt rejects; the broad
                    // catch then stops at that field, so intake may stay unset after expenditure
                    // was written.
                    int consume = Integer.parseInt(decimalFormat.format(jsonObject.optDouble("YDRL")));
                    caloricExpendText.setText(getString(R.string.caloric_expend) + consume + getString(R.string.Kcal));
                    int ingestion = Integer.parseInt(decimalFormat.format(jsonObject.optDouble("SSRL")));
                    caloricIntakeText.setText(getString(R.string.caloric_intake) + ingestion + getString(R.string.Kcal));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((JSONObject) result);
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                toast(error_msg);
            }
        });
    }

    /**
     * The text fields show the unclamped reading; only the chart marker uses the clamped values.
     */
    private void refreshBpView() {
        systolicText.setText(String.valueOf(systolic));
        diastolicText.setText(String.valueOf(diastolic));
        measureTimeText.setText(measureTime);

        if (pulseRate > 0) {
            prLayout.setVisibility(View.VISIBLE);
            pulseText.setText(String.valueOf(pulseRate));
        } else {
            prLayout.setVisibility(View.GONE);
        }

        // Clamp the values to the range covered by the chart
        systolic = systolic > 190 ? 190 : systolic;
        systolic = systolic < 90 ? 90 : systolic;
        diastolic = diastolic > 120 ? 120 : diastolic;
        diastolic = diastolic < 60 ? 60 : diastolic;
        // Posting defers the sizing until the frame has been laid out, so getWidth returns real
        // pixels. For a width of 900: height 600, widthScale 1.5, heightScale 1.5.
        chartFrame.post(new Runnable() {
            @Override
            public void run() {
                SFBitMapUtil.SetImageHeight(chartFrame, 2.0 / 3);
                chartWidth = chartFrame.getWidth();
                chartHeight = (int) (chartWidth * (2.0 / 3));
                heightScale = chartHeight / 400.0F;
                widthScale = chartWidth / 600.0F;
                updatePointPosition();
            }
        });
    }

    /**
     * Places the marker in 600x400 design units, then scales the result to pixels. Diastolic 120
     * sits at y 60 and systolic 90 at x 50; each mmHg moves the marker 5 units, and both offsets
     * are shifted back 15. With SYS 140, DIA 90 and both scales at 1.5: top = (60 + 150 - 15) *
     * 1.5 = 292, left = (50 + 250 - 15) * 1.5 = 427 after truncation.
     */
    private void updatePointPosition() {
        int top = (int) ((60 + (120 - diastolic) * 5 - 15) * heightScale);
        int left = (int) ((50 + (systolic - 90) * 5 - 15) * widthScale);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(left, top, 0, 0);
        chartPointImage.setLayoutParams(layoutParams);
    }

    /**
     * Sends two requests joined by CRLF. The second one's iLSID is an expression that refers to
     * the first response, and the reply arrives as a JSONArray with one entry per request. The
     * target is shown only when both entries report Result true.
     */
    private void loadReports() {
        String url = "method=3312&iPGLB=4&iCLBZ=3&guid=" + getGUID()
                + "\r\nmethod=3314&guid=" + getGUID() + "&iLSID={$0.Value[PGLB==4].LSID}";
        SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(), url, "", true, true, new ISFDataListener() {
            public void handleResponse(JSONArray jsonArray) {
                try {
                    if (jsonArray.getJSONObject(0).getBoolean("Result") && jsonArray.getJSONObject(1).getBoolean("Result")) {
                        showBpTarget(jsonArray.getJSONObject(1).getJSONObject("REPORT"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((JSONArray) result);
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                toast(error_msg);
            }
        });
    }

    /**
     * resultCode is not checked; any result that carries data is acted on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case requestDevice: {
                if (data != null) {
                    // After a successful bind the device is re-read from the store, the icon
                    // switches to sync, and a dialog offers to measure right away; "later" does
                    // nothing.
                    deviceBound = data.getExtras().getBoolean("isBind");
                    if (deviceBound) {
                        device = DataHelper.queryDeviceByCategory(this, "bp");
                        measureImage.setImageResource(R.mipmap.icon_bpsync);
                        DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher
                                , getResources().getString(R.string.app_name)
                                , "设备绑定成功，立即检查"
                                , false
                                , true
                                , true
                                , "确定"
                                , "稍后检查"
                                , new AlertDialogFragment.DialogOnClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        // Applies the same model-to-activity choice as the measure
                                        // click.
                                        Intent intent = new Intent(BPActivity.this, device.standardName.equals("BP06D2") ? Measure_9804_Activity.class : BPMeasureActivity.class);
                                        intent.putExtra("nickName", device.nickName);
                                        intent.putExtra("standardName", device.standardName);
                                        intent.putExtra("Address", device.Address);
                                        intent.putExtra("picName", device.picName);
                                        startActivityForResult(intent, requestMeasure);
                                    }

                                    @Override
                                    public void onNegativeClick() {

                                    }
                                });
                    }
                }
                break;
            }
            case requestInputBp:
            case requestMeasure: {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    // PG4 from the result selects the report id, defaulting to 0; the latest
                    // reading is reloaded alongside it.
                    String url = "method=3314&guid=" + getGUID() + "&iLSID=" + bundle.getInt("PG4", 0);
                    loadBpData();
                    loadReport(url);
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ShareUtil(this, "SFAnyhealthEE");
        setContentView(R.layout.activity_bp);

        // 设置沉浸式部件
        setImmerseLayout(findViewById(R.id.relTitleLay));

        // Views first, then listeners, then the popup, so both loaders find every view they
        // update.
        initViews();
        bindListeners();
        initHealthGuide();
        loadBpData();
        loadReports();
    }

    /**
     * Every request code is routed through PermissionsUtil; sharing starts only when it reports
     * the permission granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //回调方法：当系统给出权限时会回调此方法。
        if (PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, "")) {
            shareReport();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so a device bound elsewhere is picked up. When no
        // device is stored, deviceBound is cleared.
        device = DataHelper.queryDeviceByCategory(this, "bp");
        if (device != null) {
            // An "LSI5S" device hides the measure button but still counts as bound.
            if(device.standardName.equals("LSI5S")) {
                measureImage.setVisibility(View.GONE);
            } else {
                measureImage.setVisibility(View.VISIBLE);
            }
            deviceBound = true;
        } else {
            deviceBound = false;
        }
        // Sync icon when a device is bound, bind icon otherwise; the measure click follows the
        // same flag.
        if (deviceBound) {
            measureImage.setImageResource(R.mipmap.icon_bpsync);
        } else {
            measureImage.setImageResource(R.mipmap.icon_bpbind);
        }
        // Calorie and advice text is refetched on each return to the screen, so the popup reflects
        // records made in PunchCardActivity.
        loadCalorieData();
        loadSportAdvice();
    }

    /**
     * Shows a toast naming the platform for success, failure and cancel; the start callback does
     * nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
//分享开始的回调

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(BPActivity.this, platform + " 分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(BPActivity.this, platform + " 分享失败", Toast.LENGTH_SHORT).show();
            // The error is logged only when a throwable is supplied.
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(BPActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };
}
