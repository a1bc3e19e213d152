/*
 * Lists the games for the iBSID passed in the launching Intent, lets the user pick one, and sends
 * a join request for the chosen GPID. onCreate reads bsId and calls initViews, which builds the
 * list request (first 50 rows) and calls loadGames. clickListener records the selection or calls
 * joinGame. A parsed join reply sets refreshNeeded and calls finishWithResult. The close button,
 * the back key and a parsed join reply all leave through finishWithResult, so the caller receives
 * RESULT_OK with an IsRefresh extra, which is false unless a join reply was handled.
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

/**
 * Activity for joining a game company
 * Allows users to browse and select a company to join
 */
public class GameCompanyGJoinActivity extends BaseActivity {
    // Response field keys
    private static final String RESPONSE_VALUE = "Value";
    /**
     * CSRS is stored with setiCYSL, the same setter the create screen fills from CYSL.
     */
    private static final String FIELD_GAME_NAME = "GNAME";
    private static final String FIELD_ICON = "ICON";
    private static final String FIELD_CSRS = "CSRS";
    private static final String FIELD_GAME_ID = "GPID";
    private static final String FIELD_SLXZ = "SLXZ";

    private ImageView closeImage;
    private TextView emptyView;
    private Button joinButton;
    private XRecyclerView recyclerView;
    private GameCompanyGreateAdapter gameAdapter;
    private String requestParams;
    private List<RGameItem> gameList = new ArrayList<>();
    private boolean gameSelected = false;
    private int selectedGameId;
    /**
     * Batch id from the Intent; it is 0 when the extra is absent and is sent as iBSID in the list
     * request.
     */
    private int bsId;
    /**
     * Becomes true only after a join reply parses; it is returned to the caller as IsRefresh.
     */
    private boolean refreshNeeded = false;

