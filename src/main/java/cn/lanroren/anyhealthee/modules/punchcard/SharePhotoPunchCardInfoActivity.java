/*
 * Renders one photo punch-card entry, passed as JSON in the PZ extra, and shares it as a single
 * image. onCreate sets the theme and status bar and creates the Gson instance before calling
 * bindViews, which needs it to parse the extra. Tapping the title text shares at once below API
 * 23. Otherwise sharing waits until PermissionsUtil reports the permission granted, either right
 * away or in onRequestPermissionsResult. shareInfo snapshots the scroll view and the QR frame,
 * joins them and opens the share panel.
 */
package cn.lanroren.anyhealthee.modules.punchcard;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.PhotoPunchCardInfoAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.model.PunchCardHistoryModel.PZDK;
import cn.lanroren.anyhealthee.util.PermissionsUtil;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.control.SFGridView;

import com.google.gson.Gson;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoPunchCardInfoActivity extends BaseActivity {

    private Gson gson;
    private ScrollView scrollView;
    private RelativeLayout titleLayout;
    //生成的二维码变成bitmap后的FrameLayout
    private FrameLayout qrCodeLayout;

    private void bindViews() {
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(clickListener);
        titleLayout = (RelativeLayout) findViewById(R.id.relTitleLay);
        qrCodeLayout = (FrameLayout) findViewById(R.id.frameL_qrcode);
        TextView txtContent = (TextView) findViewById(R.id.txtContent);
        txtContent.setText(R.string.Share);
        txtContent.setOnClickListener(clickListener);
        SFGridView gvTP = (SFGridView) findViewById(R.id.gvTP);
        TextView txtContext = (TextView) findViewById(R.id.txt_WBNR);
        scrollView = (ScrollView) findViewById(R.id.scrollId);
        // The extra must be present and parse to an entry with a TPList, since the list size is
        // read right away.
        PZDK pzdk = gson.fromJson(getIntent().getStringExtra("PZ"), PZDK.class);
        // With no images the grid is hidden. One image uses a single column, and more images keep
        // the layout's column count.
        if (pzdk.TPList.size() == 0) {
            gvTP.setVisibility(View.GONE);
        } else {
            if (pzdk.TPList.size() == 1) {
                gvTP.setNumColumns(1);
            }
            gvTP.setAdapter(new PhotoPunchCardInfoAdapter(this, pzdk.TPList));
        }
        // A null or empty WBNR hides the text view.
        if (TextUtils.isEmpty(pzdk.WBNR)) {
            txtContext.setVisibility(View.GONE);
        } else {
            txtContext.setText(pzdk.WBNR);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.txtContent) {
                // Request code 8 identifies this request. If the helper returns false, sharing
                // waits for onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT < 23 || PermissionsUtil.requestActivityPermission(SharePhotoPunchCardInfoActivity.this,
                        8)) {
                    shareInfo();
                }
            } else if (v.getId() == R.id.imgBack) {
                finish();
            }
        }
    };

    //分享的监听
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // Each outcome shows a toast with the platform name, and onStart does nothing.
            Toast.makeText(SharePhotoPunchCardInfoActivity.this, share_media + " 分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(SharePhotoPunchCardInfoActivity.this, share_media + " 分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(SharePhotoPunchCardInfoActivity.this, share_media + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    //分享
    private void shareInfo() {
        List<Bitmap> bitmaps = new ArrayList<>();
        // The bitmaps go to combineBitmap in this order, scroll view content then QR frame, with
        // white as the background colour.
        bitmaps.add(SFBitMapUtil.createViewBitmap(scrollView));
        bitmaps.add(SFBitMapUtil.createViewBitmap(qrCodeLayout));
        Bitmap bitmap = SFBitMapUtil.combineBitmap(bitmaps, this, ContextCompat.getColor(this, R.color.white), true);
        // The panel offers only the three listed targets, and the combined bitmap is the only
        // media shared.
        new ShareAction(this).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(new UMImage(this, bitmap))
                .setCallback(shareListener).open();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        int sysType = StatusBarUtil.statusBarLightMode(SharePhotoPunchCardInfoActivity.this);
        setContentView(R.layout.activity_share_photo_punch_card_info);
        if (sysType != 0) {
            StatusBarUtil.setStatusBarColor(SharePhotoPunchCardInfoActivity.this, R.color.white, findViewById(R.id.relTitleLay));
        }
        gson = new Gson();
        bindViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Shares only when the helper reports the permission result as granted.
        if (PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, "")) {
            shareInfo();
        }
    }
}
