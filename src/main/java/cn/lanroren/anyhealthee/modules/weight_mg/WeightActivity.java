/*
 * Shows the weight-management dashboard. It batches requests for the current weight, BMI and
 * body-fat values plus their recent history, and places up to three of them in left, middle and
 * right slots. The middle item's history is drawn on a line chart with an ideal-range band behind
 * it. hashMapList is the shared state: its order decides which metric sits in each slot, and
 * rotateData reorders it on a 10-second timer or on a horizontal fling, and any fling stops the
 * timer. A second batched call reads two VIP service states and, for each open one, loads today's
 * meal calories or an exercise plan. Popups start manual entry, scale measuring or device binding;
 * their results return through onActivityResult and may trigger a reload.
 */
package cn.lanroren.anyhealthee.modules.weight_mg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.device.lss5.s5MeasureActivity;
import cn.lanroren.anyhealthee.me.alarm.AlarmSettingActivity;
import cn.lanroren.anyhealthee.me.mydevice.DeviceAllActivity;
import cn.lanroren.anyhealthee.model.DeviceDataInfo;
import cn.lanroren.anyhealthee.modules.punchcard.PunchCardActivity;
import cn.lanroren.anyhealthee.modules.weight_mg.datadetails.WeightDataDetailsActivity;
import cn.lanroren.anyhealthee.modules.weight_mg.vip_scheme.Data7DietActivity;
import cn.lanroren.anyhealthee.modules.weight_mg.vip_scheme.OpenServiceActivity;
import cn.lanroren.anyhealthee.modules.weight_mg.vip_scheme.VipExerciseActivity;
import cn.lanroren.anyhealthee.util.PermissionsUtil;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.web.BridgeWebViewActivity;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体重管理
 */

public class WeightActivity extends BaseActivity {
    /**
     * Key-value store read once in onCreate for the gender code and the birth date.
     */
    private ShareUtil shareUtil;
    /**
     * gender is the stored "khxb" code, defaulting to 0, and only codes 1 and 2 select a body-fat
     * table in setPbfRange; age is derived from the stored birth date in onCreate.
     */
    private int gender, age;

    // 控件
    private LinearLayout vipSscLayout, vipYdcLayout;
    private TextView noVipYdcText, noVipSscText;
    private ImageView ydPlanImage, ssPlanImage;
    private TextView totalCalorieText, breakfastCalorieText, lunchCalorieText, dinnerCalorieText;
    private TextView exerciseNameText, exerciseAmountText, exerciseCalorieText;
    private TextView leftDesText, leftValueText, middleUnitText, middleDesText, middleValueText, rightDesText, rightValueText, resultText;
    private LineChart trendChart;
    private ImageView openChartImage;
    private FrameLayout chartFrame;
    private ImageView idealRangeImage;
    private ImageView backImage, measureImage;

    // 控件数据
    private double weightKg, heightCm;

    // end 控件

    // popupwindow
    private SFPopupWindow menuPopup, entryPopup;
    // end popupwindow

    //标题
    private RelativeLayout titleLayout;

    // scroll layout
    private ScrollView scrollView;

    //startActForResult requestCode
    private final int deviceRequestCode = 1, inputRequestCode = 2;

    // 体脂秤数据记录
    private DeviceDataInfo.DeviceDataInfos deviceInfo = null;
    /**
     * Set from the local device lookup in onResume and from the binding result in
     * onActivityResult; when true, the measure button reads deviceInfo's fields to open a
     * measuring screen instead of the device list.
     */
    private boolean deviceBound = false;
    // end

    //urls
    private String dietVipUrl = null, exerciseVipUrl = null;
    /**
     * Each flag turns true when its status response succeeds or carries ErrCode 3001; while a flag
     * is false, a click on that card does nothing unless an ErrCode 3002 response filled in the
     * matching URL.
     */
    private boolean dietVipOpened = false, exerciseVipOpened = false;

    // history data
    private List<HashMap<String, String>> hashMapList = new ArrayList<>();

    /**
     * Starts true and is only ever cleared, by a fling, after which scheduleCycle no longer posts
     * the rotation.
     */
    private boolean autoCycle = true;

    //Chart
    private ArrayList<String> xValues = new ArrayList<>();
    /**
     * Chart points indexed from 0 in the order they are added; refreshChart picks one of these
     * lists for the middle metric and rebuilds xValues to the same length.
     */
    private ArrayList<Entry> weightEntries = new ArrayList<>();
    private ArrayList<Entry> bmiEntries = new ArrayList<>();
    private ArrayList<Entry> pbfEntries = new ArrayList<>();
    /**
     * Extremes of the history lists, used to pad the left axis in refreshChart and setPbfRange;
     * the body-fat pair is already multiplied by 100 and so is in percent.
     */
    private double maxWeight = 0, minWeight = 0, maxBmi = 0, minBmi = 0, maxPbf = 0, minPbf = 0;
    /**
     * Set when the exercise recommendation call fails with code 2002; a tap on an opened exercise
     * card then goes to EmptyVipSchemeActivity instead of VipExerciseActivity.
     */
    private boolean exerciseNoService = false;


