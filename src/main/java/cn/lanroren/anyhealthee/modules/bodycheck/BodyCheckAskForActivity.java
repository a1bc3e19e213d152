/*
 * Lets the user confirm or buy a paid service before going on. The launching intent's FWLB extra
 * picks the panel: 1, which is also the default, shows the GDSF panel, and any other value shows
 * the PG61 panel. The matching JSON extra then sets the remaining-count text, whether the buy link
 * shows, and the checkbox state. A buy link opens that JSON's URL in YouZhanWebViewActivity and
 * closes this screen. OK sends a method=3337 request through SFAccessQueue and, on success, moves
 * to the archive or assessment-history screen.
 */
package cn.lanroren.anyhealthee.modules.bodycheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.modules.AssessmentHistoryActivity;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.anyhealthee.web.YouZhanWebViewActivity;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;

import org.json.JSONException;
import org.json.JSONObject;

public class BodyCheckAskForActivity extends BaseActivity {
    private ImageView backImage;
    private TextView titleView;
    private LinearLayout serviceLayout1, serviceLayout2;
    private CheckBox ageCheckBox, gdCheckBox;
    private TextView ageRemainView, buyAgeView, gdRemainView, buyGdView;
    private Button okButton;
    private Intent intent;

    /**
     * Only the object matching serviceType is parsed in loadIntentData; the other stays null, and
     * each read of either one sits inside a serviceType or view-specific branch.
     */
    private JSONObject gdsfJson, pg61Json;
    /**
     * serviceType comes from FWLB. checkId comes from SCID, is read only for type 1, and is later
     * sent as iSCID.
     */
    private int serviceType, checkId;

