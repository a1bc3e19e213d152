/*
 * Third registration step: collects gender, birth date, height and weight and submits them
 * together with the nickname received from the previous step. onCreate reads the "KHNC" extra,
 * then initViews wires the gender switch, the birthday wheel picker and two scroll rulers. It
 * loads existing values from the server only when onCreate found no Intent. Both rulers turn a
 * scroll offset into a value as dip/7 + 25, and the server load reverses that mapping to position
 * them. Submitting sends everything as method 3022; on success the same values are cached in the
 * "SFAnyhealthEE" preferences and MainActivity is opened.
 */
package cn.lanroren.anyhealthee.sys;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.lanroren.anyhealthee.MainActivity;
import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFHorizontalScrollView;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import java.util.Calendar;

import org.json.JSONObject;

public class Regguide3Activity extends BaseActivity {

    private ImageView backButton;
    private ImageView birthUpArrow;
    private ImageView nextButton;
    private TextView birthText;
    private TextView heightText;
    private TextView weightText;
    private ShareUtil shareUtil;
    private LinearLayout birthLine;
    private TextView commandText; //标题栏命令文字
    private Switch genderSwitch;
    private SFHorizontalScrollView heightScroll;
    private SFHorizontalScrollView weightScroll;
    private LinearLayout birthInputLayout;
    private View birthDividerLine;
    private Button confirmButton;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    /**
     * Nickname from the previous step; it is not shown on this screen, only sent and cached on
     * submit.
     */
    private String nickname;
    private Intent intent;


    /**
     * Set in onCreate before initViews runs, so initViews can decide whether to call loadUserInfo.
     */
    private boolean hasExtras = false; //是否取得了启动Intent

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both imgBack and imgLeft close the screen.
            if (v.getId() == R.id.imgBack || v.getId() == R.id.imgLeft) {
                finish();
            }

            //点击生日信息行显示生日选择器
            else if (v.getId() == R.id.lineBirth) {
                // Opening the picker shows the up arrow and the wheels and hides the divider;
                // btnOK reverses all three.
                birthUpArrow.setVisibility(View.VISIBLE);
                birthInputLayout.setVisibility(View.VISIBLE);
                birthDividerLine.setVisibility(View.GONE);
            }

