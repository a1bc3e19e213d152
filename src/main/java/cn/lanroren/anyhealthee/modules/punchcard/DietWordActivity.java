/*
 * Shows one day's diet records as an expandable list of fixed meal groups, and lets the user
 * change or delete an entry. onCreate reads the date from the "RQ" extra, sets up the list and
 * calls loadData, which fetches the day's records (method 2092), places them into six groups and
 * expands every group. Tapping a child opens a popup whose horizontal scroller sets the quantity
 * and recomputes calories. Save and delete both send method 2093 through getUrlEditDelectData,
 * which reloads the list on success. Those edits, and results from DietSearchActivity, set
 * refreshed and pointCount, and returnResult hands both back to the caller when the screen is
 * left.
 */
package cn.lanroren.anyhealthee.modules.punchcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.DietWordAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.me.diet_exercise.DietNutritionActivity;
import cn.lanroren.anyhealthee.me.diet_exercise.DietSearchActivity;
import cn.lanroren.anyhealthee.model.DietData;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFCircleImageView;
import cn.lanroren.control.SFHorizontalScrollView;
import cn.lanroren.control.fragment.DialogUtil;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONObject;

public class DietWordActivity extends BaseActivity{
    private Context context;
    private DietWordAdapter adapter;
    /**
     * Latest response parsed by loadData; its Value list becomes dietRecords.
     */
    private DietData dietData;
    private ExpandableListView expandableListView ;
    private TextView amountText,calorieText,quantityText;
    private SFHorizontalScrollView scrollView;
    /**
     * The edit popup currently open. showEditPopup inflates a new one on every child click, and
     * showFragment and removeDialog both act on it.
     */
    private View popupView;
    /**
     * Records from the last response; each carries its SSCB and its own Value children.
     */
    private ArrayList<DietData.DietDataInfo> dietRecords=new ArrayList<>();
    /**
     * The list the adapter was built with. loadData clears and refills it in place, so this same
     * instance stays the adapter's data.
     */
    private ArrayList<DietData.DietDataInfo> groupList=new ArrayList<>();
    /**
     * This field is shadowed by the onActivityResult parameter, so it is read there as
     * this.requestCode.
     */
    private final int requestCode=2;
    private String date="";//上页传递的日期
    /**
     * Calories per unit of quantity for the popup's entry, taken from DWRL and used to recompute
     * calories after each scroll.
     */
    private float unitRatio;
    private boolean refreshed =false;//是否刷新了列表
    private int pointCount;//刷新之后返回的积分数

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        int sysType= StatusBarUtil.statusBarLightMode(this);//判断是否支持沉浸式状态栏
        setContentView(R.layout.activity_diet_word);
        if (sysType!=0){//判断是否支持沉浸式状态栏且设置状态栏
            StatusBarUtil.setStatusBarColor(this, R.color.white, findViewById(R.id.relTitleLay));
        }
        context = this;
        // The date is sent as dtSSRQ by every request here and is passed on to the search screen.
        date=this.getIntent().getStringExtra("RQ");
        initList();
        loadData();
    }

    private void initList() {
        ((ImageView)findViewById(R.id.imgBack)).setOnClickListener(backClickListener);
        expandableListView=(ExpandableListView)findViewById(R.id.expandableListView);
        // The default arrow is removed, and because group clicks are consumed below, groups stay
        // expanded.
        expandableListView.setGroupIndicator(null);

        adapter = new DietWordAdapter(context, groupList,itemClickListener);
        expandableListView.setAdapter(adapter);

        // Returning true consumes group clicks, so a group cannot be collapsed; loadData expands
        // every group after each load.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupIndex, int childIndex, long l) {
                // showEditPopup must run first, because it assigns the popupView that showFragment
                // then displays.
                showEditPopup(groupIndex, childIndex);
                DialogUtil.showFragment(popupView);
                return false;
            }
        });

        TextView tvTitle = (TextView)findViewById(R.id.txtTitle);
        tvTitle.setText(R.string.FHP_SSDK);

    }

    /**
     * Sends an edit or delete request and shows a progress dialog. On success it reloads the list
     * (loadData shows its own progress dialog), shows a message chosen by isEdit, closes the popup
     * and records the refresh and the returned points.
     */
    public void getUrlEditDelectData(String urlStr,final Boolean isEdit){
        DialogUtil.showProgressDialog(context, R.anim.progress_circular, context.getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(context,urlStr,"",true,true,new ISFDataListener() {
            public void parseResponse(JSONObject jsonObject) {
                DialogUtil.removeDialog(context);
                loadData();
                toast(isEdit ? "修改成功" : "已成功删除本条记录");
                // The popup is closed only on success; on failure it stays open with the toast.
                DialogUtil.removeDialog(popupView);
                //标记已刷新，并记录下积分数量，返回主页面会刷新
                refreshed =true;
                // optInt gives 0 when JFSL is absent from the response.
                pointCount=jsonObject.optInt("JFSL");
            }

            @Override
            public void onFailure(int status, String resultMsg) {
                DialogUtil.removeDialog(context);
                toast(resultMsg);
            }

            @Override
            public void onSuccess(Object result) {
                this.parseResponse((JSONObject)result);
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        //返回的时候加载数据
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for this screen's request code that carries isRefresh=true counts; its
        // JFSL points replace pointCount before the list is reloaded.
        if (requestCode == this.requestCode && data.getExtras()!=null  && data.getExtras().getBoolean("isRefresh",false)){
            refreshed =true;
            this.pointCount=data.getExtras().getInt("JFSL",0);
            loadData();
        }
    }

    /**
     * Fetches the day's records (iGetType=4) and rebuilds groupList. The request runs in the
     * background and returns to parseResponse, which dismisses the progress dialog.
     */
    private void loadData() {
        String url="method=2092&guid="+getGUID()+"&iVer=2&iGetType=4&dtSSRQ="+date;
        DialogUtil.showProgressDialog(context, R.anim.progress_circular, context.getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(context,url,"",true,true,new ISFDataListener() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                toast(errorMessage);
                DialogUtil.removeDialog(context);
            }

            @Override
            public void onSuccess(Object data) {

                this.parseResponse((JSONObject)data);
            }

            public void parseResponse(JSONObject jsonObject) {
                DialogUtil.removeDialog(context);
                Gson gson = new Gson();
                dietData = gson.fromJson(jsonObject.toString(), DietData.class);
                // This empties the previous response's list; the next lines then point dietRecords
                // at the newly parsed list.
                if(!dietRecords.isEmpty()){
                    dietRecords.clear();
                }
                if(!groupList.isEmpty()){
                    groupList.clear();
                }
                dietRecords = dietData.Value;
                // Six placeholder groups, SSCB 1 to 6, each with a label and a null Value, so
                // every meal slot appears even when it has no records.
                DietData.DietDataInfo diinfo = new DietData.DietDataInfo();
                diinfo.SSCB=1;
                diinfo.SSCB_Text="早餐";
                diinfo.Value=null;
                groupList.add(diinfo);
                diinfo = new DietData.DietDataInfo();
                diinfo.SSCB=2;
                diinfo.SSCB_Text="早加餐";
                diinfo.Value=null;
                groupList.add(diinfo);
                diinfo = new DietData.DietDataInfo();
                diinfo.SSCB=3;
                diinfo.SSCB_Text="午餐";
                diinfo.Value=null;
                groupList.add(diinfo);
                diinfo = new DietData.DietDataInfo();
                diinfo.SSCB=4;
                diinfo.SSCB_Text="午加餐";
                diinfo.Value=null;
                groupList.add(diinfo);
                diinfo = new DietData.DietDataInfo();
                diinfo.SSCB=5;
                diinfo.SSCB_Text="晚餐";
                diinfo.Value=null;
                groupList.add(diinfo);
                diinfo = new DietData.DietDataInfo();
                diinfo.SSCB=6;
                diinfo.SSCB_Text="晚加餐";
                diinfo.Value=null;
                groupList.add(diinfo);

                // Each placeholder whose SSCB matches a returned record is swapped, at the same
                // index, for that record, which brings its children. For example, a response
                // holding only SSCB 3 replaces index 2 and leaves the others as placeholders. If
                // two records share an SSCB, the later one wins.
                for(int i=0;i<groupList.size();i++){
                    for(int j=0;j<dietRecords.size();j++){
                        if(groupList.get(i).SSCB == dietRecords.get(j).SSCB){
                            groupList.remove(i);
                            groupList.add(i,dietRecords.get(j));
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                for(int i=0;i<groupList.size();i++){
                    expandableListView.expandGroup(i);
                }
            }

        });
    }
    /**
     * The back image and the hardware back key both leave through returnResult, so the caller
     * always receives the refresh flag.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.imgBack:
                    returnResult();
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                returnResult();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * Reuses the launching intent and adds isRefresh and JFSL, then finishes with RESULT_OK, so
     * the caller can decide whether to reload.
     */
    private void returnResult() {
        Intent dietIntent=this.getIntent();
        dietIntent.putExtra("isRefresh", refreshed);
        dietIntent.putExtra("JFSL",pointCount);
        this.setResult(RESULT_OK, dietIntent);
        this.finish();
    }

    /**
     * Builds a new popup for groupList[groupIndex].Value[childIndex], fills it from that entry and
     * wires its buttons. Every listener reads the entry again through the same two indices.
     */
    private void showEditPopup(final int groupIndex, final int childIndex) {
        popupView = LayoutInflater.from(context).inflate(R.layout.popupwindow_deit, null);
        scrollView=(SFHorizontalScrollView)popupView.findViewById(R.id.diet_scroll);
        ImageView iv_close=(ImageView)popupView.findViewById(R.id.ivClose);
        SFCircleImageView item_avatar=(SFCircleImageView)popupView.findViewById(R.id.imgMID);
        TextView item_name=(TextView)popupView.findViewById(R.id.tvDietName);
        amountText=(TextView)popupView.findViewById(R.id.tvSSSL);
        calorieText=(TextView)popupView.findViewById(R.id.tvSSRL);
        TextView textCancelButton=(TextView)popupView.findViewById(R.id.tvCancel);
        TextView textSaveButton=(TextView)popupView.findViewById(R.id.tvSave);
        quantityText=(TextView)popupView.findViewById(R.id.tvNum);
        TextView textDW=(TextView)popupView.findViewById(R.id.tvSLDW);
        TextView textRLDW=(TextView)popupView.findViewById(R.id.tvRLDW);
        Button infoButton=(Button)popupView.findViewById(R.id.btnNutrition);
        // The entry's current quantity; it sets the initial scroll offset and both quantity texts.
        final int sssl=groupList.get(groupIndex).Value.get(childIndex).SSSL;
        textDW.setText(groupList.get(groupIndex).Value.get(childIndex).SLDW_Text);
        // The scroll is applied 800 ms after inflation, at 0.5 dp per unit; for example, sssl 100
        // gives an offset of 50 dp.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                scrollView.scrollTo((int)SFMobileUtil.dip2px(context,sssl*5.0F/10.0F),0);
            }
        }, 800);

        // SSRL is rounded half up to a whole number, e.g. 212.5 shows as 213.
        calorieText.setText(String.valueOf(new BigDecimal(groupList.get(groupIndex).Value.get(childIndex).SSRL).setScale(0, BigDecimal.ROUND_HALF_UP)));
        amountText.setText(String.valueOf(sssl));
        quantityText.setText(String.valueOf(sssl));
        textRLDW.setText("  大卡");
        // The cancel button is relabelled as delete, and its listener below sends the delete
        // request.
        textCancelButton.setText("删除");
        // The image is fetched by appending the entry's CPTP as the id query to Media_URL, and is
        // loaded with the application context.
        Glide.with(context.getApplicationContext()).load(Constant.Media_URL + "?id=" + groupList.get(groupIndex).Value.get(childIndex).CPTP).asBitmap().into(item_avatar);
        item_name.setText(groupList.get(groupIndex).Value.get(childIndex).CPMC);
        unitRatio=groupList.get(groupIndex).Value.get(childIndex).DWRL;

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context, DietNutritionActivity.class);
                intent.putExtra("mCPID",String.valueOf(groupList.get(groupIndex).Value.get(childIndex).CPID));
                intent.putExtra("mCPMC",groupList.get(groupIndex).Value.get(childIndex).CPMC);
                startActivity(intent);
            }
        });

        textCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A delete uses the same method 2093 as a save, with iSSSL and dblSSRL both set to
                // 0.
                int mSssb=groupList.get(groupIndex).SSCB;
                int cpid=groupList.get(groupIndex).Value.get(childIndex).CPID;
                String urlStr="method=2093&guid="+getGUID()+"&iVer=2&dtSSRQ="
                        +date+"&iSSCB="+mSssb+"&iCPID="
                        +cpid+"&iSSSL="+0+"&dblSSRL="+0;
                getUrlEditDelectData(urlStr,false);
                DialogUtil.removeDialog(popupView);
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.removeDialog(popupView);
                }
        });

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // On finger lift, startScrollerTask watches for the scroll to stop, which triggers
                // onScrollChange below. Returning false leaves normal scrolling to the view.
                if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    //判断是否滚动停止
                    scrollView.startScrollerTask();
                }
                return false;
            }

        });
        //滚动停止后按位置更新数量和热量
        scrollView.setOnScrollStopListner(new SFHorizontalScrollView.OnScrollStopListner(){

            @Override
            public void onScrollChange(int i) {
                // An offset of 0 sets quantity, amount and calories all to 0.
                if(i==0){
                    quantityText.setText("0");
                    amountText.setText("0");
                    calorieText.setText("0");
                }else{
                    // This reverses the opening offset: 50 dp gives 50/5*10 = 100. Calories are
                    // then quantity × unitRatio, rounded half up, e.g. 100 × 0.85 = 85.
                    String mQuantityText=String.valueOf(SFMobileUtil.px2dip(context,i)/5*10);
                    quantityText.setText(mQuantityText);
                    amountText.setText(mQuantityText);
                    float fRL = Integer.valueOf(mQuantityText)*unitRatio;
                    calorieText.setText(""+new BigDecimal(""+fRL).setScale(0, BigDecimal.ROUND_HALF_UP));
                }

            }
        });
        textSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving is refused while the amount shows 0. Otherwise the quantity and calorie
                // texts are parsed back to ints and sent as iSSSL and dblSSRL.
                if(!amountText.getText().equals(String.valueOf(0))){
                    int mSssb=groupList.get(groupIndex).SSCB;
                    int mId=groupList.get(groupIndex).Value.get(childIndex).CPID;
                    int amount=Integer.parseInt(quantityText.getText().toString());
                    int calorie=Integer.parseInt(calorieText.getText().toString());
                    String urlStr="method=2093&guid="+getGUID()+"&iVer=2&dtSSRQ="
                            +date+"&iSSCB="+mSssb+"&iCPID="
                            +mId+"&iSSSL="+amount+"&dblSSRL="+calorie;
                    getUrlEditDelectData(urlStr,true);
                }else {
                    toast("请输入食用数据");
                }
            }
        });
    }

    /**
     * The clicked view's tag is a meal type string passed as "sscb". Starting DietSearchActivity
     * with requestCode lets onActivityResult reload the list when that screen returns.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String foodType =(String) v.getTag();
            Intent intent = new Intent(context, DietSearchActivity.class);
            intent.putExtra("sscb",foodType);
            intent.putExtra("date",date);
            startActivityForResult(intent, requestCode);
        }
    };

}
