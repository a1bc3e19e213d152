/*
 * Presents an offer to open a VIP service, plus an optional history button that leads to one of
 * four history screens. initData reads flags and URLs from the launching intent and attaches one
 * shared click listener to the buttons. initDialog inflates the popup that the open button shows.
 * Leaving by the back key, the back image or a history button goes through back(), which returns
 * RESULT_OK with an IsRefresh extra.
 */
package cn.lanroren.anyhealthee.modules.fhp_mg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.doctor.HQASActivity;
import cn.lanroren.anyhealthee.modules.weight_mg.vip_scheme.TaskHistoryActivity;
import cn.lanroren.anyhealthee.modules.weight_mg.vip_scheme.VipDietHistoryActivity;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class FHPOpenVipServiceActivity extends BaseActivity {
    private ImageView backButton;
    private Button openButton;
    private Button historyButton;
    private TextView titleView;
    private String ssUrl;
    private String ydUrl;
    private String docUrl;
    private String url;
    private Intent intent;
    private List<String> tabTitles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private View dialogView = null;
    private boolean isSSHistory = false;
    private boolean isYDHistory = false;
    private boolean isJKHistory = false;
    private boolean isDocHistory = false;
    private int vipType;
    /**
     * Stays false until setIsRefresh is called; back() returns it to the caller as IsRefresh.
     */
    private boolean isRefresh = false;

    /**
     * initData must have run first: this.intent was set to getIntent() there, so the IsRefresh
     * extra is put on the same intent object that setResult returns.
     */
    public void back() {

        Intent intent = this.getIntent();
        this.intent.putExtra("IsRefresh", isRefresh);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_fhp_openvipservice);
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }
        initData();
        initDialog();
    }

    /**
     * 描述：监听物理键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, so the result is always set before the screen finishes;
        // other keys keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The stored flag is the value back() reports as IsRefresh.
     */
    public void setIsRefresh(boolean isRef) {
        isRefresh = isRef;
    }

    private void initData() {

        intent = this.getIntent();
        vipType = intent.getIntExtra("VipType", 12);
        isSSHistory = intent.getBooleanExtra("isSSHistory", false);
        isYDHistory = intent.getBooleanExtra("isYDHistory", false);
        isJKHistory = intent.getBooleanExtra("isJKHistory", false);
        isDocHistory = intent.getBooleanExtra("isDocHistory", false);
        ssUrl = intent.getStringExtra("sVipSSURL");
        ydUrl = intent.getStringExtra("sVipYDURL");
        docUrl = intent.getStringExtra("sVipDOCURL");
        backButton = (ImageView) findViewById(R.id.imgBack);
        openButton = (Button) findViewById(R.id.btnOpen);
        titleView = (TextView) findViewById(R.id.txtTitle);
        historyButton = (Button) findViewById(R.id.btnHistory);
        titleView.setText(R.string.FHP_Open_VIP_Service);
        backButton.setOnClickListener(clickListener);
        openButton.setOnClickListener(clickListener);
        historyButton.setOnClickListener(clickListener);
        // The history button is shown if any of the four flags is true; otherwise it keeps its
        // visibility from the layout.
        if (isSSHistory || isYDHistory || isJKHistory || isDocHistory) {
            historyButton.setVisibility(View.VISIBLE);
        }
        // ssUrl is chosen first, then ydUrl, then docUrl. TextUtils.isEmpty treats null and ""
        // alike, so when all three are missing url stays null.
        if (!TextUtils.isEmpty(ssUrl)) {
            url = ssUrl;
        } else if (!TextUtils.isEmpty(ydUrl)) {
            url = ydUrl;
        } else if (!TextUtils.isEmpty(docUrl)) {
            url = docUrl;
        } else {
            return;
        }
    }

    private void initDialog() {
        // The popup view is inflated once here and reused on every open click; its close icon
        // removes it through DialogUtil.
        dialogView = LayoutInflater.from(getBaseContext()).inflate(R.layout.view_open_server, null);
        ImageView ivClose = (ImageView) dialogView.findViewById(R.id.imgClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(dialogView);
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // The back image has no action of its own and falls through to back() at the end.
            // btnOpen returns early, so the screen stays open while the popup shows.
            if (id == R.id.imgBack) {
                // handled by back() below
            } else if (id == R.id.btnOpen) {
                DialogUtil.showFragment(dialogView);
                return;
            } else if (id == R.id.btnHistory) {
                // The target is chosen by the first true flag, in the order SS, YD, JK, Doc. After
                // starting that screen, this one leaves through back(). If all flags are false,
                // the method returns and the screen stays.
                if (isSSHistory) {
                    gotoActivity(VipDietHistoryActivity.class);
                } else if (isYDHistory) {
                    Intent intent = new Intent(FHPOpenVipServiceActivity.this, TaskHistoryActivity.class);
                    // isYDHistory is always true in this branch, so OutDate is always sent as
                    // true; likewise isHistory below is always true.
                    intent.putExtra("OutDate", isYDHistory);
                    startActivity(intent);
                } else if (isJKHistory) {
                    gotoActivity(FHPMyHealthAdviceActivity.class);
                } else if (isDocHistory) {
                    Intent intent = new Intent(FHPOpenVipServiceActivity.this, HQASActivity.class);
                    intent.putExtra("isHistory", isDocHistory);
                    startActivity(intent);
                } else {
                    return;
                }
            } else {
                return;
            }
            FHPOpenVipServiceActivity.this.back();
        }
    };
}
