/*
 * Hosts two sport screens in one container and switches between them with a bottom tab group,
 * keeping the top title in step with the selected tab. The first screen is placed at creation, and
 * every later tab change builds a fresh fragment through showFragment. The history fragment can
 * hand a Bundle up through the callback interface. The activity holds that bundle in
 * pendingArguments, attaches it to the next fragment shown and then drops it, so it reaches one
 * fragment only.
 */
package cn.lanroren.anyhealthee.me.healthdata.sport;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.ThemeUtil;

public class SportActivity extends BaseActivity implements Sport_HS_Fragment.SportFragmentCallBack {
    /** 顶部标题文本 */
    private TextView  titleText;
    /** 顶部返回按钮 */
    private ImageView  backButton;
    /** 底部选项卡组 */
    private RadioGroup  tabGroup;
    /** 要传递给子 Fragment 的参数 Bundle */
    private Bundle pendingArguments = null;
    /**
     * 设置底部选项卡监听，切换顶部标题与 Fragment
     */
    private void setupTabListener() {
        tabGroup = (RadioGroup) findViewById(R.id.bottomRg);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String title = null;
                int fragmentId = 0;
                // Any other checked id, such as the -1 that RadioGroup reports when the check is
                // cleared, returns before the title or fragment is touched.
                if (checkedId == R.id.rb_hf_sport_rc) {
                    title = getResources().getString(R.string.hf_sport_rc);
                    fragmentId = R.id.rb_hf_sport_rc;
                } else if (checkedId == R.id.rb_hf_sport_hs) {
                    title = getResources().getString(R.string.hf_sport_hs);
                    fragmentId = R.id.rb_hf_sport_hs;
                } else
                    return;
                titleText.setText(title);
                showFragment(fragmentId);
            }
        });
    }
    /**
     * 供 Fragment 传递点击项的参数回 Activity
     */
    @Override
    public void SetBundleToActivity(Bundle arguments) {
        // This only stores the bundle, which takes effect the next time showFragment runs. A
        // caller must therefore call this before checking the tab that triggers the switch.
        this.pendingArguments  = arguments;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated layout picks it up.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_hf_sport);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        titleText  = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(getResources().getString(R.string.hf_sport_rc));
        backButton  = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // The first screen is placed without the fade transition that tab changes use, and it
        // matches the title set above.
        Sport_RC_Fragment defaultFragment = new Sport_RC_Fragment();
        getFragmentManager().beginTransaction().replace(R.id.hf_fragment_lagyout, defaultFragment).commit();
        setupTabListener();
    }
    /**
     * 切换到指定资源 ID 的 Fragment 并应用渐变动画
     */
    public void showFragment(int resId) {
        Fragment target = getFragmentManager().findFragmentById(R.id.hf_fragment_lagyout);
        // An unknown id falls through and keeps whatever fragment is currently in the container as
        // the target.
        switch (resId) {
            case R.id.rb_hf_sport_rc:
                target = new Sport_RC_Fragment();
                break;
            case R.id.rb_hf_sport_hs:
                target = new Sport_HS_Fragment();
                break;
            default:
                break;
        }
        // Arguments are attached only when a fragment has just handed some up. Clearing them after
        // the commit means a later plain tab switch shows the fragment without them.
        if (pendingArguments != null) {
            target.setArguments(pendingArguments);
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.hf_fragment_lagyout, target);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
        pendingArguments  = null;
    }
}
