/*
 * Lists the pending join or quit requests for one group and lets the user accept or refuse each.
 * The "bJoin" extra picks the mode and "iGPID" picks the group. initViews sets up a paged
 * XRecyclerView: the first page starts at row 0, and each load-more asks for 10 rows starting at
 * items.size(). A click handler stores the row index in a field and builds a 3223 or 3224 URL.
 * processApply's callback then removes that row and lowers the pending count. Leaving by the back
 * image or the back key returns RESULT_OK with isUpdateData set to whether any request was
 * handled.
 */
package cn.lanroren.anyhealthee.modules.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.RGameApplyAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.model.RGameHomeItem;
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
 * [R]跑团成员申请界面
 */
public class RGameApplyActivity extends BaseActivity {

    //返回控件、标题控件、人数总控件
    private ImageView backImage;
    private TextView titleText, peopleNumText;
    private XRecyclerView recyclerView;
    private RGameApplyAdapter adapter;

    //条目集合
    private List<RGameHomeItem> items = new ArrayList<>();

    //是否是审核入团申请、是否处理了申请界面、跑团ID
    private boolean isJoin = false, dealWithList = false;
    /**
     * groupId comes from the "iGPID" extra and is 0 when the extra is absent.
     */
    private int groupId;

    //请求url 、集合条目总数、点击的条目项位置
    private String requestUrl;
    /**
     * itemCount holds the server's RowCount and is lowered by one for each handled request.
     * position is written by a click handler and read later in processApply's callback, so a
     * second click before the reply replaces it.
     */
    private int itemCount, position;