    /**
     * Shows a progress dialog and queues the list request; each callback removes the dialog first.
     */
    private void loadGames(String params) {
        DialogUtil.showProgressDialog(this, R.anim.progress_circular,
                getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, params, "", true, true,
                new ISFDataListener() {
                    @Override
                    public void onSuccess(Object data) {
                        parseGames((JSONObject) data);
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        DialogUtil.removeDialog(GameCompanyGJoinActivity.this);
                        toast(message);
                        // On failure the adapter is still attached once, so emptyView is shown for
                        // an empty list.
                        if (gameAdapter == null) {
                            gameAdapter = new GameCompanyGreateAdapter(GameCompanyGJoinActivity.this, gameList, clickListener);
                            recyclerView.setAdapter(gameAdapter);
                            recyclerView.setEmptyView(emptyView);
                        }
                    }

                    public void parseGames(JSONObject object) {
                        DialogUtil.removeDialog(GameCompanyGJoinActivity.this);
                        try {
                            // Throws when "Value" is missing or is not an array. The catch then
                            // attaches the adapter and the empty view itself.
                            JSONArray valueArray = object.getJSONArray(RESPONSE_VALUE);
                            // Unlike the create screen, every element is kept, with no filter on
                            // its fields.
                            if (valueArray != null && valueArray.length() > 0) {
                                for (int i = 0; i < valueArray.length(); i++) {
                                    RGameItem game = new RGameItem();
                                    JSONObject gameJson = valueArray.getJSONObject(i);
                                    game.setsGNAME(gameJson.optString(FIELD_GAME_NAME, ""));
                                    game.setsICON(gameJson.optString(FIELD_ICON, ""));
                                    // A missing CSRS becomes 1.
                                    game.setiCYSL(gameJson.optInt(FIELD_CSRS, 1));
                                    game.setiGPID(gameJson.optInt(FIELD_GAME_ID, 0));
                                    game.setiSLXZ(gameJson.optInt(FIELD_SLXZ, 0));
                                    game.setbChecked(false);
                                    gameList.add(game);
                                }
                            }
                            // The first completed load attaches the adapter and empty view; later
                            // loads only notify it.
                            if (gameAdapter == null) {
                                gameAdapter = new GameCompanyGreateAdapter(GameCompanyGJoinActivity.this, gameList, clickListener);
                                recyclerView.setAdapter(gameAdapter);
                                recyclerView.setEmptyView(emptyView);
                            } else {
                                gameAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (gameAdapter == null) {
                                gameAdapter = new GameCompanyGreateAdapter(GameCompanyGJoinActivity.this, gameList, clickListener);
                                recyclerView.setAdapter(gameAdapter);
                                recyclerView.setEmptyView(emptyView);
                            }
                        }
                    }
                });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.llGame) {
                for (int i = 0; i < gameList.size(); i++) {
                    // The tag is parsed as the row index; only that item is checked and all others
                    // are cleared, keeping a single selection.
                    if (i == Integer.parseInt(v.getTag().toString())) {
                        gameList.get(i).setbChecked(true);
                        selectedGameId = gameList.get(i).getiGPID();
                        gameSelected = true;
                    } else {
                        gameList.get(i).setbChecked(false);
                    }
                }
                gameAdapter.notifyDataSetChanged();
            } else if (v.getId() == R.id.imgClose) {
                // Closing goes through finishWithResult rather than a plain finish, so the caller
                // still gets a result.
                finishWithResult();
            } else if (v.getId() == R.id.btnJionGame) {
                if (gameSelected) {
                    // Rebuilt on each tap with the current GPID; this overwrites the list request
                    // held in requestParams.
                    requestParams = "method=3228&guid=" + getGUID() + "&iGPID=" + selectedGameId;
                    joinGame(requestParams);
                } else {
                    toast("请先选择跑团");
                }
            }
        }
    };

    private void initViews() {
        closeImage = (ImageView) findViewById(R.id.imgClose);
        emptyView = (TextView) findViewById(R.id.tvEmpty);
        joinButton = (Button) findViewById(R.id.btnJionGame);
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        closeImage.setOnClickListener(clickListener);
        joinButton.setOnClickListener(clickListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        // Only the first page is requested (startRowIndex 0, up to 50 rows); with load-more
        // disabled, no further rows are fetched.
        requestParams = "method=3111&guid=" + getGUID() + "&iBSID=" + bsId + "&startRowIndex=0&maximumRows=50";
        loadGames(requestParams);
    }

    /**
     * Sends the join request. Only a reply whose "Value" parses as a boolean closes the screen.
     */
    private void joinGame(String params) {
        DialogUtil.showProgressDialog(this, R.anim.progress_circular,
                getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, params, "", true, true,
                new ISFDataListener() {
                    @Override
                    public void onSuccess(Object data) {
                        handleJoinResponse((JSONObject) data);
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        // On failure the screen stays open, so the user can tap join again.
                        DialogUtil.removeDialog(GameCompanyGJoinActivity.this);
                        toast(message);
                    }

                    public void handleJoinResponse(JSONObject object) {
                        DialogUtil.removeDialog(GameCompanyGJoinActivity.this);
                        try {
                            // getBoolean throws when "Value" is missing or not a boolean; the
                            // catch only logs, so no toast appears and the screen stays open.
                            boolean isSuccess = object.getBoolean(RESPONSE_VALUE);
                            // true means the user joined at once; false shows a message that the
                            // request is waiting for approval. Both cases then finish.
                            if (isSuccess) {
                                toast("参赛成功");
                            } else {
                                toast("申请成功，等待团长审批");
                            }
                            // Set in both branches so the caller refreshes whether the join was
                            // immediate or pending.
                            refreshNeeded = true;
                            finishWithResult();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void finishWithResult() {
        // Reuses the launching Intent as result data, so the extras the caller passed, such as
        // iBSID, come back along with IsRefresh.
        Intent intent = getIntent();
        intent.putExtra("IsRefresh", refreshNeeded);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_gamecompanygjoin);
        int sysType = StatusBarUtil.getSysType(this);
        if (sysType != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }
        // Must be read before initViews, which builds the list request from bsId.
        bsId = getIntent().getIntExtra("iBSID", 0);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through finishWithResult so the caller gets RESULT_OK; returning true
        // consumes the key so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        } else {
            // Other keys are passed to the superclass, and its result is returned.
            return super.onKeyDown(keyCode, event);
        }
    }
}
