/*
 * Second step of creating a running group: the screen collects a name, an introduction, a member
 * cap and a join-verification flag, then sends a create request built as a method=3214 query
 * string. Intent extras read in onCreate choose what follows a successful create: open
 * GameCreatActivity with the new id, send a method=3108 join request for it, or just show a toast.
 * One shared click listener routes taps to the input dialogs, the wheel picker and the submit
 * check. The dialog helpers share the dialogView and dialogEditText fields, so each call replaces
 * the previous dialog's references. Each finishing path other than the top-left back image goes
 * through finishWithResult, which returns RESULT_OK and an IsRefresh flag to the caller.
 */
package cn.lanroren.anyhealthee.modules.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.ArrayWheelAdapter;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RGameCreateTwoActivity extends BaseActivity {
    private ImageView backImage, introImage;
    private TextView titleText, nameText, introText, peoplesText;
    private RelativeLayout runNameLayout;
    private RelativeLayout introLayout;
    private RelativeLayout authLimitsLayout;
    private RelativeLayout userLimitsLayout;
    private Button nextButton;
    private Switch modelSwitch;//加入是否需要验证

    private TextView dialogTitle;
    private EditText dialogEditText;
    private View dialogView, wheelDialogView;

    private Button wheelOkButton, wheelCancelButton;
    /**
     * Index of the confirmed wheel entry, where 0 is the unlimited entry and index n stands for
     * n*10 people; it stays 0 until the wheel is confirmed.
     */
    private int peopleLimitIndex = 0;

    /**
     * iconUrl comes from the "sMID" extra and is sent as sICON; createUrl holds the last create
     * query built on submit.
     */
    private String iconUrl, createUrl;
    /**
     * createGame and joinGame come from extras and select the post-create branch; needsRefresh
     * becomes true only after a join succeeds and is returned as IsRefresh.
     */
    private boolean createGame = false, joinGame = false, joinVerify = false, needsRefresh = false;
    /**
     * Read from the "iBSID" extra, defaulting to 0, and used only in the join request.
     */
    private int bsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_rgamecreatetwo);

        // Status bar styling is applied only when getSysType returns a nonzero value.
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }

        // Extras are read before bindViews; an absent extra leaves null, false or 0.
        iconUrl = getIntent().getStringExtra("sMID");
        createGame = getIntent().getBooleanExtra("bCreateGame", false);
        joinGame = getIntent().getBooleanExtra("bJoinGame", false);
        bsId = getIntent().getIntExtra("iBSID", 0);
        bindViews();
    }

    private void bindViews() {
        backImage = (ImageView) findViewById(R.id.imgBack);
        introImage = (ImageView) findViewById(R.id.ivIntro);
        titleText = (TextView) findViewById(R.id.txtTitle);
        nextButton = (Button) findViewById(R.id.btnNext);
        modelSwitch = (Switch) findViewById(R.id.swtModel);

        runNameLayout = (RelativeLayout) findViewById(R.id.relRunName);
        introLayout = (RelativeLayout) findViewById(R.id.relIntro);
        userLimitsLayout = (RelativeLayout) findViewById(R.id.llUserLimits);
        authLimitsLayout = (RelativeLayout) findViewById(R.id.rlAuthenticationLimits);
        nameText = (TextView) findViewById(R.id.txtName);
        introText = (TextView) findViewById(R.id.txtIntro);
        peoplesText = (TextView) findViewById(R.id.txtPeoples);

        backImage.setOnClickListener(clickListener);
        runNameLayout.setOnClickListener(clickListener);
        introLayout.setOnClickListener(clickListener);
        userLimitsLayout.setOnClickListener(clickListener);
        authLimitsLayout.setOnClickListener(clickListener);

        titleText.setText(R.string.Creat_Run_Group_Games);
        nextButton.setOnClickListener(clickListener);
        modelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Mirrors the switch state; if the switch is never toggled the request sends
                // false.
                joinVerify = (b) ? true : false;
            }
        });
    }

    /**
     * Inflates a fresh dialog on every call and writes the field values; OK copies the edit text
     * into txtView even when it is empty, Cancel leaves txtView unchanged.
     */
    private void showInputDialog(int titleId, final TextView txtView, int maxLength) {
        dialogView = LayoutInflater.from(getBaseContext())
                .inflate(R.layout.dialog_input, null);
        dialogTitle = (TextView) dialogView.findViewById(R.id.txtDialogTitle);
        dialogTitle.setText(titleId);
        dialogEditText = (EditText) dialogView.findViewById(R.id.edtString);
        // LengthFilter limits the edit text to maxLength characters, 30 for the group name.
        dialogEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        Button okButton = (Button) dialogView.findViewById(R.id.btnOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtView.setText(dialogEditText.getText());
                DialogUtil.removeDialog(dialogView.getContext());
            }
        });

        Button cancelButton = (Button) dialogView.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.removeDialog(dialogView.getContext());
            }
        });
        DialogUtil.showDialog(dialogView);
        // The keyboard is opened after the dialog is shown so the edit field can receive input.
        SFMobileUtil.openKeyboard(getBaseContext());
    }

    /**
     * Builds 11 choices: the unlimited label at index 0 followed by "10" to "100", so the entry at
     * index i (i > 0) reads i*10.
     */
    private void showPeopleLimitWheel(final TextView txtView) {
        int start = 10;
        int end = 100;
        int step = 10;
        List<String> peopleList = new ArrayList<>();
        peopleList.add("无限制");
        // With start 10, end 100 and step 10 the loop adds 10 values, 10 through 100 inclusive.
        for (int i = start; i <= end; i += step) {
            peopleList.add(String.valueOf(i));
        }
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(peopleList.toArray(new String[] {}), peopleList.size());
        wheelDialogView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_arraystring, null);
        final WheelView wheelView = (WheelView) wheelDialogView.findViewById(R.id.wheelString);
        wheelView.setValueTextColor(0xFF03A86D);
        wheelOkButton = (Button) wheelDialogView.findViewById(R.id.btnOK);
        wheelOkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogUtil.removeDialog(v);
                peopleLimitIndex = wheelView.getCurrentItem();
                // Index 0 shows the unlimited label; any other index shows the number plus "人",
                // for example index 5 gives "50人".
                if (peopleLimitIndex != 0) {
                    String temp = wheelView.getAdapter().getItem(peopleLimitIndex);
                    txtView.setText(temp + "人");
                } else {
                    txtView.setText("无限制");
                }

            }
        });
        wheelCancelButton = (Button) wheelDialogView.findViewById(R.id.btnCancel);
        WheelUtil.initWheelArrayStr(getBaseContext(), adapter, 18, R.drawable.wheel_select_line, 0, wheelView, wheelCancelButton);
        DialogUtil.showFragment(wheelDialogView);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imgBack) {
                finish();
            } else if (view.getId() == R.id.btnNext) {
                // The name fails if it still equals the placeholder text or is empty.
                if (nameText.getText().equals("输入名字") || TextUtils.isEmpty(nameText.getText())) {
                    toast("请输入团名称");
                } else if (TextUtils.isEmpty(introText.getText())) {
                    toast("请输入团简介");
                } else if (peoplesText.getText().equals("设置跑团人数上限")) {
                    toast("请设置团人数限制");
                } else {
                    // iSLXZ is peopleLimitIndex * 10, so index 4 sends 40 and unlimited sends 0;
                    // bOrgFlag is always true, and the text and icon values are appended as they
                    // are.
                    createUrl = "method=3214" +
                            "&guid=" + getGUID() +
                            "&sGNAME=" + nameText.getText() +
                            "&iSLXZ=" + peopleLimitIndex * 10 +
                            "&bJRYZ=" + joinVerify +
                            "&bOrgFlag=true" +   //是否跑团
                            "&sICON=" + iconUrl + //头像
                            "&sGDESC=" + introText.getText();   //简介
                    requestCreateGame(createUrl);
                }
            } else if (view.getId() == R.id.relRunName) {
                // The name uses showInputDialog, which starts empty, with a 30 character limit.
                showInputDialog(R.string.Intro, nameText ,30);
            } else if (view.getId() == R.id.relIntro) {
                // The intro uses showEditDialog, which is prefilled with the current text, with a
                // 100 character limit.
                showEditDialog(R.string.Intro, introText ,100);
            } else if (view.getId() == R.id.llUserLimits) {
                showPeopleLimitWheel(peoplesText);
            }
        }
    };

    /**
     * Like showInputDialog, but the field starts with txtView's current text and OK toggles
     * between introImage and txtView depending on whether any text was entered.
     */
    private void showEditDialog(int titleId, final TextView txtView, int maxLength) {
        dialogView = LayoutInflater.from(getBaseContext())
                .inflate(R.layout.dialog_input, null);
        dialogTitle = (TextView) dialogView.findViewById(R.id.txtDialogTitle);
        dialogTitle.setText(titleId);
        dialogEditText = (EditText) dialogView.findViewById(R.id.edtString);
        dialogEditText.setText(txtView.getText());
        dialogEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        Button OKButton = (Button) dialogView.findViewById(R.id.btnOK);
        OKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtView.setText(dialogEditText.getText());
                // Non-empty text hides the placeholder image and shows the text; empty text shows
                // the image again, hides the view and clears it.
                if(!TextUtils.isEmpty(txtView.getText())){
                    introImage.setVisibility(View.GONE);
                    txtView.setVisibility(View.VISIBLE);
                }else{
                    introImage.setVisibility(View.VISIBLE);
                    txtView.setVisibility(View.GONE);
                    txtView.setText("");
                }
                DialogUtil.removeDialog(dialogView.getContext());
            }
        });

        Button cancelButton = (Button) dialogView.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.removeDialog(dialogView.getContext());
            }
        });
        DialogUtil.showDialog(dialogView);
        SFMobileUtil.openKeyboard(getBaseContext());
    }

    private void requestCreateGame(String value) {
        // The progress dialog is shown before the request; both the failure path and the success
        // handler remove it.
        DialogUtil.showProgressDialog(RGameCreateTwoActivity.this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, value, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                // The success payload is cast to JSONObject, so it must be a JSON object.
                handleCreateResult((JSONObject) data);
            }

            @Override
            public void onFailure(int error, String message) {
                DialogUtil.removeDialog(RGameCreateTwoActivity.this);
                toast(message);
            }

            // Reads "Result" and, when it is true, the new group id from "Value"; when Result is
            // false the method returns and the screen stays open with no message.
            public void handleCreateResult(JSONObject data){
                DialogUtil.removeDialog(RGameCreateTwoActivity.this);
                try {
                    if(data.getBoolean("Result")){
                        // createGame is checked first, so if both flags are true only
                        // GameCreatActivity is started and no join request is sent.
                        if (createGame) {
                            Intent intent = new Intent(RGameCreateTwoActivity.this, GameCreatActivity.class);
                            intent.putExtra("isMyGame", false);
                            intent.putExtra("bGPBZ", true);
                            intent.putExtra("bOrgFlag", true);
                            intent.putExtra("iGPID", data.getInt("Value"));
                            startActivity(intent);
                        } else if (joinGame) {
                            String joinUrl = "method=3108" +
                                    "&guid=" + getGUID() +
                                    "&iBSID=" + bsId +
                                    "&iGPID=" + data.getInt("Value");
                            requestJoinGame(joinUrl);
                            // Returning here skips finishWithResult; the screen stays open until
                            // requestJoinGame's success handler finishes it.
                            return;
                        } else {
                            toast("创建成功，快邀请成员加入吧");
                        }
                        // Reached from the createGame branch and the toast branch, both with
                        // needsRefresh still false.
                        finishWithResult();
                    } else {
                        return;
                    }
                } catch (JSONException e) {
                    toast(R.string.Load_Error);
                }
            }
        });
    }

    private void requestJoinGame(String value) {
        DialogUtil.showProgressDialog(RGameCreateTwoActivity.this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        // Sends the join query through the same queue call as the create request, with the
        // progress dialog shown again first.
        SFAccessQueue.getInstance().setOnJsonCall(this, value, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                handleJoinResult((JSONObject) data);
            }

            @Override
            public void onFailure(int error, String message) {
                DialogUtil.removeDialog(RGameCreateTwoActivity.this);
                toast(message);
            }

            // The response content is not inspected: any success callback counts as joined, sets
            // needsRefresh and finishes.
            public void handleJoinResult(JSONObject data) {
                DialogUtil.removeDialog(RGameCreateTwoActivity.this);
                toast("参赛成功");
                needsRefresh = true;
                finishWithResult();
            }
        });
    }

    /**
     * Reuses the launching intent as the result data, adds IsRefresh and reports RESULT_OK on
     * every path that calls it.
     */
    private void finishWithResult() {
        Intent intent = this.getIntent();
        intent.putExtra("IsRefresh", needsRefresh);
        this.setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key also goes through finishWithResult, so the caller gets RESULT_OK with
        // IsRefresh false unless a join has completed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        // Other keys are left to the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
