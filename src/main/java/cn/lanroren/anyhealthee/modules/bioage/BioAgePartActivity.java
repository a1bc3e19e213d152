/*
 * Serves as the entry screen for the biological-age assessment. The history text opens the
 * assessment history for category "61", and back closes the screen. OK sends a server request
 * through SFAccessQueue. From the "PG61" object in the reply, it either opens the assessment data
 * screen directly or passes that object as a JSON string to BioAgeAskForActivity, which reads the
 * same "PG61" extra.
 */
package cn.lanroren.anyhealthee.modules.bioage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.modules.AssessmentDataActivity;
import cn.lanroren.anyhealthee.modules.AssessmentHistoryActivity;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;

import org.json.JSONException;
import org.json.JSONObject;

public class BioAgePartActivity extends BaseActivity {

    private TextView titleView;

    private ImageView backImage;

    private TextView historyText;

    private Button okButton;


    /**
     * Wires all three clickable views to the one listener; after the theme and layout, this is the
     * only setup onCreate does.
     */
    private void bindViews() {
        backImage = (ImageView) this.findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);

        historyText = (TextView) this.findViewById(R.id.txtContent);
        historyText.setText(R.string.Bioage_History);
        historyText.setOnClickListener(clickListener);

        titleView = (TextView) this.findViewById(R.id.txtTitle);
        titleView.setText(R.string.BioAge_Assessment);

        okButton = (Button) this.findViewById(R.id.btnOK);
        okButton.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (view.getId() == R.id.imgBack) {
                finish();
            } else if (view.getId() == R.id.txtContent) {
                Intent intent = new Intent(BioAgePartActivity.this, AssessmentHistoryActivity.class);
                // Here PGLB is a String extra, whereas both assessment launches put the int 61.
                intent.putExtra("PGLB", "61");
                intent.putExtra("PGMC", "生理年龄评估历史");
                startActivity(intent);
            } else if (view.getId() == R.id.btnOK) {
                requestBioAge();
            }
        }
    };

    // 请求是否能评估
    private void requestBioAge() {
        // The query carries only method 3336 and the session GUID.
        String Url = "method=3336&guid=" + getGUID();
        ISFDataListener listener = new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                handleResult((JSONObject) data);
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                // A failure only shows the error message, so the user stays here and can press OK
                // again.
                toast(error_msg);
            }

            // A true "Result" goes straight to the assessment. Any other value forwards the whole
            // PG61 object, so the ask-for screen can read ErrCode and Balance from it. A missing
            // "PG61" or "Result" throws JSONException, which is only printed, and no screen opens.
            private void handleResult(JSONObject dataJson) {
                try {
                    JSONObject iDataJson = dataJson.getJSONObject("PG61");
                    if (iDataJson.getBoolean("Result")) {
                        //测评
                        Intent intent = new Intent(BioAgePartActivity.this, AssessmentDataActivity.class);
                        intent.putExtra("PGLB", 61);
                        intent.putExtra("PGMC", "综合生理年龄评估");
                        startActivity(intent);
                    } else {
                        //提示要不要进行测评
                        Intent intent = new Intent(BioAgePartActivity.this, BioAgeAskForActivity.class);
                        intent.putExtra("PG61", iDataJson.toString());
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        // All navigation after pressing OK happens inside the listener callbacks above.
        SFAccessQueue.getInstance().setOnJsonCall(this, Url, "", true, true, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置主题 （一定要在 setContentView之前）
        ThemeUtil.onActivityCreateSetTheme(this);
        // onCreate sends no request; the server is queried only when OK is pressed.
        setContentView(R.layout.activity_bioagepart);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        // end沉浸式代码
        bindViews();

    }
}
