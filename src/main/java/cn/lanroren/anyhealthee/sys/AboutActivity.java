/*
 * Shows the about screen. It applies the theme and inflates the layout, then fills in the title,
 * the app version prefixed with "V", and an organisation name read from the "SFAnyhealthEE"
 * ShareUtil store.
 */
package cn.lanroren.anyhealthee.sys;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.util.SFMobileUtil;

public class AboutActivity extends BaseActivity {
    private ImageView backImage, aboutImage;
    private TextView titleView, versionView, authorizeCompanyView;
    private ShareUtil shareUtil;
    /**
     * The back image and the about image share this listener, but only a click whose id is imgBack
     * closes the screen.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imgBack) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_about);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        initViews();
    }

    // 初始化控件
    private void initViews() {
        // Opens its own ShareUtil on the same "SFAnyhealthEE" store name; when "org_name" is
        // absent, the company line is set to an empty string.
        shareUtil = new ShareUtil(AboutActivity.this, "SFAnyhealthEE");
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(backClickListener);
        aboutImage = (ImageView) findViewById(R.id.imgAbout);
        aboutImage.setOnClickListener(backClickListener);
        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(R.string.About);
        versionView = (TextView) findViewById(R.id.txtVersion);
        // The version name is read through the base context, so the label reads "V" followed by
        // that name.
        versionView.setText("V" + SFMobileUtil.getVersionName(this.getBaseContext()));
        authorizeCompanyView = (TextView) findViewById(R.id.tvAuthorizeCompany);
        authorizeCompanyView.setText(shareUtil.getStringValue("org_name", ""));
    }

}
