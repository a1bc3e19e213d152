/*
 * Shows a titled screen whose heading and icon depend on the VipType extra, with a back button
 * that closes it. onCreate applies the theme, sets the layout and reads the extras, then calls
 * initViews, which needs type to be set first.
 */
package cn.lanroren.anyhealthee.modules.weight_mg.vip_scheme;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.ThemeUtil;

public class OpenServiceActivity extends BaseActivity {
    //饮食12、运动22、血压33
    private int type;
    private Intent intent;
    private ImageView backButton;
    private TextView title;
    private ImageView typeImage;
    private String url;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            }
        }
    };

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(backClickListener);
        typeImage = (ImageView) findViewById(R.id.imgType);
        title = (TextView) findViewById(R.id.txtTitle);
        // Type 12 is also the default when the extra is absent; 12 and 22 each pick their own
        // title and icon, and 33 reuses icon_sportplan with the BP title. Any other value leaves
        // the layout's own text and image.
        if (type == 12) {
            title.setText(R.string.vip_diet);
            typeImage.setBackgroundResource(R.mipmap.icon_foodplan);
        } else if (type == 22) {
            title.setText(R.string.vip_exercise);
            typeImage.setBackgroundResource(R.mipmap.icon_sportplan);
        } else if (type == 33) {
            title.setText(R.string.BP);
            typeImage.setBackgroundResource(R.mipmap.icon_sportplan);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_open_service);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        intent = getIntent();
        // A missing VipType falls back to 12.
        type = intent.getIntExtra("VipType", 12);
        url = intent.getStringExtra("URL");
        initViews();
    }
}
