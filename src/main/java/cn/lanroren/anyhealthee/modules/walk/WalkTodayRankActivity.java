/*
 * Shows today's ranking as two swipeable tabs, walking and running. Each tab is a
 * WalkTodayRankFragment configured through its arguments bundle. The GPID extra picks the title
 * and is passed on to both fragments and to the full ranking screen opened by the top-right
 * button.
 */
package cn.lanroren.anyhealthee.modules.walk;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.PageAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *   今日排行
 */
public class WalkTodayRankActivity extends BaseActivity {
    private TextView titleView;
    private ImageView backView;
    private Button openRankButton;
    private Fragment stepFragment,runFragment;
    /**
     * 0 selects the general title; any other group id selects the circle title.
     */
    private int groupId = 0;
    private ViewPager viewPager;
    private List<String> tabTitles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_walktodayrank);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        initViews();
        initTabs();
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.imgBack);
        backView.setOnClickListener(clickListener);
        titleView = (TextView) findViewById(R.id.txtTitle);
        openRankButton = (Button) findViewById(R.id.btnOpe);
        openRankButton.setText(R.string.WalkRank2);
        openRankButton.setOnClickListener(clickListener);
        groupId = getIntent().getIntExtra("GPID",0);
        if(groupId==0){
            titleView.setText(R.string.WalkTodayRank);
        }else{
            titleView.setText(R.string.CircleTodayRank);
        }
    }

    private void initTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.vPager);


        // The walking tab is built with TJXM 1 and IsShow true, and the running tab with TJXM 13
        // and IsShow false. Both get IsAllLoad true.
        Bundle bundle = new Bundle();
        bundle.putInt("GPID",groupId);
        bundle.putInt("TJXM",1);
        bundle.putBoolean("IsShow",true);
        bundle.putBoolean("IsAllLoad",true);
        stepFragment = new WalkTodayRankFragment();
        stepFragment.setArguments(bundle);

        Bundle bundle1 = new Bundle();
        bundle1.putInt("GPID",groupId);
        bundle1.putInt("TJXM",13);
        bundle1.putBoolean("IsShow",false);
        bundle1.putBoolean("IsAllLoad",true);
        runFragment = new WalkTodayRankFragment();
        runFragment.setArguments(bundle1);


        tabTitles.add("步行");
        tabTitles.add("跑步");
        fragments.add(stepFragment);
        fragments.add(runFragment);

        // The bottom padding of 2 leaves room beneath the tab strip.
        tabLayout.setPadding(0,0,0,2);
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(1)));

        PageAdapter adapter = new PageAdapter(getSupportFragmentManager(),
                fragments,tabTitles);

        viewPager.setAdapter(adapter);
        // setupWithViewPager rebuilds the tab strip from the adapter, so the manually added tabs
        // are replaced. Tab order must match the fragments list order.
        tabLayout.setupWithViewPager(viewPager);

    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.imgBack)
            {
                finish();

            }else if (v.getId() == R.id.btnOpe)//排行榜
            {
                Intent intent = new Intent(WalkTodayRankActivity.this, WalkRankActivity.class);
                intent.putExtra("GPID",groupId);
                // The first page (walking) opens the full ranking with TJXM 4; any other page uses
                // 13, the same value the running fragment got.
                intent.putExtra("TJXM",viewPager.getCurrentItem()==0?4:13);
                startActivity(intent);
            }
        }
    };
}