    /**
     * 点击事件监听
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;
            JSONObject jsonObject;
            // Dispatches on the tapped view's id; the back, buy and OK views all share this one
            // listener.
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.txtBuyAge || v.getId() == R.id.txtBuyGD) {
                // Both buy links open the same web screen; the only difference is which JSON
                // supplies the URL extra.
                if (v.getId() == R.id.txtBuyAge) {
                    intent = new Intent(BodyCheckAskForActivity.this, YouZhanWebViewActivity.class);
                    jsonObject = pg61Json;
                } else {
                    intent = new Intent(BodyCheckAskForActivity.this, YouZhanWebViewActivity.class);
                    jsonObject = gdsfJson;
                }
                intent.putExtra("url", jsonObject.optString("URL"));
                startActivity(intent);

                // Finishing here means leaving the web page returns to the screen that launched
                // this one, not to this screen with its old balance.
                finish();

            } else if (v.getId() == R.id.btnOK) {
                // For GDSF, an unchecked box gets one of two toasts. Balance 2 gives the
                // select-service toast; a missing Balance falls back to 0 and gives the
                // buy-service toast.
                if (serviceType == 1) {
                    if (gdCheckBox.isChecked()) {
                        submitGdApply();
                    } else {
                        if (gdsfJson.optInt("Balance", 0) > 0)
                            toast("请选择服务！");
                        else
                            toast("请购买服务！");
                    }
                } else if (serviceType == 2) {

                    // For PG61 there is only one hint, whatever the balance, because the box can
                    // be unchecked either through being disabled or by the user.
                    if (ageCheckBox.isChecked()) {
                        submitPg61Apply();
                    } else {
                        toast("请确认具有服务并已选择服务！");
                    }

                } else {
                    // Any serviceType other than 1 or 2 makes the OK tap do nothing.
                    return;
                }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);//动态加载主题资源,必须放在setContentView之前
        setContentView(R.layout.activity_bodycheckaskfor);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        initViews();
        // Must follow initViews, because it sets visibility on serviceLayout1 and serviceLayout2,
        // which initViews looks up.
        loadIntentData();
        try {
            // The only throwing call is PG61's getBoolean("Result") when that key is missing or
            // not a boolean. The exception is just logged, so the views keep the state set so far.
            updateRemainStatus();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //初始化控件
    private void initViews() {
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);

        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(R.string.BodyCheck_AskFor);

        ageRemainView = (TextView) findViewById(R.id.txtAgeSYCS);
        gdRemainView = (TextView) findViewById(R.id.txtGDSYCS);
        buyAgeView = (TextView) findViewById(R.id.txtBuyAge);
        buyAgeView.setOnClickListener(clickListener);
        buyGdView = (TextView) findViewById(R.id.txtBuyGD);
        buyGdView.setOnClickListener(clickListener);
        okButton = (Button) findViewById(R.id.btnOK);
        okButton.setOnClickListener(clickListener);

        ageCheckBox = (CheckBox) findViewById(R.id.ckbAge);
        gdCheckBox = (CheckBox) findViewById(R.id.ckbGD);

        serviceLayout1 = (LinearLayout) findViewById(R.id.lLayoutSFFW1);
        serviceLayout2 = (LinearLayout) findViewById(R.id.lLayoutSFFW2);


    }

    //读取意图
    private void loadIntentData() {
        intent = getIntent();
        // An intent without FWLB is treated as the GDSF case.
        serviceType = intent.getIntExtra("FWLB", 1);
        try {
            if (serviceType == 1) {

                serviceLayout1.setVisibility(View.VISIBLE);
                serviceLayout2.setVisibility(View.GONE);

                gdsfJson = new JSONObject(intent.getStringExtra("GDSF"));
                checkId = intent.getIntExtra("SCID", 0);
            } else {

                serviceLayout1.setVisibility(View.GONE);
                serviceLayout2.setVisibility(View.VISIBLE);

                pg61Json = new JSONObject(intent.getStringExtra("PG61"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //根据获得的意图更新UI
    private void updateRemainStatus() throws JSONException {

        // Only ErrCode 3002 and 3001 change the GDSF views; any other code leaves the layout
        // defaults. For 3001 with Balance 3, the text reads "(剩余3次)" and the box starts checked,
        // so OK submits at once.
        if (serviceType == 1) {
            if (gdsfJson.optInt("ErrCode") == 3002) {
                gdRemainView.setText("(剩余0次)");
                buyGdView.setVisibility(View.VISIBLE);
                gdCheckBox.setEnabled(false);
            } else if (gdsfJson.optInt("ErrCode") == 3001) {
                gdRemainView.setText("(剩余" + gdsfJson.optString("Balance") + "次)");
                buyGdView.setVisibility(View.GONE);
                gdCheckBox.setEnabled(true);
                gdCheckBox.setChecked(true);
            }

        } else if (serviceType == 2) {

            // For PG61, Result true takes precedence over ErrCode. The box is enabled but neither
            // pre-checked nor given a count text.
            if (pg61Json.getBoolean("Result")) {
                buyAgeView.setVisibility(View.GONE);
                ageCheckBox.setEnabled(true);
            } else if (pg61Json.optInt("ErrCode") == 3002) {
                ageRemainView.setText("(剩余0次)");
                buyAgeView.setVisibility(View.VISIBLE);
                ageCheckBox.setEnabled(false);
            } else if (pg61Json.optInt("ErrCode") == 3001) {
                ageRemainView.setText("(剩余" + pg61Json.optString("Balance") + "次)");
                buyAgeView.setVisibility(View.GONE);
                ageCheckBox.setChecked(true);
                ageCheckBox.setEnabled(true);
            }
        }
    }

    //提交PG61申请
    private void submitPg61Apply() {
        // bPG61 carries the checkbox state. The only call site runs when the box is checked,
        // giving for example "method=3337&bPG61=true&guid=…".
        String Url = "method=3337&bPG61=" + ageCheckBox.isChecked() + "&guid=" + getGUID();

        SFAccessQueue.getInstance().setOnJsonCall(this, Url, "", true, true, new ISFDataListener() {

            public void handleResult(JSONObject result) {
                try {
                    toast("申请成功！");
                    // The reply body is not inspected: any successful reply counts as a granted
                    // application and leads to the history screen with PGLB "61".
                    if (ageCheckBox.isChecked()) {
                        Intent intent = new Intent(BodyCheckAskForActivity.this, AssessmentHistoryActivity.class);
                        intent.putExtra("PGLB", "61");
                        intent.putExtra("PGMC", "生理年龄评估历史");
                        startActivity(intent);
                    } else {
                        gotoActivity(BodyCheckReadActivity.class);
                    }
                    // Closes this screen so that going back from the next screen skips it.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Object result) {
                handleResult((JSONObject) result);
            }

            @Override
            public void onFailure(int errCode, String errStr) {
                // On failure the message is shown and the screen stays open, so OK can be tapped
                // again.
                toast(errStr);
            }
        });
    }

    //提交归档申请
    private void submitGdApply() {
        // Same method number as the PG61 request, but it sends the record's SCID as iSCID instead
        // of a bPG61 flag.
        String Url = "method=3337&iSCID=" + checkId + "&guid=" + getGUID();

        SFAccessQueue.getInstance().setOnJsonCall(this, Url, "", true, true, new ISFDataListener() {
            public void handleResult(JSONObject result) {
                toast(R.string.Bodycheck_Success_DZH);
                gotoActivity(BodyCheckArchiveActivity.class);
                // Unlike the list screen's archive call, this one also closes the current screen
                // after moving to the archive.
                finish();
            }

            @Override
            public void onSuccess(Object result) {
                handleResult((JSONObject) result);

            }

            @Override
            public void onFailure(int errCode, String errStr) {
                // Prefixes the failure text with the localized archive-error string, separated by
                // a colon.
                toast(getResources().getString(R.string.Bodycheck_Error_DZH) + ":" + errStr);
            }
        });
    }
}
