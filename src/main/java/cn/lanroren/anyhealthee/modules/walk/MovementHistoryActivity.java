/*
 * Screen with two tabs, walk and run, each backed by its own history fragment in an
 * SFNoScrollViewPager fed by HistoricaltrendPageAdapter. onCreate applies the theme and layout
 * first, then the title bar and tabs, since both look up views in that layout. The back icon
 * finishes the activity.
 */
package cn.lanroren.anyhealthee.modules.walk;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.HistoricaltrendPageAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.control.SFNoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class MovementHistoryActivity extends BaseActivity {
    private TabLayout tabLayout;
    private SFNoScrollViewPager viewPager;
    private Fragment walkFragment;
    private Fragment runFragment;
    private TextView titleText;
    private ImageView backButton;
    /**
     * titles and fragments are filled in the same order, so position 0 pairs "步行" with the walk
     * fragment and position 1 pairs "跑步" with the run fragment.
     */
    private List<String> titles = new ArrayList<String>();
    private List<Fragment> fragments = new ArrayList<Fragment>();

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            }
        }
    };

    private void initTitleBar() {
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.Sport_History);

        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(backClickListener);
    }

    private void createFragments() {

        walkFragment = new WalkHistoryFragment();
        runFragment = new RunHistoryFragment();
    }

    private void initTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (SFNoScrollViewPager) findViewById(R.id.vPager);

        // The fragments must exist before they are added to the list below, or null entries would
        // reach the adapter.
        createFragments();
        titles.add("步行");
        titles.add("跑步");
        fragments.add(walkFragment);
        fragments.add(runFragment);

        // Tabs are added from titles by index, so both lists must hold two entries by this point.
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));

        HistoricaltrendPageAdapter adapter = new HistoricaltrendPageAdapter(getSupportFragmentManager(),
                fragments, titles);
        viewPager.setAdapter(adapter);
        // setupWithViewPager repopulates the tab strip from the pager's adapter, replacing the two
        // tabs added above and linking tab selection to page changes.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_movement_history);

        setImmerseLayout(findViewById(R.id.relTitleLay));

        initTitleBar();
        // initTabs appends to lists that live as fields, so it runs once, from here.
        initTabs();
    }
}
