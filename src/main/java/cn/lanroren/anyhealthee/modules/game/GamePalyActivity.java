/*
 * Shows one game's detail screen: header facts, a ranking list, a QR code and action buttons for
 * joining, leaving, inviting, commenting and sharing. onCreate reads the intent extras and two
 * stored switches, then initView decides whether the screen starts on the per-person path
 * (isMyGame true) or the group path. Each onResume clears the list and requests method 3105. The
 * reply goes to loadGameInfo/bindGameData or to loadGroupInfo/bindGroupData, which fill the shared
 * fields, call updateButtons and refill playItems for the adapter. Results from launched screens
 * set needRefresh and autoRefresh, which steer the next button layout and whether the next resume
 * reloads.
 */
package cn.lanroren.anyhealthee.modules.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.GamePlayAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.model.GamePlayItem;
import cn.lanroren.anyhealthee.model.RGameItem;
import cn.lanroren.anyhealthee.util.PermissionsUtil;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.qrcode.encoding.EncodingHandler;

import com.google.zxing.WriterException;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in fields shared by the loaders, updateButtons and the click listener, so the
 * last server reply decides what a later click sends.
 */
public class GamePalyActivity extends BaseActivity {

    /**
     * Chooses which loader onResume calls and which join and exit requests are sent; each load
     * resets it from the reply's GPBZ flag.
     */
    private boolean isMyGame=false;
    /**
     * Reused for every request; each click or resume overwrites it before use.
     */
    private String requestUrl;
    private XRecyclerView recyclerView;
    private GamePlayAdapter adapter;
    private JSONObject gameInfo;
    private JSONObject groupInfo;
    /**
     * Set only when a join screen returns IsRefresh true; updateButtons then hides the join button
     * instead of showing it.
     */
    private boolean needRefresh;
    /**
     * Backing list handed to GamePlayAdapter in initView; it is cleared and refilled in place, so
     * the adapter keeps the same list reference.
     */
    private List<GamePlayItem> playItems=new ArrayList<>();
    private List<RGameItem> rGameItems=new ArrayList<>();
    private boolean fromGameActivity=false;
    private boolean fromGameJoinActivity=false;
    /**
     * Assigned when the overflow menu opens; the menu item branches dismiss it, so they depend on
     * the menu having been opened first.
     */
    private SFPopupWindow menuPopup;

    //UI
    private RelativeLayout titleLayout;
    private ImageView backImg;
    private TextView titleText;
    private TextView shareText;
    private LinearLayout shareLayout;
    private LinearLayout bottomBtnLayout;
    private View lineView;
    private TextView typeView;
    private TextView projectView;
    private TextView countView;
    private TextView dateView;
    private TextView rewardView;
    private TextView idView;
    private TextView statusView;
    private Button joinBtn;
    private Button exitBtn;
    private Button inviteBtn;
    private Button commentBtn;
    private boolean isOrgFlag=false;
    /**
     * True by default so the first onResume loads; the invite result may clear it to skip exactly
     * one reload.
     */
    private boolean autoRefresh=true;
    /**
     * Stored switches read in onCreate: key3Enabled governs the bottom buttons and QR code on the
     * per-person path, and key4Enabled does the same on the group path.
     */
    private boolean key3Enabled;
    private boolean key4Enabled;
    private ShareUtil shareUtil;
    private ImageView qrImg;
    /**
     * Tells whether the intent carried bGpbz at all, so initView can tell a missing extra apart
     * from an explicit false.
     */
    private boolean hasGpbzExtra=false;
    private boolean isInvite=false;
    /**
     * Sent in the QR code URL; it is always set to the opposite of isMyGame by initView or by a
     * load.
     */
    private boolean gpbzFlag;
    private int gameId;
    /**
     * Intent extra iGPID, defaulting to 0; values above 0 steer initView for invites,
     * updateButtons on the group path and the extra parameter in the exit request.
     */
    private int gameItemId;
    private boolean isSelfCreated;
    private String statusDesc;
    private int gameType;
    private int gameStatus;
    private boolean canJoin;
    private String typeText;
    private String projectText;
    private int projectId;
    private String startDate;
    private String endDate;
    private int playerCount;
    private int maxPlayerCount;
    private int zjScore;
    private int gameScore;
    private int teamJoinScore;
    private String gameName;
    private boolean isGpbz;
    /**
     * Inflated anew on each join click by initView's helper initJoinPopup and shown through
     * DialogUtil; the option branches remove it again by this reference.
     */
    private View joinPopupView;
    private TextView joinGame1Text;
    private TextView joinGame2Text;
    private TextView joinGame3Text;
    private TextView cancelText;
    /**
     * Request codes passed to startActivityForResult; onActivityResult branches on them.
     */
    private final int inviteRequestCode=2;
    private final int refreshRequestCode=3;

