/*
 * Shows a ranking list loaded from a JSON service through SFAccessQueue, with tabs for the range
 * (all users, followed users or a group) and for the metric, plus a like toggle on each row and on
 * the user's own row. onCreate reads the fragment arguments into groupId, rankType, rangeType and
 * the two flags, and onCreateView binds the views and then calls loadRank. loadRank bumps
 * loadSerial, clears rankData, builds the query and hands it to requestRank, whose reply is
 * dropped if loadSerial has moved on. Otherwise the reply goes to showSelfRank or showFriendRank,
 * which fill rankData through formatRankValue and addRankItem. Both list views share one adapter
 * over rankData, footer pulls fetch the next page at rankData.size(), and header pulls reload from
 * the start.
 */
package cn.lanroren.anyhealthee.modules.walk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.WalkRankAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.me.relation.FriendInfoActivity;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFMathUtil;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh listener; bindViews registers it for both header and footer
 * pulls on refreshView.
 */
public class WalkRankFragment extends Fragment implements PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener {
    /**
     * Set in onCreate from the host context and used for every request, toast, dialog and activity
     * start, so it must be set before bindViews or loadRank run.
     */
    private BaseActivity activity;
    private int groupId=0;//群组id
    /**
     * Sent as iTJXM. It also picks the value formatting in formatRankValue, the unit label and the
     * iGGLX code in goodClickListener. onCreate overwrites it from the TJXM argument, so the
     * default of 4 only holds when there are no arguments.
     */
    private int rankType=4;//1-步数，3-距离
    private int rangeType=2;//1-关注，2-全部，3-群组
    /**
     * Read from the IsShow argument and passed as isFirst to the first loadRank, so it decides
     * whether the first load shows the progress dialog.
     */
    private boolean showFlag=false;
    /**
     * Read from the IsAllLoad argument and passed as showWait to the first load, so it decides
     * whether that load can show the all-loaded toast.
     */
    private boolean allLoaded=false;
    private RelativeLayout titleLayout;
    private View separatorView;
    private Button rangAllButton;
    private Button rangFriendButton;
    private Button tjxm3Button;
    private Button tjxm4Button;
    private Button tjxm2Button;
    private Button tjxm13Button;
    private PullToRefreshView refreshView;
    private LinearLayout allRankLayout;
    private LinearLayout friendRankLayout;
    private ListView walkRankListView;
    private ListView friendRankListView;
    /**
     * Rows as string maps, shared by reference with the adapter. The list is cleared in loadRank,
     * appended to by addRankItem, and edited in place by the like handler.
     */
    private List<HashMap<String, String>> rankData;
    private WalkRankAdapter adapter;
    private ImageLoader imageLoader;
    private TextView rankText;
    private ImageView photoImage;
    private TextView timeText;
    private TextView unitText;
    private LinearLayout meLayout;
    private LinearLayout meGoodLayout;
    private ImageView meGoodImage;
    private TextView meGoodCountText;
    private TextView noDataText;
    private TextView noFriendRankText;
    /**
     * Paging offset. loadRank resets it to 0 for the followed and group ranges, and
     * onFooterRefresh sets it to the number of rows already held.
     */
    private int startRowIndex=0;
    /**
     * Load generation counter. Each loadRank increments it, and requestRank captures it so that a
     * reply from an older load is ignored. For example, load A is sent with serial 1, the user
     * taps a tab and serial becomes 2, and A's reply then fails the check and is dropped.
     */
    private int loadSerial=0;

