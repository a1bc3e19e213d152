/*
 * Hosts the BP and PR history charts as two tabs over a pager that cannot be swiped. onCreate
 * wires the title and back button. setupTabs then creates one fragment per chart and passes the
 * titles and fragments lists, in matching order, to the page adapter before linking the tabs to
 * the pager.
 */
package cn.lanroren.anyhealthee.modules.bp_mg;

import android.content.Context;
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

public class BpHistoricaltrendActivity extends BaseActivity {

    private LayoutInflater inflater;

    private TextView   titleView;
    private ImageView  backButton;
    private TabLayout tabLayout;
    private SFNoScrollViewPager viewPager;

    private Fragment bpFragment;
    private Fragment prFragment;

    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bp_historicaltrend);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        initViews();
        bindListeners();
        setupTabs();

        setImmerseLayout(findViewById(R.id.relTitleLay));
    }

    private void initViews(){
        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(getResources().getString(R.string.history_trend));

        backButton = (ImageView) findViewById(R.id.imgBack);
    }

    private void bindListeners(){
        backButton.setOnClickListener(backListener);
    }

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            }
        }
    };

    private void setupTabs(){
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (SFNoScrollViewPager) findViewById(R.id.vPager);
        // With swiping off, the tabs are the only way to change page.
        viewPager.setNoScroll(true);

        bpFragment = new BPChartFragment();
        prFragment = new PRChartFragment();

        // titles and fragments must stay in the same order, BP at index 0 and PR at index 1,
        // because the adapter pairs them by position.
        titles.add(getString(R.string.BP));
        titles.add(getString(R.string.PR));
        fragments.add(bpFragment);
        fragments.add(prFragment);
        tabLayout.setPadding(0,0,0,2);

        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));

        final HistoricaltrendPageAdapter adapter = new HistoricaltrendPageAdapter(getSupportFragmentManager(), fragments,titles);
        viewPager.setAdapter(adapter);

        // setupWithViewPager removes the existing tabs and rebuilds them from the adapter, so the
        // two tabs added above are replaced.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(adapter);
    }
}
