/*
 * Drives a match-creation screen holding two forms, one per scroll view; when the intent sets
 * isMyGame to false it hides myGameScroll and shows runGameScroll, whose views are the Alt fields.
 * Row taps go through one shared click listener to wheel pickers, date pickers or length-limited
 * text dialogs, each writing its choice back into a row's TextView and, for some wheels, into
 * index fields. On the create button, createGame validates the visible form, builds a method=3106
 * query from row texts, index fields and intent flags, and requestCreateGame sends it and closes
 * the activity on success.
 */
package cn.lanroren.anyhealthee.modules.game;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.ArrayWheelAdapter;
import cn.lanroren.control.wheel.WheelAdapter;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 *
 * 创建比赛页面
 *
 */
public class GameCreatActivity extends BaseActivity {

  /**
   * Root view of the wheel dialog most recently inflated; every wheel and date picker method
   * replaces it, and callers pass it to DialogUtil.showFragment right after, so the inflate must
   * happen before the show.
   */
  private View wheelDialogView;
  private Button okButton, cancelButton, createButton;
  private ImageView backImage;
  private TextView titleText, startDateText, endDateText,
  originatorCollateralText, participantCollateralText, userLimitText,
  introText,rewardText,itemText,peopleText;
  private RelativeLayout startDateLayout,endDateLayout, originatorCollateralLayout,
  participantCollateralLayout, introLayout,itemLayout,rewardLayout;
  private Switch modelSwitch;
  /**
   * Read by the input dialog's OK listener; each showInputDialog call replaces both this and
   * inputDialogView, so only the latest dialog is reachable.
   */
  private EditText dialogInput;
  private View inputDialogView;
  private TextView dialogTitleText,nameText,nameAltText,startDateAltText,endDateAltText,
  userLimitAltText,introAltText,rewardAltText,itemAltText,peopleAltText;
  private LinearLayout userLimitLayout,userLimitAltLayout;
  private RelativeLayout startDateAltLayout,endDateAltLayout,
  introAltLayout,itemAltLayout,rewardAltLayout,nameLayout,nameAltLayout;
  private Switch modelAltSwitch;
  
  /**
   * Copied from the intent in onCreate: myGame picks which form is validated and sent, while
   * orgFlag and gpbzFlag go out unchanged as bOrgFlag and bGPBZ.
   */
  private boolean myGame,orgFlag,gpbzFlag;
  /**
   * Wheel positions and switch states sent in the request. itemIndex is the item position plus 1
   * and itemAltIndex the position plus 11, so the defaults 1 and 11 match the first entry of each
   * item wheel; the model types are 1 with the switch off and 2 with it on.
   */
  private int gameId,itemIndex=1,userLimitIndex=0,modelType=1,userLimitAltIndex=0,
  itemAltIndex=11,modelAltType=1;

