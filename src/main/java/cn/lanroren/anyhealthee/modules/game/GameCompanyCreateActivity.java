/*
 * Fetches a list of games from the server, keeps only entries whose SELF flag is true and whose
 * DWBH is nonzero, and shows them as a single-choice list. The create button then opens
 * GameCreatActivity with the chosen game's GPID. onCreate applies the theme and layout and then
 * calls initViews, which wires the listeners and starts loadGames. The network callback fills
 * gameList, the list the adapter displays. clickListener marks items in that same list, records
 * the selection in selectedGameId and gameSelected, and handles the close and create buttons.
 */
package cn.lanroren.anyhealthee.modules.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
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
 * Activity for creating a new game company
 * Allows users to select a game and create a new company/team
 */
public class GameCompanyCreateActivity extends BaseActivity {
    // Response field keys
    private static final String RESPONSE_VALUE = "Value";
    /**
     * Keys read from each element of the "Value" array; most are copied into the RGameItem as-is,
     * while SELF and DWBH also decide whether the element is kept.
     */
    private static final String FIELD_GAME_ID = "GPID";
    private static final String FIELD_IS_SELF = "SELF";
    private static final String FIELD_JRYZ = "JRYZ";
    private static final String FIELD_RZBZ = "RZBZ";
    private static final String FIELD_ORG_CODE = "DWBH";
    private static final String FIELD_MEMBER_COUNT = "CYSL";
    private static final String FIELD_FLAG = "FLAG";
    private static final String FIELD_SLXZ = "SLXZ";
    private static final String FIELD_GAME_NAME = "GNAME";
    private static final String FIELD_KHNC = "KHNC";
    private static final String FIELD_GDESC = "GDESC";
    private static final String FIELD_ICON = "ICON";
    private static final String FIELD_DWMC = "DWMC";

    private ImageView closeImage;
    private TextView emptyView;
    private Button createButton;
    private XRecyclerView recyclerView;
    private GameCompanyGreateAdapter gameAdapter;
    private String requestParams;
    /**
     * Backing list shared with the adapter: parseGames appends to it and clickListener flips its
     * checked flags, so the adapter must be notified after each change.
     */
    private List<RGameItem> gameList = new ArrayList<>();
    /**
     * Set on the first item tap and never cleared here, so once true, selectedGameId holds a
     * tapped game's GPID.
     */
    private boolean gameSelected = false;
    private int selectedGameId;

