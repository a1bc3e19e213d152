/*
 * Loads the list of consultants with request method 2024 and shows it in a RecyclerView whose
 * adapter holds shownList. The response groups are sorted by their PDMC name into hlist or nlist,
 * and mlist joins the two. The radio group swaps which of these fills shownList. Tapping a row
 * reads its tag and opens MyQuizActivity with DID and PDID. When the "isHistory" argument is true,
 * tapping a row shows an expiry popup instead. The host activity must be an HQASActivity, since
 * the GUID and toasts are taken from it by cast.
 */
package cn.lanroren.anyhealthee.doctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.HQASExpertAdapter;
import cn.lanroren.anyhealthee.model.HQASExpertData;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class HQASExpertFragment extends Fragment {

    private RecyclerView recyclerView;
    private HQASExpertAdapter adapter;
    private RadioGroup radioGroup;
    private RadioButton radioBtn1,radioBtn2,radioBtn3;
    private View popupView;
    private Bundle myBundle;
    private HQASExpertData eData;
    /**
     * list receives every group in the response's Value; each group's YHList is appended to hlist
     * or nlist according to its PDMC, and mlist is hlist followed by nlist.
     */
    private ArrayList<HQASExpertData.HQASExpertDataInfo> list=new ArrayList<>();
    private ArrayList<HQASExpertData.HQASExpertDataInfos> mlist=new ArrayList<>();
    private ArrayList<HQASExpertData.HQASExpertDataInfos> hlist=new ArrayList<>();
    private ArrayList<HQASExpertData.HQASExpertDataInfos> nlist=new ArrayList<>();
    /**
     * The adapter holds this very instance, so it is only cleared and refilled in place and never
     * reassigned; a new list would not reach the adapter.
     */
    private ArrayList<HQASExpertData.HQASExpertDataInfos> shownList=new ArrayList<>();
    /**
     * btnstate records the selected tab (0 for mlist, 1 for hlist, 2 for nlist), and bindOnClick
     * reads it to choose PDID.
     */
    private int btnstate=0;
    /**
     * Set from the "isHistory" argument; when true, a row tap shows the expiry popup instead of
     * opening MyQuizActivity.
     */
    private boolean HQASVipSt=false;
    public View mView;
    public Context mActivity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity=getActivity();
        myBundle = getArguments();
        // getArguments() must be non-null here, because getBoolean is called on it directly.
        HQASVipSt=myBundle.getBoolean("isHistory");
        mView = inflater.inflate(R.layout.view_hqas_expert, container, false);
        recyclerView= (RecyclerView) mView.findViewById(R.id.lvRFExpert);
        radioGroup=(RadioGroup) mView.findViewById(R.id.rdGroup);
        radioBtn1=(RadioButton) mView.findViewById(R.id.rdBtn1);
        radioBtn2=(RadioButton) mView.findViewById(R.id.rdBtn2);
        radioBtn3=(RadioButton) mView.findViewById(R.id.rdBtn3);
        // Each row click goes through bindOnClick, which depends on the adapter setting the row's
        // tag.
        adapter =new HQASExpertAdapter(mActivity,shownList,bindOnClick);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity,LinearLayoutManager.VERTICAL,false));
        loadData();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Clearing first makes each tab switch replace the shown rows instead of adding to
                // them.
                if (!shownList.isEmpty())
                    shownList.clear();
                if (radioBtn1.getId() == i) {
                    btnstate=0;
                    shownList.addAll(mlist);
                    adapter.notifyDataSetChanged();
                }  else  if (radioBtn2.getId() == i) {
                    btnstate=1;
                    shownList.addAll(hlist);
                    adapter.notifyDataSetChanged();
                }  else  if (radioBtn3.getId() == i) {
                    btnstate=2;
                    shownList.addAll(nlist);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        return mView;
    }


    private void loadData(){
        String method="2024";
        // The request string carries method 2024, the GUID of the host activity and iVer=2.
        String psd="method="+method+"&guid="+((HQASActivity)mActivity).getGUID()+"&iVer=2";
        requestData(method,psd,true);
    }

    private void requestData(String method,String url,boolean showDialog){
        if(showDialog){
            DialogUtil.showProgressDialog(mActivity,R.anim.progress_circular,getResources().getString(R.string.Loading));
        }
        SFAccessQueue.getInstance().setOnJsonCall(mActivity,url,"",true,true,new ISFDataListener() {
            public void handleResponse(JSONObject response) {
                DialogUtil.removeDialog(mActivity);
                try{
                    Gson gson = new Gson();
                    eData = gson.fromJson(response.toString(), HQASExpertData.class);
                    // Groups are appended to list without clearing it, so the grouping adds to
                    // whatever earlier responses left.
                    list.addAll(eData.Value);
                    for(int i=0;i<list.size();i++){
                        // A group whose PDMC matches neither of the two names is dropped; any
                        // exception while parsing or grouping is caught below and shows
                        // Load_Error.
                        if(list.get(i).PDMC.equals("健康咨询"))
                            hlist.addAll(list.get(i).YHList);
                        else if(list.get(i).PDMC.equals("营养咨询"))
                            nlist.addAll(list.get(i).YHList);
                    }
                    // The initial display is mlist, which matches the first radio button (btnstate
                    // 0).
                    mlist.addAll(hlist);
                    mlist.addAll(nlist);
                    shownList.addAll(mlist);
                    adapter.notifyDataSetChanged();
                }catch (Exception e){
                    e.printStackTrace();
                    ((HQASActivity)mActivity).toast(R.string.Load_Error);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                DialogUtil.removeDialog(mActivity);
                ((HQASActivity)mActivity).toast(s);
            }

            @Override
            public void onSuccess(Object response) {
                handleResponse((JSONObject) response);
            }
        });
    }

    public View.OnClickListener bindOnClick=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(!HQASVipSt) {
                // The row tag must be a string of the form "did,count"; for example "15,3" gives
                // DID "15" and count 3.
                String mid=(String)view.getTag();
                String did=mid.split(",")[0];
                int count=Integer.valueOf(mid.split(",")[1]);
                Intent intent=new Intent(mActivity, MyQuizActivity.class);
                intent.putExtra("DID",did);
                // The first else pairs with the inner size test and the second with btnstate==0.
                // On tab 0 with 4 entries in nlist, a count of 3 gives PDID 1 and a count of 4
                // gives PDID 2; on tabs 1 and 2, PDID equals btnstate.
                if(btnstate==0)
                    if(nlist.size()>count)
                        intent.putExtra("PDID",1);
                        else
                        intent.putExtra("PDID",2);
                else
                    intent.putExtra("PDID",btnstate);

                startActivity(intent);
            }else{
                // showVipExpiredDialog must run first, because it builds popupView, which
                // showFragment then displays.
                showVipExpiredDialog();
                DialogUtil.showFragment(popupView);
            }
        }
    };

    private void showVipExpiredDialog(){
        // A new popup view is inflated on each call and replaces popupView; both the OK button and
        // the cancel image remove it through DialogUtil.
        popupView = LayoutInflater.from(mActivity).inflate(R.layout.popupmenu_fhp_prompt, null);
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

}
