/*
 * Shows a full-screen advert image with a countdown skip label, then opens MainActivity. The image
 * is fetched using the "MID" extra. Tapping it parses the JSON in the "ACT" extra and, when act is
 * "url", opens that page in WebViewActivity instead. A Runnable that reposts itself on a Handler
 * drives the countdown, and each way of leaving removes it first so only one screen opens.
 */
package cn.lanroren.anyhealthee.sys;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.MainActivity;
import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.web.WebViewActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvActivity extends BaseActivity {
    private ImageView adImage;
    private TextView skipText;
    /**
     * Tick counter advanced by the runnable; nTime sets how long the countdown lasts.
     */
    private int i = 0;
    private int nTime = 15;
    private final Handler handler = new Handler();
    /**
     * The first run, posted at once, raises i to 1, shows 13 and leaves i at 2. Each later run,
     * one second apart, shows one less, so the 14th run shows 0, reaches i == 15 and opens
     * MainActivity about 13 seconds after the start.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (i < 1) {
                    ++i;
                }
                if(i <= nTime-1){
                    skipText.setText(String.valueOf("跳过\n"+Integer.toString(nTime-1-i++)+"秒"));
                }
                if (i == nTime) {
                    gotoActivity(MainActivity.class);
                    AdvActivity.this.finish();
                } else {
                    handler.postDelayed(this, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adv);
        adImage = (ImageView) findViewById(R.id.imgADS);
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String radStr = getIntent().getStringExtra("ACT");
                if (!TextUtils.isEmpty(radStr)) {
                    try {
                        JSONObject jsonObject = new JSONObject(radStr);
                        // A missing "act" throws a JSONException that is caught below; any act
                        // other than "url" leaves the countdown running.
                        if (jsonObject.get("act").equals("url")) {
                            Intent intent = new Intent(AdvActivity.this, WebViewActivity.class);
                            intent.putExtra("url", jsonObject.getString("url"));
                            intent.putExtra("backTMain", true);
                            // Removing the callback first keeps the countdown from also opening
                            // MainActivity.
                            handler.removeCallbacks(runnable);
                            startActivity(intent);
                            AdvActivity.this.finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        });
        skipText = (TextView) findViewById(R.id.txtSkip);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.removeCallbacks(runnable);
                gotoActivity(MainActivity.class);
                AdvActivity.this.finish();
            }
        });

        // The image URL is Media_URL plus the "MID" extra as the id parameter;
        // DiskCacheStrategy.SOURCE keeps the downloaded source data on disk.
        Glide.with(getApplicationContext()).load(Constant.Media_URL + "?id=" + getIntent().getStringExtra("MID")).asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(adImage);

        // Runs the first tick right away; every later tick is rescheduled from inside the
        // runnable.
        handler.post(runnable);

        // 设置透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the pending tick so it cannot start MainActivity after this screen is gone.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