    /**
     * Handles both tab rows. Each button's tag holds an integer string that becomes rangeType or
     * rankType, so a non-numeric tag would make Integer.parseInt throw.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.btnRangAll || v.getId()==R.id.btnRangFriend){
                // All range buttons are reset to grey first and the tapped one is then turned
                // green, so exactly one appears selected.
                rangeType=Integer.parseInt(v.getTag().toString());
                rangAllButton.setBackgroundResource(R.drawable.bg_solid_radius16_darkgray);
                rangAllButton.setTextColor(ContextCompat.getColor(activity,R.color.font_DimGray));
                rangFriendButton.setBackgroundResource(R.drawable.bg_solid_radius16_darkgray);
                rangFriendButton.setTextColor(ContextCompat.getColor(activity,R.color.font_DimGray));
                if(v.getId()==R.id.btnRangAll){
                    rangAllButton.setBackgroundResource(R.drawable.bg_solid_radius16_limegreen);
                    rangAllButton.setTextColor(ContextCompat.getColor(activity,android.R.color.white));
                }else{
                    rangFriendButton.setBackgroundResource(R.drawable.bg_solid_radius16_limegreen);
                    rangFriendButton.setTextColor(ContextCompat.getColor(activity,android.R.color.white));
                }
            }else if(v.getId()==R.id.btnTJXM3 || v.getId()==R.id.btnTJXM4 || v.getId()==R.id.btnTJXM2){
                // Same pattern as the range row: the metric comes from the tag, then the three
                // metric buttons are greyed and the tapped one is highlighted.
                rankType=Integer.parseInt(v.getTag().toString());
                tjxm3Button.setBackgroundResource(R.drawable.bg_solid_radius16_darkgray);
                tjxm3Button.setTextColor(ContextCompat.getColor(activity,R.color.font_DimGray));
                tjxm4Button.setBackgroundResource(R.drawable.bg_solid_radius16_darkgray);
                tjxm4Button.setTextColor(ContextCompat.getColor(activity,R.color.font_DimGray));
                tjxm2Button.setBackgroundResource(R.drawable.bg_solid_radius16_darkgray);
                tjxm2Button.setTextColor(ContextCompat.getColor(activity,R.color.font_DimGray));
                if(v.getId()==R.id.btnTJXM3){
                    tjxm3Button.setBackgroundResource(R.drawable.bg_solid_radius16_limegreen);
                    tjxm3Button.setTextColor(ContextCompat.getColor(activity,android.R.color.white));
                }else if(v.getId()==R.id.btnTJXM4){
                    tjxm4Button.setBackgroundResource(R.drawable.bg_solid_radius16_limegreen);
                    tjxm4Button.setTextColor(ContextCompat.getColor(activity,android.R.color.white));
                }else if(v.getId()==R.id.btnTJXM2){
                    tjxm2Button.setBackgroundResource(R.drawable.bg_solid_radius16_limegreen);
                    tjxm2Button.setTextColor(ContextCompat.getColor(activity,android.R.color.white));
                }
                else if (v.getId()==R.id.btnTJXM13){
                    rankType=Integer.parseInt(v.getTag().toString());
                }
                // The unit label follows the tag string: "1" gives steps, "2" gives minutes, "3"
                // or "13" gives distance, and anything else falls back to minutes.
                if (v.getTag().toString().equals("1")){
                    unitText.setText(R.string.Step);
                }else if(v.getTag().toString().equals("2")){
                    unitText.setText(R.string.Minutes);
                } else if(v.getTag().toString().equals("3")||v.getTag().toString().equals("13")){
                    unitText.setText(R.string.Distance_Unit);
                }else{
                    unitText.setText(R.string.Minutes);
                }
            }
            // Every click on these buttons reloads from scratch with the progress dialog and with
            // the end-of-list toast enabled.
            loadRank(true,true);
        }
    };

    /**
     * Toggles a like for the user whose UID is in the tapped view's tag. The iGGLX code follows
     * rankType: 3 gives 21, 1 gives 22, 4 gives 23, 2 gives 24 and 13 gives 31; any other rankType
     * sends no iGGLX.
     */
    View.OnClickListener goodClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StringBuilder query = new StringBuilder();
            query.append("method=3129&guid=").append(activity.getGUID());
            query.append("&sUID=").append(v.getTag().toString());
             if(rankType==3){
                query.append("&iGGLX=").append("21");
            }else if(rankType==1) {
                query.append("&iGGLX=").append("22");
            }else if (rankType==4) {
                query.append("&iGGLX=").append("23");
            }else if (rankType==2){
                query.append("&iGGLX=").append("24");
            }else if (rankType==13){
                query.append("&iGGLX=").append("31");
            }
            // A list row's like button updates that row's map in rankData, while the own-row
            // button updates the panel's text views directly.
            if(v.getId()==R.id.lineGood){
                SFAccessQueue.getInstance().setOnJsonCall(activity, query.toString(), "", true, true, new ISFDataListener() {
                    @Override
                    public void onSuccess(Object value) {
                        handleJson((JSONObject) value);
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                        activity.toast(message);
                    }

                    // Finds the row by a linear search for a matching UID, and the first match
                    // wins. If no row matches, for example because the list was reloaded after the
                    // tap, it returns before notifying the adapter. With GOOD_COUNT "5" and Value
                    // true, the row becomes GOOD_SELF "true" and GOOD_COUNT "6"; with Value false
                    // it becomes "false" and "4".
                    public void handleJson(JSONObject json) {
                        HashMap<String, String> hashMap=null;
                        int goodCount=0;
                        try {
                            for(int i=0;i<rankData.size();i++){
                                if(v.getTag().toString().equals(rankData.get(i).get("UID"))){
                                    hashMap=rankData.get(i);
                                    break;
                                }
                            }
                            if(hashMap==null){
                                return;
                            }
                            goodCount=Integer.parseInt(hashMap.get("GOOD_COUNT"));
                            if(json.getBoolean("Value")){
                                hashMap.put("GOOD_SELF","true");
                                hashMap.put("GOOD_COUNT",String.valueOf(++goodCount));
                            }else{
                                hashMap.put("GOOD_SELF","false");
                                hashMap.put("GOOD_COUNT",String.valueOf(--goodCount));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after a JSONException too, because the catch does not return.
                        adapter.notifyDataSetChanged();
                    }
                });
            }else if(v.getId()==R.id.lineMeGood){
                SFAccessQueue.getInstance().setOnJsonCall(activity, query.toString(), "", true, true, new ISFDataListener() {
                    @Override
                    public void onSuccess(Object value) {
                        handleJson((JSONObject) value);
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                        activity.toast(message);
                    }

                    public void handleJson(JSONObject json) {
                        int goodCount=0;
                        try {
                            // The count is read back from the displayed text, which showSelfRank
                            // always sets from an integer, so parseInt succeeds unless something
                            // else writes that view.
                            goodCount=Integer.parseInt(meGoodCountText.getText().toString());
                            if(json.getBoolean("Value")){
                                meGoodImage.setImageResource(R.mipmap.good_f);
                                goodCount++;
                            }else{
                                meGoodImage.setImageResource(R.mipmap.good_n);
                                goodCount--;
                            }
                            meGoodCountText.setText(String.valueOf(goodCount));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    /**
     * Must run before loadRank, which uses meLayout, the layouts and the adapter. rankData and the
     * adapter are created here, so each onCreateView starts with an empty list bound to a new
     * adapter.
     */
    private void bindViews(View v){
        titleLayout=(RelativeLayout)v.findViewById(R.id.relTitleLay);
        separatorView=v.findViewById(R.id.linesep);
        rangAllButton=(Button)v.findViewById(R.id.btnRangAll);
        rangAllButton.setOnClickListener(tabClickListener);
        rangFriendButton=(Button)v.findViewById(R.id.btnRangFriend);
        rangFriendButton.setOnClickListener(tabClickListener);
        tjxm3Button=(Button)v.findViewById(R.id.btnTJXM3);
        tjxm3Button.setOnClickListener(tabClickListener);
        tjxm4Button=(Button)v.findViewById(R.id.btnTJXM4);
        tjxm4Button.setOnClickListener(tabClickListener);
        tjxm2Button=(Button)v.findViewById(R.id.btnTJXM2);
        tjxm2Button.setOnClickListener(tabClickListener);
        tjxm13Button=(Button)v.findViewById(R.id.btnTJXM13);
        tjxm13Button.setOnClickListener(tabClickListener);
        // The visible metric buttons are fixed once from the rankType set in onCreate: 13 shows
        // only the TJXM13 button, and any other value shows the other three.
        if (rankType==13){
            tjxm3Button.setVisibility(View.GONE);
            tjxm4Button.setVisibility(View.GONE);
            tjxm2Button.setVisibility(View.GONE);
            tjxm13Button.setVisibility(View.VISIBLE);
        }else {
            tjxm3Button.setVisibility(View.VISIBLE);
            tjxm4Button.setVisibility(View.VISIBLE);
            tjxm2Button.setVisibility(View.VISIBLE);
            tjxm13Button.setVisibility(View.GONE);
        }
        allRankLayout=(LinearLayout)v.findViewById(R.id.lAllRank);
        walkRankListView=(ListView)v.findViewById(R.id.lvWalkRank);
        rankData=new ArrayList<>();
        adapter=new WalkRankAdapter(activity,rankData,goodClickListener);
        noDataText=(TextView)v.findViewById(R.id.txtNoData);
        noFriendRankText=(TextView)v.findViewById(R.id.txtNoFriendRank);
        walkRankListView.setAdapter(adapter);
        // The clicked position indexes rankData directly, and the row's UID is passed to
        // FriendInfoActivity.
        walkRankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent();
                intent.setClass(activity, FriendInfoActivity.class);
                intent.putExtra("UID",rankData.get(position).get("UID"));
                activity.startActivity(intent);
            }
        });
        rankText=(TextView)v.findViewById(R.id.txtRank);
        photoImage=(ImageView)v.findViewById(R.id.imgPhoto);
        timeText=(TextView)v.findViewById(R.id.txtPMSJ);
        unitText=(TextView)v.findViewById(R.id.txtUnit);
        // The initial label follows rankType the same way as the listener follows the tag.
        if(rankType==1){
            unitText.setText(R.string.Step);
        }else if(rankType==3||rankType==13){
            unitText.setText(R.string.Distance_Unit);
        }else{
            unitText.setText(R.string.Minutes);
        }
        meLayout=(LinearLayout)v.findViewById(R.id.lineme);
        meGoodLayout=(LinearLayout)v.findViewById(R.id.lineMeGood);
        meGoodImage=(ImageView)v.findViewById(R.id.imgMeGood);
        meGoodCountText=(TextView)v.findViewById(R.id.txtGoodMeCount);
        friendRankListView=(ListView)v.findViewById(R.id.lvFriendRank);
        friendRankListView.setAdapter(adapter);
        friendRankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent();
                intent.setClass(activity, FriendInfoActivity.class);
                intent.putExtra("UID",rankData.get(position).get("UID"));
                startActivity(intent);
            }
        });
        // Registering this fragment makes the pull gestures call onFooterRefresh and
        // onHeaderRefresh.
        refreshView=(PullToRefreshView)v.findViewById(R.id.TaskHistoryRefreshView);
        refreshView.setOnFooterRefreshListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        friendRankLayout=(LinearLayout)v.findViewById(R.id.llFriendRank);
    }

    /**
     * Sends the query and routes the reply. The progress dialog is shown only when isFirst is
     * true, and the current loadSerial is captured so the reply can tell whether a newer load has
     * started.
     */
    private void requestRank(String method,String query,boolean isFirst,final boolean showWait){
        if(isFirst){
            DialogUtil.showProgressDialog(activity, R.anim.progress_circular,getResources().getString(R.string.Loading));
        }
        final int serial=loadSerial;
        SFAccessQueue.getInstance().setOnJsonCall(activity, query, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object value) {
                handleJson((JSONObject) value);
            }

            // On failure the dialog and the footer spinner are both released before the error
            // toast; the header spinner is completed separately in onHeaderRefresh.
            @Override
            public void onFailure(int statusCode, String message) {
                DialogUtil.removeDialog(activity);
                refreshView.onFooterRefreshComplete();
                activity.toast(message);
            }

            public void handleJson(JSONObject json) {
                // The footer is completed before the serial check, so even a stale reply releases
                // the spinner.
                refreshView.onFooterRefreshComplete();
                // A stale reply returns before the try, so its finally does not run and the dialog
                // is left for the current request's callbacks to remove.
                if(serial!=loadSerial){
                    return;
                }
                try{
                    // getJSONArray throws when "Value" is missing or is not an array; that case
                    // reaches the catch, which shows the load-error toast, and the finally still
                    // removes the dialog.
                    JSONArray array=json.getJSONArray("Value");
                    if(array!=null){
                        // Only the all-users range separates out the user's own row; the followed
                        // and group ranges list every entry.
                        if(rangeType==1){//关注好友
                            showFriendRank(array,showWait);
                        }else if(rangeType==2){//所有用户
                            showSelfRank(array);
                        }else{//群组
                            showFriendRank(array,showWait);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }catch(JSONException ex){
                    ex.printStackTrace();
                    activity.toast(R.string.Load_Error);
                }finally{
                    DialogUtil.removeDialog(activity);
                }
            }
        });
    }

    /**
     * Walks every entry. An entry with SELF "true" and PM above 10 fills the own-row panel instead
     * of becoming a list row, and every other entry is appended, so a user ranked 10th or better
     * appears in the list. For example, SELF "true" with PM "7" becomes a row, while PM "15" shows
     * 15 in the panel. PM must be an integer string for parseInt.
     */
    private void showSelfRank(JSONArray array) throws JSONException {
        JSONObject self;
        String str;
        for(int i=0;i<array.length();i++){
            self=array.getJSONObject(i);
            str=formatRankValue(array,i);
            if(Boolean.parseBoolean(self.getString("SELF")) && Integer.parseInt(self.getString("PM"))>10){
                // loadRank hides the panel at the start of each load, and only this branch shows
                // it again.
                meLayout.setVisibility(View.VISIBLE);
                rankText.setText(self.getString("PM"));
                timeText.setText(str);
                meGoodLayout.setOnClickListener(goodClickListener);
                meGoodLayout.setTag(self.getString("UID"));
                if(self.optBoolean("GOOD_SELF",false)){
                    meGoodImage.setImageResource(R.mipmap.good_f);
                }else{
                    meGoodImage.setImageResource(R.mipmap.good_n);
                }
                meGoodCountText.setText(String.valueOf(self.optInt("GOOD_COUNT",0)));
                // The image view is tagged with the photo id plus ".image" before the image is
                // loaded from Constant.Photo_URL with an id parameter.
                imageLoader = ImageLoader.getInstance();
                photoImage.setTag(array.getJSONObject(i).getString("PHOTO")+".image");
                imageLoader.displayImage(Constant.Photo_URL+"?id="+array.getJSONObject(i).getString("PHOTO"),photoImage);
            }else{
                addRankItem(array,i,str);
            }
        }
        // The empty view and its visibility are set from the row count after the whole array has
        // been processed.
        if(rankData.size()==0)
        {
            walkRankListView.setEmptyView(noDataText);
            noDataText.setVisibility(View.VISIBLE);
        }
        else
        {
            noDataText.setVisibility(View.GONE);
        }
    }

    /**
     * Copies one entry into a string map and appends it. getString throws JSONException if PM,
     * UID, PHOTO, KHNC or SELF is missing, while GOOD_COUNT defaults to 0 and GOOD_SELF to
     * "false". RANKTYPE records the rankType in effect when the row was added.
     */
    private void addRankItem(JSONArray array,int position,String pmsj) throws JSONException {
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("PM", array.getJSONObject(position).getString("PM"));
        item.put("UID",array.getJSONObject(position).getString("UID"));
        item.put("PHOTO",array.getJSONObject(position).getString("PHOTO"));
        item.put("KHNC",array.getJSONObject(position).getString("KHNC"));
        item.put("PMSJ", pmsj);
        item.put("RANKTYPE", String.valueOf(rankType));
        item.put("SELF", array.getJSONObject(position).getString("SELF"));
        item.put("GOOD_COUNT",String.valueOf(array.getJSONObject(position).optInt("GOOD_COUNT",0)));
        item.put("GOOD_SELF",array.getJSONObject(position).optString("GOOD_SELF","false"));
        rankData.add(item);
    }

    /**
     * With rankType 1 the raw PMSJ string is returned. With 2 or 4 it is parsed and
     * integer-divided by 60, so "125" gives "2". With any other value it is divided by 1000.0 and
     * passed to SFMathUtil.round with 2 places, so "12345" becomes 12.345 before rounding. PMSJ
     * must be an integer string for parseInt in the last two cases.
     */
    private String  formatRankValue(JSONArray array,int position) throws JSONException {
        String pmsj="";
        if(rankType==1){
            pmsj=array.getJSONObject(position).getString("PMSJ");
        }else if(rankType==2||rankType==4){
            pmsj= String.valueOf(Integer.parseInt(array.getJSONObject(position).getString("PMSJ"))/60);
        }
        else{
            pmsj=String.valueOf(SFMathUtil.round(Integer.parseInt(array.getJSONObject(position).getString("PMSJ"))/1000.0,2));
        }
        return pmsj;
    }

    /**
     * Appends a page of entries to rankData without picking out the user's own row. An empty page
     * when rows are already held and showWait is true shows the all-loaded toast; for example, a
     * footer load at offset 20 that returns [] shows it.
     */
    private void showFriendRank(JSONArray array,boolean showWait) throws JSONException {

        if(array.length()==10){
            for(int i=0;i<10;i++){
               String str=formatRankValue(array,i);
               addRankItem(array,i,str);
            }
        }else if(array.length()>0 && array.length()<10){
            for(int i=0;i<array.length();i++){
                String str=formatRankValue(array,i);
                addRankItem(array,i,str);
            }
        } else{
            if (rankData.size() > 0 && array.length() == 0) {
                if (showWait) {
                    activity.toast(R.string.AllLoad);
                }
            }
        }
        // Toggles the empty-state text for the followed and group list from the total row count
        // after the append.
        if(rankData.size()==0)
        {
            friendRankListView.setEmptyView(noFriendRankText);
            noFriendRankText.setVisibility(View.VISIBLE);
        }
        else
        {
            noFriendRankText.setVisibility(View.GONE);
        }
    }

    /**
     * 获取排行榜数据
     */
    private void loadRank(boolean isFirst,boolean showWait){
        // Hides the own-row panel, since only an all-users reply re-shows it, then bumps the
        // serial so that any reply still in flight is discarded.
        meLayout.setVisibility(View.GONE);
        loadSerial++;
        // Clearing and notifying before the request keeps old rows off screen while the new data
        // loads.
        if(!rankData.isEmpty()){
            rankData.clear();
            adapter.notifyDataSetChanged();
        }
        StringBuilder query = new StringBuilder();
        // Followed range: first page of up to 10 rows from offset 0, restricted to followed users
        // and excluding the user's own entry.
        if(rangeType==1){//关注好友
            friendRankLayout.setVisibility(View.VISIBLE);
            allRankLayout.setVisibility(View.GONE);
            startRowIndex=0;
            query.append("method=3124&guid=").append(activity.getGUID());
            query.append("&iTJXM=").append(rankType);
            query.append("&bOnlyGZKH=").append(rangeType==1?true:false);
            query.append("&bIncludeMe=false&bShowGood=true&startRowIndex=");
            query.append(startRowIndex);
            query.append("&maximumRows=10");
        }else if(rangeType==2){//所有用户
            friendRankLayout.setVisibility(View.GONE);
            allRankLayout.setVisibility(View.VISIBLE);
            query.append("method=3124&guid=").append(activity.getGUID());
            query.append("&iTJXM=").append(rankType);
            query.append("&bOnlyGZKH=").append(rangeType==1?true:false);
            query.append("&bShowGood=true");
        }else{//群组
            friendRankLayout.setVisibility(View.VISIBLE);
            allRankLayout.setVisibility(View.GONE);
            startRowIndex=0;
            query.append("method=3124&guid=").append(activity.getGUID());
            query.append("&iTJXM=").append(rankType);
            query.append("&bOnlyGZKH=false&bIncludeMe=false&bShowGood=true&iGPID=");
            query.append(groupId);
            query.append("&startRowIndex=");
            query.append(startRowIndex);
            query.append("&maximumRows=10");
        }
        requestRank("3124",query.toString(),isFirst,showWait);
    }

    /**
     * Casts the host context to BaseActivity, so the fragment must be hosted by one or the cast
     * throws. A nonzero GPID switches rangeType to the group range. When arguments exist, TJXM
     * replaces rankType and falls back to 0 if absent. For example, {GPID: 7, TJXM: 1} gives
     * rangeType 3 and rankType 1.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=(BaseActivity)this.getContext();
        Bundle bundle=this.getArguments();
        if(bundle!=null){
            groupId=bundle.getInt("GPID",0);
            if(groupId!=0){
                rangeType=3;
            }
            rankType=bundle.getInt("TJXM",0);
            showFlag=bundle.getBoolean("IsShow");
            allLoaded=bundle.getBoolean("IsAllLoad");
        }
    }

    /**
     * Inflates the layout, binds the views and starts the first load at once, using showFlag as
     * isFirst and allLoaded as showWait.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_walkrank, container, false);
        bindViews(view);
        loadRank(showFlag,allLoaded);
        return view;
    }

    /**
     * 加载更多数据
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // After one second, requests the page that follows the rows already held. loadSerial is
        // not incremented, so the reply counts as current and is appended, unless a reload starts
        // during the wait or the request.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The offset equals the rows held, so with 10 rows the next page starts at 10. In
                // the all-users range this query, unlike loadRank's, carries paging and
                // bIncludeMe=false, and the reply still goes through showSelfRank.
                startRowIndex=rankData.size();
                StringBuilder query = new StringBuilder();
                if(rangeType==1||rangeType==2){//关注好友或所有用户
                    query.append("method=3124&guid=").append(activity.getGUID());
                    query.append("&iTJXM=").append(rankType);
                    query.append("&bOnlyGZKH=").append(rangeType==1?true:false);
                    query.append("&bIncludeMe=false&bShowGood=true&startRowIndex=");
                    query.append(startRowIndex);
                    query.append("&maximumRows=10");
                }else{//群组
                    query.append("method=3124&guid=").append(activity.getGUID());
                    query.append("&iTJXM=").append(rankType);
                    query.append("&bOnlyGZKH=false&bIncludeMe=false&bShowGood=true&iGPID=");
                    query.append(groupId);
                    query.append("&startRowIndex=");
                    query.append(startRowIndex);
                    query.append("&maximumRows=10");
                }
                // isFirst is false, so no progress dialog is shown. showWait is true, so the
                // end-of-list toast can appear.
                // The footer is released when the reply arrives, in requestRank's callbacks.
                requestRank("3124",query.toString(),false,true);
            }
        }, 1000);
    }

    /**
     * 刷新数据
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // After a one-second delay, reloads from the first page with the progress dialog, unless
        // the screen was left during the delay.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the reload if the fragment is no longer attached when the delayed task
                // runs.
                if (!isAdded()) {
                    return;
                }
                loadRank(true, true);
                // The header spinner is released as soon as the request is sent, not when its
                // reply arrives; the progress dialog stays until requestRank's callbacks remove
                // it.
                refreshView.onHeaderRefreshComplete();
            }
        }, 1000);
    }
}
