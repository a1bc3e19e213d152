/*
 * Drives a scale measurement through two server requests and uses the operate button's tag as the
 * session state. With tag "1" the button sends a start request for the device address passed in
 * the launching intent; on success the tag becomes "2" and the user is prompted to step on the
 * scale. With tag "2", the button, the back arrow and the back key all ask for confirmation and
 * then send a stop request, finishing with IsRefresh in the result. Leaving while the tag is "1"
 * returns RESULT_OK at once.
 */
package cn.lanroren.anyhealthee.device.lss5;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.pedometer.DataManager;

import org.json.JSONObject;

public class s5MeasureActivity extends BaseActivity {
    //组件
    private TextView stateInfoText;
    private Button operateButton;
    private Intent launchIntent;
    /**
     * Identifier taken from the launching intent's "Address" extra and sent as sSBBH in both the
     * start and stop requests.
     */
    private String deviceAddress;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                handleExit();
            } else if (v.getId() == R.id.btnOpe) {
                // The tag doubles as state: "1" means no start request has succeeded yet, and "2"
                // means one has. Any other tag is ignored.
                if (v.getTag().equals("1")) {
                    startMeasure();
                } else if (v.getTag().equals("2")) {
                    confirmStop();
                }
            }
        }
    };

    private void initViews() {
        TextView titleText = (TextView) this.findViewById(R.id.txtTitle);
        titleText.setText("LS_S5体质秤测量");
        ImageView backImage = (ImageView) this.findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);
        this.stateInfoText = (TextView) this.findViewById(R.id.txtStateInfo);
        this.operateButton = (Button) this.findViewById(R.id.btnOpe);
        operateButton.setOnClickListener(clickListener);
        this.stateInfoText.setText("点击开始按钮，准备测量");
    }

    private void handleExit() {
        // While measuring, leaving must go through the stop confirmation. Otherwise the launch
        // intent is returned unchanged as the result.
        if (operateButton.getTag().equals("2")) {
            confirmStop();
        } else if (operateButton.getTag().equals("1")) {
            setResult(BaseActivity.RESULT_OK, launchIntent);
            finish();
        }
    }

    private void startMeasure() {
        // The dialog is removed in both onPrepared and onFailure, so it closes whichever way the
        // request ends.
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, "正在准备...");
        // Carries the same parameters as the stop request except the method number, so both
        // requests target the same device.
        String requestParams = "method=2162&guid=" + this.getGUID() + "&iSBLX=77&sSBBH=" + this.deviceAddress;
        ISFDataListener listener = new ISFDataListener() {
            public void onPrepared(JSONObject data) {
                operateButton.setTag("2");
                operateButton.setText("结束");
                stateInfoText.setText("准备完毕，站上体质秤进行测量；测量结束，下秤以后点击结束按钮");
                DialogUtil.removeDialog(s5MeasureActivity.this);
            }

            @Override
            public void onFailure(int code, String message) {
                DialogUtil.removeDialog(s5MeasureActivity.this);
                toast(message);
            }

            @Override
            public void onSuccess(Object result) {
                // onPrepared is a plain method of this anonymous listener. onSuccess casts the
                // result to JSONObject and forwards it, but the data itself is not read.
                onPrepared((JSONObject) result);
            }
        };
        SFAccessQueue.getInstance().setOnJsonCall(this, requestParams, "", true, true, listener);
    }

    private void confirmStop() {
        // Only the positive button sends the stop request. The negative button does nothing, which
        // leaves the tag at "2".
        DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher, "提示", "测量是否结束？", false, true, true, new AlertDialogFragment.DialogOnClickListener() {
            @Override
            public void onPositiveClick() {
                String requestParams = "method=2163&guid=" + getGUID() + "&iSBLX=77&sSBBH=" + deviceAddress;
                ISFDataListener listener = new ISFDataListener() {
                    public void onStopped(JSONObject data) {
                        // Unlike handleExit's plain return, this result adds IsRefresh=true to the
                        // activity's own intent.
                        Intent t_intent = getIntent();
                        t_intent.putExtra("IsRefresh", true);
                        setResult(RESULT_OK, t_intent);
                        finish();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // On failure the activity stays open with the tag still at "2", so the
                        // user can confirm stopping again.
                        toast(message);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        onStopped((JSONObject) result);
                    }
                };
                SFAccessQueue.getInstance().setOnJsonCall(s5MeasureActivity.this, requestParams, "", true, true, listener);
            }

            @Override
            public void onNegativeClick() {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_s5measure);
        View topView = this.findViewById(R.id.relTitleLay);
        this.setImmerseLayout(topView);
        // DataManager receives the application context, which outlives this activity.
        DataManager.mContext = this.getApplicationContext();
        this.launchIntent = getIntent();
        deviceAddress = launchIntent.getStringExtra("Address");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always routed through handleExit and consumed. Other keys go to super,
        // which decides whether they are handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
