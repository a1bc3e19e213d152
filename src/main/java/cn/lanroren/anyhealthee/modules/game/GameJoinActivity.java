/*
 * Shows a paged list of games the user can join, fetched with method 3104 requests, lets the user
 * narrow it with a search query, and opens a game's play screen when a row is tapped. onResume
 * clears the list and fetches page one. The search button starts again from row 0 with a query.
 * onLoadMore waits one second and then asks for the next ten rows. Every path goes through
 * loadGames, which appends the parsed rows to the shared games list that backs the adapter.
 * loadGeneration is raised on each reset, so responses and delayed page loads that began before
 * the reset are dropped.
 */
package cn.lanroren.anyhealthee.modules.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.GameJionAdapter;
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

public class GameJoinActivity extends BaseActivity {
    private ImageView backButton;
    private ImageView searchButton;
    private TextView titleView;
    private TextView emptyText;
    private EditText searchInput;
    private LinearLayout emptyView;
    private XRecyclerView recyclerView;
    private GameJionAdapter adapter;
    private String requestUrl;
    /**
     * Shared with the adapter. It is cleared on resume and on search and appended to by loadGames,
     * and its size is the startRowIndex of the next page.
     */
    private List<GameItem> games = new ArrayList<>();
    private boolean orgFlag = false;
    private boolean myGame = false;
    /**
     * Not used in requests here; it is only passed on as iGPID to the play screen.
     */
    private int gameId;
    /**
     * Decides whether load-more pages carry sQuery. It is set after a search and cleared in
     * onResume.
     */
    private boolean searching = false;
    /**
     * When true, every request adds bNoJoinGPBS=true and each row's picture is read from FQICON
     * instead of PHOTO.
     */
    private boolean gpbz=false;
    private String searchQuery = "";
    /**
     * Reload counter. loadGames and onLoadMore capture it and drop their work if it has changed.
     * For example, a page requested at generation 3 is discarded when a search raises the counter
     * to 4 before the response arrives.
     */
    private int loadGeneration = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_gamejoin);
        if (StatusBarUtil.getSysType(this)!=0){
            StatusBarUtil.transparencyBar(this,findViewById(R.id.relTitleLay),true);
            StatusBarUtil.statusBarLightMode(this);//白底黑字系统状态栏
        }
        orgFlag=this.getIntent().getBooleanExtra("bOrgFlag",false);
        myGame=this.getIntent().getBooleanExtra("isMyGame",false);
        gameId=this.getIntent().getIntExtra("iGPID",0);
        gpbz=this.getIntent().getBooleanExtra("bGPBZ",false);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Raised before the list is cleared so a response still in flight from before the resume
        // cannot append old rows to the fresh list.
        loadGeneration++;
        // If games is not empty, the adapter already exists, because rows are only added in
        // parseResult, which creates the adapter in the same call.
        if (!games.isEmpty()){
            games.clear();
            adapter.notifyDataSetChanged();
        }
        if (gpbz) {
            requestUrl = "method=3104" + "&guid=" + getGUID() + "&bOrgFlag=" + orgFlag+ "&bNoJoinGPBS=true"  + "&bIncludeNotStop=true" + "&startRowIndex=0" + "&maximumRows=10";
        }else {
            requestUrl = "method=3104" + "&guid=" + getGUID() + "&bOrgFlag=" + orgFlag +  "&bIncludeNotStop=true" + "&startRowIndex=0" + "&maximumRows=10";
        }
        emptyText.setText("没有可参加的比赛！");
        loadGames(requestUrl,true);
        // Cleared after the request is built, so coming back to this screen always shows the
        // unfiltered list and drops any earlier search.
        searching=false;
    }

    public void initView() {
        backButton = (ImageView) findViewById(R.id.imgBack);
        searchButton = (ImageView) findViewById(R.id.imgSearch);
        titleView = (TextView) findViewById(R.id.txtTitle);
        emptyText = (TextView) findViewById(R.id.tvEmpty);
        emptyView = (LinearLayout) findViewById(R.id.llEmpty);
        searchInput = (EditText) findViewById(R.id.edtID);
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        backButton.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);
        if (myGame){

            titleView.setText(R.string.Join_My_Game);
        }else {
            titleView.setText(R.string.Join_Run_Game);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // 设置下拉刷新样式（会有多重样式选择)
        recyclerView.setRefreshProgressStyle(22);
        // 设置加载更多样式
        recyclerView.setLoadingMoreProgressStyle(7);
        // 设置下拉刷新箭头
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        // Pull-to-refresh is off, so onRefresh stays empty and only reaching the bottom of the
        // list starts a request.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // 执行加载更多的具体操作
                // A search or reload started during the delay makes this page stale.
                final int generation = loadGeneration;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The footer must still be completed on the stale path, or the load-more
                        // spinner would keep running.
                        if (generation != loadGeneration) {
                            recyclerView.loadMoreComplete();
                            return;
                        }
                        if (gpbz){
                            if (!searching){
                                // The next page starts at the current count. For example, with 20
                                // rows loaded this asks for rows 20 to 29.
                                requestUrl = "method=3104" + "&guid=" + getGUID() + "&bOrgFlag=" + orgFlag+ "&bNoJoinGPBS=true"  + "&bIncludeNotStop=true" + "&startRowIndex=" + games.size() + "&maximumRows=10";
                            }else {
                                // The query is kept from the original search rather than reread
                                // from the input box for each page.
                                requestUrl = "method=3104" + "&guid=" + getGUID() + "&bOrgFlag=" + orgFlag+ "&bNoJoinGPBS=true&sQuery="+searchQuery  + "&bIncludeNotStop=true" + "&startRowIndex=" + games.size() + "&maximumRows=10";
                            }
                        }else {
                            if (searching){
                                requestUrl = "method=3104" + "&guid=" + getGUID() + "&bOrgFlag=" + orgFlag+ "&bIncludeNotStop=true&sQuery="+searchQuery + "&startRowIndex=" + games.size() + "&maximumRows=10";
                            }else {
                                requestUrl = "method=3104" + "&guid=" + getGUID() + "&bOrgFlag=" + orgFlag +  "&bIncludeNotStop=true" + "&startRowIndex=" + games.size() + "&maximumRows=10";
                            }

                        }
                        // The load-more state is completed when the rows arrive, in loadGames.
                        loadGames(requestUrl, false);
                    }
                }, 1000);
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.imgSearch) {
                // The text is trimmed first. Blank or whitespace-only input only shows a toast and
                // sends no request.
                if (!TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                    if (!games.isEmpty()){
                        games.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if (gpbz){
                        requestUrl = "method=3104" + "&guid=" + getGUID() + "&bOrgFlag=" + orgFlag+ "&sQuery="+searchInput.getText().toString().trim()  + "&bNoJoinGPBS=true" + "&bIncludeNotStop=true" + "&startRowIndex=0" + "&maximumRows=10";
                    }else {
                        requestUrl = "method=3104" + "&guid=" + getGUID() + "&bOrgFlag=" + orgFlag+ "&sQuery="+searchInput.getText().toString().trim()  + "&bIncludeNotStop=true" + "&startRowIndex=0" + "&maximumRows=10";
                    }
                    // Raised before loadGames so the new request captures the new generation and
                    // any older page responses no longer match.
                    loadGeneration++;
                    loadGames(requestUrl, true);
                    emptyText.setText("没有找到您想要的...");
                    // Saved after the request is sent so that later load-more pages reuse the same
                    // query.
                    searchQuery=searchInput.getText().toString().trim();
                    searching=true;
                }else {
                    toast("搜索条件不能为空");
                }
            } else if (v.getId() == R.id.rlGame) {
                // The clicked row's tag is parsed as an index into games to pick the game's BSID
                // and name.
                Intent intent = new Intent(GameJoinActivity.this, GamePalyActivity.class);
                intent.putExtra("isMyGame",myGame);
                intent.putExtra("iGPID",gameId);
                intent.putExtra("iBSID",games.get(Integer.parseInt(v.getTag().toString())).getiBSID());
                intent.putExtra("sBSMC",games.get(Integer.parseInt(v.getTag().toString())).getsBSMC());
                intent.putExtra("bGameJoinActivity",true);
                startActivity(intent);
            }
        }
    };

    /**
     * Each response for the current list is appended to games. The progress dialog is shown only for page one, so later
     * pages load without blocking the screen.
     */
    private void loadGames(String url,boolean is1stPage){
        if (is1stPage) {
            DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        }
        // Captured when the request is sent and compared with the live counter when the response
        // arrives.
        final int generation = loadGeneration;
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object o) {
                parseResult((JSONObject) o);
            }

            public void parseResult(JSONObject json) {
                // The dialog and the load-more footer are cleared before the stale check, so even
                // a discarded response stops the spinners.
                DialogUtil.removeDialog(GameJoinActivity.this);
                recyclerView.loadMoreComplete();
                if (generation != loadGeneration) {
                    return;
                }
                try {
                    JSONArray jsonArray = json.getJSONArray("Value");
                    // An empty array adds nothing, but the code below still installs the adapter
                    // so the empty view can appear.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            GameItem item = new GameItem();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            item.setsBSMC(jsonObject.optString("BSMC", ""));
                            item.setsPHOTO(jsonObject.optString(gpbz?"FQICON":"PHOTO", ""));
                            item.setiBSID(jsonObject.optInt("BSID", 0));
                            item.setiCJRS(jsonObject.optInt("CJRS", 0));
                            item.setiRSXZ(jsonObject.optInt("RSXZ", 0));
                            item.setsKSRQ(jsonObject.optString("KSRQ","" ));
                            item.setsJSRQ(jsonObject.optString("JSRQ", ""));
                            // bRunGame is always the inverse of the isMyGame extra.
                            if (myGame){
                                item.setbRunGame(false);
                            }else {
                                item.setbRunGame(true);
                            }
                            games.add(item);
                        }
                    }
                    // Created lazily on the first response and given the same games list, so later
                    // pages only need a notify.
                    if (adapter==null) {
                        adapter = new GameJionAdapter(GameJoinActivity.this, games, clickListener);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setEmptyView(emptyView);
                    }else {
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    toast(R.string.Load_Error);
                }
            }

            @Override
            public void onFailure(int httpCode, String msg) {
                DialogUtil.removeDialog(GameJoinActivity.this);
                recyclerView.loadMoreComplete();
                toast(msg);
                // A failed first load still installs the adapter and empty view so the screen
                // shows the empty message. No generation check is made, because nothing is
                // appended here.
                if (adapter==null) {
                    adapter = new GameJionAdapter(GameJoinActivity.this, games, clickListener);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setEmptyView(emptyView);
                }
            }
        });
    }
}
