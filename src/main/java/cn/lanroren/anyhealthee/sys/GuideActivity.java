/*
 * Runs the first-run walkthrough: four full-screen guide images in a ViewPager, a row of dots
 * beneath them and a marker that slides across the dots as pages scroll. onCreate looks up the
 * views and then calls initViews, which builds the pages and dots, measures the gap between two
 * dots once they are laid out, and wires the page and button listeners. The start button shows
 * only on the last page. Tapping it records the installed version name and picks the next screen
 * from the saved session: login, an advert, or the main screen.
 */
package cn.lanroren.anyhealthee.sys;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.lanroren.anyhealthee.MainActivity;
import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.GuideAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.data.Constant;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.base.util.SFMobileUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class GuideActivity extends BaseActivity {
    /**
     * 引导图片资源
     */
    private static final int[] guideImages = {R.mipmap.guid1, R.mipmap.guid2, R.mipmap.guid3, R.mipmap.guid4};
    /**
     * 底部小点的容器
     */
    private LinearLayout pointGroup;
    /**
     * 引导图片
     */
    private List<ImageView> pageViews;
    /**
     * 移动的红点
     */
    private View redPoint;
    /**
     * viewpager
     */
    private ViewPager viewPager;
    /**
     * 开始按钮
     */
    private Button startButton;
    /**
     * 两个点之间的距离
     */
    private int pointSpacing;

    private ShareUtil shareUtil;

    /**
     * Chooses the next screen from the shared preferences. No saved guid, or an expired session,
     * leads to LoginActivity; otherwise the home advert logic runs. Each branch posts its
     * navigation to the handler and finishes this activity, so the guide is left in every case.
     */
    private void startNextPage() {
        if (TextUtils.isEmpty(shareUtil.getStringValue("guid", ""))) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    gotoActivity(LoginActivity.class);
                    finish();
                }
            });
        } else {
            // exptime is an absolute time in milliseconds. With the default 0, any real clock time
            // is past it, so a missing value counts as expired.
            long exptime = shareUtil.getLongValue("exptime", 0); //过期时间
            Calendar nowDate = Calendar.getInstance();
            long nowtime = nowDate.getTimeInMillis();
            if (nowtime < exptime) {  //未过期直接进入首页
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, String> al = DataHelper.getAdvert(GuideActivity.this, Constant.Advert_Home);
                        if (al != null) {
                            long time = System.currentTimeMillis();
                            // Key8_1 holds the last time, in seconds, that the advert was shown,
                            // and Key8 holds the gap in hours. With Key8 = 2 and a last showing at
                            // 10000 s, a tap at 16000 s gives 6000 < 7200 and goes to the main
                            // screen, while a tap at 17300 s shows the advert. A stored Key8_1 of
                            // 0 always shows it.
                            if (shareUtil.getLongValue("Key8_1", 0) == 0 || time / 1000 - shareUtil.getLongValue("Key8_1", 0) >= shareUtil.getIntValue("Key8", 0) * 3600) {
                                shareUtil.setLongValue("Key8_1", time / 1000);
                                Intent intent = new Intent(GuideActivity.this, AdvActivity.class);
                                intent.putExtra("MID", al.get("MID"));
                                intent.putExtra("ACT", al.get("ACT"));
                                startActivity(intent);
                            } else {
                                gotoActivity(MainActivity.class);
                            }
                        } else {
                            gotoActivity(MainActivity.class);
                        }
                        finish();
                    }
                });
            } else {  //已经过期需要登录
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        gotoActivity(LoginActivity.class);
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Created along with the activity, so it is bound to the main looper and the posted navigation
     * runs on the UI thread.
     */
    private Handler handler = new Handler();


    /**
     * 初始化view
     */
    private void initViews() {
        pageViews = new ArrayList<ImageView>();
        for (int i = 0; i < guideImages.length; i++) {
            ImageView img = new ImageView(this);
            img.setBackgroundResource(guideImages[i]);
            pageViews.add(img);
        }
        for (int i = 0; i < guideImages.length; i++) {
            View point = new View(this);
            point.setBackgroundResource(R.drawable.shape_point_white_translucence);
            //初始化点的大小设置
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) SFMobileUtil.dip2px(this, 12), (int) SFMobileUtil.dip2px(this, 12));
            // Each dot is 12dp square, and every dot after the first gets a 10dp left margin, so
            // the dots' left edges end up 22dp apart.
            if (i > 0) {
                params.leftMargin = (int) SFMobileUtil.dip2px(this, 10);//点之间的距离
            }
            point.setLayoutParams(params);
            pointGroup.addView(point);
        }
        /**
         * 获取测量后的参数 ,获取两个点之间的距离,当view绘制完成之后两个点的左边距会一直变化
         * */
        ViewTreeObserver observer = pointGroup.getViewTreeObserver();
        // The dots have no positions until layout, so the gap is read on the first global layout.
        // The listener then removes itself so the gap is measured only once. This needs at least
        // two dots, which the four images provide.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //当view绘制完成之后获取初始化点的距离
                pointSpacing = pointGroup.getChildAt(1).getLeft()
                        - pointGroup.getChildAt(0).getLeft();
                pointGroup.getViewTreeObserver().removeGlobalOnLayoutListener(
                        this);
            }
        });
        viewPager.setOnPageChangeListener(new PageChangeListener());
        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // LoadingAty compares this stored name with the installed version, so writing it
                // here keeps the guide from showing again until the app version changes.
                shareUtil.setStringValue("versionName", SFMobileUtil.getVersionName(GuideActivity.this));
                startNextPage();
            }
        });
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * 当页面滚动状态改变回调的方法
         */
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        /**
         * 页面滚动时回调的方法
         */
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            //将小红点往右移动，设置两个点之间的距离
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) redPoint
                    .getLayoutParams();
            //pointSpacing为两个点之间的距离
            params.leftMargin = (int) (position * pointSpacing + positionOffset
                    * pointSpacing);
            // The margin grows linearly across a swipe. Halfway from page 1 to page 2 (position 1,
            // offset 0.5), a measured spacing of 44 px gives 1 × 44 + 0.5 × 44 = 66 px.
            redPoint.setLayoutParams(params);
        }

        /**
         * 当页面改变时回调
         */
        @Override
        public void onPageSelected(int position) {
            //最后一页显示开始按钮
            if (position == guideImages.length - 1) {
                // Index 3 is the last of the four pages. Every other page hides the button, and
                // INVISIBLE keeps its layout space.
                startButton.setVisibility(View.VISIBLE);
            } else {
                startButton.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        //状态栏变色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//api 19及以上变色
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//状态栏透明
        }
        shareUtil = new ShareUtil(this, "SFAnyhealthEE");
        viewPager = (ViewPager) findViewById(R.id.vp_guide);
        pointGroup = (LinearLayout) findViewById(R.id.ll_point_group);
        redPoint = findViewById(R.id.view_red_point);
        startButton = (Button) findViewById(R.id.btn_start);
        //初始化引导界面小点
        initViews();
        // The adapter is set only after initViews has filled pageViews. The views and shareUtil
        // are assigned before initViews because its listeners use them.
        viewPager.setAdapter(new GuideAdapter(pageViews));

    }

}
