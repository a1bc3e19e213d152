/*
 * Shows the home page of one group, chosen by the iGPID extra: a header with its icon, name,
 * captain, member count, description and a QR code, then a list of rows fetched ten at a time.
 * loadHomeData sends a batch of two requests and fills both the header and the first page.
 * loadMoreData appends later pages as the list scrolls, and loadGeneration keeps a page requested
 * before a full reload from being appended after it. The join, exit, manage and invite flows each
 * clear homeItems and run loadHomeData again. Whether anything changed is reported to the caller
 * through onSetResult as the isUpdateData extra.
 */
package cn.lanroren.anyhealthee.modules.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.RGameHomePageAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.model.RGameHomeItem;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.SFCircleImageView;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.qrcode.encoding.EncodingHandler;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.zxing.WriterException;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RGameHomePageActivity extends BaseActivity {
    /**
     * Read once in onCreate from the iGPID extra, 0 when the extra is absent, and put into every
     * request, the QR link and the child intents.
     */
    private int  groupId;//团ID
    private TextView groupNameText;//团名
    private TextView infoText;//团长 人数
    private LinearLayout rGameLayout;
    private Button inviteButton;//邀请

    private TextView descText;//团简介
    private TextView codeText;//二维码

    private ImageView backImage;//返回
    private TextView titleText;//标题
    private TextView manageText;//管理
    private ImageView codeImage;//二维码
    /**
     * Overwritten by each action just before its request is sent; no callback reads it back.
     */
    private String requestParams;//请求字串
    /**
     * Holds the last reply of joinGroup or exitGroup; loadHomeData and loadMoreData use local
     * variables of the same name instead.
     */
    private JSONObject resultJson = null;//返回结果
    private SFCircleImageView groupImage;//团头像
    private String groupName;//团名
    private String captainName;//队长名称
    private int userCount;//用户人数
    /**
     * isAdmin and isMember are set on each successful loadHomeData and decide which buttons its
     * handler makes visible.
     */
    private boolean isAdmin = false;//是否管理员
    private XRecyclerView recyclerView;//团首页信息列表
    private RGameHomePageAdapter adapter;
    private boolean isMember = false;//是否成员
    private Button commentButton;//评论
    private Button joinButton;//加入按钮
    private Button exitButton;//退出
    /**
     * These fields, with groupName and joinNeedsAuth, are copied into the manage screen's extras;
     * before the first successful load they keep their defaults (0, null, false).
     */
    private int groupType;//赛事性质
    private String groupIcon;//团icon
    private String groupDesc;//团简介
    /**
     * onActivityResult compares these two values against the result code, not the request code.
     */
    private final int manageRequestCode = 1;//管理返回
    private final int inviteRequestCode = 2;//邀请返回
    /**
     * Never reset to false here, so once any reload has happened every later onSetResult reports
     * isUpdateData as true.
     */
    private boolean dataChanged = false;//是否需要更新页面数据
    /**
     * Rows shown under the header; its size is the next startRowIndex, so it must be empty before
     * each full reload or the first page would be appended a second time.
     */
    private List<RGameHomeItem> homeItems = new ArrayList<RGameHomeItem>();
    private boolean joinNeedsAuth = false;//加入需要授权
    // Bumped by every full reload, so next-page replies sent before it are not appended.
    private int loadGeneration = 0;

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);
        // Because the switch is on resultCode, a child returning 1 takes the first branch and one
        // returning 2 takes the second, whichever request started it; both branches do the same
        // work, and any other code returns without reloading.
        switch(resultCode){
            case manageRequestCode:
                // A child that reports isUpdateData as false leaves the page as it is.
                if (!data.getExtras().getBoolean("isUpdateData"))
                    return;
                else {
                    // The list is emptied and redrawn first so the reload starts from row 0 and
                    // the old rows disappear while the request runs.
                    if (!homeItems.isEmpty())
                        homeItems.clear();
                    adapter.notifyDataSetChanged();
                }
                break;
            case inviteRequestCode:
                if (!data.getExtras().getBoolean("isUpdateData"))
                    return;
                else {
                    if (!homeItems.isEmpty())
                        homeItems.clear();
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                return;
        }
        // Two requests joined by CRLF go out as one batch; the reply is read as an array whose
        // element 0 holds the group details and element 1 the first page of rows (startRowIndex 0,
        // maximumRows 10).
        requestParams = "method=3213&guid=" + getGUID()
                + "&iGPID=" + groupId + "\r\n"
                + "method=3221&guid=" + getGUID()
                + "&iGPID=" + groupId
                + "&iType=3"
                + "&startRowIndex=0"
                + "&maximumRows=10";
        loadHomeData(requestParams);
        // Flags the change and sets the result at once, so leaving by any path afterwards tells
        // the caller to refresh.
        dataChanged = true;
        onSetResult();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_rgamehomepage);
        if (StatusBarUtil.getSysType(this) != 0){
            StatusBarUtil.transparencyBar(this,findViewById(R.id.relTitleLay),true);
            StatusBarUtil.statusBarLightMode(this);
        }
        // Defaults to 0 when the launching intent carries no iGPID.
        groupId = getIntent().getIntExtra("iGPID",0);
        initViews();
    }

    private void initViews(){
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);
        groupImage = (SFCircleImageView) findViewById(R.id.imgMID);
        titleText = (TextView) findViewById(R.id.txtTitle);
        groupNameText = (TextView) findViewById(R.id.tvGNAME);
        infoText = (TextView) findViewById(R.id.tvInfo);
        inviteButton = (Button) findViewById(R.id.btnInvite);
        commentButton = (Button) findViewById(R.id.btnComment);
        exitButton = (Button) findViewById(R.id.btnExit);
        joinButton = (Button) findViewById(R.id.btnJion);
        rGameLayout = (LinearLayout) findViewById(R.id.llRGame);
        titleText.setText(R.string.Run_Group_Home_Page);
        manageText = (TextView) findViewById(R.id.txtContent);
        manageText.setText(R.string.Manage);
        manageText.setVisibility(View.GONE);
        inviteButton.setOnClickListener(clickListener);
        commentButton.setOnClickListener(clickListener);
        joinButton.setOnClickListener(clickListener);
        exitButton.setOnClickListener(clickListener);
        manageText.setOnClickListener(clickListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Pull-to-refresh is turned off just below, so only the load-more footer is used in
        // practice.
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        recyclerView.setPullRefreshEnabled(false);
        // Inflated against the content view only for its layout parameters; with attachToRoot
        // false the view is not attached there but becomes the list header, which holds the
        // description and QR code.
        View headerView = LayoutInflater.from(this).inflate(R.layout.item_rgamehomepage_header, (ViewGroup)findViewById(android.R.id.content),false);
        descText = (TextView) headerView.findViewById(R.id.tvGDESC);
        codeText = (TextView) headerView.findViewById(R.id.tvCode);
        codeImage = (ImageView) headerView.findViewById(R.id.imgCode);
        recyclerView.addHeaderView(headerView);
        // Created before the first load so the rows added by loadHomeData can be shown when it
        // calls notifyDataSetChanged.
        adapter = new RGameHomePageAdapter(this,homeItems);
        recyclerView.setAdapter(adapter);
        //loading data
        requestParams = "method=3213&guid=" + getGUID()
                + "&iGPID=" + groupId + "\r\n"
                + "method=3221&guid=" + getGUID()
                + "&iGPID=" + groupId
                + "&iType=3"
                + "&startRowIndex=0"
                + "&maximumRows=10";
        // Runs on an empty homeItems, as the full reload requires.
        loadHomeData(requestParams);

        // onRefresh is empty because pull-to-refresh is disabled above.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener(){
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // After a one-second delay the next page is asked for starting at the current row
                // count, e.g. with 10 rows loaded the request carries startRowIndex 10 and
                // maximumRows 10.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestParams = "method=3221&guid=" + getGUID()
                                + "&iGPID=" + groupId
                                + "&iType=3"
                                + "&startRowIndex=" + homeItems.size()
                                + "&maximumRows=" + 10;
                        // The footer spinner ends when the answer arrives, in loadMoreData.
                        loadMoreData(requestParams);
                    }
                }, 1000);
            }
        });
    }

    /**
     * 获取跑团首页数据
     * @param request
     */
    private void loadHomeData(String request){
        // Increased before sending, so any next-page request already in flight holds an older
        // number and its reply is dropped in loadMoreData.
        loadGeneration++;
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        // The reply to this batch is cast to a JSONArray in onSuccess; loadMoreData, joinGroup and
        // exitGroup cast their single replies to JSONObject instead.
        SFAccessQueue.getInstance().setOnJsonCall(this, request, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((JSONArray) result);
            }

            @Override
            public void onFailure(int statusCode, String s) {
                DialogUtil.removeDialog(RGameHomePageActivity.this);
                toast(s);
            }

            public void handleResult(JSONArray array) {
                // The progress dialog is removed before parsing so it goes away whether parsing
                // succeeds or throws.
                DialogUtil.removeDialog(RGameHomePageActivity.this);
                try {
                    JSONObject basicResult = array.getJSONObject(0);
                    JSONObject memberRes = array.getJSONObject(1);
                    // getBoolean throws when Result is missing, which ends in the Load_Error
                    // toast; the optional fields below fall back to their defaults instead.
                    boolean result = basicResult.getBoolean("Result");
                    if (result) {
                        isAdmin = basicResult.optBoolean("Admin", false);//是否管理员
                        isMember = basicResult.optBoolean("Member", false);//是否成员
                        groupName = basicResult.optString("GNAME", "");//跑团名字
                        userCount = basicResult.optInt("USER_COUNT", 1);//人数
                        groupType = basicResult.optInt("SLXZ", 0);//赛事性质
                        captainName = basicResult.optString("KHNC", "");//团长名字
                        groupIcon = basicResult.optString("ICON", "");
                        groupDesc = basicResult.optString("GDESC", "");
                        joinNeedsAuth = basicResult.optBoolean("JRYZ",false);
                        joinButton.setText(joinNeedsAuth?"申请加入":"加  入");
                        // Buttons are only made visible here, apart from exit for admins; hiding
                        // after leaving the group is done in exitGroup, and after joining in
                        // joinGroup.
                        if (isMember) {
                            commentButton.setVisibility(View.VISIBLE);
                            exitButton.setVisibility(View.VISIBLE);
                        } else
                            joinButton.setVisibility(View.VISIBLE);

                        // For an admin the exit button is hidden even when the member branch above
                        // has just shown it.
                        if (isAdmin) {//是管理员，显示管理功能，隐藏退出
                            manageText.setVisibility(View.VISIBLE);
                            inviteButton.setVisibility(View.VISIBLE);
                            exitButton.setVisibility(View.GONE);
                        }
                        // Loads the icon through the application context with a placeholder while
                        // it arrives; DiskCacheStrategy.SOURCE keeps the downloaded source data on
                        // disk.
                        Glide.with(RGameHomePageActivity.this.getApplicationContext()).load(Constant.Media_URL+"?id="+groupIcon).asBitmap().
                                placeholder(R.drawable.icon_default).
                                diskCacheStrategy(DiskCacheStrategy.SOURCE).into(groupImage);
                        groupNameText.setText(groupName);//跑团
                        infoText.setText("团长：" + captainName + "    人数：" + userCount);//团长和人数
                        descText.setText(groupDesc);
                        // The header is filled before the row reply is read, so it stays filled
                        // even if the row part below fails.
                        showQrCode();

                        // The row reply is checked on its own; when it fails only its Message is
                        // shown and the header above is kept.
                        final boolean memberResult = memberRes.getBoolean("Result");
                        if (memberResult) {
                            JSONArray resultJson = memberRes.getJSONArray("Value");
                            if (resultJson != null && resultJson.length() > 0) {
                                for (int i = 0; i < resultJson.length(); i++) {
                                    RGameHomeItem item = new RGameHomeItem();
                                    JSONObject temp = resultJson.getJSONObject(i);
                                    item.setbGLBZ(temp.optBoolean("GLBZ",false));
                                    item.setsUID(temp.optString("UID", ""));
                                    item.setsKHNC(temp.optString("KHNC", ""));
                                    item.setsPHOTO(temp.optString("PHOTO", ""));
                                    item.setsKHQY(temp.optString("KHQY", ""));
                                    // TJSJ is cut to its first 10 characters when it has that many.
                                    // It keeps the date part and swaps the separators, e.g.
                                    // "yyyy-MM-dd HH:mm" becomes "yyyy/MM/dd". A shorter value is
                                    // kept whole, with only the separators swapped.
                                    String tjsj = temp.optString("TJSJ", "");
                                    item.setsTJSJ((tjsj.length() >= 10 ? tjsj.substring(0, 10) : tjsj).replace("-", "/"));
                                    homeItems.add(item);
                                }
                            }
                            // Rows are appended to whatever homeItems holds, which is why every
                            // caller empties it first.
                            adapter.notifyDataSetChanged();
                        } else
                            toast(memberRes.getString("Message"));
                    } else
                        toast(basicResult.getString("Message"));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    // Any field set before the exception keeps its new value; nothing is rolled
                    // back.
                    toast(R.string.Load_Error);
                }
            }
        });
    }

    private void loadMoreData(String request){
        // Captures the reload number current when this page was asked for.
        final int generation = loadGeneration;
        SFAccessQueue.getInstance().setOnJsonCall(this, request, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((JSONObject) result);
            }

            @Override
            public void onFailure(int statusCode, String s) {
                recyclerView.loadMoreComplete();
                toast(s);
            }

            public void handleResult(JSONObject object) {
                // The footer spinner is stopped before the stale check, so it ends even for a
                // discarded reply.
                recyclerView.loadMoreComplete();
                // A full reload has started since this page was asked for; appending now would mix
                // old rows into the new list.
                if (generation != loadGeneration) {
                    return;
                }
                try {
                    JSONObject memberRes = object;
                    final boolean memberResult = memberRes.getBoolean("Result");
                    // A failed Result is ignored without any message, unlike in loadHomeData.
                    if (memberResult) {
                        JSONArray resultJson = memberRes.getJSONArray("Value");
                        if (resultJson != null && resultJson.length() > 0) {
                            for (int i = 0; i < resultJson.length(); i++) {
                                RGameHomeItem item = new RGameHomeItem();
                                JSONObject temp = resultJson.getJSONObject(i);
                                item.setbGLBZ(temp.optBoolean("GLBZ",false));
                                item.setsUID(temp.optString("UID", ""));
                                item.setsKHNC(temp.optString("KHNC", ""));
                                item.setsPHOTO(temp.optString("PHOTO", ""));
                                item.setsKHQY(temp.optString("KHQY", ""));
                                // Same 10-character date trim as in loadHomeData.
                                String tjsj = temp.optString("TJSJ", "");
                                item.setsTJSJ((tjsj.length() >= 10 ? tjsj.substring(0, 10) : tjsj).replace("-", "/"));
                                homeItems.add(item);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else
                        return;
                } catch (Exception ex) {
                    toast(R.string.Load_Error);
                }
            }
        });
    }

    private void showQrCode(){
        try {
            // Encodes a link built from Constant.WebRoot, Constant.IFID and groupId into a QR
            // bitmap; 350 is passed to createQRCode as its size.
            Bitmap codeBmp = EncodingHandler.createQRCode(Constant.WebRoot + "QR/" + Constant.IFID + "?act=PTXQ&ptid=" + groupId, 350);
            codeImage.setImageBitmap(codeBmp);
            codeText.setVisibility(View.VISIBLE);
            // The caption and image are shown only after encoding succeeds; on WriterException
            // they keep their previous visibility.
            codeImage.setVisibility(View.VISIBLE);
        }catch (WriterException ex){
            ex.printStackTrace();
        }
    }

    private void joinGroup(String request){
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, request, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((JSONObject) result);
            }

            @Override
            public void onFailure(int statusCode, String s) {
                DialogUtil.removeDialog(RGameHomePageActivity.this);
                toast(s);
            }

            // The server's Value decides the outcome: true means the user is now a member, false
            // means the request to join is waiting for the captain's review.
            public void handleResult(JSONObject object) {
                DialogUtil.removeDialog(RGameHomePageActivity.this);
                resultJson = object;
                try {
                    if (resultJson.getBoolean("Value")){
                        toast("加入成功");
                        // Hidden here because loadHomeData only ever shows buttons and would not
                        // hide it.
                        joinButton.setVisibility(View.GONE);
                        if (!homeItems.isEmpty())
                            homeItems.clear();
                        adapter.notifyDataSetChanged();
                        String params = "method=3213&guid=" + getGUID()
                                + "&iGPID=" + groupId + "\r\n"
                                + "method=3221&guid=" + getGUID()
                                + "&iGPID=" + groupId
                                + "&iType=3"
                                + "&startRowIndex=0"
                                + "&maximumRows=10";
                        // The full reload brings back the member buttons, the new header data and
                        // the first page of rows.
                        loadHomeData(params);
                        dataChanged = true;
                        onSetResult();
                    }else {
                        // Toast says the join request was sent and is awaiting the captain's
                        // review.
                        toast("入团申请已发送，请等待团长审核");
                        // The join request is pending, so the layout is hidden and no reload is
                        // done.
                        rGameLayout.setVisibility(View.GONE);
                    }
                }catch (JSONException ex){
                    toast(R.string.Load_Error);
                }
            }
        });
    }

    private void exitGroup(String request){
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, request, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((JSONObject) result);
            }

            @Override
            public void onFailure(int statusCode, String s) {
                DialogUtil.removeDialog(RGameHomePageActivity.this);
                toast(s);
            }

            // Here Value has the opposite meaning to joinGroup: true means the request to leave
            // awaits the captain's review, false means the user has already left.
            public void handleResult(JSONObject object) {
                DialogUtil.removeDialog(RGameHomePageActivity.this);
                resultJson = object;
                try {
                    if (resultJson.getBoolean("Value")){
                        // Toast says the request to leave was sent and is awaiting the captain's
                        // review.
                        toast("退团申请已发送，请等待团长审核");
                        exitButton.setVisibility(View.GONE);
                    }else {
                        // Toast says the user has left the group.
                        toast("您已成功退出该团");
                        // Comment and exit are hidden here because loadHomeData will not hide
                        // them; it will show the join button for the non-member.
                        commentButton.setVisibility(View.GONE);
                        exitButton.setVisibility(View.GONE);
                        if (!homeItems.isEmpty())
                            homeItems.clear();
                        adapter.notifyDataSetChanged();
                        String params = "method=3213&guid=" + getGUID()
                                + "&iGPID=" + groupId + "\r\n"
                                + "method=3221&guid=" + getGUID()
                                + "&iGPID=" + groupId
                                + "&iType=3"
                                + "&startRowIndex=0"
                                + "&maximumRows=10";
                        loadHomeData(params);
                        dataChanged = true;
                        onSetResult();
                    }
                }catch (Exception ex){
                    toast(R.string.Load_Error);
                }
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One intent is built per click and filled only by the branch matching the clicked
            // view's id.
            Intent intent = new Intent();
            if (v.getId() == R.id.imgBack){
                // The result is set before finish so the caller receives isUpdateData.
                onSetResult();
                finish();
            }else if (v.getId() == R.id.btnInvite){
                intent.setClass(RGameHomePageActivity.this,RGameInviteActivity.class);
                intent.putExtra("iGPID",groupId);
                // Opened for a result; its answer is handled in onActivityResult.
                startActivityForResult(intent,inviteRequestCode);
            }else if (v.getId() == R.id.btnComment){
                intent.setClass(RGameHomePageActivity.this,RGameCommentActivity.class);
                intent.putExtra("iGPID",groupId);
                // Started without a result, so nothing done there triggers a reload here.
                startActivity(intent);
            }else if (v.getId() == R.id.txtContent){
                // The manage screen gets the current header values, which are defaults until the
                // first successful load.
                intent.setClass(RGameHomePageActivity.this,RGameManageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("iGPID",groupId);
                bundle.putInt("iSLXZ",groupType);
                bundle.putString("sGNAME",groupName);
                bundle.putString("sICON",groupIcon);
                bundle.putString("sGDESC",groupDesc);
                bundle.putBoolean("bAuthentication", joinNeedsAuth);
                intent.putExtras(bundle);
                startActivityForResult(intent,manageRequestCode);
            }else if (v.getId() == R.id.btnJion){
                // Join and exit each send a single request carrying only the guid and group id.
                requestParams  = "method=3228&guid=" + getGUID()
                        + "&iGPID=" + groupId;
                joinGroup(requestParams);
            }else if (v.getId() == R.id.btnExit){
                requestParams  = "method=3227&guid=" + getGUID()
                        + "&iGPID=" + groupId;
                exitGroup(requestParams);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        // Sets the result on every key press, not only back, so the result is in place before the
        // default handling finishes the activity.
        onSetResult();
        return super.onKeyDown(keyCode,event);
    }

    /**
     * Always answers with result code 1 and puts isUpdateData, true once dataChanged has been set
     * and false before that.
     */
    public void onSetResult(){
        Intent intent = new Intent();
        if (dataChanged)
            intent.putExtra("isUpdateData",true);
        else
            intent.putExtra("isUpdateData",false);
        setResult(1,intent);
    }
}
