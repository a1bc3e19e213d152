/*
 * Shows the detail of one health advice entry, identified by the sHFID extra of the starting
 * intent. initViews binds the views and then calls loadDetail, which shows a progress dialog and
 * requests the entry. When Result is true, the response fills the advice text, a formatted date,
 * the author line and a photo loaded with Glide. The dialog is removed on both success and
 * failure.
 */
package cn.lanroren.anyhealthee.modules.fhp_mg;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 我的健康建议详情
 */

public class FHPMyHealthAdviceXQActivity extends BaseActivity {
    private ImageView backButton, photoView;
    private TextView adviceView;
    private TextView timeView;
    private TextView authorView;
    private TextView titleView;
    /**
     * When the sHFID extra is absent this is null, and string concatenation then sends the text
     * "null" as sHFID.
     */
    private String adviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        int i = StatusBarUtil.statusBarLightMode(this);
        setContentView(R.layout.activity_fhp_myhealthadvicexq);

        if (i != 0) {
            StatusBarUtil.setStatusBarColor(this, R.color.white, findViewById(R.id.relTitleLay));
        }
        initViews();
    }

    private void initViews() {
        // adviceId must be read before loadDetail builds the request at the end of this method.
        adviceId = this.getIntent().getStringExtra("sHFID");
        backButton = (ImageView) findViewById(R.id.imgBack);
        photoView = (ImageView) findViewById(R.id.imgPhoto);
        titleView = (TextView) findViewById(R.id.txtTitle);
        adviceView = (TextView) findViewById(R.id.tvJKYJ);
        timeView = (TextView) findViewById(R.id.tvCLSJ);
        authorView = (TextView) findViewById(R.id.tvYHXM);
        backButton.setOnClickListener(backClickListener);
        titleView.setText(R.string.FHP_My_Health_Advice);
        loadDetail();

    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imgBack) {
                FHPMyHealthAdviceXQActivity.this.finish();
            }
        }
    };

    private void loadDetail() {
        DialogUtil.showProgressDialog(FHPMyHealthAdviceXQActivity.this, R.anim.progress_circular, getResources().getString(R.string.Loading));

        String jsonStr = "method=2043" +
                "&guid=" + getGUID() +
                "&sHFID=" + adviceId;

        SFAccessQueue.getInstance().setOnJsonCall(FHPMyHealthAdviceXQActivity.this, jsonStr, "", true, true, new ISFDataListener() {
            public void handleResponse(JSONObject json) {
                DialogUtil.removeDialog(FHPMyHealthAdviceXQActivity.this);
                try {
                    // When Result is false the views keep their layout contents and no photo is
                    // loaded.
                    if (json.getBoolean("Result")) {
                        adviceView.setText(json.getString("HFJY"));
                        // HFSJ is formatted by the same rule as the list screen: characters 0-3,
                        // 5-6 and 8-9 become year, month and day, so HFSJ needs at least ten
                        // characters.
                        timeView.setText(json.getString("HFSJ").substring(0, 4) + "年" + json.getString("HFSJ").substring(5, 7) + "月" + json.getString("HFSJ").substring(8, 10) + "日");

                        authorView.setText("制定者：" + json.getString("YHXM"));
                        // The advice text is made visible only after a successful Result.
                        adviceView.setVisibility(View.VISIBLE);

                        // A missing PHOTO gives an empty id, so the URL still ends in "?id=".
                        String url = Constant.Photo_URL + "?id=" + json.optString("PHOTO", "");
                        // Glide is given the application context, so the image load is not tied to
                        // this activity's lifecycle; DiskCacheStrategy.SOURCE keeps the downloaded
                        // source image in the disk cache.
                        Glide.with(getApplicationContext())
                                .load(url)
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .crossFade()
                                .into(photoView);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Object o) {
                handleResponse((JSONObject) o);
            }

            @Override
            public void onFailure(int i, String s) {
                DialogUtil.removeDialog(FHPMyHealthAdviceXQActivity.this);
                toast(s);
            }
        });
    }

}
