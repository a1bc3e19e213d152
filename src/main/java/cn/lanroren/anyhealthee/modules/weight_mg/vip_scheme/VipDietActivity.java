/*
 * Shows the recommended meals for one date, given in the dtCJRQ extra, on three tab pages.
 * onCreate builds the tabs and fragments, then loadIntentData requests method 3811 for that date;
 * onNewIntent repeats the load when a new date arrives. setHandler stores one Handler for each of
 * the meal codes 1, 3 and 5. A successful reply is pushed to every stored handler through
 * sendData, and the five SSCB arrays are flattened into ssList for the nutrient analysis screen.
 * The analysis button is enabled only after a reply whose Result is true.
 */
package cn.lanroren.anyhealthee.modules.weight_mg.vip_scheme;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.BasePageAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.me.diet_exercise.TrophicAnalysisActivity;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
* VIP–预览推荐（查看指定日期的推荐情况）
* */
public class VipDietActivity extends BaseActivity {
    private TabLayout tabs; //选项卡（当做组件）
    private ViewPager viewPager; //选项卡页面（当做组件）
    private List<String> tabTitles = new ArrayList<>(); //选项卡标题
    private List<Fragment> fragments = new ArrayList<>(); //选项卡对应的fragment
    private BasePageAdapter pageAdapter;
    private Handler breakfastHandler; //fragment_breakfast的界面控制权
    private Handler lunchHandler; //fragment_lunch的界面控制权
    private Handler supperHandler; //fragment_supper的界面控制权
    private JSONArray sscb1Array; //早餐食品
    private JSONArray sscb2Array; //早加餐
    private JSONArray sscb3Array; //午餐食品
    private JSONArray sscb4Array; //午加餐
    private JSONArray sscb5Array; //晚餐食品
    private TextView remainingView; //显示TJRL的热量
    private Button btnAnalysis; //推荐摄入营养素分析按钮
    public String dtCJRQ; //推荐日期
    /**
     * Kept so that the whole reply, not only the parsed arrays, goes to each fragment in msg.obj.
     */
    private JSONObject responseObject; //用于保存如后餐点都能够使用的服务器返回的结果
    /**
     * Holds meal,CPID,SSSL entries separated by semicolons and built by appendItems.
     */
    private String ssList = ""; //推荐的食品列表
    Fragment breakfastFragment = null;
    Fragment lunchFragment = null;
    Fragment supperFragment = null;

