/*
 * Shows a paged ranking for one game, identified by the iBSID extra and fetched with method 3111
 * ten rows at a time, with bTodayStep set. initView requests page one at once. After a one-second
 * delay, load-more asks for the next page starting at items.size(). loadRanking appends the parsed
 * rows to the shared items list that backs the adapter. The isMyGame extra chooses which fields
 * each row takes: UID, KHNC and related values, or GPID, GNAME and ICON.
 */
package cn.lanroren.anyhealthee.modules.game;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.GameRankingAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.model.GamePlayItem;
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

public class GameRankingActivity extends BaseActivity {
    private ImageView backButton;
    private TextView titleView;
    private XRecyclerView recyclerView;
    private GameRankingAdapter adapter;
    private String requestUrl;
    private List<GamePlayItem> items = new ArrayList<>();
    private int bsId;
    /**
     * Read from the iBSXM extra with a fallback of 1. It is used as the default when a row has no
     * BSXM.
     */
    private int bsXm;
    /**
     * Boxed, but always set from getBooleanExtra in onCreate, so it is not null once initView
     * runs.
     */
    private Boolean isMyGame;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_gameranking);
        if (StatusBarUtil.getSysType(this)!=0){
            StatusBarUtil.transparencyBar(this,findViewById(R.id.relTitleLay),true);
            StatusBarUtil.statusBarLightMode(this);//白底黑字系统状态栏
        }
        bsId = this.getIntent().getIntExtra("iBSID", 0);
        bsXm=this.getIntent().getIntExtra("iBSXM", 1);
        isMyGame = this.getIntent().getBooleanExtra("isMyGame", false);
        initView();
    }

    public void initView() {
        backButton = (ImageView) findViewById(R.id.imgBack);
        titleView = (TextView) findViewById(R.id.txtTitle);
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        backButton.setOnClickListener(backClickListener);
        titleView.setText(R.string.Game_Ranked_Match);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // 设置下拉刷新样式（会有多重样式选择)
        recyclerView.setRefreshProgressStyle(22);
        // 设置加载更多样式
        recyclerView.setLoadingMoreProgressStyle(7);
        // 设置下拉刷新箭头
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // 执行加载更多的具体操作
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Continues from the number of rows already held. The list is never
                        // cleared on this screen, so no stale-response check is needed.
                        requestUrl = "method=3111" + "&guid=" + getGUID() + "&bTodayStep=true" + "&iBSID=" + bsId + "&startRowIndex=" + items.size() + "&maximumRows=10";
                        // The load-more state is completed when the response arrives.
                        loadRanking(requestUrl, false);
                    }
                }, 1000);
            }
        });
        // Page one is loaded from onCreate through initView, not from onResume, so returning to
        // this screen does not reload the ranking.
        requestUrl = "method=3111" + "&guid=" + getGUID() + "&bTodayStep=true" + "&iBSID=" + bsId + "&startRowIndex=0" + "&maximumRows=10";
        loadRanking(requestUrl, true);
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            }
        }
    };

    private void loadRanking(String requestUrl, boolean is1stPage) {
        if (is1stPage) {
            DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        }
        SFAccessQueue.getInstance().setOnJsonCall(this, requestUrl, "", true, true, new ISFDataListener() {

            @Override
            public void onSuccess(Object o) {
                parseResult((JSONObject) o);
            }

            public void parseResult(JSONObject json) {
                // Removing the dialog is also called for later pages, where none was shown.
                DialogUtil.removeDialog(GameRankingActivity.this);
                recyclerView.loadMoreComplete();
                try {
                    // The same Value array is read either way; only the set of fields copied into
                    // each item differs.
                    if (isMyGame) {
                        JSONArray jsonArray = json.getJSONArray("Value");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                GamePlayItem item = new GamePlayItem();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                item.setsUID(jsonObject.optString("UID", ""));
                                item.setsKHNC(jsonObject.optString("KHNC", ""));
                                item.setSELF(jsonObject.optBoolean("SELF", false));
                                item.setFQRBZ(jsonObject.optBoolean("FQRBZ", false));
                                item.setiBSDF(jsonObject.optInt("BSDF", 0));
                                item.setiJLJF(jsonObject.optInt("JLJF", 0));
                                item.setiBSPM(jsonObject.optInt("BSPM", 0));
                                // A row without BSXM falls back to the bsXm value from the intent.
                                item.setiBSXM(jsonObject.optInt("BSXM",bsXm));
                                item.setPhotoID(jsonObject.optString("PHOTO"));
                                item.setiJRBS(jsonObject.optInt("JRBS", 0));
                                // BSZT is read from the response object rather than from the row,
                                // with a default of 1, so every row in one page gets the same
                                // value.
                                item.setiBSZT(json.optInt("BSZT", 1));
                                item.setisMyGame(isMyGame);
                                items.add(item);
                            }
                        }
                    } else {
                        JSONArray jsonArray = json.getJSONArray("Value");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                GamePlayItem item = new GamePlayItem();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                item.setiGPID(jsonObject.optInt("GPID", 0));
                                item.setiBSXM(jsonObject.optInt("BSXM", bsXm));
                                item.setiJOIN(jsonObject.optInt("JOIN", 0));
                                // CSRS defaults to 1, not 0, when it is missing.
                                item.setiCSRS(jsonObject.optInt("CSRS", 1));
                                item.setiBSDF(jsonObject.optInt("BSDF", 0));
                                item.setiBSPM(jsonObject.optInt("BSPM", 0));
                                item.setsGNAME(jsonObject.optString("GNAME", ""));
                                item.setsICON(jsonObject.optString("ICON", ""));
                                item.setiJRBS(jsonObject.optInt("JRBS", 0));
                                item.setisMyGame(isMyGame);
                                items.add(item);
                            }
                        }
                    }
                    // Created on the first successful response and bound to the shared items list,
                    // so later pages only need a notify.
                    if (adapter == null) {
                        adapter = new GameRankingAdapter(GameRankingActivity.this, items);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // If Value is missing, nothing is added. If an element fails partway, the rows
                    // parsed before it stay in items but the adapter is not notified.
                    toast(R.string.Load_Error);
                }
            }


            @Override
            public void onFailure(int httpCode, String msg) {
                DialogUtil.removeDialog(GameRankingActivity.this);
                // On failure only the dialog and footer are cleared and the message shown. Unlike
                // the join screen, no adapter is installed here.
                recyclerView.loadMoreComplete();
                toast(msg);
            }
        });

    }
}
