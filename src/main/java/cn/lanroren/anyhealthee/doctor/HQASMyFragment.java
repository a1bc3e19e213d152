/*
 * Shows the user's own questions in an XRecyclerView. The first rows and the paging cursor come
 * from the fragment arguments. Later rows come from request method 2021, filtered by the radio
 * group's state and paged by the Min_DataKey cursor. Pull-to-refresh and filter changes fetch the
 * first page again, and load-more appends the next page. The quiz button opens MyQuizActivity and
 * a row tap opens HQASQuizActivity. onActivityResult then either reloads the list or rewrites the
 * tapped row in place. The host activity must be an HQASActivity, since the GUID and toasts are
 * taken from it by cast.
 */
package cn.lanroren.anyhealthee.doctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.HQASMyAdapter;
import cn.lanroren.anyhealthee.model.HQASMyData;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HQASMyFragment extends Fragment {

    private XRecyclerView recyclerView;
    private Button quizButton;
    private RadioGroup radioGroup;
    private RadioButton radioBtn1,radioBtn2,radioBtn3;
    private TextView emptyText;
    /**
     * Replaced in onCreateView by the list from the arguments; the adapter holds that instance, so
     * every later change clears it or adds to it in place.
     */
    private ArrayList<HQASMyData.HQASMyDataInfo> dataList=new ArrayList<>();
    private HQASMyAdapter adapter;
    private HQASMyData myData;
    private View rootView,popupView=null;
    private Context context;
    private Bundle myBundle;
    private HQASMyData.HQASMyDataInfo editInfo;
    /**
     * dataKey is the paging cursor. It starts from the "mData" argument and is replaced by
     * Min_DataKey after every non-empty response. emptyMessage is the empty message for the current
     * filter.
     */
    private String dataKey,requestPSD,emptyMessage;
    /**
     * filterState is 0, 1 or 2 from the selected radio button and is sent as iWTZT; position is
     * the index of the row last tapped, which onActivityResult uses to find the row to replace.
     */
    private int filterState,page,position;
    /**
     * From the "isHistory" argument: when true, the quiz button shows the expiry popup, and the
     * flag is also passed to HQASQuizActivity.
     */
    private boolean HQASVipSt=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        rootView=inflater.inflate(R.layout.view_hqas_my, container, false);
        recyclerView=(XRecyclerView) rootView.findViewById(R.id.lvRFMy);
        quizButton=(Button) rootView.findViewById(R.id.btnQuiz);
        emptyText=(TextView) rootView.findViewById(R.id.txtlvempty);
        radioGroup=(RadioGroup) rootView.findViewById(R.id.rdGroup);
        radioBtn1=(RadioButton) rootView.findViewById(R.id.rdBtn1);
        radioBtn2=(RadioButton) rootView.findViewById(R.id.rdBtn2);
        radioBtn3=(RadioButton) rootView.findViewById(R.id.rdBtn3);

        myBundle=getArguments();
        // The cursor starts from the arguments, so the first load-more continues after the rows
        // passed in under "mHQASMyDataInfo".
        dataKey=myBundle.getString("mData");
        HQASVipSt=myBundle.getBoolean("isHistory");
        emptyMessage=context.getResources().getString(R.string.HQAS_empty_all_answer);
        page=0;
        filterState=0;
        // The arguments must hold a list under this key; it is shown as it is, without a first
        // request.
        dataList =(ArrayList)myBundle.getSerializable("mHQASMyDataInfo");
        LinearLayoutManager layoutManager=new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        adapter=new HQASMyAdapter(context, dataList);
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyText);
        // When the passed list is empty, the message for the all filter is shown at once.
        if(dataList.isEmpty()){
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(emptyMessage);
            recyclerView.setEmptyView(emptyText);
        }
        bindListeners();
        return rootView;
    }

    private void bindListeners(){
        quizButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!HQASVipSt) {
                    Intent i=new Intent(context,MyQuizActivity.class);
                    // Request code 1; a result code of 1 with result true later makes
                    // onActivityResult reload.
                    startActivityForResult(i,1);
                }else{
                    showVipExpiredDialog();
                    DialogUtil.showFragment(popupView);
                }
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Each button sets the filter's empty message and filterState first, because
                // reload and the response handler read them.
                if (radioBtn1.getId() == i) {
                    emptyMessage=context.getResources().getString(R.string.HQAS_empty_all_answer);
                    filterState=0;
                    reload();
                }  else  if (radioBtn2.getId() == i) {
                    emptyMessage=context.getResources().getString(R.string.HQAS_empty_yes_answer);
                    filterState=1;
                    reload();
                }  else  if (radioBtn3.getId() == i) {
                    emptyMessage=context.getResources().getString(R.string.HQAS_empty_no_answer);
                    filterState=2;
                    reload();
                }
            }
        });
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh leaves out iDataKey and clears the list when the response comes, so it
                // fetches the first page of the current filter. refreshComplete runs right after
                // the request is handed to the queue, not when the response arrives.
                requestPSD="method=2021&guid="+((HQASActivity)context).getGUID()+"&iVer=2&iWTZT="+filterState+"&bQueryBack=true";
                requestData("2021",requestPSD,false,true);
                recyclerView.refreshComplete();
            }

            @Override
            public void onLoadMore() {
                // Load-more waits 1000 ms, then asks for the rows after dataKey and appends them,
                // since clear is false.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestPSD="method=2021&guid="+((HQASActivity)context).getGUID()+"&iVer=2&iWTZT="+filterState+"&bQueryBack=true&iDataKey="+dataKey;
                        requestData("2021",requestPSD,false,false);
                    }
                },1000);
            }
        });
        adapter.setOnItemClickListener(new HQASMyAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View v, int i) {
                position=i;
                Intent intent=new Intent(context, HQASQuizActivity.class);
                intent.putExtra("WTID", dataList.get(i).WTID);
                intent.putExtra("WTZT", dataList.get(i).WTZT);
                intent.putExtra("isHistory",HQASVipSt);
                // Request code 2; position was set just above, so the result can find this row.
                startActivityForResult(intent,2);
            }
        });
    }

    private void requestData(String method,String url,boolean showDialog,boolean b){
        if(showDialog){
            DialogUtil.showProgressDialog(context,R.anim.progress_circular,getResources().getString(R.string.Loading));
        }
        // When clear is true the list is emptied inside the response handler, so on refresh the
        // old rows stay visible until the response arrives.
        final boolean clear=b;
        SFAccessQueue.getInstance().setOnJsonCall(context,url,"",true,true,new ISFDataListener() {

            public void handleResponse(JSONObject response) {
                DialogUtil.removeDialog(context);
                // loadMoreComplete is called after every response and every failure, so the footer
                // stops whether or not the request was a load-more.
                recyclerView.loadMoreComplete();
                try{
                    if(clear)
                        dataList.clear();
                    JSONArray jsonArray=response.getJSONArray("Value");
                    // Only a non-empty page moves the cursor: if a page's Min_DataKey is 120, the
                    // next load-more sends iDataKey=120. An empty page keeps the cursor and shows
                    // the filter's empty message, and this also happens after a load-more.
                    if(jsonArray.length()>0) {
                        Gson gson=new Gson();
                        myData=gson.fromJson(response.toString(),HQASMyData.class);
                        dataList.addAll(myData.Value);
                        dataKey = String.valueOf(myData.Min_DataKey);
                    }else{
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText(emptyMessage);
                        recyclerView.setEmptyView(emptyText);
                    }
                    adapter.notifyDataSetChanged();
                }catch (JSONException e){
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                    ((HQASActivity)context).toast(R.string.Load_Error);
                }
            }

            @Override
            public void onSuccess(Object response) {
                handleResponse((JSONObject) response);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                DialogUtil.removeDialog(context);
                recyclerView.loadMoreComplete();
                ((HQASActivity)context).toast(errorMessage);
            }
        });
    }

    private void reload(){
        // Clearing and redrawing before the request removes the previous filter's rows while the
        // progress dialog shows; the request then fetches the first page with clear set.
        page=0;
        if(!dataList.isEmpty())
            dataList.clear();
        adapter.notifyDataSetChanged();
        requestPSD="method=2021&guid="+((HQASActivity)context).getGUID()+"&iVer=2&iWTZT="+filterState+"&bQueryBack=true";
        requestData("2021",requestPSD,true,true);
    }

    private void showVipExpiredDialog(){
        popupView = LayoutInflater.from(context).inflate(R.layout.popupmenu_fhp_prompt, null);
        TextView tvTitle = (TextView) popupView.findViewById(R.id.tvTitle);
        TextView tvContent = (TextView) popupView.findViewById(R.id.tvContent);
        ImageView imgCancel = (ImageView) popupView.findViewById(R.id.imgCancel);

        tvTitle.setTextSize(24);
        tvContent.setTextSize(16);
        tvTitle.setText("您的VIP服务已过期！");
        tvContent.setText("您的VIP服务已过期，无法向医生咨询，请立即续费！");
        Button btnOK = (Button)popupView.findViewById(R.id.btnOK);
        btnOK.setText("我知道了,去续费");
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(popupView);
            }
        });
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(popupView);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle b;
        // Only resultCode is checked here, not requestCode, and data must carry extras with a
        // "result" boolean.
        if(resultCode==2){
            b=data.getExtras();
            if(b.getBoolean("result")){
                // The tapped row is replaced by a new entry with the same WTID, ZTSJ and TWNR,
                // status 3 and the text "追问". Removing the row and adding the new entry at the
                // same position keeps its place, and other fields of the old row are not carried
                // over.
                editInfo=new HQASMyData.HQASMyDataInfo();
                editInfo.WTZT_Text="追问";
                editInfo.WTID=dataList.get(position).WTID;
                editInfo.ZTSJ=dataList.get(position).ZTSJ;
                editInfo.WTZT=3;
                editInfo.TWNR=dataList.get(position).TWNR;
                dataList.remove(position);
                dataList.add(position,editInfo);
                adapter.notifyDataSetChanged();
            }
        }else
            if(resultCode==1){
                b=data.getExtras();
                if(b.getBoolean("result")){
                    // A confirmed result with code 1 fetches the first page of the current filter
                    // again.
                    reload();
                }
            }
    }


}
