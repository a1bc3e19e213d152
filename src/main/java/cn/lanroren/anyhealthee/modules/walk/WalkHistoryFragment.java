/*
 * Shows a paged list of past walking days fetched from server method 3123. onCreateView sets up
 * the XRecyclerView with only load-more enabled and requests the first page behind a progress
 * dialog. Each load-more asks for the next ten rows, starting at the current list size.
 * loadHistory turns each returned record into a SportData, appends it to the list shared with
 * WalkHistoryAdapter and notifies the adapter. Success and failure both end the loading state.
 */
package cn.lanroren.anyhealthee.modules.walk;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.WalkHistoryAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.pedometer.SportData;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalkHistoryFragment extends Fragment {
    private BaseActivity activity;
    private WalkHistoryAdapter adapter;
    /**
     * Shared with the adapter, so appending here and calling notifyDataSetChanged updates the
     * list; its size is the next start row.
     */
    private ArrayList<SportData> sportDataList = new ArrayList<SportData>();
    private String historyUrl;
    private XRecyclerView historyList;
    private TextView emptyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=(BaseActivity)getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_walkhistory,container,false);
        emptyText=(TextView)view.findViewById(R.id.txtNoData);
        historyList=(XRecyclerView)view.findViewById(R.id.lvWalkHistory);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        historyList.setLayoutManager(layoutManager);
        //配置下拉刷新样式
        historyList.setRefreshProgressStyle(22);
        historyList.setLoadingMoreProgressStyle(7);
        historyList.setArrowImageView(R.drawable.iconfont_downgrey);
        // Pull refresh is off, which is why onRefresh has an empty body; only load-more fetches
        // data.
        historyList.setPullRefreshEnabled(false);
        adapter=new WalkHistoryAdapter(activity,sportDataList);
        historyList.setAdapter(adapter);
        historyList.setEmptyView(emptyText);
        historyList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // The URL is built inside run, after the one-second delay, so the start row
                // reflects the rows held then; with 20 rows it requests
                // startRowIndex=20&maximumRows=10.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        historyUrl="method=3123&guid="+activity.getGUID()+"&iType=1&startRowIndex="+sportDataList.size()+"&maximumRows=10";
                        loadHistory(historyUrl,false);
                        // loadMoreComplete runs when the response arrives, in the loadHistory
                        // callbacks.
                    }
                }, 1000);
            }
        });
        // First request: the start row is the current list size, which is 0 on the first creation
        // of the fragment.
        historyUrl="method=3123&guid="+activity.getGUID()+"&iType=1&startRowIndex="+sportDataList.size()+"&maximumRows=10";
        loadHistory(historyUrl,true);
        return view;
    }

    /**
     * 加载历史记录
     * @param url
     * @param isFirst
     */
    private void loadHistory(String url, boolean isFirst) {

        // The blocking progress dialog is shown only for the first page; later pages rely on the
        // list's own indicator.
        if(isFirst)
            DialogUtil.showProgressDialog(activity,R.anim.progress_circular,getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(activity, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                parseHistory((JSONObject) data);
            }
            /**
             * 数据解析
             * @param objValue
             */
            private void parseHistory(JSONObject objValue) {
                // The dialog is dismissed and load-more ended before parsing, so the indicator
                // stops even if parsing throws.
                DialogUtil.removeDialog(activity);
                historyList.loadMoreComplete();
                try{
                    // When Result is false nothing is added and the adapter is not notified; a
                    // missing Result or Value throws JSONException and shows the load-error toast.
                    if(objValue.getBoolean("Result")){
                        JSONArray jsonArray=objValue.getJSONArray("Value");
                        if(jsonArray!=null&&jsonArray.length()>0){
                            for (int i=0;i<jsonArray.length();i++){
                                SportData data=new SportData();
                                JSONObject obj=jsonArray.getJSONObject(i);
                                // Mapping: RLXH is calories, BXJL is distance, YXSJ is effective
                                // time, SJBS is steps, and the TJRQ date has its dashes replaced
                                // by slashes, so yyyy-MM-dd becomes yyyy/MM/dd.
                                data.setTotal_calories((float)obj.optDouble("RLXH"));
                                data.setTotal_distance((float)obj.optDouble("BXJL"));
                                data.setTotal_effect_time(obj.optInt("YXSJ",0));
                                data.setTotal_step(obj.optInt("SJBS",0));
                                data.setDate(obj.optString("TJRQ").replace("-","/"));
                                sportDataList.add(data);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    activity.toast(R.string.Load_Error);
                }
            }

            @Override
            public void onFailure(int statusCode, String strMessage) {
                // On failure the dialog and loading state are cleared just as on success, and the
                // server message is shown.
                DialogUtil.removeDialog(activity);
                historyList.loadMoreComplete();
                activity.toast(strMessage);
            }
        });

    }
}
