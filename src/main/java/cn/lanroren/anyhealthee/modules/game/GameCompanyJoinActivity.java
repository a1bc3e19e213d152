/*
 * Lets the user pick one of their own teams to join a game identified by the iBSID extra.
 * initViews requests the team list with method 3211. loadGames keeps only teams created by the
 * user that have a nonzero unit number. Tapping a row makes it the only checked item and stores
 * its id, and the join button sends method 3108 with both ids through joinGame. The close button,
 * the back key and a successful join all go through finishWithResult, which returns RESULT_OK with
 * IsRefresh saying whether a join succeeded.
 */
package cn.lanroren.anyhealthee.modules.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.GameCompanyGreateAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.model.RGameItem;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//跑团加入的
public class GameCompanyJoinActivity extends BaseActivity {
    //组件声明
    private ImageView closeButton;
    private TextView emptyView;
    private Button joinButton;
    private XRecyclerView recyclerView;
    private GameCompanyGreateAdapter adapter;
    private List<RGameItem> gameItems = new ArrayList<>();//可加入的跑团列表

    //变量声明
    private String requestUrl;
    /**
     * Read once in onCreate; it is 0 when the launching intent lacks iBSID.
     */
    private int bsId;//比赛ID
    /**
     * Meaningful only once gameSelected is true, and it keeps the last row tapped.
     */
    private int selectedGameId;//选中的跑团ID
    /**
     * Set by the first row tap and never reset, so the join button stays enabled from then on.
     */
    private boolean gameSelected = false;//跑团是否选中
    /**
     * Becomes true only in joinGame's success callback, so closing or pressing back reports false.
     */
    private boolean joinSucceeded = false;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.llGame) {
                // Single selection: the row whose index equals the tag is checked and every other
                // row is unchecked. Example: tag "2" in a list of four leaves rows 0, 1 and 3
                // unchecked, checks row 2 and stores row 2's GPID.
                for (int i = 0; i < gameItems.size(); i++) {
                    if (i == Integer.parseInt(v.getTag().toString())) {
                        gameItems.get(i).setbChecked(true);
                        selectedGameId = gameItems.get(i).getiGPID();
                        gameSelected = true;
                    } else {
                        gameItems.get(i).setbChecked(false);
                    }
                }
                adapter.notifyDataSetChanged();
            } else if (v.getId() == R.id.imgClose) {
                finishWithResult();
            } else if (v.getId() == R.id.btnJionGame) {
                if (gameSelected) {
                    // Joins game bsId with the selected team; method 3108 carries both ids.
                    requestUrl = "method=3108&guid=" + getGUID() + "&iBSID=" + bsId + "&iGPID=" + selectedGameId;
                    joinGame(requestUrl);
                } else {
                    toast("请先选择跑团");
                }
            }
        }
    };

    private void loadGames(String url) {
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object e) {
                onResult((JSONObject) e);
            }

            @Override
            public void onFailure(int i, String s) {
                DialogUtil.removeDialog(GameCompanyJoinActivity.this);
                toast(s);
                // The adapter is created even on failure so the empty view can appear over the
                // empty list.
                if (adapter == null) {
                    adapter = new GameCompanyGreateAdapter(GameCompanyJoinActivity.this, gameItems, clickListener);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setEmptyView(emptyView);
                }
            }

            public void onResult(JSONObject e) {
                DialogUtil.removeDialog(GameCompanyJoinActivity.this);
                try {
                    // The Result flag is not read. A reply without Value throws JSONException, and
                    // the catch still attaches the adapter.
                    JSONArray jsonArray = e.getJSONArray("Value");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            RGameItem rGameItem = new RGameItem();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // A team must pass both checks: SELF must be true and DWBH non-zero.
                            // optInt yields 0 when DWBH is missing, so teams without a unit number
                            // are dropped.
                            if (jsonObject.optBoolean("SELF")) {//只添加本人创建的跑团
                                if (jsonObject.optInt("DWBH") != 0) {//只添加有单位编号的跑团
                                    rGameItem.setbSELF(jsonObject.optBoolean("SELF", false));//是否本人创建
                                    rGameItem.setbJRYZ(jsonObject.optBoolean("JRYZ", false));
                                    rGameItem.setbRZBZ(jsonObject.optBoolean("RZBZ", false));//是否需要认证标志
                                    rGameItem.setiGPID(jsonObject.optInt("GPID", 0));//跑团ID
                                    rGameItem.setiDWBH(jsonObject.optInt("DWBH", 0));//单位编号
                                    // CYSL defaults to 1 when missing, while the other numeric
                                    // fields default to 0.
                                    rGameItem.setiCYSL(jsonObject.optInt("CYSL", 1));//参与数量
                                    rGameItem.setiFLAG(jsonObject.optInt("FLAG", 0));//跑团状态
                                    rGameItem.setiSLXZ(jsonObject.optInt("SLXZ", 0));
                                    rGameItem.setsGNAME(jsonObject.optString("GNAME", ""));//跑团名称
                                    rGameItem.setsKHNC(jsonObject.optString("KHNC", ""));//客户昵称，即跑团创建人
                                    rGameItem.setsGDESC(jsonObject.optString("GDESC", ""));//跑团分享语
                                    rGameItem.setsICON(jsonObject.optString("ICON", ""));//跑团图标
                                    rGameItem.setsDWMC(jsonObject.optString("DWMC", ""));//单位名称
                                    rGameItem.setbChecked(false);
                                    gameItems.add(rGameItem);
                                }
                            }
                        }
                    }
                    if (adapter == null) {
                        adapter = new GameCompanyGreateAdapter(GameCompanyJoinActivity.this, gameItems, clickListener);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setEmptyView(emptyView);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // The join button is made visible only when at least one team passed the
                    // filters; otherwise its visibility is whatever the layout sets.
                    if (!gameItems.isEmpty()) {
                        joinButton.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    if (adapter == null) {
                        adapter = new GameCompanyGreateAdapter(GameCompanyJoinActivity.this, gameItems, clickListener);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setEmptyView(emptyView);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.imgClose);
        emptyView = (TextView) findViewById(R.id.tvEmpty);
        joinButton = (Button) findViewById(R.id.btnJionGame);
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);

        closeButton.setOnClickListener(clickListener);
        joinButton.setOnClickListener(clickListener);

        LinearLayoutManager layoutManage = new LinearLayoutManager(this);
        layoutManage.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManage);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        recyclerView.setPullRefreshEnabled(false);
        // Refresh and load-more are both disabled, because the whole list comes from one request.
        recyclerView.setLoadingMoreEnabled(false);

        requestUrl = "method=3211&guid=" + getGUID();
        loadGames(requestUrl);
    }

    //加入跑团
    private void joinGame(String url) {
        DialogUtil.showProgressDialog(GameCompanyJoinActivity.this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object e) {
                onResult((JSONObject) e);
            }

            @Override
            public void onFailure(int i, String s) {
                DialogUtil.removeDialog(GameCompanyJoinActivity.this);
                toast(s);
            }

            public void onResult(JSONObject e) {
                DialogUtil.removeDialog(GameCompanyJoinActivity.this);
                // Any reply delivered to onSuccess counts as a join: it sets joinSucceeded and
                // closes the screen.
                toast("参赛成功");
                joinSucceeded = true;
                finishWithResult();
            }
        });
    }

    private void finishWithResult() {
        // Reuses the launching intent, so its extras such as iBSID go back along with IsRefresh.
        // The result is RESULT_OK even when nothing was joined, so the caller has to read
        // IsRefresh.
        Intent intent = getIntent();
        intent.putExtra("IsRefresh", joinSucceeded);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_gamecompanyjoin);
        if (StatusBarUtil.getSysType(GameCompanyJoinActivity.this) != 0) {
            //关键代码实现透明
            StatusBarUtil.transparencyBar(GameCompanyJoinActivity.this, findViewById(R.id.relTitleLay), true);
            //设置浅色状态栏
            StatusBarUtil.statusBarLightMode(this);
        }
        // The game id must be read before initViews, because join requests built later use it.
        bsId = getIntent().getIntExtra("iBSID", 0);
        initViews();
    }

    /**
     * Back goes through finishWithResult so the caller always gets IsRefresh. Other keys get
     * the superclass result.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