  private ScrollView runGameScroll,myGameScroll;
  /**
   * Seed values for the date wheel; both date pickers overwrite all four before showDateWheel
   * reads them, and setDefaultDates sets the day fields to tomorrow.
   */
  private int maxYear = 2014,selectedYear=1900,selectedMonth=1,selectedDay=1;
  private String requestUrl=null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ThemeUtil.onActivityCreateSetTheme(this);
    setContentView(R.layout.activity_gamecreat);
    // Status bar tinting runs only when StatusBarUtil reports a non-zero system type.
    if (StatusBarUtil.getSysType(this) != 0){
      StatusBarUtil.transparencyBar(this,findViewById(R.id.relTitleLay),true);
      StatusBarUtil.statusBarLightMode(this);
    }
    // Defaults when extras are absent: the first form, gameId 0 and both flags false. These must
    // be read before bindViews, which uses myGame to choose the visible form.
    myGame = getIntent().getBooleanExtra("isMyGame", true);
    orgFlag = getIntent().getBooleanExtra("bOrgFlag", false);
    gameId = getIntent().getIntExtra("iGPID", 0);
    gpbzFlag = getIntent().getBooleanExtra("bGPBZ", false);
    bindViews();
  }

  /* 获取控件 */
  private void bindViews() {
    startDateText = (TextView) findViewById(R.id.txtStartDate);
    endDateText = (TextView) findViewById(R.id.txtEndDate);
    nameText = (TextView) findViewById(R.id.txtBSMC);
    nameAltText = (TextView) findViewById(R.id.txtBSMCs);
    originatorCollateralText = (TextView) findViewById(R.id.txtOriginatorCollateral);
    participantCollateralText = (TextView) findViewById(R.id.txtParticipantCollateral);
    userLimitText = (TextView) findViewById(R.id.txtUserLimit);
    introText = (TextView) findViewById(R.id.txtIntro);
    rewardText = (TextView) findViewById(R.id.txtGameReward);
    itemText = (TextView) findViewById(R.id.txtBSXM);
    peopleText = (TextView) findViewById(R.id.txtPeople);
    startDateAltText = (TextView) findViewById(R.id.txtStartDates);
    endDateAltText = (TextView) findViewById(R.id.txtEndDates);
    userLimitAltText = (TextView) findViewById(R.id.txtUserLimits);
    introAltText = (TextView) findViewById(R.id.txtIntros);
    rewardAltText = (TextView) findViewById(R.id.txtGameRewards);
    itemAltText = (TextView) findViewById(R.id.txtBSXMs);
    peopleAltText = (TextView) findViewById(R.id.txtPeoples);

    dialogTitleText = (TextView) findViewById(R.id.txtDialogTitle);

    modelSwitch = (Switch) findViewById(R.id.swtModel);

    nameAltLayout = (RelativeLayout) findViewById(R.id.relBSMCs);
    nameAltLayout.setOnClickListener(clickListener);
    nameLayout = (RelativeLayout) findViewById(R.id.relBSMC);
    nameLayout.setOnClickListener(clickListener);
    userLimitLayout = (LinearLayout) findViewById(R.id.llUserLimit);
    userLimitLayout.setOnClickListener(clickListener);
    userLimitAltLayout = (LinearLayout) findViewById(R.id.llUserLimits);
    userLimitAltLayout.setOnClickListener(clickListener);
    startDateLayout = (RelativeLayout) findViewById(R.id.relStartDate);
    startDateLayout.setOnClickListener(clickListener);
    endDateLayout = (RelativeLayout) findViewById(R.id.relEndDate);
    endDateLayout.setOnClickListener(clickListener);
    originatorCollateralLayout = (RelativeLayout) findViewById(R.id.relOriginatorCollateral);
    originatorCollateralLayout.setOnClickListener(clickListener);
    participantCollateralLayout = (RelativeLayout) findViewById(R.id.relParticipantCollateral);
    participantCollateralLayout.setOnClickListener(clickListener);
    introLayout = (RelativeLayout) findViewById(R.id.relIntro);
    introLayout.setOnClickListener(clickListener);
    itemLayout = (RelativeLayout) findViewById(R.id.relBSXM);
    itemLayout.setOnClickListener(clickListener);
    rewardLayout = (RelativeLayout) findViewById(R.id.relGameReward);
    rewardLayout.setOnClickListener(clickListener);
    startDateAltLayout = (RelativeLayout) findViewById(R.id.relStartDates);
    startDateAltLayout.setOnClickListener(clickListener);
    endDateAltLayout = (RelativeLayout) findViewById(R.id.relEndDates);
    endDateAltLayout.setOnClickListener(clickListener);
    introAltLayout = (RelativeLayout) findViewById(R.id.relIntros);
    introAltLayout.setOnClickListener(clickListener);
    itemAltLayout = (RelativeLayout) findViewById(R.id.relBSXMs);
    itemAltLayout.setOnClickListener(clickListener);
    rewardAltLayout = (RelativeLayout) findViewById(R.id.relGameRewards);
    rewardAltLayout.setOnClickListener(clickListener);

    modelAltSwitch = (Switch) findViewById(R.id.swtModels);

    createButton  = (Button) findViewById(R.id.btnCreatGame);
    backImage = (ImageView) findViewById(R.id.imgBack);

    titleText = (TextView) findViewById(R.id.txtTitle);

    runGameScroll = (ScrollView) findViewById(R.id.svRunGame);
    myGameScroll = (ScrollView) findViewById(R.id.svMyGame);
    
    backImage.setOnClickListener(clickListener);
    createButton.setOnClickListener(clickListener);
    titleText.setText(R.string.Creat_Game);

    // Only the second-form case changes visibility; when myGame is true the layout's own
    // visibility settings stay in effect.
    if(!myGame) {
      myGameScroll.setVisibility(View.GONE);
      runGameScroll.setVisibility(View.VISIBLE);
    }
    // Filling the date rows here gives the date pickers a dash-separated date to parse on the
    // first tap.
    setDefaultDates();

    modelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          modelType=2;
        }else {
          modelType=1;
        }
      }
    });

    modelAltSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          modelAltType=2;
        }else {
          modelAltType=1;
        }
      }
    });
  }

  /**
   * Dispatches every registered row, the back image and the create button by view id; ids ending
   * in s belong to the second form and target its Alt views. Intro and reward dialogs cap input at
   * 100 characters, names at 30.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      if (v.getId() == R.id.imgBack) {
        finish();
      }else if (v.getId() == R.id.relBSXM) {
        showItemWheel(itemText,true);
      }else if (v.getId() == R.id.relStartDate) {
        showStartDatePicker(startDateText);
      }else if (v.getId() == R.id.relEndDate) {
        showEndDatePicker(endDateText);
      }else if (v.getId() == R.id.relOriginatorCollateral) {
        showOriginatorCollateralWheel();
      }else if (v.getId() == R.id.relParticipantCollateral) {
        showParticipantCollateralWheel();
      }else if (v.getId() == R.id.llUserLimit) {
        showUserLimitWheel(userLimitText,peopleText,true);
      }else if (v.getId() == R.id.relIntro) {
        showInputDialog(R.string.Intro, introText, 100);
      }else if (v.getId() == R.id.relGameReward) {
        showInputDialog(R.string.Game_Reward, rewardText, 100);
      }else if (v.getId() == R.id.relBSMC) {
        showInputDialog(R.string.Game_Names, nameText, 30);
      }else if (v.getId() == R.id.relBSXMs) {
        showItemWheel(itemAltText,false);
      }else if (v.getId() == R.id.relStartDates) {
        showStartDatePicker(startDateAltText);
      }else if (v.getId() == R.id.relEndDates) {
        showEndDatePicker(endDateAltText);
      }else if (v.getId() == R.id.llUserLimits) {
        showUserLimitWheel(userLimitAltText,peopleAltText,false);
      }else if (v.getId() == R.id.relIntros) {
        showInputDialog(R.string.Intro, introAltText, 100);
      }else if (v.getId() == R.id.relGameRewards) {
        showInputDialog(R.string.Game_Reward, rewardAltText, 100);
      }else if (v.getId() == R.id.relBSMCs) {
        showInputDialog(R.string.Game_Names, nameAltText, 30);
      }else if (v.getId() == R.id.btnCreatGame) {
        createGame();
      }
    }
  };

  /* 输入对话框
   *
   * @param titleres 标题res
   * @param textView 接收文本框
   * @param maxLenth 最大长度
   */
  private void showInputDialog(int titleres,final TextView textView,int maxLenth) {

    // A fresh dialog view is inflated on every call, so the title and input are rebound each time;
    // this replaces the dialogTitleText bound in bindViews.
    inputDialogView = LayoutInflater.from(this.getBaseContext()).inflate(R.layout.dialog_input, null);
    dialogTitleText = (TextView) inputDialogView.findViewById(R.id.txtDialogTitle);
    dialogTitleText.setText(titleres);

    dialogInput = (EditText) inputDialogView.findViewById(R.id.edtString);
    // Pre-fills the input with the row's current text, so a later edit starts from the earlier
    // value.
    dialogInput.setText(textView.getText());
    dialogInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLenth) });

    Button btnOK = (Button) inputDialogView.findViewById(R.id.btnOK);
    btnOK.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // OK copies the input into the row and closes the dialog; Cancel closes without touching
        // the row.
        textView.setText(dialogInput.getText());
        DialogUtil.removeDialog(inputDialogView.getContext());
      }
    });
    Button btnCancel = (Button) inputDialogView.findViewById(R.id.btnCancel);
    btnCancel.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        DialogUtil.removeDialog(inputDialogView.getContext());
      }
    });
    DialogUtil.showDialog(inputDialogView);
    SFMobileUtil.openKeyboard(this.getBaseContext());
  }

  /* 显示日期选择器 */
  private void showStartDatePicker(TextView textView) {

    // maxYear is refreshed to the current year on every open and passed to the date wheel as its
    // top year.
    maxYear = Calendar.getInstance().get(Calendar.YEAR);
    // The row must hold year, month and day separated by '-', as setDefaultDates writes it; text
    // with fewer than three numeric parts throws on the split index or parseInt.
    String[] date = textView.getText().toString().split("-");
    selectedYear =   Integer.parseInt(date[0]);
    selectedMonth =  Integer.parseInt(date[1]);
    selectedDay =  Integer.parseInt(date[2]);
    // Called with onlyDate false; it assigns wheelDialogView, which the next line shows.
    showDateWheel(textView,false);
    DialogUtil.showFragment(wheelDialogView);
  }

  /**
   * Same steps as showStartDatePicker; the two differ only in which row the click listener passes.
   */
  private void showEndDatePicker(TextView textView) {

    maxYear = Calendar.getInstance().get(Calendar.YEAR);
    String[] date = textView.getText().toString().split("-");
    selectedYear =   Integer.parseInt(date[0]);
    selectedMonth =  Integer.parseInt(date[1]);
    selectedDay =  Integer.parseInt(date[2]);
    showDateWheel(textView,false);
    DialogUtil.showFragment(wheelDialogView);
  }

  /* 显示人数限制滚轮
   *
   * @param textView 回填文本框
   * @param pView 人数单位文本框
   * @param flag 是否我的比赛表单
   */
  private void showUserLimitWheel(final  TextView textView,final TextView pView, final boolean flag){
    // Maps the row's current text back to a wheel position. Wheel list: position 0 is '无限制', 1 to
    // 10 are 10 to 100, and with flag set 11 and 12 are 200 and 300.
    int index = 0;
    String data = null;
    if (!TextUtils.isEmpty(textView.getText())) {
      data =textView.getText().toString();
      if (data.equals("无限制")) {
        data =String.valueOf(0);
      }
      int value = Integer.parseInt(data);
      // Worked values: '无限制' becomes 0 and (0-10)/10+1 is 0 because Java division truncates to -1;
      // 30 gives 3; 100 gives 10; 200 gives 200/100+9 = 11; 300 gives 12. An empty row keeps index
      // 0.
      index = value > 100 ? value/100+9 : (value-10)/10+1;
    }
    List<String> strings = new ArrayList<String>();
    strings.add("无限制");
    for (int i = 10; i <= 100; i+=10) {
      strings.add(String.valueOf(i));
    }
    // Only the first form offers 200 and 300, so the second form's index never exceeds 10 and
    // createGame sends it simply times 10.
    if (flag) {
      strings.add("200");
      strings.add("300");
    }
    ArrayWheelAdapter<String> mAdapter =
        new ArrayWheelAdapter<String>(strings.toArray(new String[0]),
            strings.size());
    wheelDialogView = LayoutInflater.from(this.getBaseContext()).inflate(R.layout.wheel_arraystring, null);
    final WheelView wheelView = (WheelView) wheelDialogView.findViewById(R.id.wheelString);
    wheelView.setValueTextColor(0xFF03A86D);
    okButton = (Button) wheelDialogView.findViewById(R.id.btnOK);

    // Dismisses first, then stores the chosen position in the index field of the form named by
    // flag and updates the row and unit label; createGame sends the index, not the row text.
    okButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        DialogUtil.removeDialog(v);
        if (flag) {
          userLimitIndex = wheelView.getCurrentItem();
          // Position 0 writes '无限制' and clears the unit; any other position writes the adapter's
          // label and the People unit.
          if(userLimitIndex != 0) {
            WheelAdapter adapter = wheelView.getAdapter();
            String data =adapter.getItem(userLimitIndex);
            textView.setText(data);
            pView.setText(R.string.People);
          }else {
            textView.setText("无限制");
            pView.setText("");
          }
        }else {
          userLimitAltIndex = wheelView.getCurrentItem();
          if(userLimitAltIndex != 0) {
            WheelAdapter adapter = wheelView.getAdapter();
            String data =adapter.getItem(userLimitAltIndex);
            textView.setText(data);
            pView.setText(R.string.People);
          }else {
            textView.setText("无限制");
            pView.setText("");
          }
        }

      }
    });
    cancelButton = (Button) wheelDialogView.findViewById(R.id.btnCancel);
    // Only the cancel button is passed to WheelUtil here; OK keeps the listener set above, and
    // index sets the wheel's starting position.
    WheelUtil.initWheelArrayStr(this.getBaseContext(), mAdapter,18,R.drawable.wheel_select_line,
        index, wheelView, cancelButton);
    DialogUtil.showFragment(wheelDialogView);
  }

  /* 显示用户字符滚轮
   *
   * @param textView 回填文本框
   * @param adapter 滚轮数据
   * @param index 初始选中项
   */
  private void showArrayWheel(TextView textView,ArrayWheelAdapter<String> adapter,
      int index){

    // Unlike the other wheels, this hands both buttons and the target row to WheelUtil and sets no
    // index field; createGame reads the point rows' text directly. It does not show the dialog, so
    // callers call showFragment afterwards.
    wheelDialogView = LayoutInflater.from(this.getBaseContext()).inflate(R.layout.wheel_arraystring, null);
    WheelView wheelView = (WheelView) wheelDialogView.findViewById(R.id.wheelString);
    wheelView.setValueTextColor(0xFF03A86D);
    Button ok = (Button) wheelDialogView.findViewById(R.id.btnOK);
    Button cancel = (Button) wheelDialogView.findViewById(R.id.btnCancel);
    WheelUtil.initWheelArrayStr(this.getBaseContext(), adapter,textView,18,R.drawable.wheel_select_line,
        index, wheelView,ok,cancel);
  }

  /* 显示比赛项目滚轮 */
  private void showItemWheel(final TextView textView,final boolean flag){

    // flag picks the item list: BSXM for the first form, RBSXM for the second.
    int index = 0;
    String[] strings;
    if (flag) {
      strings = getResources().getStringArray(R.array.BSXM);
    }else {
      strings = getResources().getStringArray(R.array.RBSXM);
    }
    ArrayWheelAdapter<String> mAdapter =
        new ArrayWheelAdapter<String>(strings);

    // Starts the wheel at the row's current label; with no match the wheel starts at 0, and with
    // duplicate labels the last match wins.
    for (int i = 0; i < strings.length; i++) {
      if(textView.getText().equals(strings[i])){
        index = i;
      }
    }

    wheelDialogView = LayoutInflater.from(this.getBaseContext()).inflate(R.layout.wheel_arraystring, null);
    final WheelView wheelView = (WheelView) wheelDialogView.findViewById(R.id.wheelString);
    wheelView.setValueTextColor(0xFF03A86D);
    okButton = (Button) wheelDialogView.findViewById(R.id.btnOK);

    okButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        String data;
        DialogUtil.removeDialog(v);
        if (flag) {
          // The first form's item code is position+1, so position 0 sends iBSXM=1; the label is
          // then read back at itemIndex-1, the same position.
          itemIndex = wheelView.getCurrentItem() +1;
          WheelAdapter adapter = wheelView.getAdapter();
          data =adapter.getItem(itemIndex-1);
        }else {
          // The second form's code is position+11, so position 2 sends iBSXM=13; subtracting 11
          // recovers that position for the label.
          itemAltIndex = wheelView.getCurrentItem() + 11;
          WheelAdapter adapter = wheelView.getAdapter();
          data =adapter.getItem(itemAltIndex-11);
        }

        textView.setText(data);
      }
    });
    cancelButton = (Button) wheelDialogView.findViewById(R.id.btnCancel);
    WheelUtil.initWheelArrayStr(this.getBaseContext(), mAdapter,18,R.drawable.wheel_select_line,
        index, wheelView, cancelButton);
    DialogUtil.showFragment(wheelDialogView);
  }

  /* 提交创建比赛请求 */
  private void requestCreateGame(String method,String url) {

    // The progress dialog stays up until one of the callbacks below removes it.
    DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
    SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener(){

      @Override
      public void onSuccess(Object obj) {
        // The response is cast to JSONObject but its content is not inspected; reaching onSuccess
        // is enough to report success.
        handleCreateResult((JSONObject) obj);
      }

      @Override
      public void onFailure(int statuscode, String msg) {
        // On failure the progress dialog is removed and the service message shown, while the
        // activity stays open with the form intact.
        DialogUtil.removeDialog(GameCreatActivity.this);
        GameCreatActivity.this.toast(msg);
      }

      public void handleCreateResult(JSONObject obj){
        DialogUtil.removeDialog(GameCreatActivity.this);

        GameCreatActivity.this.toast("创建成功");
        finish();
      }
    });
  }

  /* 创建比赛 */
  private void createGame() {
    String msg = null;
    // Both branches check in the same order: name present and not the placeholder, end date set,
    // start date not rejected by SFDateUtil.isAfter, then daysBetween(start, end) >= 0. The first
    // failing check sets msg and falls through to the toast; a passing form returns early without
    // one.
    if (myGame) {
      if (TextUtils.isEmpty(nameText.getText()) || nameText.getText().toString().equals("请输入比赛名称")) {
        msg = "比赛名称不能为空";
      }else if(TextUtils.isEmpty(endDateText.getText()))  {
        msg = "结束日期不能为空！";
      }else if (SFDateUtil.isAfter(startDateText.getText().toString(),"yyyy-MM-dd")) {
        msg = "开始日期应晚于当前日期！";
      }else if (SFDateUtil.daysBetween(startDateText.getText().toString(),endDateText.getText().toString()) >= 0) {
        //创建比赛确认对话框
        DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher, "提示",
            "创建比赛需支出"+(Integer.parseInt(originatorCollateralText.getText().toString()) + Integer.parseInt(participantCollateralText.getText().toString()))
            +"积分，是否确定创建比赛？",new AlertDialogFragment.DialogOnClickListener() {

          @Override
          public void onPositiveClick() {

            // Runs only from the confirmation dialog's positive button; that dialog's cost is the
            // sum of the two point rows, so 50 and 20 show 70, and both rows must hold integer
            // text or parseInt throws first. The reward placeholder is sent as an empty sJSSM.
            String str;
            if (!rewardText.getText().toString().equals("说明比赛奖励方案")) {
              str = rewardText.getText().toString();
            }else {
              str = "";
            }

            // iRSXZ is the wheel position times 10, so position 3 sends 30 and "无限制" sends 0;
            // positions 11 and 12 send 200 and 300. The point values are sent as integers, and the
            // text fields are appended to the query without encoding.
            requestUrl = "method=3106&guid="+GameCreatActivity.this.getGUID()+"&bOrgFlag="+orgFlag
              +"&bGPBZ="+gpbzFlag+"&sBSMC="+nameText.getText().toString()
              +"&iBSLX="+modelType+"&iBSJF="+Integer.valueOf(originatorCollateralText.getText().toString())
              +"&iCJJF="+Integer.valueOf(participantCollateralText.getText().toString())
              +"&dtKSRQ="+startDateText.getText().toString()+"&dtJSRQ="+endDateText.getText().toString()
              +"&sJSSM="+str+"&iRSXZ="+(userLimitIndex > 10 ? (userLimitIndex-9)*100 : userLimitIndex*10)
              +"&iBSXM="+itemIndex;

            GameCreatActivity.this.requestCreateGame("3106",requestUrl);
          }

          @Override
          public void onNegativeClick() {
          }
        });
        // Returning skips the toast below; the request itself is sent later, from the dialog
        // callback.
        return;
      }else {
        // Reached when daysBetween returns a negative value for the chosen start and end.
        msg = "结束日期应晚于开始日期！";
      }
    }else {
      // The second form sends at once with no confirmation dialog; its query adds iGPID from the
      // intent and omits the two point fields.
      if (TextUtils.isEmpty(nameAltText.getText()) || nameAltText.getText().toString().equals("请输入比赛名称")) {
        msg = "比赛名称不能为空";
      }else if(TextUtils.isEmpty(endDateAltText.getText()))  {
        msg = "结束日期不能为空！";
      }else if (SFDateUtil.isAfter(startDateAltText.getText().toString(),"yyyy-MM-dd")) {
        msg = "开始日期应晚于当前日期！";
      }else if (SFDateUtil.daysBetween(startDateAltText.getText().toString(),endDateAltText.getText().toString()) >= 0) {

        // As in the first form, the reward placeholder becomes an empty string.
        String str;
        if (!rewardAltText.getText().toString().equals("说明比赛奖励方案")) {
          str = rewardAltText.getText().toString();
        }else {
          str = "";
        }

        // iRSXZ here is the second form's wheel position times 10, at most 100 since that wheel
        // has no 200 or 300 entries; position 0 ('无限制') sends 0.
        requestUrl = "method=3106&guid="+this.getGUID()+"&bOrgFlag="+orgFlag
          +"&bGPBZ="+gpbzFlag+"&iGPID="+gameId+"&sBSMC="+nameAltText.getText().toString()
          +"&iBSLX="+modelAltType
          +"&dtKSRQ="+startDateAltText.getText().toString()+"&dtJSRQ="+endDateAltText.getText().toString()
          +"&sJSSM="+str+"&iRSXZ="+userLimitAltIndex*10
          +"&iBSXM="+itemAltIndex;

        requestCreateGame("3106",requestUrl);
        return;
      }else {
        msg = "结束日期应晚于开始日期！";
      }
    }
    // Only reached after a failed check, so msg is non-null here.
    toast(msg);
  }

  /* 显示发起方计量积分选项 */
  private void showOriginatorCollateralWheel() {
    int index = 0;
    String[] strings = getResources().getStringArray(R.array.OriginatorCollateral);
    ArrayWheelAdapter<String> mAdapter =
        new ArrayWheelAdapter<String>(strings);

    // Starts the wheel at the row's current value; index stays 0 when the row text matches no
    // array entry.
    for (int i = 0; i < strings.length; i++) {
      if(originatorCollateralText.getText().equals(strings[i])){
        index = i;
      }
    }
    // showArrayWheel has to run first because it assigns wheelDialogView, which showFragment then
    // displays.
    showArrayWheel(originatorCollateralText,mAdapter,index);
    DialogUtil.showFragment(wheelDialogView);
  }

  /* 显示参与方计量积分选项 */
  private void showParticipantCollateralWheel() {
    // Same flow as the originator wheel, over the ParticipantCollateral array and its row.
    int index = 0;
    String[] strings = getResources().getStringArray(R.array.ParticipantCollateral);
    ArrayWheelAdapter<String> mAdapter =  new ArrayWheelAdapter<String>(strings);

    for (int i = 0; i < strings.length; i++) {
      if(participantCollateralText.getText().equals(strings[i])){
        index = i;
      }
    }
    showArrayWheel(participantCollateralText,mAdapter,index);
    DialogUtil.showFragment(wheelDialogView);
  }

  /* 设置默认起始日期 */
  private void setDefaultDates(){

    Calendar calendar = Calendar.getInstance();
    // The default start is tomorrow; Calendar.add rolls over month and year ends.
    calendar.add(Calendar.DATE, 1);
    selectedYear = calendar.get(Calendar.YEAR);
    // Calendar.MONTH is zero-based, hence the +1 before formatting.
    selectedMonth = calendar.get(Calendar.MONTH)+1;
    selectedDay = calendar.get(Calendar.DATE);
    // Both forms get the same defaults so either one can be shown without further setup.
    startDateText.setText(SFDateUtil.DateTimeFormat(selectedYear+"-"+
        selectedMonth+"-"+selectedDay));
    startDateAltText.setText(SFDateUtil.DateTimeFormat(selectedYear+"-"+
        selectedMonth+"-"+selectedDay));

    // Six more days puts the default end seven days after today and six after the start, so the
    // defaults pass the daysBetween >= 0 check.
    calendar.add(Calendar.DAY_OF_YEAR, 6);
    endDateText.setText(SFDateUtil.DateTimeFormat(calendar.get(Calendar.YEAR)+"-"+
        (calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DATE)));
    endDateAltText.setText(SFDateUtil.DateTimeFormat(calendar.get(Calendar.YEAR)+"-"+
        (calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DATE)));
  }

  private void showDateWheel(TextView textView, boolean onlyDate) {

    wheelDialogView = LayoutInflater.from(this.getBaseContext()).inflate(R.layout.wheel_date, null);
    WheelView wheelYear = (WheelView) wheelDialogView.findViewById(R.id.wheelDateYear);
    WheelView wheelMonth = (WheelView) wheelDialogView.findViewById(R.id.wheelDateMonth);
    WheelView wheelDay = (WheelView) wheelDialogView.findViewById(R.id.wheelDateDay);

    wheelDay.setValueTextColor(0xFF03A86D);
    wheelMonth.setValueTextColor(0xFF03A86D);
    wheelYear.setValueTextColor(0xFF03A86D);

    Button ok = (Button) wheelDialogView.findViewById(R.id.btnOK);
    Button cancel = (Button) wheelDialogView.findViewById(R.id.btnCancel);
    // Passes the shared selected date as the wheels' starting values and maxYear as the top year;
    // the target row and onlyDate are forwarded as received.
    WheelUtil.initWheelDatePicker(this.getBaseContext(),textView, 18,R.drawable.wheel_select_line,
        wheelYear,  wheelMonth, wheelDay,ok,cancel,selectedYear, selectedMonth,
        selectedDay, maxYear,1,onlyDate);
  }
}