    /**
     * One listener is shared by the activity views, both popups and the adapter, and it dispatches
     * on the clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId()==R.id.imgBack){
                finish();
            }else if(view.getId()==R.id.imgOpe){
                View menuView = LayoutInflater.from(GamePalyActivity.this).inflate(R.layout.item_menu_game, null);
                LinearLayout myRunGroupLayout= (LinearLayout) menuView.findViewById(R.id.llMyRunGroup);
                LinearLayout historyLayout= (LinearLayout) menuView.findViewById(R.id.llHistoryGame);
                myRunGroupLayout.setOnClickListener(clickListener);
                historyLayout.setOnClickListener(clickListener);

                // The popup is rebuilt on every tap of the operation icon, so the inflated menu
                // and its listeners never outlive one display.
                menuPopup = new SFPopupWindow(GamePalyActivity.this, menuView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,menuView.findViewById(R.id.pop_layout).getTop());
                menuPopup.setTouchable(true);
                menuPopup.setOutsideTouchable(true);
                // A background drawable is set, even one built from a null bitmap, because
                // PopupWindow needs one to dismiss on outside touches.
                menuPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
                // Anchors under the operation icon, shifted 65dp to the left and converted to
                // pixels for the current screen density.
                menuPopup.showAsDropDown(findViewById(R.id.imgOpe),(int)SFMobileUtil.dip2px(GamePalyActivity.this,-65.0F),0);
            }else if(view.getId()==R.id.llMyRunGroup
                    ||view.getId()==R.id.llHistoryGame){
                // Both menu entries only close the popup.
                menuPopup.dismiss();
            }else if(view.getId()==R.id.btnInvite){
                Intent intent = new Intent(GamePalyActivity.this,GameInviteActivity.class);
                intent.putExtra("iBSID",gameId);
                intent.putExtra("bOrgFlag",isOrgFlag);
                intent.putExtra("isMyGame",isMyGame);
                startActivityForResult(intent,inviteRequestCode);
            }else if(view.getId()==R.id.btnComment){
                Intent intent = new Intent(GamePalyActivity.this,GameCommentActivity.class);
                intent.putExtra("iBSID",gameId);
                startActivity(intent);
            }else if(view.getId()==R.id.btnJoinGame){
                // On the per-person path the join request (method 3108) is sent at once. Otherwise
                // the user first picks one of three join screens in a popup, and each of them
                // reports back under refreshRequestCode.
                if(isMyGame){
                    requestUrl="method=3108&guid="+getGUID()+"&iBSID="+gameId;
                    joinGame(requestUrl);
                }else {
                    initJoinPopup();
                    DialogUtil.showFragment(joinPopupView);
                }
            }else if(view.getId()==R.id.btnExit){
                // The group path adds iGPID. For example, gameId 42 and gameItemId 7 give
                // "method=3110&guid=<guid>&iBSID=42&iGPID=7".
                if(isMyGame){
                    requestUrl="method=3110&guid="+getGUID()+"&iBSID="+gameId;
                }else {
                    requestUrl="method=3110&guid="+getGUID()+"&iBSID="+gameId+"&iGPID="+gameItemId;
                }
                exitGame(requestUrl);
            }else if(view.getId()==R.id.txtContent){
                // From API 23 on, sharing waits for a runtime permission. It shares here only when
                // the helper returns true; otherwise the share can follow from
                // onRequestPermissionsResult.
                if(Build.VERSION.SDK_INT >=23) {
                    if (PermissionsUtil.requestActivityPermission(GamePalyActivity.this,8)){
                        shareGame();
                    }
                }else {
                    shareGame();
                }
            }else if(view.getId()==R.id.tvMore){
                Intent intent = new Intent(GamePalyActivity.this, GameRankingActivity.class);
                intent.putExtra("iBSID",gameId);
                intent.putExtra("iBSXM",projectId);
                intent.putExtra("isMyGame",isMyGame);
                startActivity(intent);
            }else if(view.getId()==R.id.tvJoinGame1){
                Intent intent = new Intent(GamePalyActivity.this, GameCompanyGJoinActivity.class);
                intent.putExtra("iBSID",gameId);
                // The popup is removed after the launch, so returning from the join screen shows
                // the detail screen without the chooser.
                startActivityForResult(intent,refreshRequestCode);
                DialogUtil.removeDialog(joinPopupView);
            }else if(view.getId()==R.id.tvJoinGame2){
                Intent intent = new Intent(GamePalyActivity.this, GameCompanyJoinActivity.class);
                intent.putExtra("iBSID",gameId);
                startActivityForResult(intent,refreshRequestCode);
                DialogUtil.removeDialog(joinPopupView);
            }else if(view.getId()==R.id.tvJoinGame3){
                Intent intent = new Intent(GamePalyActivity.this, RGameCreateOneActivity.class);
                intent.putExtra("bJoinGame", true);
                intent.putExtra("iBSID", gameId);
                startActivityForResult(intent,refreshRequestCode);
                DialogUtil.removeDialog(joinPopupView);
            }else if(view.getId()==R.id.tvCancel){
                DialogUtil.removeDialog(joinPopupView);
            }
        }
    };

    /**
     * Sends the per-person detail request behind a progress dialog. Both callbacks remove the
     * dialog first, so it never stays up after a reply or an error.
     */
    private void loadGameInfo(String requestUrl) {
        DialogUtil.showProgressDialog(GamePalyActivity.this,R.anim.progress_circular
                , getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(GamePalyActivity.this, requestUrl, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                handleResponse((JSONObject) data);
            }

            @Override
            public void onFailure(int errorcode, String strerror) {
                DialogUtil.removeDialog(GamePalyActivity.this);
                toast(strerror);
            }

            public void handleResponse(JSONObject response) {
                DialogUtil.removeDialog(GamePalyActivity.this);
                try {
                    // Each missing key falls back to its default: counts to 1 or 0, texts to
                    // empty, flags to false.
                    gameInfo= response;
                    isGpbz=gameInfo.optBoolean("GPBZ",false);
                    gameName=gameInfo.optString("BSMC","");
                    isSelfCreated=gameInfo.optBoolean("SELF",false);
                    statusDesc=gameInfo.optString("SJSM","");
                    gameType=gameInfo.optInt("BSLX",1);
                    gameStatus=gameInfo.optInt("BSZT",1);
                    canJoin=gameInfo.optBoolean("JOIN",false);
                    typeText=gameInfo.optString("BSLX_Text","");
                    projectText=gameInfo.optString("BSXM_Text","");
                    projectId=gameInfo.optInt("BSXM",1);
                    startDate=gameInfo.optString("KSRQ","");
                    endDate=gameInfo.optString("JSRQ","");
                    playerCount=gameInfo.optInt("CJRS",1);
                    maxPlayerCount=gameInfo.optInt("RSXZ",0);
                    zjScore=gameInfo.optInt("ZJF",0);
                    gameScore=gameInfo.optInt("BSJF",0);
                    teamJoinScore=gameInfo.optInt("CJJF",0);

                    // replaceAll takes regular expressions, so every lowercase d, every h and
                    // every apostrophe is replaced. For example "3d5h20'" becomes "3天5小时20分钟".
                    statusDesc=statusDesc.replaceAll("d","天");
                    statusDesc=statusDesc.replaceAll("h","小时");
                    statusDesc=statusDesc.replaceAll("'","分钟");
                    idView.setText("ID:" +gameId);
                    statusView.setText("状态："+statusDesc);
                    typeView.setText("类别："+typeText);
                    projectView.setText("项目："+projectText);
                    // Each date has its dashes turned into slashes, and the two dates are joined
                    // with a single dash.
                    dateView.setText("时间：" +startDate.replace("-", "/")+"-"+endDate.replace("-","/"));
                    rewardView.setText("奖励："+ gameInfo.optString("JSSM", ""));
                    titleText.setText(gameName);

                    // isMyGame is flipped before bindGameData so updateButtons and each list item
                    // see the reply's value. A GPBZ reply here moves the next onResume onto the
                    // group loader.
                    if(isGpbz){
                        isMyGame=false;
                        gpbzFlag=true;
                    }else {
                        gpbzFlag=false;
                        isMyGame=true;
                    }

                    // Any exception raised by this update or by binding is caught and shown as a
                    // generic load error.
                    bindGameData();
                } catch (Exception e) {
                    toast(R.string.Load_Error);
                }
            }
        });
    }

    /**
     * Turns the stored reply into the count line, the buttons and the participant rows, then
     * optionally the QR code, and finally notifies the adapter once.
     */
    private void bindGameData() {
        // A limit of 0 means no cap. For example 12 joined and limit 0 shows "人数：12/无限制", while
        // limit 50 shows "人数：12/50".
        if(maxPlayerCount==0){
            countView.setText("人数："+playerCount+"/无限制");
        }else {
            countView.setText("人数："+playerCount+"/"+maxPlayerCount);
        }

        updateButtons();

        JSONArray jsonArray1 = gameInfo.optJSONArray("CJZT");
        // Rows come from the CJZT array, and the list was cleared by onResume beforehand, so rows
        // are not duplicated across reloads.
        if(jsonArray1.length()>0){
            for(int i=0;i<jsonArray1.length();i++) {
                GamePlayItem gamePlayItem = new GamePlayItem();
                JSONObject jsonObject= null;
                try {
                    jsonObject = jsonArray1.getJSONObject(i);
                    gamePlayItem.setsUID(jsonObject.optString("UID",""));
                    gamePlayItem.setsKHNC(jsonObject.optString("KHNC",""));
                    gamePlayItem.setSELF(jsonObject.optBoolean("SELF",false));
                    gamePlayItem.setFQRBZ(jsonObject.optBoolean("FQRBZ",false));
                    gamePlayItem.setisMyGame(isMyGame);
                    gamePlayItem.setiBSDF(jsonObject.optInt("BSDF",0));
                    gamePlayItem.setiJLJF(jsonObject.optInt("JLJF",0));
                    gamePlayItem.setiBSPM(jsonObject.optInt("BSPM",0));
                    gamePlayItem.setiBSXM(jsonObject.optInt("BSXM",projectId));
                    gamePlayItem.setPhotoID(jsonObject.optString("PHOTO"));
                    gamePlayItem.setiJRBS(jsonObject.optInt("JRBS",0));
                    // Each row carries the total participant count from the header, not a per-row
                    // value.
                    gamePlayItem.setiCSRS(playerCount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Rows marked SELF are inserted at index 0 and all others are appended. If two
                // rows were marked SELF, the later one would end up first.
                if(jsonObject.optBoolean("SELF",false)){
                    playItems.add(0,gamePlayItem);
                }else {
                    playItems.add(gamePlayItem);
                }
            }
        }

        // The QR code is drawn only when the stored Key3_Exit switch is non-zero.
        if(key3Enabled)showQrCode();

        adapter.notifyDataSetChanged();
    }

    /**
     * Group-path twin of loadGameInfo. It additionally requires a boolean Result key; a false
     * Result shows the server Message, and a missing key throws and ends in the load error toast.
     */
    private void loadGroupInfo(String requestUrl) {
        DialogUtil.showProgressDialog(GamePalyActivity.this,R.anim.progress_circular
                , getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(GamePalyActivity.this, requestUrl, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                handleResponse((JSONObject) data);
            }

            @Override
            public void onFailure(int errorcode, String strerror) {
                DialogUtil.removeDialog(GamePalyActivity.this);
                toast(strerror);
            }

            public void handleResponse(JSONObject response) {
                DialogUtil.removeDialog(GamePalyActivity.this);
                try {
                    groupInfo= response;

                    if(groupInfo.getBoolean("Result")){
                        isGpbz=groupInfo.optBoolean("GPBZ",false);
                        gameName=groupInfo.optString("BSMC","");
                        isSelfCreated=groupInfo.optBoolean("SELF",false);
                        statusDesc=groupInfo.optString("SJSM","");
                        gameType=groupInfo.optInt("BSLX",1);
                        gameStatus=groupInfo.optInt("BSZT",1);
                        canJoin=groupInfo.optBoolean("JOIN",false);
                        typeText=groupInfo.optString("BSLX_Text","");
                        projectText=groupInfo.optString("BSXM_Text","");
                        projectId=groupInfo.optInt("BSXM",1);
                        startDate=groupInfo.optString("KSRQ","");
                        endDate=groupInfo.optString("JSRQ","");
                        playerCount=groupInfo.optInt("CJRS",1);
                        maxPlayerCount=groupInfo.optInt("RSXZ",0);
                        zjScore=groupInfo.optInt("ZJF",0);
                        gameScore=groupInfo.optInt("BSJF",0);
                        teamJoinScore=groupInfo.optInt("CJJF",0);

                        statusDesc=statusDesc.replaceAll("d","天");
                        statusDesc=statusDesc.replaceAll("h","小时");
                        statusDesc=statusDesc.replaceAll("'","分钟");
                        idView.setText("ID:" +gameId);
                        statusView.setText("状态："+statusDesc);
                        typeView.setText("类别："+typeText);
                        projectView.setText("项目："+projectText);
                        dateView.setText("时间：" +startDate.replace("-", "/")+"-"+endDate.replace("-","/"));
                        rewardView.setText("奖励："+ groupInfo.optString("JSSM", ""));
                        titleText.setText(gameName);
                        titleText.setText(gameName);

                        if(isGpbz){
                            isMyGame=false;
                            gpbzFlag=true;
                        }else {
                            gpbzFlag=false;
                            isMyGame=true;
                        }

                        // Called only after Result is true, so a failed reply leaves the list and
                        // header unchanged.
                        bindGroupData();
                    }else {
                        toast(groupInfo.getString("Message"));
                    }


                } catch (JSONException e) {
                    toast(R.string.Load_Error);
                }
            }
        });
    }

    /**
     * Same steps as bindGameData, but it counts groups, keeps server order without moving any row
     * to the front, and is gated by key4Enabled.
     */
    private void bindGroupData() {
        if(maxPlayerCount==0){
            countView.setText("团数："+playerCount+"/无限制");
        }else {
            countView.setText("团数："+playerCount+"/"+maxPlayerCount);
        }

        updateButtons();

        JSONArray jsonArray1 = groupInfo.optJSONArray("CJZT");
        if(jsonArray1.length()>0){
            for(int i=0;i<jsonArray1.length();i++) {
                GamePlayItem gamePlayItem = new GamePlayItem();
                try {
                    JSONObject jsonObject = jsonArray1.getJSONObject(i);
                    gamePlayItem.setisMyGame(isMyGame);
                    gamePlayItem.setiBSXM(jsonObject.optInt("BSXM",projectId));
                    // Per-row values (GPID, JOIN, CSRS defaulting to 1) come from the row, while
                    // PTRS is the header total copied into every row.
                    gamePlayItem.setiGPID(jsonObject.optInt("GPID",0));
                    gamePlayItem.setiJOIN(jsonObject.optInt("JOIN",0));
                    gamePlayItem.setiCSRS(jsonObject.optInt("CSRS",1));
                    gamePlayItem.setiBSDF(jsonObject.optInt("BSDF",0));
                    gamePlayItem.setiBSPM(jsonObject.optInt("BSPM",0));
                    gamePlayItem.setsGNAME(jsonObject.optString("GNAME",""));
                    gamePlayItem.setsICON(jsonObject.optString("ICON",""));
                    gamePlayItem.setiJRBS(jsonObject.optInt("JRBS",0));
                    gamePlayItem.setiPTRS(playerCount);
                    playItems.add(gamePlayItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if(key4Enabled)showQrCode();

        adapter.notifyDataSetChanged();
    }

    /**
     * Any reply that reaches onSuccess is reported as a successful join and closes the screen, so
     * the previous screen shows the new state.
     */
    private void joinGame(String requestUrl) {
        DialogUtil.showProgressDialog(GamePalyActivity.this,R.anim.progress_circular
                , getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(GamePalyActivity.this, requestUrl, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                handleResponse((JSONObject) data);
            }

            @Override
            public void onFailure(int errorcode, String strerror) {
                DialogUtil.removeDialog(GamePalyActivity.this);
                toast(strerror);
            }

            public void handleResponse(JSONObject response) {
                DialogUtil.removeDialog(GamePalyActivity.this);
                gameInfo= response;
                toast("参赛成功");
                finish();
            }
        });
    }

    /**
     * Buttons are only ever made visible here, apart from joinBtn, which may also be set to GONE.
     * The other buttons are never hidden again, so one shown by an earlier load stays shown after
     * later reloads.
     */
    private void updateButtons() {
        if(isMyGame){
            // A status above 2 offers only commenting. At status 2 or below the choice depends on
            // whether the user already joined, created the game, and the game type.
            if(gameStatus>2){
                lineView.setVisibility(View.VISIBLE);
                commentBtn.setVisibility(View.VISIBLE);
            }else{
                if(canJoin){
                    if(isSelfCreated){
                        lineView.setVisibility(View.VISIBLE);
                        commentBtn.setVisibility(View.VISIBLE);
                        inviteBtn.setVisibility(View.VISIBLE);
                    }else {
                        lineView.setVisibility(View.VISIBLE);
                        commentBtn.setVisibility(View.VISIBLE);
                        exitBtn.setVisibility(View.VISIBLE);
                    }
                }else {
                    // Type 1 shows the divider with join; type 2 shows join unless the screen was
                    // opened from the join activity.
                    if(gameType==1){
                        lineView.setVisibility(View.VISIBLE);
                        joinBtn.setVisibility(View.VISIBLE);
                    }
                    if(gameType==2&&!fromGameJoinActivity){
                        joinBtn.setVisibility(View.VISIBLE);
                    }
                }
            }
            // When the stored switch is zero the whole bottom bar is hidden, whatever was made
            // visible above.
            if(!key3Enabled)bottomBtnLayout.setVisibility(View.GONE);
        }else {
            if(gameStatus>2){
                lineView.setVisibility(View.VISIBLE);
                commentBtn.setVisibility(View.VISIBLE);
            }else {
                if(isSelfCreated){
                    lineView.setVisibility(View.VISIBLE);
                    commentBtn.setVisibility(View.VISIBLE);
                    // The invite button is withheld when the screen was opened from the join
                    // activity.
                    if(!fromGameJoinActivity)inviteBtn.setVisibility(View.VISIBLE);
                    if(gameType==1){
                        lineView.setVisibility(View.VISIBLE);
                        // For a type 1 game the creator sees join only with a positive gameItemId,
                        // and not after a join screen reported a refresh.
                        if(gameItemId>0){
                            if(needRefresh){
                                joinBtn.setVisibility(View.GONE);
                            }else {
                                joinBtn.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }else {
                    lineView.setVisibility(View.VISIBLE);
                    commentBtn.setVisibility(View.VISIBLE);
                    if(gameType==1){
                        lineView.setVisibility(View.VISIBLE);
                        // A non-creator sees join for type 1 when a gameItemId is known or the
                        // screen was not opened from the game activity, unless needRefresh hides
                        // it.
                        if(gameItemId>0||!fromGameActivity){
                            if(!needRefresh){
                                joinBtn.setVisibility(View.VISIBLE);
                            }else {
                                joinBtn.setVisibility(View.GONE);
                            }

                        }
                    }
                    if(gameType==2&&!fromGameJoinActivity){
                        joinBtn.setVisibility(View.VISIBLE);
                    }
                }
            }
            if(!key4Enabled) bottomBtnLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors joinGame: any successful reply is reported as a completed exit and closes the
     * screen.
     */
    private void exitGame(String requestUrl) {
        DialogUtil.showProgressDialog(GamePalyActivity.this,R.anim.progress_circular
                , getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(GamePalyActivity.this, requestUrl, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                handleResponse((JSONObject) data);
            }

            @Override
            public void onFailure(int errorcode, String strerror) {
                DialogUtil.removeDialog(GamePalyActivity.this);
                toast(strerror);
            }

            public void handleResponse(JSONObject response) {
                DialogUtil.removeDialog(GamePalyActivity.this);
                gameInfo= response;
                toast("退赛成功");
                finish();
            }
        });
    }

    /**
     * Only type 1 games get a code; for other types qrImg keeps the visibility it has in the
     * layout.
     */
    private void showQrCode(){
        try {
            if(gameType==1){
                qrImg.setVisibility(View.VISIBLE);
                // The encoded text is a URL built from the web root, the IFID constant, the game
                // id and gpbzFlag as "true" or "false", drawn 350 pixels square.
                Bitmap qrcodeBitmap = EncodingHandler.createQRCode(Constant.WebRoot + "QR/" + Constant.IFID + "?act=BSXQ" +
                        "&bsid=" + gameId + "&gpbz=" + gpbzFlag, 350);
                qrImg.setImageBitmap(qrcodeBitmap);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * The shared image stacks bitmaps of the title bar and the share area into one picture and
     * opens a share panel limited to three platforms.
     */
    private void shareGame(){
        List<Bitmap> listBitmap=new ArrayList<>();
        listBitmap.add(SFBitMapUtil.createViewBitmap(titleLayout));
        listBitmap.add(SFBitMapUtil.createViewBitmap(shareLayout));

        Bitmap shareBitmap= SFBitMapUtil.combineBitmap(listBitmap,GamePalyActivity.this,-1);
        new ShareAction(GamePalyActivity.this).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(new UMImage(GamePalyActivity.this, shareBitmap))
                .setCallback(shareListener).open();
    }

    /**
     * Each outcome only shows a toast naming the platform; errors also log the throwable message
     * when one is present.
     */
    private UMShareListener shareListener=new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA media) {
        }
        @Override
        public void onResult(SHARE_MEDIA media) {
            Toast.makeText(GamePalyActivity.this, media + " 分享成功", Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onError(SHARE_MEDIA media, Throwable t) {
            Toast.makeText(GamePalyActivity.this, media + " 分享失败", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }
        @Override
        public void onCancel(SHARE_MEDIA media) {
            Toast.makeText(GamePalyActivity.this, media + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Rebuilds the join chooser and routes its four entries to the shared click listener, which
     * removes the chooser after a choice.
     */
    private void initJoinPopup() {
        joinPopupView = LayoutInflater.from(this).inflate(R.layout.popupmenu_join_rungame,null);
        joinGame1Text = (TextView) joinPopupView.findViewById(R.id.tvJoinGame1);
        joinGame2Text = (TextView) joinPopupView.findViewById(R.id.tvJoinGame2);
        joinGame3Text = (TextView) joinPopupView.findViewById(R.id.tvJoinGame3);
        cancelText = (TextView) joinPopupView.findViewById(R.id.tvCancel);

        joinGame1Text.setOnClickListener(clickListener);
        joinGame2Text.setOnClickListener(clickListener);
        joinGame3Text.setOnClickListener(clickListener);
        cancelText.setOnClickListener(clickListener);
    }

    /**
     * Must run before the first onResume: the header views that both loaders write into are found
     * in the inflated list header here, not in the activity layout.
     */
    public void initView(){
        titleLayout = (RelativeLayout) findViewById(R.id.relTitleLay);
        shareLayout = (LinearLayout) findViewById(R.id.llShape);
        bottomBtnLayout = (LinearLayout) findViewById(R.id.llGameBtn);
        backImg = (ImageView) findViewById(R.id.imgBack);
        lineView = findViewById(R.id.vLine);
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        titleText = (TextView) findViewById(R.id.txtTitle);
        shareText = (TextView) findViewById(R.id.txtContent);
        joinBtn = (Button) findViewById(R.id.btnJoinGame);
        joinBtn.setOnClickListener(clickListener);
        inviteBtn = (Button) findViewById(R.id.btnInvite);
        inviteBtn.setOnClickListener(clickListener);
        commentBtn = (Button) findViewById(R.id.btnComment);
        commentBtn.setOnClickListener(clickListener);
        exitBtn = (Button) findViewById(R.id.btnExit);
        exitBtn.setOnClickListener(clickListener);

        backImg.setOnClickListener(clickListener);
        shareLayout.setOnClickListener(clickListener);
        shareText.setOnClickListener(clickListener);

        // Decides the starting path. An explicit bGpbz sets isMyGame to its opposite. Without it,
        // a non-invite derives gpbzFlag from isMyGame. An invite uses the group path only with a
        // positive iGPID; for example iGPID 5 gives isMyGame false.
        if(hasGpbzExtra){
            if(!gpbzFlag){
                isMyGame=true;
            }else {
                isMyGame=false;
            }
        }else {
            if(!isInvite){
                if(isMyGame){
                    gpbzFlag=false;
                }else{
                    gpbzFlag=true;
                }
            }else {
                if(gameItemId<=0){
                    isMyGame=true;
                }else {
                    isMyGame=false;
                }
            }
        }

        shareText.setText("分享");

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        // Pull-to-refresh and load-more are both off, so the list changes only through the
        // loaders.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);

        // The header is inflated against the content view only for layout parameters and is not
        // attached to it; XRecyclerView shows it above the rows.
        View fstHeaderVew= LayoutInflater.from(this).inflate(R.layout.item_gamepaly_header,(ViewGroup) findViewById(android.R.id.content),false);
        qrImg= (ImageView) fstHeaderVew.findViewById(R.id.ivCode);
        idView= (TextView) fstHeaderVew.findViewById(R.id.tvBSID);
        statusView= (TextView) fstHeaderVew.findViewById(R.id.tvSJSM);
        typeView= (TextView) fstHeaderVew.findViewById(R.id.tvBSLX);
        projectView= (TextView) fstHeaderVew.findViewById(R.id.tvBSXM);
        countView= (TextView) fstHeaderVew.findViewById(R.id.tvCJRS);
        dateView= (TextView) fstHeaderVew.findViewById(R.id.tvGameDate);
        rewardView= (TextView) fstHeaderVew.findViewById(R.id.tvReward);
        recyclerView.addHeaderView(fstHeaderVew);

        // The adapter receives the same click listener, so row views such as the ranking link are
        // handled by the branches above.
        adapter=new GamePlayAdapter(this,playItems,clickListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Results arrive before onResume, so the flags set here steer the reload and the buttons that
     * follow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == refreshRequestCode) {
            // A join screen that returns IsRefresh true sets needRefresh; otherwise needRefresh
            // keeps its previous value.
            if ((data == null ? false : data.getExtras().getBoolean("IsRefresh", false)) == true) {
                needRefresh=true;
            }
        }else if(resultCode==inviteRequestCode){
            if(data.getExtras().getBoolean("isUpdateData")){
                autoRefresh=true;
            }else {
               autoRefresh=false;
            }
        }
    }

    /**
     * Extras are read before initView because initView's path decision uses them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_gameplay);

        if(StatusBarUtil.getSysType(this)!=0){
            StatusBarUtil.transparencyBar(this,findViewById(R.id.relTitleLay),true);
            StatusBarUtil.statusBarLightMode(this);
        }

        fromGameJoinActivity=getIntent().getBooleanExtra("bGameJoinActivity",false);
        fromGameActivity=getIntent().getBooleanExtra("bGameActivity",false);
        gameItemId=getIntent().getIntExtra("iGPID",0);
        gameId=getIntent().getIntExtra("iBSID",0);
        isMyGame=getIntent().getBooleanExtra("isMyGame",false);
        gpbzFlag=getIntent().getBooleanExtra("bGpbz",false);
        isInvite=getIntent().getBooleanExtra("bInvite",false);
        isOrgFlag=getIntent().getBooleanExtra("bOrgFlag",false);

        // Searches the bundle's string form for the key name to learn whether bGpbz was supplied
        // at all, since getBooleanExtra alone cannot tell a missing extra from false.
        if(getIntent().getExtras().toString().contains("bGpbz")){
            hasGpbzExtra=true;
        }

        shareUtil=new ShareUtil(this,"SFAnyhealthEE");
        // Any non-zero stored value enables the switch, and the default 0 disables it.
        key3Enabled=shareUtil.getIntValue("Key3_Exit",0)==0?false:true;
        key4Enabled=shareUtil.getIntValue("Key4_Exit",0)==0?false:true;
        initView();
    }

    /**
     * Shares after the permission dialog only when the helper reports the request as granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(PermissionsUtil.requestPermissionsResult(this,requestCode,permissions,grantResults,"")){
            shareGame();
        }
    }

    /**
     * Reloads on every return to the screen unless autoRefresh was cleared by the invite result.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(autoRefresh){

            // Both lists are emptied before the request so the binders append to empty lists;
            // notifying right away removes stale rows even if the request fails.
            if(!playItems.isEmpty()||!rGameItems.isEmpty()){
                playItems.clear();
                rGameItems.clear();
                adapter.notifyDataSetChanged();
            }

            // Both paths send the same method 3105 request and differ only in how the reply is
            // parsed and bound.
            if(isMyGame){
                requestUrl="method=3105&guid="+getGUID()+"&iBSID="+gameId+"&bTodayStep="+true+"&bSelfTop="+true;
                loadGameInfo(requestUrl);
            }else {
                requestUrl="method=3105&guid="+getGUID()+"&iBSID="+gameId+"&bTodayStep="+true+"&bSelfTop="+true;
                loadGroupInfo(requestUrl);
            }
        }else {
            // Re-arms the reload so that a skipped refresh lasts for exactly one resume.
            autoRefresh=true;
        }
    }
}
