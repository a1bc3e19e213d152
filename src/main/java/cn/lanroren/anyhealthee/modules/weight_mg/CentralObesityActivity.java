/*
 * Loads and shows a user's central-obesity assessment report. onCreate builds the views, then
 * loadReport sends two chained server requests behind a progress dialog. On success the second
 * response becomes the report field. From it the code picks a body image using KHXB and the FG
 * shape text, fills two text views, and sizes three bar views against the HEI, WAI and HIP values
 * once barView has a width. The dialog is removed on failure and at the end of any successful
 * response.
 */
package cn.lanroren.anyhealthee.modules.weight_mg;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

/**
 * 中心性肥胖页面
 */
public class CentralObesityActivity extends BaseActivity {

    /**
     * Only its width is used: it is the full length a bar reaches at a value of 200 or more.
     */
    private View barView;
    private TextView heightBar, waistBar, hipBar;
    private TextView pgjgText,fgText;
    private ImageView bodyImage;
    /**
     * Second element of the response array; it is set in parseResult and read again later by the
     * posted runnable that sizes the bars.
     */
    private JSONObject report;

    /**
     * Scales the bar linearly against a cap of 200 and shows the raw value as its text. For
     * example, with totalWidth 600 a value of 150 gives 450 pixels, while 200 or 250 give the full
     * 600. The view must be a TextView that already has layout params.
     */
    private void setBarWidth(int totalWidth, View view, int data) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = data < 200 ? (int) ((data / 200.0) * totalWidth) : totalWidth;
        view.setLayoutParams(layoutParams);
        ((TextView) view).setText(String.valueOf(data));
    }

    private void loadReport() {
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        // Two requests are joined by CRLF. The second one's iLSID is an expression over the first
        // request's result ($0) rather than a literal value, so the order of the two lines
        // matters.
        String url = "method=3312&iPGLB=2&iCLBZ=3&guid=" + getGUID() +
                "\r\nmethod=3314&guid=" + getGUID() + "&iLSID={$0.Value[PGLB==2].LSID}";

        SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(), url, "", true, true, new ISFDataListener() {
            @Override
            public void onFailure(int code, String message) {
                DialogUtil.removeDialog(CentralObesityActivity.this);
                CentralObesityActivity.this.toast(message);
            }

            public void parseResult(JSONArray json) {
                try {
                    // Both results must succeed; otherwise nothing on screen changes, though the
                    // finally block still removes the dialog.
                    if (json.getJSONObject(0).getBoolean("Result") && json.getJSONObject(1).getBoolean("Result")) {
                        try {
                            report = json.getJSONObject(1);
                            // choose the body image from KHXB and the FG shape
                            switch (report.optJSONObject("REPORT").getInt("KHXB")) {
                                // KHXB 1 uses the odd-numbered images and 2 the even ones. Any
                                // other KHXB, or an FG text other than the three listed, leaves
                                // the image as it was.
                                case 1:
                                    if ((report.getJSONObject("REPORT").getString("FG")).equals("匀称型")) {
                                        bodyImage.setImageResource(R.mipmap.body_1);
                                    } else if ((report.getJSONObject("REPORT").getString("FG")).equals("梨型")) {
                                        bodyImage.setImageResource(R.mipmap.body_3);
                                    } else if ((report.getJSONObject("REPORT").getString("FG")).equals("苹果型")) {
                                        bodyImage.setImageResource(R.mipmap.body_5);
                                    }
                                    break;
                                case 2:
                                    if ((report.getJSONObject("REPORT").getString("FG")).equals("匀称型")) {
                                        bodyImage.setImageResource(R.mipmap.body_2);
                                    } else if ((report.getJSONObject("REPORT").getString("FG")).equals("梨型")) {
                                        bodyImage.setImageResource(R.mipmap.body_4);
                                    } else if ((report.getJSONObject("REPORT").getString("FG")).equals("苹果型")) {
                                        bodyImage.setImageResource(R.mipmap.body_6);
                                    }
                                    break;
                            }
                        } catch (JSONException e) {
                            // A missing or non-integer KHXB lands here, and the bars and text
                            // below are still filled.
                            e.printStackTrace();
                        }
                        // Posted so the bar widths are computed after barView has been laid out;
                        // before layout getWidth returns 0 and every bar would collapse.
                        barView.post(new Runnable() {
                            @Override
                            public void run() {
                                int totalWidth = barView.getWidth();
                                // optInt yields 0 when a field is missing, which gives an empty
                                // bar labelled 0.
                                setBarWidth(totalWidth, heightBar, report.optJSONObject("REPORT").optInt("HEI"));
                                setBarWidth(totalWidth, waistBar, report.optJSONObject("REPORT").optInt("WAI"));
                                setBarWidth(totalWidth, hipBar, report.optJSONObject("REPORT").optInt("HIP"));

                            }
                        });
                        pgjgText.setText(report.optJSONObject("REPORT").optString("PGJL_Text"));
                        fgText.setText(report.optJSONObject("REPORT").optString("FG")+"身材");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every exit from parseResult, including when either Result flag is
                    // false.
                    DialogUtil.removeDialog(CentralObesityActivity.this);
                }
            }

            @Override
            public void onSuccess(Object data) {
                parseResult((JSONArray) data);
            }
        });
    }

    private void initViews(){
        ((TextView) findViewById(R.id.txtTitle)).setText(R.string.pg_central_obesity);
        ((ImageView) findViewById(R.id.imgBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        heightBar = (TextView) findViewById(R.id.txtHeightBar);
        waistBar = (TextView) findViewById(R.id.txtWaiBar);
        hipBar = (TextView) findViewById(R.id.txtHipBar);

        barView = findViewById(R.id.viewBar);
        pgjgText = (TextView) findViewById(R.id.txtCentralObesityPGJG);

        fgText=(TextView) findViewById(R.id.txtCentralObesityFG);

        bodyImage = (ImageView) findViewById(R.id.imgBody);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_central_obesity);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        initViews();
        // Must come after initViews, since the response handler writes into the views it looks up.
        loadReport();
    }


}
