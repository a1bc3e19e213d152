/*
 * Entry screen for the health-data area, with a title bar showing a fixed icon loaded from assets,
 * four module tiles and a list of measurement subjects. One click listener serves the back button
 * and all four tiles. It checks the view id and either finishes or opens the sport, sleep, gallery
 * or personal-info screen. onCreate binds the views and then fills the list with the subject types
 * from MeasureModel through a SubjectTypeAdapter.
 */
package cn.lanroren.anyhealthee.me.healthdata;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.SubjectTypeAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.me.healthdata.gallery.HealthGalleryActivity;
import cn.lanroren.anyhealthee.me.healthdata.sleep.SleepActivity;
import cn.lanroren.anyhealthee.me.healthdata.sport.SportActivity;
import cn.lanroren.anyhealthee.model.MeasureModel;
import cn.lanroren.anyhealthee.model.SubjectType;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.control.SFListView;

import java.util.List;

/**
 * 功能描述： 健康数据
 */
public class HealthDataActivity extends BaseActivity {

    private ImageView backButton; // 返回按钮
    private TextView titleView; // 标题
    private ImageView typeImage; // 与标题配套的图
    private LinearLayout sportsLayout;
    private LinearLayout sleepLayout;
    private LinearLayout healthPicLayout;
    private LinearLayout basicInfoLayout;

    private MeasureModel measureModel = null;
    private SFListView healthDataList = null;
    private SubjectTypeAdapter subjectAdapter = null;

    // 点击事件
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 返回
            if (v.getId() == R.id.imgBack) {
                HealthDataActivity.this.finish();
            } else if (v.getId() == R.id.lineModuleSports) {
                gotoActivity(SportActivity.class);
            } else if (v.getId() == R.id.lineModuleSleep) {
                gotoActivity(SleepActivity.class);
            } else if (v.getId() == R.id.lineModuleHealthPic) {
                gotoActivity(HealthGalleryActivity.class);
            } else if (v.getId() == R.id.lineModuleBasicInfo) {
                gotoActivity(SelfInfoActivity.class);
            }
        }
    };

    /**
     * The model instance is kept in measureModel, while the list of subjects comes from the static
     * getItems call and is handed straight to the adapter.
     */
    private void setupSubjectList() {
        this.measureModel = MeasureModel.getInstance(this);
        List<SubjectType> items = MeasureModel.getItems();
        this.subjectAdapter = new SubjectTypeAdapter(this, items);
        healthDataList.setAdapter(subjectAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_healthdata);

        setImmerseLayout(findViewById(R.id.relTitleLay));

        /** 工具栏始 **/
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);

        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(R.string.Health_Data);

        typeImage = (ImageView) findViewById(R.id.imgType);
        // The header icon is read from the assets folder by path rather than from resources.
        typeImage.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(this, "jkda/icon_data5.png"));
        /** 工具栏止 **/

        healthDataList = (SFListView) findViewById(R.id.lvHealthData);

        sportsLayout = (LinearLayout) findViewById(R.id.lineModuleSports);
        sportsLayout.setOnClickListener(clickListener);

        sleepLayout = (LinearLayout) findViewById(R.id.lineModuleSleep);
        sleepLayout.setOnClickListener(clickListener);

        healthPicLayout = (LinearLayout) findViewById(R.id.lineModuleHealthPic);
        healthPicLayout.setOnClickListener(clickListener);

        basicInfoLayout = (LinearLayout) findViewById(R.id.lineModuleBasicInfo);
        basicInfoLayout.setOnClickListener(clickListener);

        // 数据项目列表
        setupSubjectList();
    }
}
