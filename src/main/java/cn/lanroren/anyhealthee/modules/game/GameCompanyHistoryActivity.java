/*
 * Shows two lists of past games in one view, switched by a radio group: games the user took part
 * in and the team's game history. initViews sends one combined request for the first ten rows of
 * each, and loadHistory parses the reply into myGameItems and runGameItems. Scrolling to the end
 * calls loadHistoryPage after a one-second delay, using the size of the current tab's cache as the
 * start row. Each page reply and each tab switch clears gameItems and refills it from the cache of
 * the tab selected at that moment. The adapter must exist before paging or switching tabs, because
 * both call notifyDataSetChanged on it.
 */
package cn.lanroren.anyhealthee.modules.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.GameCompanyHistoryAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.model.GameItem;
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

/*跑团历史列表*/
public class GameCompanyHistoryActivity extends BaseActivity {
    //标题栏
    private ImageView backImage;
    private TextView titleText;
    private TextView emptyView;//数据为空时
    private RadioGroup dateTypeGroup;//选择我参与的,团队历史跑团,切换按钮
    private XRecyclerView recyclerView;
    private GameCompanyHistoryAdapter adapter;
    private String requestUrl;

    /**
     * gameItems is the list instance handed to the adapter, so the code only clears and refills it
     * and never replaces it. The two caches below keep every row loaded so far for each tab, and
     * their sizes become the startRowIndex of the next page request.
     */
    private List<GameItem> gameItems = new ArrayList<>();//加载数据集合
    private List<GameItem> myGameItems = new ArrayList<>();//我参与的跑团
    private List<GameItem> runGameItems = new ArrayList<>();//跑团历史
    /**
     * Holds the latest page reply; only loadHistoryPage's callback reads it.
     */
    private JSONObject lastResponse = null;
    /**
     * True at start to match the first list shown. It picks which cache gameItems displays and is
     * passed on to the detail screen.
     */
    private boolean isMyGame = true;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.rlHistory) {
                Intent intent = new Intent(GameCompanyHistoryActivity.this, GamePalyActivity.class);
                // The row's tag is parsed as its position in gameItems, so the id and name come
                // from whichever tab is showing. A tag that is not a decimal integer string makes
                // parseInt throw.
                intent.putExtra("iBSID", gameItems.get(Integer.parseInt(v.getTag().toString())).getiBSID());
                intent.putExtra("sBSMC", gameItems.get(Integer.parseInt(v.getTag().toString())).getsBSMC());
                intent.putExtra("isMyGame", isMyGame);
                startActivity(intent);
            }
        }
    };

    //第一次加载我参与的和跑团历史,各10条
    private void loadHistory(String url) {
        // Each callback removes this progress dialog first. The reply is cast to a JSONArray here,
        // unlike the page loads, because the request carries two queries.
        DialogUtil.showProgressDialog(GameCompanyHistoryActivity.this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object e) {
                onResult((JSONArray) e);
            }

            @Override
            public void onFailure(int i, String s) {
                DialogUtil.removeDialog(GameCompanyHistoryActivity.this);
                toast(s);
                // Creating the adapter even on failure means later tab switches and paging have an
                // adapter to notify and the empty view can appear.
                ensureAdapter();
            }

            public void onResult(JSONArray e) {
                DialogUtil.removeDialog(GameCompanyHistoryActivity.this);
                try {
                    // Element 0 answers the first query (bGPBZ=false, own games) and element 1
                    // answers the second (bGPBZ=true, team history), in the order initViews joins
                    // them. A missing element throws JSONException and lands in the catch.
                    JSONObject response1 = e.getJSONObject(0);//接收我参与的响应数据
                    JSONObject response2 = e.getJSONObject(1);//接收跑团历史响应数据
                    if (response1.getBoolean("Result")) {
                        JSONArray jsonArray = response1.getJSONArray("Value");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                GameItem gameItem = new GameItem();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                gameItem.setsBSMC(jsonObject.optString("BSMC", ""));
                                gameItem.setiBSID(jsonObject.optInt("BSID", 0));
                                gameItem.setiCJRS(jsonObject.optInt("CJRS", 0));
                                gameItem.setiRSXZ(jsonObject.optInt("RSXZ", 0));
                                gameItem.setsKSRQ(jsonObject.optString("KSRQ", ""));
                                gameItem.setsJSRQ(jsonObject.optString("JSRQ", ""));
                                // Own games take their image from PHOTO, while team history below
                                // uses FQICON. setbRunGame records which list a row came from.
                                gameItem.setsPHOTO(jsonObject.optString("PHOTO", ""));
                                gameItem.setbSELF(jsonObject.optBoolean("SELF", false));
                                gameItem.setbRunGame(false);
                                myGameItems.add(gameItem);
                            }
                        }
                        // Only own games go into gameItems, matching the initially selected tab.
                        // Team history waits in runGameItems until the user switches tabs.
                        gameItems.addAll(myGameItems);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter = new GameCompanyHistoryAdapter(GameCompanyHistoryActivity.this, gameItems, clickListener);
                            recyclerView.setAdapter(adapter);
                            recyclerView.setEmptyView(emptyView);
                        }
                    } else {
                        // A false Result still builds the adapter over the empty list, so the
                        // empty view shows and later notify calls have a target.
                        toast(response1.getString("Message"));
                        if (adapter == null) {
                            adapter = new GameCompanyHistoryAdapter(GameCompanyHistoryActivity.this, gameItems, clickListener);
                            recyclerView.setAdapter(adapter);
                            recyclerView.setEmptyView(emptyView);
                        }
                    }
                    // Team history is parsed whatever the first part's outcome, unless an earlier
                    // getString threw and jumped to the catch.
                    if (response2.getBoolean("Result")) {
                        JSONArray jsonArray = response2.getJSONArray("Value");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                GameItem gameItem = new GameItem();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                gameItem.setsBSMC(jsonObject.optString("BSMC", ""));
                                gameItem.setiBSID(jsonObject.optInt("BSID", 0));
                                gameItem.setiCJRS(jsonObject.optInt("CJRS", 0));
                                gameItem.setiRSXZ(jsonObject.optInt("RSXZ", 0));
                                gameItem.setsKSRQ(jsonObject.optString("KSRQ", ""));
                                gameItem.setsJSRQ(jsonObject.optString("JSRQ", ""));
                                gameItem.setbSELF(jsonObject.optBoolean("SELF", false));
                                gameItem.setsPHOTO(jsonObject.optString("FQICON", ""));
                                gameItem.setbRunGame(true);
                                runGameItems.add(gameItem);
                            }
                        }
                    } else {
                        // A failed team part only shows a toast, because the first part has
                        // already created the adapter.
                        toast(response2.getString("Message"));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    // Rows parsed before the exception stay in their caches, and ensureAdapter
                    // still attaches the list.
                    toast(R.string.Load_Error);
                    ensureAdapter();
                }
            }
        });
    }


    /**
     * Builds the adapter and empty view over gameItems once. Later calls do nothing, so repeated
     * failures never attach a second adapter.
     */
    private void ensureAdapter() {
        if (adapter == null) {
            adapter = new GameCompanyHistoryAdapter(GameCompanyHistoryActivity.this, gameItems, clickListener);
            recyclerView.setAdapter(adapter);
            recyclerView.setEmptyView(emptyView);
        }
    }

    //滑动加载下一页,每页10条
    private void loadHistoryPage(String url, final boolean isMyGame) {
        // The isMyGame parameter names the tab the request was built for and chooses which cache
        // receives the rows. The field GameCompanyHistoryActivity.this.isMyGame names the tab
        // selected when the reply arrives and chooses what gameItems shows. If the user switches
        // tabs during the delay, the page is still cached under the tab that requested it.
        DialogUtil.showProgressDialog(GameCompanyHistoryActivity.this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object e) {
                onResult((JSONObject) e);
            }

            @Override
            public void onFailure(int i, String s) {
                DialogUtil.removeDialog(GameCompanyHistoryActivity.this);
                // Ending the load-more state on failure lets the user scroll again to retry the
                // same offset, because the cache size has not changed.
                recyclerView.loadMoreComplete();
                toast(s);
            }

            public void onResult(JSONObject e) {
                DialogUtil.removeDialog(GameCompanyHistoryActivity.this);
                recyclerView.loadMoreComplete();
                // gameItems is rebuilt from a cache rather than appended to, so a page appears
                // once even though its rows were added to the cache. Every branch below refills
                // it. Example: 10 own games are cached and 10 more arrive, so the cache holds 20
                // and gameItems shows those 20.
                if (!gameItems.isEmpty()) {
                    gameItems.clear();
                }
                lastResponse = e;
                try {
                    if (lastResponse.getBoolean("Result")) {
                        JSONArray jsonArray = lastResponse.getJSONArray("Value");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            if (isMyGame) {//我参与的跑团
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    GameItem gameItem = new GameItem();
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    gameItem.setsBSMC(jsonObject.optString("BSMC", ""));
                                    gameItem.setsPHOTO(jsonObject.optString("PHOTO", ""));
                                    gameItem.setiBSID(jsonObject.optInt("BSID", 0));
                                    gameItem.setiCJRS(jsonObject.optInt("CJRS", 0));
                                    gameItem.setiRSXZ(jsonObject.optInt("RSXZ", 0));
                                    gameItem.setsKSRQ(jsonObject.optString("KSRQ", ""));
                                    gameItem.setsJSRQ(jsonObject.optString("JSRQ", ""));
                                    gameItem.setbSELF(jsonObject.optBoolean("SELF", false));
                                    gameItem.setbRunGame(false);
                                    myGameItems.add(gameItem);
                                }
                                // The page was added to myGameItems, but the displayed list
                                // follows the currently selected tab.
                                gameItems.addAll(GameCompanyHistoryActivity.this.isMyGame ? myGameItems : runGameItems);//我参与的跑团历史
                            } else {//跑团历史
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    GameItem gameItem = new GameItem();
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    gameItem.setsBSMC(jsonObject.optString("BSMC", ""));
                                    gameItem.setsPHOTO(jsonObject.optString("FQICON", ""));
                                    gameItem.setiBSID(jsonObject.optInt("BSID", 0));
                                    gameItem.setiCJRS(jsonObject.optInt("CJRS", 0));
                                    gameItem.setiRSXZ(jsonObject.optInt("RSXZ", 0));
                                    gameItem.setsKSRQ(jsonObject.optString("KSRQ", ""));
                                    gameItem.setsJSRQ(jsonObject.optString("JSRQ", ""));
                                    gameItem.setbSELF(jsonObject.optBoolean("SELF", false));
                                    gameItem.setbRunGame(true);
                                    runGameItems.add(gameItem);
                                }
                                gameItems.addAll(GameCompanyHistoryActivity.this.isMyGame ? myGameItems : runGameItems);
                            }
                        } else {
                            // An empty page leaves both caches unchanged and only restores the
                            // current tab's rows that were cleared above.
                            if (GameCompanyHistoryActivity.this.isMyGame) {
                                gameItems.addAll(myGameItems);
                            } else {
                                gameItems.addAll(runGameItems);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // optString is used here, so a missing Message does not throw.
                        toast(lastResponse.optString("Message"));
                        gameItems.addAll(GameCompanyHistoryActivity.this.isMyGame ? myGameItems : runGameItems);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e1) {
                    toast(R.string.Load_Error);
                    // Rows from this page added before the parse error stay in the cache and are
                    // shown. Their count also raises the next startRowIndex.
                    gameItems.addAll(GameCompanyHistoryActivity.this.isMyGame ? myGameItems : runGameItems);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);
        titleText = (TextView) findViewById(R.id.txtTitle);
        emptyView = (TextView) findViewById(R.id.tvEmpty);
        dateTypeGroup = (RadioGroup) findViewById(R.id.rdoDateType);
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);

        titleText.setText(R.string.History_Game);
        LinearLayoutManager layoutManage = new LinearLayoutManager(this);
        layoutManage.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManage);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        // Pull-to-refresh is off and onRefresh is empty, so load-more is the only way to fetch
        // further data.
        recyclerView.setPullRefreshEnabled(false);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Waits 1000 ms before requesting. The offset is read when the runnable runs, so
                // it reflects the cache size at that moment.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (isMyGame) {
                            // Example: after the first load of 10 own games, this requests
                            // startRowIndex=10 and maximumRows=10. bGPBZ=false selects own games
                            // and true selects team history, as in the initial request.
                            requestUrl = "method=3103&guid=" + getGUID() + "&bOrgFlag=true&bGPBZ=false&startRowIndex=" + myGameItems.size() + "&maximumRows=10";
                            loadHistoryPage(requestUrl, true);
                        } else {
                            requestUrl = "method=3103&guid=" + getGUID() + "&bOrgFlag=true&bGPBZ=true&startRowIndex=" + runGameItems.size() + "&maximumRows=10";
                            loadHistoryPage(requestUrl, false);
                        }
                        // The loading footer is closed in loadHistoryPage when the reply arrives.
                    }
                }, 1000);
            }
        });

        dateTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The tab is read back from the group's checked id. Switching tabs never calls the
                // network: it swaps gameItems to the other cache, and both arms of each branch end
                // with the same contents.
                if (dateTypeGroup.getCheckedRadioButtonId() == R.id.rbMyGame) {
                    isMyGame = true;
                    if (!gameItems.isEmpty()) {
                        gameItems.clear();
                        gameItems.addAll(myGameItems);
                        adapter.notifyDataSetChanged();
                    } else {
                        gameItems.addAll(myGameItems);
                        adapter.notifyDataSetChanged();
                    }
                } else if (dateTypeGroup.getCheckedRadioButtonId() == R.id.rbRunGame) {
                    isMyGame = false;
                    if (!gameItems.isEmpty()) {
                        gameItems.clear();
                        gameItems.addAll(runGameItems);
                        adapter.notifyDataSetChanged();
                    } else {
                        gameItems.addAll(runGameItems);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // Two queries share one request string, separated by CRLF, each starting at row 0.
        // loadHistory's callback reads the reply elements in this same order.
        requestUrl = "method=3103&guid=" + getGUID() + "&bOrgFlag=true&bGPBZ=false&startRowIndex=0&maximumRows=10\r\n" + "method=3103&guid=" + getGUID() + "&bOrgFlag=true&bGPBZ=true&startRowIndex=0&maximumRows=10";
        loadHistory(requestUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before setContentView, so any theme it applies is in place when the layout is
        // inflated.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_gamecompanyhistory);
        // Status bar styling is applied only when getSysType returns non-zero. relTitleLay is
        // passed in as the title bar view.
        if (StatusBarUtil.getSysType(GameCompanyHistoryActivity.this) != 0) {
            //关键代码实现透明
            StatusBarUtil.transparencyBar(GameCompanyHistoryActivity.this, findViewById(R.id.relTitleLay), true);
            //设置浅色状态栏
            StatusBarUtil.statusBarLightMode(this);
        }
        // initViews looks up views and starts the first load, so it must run after setContentView.
        initViews();
    }
}
