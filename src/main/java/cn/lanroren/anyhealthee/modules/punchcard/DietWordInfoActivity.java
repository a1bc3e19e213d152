/*
 * Displays one day's diet check-in as a read-only list and lets the user share it as an image. The
 * record arrives as JSON in the "SS" extra and is parsed into PunchCardHistoryModel.SSDK, whose
 * Value list feeds DietWordInfoAdapter. The "RQ" and "RL" extras fill the title and the energy
 * text. Sharing captures the title bar and the scroll content as bitmaps, combines them over a
 * background colour and opens a share panel for QQ, WeChat and WeChat Moments.
 */
package cn.lanroren.anyhealthee.modules.punchcard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.DietWordInfoAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.model.PunchCardHistoryModel;
import cn.lanroren.anyhealthee.util.PermissionsUtil;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.control.SFListView;

import com.google.gson.Gson;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class DietWordInfoActivity extends BaseActivity {
    private Gson gson;
    /**
     * Kept as fields because shareScreenshot captures these two views as the parts of the shared
     * image.
     */
    private RelativeLayout titleLayout;
    private ScrollView contentScrollView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        int sysType = StatusBarUtil.statusBarLightMode(this);//判断是否支持沉浸式状态栏
        setContentView(R.layout.activity_diet_word_info);
        if (sysType != 0) {//判断是否支持沉浸式状态栏且设置状态栏
            StatusBarUtil.setStatusBarColor(this, R.color.white, findViewById(R.id.relTitleLay));
        }
        gson =new Gson();
        initViews();
    }
    private void initViews() {

        ImageView goBack = (ImageView)findViewById(R.id.imgBack);//回退
        goBack.setOnClickListener(clickListener);

        TextView share = (TextView)findViewById(R.id.txtContent);//分享
        share.setText(R.string.Share);
        share.setOnClickListener(clickListener);

        TextView mTitle=(TextView)findViewById(R.id.txtTitle);
        titleLayout=(RelativeLayout)findViewById(R.id.relTitleLay);

        contentScrollView=(ScrollView)findViewById(R.id.scrollId);
        TextView dietEnergy=(TextView)findViewById(R.id.txt_SSRL);
        SFListView dietList=(SFListView)findViewById(R.id.lstSS);

        Intent intent = this.getIntent();
        String ssString = intent.getStringExtra("SS");
        PunchCardHistoryModel.SSDK dietDialy = gson.fromJson(ssString, PunchCardHistoryModel.SSDK.class);
        // The title is the "RQ" date followed by a fixed label.
        mTitle.setText(String.valueOf(intent.getStringExtra("RQ")+" 膳食打卡"));
        dietEnergy.setText(intent.getStringExtra("RL"));
        dietList.setAdapter(new DietWordInfoAdapter(this, dietDialy.Value));
    }
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {//返回
                DietWordInfoActivity.this.finish();
            } else if (v.getId() == R.id.txtContent) {//分享
                // Below API 23 sharing starts at once. Otherwise it starts only when
                // requestActivityPermission returns true; if it does not,
                // onRequestPermissionsResult takes over once the user answers.
                if(Build.VERSION.SDK_INT < 23||PermissionsUtil.requestActivityPermission(DietWordInfoActivity.this, 8)){
                    shareScreenshot();
                }
            }
        }
    };
    /**
     * Renders the title bar and then the scroll content to bitmaps, passes them in that order to
     * combineBitmap with the WhiteSmoke background colour, and attaches the result as the share
     * image.
     */
    private void shareScreenshot() {
        List<Bitmap> bitmapList = new ArrayList<>();
        bitmapList.add(SFBitMapUtil.createViewBitmap(titleLayout));//标题
        bitmapList.add(SFBitMapUtil.createViewBitmap(contentScrollView));//内容

        Bitmap mBitmap = SFBitMapUtil.combineBitmap(bitmapList, this, ContextCompat.getColor(this, R.color.bg_WhiteSmoke));

        new ShareAction(this).setDisplayList(SHARE_MEDIA.QQ,
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(new UMImage(this,mBitmap))
                .setCallback(shareListener)
                .open();
    }
    /**
     * Shows a toast naming the platform for success, failure and cancel; onStart does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

            Toast.makeText(DietWordInfoActivity.this, platform + " 分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(DietWordInfoActivity.this, platform + " 分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(DietWordInfoActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Starts the share only when PermissionsUtil reports the request as granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(PermissionsUtil.requestPermissionsResult(this,requestCode,permissions,grantResults,"")){
            shareScreenshot();
        }
    }
}