            //选择完成生日
            else if (v.getId() == R.id.btnOK) {
                // Built as year + 年 + month + 月 + day + 日 from the current wheel items; submitInfo
                // sends this text unchanged and parses it with yyyy年MM月dd日 for the cached copy.
                birthText.setText(yearWheel.getAdapter().getItem(yearWheel.getCurrentItem()) +
                                "年" + monthWheel.getAdapter().getItem(monthWheel.getCurrentItem()) +
                                "月" + dayWheel.getAdapter().getItem(dayWheel.getCurrentItem()) +
                                "日"
                );
                birthUpArrow.setVisibility(View.GONE);
                birthInputLayout.setVisibility(View.GONE);
                birthDividerLine.setVisibility(View.VISIBLE);
            } else if (v.getId() == R.id.imgRight) {
                //提交到服务器
                submitInfo();

            }
        }
    };

    private void initViews() {
        //性别设置

        genderSwitch = (Switch) findViewById(R.id.swGender);
        //生日设置及其UI处理逻辑点击，日期数据，默认初始化...
        birthLine = (LinearLayout) findViewById(R.id.lineBirth);
        birthLine.setOnClickListener(clickListener);
        birthText = (TextView) findViewById(R.id.txtCSSJ);
        birthUpArrow = (ImageView) findViewById(R.id.imgBirthUp);
        birthDividerLine = findViewById(R.id.vBirthdayCutLine);
        birthInputLayout = (LinearLayout) findViewById(R.id.lineInputBirth);
        // Runs after birthText is found, because initBirthPicker reads its text to choose the
        // starting date.
        initBirthPicker();

        //设置身高及其处理事项
        heightText = (TextView) findViewById(R.id.txtHeight);
        heightScroll = (SFHorizontalScrollView) findViewById(R.id.height_scroll);
        // On finger up the scroll view starts watching for the scroll to stop; returning false
        // leaves the touch to normal scrolling.
        heightScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    heightScroll.startScrollerTask();
                }
                return false;
            }
        });

        heightScroll.setOnScrollStopListner(new SFHorizontalScrollView.OnScrollStopListner() {
            @Override
            public void onScrollChange(int scrollSize) {
                // The px offset is converted to dip and divided by 7 dip per unit, plus 25: 1015
                // dip gives 1015/7 + 25 = 170; integer division drops partial steps, and offset 0
                // gives 25 directly.
                if (scrollSize == 0) {
                    heightText.setText("25");
                } else {
                    int dipSize = SFMobileUtil.px2dip(Regguide3Activity.this, scrollSize);
                    heightText.setText(String.valueOf(dipSize / 7 + 25));
                }

            }
        });

        //设置体重及其处理事项
        weightText = (TextView) findViewById(R.id.txtWeight);
        weightScroll = (SFHorizontalScrollView) findViewById(R.id.weight_scroll);
        weightScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    weightScroll.startScrollerTask();
                }
                return false;
            }
        });

        weightScroll.setOnScrollStopListner(new SFHorizontalScrollView.OnScrollStopListner() {
            @Override
            public void onScrollChange(int scrollSize) {
                // Same mapping as the height ruler, so both rulers start at 25.
                if (scrollSize == 0) {
                    weightText.setText("25");
                } else {
                    int dipSize = SFMobileUtil.px2dip(Regguide3Activity.this, scrollSize);
                    weightText.setText(String.valueOf(dipSize / 7 + 25));
                }
            }
        });

        //设置BACK键
        backButton = (ImageView) findViewById(R.id.imgLeft);
        backButton.setImageResource(R.mipmap.icon_pageprevious);
        backButton.setOnClickListener(clickListener);

        //设置 完成键..
        nextButton = (ImageView) findViewById(R.id.imgRight);
        nextButton.setImageResource(R.mipmap.icon_complete);
        nextButton.setOnClickListener(clickListener);

        //设置命令文字：完成
        commandText = (TextView) findViewById(R.id.txtComand);
        commandText.setText("完成");
        // Server values are loaded only when onCreate found no Intent; otherwise the layout
        // defaults stay.
        if (!hasExtras) {
            loadUserInfo();  //加载用户信息
        }

    }

    private void initBirthPicker() {
        final Calendar calendar = Calendar.getInstance();
        confirmButton = (Button) findViewById(R.id.btnOK);
        confirmButton.setOnClickListener(clickListener);
        int currYear;
        int currMonth;
        int currDay;
        // An empty birth text starts the wheels at today; otherwise the text must parse as
        // yyyy年MM月dd日. Calendar.MONTH is zero-based, hence the +1.
        if (TextUtils.isEmpty(birthText.getText())) {
            currYear = calendar.get(Calendar.YEAR);
            currMonth = calendar.get(Calendar.MONTH) + 1;
            currDay = calendar.get(Calendar.DATE);
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(SFDateUtil.getDateByFormat(birthText.getText().toString(), "yyyy年MM月dd日"));
            currYear = cal.get(Calendar.YEAR);
            currMonth = cal.get(Calendar.MONTH) + 1;
            currDay = cal.get(Calendar.DATE);
        }
        yearWheel = (WheelView) findViewById(R.id.wheelDateYear);
        monthWheel = (WheelView) findViewById(R.id.wheelDateMonth);
        dayWheel = (WheelView) findViewById(R.id.wheelDateDay);
        dayWheel.setValueTextColor(0xFFFFBF34);
        monthWheel.setValueTextColor(0xFFFFBF34);
        yearWheel.setValueTextColor(0xFFFFBF34);
        // The year wheel is given 1900 as its first year and the current year minus 1900 as its
        // count.
        WheelUtil.initWheelDatePicker2(this, 18, R.drawable.wheel_select_line_inner, yearWheel, monthWheel, dayWheel, null, currYear, currMonth, currDay, 1900, calendar.get(Calendar.YEAR) - 1900, false);
    }

    //从服务器加载用户基本信息
    private void loadUserInfo() {
        // The progress dialog is removed in onFailure or in the finally of handleResult, so each
        // outcome closes it.
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, "method=3021&guid=" + getGUID(), "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object object) {
                handleResult((JSONObject) object);
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                DialogUtil.removeDialog(Regguide3Activity.this);
                toast(msg);
            }

            public void handleResult(final JSONObject result) {
                try {
                    // The switch is on for "男" and also when "sex" is missing; submitInfo sends 1
                    // when it is on and 2 when it is off.
                    genderSwitch.setChecked(result.optString("sex", "男").equals("男"));
                    // The server's yyyy-MM-dd date is shown as yyyy年MM月dd日; a missing value falls
                    // back to 1985-05-05.
                    birthText.setText(SFDateUtil.getStringByFormat(SFDateUtil.getDateByFormat(result.optString("birthdate", "1985-05-05"), "yyyy-MM-dd"), "yyyy年MM月dd日"));
                    heightText.setText(String.valueOf(result.optInt("height", 170)));
                    weightText.setText(String.valueOf(result.optInt("weight", 65)));
                    //延迟后把刻度尺滚动到对应的身高和体重
                    Handler handler = new Handler();
                    // After an 800 ms delay each ruler is scrolled by the inverse of the ruler
                    // mapping: height 170 gives (170 - 25) * 7 = 1015 dip.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            heightScroll.scrollTo((int) SFMobileUtil.dip2px(Regguide3Activity.this, (result.optInt("height", 170) - 25) * 7), 0);
                        }
                    }, 800);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            weightScroll.scrollTo((int) SFMobileUtil.dip2px(Regguide3Activity.this, (result.optInt("weight", 65) - 25) * 7), 0);
                        }
                    }, 800);

                } catch (Exception e) {
                    e.printStackTrace();
                    toast(R.string.Load_Error);
                } finally {
                    DialogUtil.removeDialog(Regguide3Activity.this);
                }
            }
        });
    }

    //提交用户信息......
    private void submitInfo() {
        StringBuilder builder = new StringBuilder("method=3022&guid=");
        // Height and weight must be numeric text, or Double.parseDouble throws before any request
        // is sent; whole numbers go out as, for example, 170.0.
        builder.append(getGUID()).append("&height=").append(Double.parseDouble(heightText.getText().toString())).append("&weight=").append(Double.parseDouble(weightText.getText().toString()));
        // The birthdate is sent in its display form with 年月日, while handleResult caches it as
        // yyyy-MM-dd; the nickname is URL-encoded.
        builder.append("&sex=").append(genderSwitch.isChecked() ? "1" : "2").append("&birthdate=").append(birthText.getText()).append("&nickname=").append(Uri.encode(nickname));
        SFAccessQueue.getInstance().setOnJsonCall(this, builder.toString(), "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object o) {
                handleResult((JSONObject) o);
            }

            @Override
            public void onFailure(int i, String s) {
                toast(getString(R.string.Fill_InfoFailed) + ":" + s);
            }

            public void handleResult(JSONObject object) {
                try {
                    // Preferences are written only after the server accepts, and MainActivity
                    // opens only if every parse and write here succeeds.
                    shareUtil.setStringValue("nickName", nickname);
                    shareUtil.setIntValue("khxb", genderSwitch.isChecked() ? 1 : 2);
                    shareUtil.setStringValue("birthDay", SFDateUtil.getStringByFormat(SFDateUtil.getDateByFormat(birthText.getText().toString(), "yyyy年MM月dd日"), "yyyy-MM-dd"));
                    shareUtil.setFloatValue("height", Float.parseFloat(heightText.getText().toString()));
                    shareUtil.setFloatValue("weight", Float.parseFloat(weightText.getText().toString()));
                    toast(R.string.Fill_InfoSuccess);
                    gotoActivity(MainActivity.class); //进入主页面
                } catch (Exception e) {
                    e.printStackTrace();
                    toast(R.string.Fill_InfoFailed);
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this); //设置用户主题
        setContentView(R.layout.activity_regguide3);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        shareUtil = new ShareUtil(this, "SFAnyhealthEE");
        intent=getIntent();
        if(intent!=null)
        {
            nickname=intent.getStringExtra("KHNC");
            // hasExtras becomes true whenever an Intent exists, even when it carries no "KHNC"
            // extra.
            hasExtras=true;
        }
        initViews();
    }
}
