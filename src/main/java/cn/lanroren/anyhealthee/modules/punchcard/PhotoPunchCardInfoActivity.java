/*
 * Shows the details of one photo check-in record: its photos in a grid, plus its text fields and a
 * title. The record either comes as JSON in the launching intent or, when the intent says it came
 * from the check-in screen, is fetched from the server by `getSignData`, which may then show a
 * points or share prompt. Tapping a photo opens a paged full-size viewer in a popup, whose page
 * label and arrow tags are kept in step by the shared `pageChangeListener`. `onCreate` must read
 * the intent extras and create `gson` before `initViews` runs, because `initViews` chooses its
 * path from them.
 */
package cn.lanroren.anyhealthee.modules.punchcard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.BigImgPageAdapter;
import cn.lanroren.anyhealthee.adapter.PhotoPunchCardInfoAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.model.PunchCardHistoryModel;
import cn.lanroren.anyhealthee.util.PermissionsUtil;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFFileUtil;
import cn.lanroren.control.SFGridView;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.fragment.DialogUtil;

import com.google.gson.Gson;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PhotoPunchCardInfoActivity extends BaseActivity {

    private TextView titleText,remarkText,locationText,pageText;
    private RelativeLayout titleLayout;
    private ScrollView scrollView;
    private SFGridView photoGridView;
    private ImageView nextImage,previousImage;
    private LinearLayout locationLayout;
    private Gson gson;
    /**
     * Value of the "RQ" extra; after a fetched record loads, it is stored under
     * "FHPDietExptimeDate" in the `ShareUtil` preferences.
     */
    private String date;
    /**
     * The record on display, used by the grid, the full-size viewer and the share screen. On the
     * fetch path it stays null until the response arrives.
     */
    private PunchCardHistoryModel.PZDK punchCardInfo;
    private ShareUtil shareUtil;
    /**
     * Both views are rebuilt on each use. `popupView` is replaced on every photo tap, and
     * `promptView` is what `shareScreenshot` dismisses.
     */
    private View popupView,promptView = null;
    /**
     * Both are read from intent extras and default to 0. `integralCount` selects the prompt text
     * shown after a fetch, and `punchCardId` is sent as iDKID in the request.
     */
    private int integralCount,punchCardId = 0;
    /**
     * True when the "PhotoPunchCardActivity" extra is set; the record is then fetched instead of
     * parsed from the "PZ" extra.
     */
    private boolean fromPhotoPunchCard = false;

    private void initViews(){

        ((ImageView)findViewById(R.id.imgBack)).setOnClickListener(clickListener);
        titleText = (TextView)findViewById(R.id.txtTitle);
        titleLayout = (RelativeLayout)findViewById(R.id.relTitleLay);
        scrollView = (ScrollView)findViewById(R.id.scrollId);
        TextView shareText = (TextView)findViewById(R.id.txtContent);
        shareText.setText(R.string.Share);
        shareText.setOnClickListener(clickListener);
        photoGridView = (SFGridView)findViewById(R.id.gvTP);
        locationText = (TextView)findViewById(R.id.txt_DPNR);
        remarkText = (TextView)findViewById(R.id.txt_WBNR);
        locationLayout = (LinearLayout)findViewById(R.id.linearL_DP);
        // Intent path: the record arrives as JSON in "PZ", so the page can be filled at once
        // without a network call.
        if(!fromPhotoPunchCard) {
            punchCardInfo = gson.fromJson(getIntent().getStringExtra("PZ"), PunchCardHistoryModel.PZDK.class);
            // An empty photo list hides the grid instead of showing an empty adapter.
            if(punchCardInfo.TPList.size() == 0){
                photoGridView.setVisibility(View.GONE);
            }else {
                final PhotoPunchCardInfoAdapter adapter = new PhotoPunchCardInfoAdapter(this, punchCardInfo.TPList);
                photoGridView.setAdapter(adapter);
            }
            // The title joins the "RQ" and "SJ" extras with a space, followed by a fixed suffix.
            titleText.setText(String.valueOf(getIntent().getStringExtra("RQ")+" "+getIntent().getStringExtra("SJ")+" 拍照打卡"));
            if (TextUtils.isEmpty(punchCardInfo.WBNR)) {
                remarkText.setVisibility(View.GONE);
            } else {
                // The four leading tabs indent the first line of the text.
                remarkText.setText(String.valueOf("\t\t\t\t" + punchCardInfo.WBNR));
            }
            // Visibility here depends on whether DPSJ is empty, while the text shown is DKDP.
            if (TextUtils.isEmpty(punchCardInfo.DPSJ)) {
                locationLayout.setVisibility(View.GONE);
            } else {
                locationText.setText(String.valueOf("\t\t\t\t" + punchCardInfo.DKDP));
            }
        }else {
            getSignData();
        }

        photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // `showBigImage` must run first, because it builds the `popupView` that the popup
                // constructor reads on the next line.
                showBigImage(position);
                SFPopupWindow bigImageWindow = new SFPopupWindow(PhotoPunchCardInfoActivity.this, popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,popupView.findViewById(R.id.pop_layout).getTop());
                //需要设置一下此参数，点击外边可消失
                bigImageWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
                // Dims the activity to 30% alpha while the popup is open; the dismiss listener
                // restores it to 1.0.
                SFFileUtil.backgroundAlpha(0.3f, PhotoPunchCardInfoActivity.this);
                bigImageWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        SFFileUtil.backgroundAlpha(1.0f, PhotoPunchCardInfoActivity.this);
                    }
                });
                bigImageWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        });
    }

    /**
     * Builds a fresh viewer for the current photo list and opens it at the tapped position. The
     * arrow tags hold the index to jump to, or null at either end. For example, with 3 photos and
     * position 0, previous is null and next is 1; at position 2, previous is 1 and next is null.
     */
    private void showBigImage(int position){
        popupView = LayoutInflater.from(this).inflate(R.layout.view_bigimg, null);
        pageText = (TextView)popupView.findViewById(R.id.page_text);
        final ViewPager pager = (ViewPager)popupView.findViewById(R.id.view_pager);
        previousImage = (ImageView)popupView.findViewById(R.id.imgPre);
        nextImage = (ImageView)popupView.findViewById(R.id.imgNext);
        previousImage.setTag(position > 0 ? position -1 : null);
        nextImage.setTag(position < punchCardInfo.TPList.size()-1 ? position + 1 : null);
        BigImgPageAdapter adapter = new BigImgPageAdapter(this,punchCardInfo.TPList);
        pager.setAdapter(adapter);
        pager.setCurrentItem(position);
        // The shared listener updates the `pageText`, `previousImage` and `nextImage` fields,
        // which this method has just pointed at the new popup's views.
        pager.addOnPageChangeListener(pageChangeListener);

        // The label is 1-based, so index 0 of 3 shows "1/3".
        pageText.setText(String.valueOf(position+1+"/"+punchCardInfo.TPList.size()));

        previousImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null tag means there is no page in that direction, so the tap does nothing.
                if(v.getTag() != null) {
                    pager.setCurrentItem((int)v.getTag());
                }
            }
        });
        nextImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getTag() != null) {
                    pager.setCurrentItem((int)v.getTag());
                }
            }
        });

    }

    /**
     * Recomputes the label and the arrow tags after every page change, whether from a swipe or an
     * arrow tap, using the same rule as `showBigImage`.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            pageText.setText(String.valueOf((position+1)+"/"+punchCardInfo.TPList.size()));
            previousImage.setTag(position > 0 ? position -1 : null);
            nextImage.setTag(position < punchCardInfo.TPList.size()-1 ? position + 1 : null);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Handles the back icon and the share text in the title bar. Sharing opens
     * `SharePhotoPunchCardInfoActivity` with the same "RQ" and "SJ" extras, and with the current
     * record re-serialized into "PZ" in the form this activity parses.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.imgBack) {
                PhotoPunchCardInfoActivity.this.finish();
            }else if(v.getId() == R.id.txtContent) {
                Intent intent = new Intent(PhotoPunchCardInfoActivity.this,SharePhotoPunchCardInfoActivity.class);
                intent.putExtra("RQ",getIntent().getStringExtra("RQ"));
                intent.putExtra("SJ",getIntent().getStringExtra("SJ"));
                intent.putExtra("PZ",gson.toJson(punchCardInfo));
                startActivity(intent);
            }
        }
    };

    /**
     * Reports the share outcome as a toast that includes the platform name; the start callback
     * does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            //分享开始的回调
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(PhotoPunchCardInfoActivity.this, platform + " 分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(PhotoPunchCardInfoActivity.this, platform + " 分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(PhotoPunchCardInfoActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Renders the title bar and the scroll view to bitmaps, then merges them into one image on the
     * WhiteSmoke background. That image is offered through the share panel for QQ, WeChat and
     * WeChat Moments. After the panel opens, the points prompt is removed.
     */
    private void shareScreenshot() {
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        bitmaps.add(SFBitMapUtil.createViewBitmap(titleLayout));
        bitmaps.add(SFBitMapUtil.createViewBitmap(scrollView));
        Bitmap bitmap = SFBitMapUtil.combineBitmap(bitmaps, this, ContextCompat.getColor(this, R.color.bg_WhiteSmoke));
        new ShareAction(this)
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(new UMImage(this, bitmap))
                .setCallback(shareListener)
                .open();
        DialogUtil.removeDialog(promptView);
    }

    /**
     * Requests the record by `punchCardId` through `SFAccessQueue`. Both callbacks remove the
     * loading dialog before doing anything else.
     */
    public void getSignData() {
        String params = "guid=" + this.getGUID() + "&method=3252&iDKID=" + punchCardId;
        SFAccessQueue.getInstance().setOnJsonCall(this, params, "", true, true, new ISFDataListener() {
                    public void handleSignData(JSONObject jd) {
                        DialogUtil.removeDialog(PhotoPunchCardInfoActivity.this);
                        try {
                            // Parses the first element of the "Value" array. If the array is
                            // missing or the parse fails, the exception is caught below and a
                            // load-error toast is shown.
                            PunchCardHistoryModel.PZDK punchCardHistoryObjectModel = gson.fromJson(jd.optJSONArray("Value").optString(0), PunchCardHistoryModel.PZDK.class);
                            // Assigning the field here lets the photo viewer and the share button
                            // use the fetched record.
                            punchCardInfo = punchCardHistoryObjectModel;
                            if(punchCardHistoryObjectModel.TPList.size() == 0){
                                photoGridView.setVisibility(View.GONE);
                            }else {
                                final PhotoPunchCardInfoAdapter adapter = new PhotoPunchCardInfoAdapter(PhotoPunchCardInfoActivity.this, punchCardHistoryObjectModel.TPList);
                                photoGridView.setAdapter(adapter);
                            }
                            // For a record from today, the title uses the five characters of DKSJ
                            // after its first eleven. For any other day, it reformats the
                            // yyyy-MM-dd part as month and day.
                            if(SFDateUtil.isToday(punchCardHistoryObjectModel.DKSJ,"yyyy-MM-dd")){
                                titleText.setText(String.valueOf("今天 " + punchCardHistoryObjectModel.DKSJ.substring(11,16)+" 拍照打卡"));
                            }else {
                                titleText.setText(String.valueOf(SFDateUtil.getStringByFormat(SFDateUtil.getDateByFormat(punchCardHistoryObjectModel.DKSJ,"yyyy-MM-dd"),"MM月dd") + "  拍照打卡"));
                            }

                            if (TextUtils.isEmpty(punchCardHistoryObjectModel.WBNR)) {
                                remarkText.setVisibility(View.GONE);
                            } else {
                                remarkText.setText(String.valueOf("\t\t\t\t" + punchCardHistoryObjectModel.WBNR));
                            }
                            if (TextUtils.isEmpty(punchCardHistoryObjectModel.DPSJ)) {
                                locationLayout.setVisibility(View.GONE);
                            } else {
                                locationText.setText(String.valueOf("\t\t\t\t" + punchCardHistoryObjectModel.DKDP));
                            }

                            shareUtil = new ShareUtil(PhotoPunchCardInfoActivity.this,"SFAnyhealthEE");
                            shareUtil.setStringValue("FHPDietExptimeDate",date);

                            // Selects the prompt from the points count. A count of 110 or 510
                            // shows a message with a fixed bonus breakdown. Any other positive
                            // count shows the count itself, so 50 gives "本次奖励积分: 50积分". A count of
                            // 0 shows only a share prompt, and a negative count shows no prompt.
                            if (integralCount == 110){
                                initPromptView("奖励积分到账通知","完成打卡\n本次奖励积分: 10积分\n连续打卡30天赠送积分：100积分");
                            }else if(integralCount == 510){
                                initPromptView("奖励积分到账通知","完成打卡\n本次奖励积分: 10积分\n连续打卡90天赠送积分：500积分");
                            }else if(integralCount >0) {
                                initPromptView("奖励积分到账通知","完成打卡\n本次奖励积分: "+integralCount+"积分");
                            }else if(integralCount == 0){
                                initPromptView("打卡成功\n\n立即分享给好友","");
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            toast(getResources().getString(R.string.Load_Error));
                        }
                    }

                    @Override
                    public void onSuccess(Object o) {
                        handleSignData((JSONObject) o);
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        DialogUtil.removeDialog(PhotoPunchCardInfoActivity.this);
                        toast(s);
                    }
                }
        );
    }

    /**
     * Shows a dialog with a title, a message, a close icon and a share button. The close icon only
     * removes the dialog, while the share button goes through the permission check before taking
     * the screenshot.
     */
    public void initPromptView(String strTitle, String strMessage) {
        promptView = LayoutInflater.from(this).inflate(R.layout.popupmenu_fhp_integral_prompt, null);
        TextView tvTitle = (TextView) promptView.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) promptView.findViewById(R.id.tvContent);
        ImageView imgCancel = (ImageView)promptView.findViewById(R.id.imgCancel);
        tvTitle.setText(strTitle);
        tvMessage.setText(strMessage);
        Button btnOK = (Button) promptView.findViewById(R.id.btnOK);
        btnOK.setText(R.string.Shares);
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(promptView);
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Android M on, sharing waits for permission request 8. If
                // `requestActivityPermission` returns true, the share runs at once; otherwise
                // `onRequestPermissionsResult` runs it later. Older versions share directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionsUtil.requestActivityPermission(PhotoPunchCardInfoActivity.this, 8)) {
                        shareScreenshot();
                    }
                }else {
                    shareScreenshot();
                }

            }
        });
        DialogUtil.showDialog(promptView);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before `setContentView` so that it affects the inflated layout.
        ThemeUtil.onActivityCreateSetTheme(this);
        int type = StatusBarUtil.statusBarLightMode(this);
        setContentView(R.layout.activity_photo_punch_card_info);
        // The status bar is recoloured only when `statusBarLightMode` returns a non-zero value.
        if(type != 0) {
            StatusBarUtil.setStatusBarColor(this, R.color.white, findViewById(R.id.relTitleLay));
        }
        gson = new Gson();
        fromPhotoPunchCard = getIntent().getBooleanExtra("PhotoPunchCardActivity",false);
        integralCount = getIntent().getIntExtra("JFSL",0);
        date = getIntent().getStringExtra("RQ");
        punchCardId = getIntent().getIntExtra("DKID",0);
        initViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Completes the share deferred by the prompt button, once `PermissionsUtil` reports the
        // request as granted.
        if (PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, "")) {

            shareScreenshot();

        }
    }

}
