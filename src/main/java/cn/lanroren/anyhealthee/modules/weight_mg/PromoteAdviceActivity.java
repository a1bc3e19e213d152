/*
 * Shows the weight evaluation result and a list of advice. onCreate sets up the views and starts
 * one batched request of three calls while a progress dialog is shown. When the first call
 * succeeds, the second result drives the status colours, icon and texts in showReport. The third
 * result supplies advice text that addAdviceItems turns into one row per line. The dialog is
 * removed on failure and, through finally, after the response handler.
 */
package cn.lanroren.anyhealthee.modules.weight_mg;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoteAdviceActivity extends BaseActivity {
    private RelativeLayout titleLayout;
    private LinearLayout contentLayout;
    private TextView statusText;
    private TextView adviceText;
    private ImageView statusIcon;
    private LinearLayout listLayout;

    /**
     * Set in onCreate before loadAdvice, whose handler uses it to inflate the advice rows.
     */
    private LayoutInflater inflater;

    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(R.string.promote_suggest);

        ImageView backImgBtn = (ImageView) findViewById(R.id.imgBack);
        backImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleLayout = (RelativeLayout) findViewById(R.id.relTitleLay);
        contentLayout = (LinearLayout) findViewById(R.id.linearL_Content);
        statusIcon = (ImageView) findViewById(R.id.imgPGJL);
        adviceText = (TextView) findViewById(R.id.txtPGGY);
        statusText = (TextView) findViewById(R.id.txtPGJL);
        listLayout = (LinearLayout) findViewById(R.id.linearL_root);
    }

    /**
     * PGJL picks the look: below 2 is underweight, 2 is normal and above 2 is overweight; for
     * example, 3 shows 偏胖. optInt gives 0 when the key is missing, which lands in the underweight
     * branch.
     */
    private void showReport(JSONObject obj) {
        JSONObject PGObj = obj.optJSONObject("REPORT");
        if (PGObj.optInt("PGJL") < 2) {
            titleLayout.setBackgroundResource(R.color.bg_DarkOrange);
            contentLayout.setBackgroundResource(R.color.bg_DarkOrange);
            statusIcon.setBackgroundResource(R.mipmap.icon_suggest_warn);
            adviceText.setText("您的体重较轻");
            statusText.setText("偏瘦");
            statusText.setTextColor(ContextCompat.getColor(this, R.color.font_DarkOrange));
        } else if (PGObj.optInt("PGJL") == 2) {
            titleLayout.setBackgroundResource(R.color.bg_LimeGreen);
            contentLayout.setBackgroundResource(R.color.bg_LimeGreen);
            statusIcon.setBackgroundResource(R.mipmap.icon_suggest_normal);
            adviceText.setText("您的体重正常");
            statusText.setText("正常");
            statusText.setTextColor(ContextCompat.getColor(this, R.color.font_LimeGreen));
        } else if (PGObj.optInt("PGJL") > 2) {
            titleLayout.setBackgroundResource(R.color.bg_DarkOrange);
            contentLayout.setBackgroundResource(R.color.bg_DarkOrange);
            statusIcon.setBackgroundResource(R.mipmap.icon_suggest_warn);
            adviceText.setText("您的体重已超标");
            statusText.setText("偏胖");
            statusText.setTextColor(ContextCompat.getColor(this, R.color.font_DarkOrange));
        }
    }

    private void addAdviceItems(String str) {
        // CRLF is replaced before a lone CR; otherwise each CRLF would become two line breaks and
        // add an empty row. 'a\r\nb' gives two rows, and an empty string still gives one empty
        // row.
        String[] advices = str.replace("\r\n", "\n").replace("\r", "\n").split("\n");
        for (int i = 0; i < advices.length; i++) {
            View item = inflater.inflate(R.layout.item_cjjy, null);

            TextView textView = (TextView) item.findViewById(R.id.txtCJJY);
            textView.setText(advices[i]);
            // Rows are appended, not replaced, so each load adds to what is already listed;
            // loadAdvice runs only from onCreate.
            listLayout.addView(item);
        }
    }

    private void loadAdvice() {
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        // Result order follows these lines: 0 is the 3312 query, 1 is the 3314 report and 2 is the
        // 3324 advice.
        String requestStr = "method=3312&iPGLB=1&iCLBZ=3&guid=" + getGUID() + "\r\n";
        // The iLSID text refers to result $0, so this call must stay after the 3312 line.
        requestStr += "method=3314&guid="+getGUID()+"&iLSID={$0.Value[PGLB==1].LSID}\r\n";
        requestStr += "method=3324&aiPGLB=1,2&guid="+getGUID();
        SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(), requestStr, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object o) {
                handleResult((JSONArray) o);
            }

            @Override
            public void onFailure(int i, String s) {
                DialogUtil.removeDialog(PromoteAdviceActivity.this);
                toast(s);
            }

            public void handleResult(JSONArray jsonArray) {
                try {
                    JSONObject Query = jsonArray.getJSONObject(0);

                    // The query result gates both the report and the advice; when it is false, the
                    // page keeps its layout defaults.
                    if (Query.getBoolean("Result")) {
                        JSONObject Report = jsonArray.getJSONObject(1);
                        // Report and advice are checked separately, so either can show without the
                        // other.
                        if (Report.getBoolean("Result"))
                            showReport(Report);
                        JSONObject advicJSONObject = jsonArray.getJSONObject(2);
                        if (advicJSONObject.getBoolean("Result"))
                            addAdviceItems(advicJSONObject.getJSONObject("Value").optString("YJNR", ""));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Placed in finally so the progress dialog closes even when parsing throws.
                    DialogUtil.removeDialog(PromoteAdviceActivity.this);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView, and the views are bound before loadAdvice
        // because its handler writes into them.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_promote_advice);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        inflater = getLayoutInflater();
        initViews();
        loadAdvice();
    }
}
