/*
 * Hosts the walking and running fragments in two tabs, plus a menu that opens related screens.
 * onCreate sets the layout, binds the title bar and then builds the tabs. Titles and fragments are
 * added at matching indexes, 0 for walk and 1 for run, and handed to the pager adapter; the tab
 * listener uses the same indexes to swap the background gradient and the page. One click listener
 * serves the back button, the more button and every menu row. The more button builds a new popup
 * each time, and each menu row starts its activity and dismisses that popup.
 */
package cn.lanroren.anyhealthee.modules.walk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.HistoricaltrendPageAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.sys.StableOperationActivity;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFNoScrollViewPager;
import cn.lanroren.control.SFPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Name：今日运动界面
 */
public class TodayMovementActivity extends BaseActivity {
    private TextView titleView;
    private ImageView backButton,moreButton;
    private TabLayout tabs;
    /**
     * Set to this in onCreate and used to inflate the menu.
     */
    private Context context;
    private SFNoScrollViewPager pager;
    private List<String> titles=new ArrayList<>();
    private List<Fragment> fragments=new ArrayList<>();
    private Fragment walkFragment,runFragment;
    /**
     * Holds the popup shown most recently. Menu rows dismiss it, and they can only be clicked
     * after the more button has set it.
     */
    private SFPopupWindow popupWindow;
    private LinearLayout rootLayout;

    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId()==R.id.imgBack){
                finish();
            }
            else if(view.getId()==R.id.imgOpe){
                // The menu view is rebuilt on every click, so no listener or popup state carries
                // over between openings.
                View menuView= LayoutInflater.from(context).inflate(R.layout.item_menu_walk,null);
                LinearLayout lineWalkRank=(LinearLayout)menuView.findViewById(R.id.lineWalkRank);
                LinearLayout lineWalkHistory=(LinearLayout)menuView.findViewById(R.id.linearL_Sport_History);
                LinearLayout lineWalkHoner=(LinearLayout)menuView.findViewById(R.id.lineWalkHoner);
                LinearLayout lineWalkStepCounter=(LinearLayout)menuView.findViewById(R.id.lineWalkStepCounter);
                lineWalkRank.setOnClickListener(clickListener);
                lineWalkHistory.setOnClickListener(clickListener);
                lineWalkHoner.setOnClickListener(clickListener);
                lineWalkStepCounter.setOnClickListener(clickListener);
                menuView.findViewById(R.id.lineWalkWeekly).setOnClickListener(clickListener);
                menuView.findViewById(R.id.lineWalkTrackHistory).setOnClickListener(clickListener);
                popupWindow=new SFPopupWindow(TodayMovementActivity.this,menuView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,menuView.findViewById(R.id.pop_layout).getTop());
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                // PopupWindow needs a non-null background on older Android versions for outside
                // touches to dismiss it, hence the empty BitmapDrawable.
                popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap)null));
                // Anchored under the more button and shifted 65dp to the left, converted to pixels
                // for the current screen density.
                popupWindow.showAsDropDown(findViewById(R.id.imgOpe),(int) SFMobileUtil.dip2px(TodayMovementActivity.this,-65.0F),0);
            }
            else if(view.getId()==R.id.lineWalkRank){
                // Each menu branch starts its screen and then dismisses the popup through the
                // field set when the popup was opened.
                gotoActivity(WalkTodayRankActivity.class);
                popupWindow.dismiss();
            }
            else if(view.getId()==R.id.linearL_Sport_History){
                gotoActivity(MovementHistoryActivity.class);
                popupWindow.dismiss();
            }
            else if(view.getId()==R.id.lineWalkHoner){
                gotoActivity(MovementHonerActivity.class);
                popupWindow.dismiss();
            }
            else if(view.getId()==R.id.lineWalkStepCounter){
                gotoActivity(StableOperationActivity.class);
                popupWindow.dismiss();
            }
            else if(view.getId()==R.id.lineWalkWeekly){
                gotoActivity(WalkWeekyActivity.class);
                popupWindow.dismiss();
            }
            else if(view.getId()==R.id.lineWalkTrackHistory){
                gotoActivity(WalkTrackHistoryActivity.class);
                popupWindow.dismiss();
            }
        }
    };

    private void initViews(){
        titleView=(TextView)findViewById(R.id.txtTitle);
        titleView.setText(R.string.Walk);
        backButton=(ImageView)findViewById(R.id.imgBack);
        moreButton=(ImageView)findViewById(R.id.imgOpe);
        moreButton.setBackgroundResource(R.drawable.bg_selector_sportmore);
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        rootLayout=(LinearLayout)findViewById(R.id.linearL);
    }

    private void createFragments(){
        walkFragment=new WalkFragment();
        runFragment=new RunFragment();
    }

    private void initTabs(){
        tabs=(TabLayout)findViewById(R.id.tabs);
        pager=(SFNoScrollViewPager)findViewById(R.id.vPager);
        // The fragments must exist before they are added to the list the adapter receives.
        createFragments();
        titles.add("步行");
        titles.add("跑步");
        fragments.add(walkFragment);
        fragments.add(runFragment);
        tabs.addTab(tabs.newTab().setText(titles.get(0)));
        tabs.addTab(tabs.newTab().setText(titles.get(1)));
        // The adapter gets the same two lists, so page i shows fragments.get(i) titled
        // titles.get(i).
        HistoricaltrendPageAdapter tabListPager=new HistoricaltrendPageAdapter(getSupportFragmentManager(),fragments,titles);
        pager.setAdapter(tabListPager);
        tabs.setupWithViewPager(pager);
        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions follow the insert order above: 0 is walk and 1 is run; any other
                // position keeps the current background.
                switch (tab.getPosition()){
                    case 0:
                        rootLayout.setBackgroundResource(R.drawable.bg_gradient_walk);
                        break;
                    case 1:
                        rootLayout.setBackgroundResource(R.drawable.bg_gradient_run);
                        break;
                }
                // Besides changing the background, the listener moves the pager itself, so
                // selecting a tab always changes the page.
                pager.setCurrentItem(tab.getPosition());
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews and initTabs look up their views.
        setContentView(R.layout.activity_today_movement);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        // Assigned before any click can reach the listener that inflates the menu with it.
        context=this;
        initViews();
        initTabs();
    }
}