    /**
     * OnClick_Listener
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.txtContent) {
                gotoActivity(VipDietHistoryActivity.class);
            } else if (v.getId() == R.id.btnTJYYFX) {
                Intent intent = new Intent(VipDietActivity.this, TrophicAnalysisActivity.class);
                // Sends the list built in handleResponse; it is empty until a reply has been
                // handled.
                intent.putExtra("SSLIST", ssList);
                intent.putExtra("Title", "推荐摄入营养素分析");
                startActivity(intent);
            }
        }
    };

    /**
     * Send_Data
     */
    private void sendData(Handler handler) {
        // A null handler means no page has registered for that meal yet, so its data is not sent.
        if (handler != null) {
            Message msg = handler.obtainMessage();
            Bundle bundle = new Bundle();
            // Each message carries the date in its Bundle, the reply in obj, and code 1 in what.
            bundle.putString("dtCJRQ", dtCJRQ);
            msg.obj = responseObject;
            msg.setData(bundle);
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(VipDietActivity.this);
        setContentView(R.layout.activity_vipdiet);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        initViews();
        loadIntentData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so loadIntentData reads the new date and not the one from the
        // first launch.
        setIntent(intent);
        loadIntentData();
    }

    //保存不同子视图的handler，便于分发数据
    public void setHandler(Handler handler, int meal) {
        // Only codes 1, 3 and 5 are stored; these match the SSCB1, SSCB3 and SSCB5 numbering, and
        // any other code is ignored.
        switch (meal) {
            case 1:
                breakfastHandler = handler;
                break;
            case 3:
                lunchHandler = handler;
                break;
            case 5:
                supperHandler = handler;
                break;
            default:
                break;
        }
    }

    /**
     * Append_Items
     */
    private void appendItems(JSONArray jsonArray, String sskb) {
        // A missing array adds nothing. Each entry appends one triple: sskb 3 with CPID 7 and SSSL
        // 2 adds "3,7,2;".
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                ssList += (sskb + "," + object.optString("CPID") + "," + object.optString("SSSL") + ";");
            }
        }
    }

    /**
     * 读取推荐日期并请求数据
     */
    private void loadIntentData() {
        // Cleared first because appendItems only appends; without this, a load through onNewIntent
        // would stack the new date's foods onto the old list.
        ssList = "";
        dtCJRQ = getIntent().getStringExtra("dtCJRQ");
        requestData();
    }

    /**
     * Init_Views
     */
    private void initViews() {
        ImageView backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);

        TextView historyButton = (TextView) findViewById(R.id.txtContent);
        remainingView = (TextView) findViewById(R.id.txtSRRLYS);
        historyButton.setOnClickListener(clickListener);

        btnAnalysis = (Button) findViewById(R.id.btnTJYYFX);
        btnAnalysis.setOnClickListener(clickListener);

        setupTabs();
    }

    /**
     * 填充选项卡
     */
    private void setupTabs() {
        tabs = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.vPager);

        tabTitles.add("早餐");
        tabTitles.add("午餐");
        tabTitles.add("晚餐");

        tabs.addTab(tabs.newTab().setText(tabTitles.get(0)));
        tabs.addTab(tabs.newTab().setText(tabTitles.get(1)));
        tabs.addTab(tabs.newTab().setText(tabTitles.get(2)));
        tabs.setPadding(0, 0, 0, 2);

        breakfastFragment = new BreakfastFragment();
        fragments.add(breakfastFragment);

        lunchFragment = new LunchFragment();
        fragments.add(lunchFragment);

        supperFragment = new SupperFragment();
        fragments.add(supperFragment);

        pageAdapter = new BasePageAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pageAdapter);
        tabs.setupWithViewPager(viewPager);
        // A limit of 2 keeps all three fragments alive whichever page is selected.
        viewPager.setOffscreenPageLimit(2);
    }

    /**
     * HTTP请求推荐
     */
    private void requestData() {
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        String param = "method=3811&guid=" + getGUID() + "&dtCJRQ=" + dtCJRQ;
        SFAccessQueue.getInstance().setOnJsonCall(this, param, "3811", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object response) {
                handleResponse(((JSONObject) response));
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DialogUtil.removeDialog(VipDietActivity.this);
                btnAnalysis.setEnabled(false);
                toast(msg);
            }

            public void handleResponse(JSONObject object) {
                DialogUtil.removeDialog(VipDietActivity.this);
                responseObject = object;
                // Disabled at the start so a reply whose Result is false leaves analysis off.
                btnAnalysis.setEnabled(false);
                if (object.optBoolean("Result")) {
                    remainingView.setText(object.optString("TJRL"));
                    sscb1Array = object.optJSONArray("SSCB1");
                    sscb2Array = object.optJSONArray("SSCB2");
                    sscb3Array = object.optJSONArray("SSCB3");
                    sscb4Array = object.optJSONArray("SSCB4");
                    sscb5Array = object.optJSONArray("SSCB5");
                    appendItems(sscb1Array, "1");
                    appendItems(sscb2Array, "2");
                    appendItems(sscb3Array, "3");
                    appendItems(sscb4Array, "4");
                    appendItems(sscb5Array, "5");
                    if (!TextUtils.isEmpty(ssList)) {
                        // Drops the trailing semicolon, so "1,7,2;3,9,1;" becomes "1,7,2;3,9,1".
                        // The emptiness check matters because substring with an end of -1 would
                        // throw.
                        ssList = ssList.substring(0, ssList.length() - 1);
                    }
                    /* 到此已经取得了：
                    * 1. 用户推荐的日期（dtCJRQ）
                    * 2. 热量（TJRL，显示在remainingView）
                    * 3. 用户早午晚三餐的推荐食品
                    * 4. 三餐的推荐食品列表（ssList,后续用来做营养成分分析）
                    * */

                    sendData(breakfastHandler);
                    sendData(lunchHandler);
                    sendData(supperHandler);
                    // Enabled only after all three meal pages have been sent the data.
                    btnAnalysis.setEnabled(true);
                }
            }
        });
    }
}