    //点击事件
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                // Going back through finishWithResult lets the caller learn whether the list
                // changed.
                finishWithResult();
            }
        }
    };

    /**
     * 处理提交申请的请求，审核跑团用户申请
     * @param requestUrl 请求字符串
     */
    private void processApply(String requestUrl) {

        DialogUtil.showProgressDialog(RGameApplyActivity.this, R.anim.progress_circular, getResources().getString(R.string.Loading));

        SFAccessQueue.getInstance().setOnJsonCall(RGameApplyActivity.this, requestUrl, "", true, true, new ISFDataListener() {

            @Override
            public void onSuccess(Object o) {
                handleResponse((JSONObject) o);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                DialogUtil.removeDialog(RGameApplyActivity.this);
                toast(strMsg);
            }

            // Any successful reply counts as handled, whatever its body. For example, with
            // itemCount 3 the text becomes the count 2, and the row at the stored position is
            // removed.
            private void handleResponse(JSONObject response) {
                DialogUtil.removeDialog(RGameApplyActivity.this);
                toast("审核通过");
                itemCount--;
                if (isJoin) {
                    peopleNumText.setText("您有" + itemCount + "个入团申请未处理");
                } else {
                    peopleNumText.setText("您有" + itemCount + "个退团申请未处理");
                }
                items.remove(position);
                adapter.notifyDataSetChanged();
                // This flag makes finishWithResult report isUpdateData as true.
                dealWithList = true;
            }
        });
    }

    //加载条目信息数据
    private void loadItems(String requestUrl, final boolean isShowLoading) {

        // Only the first page shows the progress dialog, since load-more passes false.
        // removeDialog is still called on every reply.
        if (isShowLoading) {
            DialogUtil.showProgressDialog(RGameApplyActivity.this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        }

        SFAccessQueue.getInstance().setOnJsonCall(RGameApplyActivity.this, requestUrl, "", true, true, new ISFDataListener() {

            @Override
            public void onSuccess(Object o) {
                handleResponse((JSONObject) o);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                DialogUtil.removeDialog(RGameApplyActivity.this);
                // Ending the load-more state on failure stops the footer spinner, so another
                // load-more can start.
                recyclerView.loadMoreComplete();
                toast(strMsg);
            }

            private void handleResponse(JSONObject response) {

                DialogUtil.removeDialog(RGameApplyActivity.this);
                // The footer is closed on every successful reply, including one that fails to
                // parse below.
                recyclerView.loadMoreComplete();

                try {

                    //获取人数总数，如果存在就显示
                    if (response.getInt("RowCount") > 0) {
                        peopleNumText.setVisibility(View.VISIBLE);
                        // Each page resets itemCount from the server total, replacing any local
                        // decrements made since the last page.
                        itemCount = response.getInt("RowCount");
                        if (isJoin) {
                            peopleNumText.setText("您有" + itemCount + "个入团申请未处理");
                        } else {
                            peopleNumText.setText("您有" + itemCount + "个退团申请未处理");
                        }
                    }

                    //把数据填充到 Items 对象中
                    JSONArray jsonArray = response.getJSONArray("Value");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            RGameHomeItem item = new RGameHomeItem();
                            JSONObject object = jsonArray.getJSONObject(i);
                            item.setsUID(object.optString("UID", ""));
                            item.setsKHNC(object.optString("KHNC", ""));
                            item.setsPHOTO(object.optString("PHOTO", ""));
                            // TJSJ is cut to its first 16 characters when it has that many, and
                            // dashes become slashes, so "yyyy-MM-dd HH:mm:ss" becomes
                            // "yyyy/MM/dd HH:mm". A shorter value is kept whole.
                            String tjsj = object.optString("TJSJ", "");
                            item.setsTJSJ((tjsj.length() >= 16 ? tjsj.substring(0, 16) : tjsj).replace("-", "/").toString());
                            // Each row carries the screen's mode, so one adapter can serve both
                            // join and quit lists.
                            item.setbJoin(isJoin);
                            items.add(item);
                        }
                    }
                    // Rows are appended, never cleared, so a load-more page adds to the rows
                    // already shown.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    toast(R.string.Load_Error);
                }
            }
        });
    }

    //初始化控件
    private void initViews() {

        //获取控件，设置点击事件
        backImage = (ImageView) findViewById(R.id.imgBack);
        titleText = (TextView) findViewById(R.id.txtTitle);
        peopleNumText = (TextView) findViewById(R.id.tvPeopleNum);
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        if (isJoin) {
            titleText.setText(R.string.Run_Group_Join);
        } else {
            titleText.setText(R.string.Run_Group_Exit);
        }
        backImage.setOnClickListener(backClickListener);

        //设置列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(RGameApplyActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        // Pull-to-refresh is disabled, so only load-more fetches pages and onRefresh is left
        // empty.
        recyclerView.setPullRefreshEnabled(false);
        adapter = new RGameApplyAdapter(RGameApplyActivity.this, items);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // The page request is posted with a 1000 ms delay on a new Handler before
                // loadItems runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isJoin) {
                            // startRowIndex is the current row count, so with 10 rows shown the
                            // next request starts at 10 and asks for 10 more. Join mode sends
                            // iType 1 with bSQTC false, and quit mode sends iType 3 with bSQTC
                            // true.
                            requestUrl = "method=3221&guid=" + getGUID()+ "&iGPID=" + groupId + "&iType=" + 1 + "&bSQTC=" + false + "&startRowIndex=" + items.size()+"&maximumRows=" + 10;;
                        } else {
                            requestUrl = "method=3221&guid=" + getGUID()+ "&iGPID=" + groupId + "&iType=" + 3 + "&bSQTC=" + true + "&startRowIndex=" + items.size()+"&maximumRows=" + 10;;
                        }
                        loadItems(requestUrl, false);
                        // The loading footer is closed in loadItems when the reply arrives.
                    }
                }, 1000);
            }
        });

        adapter.setOnItemAcceptClickListener(new RGameApplyAdapter.OnItemAcceptClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                // The index is kept in a field because processApply's callback needs it to remove
                // the row.
                RGameApplyActivity.this.position = position;
                if (isJoin) {
                    // Accepting uses method 3223 in join mode and 3224 in quit mode, with the
                    // member's UID from the clicked row.
                    requestUrl = "method=3223&guid=" + getGUID()+ "&iGPID=" + groupId + "&sUID=" + items.get(position).getsUID();
                } else {
                    requestUrl = "method=3224&guid=" + getGUID()+ "&iGPID=" + groupId + "&sUID=" + items.get(position).getsUID();
                }
                processApply(requestUrl);
            }
        });
        adapter.setOnItemRefuseClickListener(new RGameApplyAdapter.OnItemRefuseClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                // The refusal also records the clicked index for the callback's removal.
                RGameApplyActivity.this.position = position;
                if (isJoin) {
                    requestUrl = "method=3224&guid=" + getGUID()+ "&iGPID=" + groupId + "&sUID=" + items.get(position).getsUID();
                }
                processApply(requestUrl);
            }
        });

        if (isJoin) {
            // The first page starts at row 0 and asks for 10 rows. It is the only load that shows
            // the progress dialog.
            requestUrl = "method=3221&guid=" + getGUID()+ "&iGPID=" + groupId + "&iType=" + 1 + "&bSQTC=" + false + "&startRowIndex=" + 0 +"&maximumRows=" + 10;
        } else {
            requestUrl = "method=3221&guid=" + getGUID()+ "&iGPID=" + groupId + "&iType=" + 3 + "&bSQTC=" + true + "&startRowIndex=" + 0 +"&maximumRows=" + 10;
        }
        loadItems(requestUrl, true);
    }

    //返回的时候，如果处理了申请界面就需要刷新跑团数据
    private void finishWithResult() {
        // The launching intent is reused as the result, with isUpdateData added to its extras.
        Intent intent = getIntent();
        intent.putExtra("isUpdateData", dealWithList);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(RGameApplyActivity.this);
        setContentView(R.layout.activity_rgameapply);

        int statusBarType = StatusBarUtil.getSysType(RGameApplyActivity.this);
        if (statusBarType != 0) {
            //设置背景透明和黑色字体
            StatusBarUtil.transparencyBar(RGameApplyActivity.this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(RGameApplyActivity.this);
        }

        // Without the "bJoin" extra the screen opens in quit mode.
        isJoin = getIntent().getBooleanExtra("bJoin", false);
        groupId = getIntent().getIntExtra("iGPID", 0);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here so the result is set before finishing, in the same way as
        // the back image.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
