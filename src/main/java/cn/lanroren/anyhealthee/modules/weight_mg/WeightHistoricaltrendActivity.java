/*
 * Shows two chart fragments, weight and waist-hip, as tabs over a view pager that cannot be
 * swiped, under a title bar with a back button. onCreate sets the layout, fills the title, binds
 * the back button, then builds parallel title and fragment lists and hands both to the pager
 * adapter so that tab i shows fragment i.
 */
package cn.lanroren.anyhealthee.modules.weight_mg;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.HistoricaltrendPageAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.control.SFNoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class WeightHistoricaltrendActivity extends BaseActivity
{
    private ImageView backImage;
    private TextView titleText;

    private LayoutInflater inflater;
    private TabLayout tabLayout;
    private SFNoScrollViewPager viewPager;
    private Fragment weightFragment;
    private Fragment waiHipFragment;

    private List<String> tabTitles = new ArrayList<String>();
    private List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight_historicaltrend);

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        initTitleViews();
        bindBackButton();
        setupTabs();
        setImmerseLayout(findViewById(R.id.relTitleLay));
    }

    // 初始化标题栏
    private void initTitleViews() {
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(getResources().getString(R.string.history_trend));
        backImage = (ImageView) findViewById(R.id.imgBack);
    }

    // 绑定导航栏返回按钮
    private void bindBackButton() {
        backImage.setOnClickListener(backClickListener);
    }

    //初始化选项卡
    private void setupTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (SFNoScrollViewPager) findViewById(R.id.vPager);
        // Swiping is turned off, so pages change only through tab selection.
        viewPager.setNoScroll(true);

        weightFragment = new WeightChartFragment();
        waiHipFragment = new WaiHipChartFragment();

        // Titles and fragments are added in the same order because the adapter receives both lists
        // and pairs them by position.
        tabTitles.add(getString(R.string.Weight));
        tabTitles.add(getString(R.string.WAI_HIP));
        fragments.add(weightFragment);
        fragments.add(waiHipFragment);

        //底部留出间隔
        tabLayout.setPadding(0, 0, 0, 2);
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(1)));

        HistoricaltrendPageAdapter viewPagerAdapter = new HistoricaltrendPageAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(viewPagerAdapter);
        // setupWithViewPager links tab selection to page changes; setTabsFromPagerAdapter then
        // rebuilds the tabs from the adapter, replacing the two added by hand above.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(viewPagerAdapter);
    }

    /**
     * Only the back image's id finishes the activity; any other view passed in is ignored.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                WeightHistoricaltrendActivity.this.finish();
            }
        }
    };
}
