/*
 * Shows one day's exercise punch-card record handed in through intent extras and lets the user
 * share it as a single image. onCreate sets the layout, adjusts the status bar, creates the Gson
 * instance and then calls initViews, which parses the "YD" extra as JSON into
 * PunchCardHistoryModel.YDDK and binds it, with the "RQ" and "RL" extras, to the title, a text
 * view and the list adapter. Tapping the share text renders the title bar and the scroll view into
 * bitmaps, joins them and opens a share panel. On API 23 and up, sharing waits until
 * PermissionsUtil reports permission 8 granted, either at once or later through
 * onRequestPermissionsResult.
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
import cn.lanroren.anyhealthee.adapter.ExerciseWordInfoAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.model.PunchCardHistoryModel;
import cn.lanroren.anyhealthee.util.PermissionsUtil;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.control.SFListView;

import com.google.gson.Gson;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class ExerciseWordInfoActivity extends BaseActivity {
    private RelativeLayout titleLayout;
    private ScrollView scrollView;

    /**
     * Created in onCreate before initViews runs, because initViews parses the "YD" extra with it.
     */
    private Gson gson;

    private void initViews() {
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(clickListener);

        TextView txtShare = (TextView) findViewById(R.id.txtContent);
        txtShare.setText(R.string.Share);
        txtShare.setOnClickListener(clickListener);

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        titleLayout = (RelativeLayout) findViewById(R.id.relTitleLay);
        scrollView = (ScrollView) findViewById(R.id.scrollId);
        TextView txt_YDRL = (TextView) findViewById(R.id.txt_YDRL);
        SFListView lstyd = (SFListView) findViewById(R.id.lstyd);

        Intent intent = this.getIntent();
        // model.Value is read below with no null check, so the "YD" extra must hold a JSON object
        // for this screen to open.
        PunchCardHistoryModel.YDDK model = gson.fromJson(intent.getStringExtra("YD"), PunchCardHistoryModel.YDDK.class);

        txtTitle.setText(String.valueOf(intent.getStringExtra("RQ") + " 运动打卡"));
        txt_YDRL.setText(intent.getStringExtra("RL"));
        lstyd.setAdapter(new ExerciseWordInfoAdapter(this, model.Value));
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.txtContent) {
                // From API 23, sharing runs here only if the permission is already granted;
                // otherwise onRequestPermissionsResult starts the share once it is granted.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (PermissionsUtil.requestActivityPermission(ExerciseWordInfoActivity.this, 8)) {
                        shareContent();
                    }
                } else {
                    shareContent();
                }
            }
        }
    };

    private void shareContent() {
        List<Bitmap> bitmapList = new ArrayList<>();
        // The title bar goes first and the scroll view second; combineBitmap gets them in that
        // order, with the WhiteSmoke colour as its colour argument.
        bitmapList.add(SFBitMapUtil.createViewBitmap(titleLayout));
        bitmapList.add(SFBitMapUtil.createViewBitmap(scrollView));
        Bitmap shareBitMpa = SFBitMapUtil.combineBitmap(bitmapList, this, ContextCompat.getColor(this, R.color.bg_WhiteSmoke));

        // Only QQ, WeChat and WeChat Moments are offered, and the outcome is reported through
        // shareListener.
        new ShareAction(this)
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(new UMImage(this, shareBitMpa))
                .setCallback(shareListener)
                .open();
    }

    /**
     * Each callback except onStart shows a short toast with the platform name, for success,
     * failure or cancel.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(ExerciseWordInfoActivity.this, platform + " 分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(ExerciseWordInfoActivity.this, platform + " 分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(ExerciseWordInfoActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_word_info);
        // The transparent, light status bar is applied only when getSysType returns a nonzero
        // value.
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }

        gson = new Gson();
        initViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // requestCode is not checked, so any permission result that PermissionsUtil accepts as
        // granted starts the share.
        if (PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, "")) {
            shareContent();
        }
    }
}