    /**
     * Shows a progress dialog and queues the JSON request; both callback paths remove the dialog
     * before touching the list.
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
                        DialogUtil.removeDialog(GameCompanyCreateActivity.this);
                        toast(message);
                        // Attaching the adapter even on failure lets the XRecyclerView show
                        // emptyView rather than nothing; the null check prevents creating a second
                        // adapter.
                        if (gameAdapter == null) {
                            gameAdapter = new GameCompanyGreateAdapter(GameCompanyCreateActivity.this, gameList, clickListener);
                            recyclerView.setAdapter(gameAdapter);
                            recyclerView.setEmptyView(emptyView);
                        }
                    }

                    public void parseGames(JSONObject object) {
                        DialogUtil.removeDialog(GameCompanyCreateActivity.this);
                        try {
                            // Throws when "Value" is absent or is not an array; the catch below
                            // then attaches the adapter so the empty view is shown.
                            JSONArray valueArray = object.getJSONArray(RESPONSE_VALUE);
                            if (valueArray != null && valueArray.length() > 0) {
                                for (int i = 0; i < valueArray.length(); i++) {
                                    RGameItem game = new RGameItem();
                                    JSONObject gameJson = valueArray.getJSONObject(i);
                                    boolean isSelf = gameJson.optBoolean(FIELD_IS_SELF);
                                    int orgCode = gameJson.optInt(FIELD_ORG_CODE);

                                    // Filter: {SELF:true, DWBH:12} is kept, {SELF:true, DWBH:0} is
                                    // skipped, and an entry with no SELF key is skipped because
                                    // optBoolean returns false.
                                    if (isSelf && orgCode != 0) {
                                        // Given the filter above, the SELF value stored here is
                                        // always true.
                                        game.setbSELF(gameJson.optBoolean(FIELD_IS_SELF, false));
                                        game.setbJRYZ(gameJson.optBoolean(FIELD_JRYZ, false));
                                        game.setbRZBZ(gameJson.optBoolean(FIELD_RZBZ, false));
                                        game.setiGPID(gameJson.optInt(FIELD_GAME_ID, 0));
                                        game.setiDWBH(gameJson.optInt(FIELD_ORG_CODE, 0));
                                        // A missing CYSL becomes 1, not 0.
                                        game.setiCYSL(gameJson.optInt(FIELD_MEMBER_COUNT, 1));
                                        game.setiFLAG(gameJson.optInt(FIELD_FLAG, 0));
                                        game.setiSLXZ(gameJson.optInt(FIELD_SLXZ, 0));
                                        game.setsGNAME(gameJson.optString(FIELD_GAME_NAME, ""));
                                        game.setsKHNC(gameJson.optString(FIELD_KHNC, ""));
                                        game.setsGDESC(gameJson.optString(FIELD_GDESC, ""));
                                        game.setsICON(gameJson.optString(FIELD_ICON, ""));
                                        game.setsDWMC(gameJson.optString(FIELD_DWMC, ""));
                                        // Every parsed item starts unchecked, so no game is
                                        // preselected.
                                        game.setbChecked(false);
                                        gameList.add(game);
                                    }
                                }
                            }
                            // The first completed load attaches the adapter and empty view; any
                            // later load only asks the existing adapter to redraw.
                            if (gameAdapter == null) {
                                gameAdapter = new GameCompanyGreateAdapter(GameCompanyCreateActivity.this, gameList, clickListener);
                                recyclerView.setAdapter(gameAdapter);
                                recyclerView.setEmptyView(emptyView);
                            } else {
                                gameAdapter.notifyDataSetChanged();
                            }
                            // The create button is made visible only when at least one game passed
                            // the filter; nothing here hides it again.
                            if (!gameList.isEmpty()) {
                                createButton.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (gameAdapter == null) {
                                gameAdapter = new GameCompanyGreateAdapter(GameCompanyCreateActivity.this, gameList, clickListener);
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
                    // The row's tag is parsed as its list index. Tapping tag "2" in a three-item
                    // list checks item 2 and unchecks items 0 and 1, keeping the choice single.
                    if (i == Integer.parseInt(v.getTag().toString())) {
                        gameList.get(i).setbChecked(true);
                        selectedGameId = gameList.get(i).getiGPID();
                        gameSelected = true;
                    } else {
                        gameList.get(i).setbChecked(false);
                    }
                }
                // Redraw so the check marks match the new flags.
                gameAdapter.notifyDataSetChanged();
            } else if (v.getId() == R.id.imgClose) {
                finish();
            } else if (v.getId() == R.id.btnCreatGame) {
                // Without a tapped game there is no GPID to send, so a toast is shown instead of
                // launching.
                if (!gameSelected) {
                    toast("请先选择跑团");
                } else {
                    // Passes the chosen GPID and fixed flags to GameCreatActivity, then finishes
                    // so going back does not return to this picker.
                    Intent intent = new Intent(GameCompanyCreateActivity.this, GameCreatActivity.class);
                    intent.putExtra("isMyGame", false);
                    intent.putExtra("bGPBZ", true);
                    intent.putExtra("bOrgFlag", true);
                    intent.putExtra("iGPID", selectedGameId);
                    startActivity(intent);
                    finish();
                }
            }
        }
    };

    /**
     * Looks up views, so it must run after setContentView; it also starts the load, so
     * recyclerView and emptyView must be assigned before loadGames is called.
     */
    private void initViews() {
        closeImage = (ImageView) findViewById(R.id.imgClose);
        emptyView = (TextView) findViewById(R.id.tvEmpty);
        createButton = (Button) findViewById(R.id.btnCreatGame);
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        closeImage.setOnClickListener(clickListener);
        createButton.setOnClickListener(clickListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        // Pull-to-refresh and load-more are both off, so the list changes only through loadGames.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        // The list request is sent once, when the screen is created.
        requestParams = "method=3211&guid=" + getGUID();
        loadGames(requestParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with it.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_gamecompanycreate);
        int sysType = StatusBarUtil.getSysType(this);
        // When getSysType returns 0, the transparent title bar and light status bar are skipped.
        if (sysType != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }
        initViews();
    }
}
