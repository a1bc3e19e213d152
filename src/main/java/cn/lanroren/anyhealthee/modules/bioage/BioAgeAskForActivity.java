/*
 * Shows a confirmation screen for the biological-age assessment, driven by a JSON status object
 * that the previous screen passes as a string in the "PG61" extra. onCreate binds the views first,
 * then parses the extra, then calls refreshState, which needs both the views and resultJson in
 * place. The shared click listener either closes the screen, or, when OK is labelled "确定" and the
 * checkbox is ticked, opens the assessment data screen for category 61 and then closes.
 */
package cn.lanroren.anyhealthee.modules.bioage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.modules.AssessmentDataActivity;
import cn.lanroren.anyhealthee.util.ThemeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BioAgeAskForActivity extends BaseActivity {

    private TextView titleView;

    private ImageView backImage;

    private TextView remainingCountText;

    private CheckBox ageCheckBox;

    private TextView checkText;

    private Button okButton;

    private Intent requestIntent;

    private JSONObject resultJson;


    /**
     * Reads the "PG61" extra from the launching intent; on a parse error the exception is only
     * printed and resultJson stays unset.
     */
    private void loadResultJson() {
        requestIntent = getIntent();
        try {
            resultJson = new JSONObject(requestIntent.getStringExtra("PG61"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the views in activity_bioageaskfor and wires the back image and the OK button to
     * the shared listener; it must run before refreshState, which writes into these fields.
     */
    private void bindViews() {
        backImage = (ImageView) this.findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);
        titleView = (TextView) this.findViewById(R.id.txtTitle);
        titleView.setText(R.string.BodyCheck_AskFor);

        remainingCountText = (TextView) this.findViewById(R.id.txtAgeSYCS);
        checkText = (TextView) this.findViewById(R.id.txtCheck);

        okButton = (Button) this.findViewById(R.id.btnOK);
        okButton.setOnClickListener(clickListener);

        ageCheckBox = (CheckBox) this.findViewById(R.id.ckbAge);
    }

    /**
     * Paths that fall through to the end reach finish(), while each early return keeps the screen
     * open.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imgBack) {
                // back: just close below
            } else if (view.getId() == R.id.btnOK) {
                // OK acts only when its label equals "确定", which refreshState sets in the ErrCode
                // 3001 branch; any other label ignores the click.
                if(!((Button)view).getText().equals("确定")) return;
                // An unticked checkbox shows a toast asking the user to choose the service, and
                // the screen stays open.
                if(!ageCheckBox.isChecked()) {
                    toast("请选择服务！");
                    return;
                }
                //测评
                Intent intent=new Intent(BioAgeAskForActivity.this, AssessmentDataActivity.class);
                intent.putExtra("PGLB", 61);
                intent.putExtra("PGMC", "综合生理年龄评估");
                startActivity(intent);
            } else {
                // Clicks from any other view do nothing.
                return;
            }
            // Reached after back, or after the assessment screen is started, so this screen leaves
            // the back stack.
            finish();
        }
    };

    /**
     * getBoolean throws JSONException when "Result" is missing or not a boolean; a true value only
     * enables the checkbox before the final two lines run.
     */
    private void refreshState() throws JSONException {
        if(resultJson.getBoolean("Result")) {
            ageCheckBox.setEnabled(true);
        }
        else {
            // ErrCode 3002 shows a zero count, disables the checkbox, shows checkText and hides
            // OK, then returns before the final two lines.
            if(resultJson.optInt("ErrCode") == 3002) {
                remainingCountText.setText("(剩余0次)");
                ageCheckBox.setEnabled(false);
                checkText.setVisibility(View.VISIBLE);
                okButton.setVisibility(View.INVISIBLE);
                return;
            }
            else if(resultJson.optInt("ErrCode") == 3001) {
                // The Balance value is inserted as text, so a Balance of 5 gives "(剩余5次)"; this
                // branch also pre-ticks the checkbox so OK can proceed at once.
                remainingCountText.setText("(剩余"+resultJson.optString("Balance")+"次)");
                okButton.setText("确定");
                ageCheckBox.setEnabled(true);
                ageCheckBox.setChecked(true);
            }
            else {
                // Any other error code leaves the views as the layout defined them.
                return;
            }
        }

        // Only the Result-true and ErrCode 3001 cases reach these lines, which hide checkText and
        // show OK.
        checkText.setVisibility(View.INVISIBLE);
        okButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置主题 （一定要在 setContentView之前）
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_bioageaskfor);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        // end沉浸式代码
        bindViews();
        // Runs after bindViews because refreshState, right after it, reads both the views and
        // resultJson.
        loadResultJson();

        // A JSONException from refreshState is only printed, and the views keep whatever state
        // they had reached.
        try {
            refreshState();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