    /**
     * Created with no looper argument while the activity is constructed, so posted runnables run
     * on that same thread and may update views.
     */
    Handler handler = new Handler();
    Runnable cycleRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself after each run, so one post keeps rotating every 10 seconds until
            // removeCallbacks runs in scheduleCycle, in a fling or in onDestroy.
            rotateData(1);
            handler.postDelayed(this, 10000);
        }
    };

    // gesture detector
    private GestureDetector gestureDetector = new GestureDetector(getBaseContext(), new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
            // The drag distance and the horizontal velocity must agree in sign: a rightward fling
            // uses direction 1, which moves the left item into the middle slot, and a leftward one
            // uses -1.
            if (motionEvent2.getX() - motionEvent.getX() > 0 && v > 0) {
                rotateData(1);
            } else if (motionEvent2.getX() - motionEvent.getX() < 0 && v < 0) {
                rotateData(-1);
            }

            //如果自动切换尚未停止 停止它
            if (autoCycle) {
                // Runs for every fling, even one whose signs disagree and so rotates nothing, so
                // any fling ends auto-rotation for this screen.
                handler.removeCallbacks(cycleRunnable);
                autoCycle = false;
            }
            return false;
        }
    });

    // 点击事件
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //返回
            if (v.getId() == R.id.imgBack) {
                WeightActivity.this.finish();
                return;
            }

            //显示menu
            if (v.getId() == R.id.imgOpe) {
                // Shifts the menu 65 dp left of the icon's edge; dip2px scales that to pixels for
                // the screen density.
                menuPopup.showAsDropDown(findViewById(R.id.imgOpe), (int) SFMobileUtil.dip2px(WeightActivity.this, -65), 0);
                return;
            }

            //input popup
            if (v.getId() == R.id.btnInput) {
                // This vertical offset of 30 is passed as raw pixels, unlike the dp-converted
                // offset of the menu above.
                entryPopup.showAsDropDown(findViewById(R.id.btnInput), 0, 30);
                return;
            }

            if (v.getId() == R.id.imgDietExercise) {
                gotoActivity(PunchCardActivity.class);
                return;
            }

            //点击建议
            if (v.getId() == R.id.linearL_promote_suggest) {
                gotoActivity(PromoteAdviceActivity.class);
                return;
            }

            //点击健康视频
            if (v.getId() == R.id.linearL_JKSP) {
                Intent intent = new Intent(WeightActivity.this, BridgeWebViewActivity.class);
                intent.putExtra("url", Constant.Video_URL);
                startActivity(intent);
                return;
            }

            //点击饮食控脂
            if (v.getId() == R.id.linearL_vip_diet) {
                // With the diet service closed, the launch depends only on whether a URL was
                // received; it stays null unless loadVipStatus saw ErrCode 3002, so before that
                // response arrives the tap does nothing. The URL itself is not put into the
                // intent.
                if (!dietVipOpened) {
                    if (dietVipUrl == null)
                        return;

                    Intent intent = new Intent(WeightActivity.this, OpenServiceActivity.class);
                    // VipType 12 is the same code as the iCJLB of the diet status request in
                    // loadVipStatus; 22 below matches the exercise request.
                    intent.putExtra("VipType", 12);
                    startActivity(intent);
                } else {
                    gotoActivity(Data7DietActivity.class);
                }
                return;
            }

            //点击休闲运动
            if (v.getId() == R.id.linearL_vip_exercise) {
                if (!exerciseVipOpened) {
                    if (exerciseVipUrl == null)
                        return;

                    Intent intent = new Intent(WeightActivity.this, OpenServiceActivity.class);
                    intent.putExtra("VipType", 22);
                    startActivity(intent);
                } else {
                    // exerciseNoService is set only by a 2002 failure in loadExerciseRecommend,
                    // and that request is made only after the exercise service is found open.
                    if (exerciseNoService) {
                        Intent intent = new Intent(WeightActivity.this, EmptyVipSchemeActivity.class);
                        intent.putExtra("VipType", 22);
                        startActivity(intent);
                    } else
                        gotoActivity(VipExerciseActivity.class);
                }
                return;
            }

            //点击签到
            if (v.getId() == R.id.imgSign) {
                // Opens the same screen as the diet/exercise icon, but with an mIndex extra of 1.
                Intent intent = new Intent(WeightActivity.this, PunchCardActivity.class);
                intent.putExtra("mIndex", 1);
                startActivity(intent);
            }

            if (v.getId() == R.id.imgOpenChart) {
                // The chart is recomputed only when it is opened here, because updateItemViews
                // skips refreshChart while the frame is hidden.
                if (chartFrame.getVisibility() == View.VISIBLE) {
                    chartFrame.setVisibility(View.GONE);
                    openChartImage.setBackgroundResource(R.mipmap.icon_weight_down);
                } else {
                    chartFrame.setVisibility(View.VISIBLE);
                    openChartImage.setBackgroundResource(R.mipmap.icon_weight_up);
                    //加载历史趋势
                    refreshChart();
                }
                return;
            }

            if (v.getId() == R.id.linearL_zxxfp) {
                gotoActivity(CentralObesityActivity.class);// 中心性肥胖
                menuPopup.dismiss();
                return;
            }
        }
    };
    // end

    // menu popupwindow item event
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Below API 23 the share runs at once; otherwise it runs only when the permission
            // helper returns true, and can run later from onRequestPermissionsResult. The menu is
            // dismissed inside shareReport, not here.
            if (v.getId() == R.id.linearL_Share) {
                //分享
                if (Build.VERSION.SDK_INT < 23 || PermissionsUtil.requestActivityPermission(WeightActivity.this, 8)) {
                    shareReport();
                }
            } else if (v.getId() == R.id.linearL_SetRemind) {
                //设置提醒
                gotoActivity(AlarmSettingActivity.class);
                menuPopup.dismiss();
            } else if (v.getId() == R.id.linearL_DataDetails) {
                //趋势分析
                gotoActivity(WeightDataDetailsActivity.class);
                menuPopup.dismiss();
            } else if (v.getId() == R.id.linearL_HistoryTrend) {
                gotoActivity(WeightHistoricaltrendActivity.class);
                menuPopup.dismiss();
            }
        }
    };

    /**
     * Places the ideal-range band inside the chart frame in pixels. ratio is pixels per axis unit,
     * computed without truncation; equal bounds use 1 so there is no division by zero. Example:
     * a 600 px frame with axis 90..30 gives ratio 10. An ideal range of 69.36..53.18 then gets a
     * top margin of (90-69.36)*10 = 206 px and a height of (69.36-53.18)*10 = 161 px.
     */
    private void setIdealRange(final int maxValue, final int minValue, final double maxIdealValue, final double minIdealValue) {
        // Posted so the frame height is read on the UI thread after the pending layout work rather
        // than during this call.
        idealRangeImage.post(new Runnable() {
            @Override
            public void run() {
                double ratio;
                if (maxValue != minValue) {
                    ratio = (double) chartFrame.getHeight() / (maxValue - minValue);
                } else
                    ratio = 1;

                // The band spans the frame's full width; only its top margin and height carry the
                // range, both truncated to whole pixels.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

                params.setMargins(0, (int) ((maxValue - maxIdealValue) * ratio), 0, 0);
                params.height = (int) ((maxIdealValue - minIdealValue) * ratio);

                idealRangeImage.setLayoutParams(params);
            }
        });
    }

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Each outcome is reported as a toast that names the platform; errors are also logged
            // through the sharing library's Log class.
            Toast.makeText(WeightActivity.this, platform + " 分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(WeightActivity.this, platform + " 分享失败", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(WeightActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    // 测量录入事件
    private View.OnClickListener entryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Manual entry and device measuring both use inputRequestCode, so either screen can
            // ask for a reload through the IsRefresh extra handled in onActivityResult.
            if (view.getId() == R.id.imgInputWeight) {
                //手工录入
                Intent intent = new Intent(WeightActivity.this, InputWeightActivity.class);
                startActivityForResult(intent, inputRequestCode);
            } else if (view.getId() == R.id.imgMeasure) {
                Intent intent;
                //同步测量
                if (deviceBound) {
                    // A device whose standardName is "LS_S5" gets s5MeasureActivity and any other
                    // bound scale gets WeightMeasureActivity; the device's nickname, standard
                    // name, address and picture travel as extras.
                    intent = new Intent(WeightActivity.this, deviceInfo.standardName.equals("LS_S5") ? s5MeasureActivity.class : WeightMeasureActivity.class);
                    intent.putExtra("nickName", deviceInfo.nickName);
                    intent.putExtra("standardName", deviceInfo.standardName);
                    intent.putExtra("Address", deviceInfo.Address);
                    intent.putExtra("picName", deviceInfo.picName);
                    startActivityForResult(intent, inputRequestCode);
                } else {
                    intent = new Intent(WeightActivity.this, DeviceAllActivity.class);
                    intent.putExtra("category", "fat");
                    // With no bound device, the device list opens filtered to the "fat" category,
                    // and its answer returns under deviceRequestCode.
                    startActivityForResult(intent, deviceRequestCode);
                }
            } else if (view.getId() != R.id.imgClose) {
                // imgClose skips this return and reaches the dismiss below; any id other than the
                // three popup buttons leaves the popup open.
                return;
            }

            entryPopup.dismiss();
        }
    };

    // end

    private void initViews() {
        // Looks up every view the screen later writes to and wires the main layout's taps to
        // clickListener; initChart and the data loads dereference these fields, so this must run
        // first.
        backImage = (ImageView) findViewById(R.id.imgBack);
        ImageView opeImage = (ImageView) findViewById(R.id.imgOpe);
        Button inputButton = (Button) findViewById(R.id.btnInput);
        titleLayout = (RelativeLayout) findViewById(R.id.relTitleLay);
        scrollView = (ScrollView) findViewById(R.id.scrollId);

        ImageView dietExerciseImage = (ImageView) findViewById(R.id.imgDietExercise);
        ImageView signImage = (ImageView) findViewById(R.id.imgSign);
        LinearLayout adviceLayout = (LinearLayout) findViewById(R.id.linearL_promote_suggest);
        LinearLayout vipDietLayout = (LinearLayout) findViewById(R.id.linearL_vip_diet);
        LinearLayout vipExerciseLayout = (LinearLayout) findViewById(R.id.linearL_vip_exercise);
        backImage.setOnClickListener(clickListener);
        inputButton.setOnClickListener(clickListener);
        opeImage.setOnClickListener(clickListener);
        adviceLayout.setOnClickListener(clickListener);
        dietExerciseImage.setOnClickListener(clickListener);
        vipDietLayout.setOnClickListener(clickListener);
        vipExerciseLayout.setOnClickListener(clickListener);

        LinearLayout centralFatLayout = (LinearLayout) findViewById(R.id.linearL_zxxfp);
        centralFatLayout.setOnClickListener(clickListener);

        LinearLayout healthVideo = (LinearLayout) findViewById(R.id.linearL_JKSP);
        healthVideo.setOnClickListener(clickListener);

        signImage.setOnClickListener(clickListener);

        vipSscLayout = (LinearLayout) findViewById(R.id.linearL_VipSSCJ);
        vipYdcLayout = (LinearLayout) findViewById(R.id.linearL_VipYDCJ);
        noVipSscText = (TextView) findViewById(R.id.txtNoVipSSCJ);
        noVipYdcText = (TextView) findViewById(R.id.txtNoVipYDCJ);
        ydPlanImage = (ImageView) findViewById(R.id.imgYDFA);
        ssPlanImage = (ImageView) findViewById(R.id.imgSSFA);
        // Both plan images are resized through post, so SetImageHeight runs after the views have
        // been laid out.
        ydPlanImage.post(new Runnable() {
            @Override
            public void run() {
                SFBitMapUtil.SetImageHeight(ydPlanImage, 0.4);
            }
        });
        ssPlanImage.post(new Runnable() {
            @Override
            public void run() {
                SFBitMapUtil.SetImageHeight(ssPlanImage, 0.4);
            }
        });

        totalCalorieText = (TextView) findViewById(R.id.txtJSSRL);
        breakfastCalorieText = (TextView) findViewById(R.id.txtZCSRL);
        lunchCalorieText = (TextView) findViewById(R.id.txtWCSRL);
        dinnerCalorieText = (TextView) findViewById(R.id.txtWACSRL);
        exerciseNameText = (TextView) findViewById(R.id.txtJSXM);
        exerciseAmountText = (TextView) findViewById(R.id.txtYDL);
        exerciseCalorieText = (TextView) findViewById(R.id.txtRLXH);

        leftDesText = (TextView) findViewById(R.id.txtLeftDes);
        leftValueText = (TextView) findViewById(R.id.txtLeftValue);

        middleDesText = (TextView) findViewById(R.id.txtMiddleDes);
        middleUnitText = (TextView) findViewById(R.id.txtMiddleUnit);
        middleValueText = (TextView) findViewById(R.id.txtMiddleValue);

        rightDesText = (TextView) findViewById(R.id.txtRightDes);
        rightValueText = (TextView) findViewById(R.id.txtRightValue);

        resultText = (TextView) findViewById(R.id.txtJG);

        trendChart = (LineChart) findViewById(R.id.lineChart);
        chartFrame = (FrameLayout) findViewById(R.id.frameL_Chart);
        openChartImage = (ImageView) findViewById(R.id.imgOpenChart);
        openChartImage.setOnClickListener(clickListener);
        // The chart starts open with the up arrow and collapses after 3 seconds; a data load that
        // reaches updateItemViews within that window also draws it.
        openChartImage.setBackgroundResource(R.mipmap.icon_weight_up);
        openChartImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                chartFrame.setVisibility(View.GONE);
                openChartImage.setBackgroundResource(R.mipmap.icon_weight_down);
            }
        }, 3000);

        idealRangeImage = (ImageView) findViewById(R.id.imgIdealrange);
    }

    //轮播切换数据显示
    private void rotateData(int direction) {
        // Ids are slot positions 0 to size-1; each step shifts every id by one with wraparound,
        // then sorting by id puts the items back in slot order. With weight 0, BMI 1, body fat 2,
        // direction 1 gives 1, 2, 0, so the order becomes body fat, weight, BMI; direction -1
        // gives 2, 0, 1, putting body fat in the middle.
        for (int i = 0; i < hashMapList.size(); i++) {
            if (direction == 1) {
                hashMapList.get(i).put("id", (Integer.parseInt(hashMapList.get(i).get("id")) + 1 == hashMapList.size() ? "0" : (Integer
                        .parseInt(hashMapList.get(i).get("id")) + 1) + ""));
            } else if (direction == -1) {
                hashMapList.get(i).put("id", (Integer.parseInt(hashMapList.get(i).get("id")) - 1 == -1 ? hashMapList.size() : Integer
                        .parseInt(hashMapList.get(i).get("id"))) - 1 + "");
            }
        }

        //重排hashmaplist
        Collections.sort(hashMapList, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareIds((HashMap<String, String>) lhs, (HashMap<String, String>) rhs);
            }

            int compareIds(HashMap<String, String> dateA, HashMap<String, String> dateB) {
                // Ids are parsed and compared as numbers, not as strings.
                return new Double(dateA.get("id")).compareTo(new Double(dateB.get("id")));
            }
        });

        //重新加载数据
        updateItemViews();
    }
    //end 轮播切换数据显示

    //初始化popup
    private void initEntryPopup() {
        // measureImage is kept as a field because onResume and onActivityResult switch its picture
        // between the bind and sync states.
        final View popupWindow = LayoutInflater.from(this).inflate(R.layout.popupwindow_weight_data_entry, null);
        measureImage = (ImageView) popupWindow.findViewById(R.id.imgMeasure);
        ImageView entryImage = (ImageView) popupWindow.findViewById(R.id.imgInputWeight);
        ImageView closeImage = (ImageView) popupWindow.findViewById(R.id.imgClose);
        measureImage.setOnClickListener(entryClickListener);
        entryImage.setOnClickListener(entryClickListener);
        closeImage.setOnClickListener(entryClickListener);

        entryPopup = new SFPopupWindow(this, popupWindow,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, (popupWindow.findViewById(R.id.pop_layout)).getTop());
        // 设置弹出窗体可点击
        entryPopup.setTouchable(true);
        entryPopup.setOutsideTouchable(true);
        entryPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
    }

    private void initMenuPopup() {
        // Builds the overflow menu; all four items go to menuClickListener, which dismisses the
        // popup after navigating, or inside shareReport for sharing.
        final View popupWindow = LayoutInflater.from(this).inflate(R.layout.popupwindow_menu_weight, null);

        LinearLayout setremindLayout = (LinearLayout) popupWindow.findViewById(R.id.linearL_SetRemind);
        LinearLayout trendLayout = (LinearLayout) popupWindow.findViewById(R.id.linearL_DataDetails);
        LinearLayout shareLayout = (LinearLayout) popupWindow.findViewById(R.id.linearL_Share);

        setremindLayout.setOnClickListener(menuClickListener);
        trendLayout.setOnClickListener(menuClickListener);
        shareLayout.setOnClickListener(menuClickListener);
        popupWindow.findViewById(R.id.linearL_HistoryTrend).setOnClickListener(menuClickListener);

        menuPopup = new SFPopupWindow(this, popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, (popupWindow.findViewById(R.id.pop_layout)).getTop());
        // 设置弹出窗体可点击
        menuPopup.setTouchable(true);
        menuPopup.setOutsideTouchable(true);
        menuPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
    }

    //趋势图基本配置
    private void initChart() {
        //统计图数据更新
        trendChart.setDescription("");
        trendChart.setNoDataTextDescription("暂无测量数据！");
        // enable touch gestures
        trendChart.setTouchEnabled(true);
        // disable scaling and dragging
        trendChart.setDragEnabled(false);
        trendChart.setScaleEnabled(false);
        trendChart.setPinchZoom(false);
        trendChart.getLegend().setEnabled(false);

        XAxis xAxis = trendChart.getXAxis();
        // Both the x axis and the left axis are hidden, yet the left axis still gets its min and
        // max from refreshChart and setPbfRange, which fixes the vertical scale that the ideal
        // band is computed against.
        xAxis.setEnabled(false);
        xAxis.setDrawGridLines(false);

        YAxis leftAxis = trendChart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setEnabled(false);

        // 设置数据
        LineData data = new LineData();
        // An empty LineData is set now so refreshChart always finds data and only has to add the
        // data set the first time.
        trendChart.setData(data);

        trendChart.getAxisRight().setEnabled(false);
        trendChart.animateX(500);
    }
    //end 趋势图基本配置

    //加载最新体脂数据、历史趋势数据
    private void loadWeightData() {
        DialogUtil.showProgressDialog(WeightActivity.this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        // Four requests are joined with CRLF into one call, and the response array keeps their
        // order. Responses 0 and 1 are single records from method 2012 for type codes 6 and 7.
        // Responses 2 and 3 are history rows from method 2013 for the same codes, limited to 7
        // rows and dated from 2011-01-01 to the current time.
        String Param = "method=2012&guid=" + getGUID() + "&iSJLX=6&iGetType=6\r\n" +
                "method=2012&guid=" + getGUID() + "&iSJLX=7&iGetType=6\r\n" +
                "method=2013&guid=" + getGUID() + "&iSJLX=6&maximumRows=7&dtKSSJ=2011-01-01&dtJSSJ=" + SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss") + "\r\n" +
                "method=2013&guid=" + getGUID() + "&iSJLX=7&maximumRows=7&dtKSSJ=2011-01-01&dtJSSJ=" + SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss");
        SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(), Param, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                handleSummary((JSONArray) data);
            }

            @Override
            public void onFailure(int errCode, String errMessage) {
                // Failure closes the progress dialog opened above; on success, handleSummary
                // closes it in its finally block.
                DialogUtil.removeDialog(WeightActivity.this);
                toast(errMessage);
            }

            private void handleSummary(JSONArray result) {
                JSONArray values = null;
                // The list is rebuilt on every load: weight and BMI are added only if response 0
                // succeeds, and body fat only if response 1 does, with ids 0, 1 and 2 as their
                // starting slots.
                hashMapList.clear();
                try {
                    // getBoolean throws when "Result" is missing; the catch then skips the view
                    // update and timer scheduling, while finally still closes the dialog.
                    if (result.optJSONObject(0).getBoolean("Result")) {
                        JSONObject jsonObject = result.optJSONObject(0).getJSONObject("Value");

                        // Height is kept for the weight band in refreshChart; a missing value
                        // defaults to 0, which shrinks that band to zero height.
                        weightKg = jsonObject.optDouble("WEI", 0);
                        heightCm = jsonObject.optDouble("HEI", 0);

                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("id", "0");
                        hashMap.put("Key", "WEI");
                        hashMap.put("Des", "体重(kg)");
                        hashMap.put("Name", "体重");
                        hashMap.put("Unit", "kg");
                        // Values get one decimal, so 65.37 becomes "65.4", and a missing field
                        // shows "--"; weight and BMI share the J_BMI_Text result text.
                        hashMap.put("Value", jsonObject.has("WEI") ? String.format("%.1f", jsonObject.optDouble("WEI")) : "--");
                        hashMap.put("JG", jsonObject.optString("J_BMI_Text"));
                        hashMapList.add(hashMap);

                        hashMap = new HashMap<>();
                        hashMap.put("id", "1");
                        hashMap.put("Key", "BMI");
                        hashMap.put("Des", "BMI");
                        hashMap.put("Name", "BMI");
                        hashMap.put("Unit", "");
                        hashMap.put("Value", jsonObject.has("BMI") ? String.format("%.1f", jsonObject.optDouble("BMI")) : "--");
                        hashMap.put("JG", jsonObject.optString("J_BMI_Text"));
                        hashMapList.add(hashMap);
                    }

                    if (result.optJSONObject(1).getBoolean("Result")) {
                        JSONObject jsonObject = result.optJSONObject(1).getJSONObject("Value");

                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("id", "2");
                        hashMap.put("Key", "PBF");
                        hashMap.put("Des", "体脂率(%)");
                        hashMap.put("Name", "体脂率");
                        hashMap.put("Unit", "%");
                        // Body fat arrives as a fraction and is shown as a percentage: 0.234
                        // becomes "23.4".
                        hashMap.put("Value", jsonObject.has("PBF") ? String.format("%.1f", jsonObject.optDouble("PBF") * 100) : "--");
                        hashMap.put("JG", jsonObject.optString("J_PBF_Text"));
                        hashMapList.add(hashMap);
                    }

                    if (result.optJSONObject(2).optBoolean("Result")) {
                        values = result.optJSONObject(2).optJSONArray("Value");
                        if (values != null && values.length() > 0) {
                            // Point lists are cleared only when a non-empty history arrives, so an
                            // empty or failed history keeps the previous points.
                            bmiEntries.clear();
                            weightEntries.clear();
                            // Extremes are seeded from element 0. If that row lacks the field,
                            // optDouble returns NaN, and because every comparison with NaN is
                            // false, the first real value found replaces it.
                            maxWeight = values.optJSONObject(0).optDouble("WEI");
                            minWeight = values.optJSONObject(0).optDouble("WEI");
                            maxBmi = values.optJSONObject(0).optDouble("BMI");
                            minBmi = values.optJSONObject(0).optDouble("BMI");
                            for (int j = 0; j < values.length(); j++) {
                                // Rows are walked from the last to the first, and each point's x
                                // index is the list size before adding, so rows A, B, C become C
                                // at 0, B at 1 and A at 2; rows without the field are skipped
                                // without leaving a gap.
                                if (values.optJSONObject(values.length() - j - 1).has("WEI")) {
                                    weightEntries.add(new Entry((float) values.optJSONObject(values.length() - j - 1).optDouble("WEI"), weightEntries.size()));
                                    maxWeight = maxWeight > values.optJSONObject(values.length() - j - 1).optDouble("WEI") ? maxWeight : values.optJSONObject(values.length() - j - 1).optDouble("WEI");
                                    minWeight = minWeight < values.optJSONObject(values.length() - j - 1).optDouble("WEI") ? minWeight : values.optJSONObject(values.length() - j - 1).optDouble("WEI");
                                }

                                if (values.optJSONObject(values.length() - j - 1).has("BMI")) {
                                    bmiEntries.add(new Entry((float) values.optJSONObject(values.length() - j - 1).optDouble("BMI"), bmiEntries.size()));
                                    maxBmi = maxBmi > values.optJSONObject(values.length() - j - 1).optDouble("BMI") ? maxBmi : values.optJSONObject(values.length() - j - 1).optDouble("BMI");
                                    minBmi = minBmi < values.optJSONObject(values.length() - j - 1).optDouble("BMI") ? minBmi : values.optJSONObject(values.length() - j - 1).optDouble("BMI");
                                }
                            }
                        }
                    }

                    if (result.optJSONObject(3).optBoolean("Result")) {
                        values = result.optJSONObject(3).optJSONArray("Value");
                        if (values != null && values.length() > 0) {
                            pbfEntries.clear();
                            maxPbf = values.optJSONObject(0).optDouble("PBF") * 100;
                            minPbf = values.optJSONObject(0).optDouble("PBF") * 100;
                            for (int k = 0; k < values.length(); k++) {
                                if (values.optJSONObject(values.length() - k - 1).has("PBF")) {
                                    // Points and extremes are scaled by 100 like the displayed
                                    // value, so the chart and the padding in setPbfRange work in
                                    // percent.
                                    pbfEntries.add(new Entry((float) values.optJSONObject(values.length() - k - 1).optDouble("PBF") * 100, pbfEntries.size()));
                                    maxPbf = maxPbf > values.optJSONObject(values.length() - k - 1).optDouble("PBF") * 100 ? maxPbf : values.optJSONObject(values.length() - k - 1).optDouble("PBF") * 100;
                                    minPbf = minPbf < values.optJSONObject(values.length() - k - 1).optDouble("PBF") * 100 ? minPbf : values.optJSONObject(values.length() - k - 1).optDouble("PBF") * 100;
                                }
                            }
                        }
                    }

                    // Reached only when parsing finished without a JSON error; the slots are
                    // filled before the rotation is scheduled.
                    updateItemViews();
                    scheduleCycle();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    DialogUtil.removeDialog(WeightActivity.this);
                }
            }

        });
    }
    //end 加载最新体脂数据、历史趋势数据

    //刷新趋势表信息
    private void refreshChart() {
        // the middle item decides which trend is shown
        if (hashMapList.size() < 2)
            return;

        // The history list, axis bounds and ideal band all follow whichever metric sits in slot 1,
        // so each rotation of the slots changes the chart when it is open.
        ArrayList<Entry> entries = null;
        if (hashMapList.get(1).get("Key").equals("WEI")) {
            entries = weightEntries;
            // The weight axis is padded by 20 kg each way and truncated to whole numbers: extremes
            // of 70.5 and 60.2 give an axis from 90 down to 40.
            trendChart.getAxisLeft().setAxisMaxValue((int) (maxWeight + 20));
            trendChart.getAxisLeft().setAxisMinValue((int) (minWeight - 20));

            // The weight band is the BMI band of 18.4 to 24 multiplied by height in metres
            // squared: 170 cm gives 2.89, so the band runs from 53.18 to 69.36 kg.
            setIdealRange((int) (maxWeight + 20), (int) (minWeight - 20), 24 * (heightCm * heightCm) / 10000, 18.4 * (heightCm * heightCm) / 10000);
        } else if (hashMapList.get(1).get("Key").equals("BMI")) {
            entries = bmiEntries;
            trendChart.getAxisLeft().setAxisMaxValue((int) (maxBmi + 5));
            trendChart.getAxisLeft().setAxisMinValue((int) (minBmi - 5));

            // For BMI the axis is padded by 5 each way, and the band is the fixed range 18.4 to
            // 24.
            setIdealRange((int) (maxBmi + 5), (int) (minBmi - 5), 24, 18.4);
        } else if (hashMapList.get(1).get("Key").equals("PBF")) {
            entries = pbfEntries;
            setPbfRange();
        }

        // One label per point, "0", "1" and so on, matching the position indexes given to the
        // entries.
        xValues.clear();
        assert entries != null;
        for (int i = 0; i < entries.size(); i++) {
            xValues.add(i + "");
        }

        LineData data = trendChart.getData();
        if (data != null) {
            LineDataSet set = (LineDataSet) data.getDataSetByIndex(0);

            // The data set is created on the first refresh and reused afterwards; later calls only
            // replace its points.
            if (set == null) {
                set = createDataSet();
                data.addDataSet(set);
            }

            set.setYVals(entries);

            //the number xValue is also updated
            trendChart.getData().setXVals(xValues);
            trendChart.getData().notifyDataChanged();

            // let the chart know it's data has changed
            trendChart.notifyDataSetChanged();
            // Scrolls to the end of the x range so the last point is in view.
            trendChart.moveViewToX(data.getXValCount());
        }
    }
    //end 刷新趋势表信息

    private void setPbfRange() {
        // The band comes from an age table chosen by gender code 1 or 2; ages under 18, or any
        // other code, leave both bounds at 0. Example: code 2 at age 28 falls in the 26 to 30 row,
        // giving 19.9 to 31.5 percent.
        double minPbfValue = 0;
        double maxPbfValue = 0;
        if (gender == 1) {
            // 得到最大、最小值
            if (age >= 18 && age <= 20) {
                minPbfValue = 5;
                maxPbfValue = 18.9;
            } else if (age >= 21 && age <= 25) {
                minPbfValue = 6.1;
                maxPbfValue = 21.2;
            } else if (age >= 26 && age <= 30) {
                minPbfValue = 9.5;
                maxPbfValue = 22.3;
            } else if (age >= 31 && age <= 35) {
                minPbfValue = 10.5;
                maxPbfValue = 23.4;
            } else if (age >= 36 && age <= 40) {
                minPbfValue = 11.6;
                maxPbfValue = 24.4;
            } else if (age >= 41 && age <= 45) {
                minPbfValue = 14.8;
                maxPbfValue = 26.6;
            } else if (age >= 46 && age <= 50) {
                minPbfValue = 15.8;
                maxPbfValue = 27.7;
            } else if (age >= 51 && age <= 55) {
                minPbfValue = 16.9;
                maxPbfValue = 28.7;
            } else if (age >= 56) {
                minPbfValue = 18;
                maxPbfValue = 30.8;
            }
        } else if (gender == 2) {
            // 得到最大、最小值
            if (age >= 18 && age <= 20) {
                minPbfValue = 16.7;
                maxPbfValue = 29;
            } else if (age >= 21 && age <= 25) {
                minPbfValue = 19.3;
                maxPbfValue = 29.6;
            } else if (age >= 26 && age <= 30) {
                minPbfValue = 19.9;
                maxPbfValue = 31.5;
            } else if (age >= 31 && age <= 35) {
                minPbfValue = 20.5;
                maxPbfValue = 32.1;
            } else if (age >= 36 && age <= 40) {
                minPbfValue = 23.1;
                maxPbfValue = 32.7;
            } else if (age >= 41 && age <= 45) {
                minPbfValue = 23.7;
                maxPbfValue = 34.4;
            } else if (age >= 46 && age <= 50) {
                minPbfValue = 24.3;
                maxPbfValue = 35;
            } else if (age >= 51 && age <= 55) {
                minPbfValue = 24.9;
                maxPbfValue = 35.6;
            } else if (age >= 56) {
                minPbfValue = 25.5;
                maxPbfValue = 37.2;
            }
        }

        // The axis is padded by 10 percentage points each way and truncated: a history from 18.7
        // to 25.3 gives an axis from 35 down to 8.
        trendChart.getAxisLeft().setAxisMaxValue((int) (maxPbf + 10));
        trendChart.getAxisLeft().setAxisMinValue((int) (minPbf - 10));

        setIdealRange((int) (maxPbf + 10), (int) (minPbf - 10), maxPbfValue, minPbfValue);
    }

    private LineDataSet createDataSet() {
        // Styles the single series as a green cubic line with white value labels; the null initial
        // points are replaced through setYVals in refreshChart.
        LineDataSet set = new LineDataSet(null, "History Data");
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setColor(Color.GREEN);
        set.setCircleColor(Color.GREEN);
        set.setLineWidth(2f);
        set.setCircleRadius(4f);
        set.setValueTextColor(Color.WHITE);
        set.setValueTextSize(9f);
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setDrawValues(true);
        return set;
    }

    //设置最新测量、历史测量的显示数据
    private void updateItemViews() {
        // Slot 0 fills the left labels, slot 1 the middle labels and result text, and slot 2 the
        // right labels. Left and middle need at least two items and the right needs exactly three,
        // so a slot that is not written keeps its previous text.
        if (hashMapList == null || hashMapList.size() == 0) {

        } else if (hashMapList.size() >= 2) {
            leftDesText.setText(hashMapList.get(0).get("Des"));
            leftValueText.setText(hashMapList.get(0).get("Value"));

            middleDesText.setText(hashMapList.get(1).get("Name"));
            middleValueText.setText(hashMapList.get(1).get("Value"));
            middleUnitText.setText(hashMapList.get(1).get("Unit"));

            resultText.setText(hashMapList.get(1).get("JG"));
        }

        if (hashMapList.size() == 3) {
            rightDesText.setText(hashMapList.get(2).get("Des"));
            rightValueText.setText(hashMapList.get(2).get("Value"));
        }

        // The chart follows the middle item only while it is visible; opening it later calls
        // refreshChart directly.
        if (chartFrame.getVisibility() == View.VISIBLE)
            refreshChart();
    }
    //end 设置最新测量、历史测量的显示数据

    private void scheduleCycle() {
        // Removing first keeps at most one pending post; since each run reposts itself, a reload
        // without this would start a second self-reposting chain.
        handler.removeCallbacks(cycleRunnable);
        if (autoCycle)
            handler.postDelayed(cycleRunnable, 10000);
    }

    //加载vip状态
    private void loadVipStatus() {
        // Two status checks are batched; response 0 is the diet service (code 12) and response 1
        // the exercise service (code 22).
        String Param = "method=3713&iCJLB=12&guid=" + getGUID() + "\r\n" +
                "method=3713&iCJLB=22&guid=" + getGUID();
        SFAccessQueue.getInstance().setOnJsonCall(this, Param, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                handleVipStatus((JSONArray) data);
            }

            @Override
            public void onFailure(int errCode, String errMessage) {
                toast(errMessage);
            }

            private void handleVipStatus(JSONArray result) {
                try {
                    JSONObject dietObject = result.getJSONObject(0);
                    JSONObject exerciseObject = result.getJSONObject(1);

                    // A successful result or ErrCode 3001 marks the service open, ErrCode 3002
                    // marks it closed and keeps its URL, and any other error leaves the flag
                    // unchanged.
                    if (result.getJSONObject(0).getBoolean("Result")) {
                        dietVipOpened = true;
                    } else if (dietObject.optInt("ErrCode") == 3002) {
                        dietVipOpened = false;
                        dietVipUrl = dietObject.optString("URL");
                    } else if (dietObject.optInt("ErrCode") == 3001) {
                        dietVipOpened = true;
                    }

                    if (result.getJSONObject(1).getBoolean("Result")) {
                        exerciseVipOpened = true;
                    } else if (exerciseObject.optInt("ErrCode") == 3002) {
                        exerciseVipOpened = false;
                        exerciseVipUrl = exerciseObject.optString("URL");
                    } else if (exerciseObject.optInt("ErrCode") == 3001) {
                        exerciseVipOpened = true;
                    }

                    // The detail layouts stay hidden here even for an open service; each becomes
                    // visible only when its detail response arrives. A closed service shows the
                    // no-VIP text instead.
                    if (dietVipOpened) {
                        vipSscLayout.setVisibility(View.GONE);
                        noVipSscText.setVisibility(View.GONE);

                        loadCalorieSummary();
                    } else {
                        vipSscLayout.setVisibility(View.GONE);
                        noVipSscText.setVisibility(View.VISIBLE);
                        noVipSscText.setText("您尚未开通VIP服务!");
                    }

                    if (exerciseVipOpened) {
                        vipYdcLayout.setVisibility(View.GONE);
                        noVipYdcText.setVisibility(View.GONE);

                        loadExerciseRecommend();
                    } else {
                        vipYdcLayout.setVisibility(View.GONE);
                        noVipYdcText.setVisibility(View.VISIBLE);
                        noVipYdcText.setText("您尚未开通VIP服务!");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    //end 加载vip状态

    //获取卡路里摘要情况
    private void loadCalorieSummary() {
        // Requests the diet record for today's date, taken from the device clock.
        String Param = "method=3717&guid=" + getGUID() + "&dtCDRQ=" + SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        SFAccessQueue.getInstance().setOnJsonCall(this, Param, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                handleCalorieSummary((JSONObject) data);
            }

            @Override
            public void onFailure(int errCode, String errMessage) {
                toast(errMessage);
            }

            private void handleCalorieSummary(JSONObject result) {
                JSONArray ssb1Object, ssb3Object, ssb5Object;
                double breakFastValue = 0, lunchValue = 0, dinerValue = 0;
                try {
                    vipSscLayout.setVisibility(View.VISIBLE);
                    //早餐
                    ssb1Object = result.optJSONArray("SSCB1");
                    // SSRL values are summed per meal array, and a missing array leaves that meal
                    // at 0.
                    if (ssb1Object != null) {
                        for (int i = 0; i < ssb1Object.length(); i++) {
                            breakFastValue = breakFastValue + ssb1Object.optJSONObject(i).optDouble("SSRL");
                        }
                    }
                    //午餐
                    ssb3Object = result.optJSONArray("SSCB3");
                    if (ssb3Object != null) {
                        for (int i = 0; i < ssb3Object.length(); i++) {
                            lunchValue = lunchValue + ssb3Object.optJSONObject(i).optDouble("SSRL");
                        }
                    }
                    //晚餐
                    ssb5Object = result.optJSONArray("SSCB5");
                    if (ssb5Object != null) {
                        for (int i = 0; i < ssb5Object.length(); i++) {
                            dinerValue = dinerValue + ssb5Object.optJSONObject(i).optDouble("SSRL");
                        }
                    }

                    // DecimalFormat("0") rounds to whole numbers: meals of 320.6, 540.2 and 410
                    // show 321, 540 and 410 kcal, and the total shows 1271 kcal, rounded from the
                    // unrounded sum 1270.8.
                    totalCalorieText.setText(new DecimalFormat("0").format(breakFastValue + lunchValue + dinerValue) + "kcal");
                    breakfastCalorieText.setText(new DecimalFormat("0").format(breakFastValue) + "kcal");
                    lunchCalorieText.setText(new DecimalFormat("0").format(lunchValue) + "kcal");
                    dinnerCalorieText.setText(new DecimalFormat("0").format(dinerValue) + "kcal");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    //end 获取卡路里摘要情况

    //获取休闲运动推荐方案
    private void loadExerciseRecommend() {
        // Sends today's date with bGetLast=true; the response's LLYD array and LLXH value fill the
        // exercise card.
        String Param = "method=3821&guid=" + getGUID() + "&dtCDRQ=" + SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd") + "&bGetLast=true";
        SFAccessQueue.getInstance().setOnJsonCall(this, Param, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                handleExerciseRecommend((JSONObject) data);
            }

            @Override
            public void onFailure(int errCode, String errMessage) {
                // Code 2002 marks the exercise plan as unavailable, which reroutes taps on the
                // exercise card; the error message is shown in every case.
                if (errCode == 2002) {
                    exerciseNoService = true;
                }
                toast(errMessage);
            }

            private void handleExerciseRecommend(JSONObject result) {
                vipYdcLayout.setVisibility(View.VISIBLE);
                JSONArray ydObject;
                ydObject = result.optJSONArray("LLYD");
                // Only the first recommended item is shown; without one, the name and amount keep
                // their previous text while the calorie line is still set.
                JSONObject firstItem = ydObject != null ? ydObject.optJSONObject(0) : null;
                if (firstItem != null) {
                    exerciseNameText.setText(firstItem.optString("YDMC"));
                    exerciseAmountText.setText(firstItem.optString("TJSL") + firstItem.optString("SLDW"));
                }
                exerciseCalorieText.setText(result.optString("LLXH")+ "Kcal");
            }
        });
    }
    //end 获取休闲运动推荐方案

    // share system
    private void shareReport() {
        // Renders the title bar and the scroll view into bitmaps and passes them, together with
        // the bg_weight image, to combineBitmap. The single image that results is offered to three
        // platforms, and shareListener reports the outcome.
        List<Bitmap> bitmapList = new ArrayList<>();
        bitmapList.add(SFBitMapUtil.createViewBitmap(titleLayout));
        bitmapList.add(SFBitMapUtil.createViewBitmap(scrollView));
        Bitmap bitmap = SFBitMapUtil.combineBitmap(bitmapList, this, BitmapFactory.decodeResource(getResources(), R.mipmap.bg_weight));

        new ShareAction(this)
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(new UMImage(this, bitmap))
                .setCallback(shareListener)
                .open();
        menuPopup.dismiss();
    }

    // end share system

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch reaches the gesture detector before normal dispatch, so a fling anywhere on
        // the screen, including over the scroll view, can rotate the slots; when the detector
        // reports the event handled, the view hierarchy does not receive it.
        if (gestureDetector.onTouchEvent(ev))
            return gestureDetector.onTouchEvent(ev);

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case deviceRequestCode:
                if (data != null) {
                    Bundle mBundle = data.getExtras();
                    // isBind from the device list sets the bound state; on success the "fat"
                    // device record is read back through DataHelper and the button switches to its
                    // sync picture.
                    deviceBound = mBundle.getBoolean("isBind");

                    if (deviceBound) {
                        deviceInfo = DataHelper.queryDeviceByCategory(this, "fat");
                        measureImage.setImageResource(R.drawable.bg_selector_weightsync);

                        // Offers to measure at once with the newly bound device; the positive
                        // button opens the same measuring screen as the entry popup, under
                        // inputRequestCode.
                        DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher, getResources().getString(R.string.app_name), "设备绑定成功，立即检查", false, true, true,
                                "确定", "稍后检查", new AlertDialogFragment.DialogOnClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        Intent intent = new Intent(WeightActivity.this, deviceInfo.standardName.equals("LS_S5") ? s5MeasureActivity.class : WeightMeasureActivity.class);
                                        intent.putExtra("nickName", deviceInfo.nickName);
                                        intent.putExtra("standardName", deviceInfo.standardName);
                                        intent.putExtra("Address", deviceInfo.Address);
                                        intent.putExtra("picName", deviceInfo.picName);

                                        startActivityForResult(intent, inputRequestCode);
                                    }

                                    @Override
                                    public void onNegativeClick() {

                                    }
                                });
                    }
                }
                break;

            case inputRequestCode:
                if (data != null) {
                    Bundle mBundle = data.getExtras();
                    // A screen opened with inputRequestCode asks for a reload by returning
                    // IsRefresh true; this reloads the weight data but not the VIP status.
                    if (mBundle.getBoolean("IsRefresh", false))
                        loadWeightData();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight);
        // Gender and birth date are read from the "SFAnyhealthEE" store before the views are
        // built, because setPbfRange depends on them.
        setImmerseLayout(findViewById(R.id.relTitleLay));
        shareUtil = new ShareUtil(this, "SFAnyhealthEE");
        gender = shareUtil.getIntValue("khxb", 0);
        age = SFDateUtil.getAge(shareUtil.getStringValue("birthDay", ""));

        // initViews must come before initChart, which uses trendChart, and initEntryPopup must
        // create measureImage before onResume sets its picture; the two loads then start separate
        // requests.
        initViews();
        initChart();

        initEntryPopup();
        initMenuPopup();
        loadWeightData();
        loadVipStatus();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Called after the permission prompt started from the share menu; shareReport runs only
        // when the helper returns true.
        if (PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, ""))
            shareReport();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //检查设备绑定信息
        deviceInfo = DataHelper.queryDeviceByCategory(this, "fat");
        // deviceBound follows whether a device is found.
        deviceBound = deviceInfo != null;

        // The lookup above runs on every resume, so a binding or unbinding made on another screen
        // updates the measure button when the user returns.
        if (deviceBound)
            measureImage.setImageResource(R.drawable.bg_selector_weightsync);
        else
            measureImage.setImageResource(R.drawable.bg_selector_weightbind);
    }

    @Override
    protected void onDestroy() {
        // Stops the self-reposting rotation so the handler no longer calls rotateData once the
        // screen is destroyed.
        handler.removeCallbacks(cycleRunnable);
        super.onDestroy();
    }
}
