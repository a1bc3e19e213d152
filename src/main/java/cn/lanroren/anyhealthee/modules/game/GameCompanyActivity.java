/*
 * Shows two lists of games, group matches and multi-person runs, which are fetched together in one
 * batched request each time the screen resumes. onCreate reads the org flag and two stored flags,
 * then initView wires the views and a radio group whose selection decides which cached list is
 * copied into displayGames, the list the adapter draws. loadData sends both requests and parses
 * the two results into myGames and runGames, showing whichever one isMyGame selects. One shared
 * click listener, used by the header, buttons, list rows, popup menu and dialog, maps each view id
 * to the next screen.
 */
package cn.lanroren.anyhealthee.modules.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.GameAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.model.GameItem;
import cn.lanroren.anyhealthee.model.RGameItem;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.fragment.DialogUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getGUID and toast are not declared in this class, so they come from the BaseActivity chain.
 */
public class GameCompanyActivity extends BaseActivity {
    private ImageView backImage;
    private ImageView opeImage;
    private ImageView iconImage;
    private TextView titleView;
    private TextView emptyView;
    private ShareUtil shareUtil;
    /**
     * Both flags come from stored ints (Key3_New, Key4_New) and are true when the value is
     * nonzero; when both are false, initView hides the button bar.
     */
    private boolean hasExistGame;//是否存在已创建的群组赛
    private boolean hasRunGame;//是否存在已创建的多人跑
    private LinearLayout picLayout;//顶部布局
    private LinearLayout gameBtnLayout;//按钮布局
    private RadioGroup dateTypeGroup;
    private RadioButton myGameRadio;
    private RadioButton runGameRadio;
    private Button myJoinButton;
    private Button myCreateButton;
    private Button runJoinButton;
    private Button runCreateButton;
    private XRecyclerView recyclerView;
    //popupmenu
    private SFPopupWindow popupWindow;
    //dialog
    private View dialogView;
    private TextView existGameView;
    private TextView createGameView;
    private TextView cancelView;

    /**
     * Defaults to true and is replaced by the bOrgFlag intent extra; it is only read when building
     * the request, while the click handlers always pass true.
     */
    private boolean orgFlag = true;//判断是否是企业端
    private String requestParams;
    private List<GameItem> myGames = new ArrayList<>();
    private List<GameItem> runGames = new ArrayList<>();
    private List<RGameItem> rGames = new ArrayList<>();
    /**
     * The same list object is handed to GameAdapter, so it must be changed in place with
     * clear/addAll and followed by notifyDataSetChanged, never reassigned.
     */
    private List<GameItem> displayGames = new ArrayList<>();
    private GameAdapter adapter;

