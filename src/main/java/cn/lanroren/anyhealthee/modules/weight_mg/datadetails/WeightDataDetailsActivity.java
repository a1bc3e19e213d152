/*
 * Shows the signed-in user's body-composition measurements as one tab per metric. onCreate reads
 * gender and birthday from the "SFAnyhealthEE" preferences, sets up the views, then loadData sends
 * request 3327. On success, handleResult copies each Key/Value pair of the response's "Value"
 * array into one Bundle, together with gender and age. If that Bundle has a nonzero WEI, nine
 * fragments are created, each receives the same Bundle, and they are placed in a TabLayout linked
 * to a non-swiping pager; otherwise the no-data layout is shown. The history link opens the
 * history screen at the selected tab, or at 0 before any tabs exist.
 */
package cn.lanroren.anyhealthee.modules.weight_mg.datadetails;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.HistoricaltrendPageAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.modules.weight_mg.WeightDataHistoryActivity;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.SFNoScrollViewPager;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据详情
 */
public class WeightDataDetailsActivity extends BaseActivity {
    /**
     * Holds this activity so the anonymous network listener can show and remove the dialog without
     * qualifying the outer class.
     */
    private Context context;

    private LinearLayout dataLayout;
    private LinearLayout noDataLayout;

    private TextView titleView;
    private TextView historyView;
    private ImageView backButton;
    private RelativeLayout titleLayout;

    /**
     * The nine fragment fields stay null until createFragments runs on the data path, so every
     * setArguments call and setupTabs must come after it.
     */
    private Fragment bmiFragment;
    private Fragment bmrFragment;
    private Fragment boneFragment;
    private Fragment pbfFragment;
    private Fragment pbwFragment;
    private Fragment scfFragment;
    private Fragment slmFragment;
    private Fragment weiFragment;
    private Fragment vlFragment;

    private SFNoScrollViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Parallel lists filled by setupTabs: the title at index i belongs to the fragment at index i,
     * and the adapter receives both. Nothing clears them, so they hold nine entries only while
     * setupTabs runs once per activity.
     */
    private List<String> tabTitles = new ArrayList<>();
    private List<Fragment> tabFragments = new ArrayList<>();

    /**
     * One Bundle shared by all nine fragments; it holds KHXB and AGE as ints and every server Key
     * as a double.
     */
    private Bundle args;

    private int gender;     // 男女
    private int age;        // 年龄

