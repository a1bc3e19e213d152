/*
 * Hosts weight entry and waist/hip entry as two fragments in a tabbed pager. Leaving through
 * either the back icon or the back key goes through finishWithRefresh, which returns RESULT_OK
 * with an IsRefresh extra.
 */
package cn.lanroren.anyhealthee.modules.weight_mg;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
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

public class InputWeightActivity extends BaseActivity {
    private TabLayout tabLayout;
    private List<String> titles = new ArrayList<>();
    /**
     * Kept index-aligned with titles; the adapter receives both lists, weight first and waist/hip
     * second.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private SFNoScrollViewPager viewPager;
    private ImageView backView;
    private TextView titleView;
    private Fragment weightFragment, waistHipFragment;
    /**
     * Private and only ever read in this class, so the IsRefresh extra is always true.
     */
    private static boolean isRefresh = true;

    private void initViews() {
        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText("数据录入");
        backView = (ImageView) findViewById(R.id.imgBack);
    }

    private void bindListeners() {
        backView.setOnClickListener(backClickListener);
    }

    private void finishWithRefresh() {
        // Reuses the launching intent as the result data, so its original extras travel back along
        // with IsRefresh.
        Intent intent = getIntent();
        intent.putExtra("IsRefresh", isRefresh);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (SFNoScrollViewPager) findViewById(R.id.vPager);

        weightFragment = new InputWeightFragment();
        waistHipFragment = new InputWaiHipFragment();
        titles.add(getString(R.string.Weight));
        titles.add(getString(R.string.WAI_HIP));
        fragments.add(weightFragment);
        fragments.add(waistHipFragment);

        tabLayout.setPadding(0, 0, 0, 2);
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));

        HistoricaltrendPageAdapter adapter = new HistoricaltrendPageAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        // Ties the tab strip to the pager so tab selection and the current page follow each other.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_input_weight);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        initViews();
        bindListeners();
        // Runs after setContentView because it looks up the tab and pager views in that layout.
        initTabs();
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finishWithRefresh();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes with a result. Other keys go to super, whose result is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithRefresh();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
