/*
 * Lets the user pick one of three exercise modes and returns the choice to the caller; the step,
 * run and bike options map to 1, 2 and 3. The incoming intent supplies the current mode under YDFS
 * and three target texts. initViews binds the views, wires the listeners, shows the targets and
 * checks the radio for the current mode. OK writes the chosen mode back into the same intent and
 * finishes with result code 2, while the close button finishes without setting a result.
 */
package cn.lanroren.anyhealthee.modules.weight_mg.vip_scheme;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.util.StatusBarUtil;

public class SelYYYDActivity extends AppCompatActivity {
    private RelativeLayout stepLayout, runLayout, bikeLayout;
    private TextView stepTarget, runTarget, bikeTarget;
    private RadioButton stepRadio, runRadio, bikeRadio;
    private Button okButton;
    /**
     * Starts at 1 but is overwritten from the YDFS extra, whose own default is also 1.
     */
    private int mode = 1;
    /**
     * Result code passed to setResult on OK, so the caller sees 2 rather than RESULT_OK.
     */
    private final int resultCode = 2;

    private void initViews() {
        Intent intent = getIntent();
        mode = intent.getIntExtra("YDFS", 1);
        ImageView closeButton = findViewById(R.id.imgClose);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Finishing without setResult leaves the caller with the default RESULT_CANCELED.
                finish();
            }
        });
        runLayout = findViewById(R.id.relL_run);
        stepLayout = findViewById(R.id.relL_Step);
        bikeLayout = findViewById(R.id.relL_bike);
        stepTarget = findViewById(R.id.txt_step_target);
        runTarget = findViewById(R.id.txt_run_target);
        bikeTarget = findViewById(R.id.txt_bike_target);
        bikeRadio = findViewById(R.id.rdBtn_bike);
        runRadio = findViewById(R.id.rdBtn_run);
        stepRadio = findViewById(R.id.rdBtn_step);
        okButton = findViewById(R.id.btnOK);
        // Each listener unchecks the other two radios, keeping at most one checked. Each uncheck
        // fires that radio's own listener with false, which swaps its layout back to the
        // unselected background.
        bikeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    runRadio.setChecked(false);
                    stepRadio.setChecked(false);
                    bikeLayout.setBackgroundResource(R.drawable.bg_vip_exercise_sel);
                } else {
                    bikeLayout.setBackgroundResource(R.drawable.bg_vip_exercise_nosel);
                }
            }
        });
        runRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    bikeRadio.setChecked(false);
                    stepRadio.setChecked(false);
                    runLayout.setBackgroundResource(R.drawable.bg_vip_exercise_sel);
                } else {
                    runLayout.setBackgroundResource(R.drawable.bg_vip_exercise_nosel);
                }
            }
        });
        stepRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    bikeRadio.setChecked(false);
                    runRadio.setChecked(false);
                    stepLayout.setBackgroundResource(R.drawable.bg_vip_exercise_sel);
                } else {
                    stepLayout.setBackgroundResource(R.drawable.bg_vip_exercise_nosel);
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // If no radio is checked, mode keeps the value read from the intent.
                if (stepRadio.isChecked()) {
                    mode = 1;
                } else if (runRadio.isChecked()) {
                    mode = 2;
                } else if (bikeRadio.isChecked()) {
                    mode = 3;
                }
                // Reuses the launching intent, so every extra it carried goes back to the caller
                // with YDFS replaced.
                Intent intent = getIntent();
                intent.putExtra("YDFS", mode);
                setResult(resultCode, intent);
                finish();
            }
        });
        // A missing target extra gives null, and the TextView then shows nothing.
        stepTarget.setText(intent.getStringExtra("BXMB"));
        runTarget.setText(intent.getStringExtra("PBMB"));
        bikeTarget.setText(intent.getStringExtra("QXMB"));
        // Checking happens after the listeners are attached, so the matching layout also gets the
        // selected background. A mode outside 1 to 3 leaves all three radios unchecked.
        switch (mode) {
            case 1:
                stepRadio.setChecked(true);
                break;
            case 2:
                runRadio.setChecked(true);
                break;
            case 3:
                bikeRadio.setChecked(true);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_yyyd);
        // The status bar changes apply only when StatusBarUtil.getSysType returns nonzero.
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }
        initViews();
    }

}
