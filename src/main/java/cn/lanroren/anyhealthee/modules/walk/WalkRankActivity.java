/*
 * Ranking screen with two tabs, walking and running, each a WalkRankFragment configured by
 * arguments. onCreate applies the theme, sets the layout and reads the intent extras, then builds
 * the title bar and the tabs. The GPID extra picks the title (walk ranking when 0, circle ranking
 * otherwise) and is passed to both fragments.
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

public class WalkRankActivity extends BaseActivity {
    private ImageView backImage;
    private TextView titleText;
    private Button operateButton;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private Fragment walkFragment,runFragment;

    /**
     * groupId comes from the GPID extra and is 0 when the extra is absent.
     */
    private int groupId=0,rankType=0;

    private List<String> titles;
    private List<Fragment> fragments;

    private void initTitleBar() {
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText = (TextView) findViewById(R.id.txtTitle);
        operateButton = (Button) findViewById(R.id.btnOpe);
        operateButton.setVisibility(View.GONE);
        // Reads GPID again, the same value onCreate already stored.
        groupId = getIntent().getIntExtra("GPID", 0);
        if (groupId == 0) {
            titleText.setText(R.string.WalkRank);
        } else {
            titleText.setText(R.string.CircleRank);
        }
    }

    private void initTabs() {
        tabLayout = (TabLayout) this.findViewById(R.id.tabs);
        viewPager = (ViewPager) this.findViewById(R.id.vPager);
        //步行界面
        Bundle walkBundle=new Bundle();
        walkBundle.putInt("GPID",groupId);
        // The two tabs differ only in the TJXM code (4 here, 13 for running) and IsShow; both pass
        // IsAllLoad as true.
        walkBundle.putInt("TJXM",4);
        walkBundle.putBoolean("IsShow",true);
        walkBundle.putBoolean("IsAllLoad",true);
        walkFragment=new WalkRankFragment();
        walkFragment.setArguments(walkBundle);
        //跑步界面
        Bundle runBundle=new Bundle();
        runBundle.putInt("GPID",groupId);
        runBundle.putInt("TJXM",13);
        runBundle.putBoolean("IsShow",false);
        runBundle.putBoolean("IsAllLoad",true);
        runFragment =new WalkRankFragment();
        runFragment.setArguments(runBundle);

        // Both lists are built in the same order, walking at index 0 and running at 1, and are
        // handed to PageAdapter together.
        titles=new ArrayList<>();
        fragments=new ArrayList<>();
        titles.add("步行");
        titles.add("跑步");
        fragments.add(walkFragment);
        fragments.add(runFragment);

        tabLayout.setPadding(0, 0, 0, 4);
        // setupWithViewPager below clears the tab strip and rebuilds it from the pager's adapter,
        // so these hand-added tabs are replaced.
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));
        //创建适配器
        PageAdapter adapter = new PageAdapter(getSupportFragmentManager(),fragments,titles);
        //绑定适配器
        viewPager.setAdapter(adapter);
        //将tablayout与viewpage联系起来
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so any theme set here applies to the inflated layout.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_walktodayrank);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        Intent data = this.getIntent();
        groupId = data.getIntExtra("GPID", 0);
        rankType = data.getIntExtra("TJXM", 1);
        // initTitleBar needs the content view set above, because it looks views up by id.
        initTitleBar();
        initTabs();
    }
}