    /**
     * True while the group-match tab is selected; parseResult uses it to pick which list to show,
     * and it is forwarded to GamePalyActivity.
     */
    private boolean isMyGame = true;//是否是比赛

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_gamecompany);
        int sysType = StatusBarUtil.getSysType(this);//状态栏变色
        if (sysType != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }
        orgFlag = getIntent().getBooleanExtra("bOrgFlag", true);
        shareUtil = new ShareUtil(this, "SFAnyhealthEE");
        hasExistGame = shareUtil.getIntValue("Key3_New", 0) != 0;
        hasRunGame = shareUtil.getIntValue("Key4_New", 0) != 0;
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // parseResult appends to myGames and runGames rather than replacing them, so they must be
        // emptied before each reload or every resume would duplicate the rows. adapter is not null
        // here because onCreate has already run initView.
        if (!myGames.isEmpty() || !runGames.isEmpty() || !rGames.isEmpty() || !displayGames.isEmpty()) {
            myGames.clear();
            runGames.clear();
            rGames.clear();
            displayGames.clear();
            adapter.notifyDataSetChanged();//刷新页面
        }
        // Two method=3101 requests are joined by CRLF and differ only in bGPBZ, for example
        // "method=3101&guid=G&bOrgFlag=true&bGPBZ=false\r\nmethod=3101&guid=G&bOrgFlag=true&bGPBZ=true".
        // parseResult relies on this order: index 0 of the reply holds group matches and index 1
        // holds runs.
        requestParams = "method=3101&guid=" + getGUID() + "&bOrgFlag=" + orgFlag + "&bGPBZ=false\r\n" +//群组赛
                "method=3101&guid=" + getGUID() + "&bOrgFlag=" + orgFlag + "&bGPBZ=true";//多人跑
        loadData("", requestParams);
    }

    //加载 数据
    private void loadData(String parseFlag, String Params) {
        // The progress dialog opened here is closed on both paths, in onFailure and at the start
        // of parseResult.
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, Params, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object arg0) {
                parseResult((JSONArray) arg0);
            }

            @Override
            public void onFailure(int arg0, String arg1) {
                DialogUtil.removeDialog(GameCompanyActivity.this);
                toast(arg1);
            }

            // Each of the two result objects is checked on its own, so if one reports Result
            // false, its Message is toasted and the other is still parsed. Any exception, such as
            // a reply with fewer than two objects or a missing Result key, ends parsing with
            // Load_Error, and items already added stay in the lists.
            public void parseResult(JSONArray jsonArray) {
                // The dialog is removed before parsing, so it closes even if parsing throws.
                DialogUtil.removeDialog(GameCompanyActivity.this);
                try {
                    JSONObject jObj = jsonArray.getJSONObject(0);//群组赛
                    JSONObject jObj2 = jsonArray.getJSONObject(1);//多人跑
                    if (jObj.getBoolean("Result")) {
                        JSONArray jArray = jObj.getJSONArray("Value");
                        // A null or empty Value leaves myGames empty, and the adapter's empty view
                        // then shows.
                        if (jArray != null && jArray.length() > 0) {
                            for (int i = 0; i < jArray.length(); i++) {
                                GameItem gameItem = new GameItem();
                                JSONObject obj = jArray.getJSONObject(i);
                                gameItem.setbSELF(obj.optBoolean("SELF", false));
                                gameItem.setbGFBZ(obj.optBoolean("GFBZ", false));
                                gameItem.setbRunGame(obj.optBoolean("bRunGame", false));
                                gameItem.setiBSID(obj.optInt("BSID", 0));
                                gameItem.setiZJF(obj.optInt("ZJF", 0));
                                gameItem.setiCJRS(obj.optInt("CJRS", 0));
                                // BSLX and BSZT default to 1 when absent; the other numeric fields
                                // default to 0, booleans to false and strings to "".
                                gameItem.setiBSLX(obj.optInt("BSLX", 1));
                                gameItem.setiBSZT(obj.optInt("BSZT", 1));
                                gameItem.setiRSXZ(obj.optInt("RSXZ", 0));
                                gameItem.setsKSRQ(obj.optString("KSRQ", ""));
                                gameItem.setsJSRQ(obj.optString("JSRQ", ""));
                                gameItem.setsBSMC(obj.optString("BSMC", ""));
                                gameItem.setsSJSM(obj.optString("SJSM", ""));
                                gameItem.setsFQKHNC(obj.optString("FQKHNC", ""));
                                gameItem.setsBSJJ(obj.optString("BSJJ", ""));
                                gameItem.setsPHOTO(obj.optString("PHOTO", ""));
                                myGames.add(gameItem);
                            }
                        }
                        // Only the list for the current tab is pushed to the adapter; the other
                        // stays cached and is copied in when the user switches tabs.
                        if (isMyGame) {
                            displayGames.addAll(myGames);
                            adapter.notifyDataSetChanged();//刷新页面
                        }
                    } else {
                        toast(jObj.getString("Message"));
                    }
                    if (jObj2.getBoolean("Result")) {
                        JSONArray jArray = jObj2.getJSONArray("Value");
                        if (jArray != null && jArray.length() > 0) {
                            for (int i = 0; i < jArray.length(); i++) {
                                GameItem runGameItem = new GameItem();
                                JSONObject obj = jArray.getJSONObject(i);
                                runGameItem.setbSELF(obj.optBoolean("SELF", false));
                                runGameItem.setbGFBZ(obj.optBoolean("GFBZ", false));
                                // Defaults to true here but to false for group matches, so an item
                                // missing the key is still marked by the list it came from.
                                runGameItem.setbRunGame(obj.optBoolean("bRunGame", true));
                                runGameItem.setiBSID(obj.optInt("BSID", 0));
                                runGameItem.setiZJF(obj.optInt("ZJF", 0));
                                runGameItem.setiCJRS(obj.optInt("CJRS", 0));
                                runGameItem.setiBSLX(obj.optInt("BSLX", 1));
                                runGameItem.setiBSZT(obj.optInt("BSZT", 1));
                                runGameItem.setiRSXZ(obj.optInt("RSXZ", 0));
                                runGameItem.setsKSRQ(obj.optString("KSRQ", ""));
                                runGameItem.setsJSRQ(obj.optString("JSRQ", ""));
                                runGameItem.setsBSMC(obj.optString("BSMC", ""));
                                runGameItem.setsSJSM(obj.optString("SJSM", ""));
                                runGameItem.setsFQKHNC(obj.optString("FQKHNC", ""));
                                runGameItem.setsBSJJ(obj.optString("BSJJ", ""));
                                runGameItem.setsPHOTO(obj.optString("FQICON", ""));//群组赛多人跑图片KEY不一致
                                runGames.add(runGameItem);
                            }
                        }
                        if (!isMyGame) {
                            displayGames.addAll(runGames);
                            adapter.notifyDataSetChanged();//刷新页面
                        }
                    } else {
                        toast(jObj2.getString("Message"));
                    }
                } catch (Exception e) {
                    // Catching Exception covers JSONException from getJSONObject, getBoolean and
                    // getJSONArray, as well as the cast failures that parsing may hit.
                    e.printStackTrace();
                    toast(R.string.Load_Error);
                }
            }

        });
    }

    /**
     * Inflates a new dialog view on every tap of btnRunCreatGame and binds its three options to
     * the shared listener; dialogView keeps the newest one, which those option handlers pass to
     * removeDialog.
     */
    public void initDialogView() {
        dialogView = LayoutInflater.from(this).inflate(R.layout.popupmenu_create_rungame, null);
        existGameView = (TextView) dialogView.findViewById(R.id.tvExistGame);
        createGameView = (TextView) dialogView.findViewById(R.id.tvCreateGame);
        cancelView = (TextView) dialogView.findViewById(R.id.tvCancel);
        existGameView.setOnClickListener(clickListener);
        createGameView.setOnClickListener(clickListener);
        cancelView.setOnClickListener(clickListener);
    }

    public void initView() {
        myGameRadio = (RadioButton) findViewById(R.id.rbMyGame);
        runGameRadio = (RadioButton) findViewById(R.id.rbRunGame);

        backImage = (ImageView) findViewById(R.id.imgBack);
        opeImage = (ImageView) findViewById(R.id.imgOpe);
        iconImage = (ImageView) findViewById(R.id.ivIcon);
        titleView = (TextView) findViewById(R.id.txtTitle);
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        emptyView = (TextView) findViewById(R.id.tvEmpty);

        picLayout = (LinearLayout) findViewById(R.id.llPic);
        gameBtnLayout = (LinearLayout) findViewById(R.id.llGameBtn);
        dateTypeGroup = (RadioGroup) findViewById(R.id.rdoDateType);
        myJoinButton = (Button) findViewById(R.id.btnMyJionGame);
        myCreateButton = (Button) findViewById(R.id.btnMyCreatGame);
        runJoinButton = (Button) findViewById(R.id.btnRunJionGame);
        runCreateButton = (Button) findViewById(R.id.btnRunCreatGame);

        backImage.setOnClickListener(clickListener);
        opeImage.setOnClickListener(clickListener);
        myJoinButton.setOnClickListener(clickListener);
        myCreateButton.setOnClickListener(clickListener);
        runJoinButton.setOnClickListener(clickListener);
        runCreateButton.setOnClickListener(clickListener);
        opeImage.setBackgroundResource(R.drawable.icon_match_more);

        // If Key20 holds a non-empty string, Glide loads it into the header icon. The application
        // context ties the load to the app rather than to this activity, and
        // DiskCacheStrategy.SOURCE caches the original downloaded data.
        if (!TextUtils.isEmpty(shareUtil.getStringValue("Key20", ""))) {
            Glide.with(getApplicationContext())
                    .load(shareUtil.getStringValue("Key20", ""))
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(iconImage);
        }
        titleView.setText(R.string.Game);
        // The first tab is made bold up front because the radio group listener only runs on later
        // changes.
        myGameRadio.getPaint().setFakeBoldText(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        // Pull-to-refresh and load-more are both off, so the list is refreshed only by the reload
        // in onResume.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        adapter = new GameAdapter(this, displayGames, clickListener);
        recyclerView.setAdapter(adapter);
        // The empty view appears whenever the adapter has no items, for example before the reply
        // arrives or when a list is empty.
        recyclerView.setEmptyView(emptyView);

        dateTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the checked id from the group, which matches checkedId. Each branch
                // restyles both tabs, swaps the header background and shows only that tab's
                // join/create buttons.
                if (dateTypeGroup.getCheckedRadioButtonId() == R.id.rbMyGame) {
                    picLayout.setBackgroundResource(R.mipmap.bg_match_per);
                    myGameRadio.setTextColor(ContextCompat.getColor(GameCompanyActivity.this, R.color.font_Black));
                    runGameRadio.setTextColor(ContextCompat.getColor(GameCompanyActivity.this, R.color.font_DimGray));
                    myGameRadio.getPaint().setFakeBoldText(true);
                    runGameRadio.getPaint().setFakeBoldText(false);
                    isMyGame = true;
                    // Switching tabs does not fetch again; it copies the already parsed myGames
                    // into displayGames.
                    if (!displayGames.isEmpty()) {
                        displayGames.clear();
                    }
                    displayGames.addAll(myGames);
                    adapter.notifyDataSetChanged();//刷新页面
                    myJoinButton.setVisibility(View.VISIBLE);
                    myCreateButton.setVisibility(View.VISIBLE);
                    runJoinButton.setVisibility(View.GONE);
                    runCreateButton.setVisibility(View.GONE);
                } else if (dateTypeGroup.getCheckedRadioButtonId() == R.id.rbRunGame) {
                    picLayout.setBackgroundResource(R.mipmap.bg_match_group);
                    myGameRadio.setTextColor(ContextCompat.getColor(GameCompanyActivity.this, R.color.font_DimGray));
                    runGameRadio.setTextColor(ContextCompat.getColor(GameCompanyActivity.this, R.color.font_Black));
                    myGameRadio.getPaint().setFakeBoldText(false);
                    runGameRadio.getPaint().setFakeBoldText(true);
                    isMyGame = false;
                    if (!displayGames.isEmpty()) {
                        displayGames.clear();
                    }
                    // Same as the group-match branch, but with runGames.
                    displayGames.addAll(runGames);
                    adapter.notifyDataSetChanged();//刷新页面
                    myJoinButton.setVisibility(View.GONE);
                    myCreateButton.setVisibility(View.GONE);
                    runJoinButton.setVisibility(View.VISIBLE);
                    runCreateButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // With neither stored flag set, the whole join/create bar is hidden and the empty text
        // changes to Game_Empty_Prompt6.
        if (!hasExistGame && !hasRunGame) {//都不存在
            gameBtnLayout.setVisibility(View.GONE);
            emptyView.setText(R.string.Game_Empty_Prompt6);
        }
    }

    /**
     * Shared by the header, the tab buttons, GameAdapter's rows (id llGame), the popup menu rows
     * and the dialog options, and dispatched by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.imgOpe) {              //更多
                // Each tap inflates a new popup and stores it in popupWindow, which the
                // llMyRunGroup and llHistoryGame branches later dismiss.
                View popview = LayoutInflater.from(GameCompanyActivity.this).inflate(R.layout.item_menu_game, null);
                LinearLayout myRunGroup = (LinearLayout) popview.findViewById(R.id.llMyRunGroup);
                LinearLayout historyGame = (LinearLayout) popview.findViewById(R.id.llHistoryGame);
                myRunGroup.setOnClickListener(clickListener);
                historyGame.setOnClickListener(clickListener);
                popupWindow = new SFPopupWindow(GameCompanyActivity.this, popview, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, popview.findViewById(R.id.pop_layout).getTop());
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                // A non-null background drawable, even one without a bitmap, is set so that
                // setOutsideTouchable can dismiss the popup on touches outside it.
                popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
                // -65dp is converted to pixels for the device, which shifts the popup left of the
                // more icon so it stays on screen.
                popupWindow.showAsDropDown(findViewById(R.id.imgOpe), (int) SFMobileUtil.dip2px(GameCompanyActivity.this, -65.0F), 0);

            } else if (v.getId() == R.id.llGame) {
                Intent intent = new Intent(GameCompanyActivity.this, GamePalyActivity.class);
                // The row's tag holds its position as a string and is used as an index into
                // displayGames, so it must match the list as currently shown; tag "2" opens the
                // third item.
                intent.putExtra("iBSID", displayGames.get(Integer.parseInt(v.getTag().toString())).getiBSID());
                intent.putExtra("iBSZT", displayGames.get(Integer.parseInt(v.getTag().toString())).getiBSZT());
                intent.putExtra("isMyGame", isMyGame);
                // bOrgFlag is always sent as true here, whatever orgFlag was read from the intent.
                intent.putExtra("bOrgFlag", true);
                intent.putExtra("bGameActivity", true);
                startActivity(intent);
            } else if (v.getId() == R.id.btnMyJionGame) {
                Intent intent = new Intent(GameCompanyActivity.this, GameJoinActivity.class);
                intent.putExtra("isMyGame", true);
                intent.putExtra("bOrgFlag", true);
                startActivity(intent);
            } else if (v.getId() == R.id.btnMyCreatGame) {
                Intent intent = new Intent(GameCompanyActivity.this, GameCreatActivity.class);
                intent.putExtra("isMyGame", true);
                intent.putExtra("bOrgFlag", true);
                // bGPBZ false selects group matches, as in the first request line; the run join
                // button below sends true.
                intent.putExtra("bGPBZ", false);
                startActivity(intent);
            } else if (v.getId() == R.id.btnRunJionGame) {
                Intent intent = new Intent(GameCompanyActivity.this, GameJoinActivity.class);
                intent.putExtra("isMyGame", false);
                intent.putExtra("bOrgFlag", true);
                intent.putExtra("bGPBZ", true);
                startActivity(intent);
            } else if (v.getId() == R.id.btnRunCreatGame) {
                // The dialog view is rebuilt before each show, so its listeners and the dialogView
                // reference always point to the views on screen.
                initDialogView();
                DialogUtil.showFragment(dialogView);
            } else if (v.getId() == R.id.llMyRunGroup) {
                Intent intent = new Intent(GameCompanyActivity.this, RGameActivity.class);
                startActivity(intent);
                // popupWindow is set at this point because llMyRunGroup and llHistoryGame exist
                // only inside the popup built in the imgOpe branch.
                popupWindow.dismiss();
            } else if (v.getId() == R.id.llHistoryGame) {
                Intent intent = new Intent(GameCompanyActivity.this, GameCompanyHistoryActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
            } else if (v.getId() == R.id.tvExistGame) {
                Intent intent = new Intent(GameCompanyActivity.this, GameCompanyCreateActivity.class);
                startActivity(intent);
                // The new screen starts first and then the dialog is removed; the tvCreateGame and
                // tvCancel branches likewise close the dialog through dialogView.
                DialogUtil.removeDialog(dialogView);
            } else if (v.getId() == R.id.tvCreateGame) {
                Intent intent = new Intent(GameCompanyActivity.this, RGameCreateOneActivity.class);
                // bCreateGame true is passed to RGameCreateOneActivity for this path, while the
                // tvExistGame option opens GameCompanyCreateActivity with no extras.
                intent.putExtra("bCreateGame", true);
                startActivity(intent);
                DialogUtil.removeDialog(dialogView);
            } else if (v.getId() == R.id.tvCancel) {
                DialogUtil.removeDialog(dialogView);
            }
        }
    };
}