    private ShareUtil shareUtil;
    private ShareUtil preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_weight_data_details);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        preferences = new ShareUtil(this, "SFAnyhealthEE");
        context = this;
        //获取保存的本地配置信息
        shareUtil = new ShareUtil(context, "SFAnyhealthEE");

        // Gender and age are read before loadData because handleResult copies them into args.
        gender = shareUtil.getIntValue("khxb", 0);
        String birthday = shareUtil.getStringValue("birthDay", "");
        age = SFDateUtil.getAge(birthday);

        // The order matters: bindListeners needs the views found by initViews, and the loadData
        // callbacks toggle dataLayout, noDataLayout, titleLayout and historyView.
        initViews();
        bindListeners();
        loadData();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(R.string.data_details);

        backButton = (ImageView) findViewById(R.id.imgBack);

        historyView = (TextView) findViewById(R.id.txtContent);
        historyView.setText(R.string.history_trend);

        dataLayout = (LinearLayout) findViewById(R.id.linearL_Data);

        noDataLayout = (LinearLayout) findViewById(R.id.linearL_NoData);

        titleLayout = (RelativeLayout) findViewById(R.id.relTitleLay);
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        historyView.setOnClickListener(clickListener);
    }

    /**
     * One listener serves both the back arrow and the history link and tells them apart by view
     * id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.txtContent) {      // 历史数据
                Intent intent = new Intent(WeightDataDetailsActivity.this, WeightDataHistoryActivity.class);
                // tabLayout is assigned only in setupTabs, which runs only when a nonzero weight
                // arrives. Before the response, or when there is no data, the history screen
                // therefore opens at tab 0.
                intent.putExtra("SelectedTabPosition", tabLayout != null ? tabLayout.getSelectedTabPosition() : 0);
                startActivity(intent);
            }
        }
    };

    /**
     * 请求数据
     */
    private void loadData() {
        // This dialog is removed either in onFailure or in the finally block of handleResult, so
        // every outcome of the request closes it.
        DialogUtil.showProgressDialog(context, R.anim.progress_circular, getResources().getString(R.string.Loading));

        String guid = getGUID();
        String sType = "物理检查";
        String sSubject = "体成分";
        // The request sends method 3327 with the user's GUID and two fixed Chinese literals as
        // type and subject.
        String parms = "method=3327&guid=" + guid + "&sType=" + sType + "&sSubject=" + sSubject;

        SFAccessQueue queue = SFAccessQueue.getInstance();
        queue.setOnJsonCall(context, parms, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                handleResult((JSONObject) data);
            }

            @Override
            public void onFailure(int errNo, String errMsg) {
                DialogUtil.removeDialog(context);
                toast(errMsg);
            }

            public void handleResult(JSONObject data) {
                try {
                    // getJSONArray throws if "Value" is missing or not an array. The catch then
                    // shows the no-data layout, and the dialog is still removed.
                    JSONArray jsonArray = data.getJSONArray("Value");
                    args = new Bundle();
                    args.putInt("KHXB", gender);
                    args.putInt("AGE", age);

                    // Each entry is stored under its own Key. For example,
                    // {"Key":"WEI","Value":65.2} makes args.getDouble("WEI") return 65.2. A
                    // missing or non-numeric Value stores 0.0, and a repeated Key overwrites the
                    // earlier value.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String key = object.optString("Key");
                        double value = object.optDouble("Value", 0.0);
                        args.putDouble(key, value);
                    }
                    // getDouble returns 0.0 for an absent key, so a response without WEI and one
                    // with WEI 0 both take the no-data branch.
                    if (args.getDouble("WEI") != 0) {
                        createFragments();

                        weiFragment.setArguments(args);
                        bmiFragment.setArguments(args);
                        bmrFragment.setArguments(args);
                        pbfFragment.setArguments(args);
                        pbwFragment.setArguments(args);
                        slmFragment.setArguments(args);
                        boneFragment.setArguments(args);
                        scfFragment.setArguments(args);
                        vlFragment.setArguments(args);

                        // setupTabs reads the fragment fields, so it has to follow
                        // createFragments.
                        setupTabs();

                        dataLayout.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);
                    } else {
                        dataLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);

                        // Only this branch recolors the title bar and hides the history link. The
                        // JSONException path swaps the layouts but leaves both unchanged.
                        titleLayout.setBackgroundResource(R.color.bg_LimeGreen);
                        historyView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dataLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                } finally {
                    // The finally block removes the dialog on success, on the no-data branch and
                    // after a JSON error.
                    DialogUtil.removeDialog(context);
                }
            }
        });
    }

    /**
     * 数据存在时创建Fragment
     */
    private void createFragments() {
        // Each call creates fresh instances, replacing any earlier ones held in the fields.
        bmiFragment = new BMIFragment();
        bmrFragment = new BMRFragment();
        boneFragment = new BoneFragment();
        pbfFragment = new PBFFragment();
        pbwFragment = new PBWFragment();
        scfFragment = new SCFFragment();
        slmFragment = new SLMFragment();
        weiFragment = new WEIFragment();
        vlFragment = new VLFragment();
    }

    /**
     * 设置Tab
     */
    private void setupTabs() {
        // These views are looked up here rather than in initViews because only the data path uses
        // them.
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (SFNoScrollViewPager) findViewById(R.id.vPager);

        tabTitles.add("体重");
        tabTitles.add("BMI");
        tabTitles.add("基础代谢率");
        tabTitles.add("体脂率");
        tabTitles.add("水含量");
        tabTitles.add("肌肉量");
        tabTitles.add("骨量");
        tabTitles.add("皮下脂肪");
        tabTitles.add("内脏脂肪水平");

        // The fragment order matches tabTitles: weight, BMI, basal metabolic rate, body fat,
        // water, muscle, bone, subcutaneous fat, visceral fat level.
        tabFragments.add(weiFragment);
        tabFragments.add(bmiFragment);
        tabFragments.add(bmrFragment);
        tabFragments.add(pbfFragment);
        tabFragments.add(pbwFragment);
        tabFragments.add(slmFragment);
        tabFragments.add(boneFragment);
        tabFragments.add(scfFragment);
        tabFragments.add(vlFragment);

        tabLayout.setPadding(0, 0, 0, 2);

        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(0)));

        // The adapter gets the fragment and title lists, and setupWithViewPager ties tab selection
        // to the pager pages.
        HistoricaltrendPageAdapter adapter = new HistoricaltrendPageAdapter(getSupportFragmentManager(), tabFragments, tabTitles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }
}
