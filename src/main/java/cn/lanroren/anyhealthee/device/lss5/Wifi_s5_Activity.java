/*
 * Shows an introductory Wi-Fi setup screen: Next opens Wifi_Pw_s5_Activity and finishes this one,
 * while the back arrow or Cancel just finish it.
 */
package cn.lanroren.anyhealthee.device.lss5;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.ThemeUtil;

public class Wifi_s5_Activity extends BaseActivity {

    private ImageView backImage;
    private TextView titleText;
    private Button nextButton;
    private Button cancelButton;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack || v.getId() == R.id.btnCancel) {
                finish();
            } else if (v.getId() == R.id.btnNext) {
                gotoActivity(Wifi_Pw_s5_Activity.class);
                // Finishing after starting the password screen takes this screen off the back
                // stack, so leaving the password screen does not return here.
                finish();
            }
        }
    };

    /**
     * The back arrow, Next and Cancel share one listener that dispatches on view id.
     */
    private void initViews() {
        this.titleText = (TextView) this.findViewById(R.id.txtTitle);
        titleText.setText("配置WIFI");
        this.backImage = (ImageView) this.findViewById(R.id.imgBack);
        this.backImage.setOnClickListener(clickListener);
        this.nextButton = (Button) this.findViewById(R.id.btnNext);
        this.nextButton.setOnClickListener(clickListener);
        this.cancelButton = (Button) this.findViewById(R.id.btnCancel);
        this.cancelButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ThemeUtil is called before setContentView, so whatever it sets is already in place when
        // the layout is inflated.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_wifi_s5);
        View topView = this.findViewById(R.id.relTitleLay);
        this.setImmerseLayout(topView);
        initViews();
    }

}
