/*
 * Drives a health-assessment screen. On create it reads cached user settings, then sends batched
 * server requests that fill the assessment readings list, today's diet and exercise calorie
 * figures, the service-opened flags and the new-item badges on each entry. Every request goes
 * through SFAccessQueue with the same listener shape, and each handler writes into fields of the
 * activity that the click listener later reads to decide which screen to open. Child screens are
 * launched with fixed request codes, and onActivityResult maps each code back to the reload, badge
 * clearing or points prompt it needs. Once the adapter exists, the four radio tabs swap which
 * cached reading list feeds one shared RecyclerView list, without a new request.
 */
package cn.lanroren.anyhealthee.modules.fhp_mg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.FHPAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.doctor.HQASActivity;
import cn.lanroren.anyhealthee.model.DietData;
import cn.lanroren.anyhealthee.model.ExerciseData;
import cn.lanroren.anyhealthee.model.FHPItem;
import cn.lanroren.anyhealthee.modules.HASDataActivity;
import cn.lanroren.anyhealthee.modules.punchcard.PunchCardActivity;
import cn.lanroren.anyhealthee.modules.weight_mg.EmptyVipSchemeActivity;
import cn.lanroren.anyhealthee.modules.weight_mg.vip_scheme.Data7DietActivity;
import cn.lanroren.anyhealthee.modules.weight_mg.vip_scheme.VipExerciseActivity;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.anyhealthee.web.WebViewActivity;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.fragment.DialogUtil;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  FHPActivity extends BaseActivity {
    /**
     * Service and record flags are filled by loadVipStatus and loadRecordStatus. The click
     * listener reads them to choose between the open-service page, a scheme screen or the
     * empty-scheme screen. isFirst comes from the launching intent and is changed only once, after
     * the first assessment returns.
     */
    private boolean isFirst=false,ssVipOpened=false,ydVipOpened=false,docVipOpened=false,exerciseRecordMissing=false,dietRecordMissing=false;
    /**
     * Assessment id taken from the first element of the latest report. It is sent to the guide URL
     * request and to the analysis screen, and it stays 0 until loadReport has succeeded.
     */
    private int lsid;
    /**
     * The two help flags hold the literal text "true" or "false" from shared preferences, not
     * booleans. The three URL fields are set only when the server reports a service as not opened
     * (ErrCode 3002), and they are passed on to the open-service page.
     */
    private String guideUrl,inputDate,dietExpDate,helpPrompt1Shown,helpPrompt3Shown,ssVipUrl,ydVipUrl,docVipUrl;
    private TextView titleText,dietText,exerciseText,pgResultText,contentText;
    private ImageView backImage,pgImage,ssNewBadge,ydNewBadge,jkNewBadge,docNewBadge;
    private Button pgButton,fxButton,healthGuideButton;
    private RelativeLayout firstLayout,pgResultLayout,ssPunchLayout,ydPunchLayout,openVipRelLayout;
    private LinearLayout openVipLayout,ydLayout,ssLayout,docConsultLayout,healthAdviceLayout;
    private RadioGroup dateTypeGroup;
    private RadioButton waiRadio,bpRadio,bsRadio,bfRadio;
    private TextPaint waiPaint, bpPaint, bsPaint,bfPaint;
    private RecyclerView recyclerView;
    private FHPAdapter adapter;
    /**
     * These are compile-time constants, so they can label switch cases. Values 1 to 4 match the
     * selectedIndex tabs in loadReport, and 1, 2 and 10 also serve as request codes in
     * onActivityResult.
     */
    private final int numberOne=1,numberTwo=2,numberThree=3,numberFour=4,numberFive=5,numberSix=6,numberSeven=7,numberEight=8,numberNine=9, numberTen =10;
    private ArrayList<DietData.DietDataInfo> dietItems = new ArrayList<DietData.DietDataInfo>();
    private ArrayList<ExerciseData.ExerciseDataInfo> exerciseItems = new ArrayList<ExerciseData.ExerciseDataInfo>();
    /**
     * Calorie sums shown in the two text views. dietTotal adds up rounded intake entries and
     * exerciseTotal adds up rounded per-item burn; basalCalorie is added only at display time.
     */
    private int dietTotal=0,basalCalorie=0,exerciseTotal=0;
    /**
     * Body weight from preferences (default 60), used as a factor in every exercise item's calorie
     * burn.
     */
    private float weight=0.0f;
    private DietData dietData;
    private ExerciseData exerciseData;
    private ShareUtil shareUtil;
    private View pgPromptView=null,punchPromptView=null;//体评提示
    private int sexType=0;
    /**
     * One cached list per tab, rebuilt by loadReport. displayItems is the list handed to the
     * adapter, so tab switches and reloads clear and refill it in place.
     */
    private ArrayList<FHPItem> waiItems = new ArrayList<FHPItem>(),bpItems = new ArrayList<FHPItem>(),bsItems = new ArrayList<FHPItem> (),bfItems=new ArrayList<FHPItem> (),displayItems=new ArrayList<FHPItem>();
    private int sysValue,diaValue;
    private double waiValue,bsValue,triglycerideValue,hdlValue;
    /**
     * Current tab, 1 to 4. loadReport reads it to refill displayItems, so a reload keeps the tab
     * the user chose.
     */
    private int selectedIndex=1;
    /**
     * The history flags tell the open-service page whether the user has past records.
     * helpPageTwoShown becomes true only after the first assessment is completed in this activity,
     * and it moves the help link from the third help page to the second.
     */
    private boolean ssHistory=false,ydHistory=false,jkHistory=false,docHistory=false,helpPageTwoShown=false;
    /**
     * lastScore is the points baseline stored by the previous refreshIntegral call; scoreDelta is
     * the gain shown in the prompt.
     */
    private int lastScore=0,scoreDelta=0;
    private View integralPromptView=null;
    /**
     * Builds the points notice view and wires both buttons to remove it, but does not show it;
     * each caller follows with DialogUtil.showFragment(integralPromptView). The listeners read the
     * field when clicked, so they remove whichever view it holds at that moment.
     */
    private void showIntegralPrompt(String content){
        integralPromptView=LayoutInflater.from(this).inflate(R.layout.popupmenu_fhp_integral_prompt,null);
        TextView tvTitle=(TextView)integralPromptView.findViewById(R.id.tvTitle),tvContent=(TextView)integralPromptView.findViewById(R.id.tvContent);
        ImageView imgCancel=(ImageView)integralPromptView.findViewById(R.id.imgCancel);
        tvTitle.setText("奖励积分到账通知");
        tvContent.setText(content);
        Button btnOk=(Button)integralPromptView.findViewById(R.id.btnOK);
        btnOk.setText("我知道了");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(integralPromptView);
            }
        });
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(integralPromptView);
            }
        });
    }
    /**
     * Fetches the current points total. With bPrompt false it only stores the total as the
     * baseline. With bPrompt true it shows sTitle plus the gain since that baseline, then moves
     * the baseline. The assessment click calls it with false and the assessment result calls it
     * with true, so the prompt reports the points earned in between. Example: baseline 200 and new
     * total 220 give a prompt ending in 20分.
     */
    private void refreshIntegral(final boolean bPrompt,final String sTitle){
        String sJson="method=3164&guid="+this.getGUID()+"&bType=true";
        SFAccessQueue.getInstance().setOnJsonCall(FHPActivity.this, sJson, "", true, true, new ISFDataListener() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                toast(errorMsg);
            }

            @Override
            public void onSuccess(Object result) {
                handleResult((JSONObject)result);
            }

            private void handleResult(JSONObject result) {
                try{
                    // A false Result leaves lastScore untouched, so the next prompt compares
                    // against the older baseline.
                    if (result.getBoolean("Result")){
                        if (bPrompt){
                            // The gain can be negative. A zero gain shows no prompt, and the
                            // baseline still moves in every case.
                            scoreDelta=result.getInt("Value")-lastScore;
                            if (scoreDelta!=0){
                                showIntegralPrompt(sTitle+scoreDelta+"分");
                                DialogUtil.showFragment(integralPromptView);
                            }
                            lastScore=result.getInt("Value");
                        }else{
                            lastScore=result.getInt("Value");
                        }
                    }
                }catch(JSONException e){e.printStackTrace();}
            }
        });
    }
    private void refreshBadges(){
        // Six requests are joined by CRLF into one call, and the handler reads the JSONArray
        // answer by position 0 to 5. The order of these lines and the indexes below must change
        // together.
        String sJson="method=3810&guid="+this.getGUID()+"&iType=2\r\n"
                +"method=3821&guid="+this.getGUID()+"&dtCDRQ="
                +SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(),"yyyy-MM-dd")+"&bGetLast=true\r\n"
                +"method=3820&guid="+this.getGUID()+"\r\n"
                +"method=2042&guid="+this.getGUID()+"&startRowIndex=0\r\n"
                +"method=2021&guid="+this.getGUID()+"&iVer=2&iWTZT=1&bQueryBack=true\r\n"
                +"method=2021&guid="+this.getGUID()+"&iVer=2&iWTZT=0&bQueryBack=true";
        SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(), sJson, "", true, true, new ISFDataListener() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                toast(errorMsg);
            }

            @Override
            public void onSuccess(Object result) {
                handleResult((JSONArray)result);
            }

            // A badge is shown when the server reports an update time and either no viewed time is
            // stored for that entry or the server time is strictly later than it (isAfter).
            // Otherwise the badge is hidden. The history flags record whether each list has any
            // entries at all.
            private void handleResult(JSONArray result) {
                try {
                    if (result.getJSONObject(0).getBoolean("Result")) {//饮食记录
                        if(!TextUtils.isEmpty(result.getJSONObject(0).getString("GXSJ"))){
                            // When no viewed time is stored, the item counts as unseen and the
                            // badge shows.
                            if(!TextUtils.isEmpty(shareUtil.getStringValue("DietDate",""))){//判断时间
                                if(isAfter(shareUtil.getStringValue("DietDate",""),result.getJSONObject(0).getString("GXSJ"))){
                                    ssNewBadge.setVisibility(View.VISIBLE);
                                }else{
                                    ssNewBadge.setVisibility(View.GONE);
                                }
                            }else{
                                ssNewBadge.setVisibility(View.VISIBLE);
                            }
                        }else{
                            ssNewBadge.setVisibility(View.GONE);
                        }
                        // Value is read as an array only when Result is true. A missing Value
                        // throws, which goes to the shared error toast and skips the badges after
                        // this one.
                        ssHistory=result.getJSONObject(0).getJSONArray("Value").length()>0;
                    } else {
                        ssNewBadge.setVisibility(View.GONE);
                        ssHistory=false;
                    }
                    // The second entry is checked by its CJRQ field against the stored SportsDate,
                    // with the same rules as the first.
                    if (result.getJSONObject(1).getBoolean("Result")) {//运动记录
                        if (!TextUtils.isEmpty(result.getJSONObject(1).getString("CJRQ"))) {
                            if (!TextUtils.isEmpty(shareUtil.getStringValue("SportsDate",""))) {
                                if (isAfter(shareUtil.getStringValue("SportsDate",""), result.getJSONObject(1).getString("CJRQ"))) {
                                    ydNewBadge.setVisibility(View.VISIBLE);
                                } else {
                                    ydNewBadge.setVisibility(View.GONE);
                                }
                            } else {
                                ydNewBadge.setVisibility(View.VISIBLE);
                            }

                        }else{
                            ydNewBadge.setVisibility(View.GONE);
                        }
                    } else {
                        ydNewBadge.setVisibility(View.GONE);
                    }
                    // Only existence matters here: any element in Value sets ydHistory, which the
                    // open-service page receives.
                    if (result.getJSONObject(2).getBoolean("Result")) {//运动记录
                        JSONArray jsonArray = result.getJSONObject(2).getJSONArray("Value");
                        ydHistory=jsonArray.length()>0;
                    } else {
                        ydHistory=false;
                    }
                    // Only the first element's HFSJ is compared for this badge. An empty list
                    // clears jkHistory and hides the badge.
                    if (result.getJSONObject(3).getBoolean("Result")) {//健康指导
                        JSONArray jsonArray = result.getJSONObject(3).getJSONArray("Value");
                        if(jsonArray.length()>0) {
                            jkHistory=true;
                            String date = shareUtil.getStringValue("MyHealthJYDate", "");
                            if (!TextUtils.isEmpty(date)) {
                                if (isAfter(date, jsonArray.getJSONObject(0).getString("HFSJ"))) {
                                    jkNewBadge.setVisibility(View.VISIBLE);
                                } else {
                                    jkNewBadge.setVisibility(View.GONE);
                                }
                            } else {
                                jkNewBadge.setVisibility(View.VISIBLE);
                            }
                        }else{
                            jkHistory=false;
                            jkNewBadge.setVisibility(View.GONE);
                        }
                    } else {
                        jkHistory=false;
                        jkNewBadge.setVisibility(View.GONE);
                    }
                    // This badge uses the first element's ZTSJ from the iWTZT=1 query, while
                    // docHistory below comes from the iWTZT=0 query.
                    if (result.getJSONObject(4).getBoolean("Result")) {//咨询提醒
                        JSONArray jsonArray = result.getJSONObject(4).getJSONArray("Value");
                        if(jsonArray.length()>0) {
                            String date = shareUtil.getStringValue("MyDocZXDate", "");
                            if (!TextUtils.isEmpty(date)) {
                                if (isAfter(date, jsonArray.getJSONObject(0).getString("ZTSJ"))) {
                                    docNewBadge.setVisibility(View.VISIBLE);
                                } else {
                                    docNewBadge.setVisibility(View.GONE);
                                }
                            } else {
                                docNewBadge.setVisibility(View.VISIBLE);
                            }
                        }else{
                            docNewBadge.setVisibility(View.GONE);
                        }
                    } else {
                        docNewBadge.setVisibility(View.GONE);
                    }
                    // Any element in the iWTZT=0 list sets docHistory, which is passed to the
                    // open-service page from the consult entry.
                    if (result.getJSONObject(5).getBoolean("Result")) {//历史咨询
                        JSONArray jsonArray = result.getJSONObject(5).getJSONArray("Value");
                        docHistory=jsonArray.length()>0;
                    } else {
                        docHistory=false;
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    toast(R.string.Load_Error);
                }
            }
        });
    }
    /**
     * 点击事件
     */
    private View.OnClickListener clickListener=new View.OnClickListener() {
        // Branches that need a result launch with startActivityForResult and return. The rest only
        // build the intent and fall through to the single startActivity at the end. An unknown
        // view id returns without starting anything.
        @Override
        public void onClick(View v) {
            Intent intent;
            // Back finishes at once; no result is set for the caller.
            if (v.getId()==R.id.imgBack){
                finish();
                return;
            }else if(v.getId()==R.id.imgPG||v.getId()==R.id.btnPG){//体评
                // Stores the current points total as the baseline before the assessment flow
                // starts, so the later refreshIntegral(true, ...) in onActivityResult can show the
                // difference.
                refreshIntegral(false,"");
                // Whether this opens the input screen or the questionnaire first depends on the
                // server check.
                checkPhysicalInput();
                return;
            }else if(v.getId()==R.id.btnFX){//分析
                intent=new Intent(FHPActivity.this,FHPResultAnalysisActivity.class);
                intent.putExtra("LSID", lsid);
            }else if(v.getId()==R.id.btnHASData){
                intent=new Intent(FHPActivity.this,HASDataActivity.class);
                intent.putExtra("PGLB",7);
                intent.putExtra("PGMC",getString(R.string.FHP_PG));
            }else if (v.getId()==R.id.llOpenVIP){//开启VIP服务
                intent=new Intent(FHPActivity.this,FHPOpenVipServiceActivity.class);
                intent.putExtra("VipType",0);
                intent.putExtra("sVipSSURL",ssVipUrl);
                startActivityForResult(intent, 1);
                return;
            }else if (v.getId()==R.id.llYD){//运动
                if (!ydVipOpened) {//未开通服务
                    intent=new Intent(FHPActivity.this,FHPOpenVipServiceActivity.class);
                    intent.putExtra("VipType",21);
                    intent.putExtra("isYDHistory",ydHistory);
                    intent.putExtra("sVipYDURL",ydVipUrl);
                    startActivityForResult(intent, 1);
                    return;
                }else{
                    if (!exerciseRecordMissing){
                        intent=new Intent(FHPActivity.this,VipExerciseActivity.class);
                        startActivityForResult(intent, 7);
                        return;
                    }else{
                        intent=new Intent(FHPActivity.this,EmptyVipSchemeActivity.class);
                        intent.putExtra("VipType",21);
                    }
                }
            }else if (v.getId()==R.id.llSS){//食谱
                if (!ssVipOpened) {//未开通服务
                    intent=new Intent(FHPActivity.this,FHPOpenVipServiceActivity.class);
                    intent.putExtra("VipType",11);
                    intent.putExtra("isSSHistory",ssHistory);
                    intent.putExtra("sVipSSURL",ssVipUrl);
                    startActivityForResult(intent, 1);
                    return;
                }else{
                    if (!dietRecordMissing) {
                        intent=new Intent(FHPActivity.this,Data7DietActivity.class);
                        startActivityForResult(intent, 6);
                        return;
                    }else{
                        intent=new Intent(FHPActivity.this,EmptyVipSchemeActivity.class);
                        intent.putExtra("VipType",11);
                    }
                }
            }else if (v.getId()==R.id.llDocZX){//咨询
                if (!docVipOpened) {//未开通服务
                    intent=new Intent(FHPActivity.this,FHPOpenVipServiceActivity.class);
                    intent.putExtra("VipType",99);
                    intent.putExtra("isDocHistory", docHistory);
                    intent.putExtra("sVipDOCURL",docVipUrl);
                    startActivityForResult(intent, 1);
                    return;
                }else{
                    intent=new Intent(FHPActivity.this,HQASActivity.class);
                    startActivityForResult(intent, 9);
                    return;
                }
            }else if (v.getId()==R.id.llHealthJY){//健康建议
                if (!docVipOpened) {//未开通服务
                    intent=new Intent(FHPActivity.this,FHPOpenVipServiceActivity.class);
                    intent.putExtra("VipType",100);
                    intent.putExtra("isJKHistory", jkHistory);
                    intent.putExtra("sVipDOCURL",docVipUrl);
                    startActivityForResult(intent, 1);
                    return;
                }else{
                    intent=new Intent(FHPActivity.this,FHPMyHealthAdviceActivity.class);
                    startActivityForResult(intent, 8);
                    return;
                }
            }else if (v.getId()==R.id.rlSSDK){//食谱打卡
                intent=new Intent(FHPActivity.this,PunchCardActivity.class);
                intent.putExtra("mIndex",0);
                startActivityForResult(intent, 2);
                return;
            }else if (v.getId()==R.id.rlYDDK){//运动打卡
                intent=new Intent(FHPActivity.this,PunchCardActivity.class);
                intent.putExtra("mIndex",1);
                startActivityForResult(intent, 2);
                return;
            }else if (v.getId()==R.id.btnJKZD){//健康指导
                intent=new Intent(FHPActivity.this,HealthGuideActivity.class);
                intent.putExtra("url", guideUrl);
            } else if (v.getId()==R.id.txtContent){//帮助
                if (isFirst){
                    intent=new Intent(FHPActivity.this,WebViewActivity.class);
                    intent.putExtra("url",Constant.FHP_HELP_HTTP_URL1);
                }else{
                    if (helpPageTwoShown) {
                        intent = new Intent(FHPActivity.this, WebViewActivity.class);
                        intent.putExtra("url", Constant.FHP_HELP_HTTP_URL2);
                    } else {
                        intent = new Intent(FHPActivity.this, WebViewActivity.class);
                        intent.putExtra("url", Constant.FHP_HELP_HTTP_URL3);
                    }
                }
                // The same flag goes to the web page for every help link. Only the automatic
                // openings in initViews use request codes (4 and 5), which let a returned
                // IsFHPRefresh record that the page was seen.
                intent.putExtra("ISFHPActivity",true);
            }else{
                // Views without a case, such as radio buttons, start nothing.
                return;
            }
            // Reached only by branches that built an intent without starting it themselves.
            startActivity(intent);
        }
    };

    //体评提示
    private void showPgPrompt(){
        // Built on demand and shown by the caller with DialogUtil.showFragment. Both buttons
        // remove the view through the field.
        pgPromptView=LayoutInflater.from(getBaseContext()).inflate(R.layout.popupmenu_fhp_prompt,null);
        TextView tvTitle=(TextView)pgPromptView.findViewById(R.id.tvTitle),tvContent=(TextView)pgPromptView.findViewById(R.id.tvContent);
        ImageView imgCancel=(ImageView) pgPromptView.findViewById(R.id.imgCancel);
        tvTitle.setText("您已经好久没有上传数据重新评估了！");
        tvContent.setText("您已经好久没有上传数据进行代谢综合征评估了，定期更新数据有助于您的私人医生了解您的健康状况，为您制定更有针对性的健康建议！");
        Button btnOk=(Button) pgPromptView.findViewById(R.id.btnOK);
        btnOk.setText("我知道了");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(pgPromptView);
            }
        });
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(pgPromptView);
            }
        });
    }
    //打卡提示
    private void showPunchPrompt(){
        // Uses the same layout as the assessment prompt, but keeps its own field so the two
        // prompts can be dismissed separately when both are shown.
        punchPromptView=LayoutInflater.from(getBaseContext()).inflate(R.layout.popupmenu_fhp_prompt,null);
        TextView tvTitle=(TextView) punchPromptView.findViewById(R.id.tvTitle),tvContent=(TextView)punchPromptView.findViewById(R.id.tvContent);
        ImageView imgCancel=(ImageView) punchPromptView.findViewById(R.id.imgCancel);
        tvTitle.setText("打卡贵在坚持！");
        tvContent.setText("打卡贵在坚持，打卡是向营养师及全科医生反馈您日常生活习惯的重要途径，请及时打卡，打卡还有积分送哦！");
        Button btnOk=(Button)punchPromptView.findViewById(R.id.btnOK);
        btnOk.setText("我知道了");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {DialogUtil.removeDialog(punchPromptView);}
        });
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {DialogUtil.removeDialog(punchPromptView);}
        });
    }

    /**
     * 取健康指导URL地址
     */
    private void loadGuideUrl(){
        // Sends the current lsid, so it is only called from loadReport after lsid has been read.
        // guideUrl stays null until this succeeds, and optString gives an empty string if the key
        // is absent.
        String sJson="method=3314&iLSID="+lsid+"&guid="+this.getGUID();
        SFAccessQueue.getInstance().setOnJsonCall(FHPActivity.this , sJson, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object result) {handleResult((JSONObject)result);}
            @Override
            public void onFailure(int errorCode,String errorMsg) {toast(errorMsg);}
            private void handleResult(JSONObject result) {
                try {
                    if (result.getBoolean("Result")) {
                        guideUrl = result.optString("GUIDE_URL");
                    }
                } catch (JSONException e) {e.printStackTrace();}
            }
        });
    }

    /**
     * 加载体评报告
     */
    private void loadReport(){
        // Ten requests are read back by position. Entry 0 is the assessment result. Then come
        // pairs of latest and previous readings: waist (1, 2), blood pressure (3, 4), fasting
        // sugar (5, 6), and lipids (7, then 8 and 9 for its two items). Each previous-reading
        // request carries a {$n...} reference to the CLSJ of entry n, the latest-reading entry.
        // The handler subtracts the previous value from the latest.
        String sJson="method=3312&guid="+this.getGUID()+"&iPGLB=7\r\n"
                +"method=2012&guid="+this.getGUID()+"&iSJLX=8&iXM=2&iGetType=6\r\n"//最新记录
                +"method=2012&guid="+this.getGUID()+"&iSJLX=8&iXM=2&iGetType=2&dtTime={$1.Value.CLSJ}\r\n"
                +"method=2012&guid="+this.getGUID()+"&iSJLX=2&iXM=1&iGetType=6\r\n"//最新记录
                +"method=2012&guid="+this.getGUID()+"&iSJLX=2&iXM=1&iGetType=2&dtTime={$3.Value.CLSJ}\r\n"
                +"method=2012&guid="+this.getGUID()+"&iSJLX=3&iXM=2&iGetType=6\r\n"//最新记录
                +"method=2012&guid="+this.getGUID()+"&iSJLX=3&iXM=2&iGetType=2&dtTime={$5.Value.CLSJ}\r\n"
                +"method=2012&guid="+this.getGUID()+"&iSJLX=16&iXM=213,214&iGetType=6\r\n"//最新记录
                +"method=2012&guid="+this.getGUID()+"&iSJLX=16&iXM=213&iGetType=2&dtTime={$7.Value[CLXM==213].CLSJ}\r\n"
                +"method=2012&guid="+this.getGUID()+"&iSJLX=16&iXM=214&iGetType=2&dtTime={$7.Value[CLXM==214].CLSJ}";
        SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(), sJson, "", true, true, new ISFDataListener() {
            @Override
            public void onFailure(int errorCode,String errorMsg) {toast(errorMsg);}
            @Override
            public void onSuccess(Object result) {handleResult((JSONArray)result);}
            // All per-tab lists are cleared first so each reload rebuilds them. A reading whose
            // Result is false leaves its list empty, and that tab shows nothing.
            private void handleResult(JSONArray result) {
                try{
                    if (displayItems.isEmpty()||displayItems!=null){
                        displayItems.clear();
                    }
                    if (waiItems.isEmpty()||waiItems!=null){
                        waiItems.clear();
                    }
                    if (bpItems.isEmpty()||bpItems!=null){
                        bpItems.clear();
                    }
                    if (bsItems.isEmpty()||bsItems!=null){
                        bsItems.clear();
                    }
                    if (bfItems.isEmpty()||bfItems!=null){//清空数据列表
                        bfItems.clear();
                    }
                    // Only the first element of Value is used. loadGuideUrl is called here because
                    // it needs this lsid.
                    if(result.getJSONObject(0).getBoolean("Result")){//评估结果
                        JSONArray jsonArray=result.getJSONObject(0).getJSONArray("Value");
                        lsid=jsonArray.getJSONObject(0).getInt("LSID");
                        pgResultText.setText(String.valueOf(jsonArray.getJSONObject(0).getString("PGJL_Text")));//取评估结果文字描述
                        loadGuideUrl();
                    }
                    if(result.getJSONObject(1).getBoolean("Result")){//腰围
                        JSONObject jsonObject=result.getJSONObject(1).getJSONObject("Value");
                        FHPItem fhpItem=new FHPItem();
                        waiValue=jsonObject.getDouble("WAI");
                        fhpItem.setCValue(String.valueOf(waiValue));//获取腰围的值
                        fhpItem.setUnit("cm");
                        fhpItem.setName(getResources().getString(R.string.WAI));
                        // The threshold depends on sexType (default 1 from preferences): 90 cm and
                        // above is high for 1, 85 and above for 2. For any other value BHigh is
                        // never set on the item. Example: 88 cm is high for 2 but not for 1.
                        if (sexType==1){//性别
                            if (waiValue>=90){//腰围标准男性≥90
                                fhpItem.setBHigh(true);
                            }else{
                                fhpItem.setBHigh(false);
                            }
                        }else if (sexType ==2){
                            if (waiValue>=85){//腰围标准女性≥85
                                fhpItem.setBHigh(true);
                            }else{
                                fhpItem.setBHigh(false);
                            }
                        }
                        // The difference is the latest value minus the previous one, as a plain
                        // double string, and stays empty when there is no previous reading.
                        // Example: 92.0 now and 94.5 before gives "-2.5".
                        String sDValue="";
                        if(result.getJSONObject(2).getBoolean("Result")){//取上次腰围的值
                            JSONObject preJsonObject=result.getJSONObject(2).getJSONObject("Value");
                            sDValue=String.valueOf(waiValue-preJsonObject.getDouble("WAI"));
                        }
                        fhpItem.setDValue(sDValue);
                        waiItems.add(fhpItem);
                    }
                    // Blood pressure yields two rows, systolic then diastolic. Each has its own
                    // threshold (130 and 85) and its own integer difference from the previous
                    // reading.
                    if(result.getJSONObject(3).getBoolean("Result")){//血压
                        JSONObject jsonObject=result.getJSONObject(3).getJSONObject("Value");
                        FHPItem fhpItem1=new FHPItem(),fhpItem2=new FHPItem();
                        sysValue=jsonObject.getInt("SYS");
                        diaValue=jsonObject.getInt("DIA");
                        fhpItem1.setCValue(String.valueOf(sysValue));//获取血压的值
                        fhpItem1.setUnit("mmhg");
                        fhpItem1.setName(getResources().getString(R.string.SYS));
                        fhpItem2.setCValue(String.valueOf(diaValue));//获取血压的值
                        fhpItem2.setUnit("mmhg");
                        fhpItem2.setName(getResources().getString(R.string.DIA));
                        if (sysValue>=130){//收缩压标准≥130
                            fhpItem1.setBHigh(true);
                        }else{
                            fhpItem1.setBHigh(false);
                        }
                        if (diaValue>=85){//舒张压标准≥85
                            fhpItem2.setBHigh(true);
                        }else{
                            fhpItem2.setBHigh(false);
                        }
                        String sDSysValue="",sDDiaValue="";
                        if(result.getJSONObject(4).getBoolean("Result")){//取上次血压的值
                            JSONObject preJsonObject=result.getJSONObject(4).getJSONObject("Value");
                            sDSysValue=String.valueOf(sysValue-preJsonObject.getInt("SYS"));
                            sDDiaValue=String.valueOf(diaValue-preJsonObject.getInt("DIA"));
                        }
                        fhpItem1.setDValue(sDSysValue);
                        fhpItem2.setDValue(sDDiaValue);
                        bpItems.add(fhpItem1);
                        bpItems.add(fhpItem2);
                    }
                    if(result.getJSONObject(5).getBoolean("Result")){//空腹血糖
                        JSONObject jsonObject=result.getJSONObject(5).getJSONObject("Value");
                        FHPItem fhpItem=new FHPItem();
                        bsValue=jsonObject.getDouble("BS");
                        fhpItem.setCValue(String.valueOf(bsValue));//获取空腹血糖的值
                        fhpItem.setUnit("mmol/L");
                        fhpItem.setName(getResources().getString(R.string.Fasting_blood_sugar));
                        // 6.1 and above is flagged, so 6.0 is not.
                        if (bsValue>=6.1){//空腹血糖标准≥6.1
                            fhpItem.setBHigh(true);
                        }else{
                            fhpItem.setBHigh(false);
                        }
                        String sDValue="";
                        if(result.getJSONObject(6).getBoolean("Result")){//取上次空腹血糖的值
                            JSONObject preJsonObject=result.getJSONObject(6).getJSONObject("Value");
                            sDValue=String.valueOf(bsValue-preJsonObject.getDouble("BS"));
                        }
                        fhpItem.setDValue(sDValue);
                        bsItems.add(fhpItem);
                    }
                    // Needs at least two elements. The first is read as the triglyceride value and
                    // the second as HDL, so their order in Value decides the rows. With fewer than
                    // two elements the lipid tab stays empty.
                    if(result.getJSONObject(7).getBoolean("Result")&&result.getJSONObject(7).optJSONArray("Value")!=null&&result.getJSONObject(7).optJSONArray("Value").length()>1){//血脂
                        JSONArray jsonArray=result.getJSONObject(7).optJSONArray("Value");
                        FHPItem fhpItem1=new FHPItem(),fhpItem2=new FHPItem();
                        triglycerideValue=jsonArray.getJSONObject(0).getDouble("CLJG");
                        hdlValue=jsonArray.getJSONObject(1).getDouble("CLJG");
                        fhpItem1.setCValue(String.valueOf(triglycerideValue));//获取甘油三酯的值
                        fhpItem1.setUnit("mmol/L");
                        fhpItem1.setName(getResources().getString(R.string.Glycerin_three_fat));
                        //高密度脂蛋白
                        fhpItem2.setCValue(String.valueOf(hdlValue));//获取高密度脂蛋白的值
                        fhpItem2.setUnit("mmol/L");
                        fhpItem2.setName(getResources().getString(R.string.HDL));
                        if (triglycerideValue>=1.7){//甘油三酯标准≥1.7
                            fhpItem1.setBHigh(true);
                        }else{
                            fhpItem1.setBHigh(false);
                        }
                        // The flag runs the other way here: HDL is marked when it is below 1.04,
                        // so 1.04 itself is not.
                        if (hdlValue<1.04){//高密度脂蛋白<1.04
                            fhpItem2.setBHigh(true);
                        }else{
                            fhpItem2.setBHigh(false);
                        }
                        String sDValue="",sDValue2="";
                        // The previous values come from two separate requests, one per item, so
                        // either difference can be empty on its own.
                        if(result.getJSONObject(8).getBoolean("Result")){//取上次甘油三酯的值
                            JSONObject preJsonObject=result.getJSONObject(8).getJSONObject("Value");
                            sDValue=String.valueOf(triglycerideValue-preJsonObject.getDouble("CLJG"));
                        }
                        if(result.getJSONObject(9).getBoolean("Result")){//取上次高密度脂蛋白的值
                            JSONObject preJsonObject=result.getJSONObject(9).getJSONObject("Value");
                            sDValue2=String.valueOf(hdlValue-preJsonObject.getDouble("CLJG"));
                        }
                        fhpItem1.setDValue(sDValue);
                        //高密度脂蛋白
                        fhpItem2.setDValue(sDValue2);
                        bfItems.add(fhpItem1);
                        bfItems.add(fhpItem2);
                    }
                    // Refills the shared display list for the current tab only; the other lists
                    // stay cached for the radio listener.
                    switch (selectedIndex){//根据当前的selectedIndex值加载数据
                        case numberOne://腰围
                            displayItems.addAll(waiItems);
                            break;
                        case numberTwo://血压
                            displayItems.addAll(bpItems);
                            break;
                        case numberThree://空腹血糖
                            displayItems.addAll(bsItems);
                            break;
                        case numberFour://血脂
                            displayItems.addAll(bfItems);
                            break;
                    }
                    // The adapter and layout manager are set up once with displayItems, and later
                    // calls only notify. That is why displayItems is cleared and refilled rather
                    // than replaced.
                    if (adapter==null){
                        adapter=new FHPAdapter(FHPActivity.this,displayItems);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(FHPActivity.this,LinearLayoutManager.VERTICAL,false));
                    }else{
                        adapter.notifyDataSetChanged();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    toast(R.string.Load_Error);
                }
            }
        });
    }

    /**
     * 加载饮食和运动信息
     */
    private void loadDietAndExercise(){
        // Same-day queries for intake, basal metabolism and exercise. The formatted date is
        // already ten characters, so substring(0, 10) leaves it unchanged.
        Date date=new Date();
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
        String sJson = "method=2092&guid=" + this.getGUID() + "&iVer=2&dtSSRQ=" + (simpleDateFormat.format(date)).substring(0, 10) + "&iGetType=4\r\n"
                +"guid="+this.getGUID()+"&method=3121&dtCLSJ="+(simpleDateFormat.format(date)).substring(0, 10)+"&iGetType=4\r\n"//基础代谢
                +"method=2102&guid=" + this.getGUID()+"&iVer=2&dtYDRQ="+(simpleDateFormat.format(date)).substring(0, 10)+"&iGetType=4";//运动
        SFAccessQueue.getInstance().setOnJsonCall(FHPActivity.this, sJson, "", true, true, new ISFDataListener() {
            @Override
            public void onFailure(int errorCode,String errorMsg) {toast(errorMsg);}
            @Override
            public void onSuccess(Object result) {handleResult((JSONArray)result);}
            private void handleResult(JSONArray result) {
                try {
                    // The result order matches the request order: diet, basal, exercise.
                    JSONObject jsonObjectDiet = result.getJSONObject(0),jsonObjectBasal = result.getJSONObject(1),jsonObjectExercise = result.getJSONObject(2);
                    if (jsonObjectDiet.getBoolean("Result")) {
                        // dietTotal restarts from 0 only when the previous list had entries.
                        // dietItems is then replaced by the freshly parsed Value list.
                        if (!dietItems.isEmpty()&&dietItems!=null){
                            dietItems.clear();
                            dietTotal=0;
                        }
                        Gson gson = new Gson();
                        // Gson maps the whole response object into DietData. Its Value holds
                        // groups, and each group has its own Value entries summed below.
                        dietData=gson.fromJson(jsonObjectDiet.toString(),DietData.class);
                        dietItems=dietData.Value;
                        for (int i=0;i<dietItems.size();i++)  {
                            for (int j=0;j<dietItems.get(i).Value.size();j++){
                                // Each entry's SSRL is rounded half up to a whole number before it
                                // is added. Example: 120.5 and 80.4 become 121 and 80, for a total
                                // of 201.
                                dietTotal=dietTotal+Integer.valueOf(new BigDecimal(dietItems.get(i).Value.get(j).SSRL).setScale(0,BigDecimal.ROUND_HALF_UP).toString());
                            }
                        }
                        dietText.setText(String.valueOf(dietTotal));
                    }
                    // The basal value is rounded half up (1400.6 becomes 1401) and shown only as
                    // part of the exercise figure. If Result is false, the previous value is kept,
                    // which is 0 on the first load.
                    if (jsonObjectBasal.getBoolean("Result")){//基础代谢
                        float fBasal =(float)jsonObjectBasal.getDouble("RLXH");
                        basalCalorie=new BigDecimal(fBasal).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
                    }
                    if (jsonObjectExercise.getBoolean("Result")) {
                        // Clears the old items so addAll does not duplicate them across reloads.
                        // exerciseTotal is reset below whether or not the list was empty.
                        if (!exerciseItems.isEmpty()&&dietItems!=null){
                            exerciseItems.clear();
                            exerciseTotal=0;
                        }
                        Gson gson = new Gson();
                        exerciseData=gson.fromJson(jsonObjectExercise.toString(),ExerciseData.class);
                        exerciseItems.addAll(exerciseData.Value);
                        exerciseTotal=0;
                        for (int i=0;i<exerciseItems.size();i++) {
                            // Per item: DWRL times weight times YDSL, rounded half up. Example:
                            // DWRL 0.05, weight 60 and YDSL 30 give 90.
                            exerciseTotal=exerciseTotal+new BigDecimal(exerciseItems.get(i).DWRL*weight*exerciseItems.get(i).YDSL).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
                        }
                        // Shows basal plus exercise, for example 1401 + 90 = 1491. If the exercise
                        // Result is false, the text keeps its previous value.
                        exerciseText.setText(String.valueOf(basalCalorie+exerciseTotal));
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    toast(R.string.Load_Error);
                }
            }
        });
    }

    /**
     * 检查VIP状态
     */
    private void loadVipStatus(){
        // Three status checks, read back in this order as the ss, yd and doc flags: two for
        // categories 11 and 21 and one for item 11.
        String sJson="method=3713&iCJLB=11&guid="+this.getGUID()+"\r\n"
                +"method=3713&iCJLB=21&guid="+this.getGUID()+"\r\n"
                +"method=3714&iFWXM=11&guid="+this.getGUID();
        SFAccessQueue.getInstance().setOnJsonCall(FHPActivity.this, sJson, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object result) {handleResult((JSONArray)result);}
            @Override
            public void onFailure(int errorCode,String errorMsg) {toast(errorMsg);}
            private void handleResult(JSONArray result) {
                try {
                    JSONObject jsonObjectSS=result.getJSONObject(0),jsonObjectYD=result.getJSONObject(1),jsonObjectDoc=result.getJSONObject(2);
                    // Result true or ErrCode 3001 counts as opened. ErrCode 3002 counts as not
                    // opened and carries the URL for the open-service page. Any other code leaves
                    // the flag as it was. The same rule is repeated for all three flags.
                    if (jsonObjectSS.getBoolean("Result")){
                        ssVipOpened=true;
                    }else{
                        if (jsonObjectSS.optInt("ErrCode")==3002) {
                            ssVipOpened=false;
                            ssVipUrl=jsonObjectSS.getString("URL");
                        }else if (jsonObjectSS.optInt("ErrCode")==3001) {
                            ssVipOpened=true;
                        }
                    }
                    if (jsonObjectYD.getBoolean("Result")) {
                        ydVipOpened=true;
                    }else{
                        if (jsonObjectYD.optInt("ErrCode")==3002) {
                            ydVipOpened=false;
                            ydVipUrl=jsonObjectYD.getString("URL");
                        }else if (jsonObjectYD.optInt("ErrCode")==3001) {
                            ydVipOpened=true;
                        }
                    }
                    if (jsonObjectDoc.getBoolean("Result")) {
                        docVipOpened=true;
                    }else{
                        if (jsonObjectDoc.optInt("ErrCode")==3002) {
                            docVipOpened=false;
                            docVipUrl=jsonObjectDoc.getString("URL");
                        }else if (jsonObjectDoc.optInt("ErrCode")==3001) {
                            docVipOpened=true;
                        }
                    }
                    // If either ss or yd is opened, the open-service row is hidden and the record
                    // status that the scheme entries need is loaded. With both closed, the row is
                    // shown whatever the doc flag is.
                    if (ydVipOpened||ssVipOpened) {//食谱和运动其中一项开通了就不显示开通服务入口
                        loadRecordStatus();
                        openVipRelLayout.setVisibility(View.GONE);
                    } else{//显示开通服务入口
                        if (ydVipOpened&&ssVipOpened&&docVipOpened){//三项服务都已开通
                              return;
                        }else{
                            openVipRelLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 判断时间先后
     * @param sBefore 前一时间
     * @param sAfter 后一时间
     * @return 是否之后
     */

    public static boolean isAfter(String sBefore,String sAfter){
        // Compares two time strings and returns true only when sAfter is strictly later. A
        // ten-character sBefore is taken as date only, and both strings get midnight appended, so
        // both should have that shape. Unparseable input returns false, which the badge code
        // treats as already seen.
        if (sBefore.length()==10){
            sBefore=sBefore+" 00:00:00";
            sAfter=sAfter+" 00:00:00";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date beforeTime = null,afterTime = null;
        try {
            beforeTime = dateFormat.parse(sBefore);
            afterTime = dateFormat.parse(sAfter);
        }catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        return afterTime.after(beforeTime);
    }

    /**
     * 加载运动与食谱记录状况
     */
    private void loadRecordStatus(){
        // Two checks are read by position: the first sets exerciseRecordMissing, the second
        // dietRecordMissing. Result true clears a flag, ErrCode 2002 sets it, and any other
        // failure leaves it as it was.
        String sJson="method=3821&guid="+this.getGUID()+"&dtCDRQ="
                +SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(),"yyyy-MM-dd")+"&bGetLast=true\r\n"
                +"method=3811&guid="+this.getGUID();
        SFAccessQueue.getInstance().setOnJsonCall(FHPActivity.this, sJson, "", true, true, new ISFDataListener() {
            @Override
            public void onFailure(int errorCode,String errorMsg) {toast(errorMsg);}
            @Override
            public void onSuccess(Object result) {handleResult((JSONArray)result);}
            private void handleResult(JSONArray result) {
                try {
                    if (result.getJSONObject(0).getBoolean("Result")) {
                        exerciseRecordMissing=false;
                    }else if (result.getJSONObject(0).getInt("ErrCode")==2002) {
                        exerciseRecordMissing=true;
                    }
                    if (result.getJSONObject(1).getBoolean("Result")) {
                        dietRecordMissing=false;
                    }else if (result.getJSONObject(1).getInt("ErrCode")==2002) {
                        dietRecordMissing=true;
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化
     */
    private void initViews() {
        // Binds every view before any request handler can write to it. initViews runs after
        // onCreate has read the preference fields, since the branches below use isFirst, the help
        // flags and the stored dates.
        backImage=(ImageView)findViewById(R.id.imgBack);//返回
        pgImage=(ImageView)findViewById(R.id.imgPG);//体评点击
        ssNewBadge=(ImageView)findViewById(R.id.imgSSNew);//食谱新消息提示
        ydNewBadge=(ImageView)findViewById(R.id.imgYDNew);//运动新消息提示
        jkNewBadge=(ImageView)findViewById(R.id.imgJKNew);//健康指导新消息提示
        docNewBadge=(ImageView)findViewById(R.id.imgDocNew);//我的医生新消息提示

        titleText=(TextView)findViewById(R.id.txtTitle);//标题
        pgResultText=(TextView)findViewById(R.id.tvPGJG);//体评结果
        dietText=(TextView)findViewById(R.id.tvDiet);//食谱卡路里
        exerciseText=(TextView)findViewById(R.id.tvExercise);//运动卡路里数
        contentText=(TextView)findViewById(R.id.txtContent);//右上角帮助文字

        openVipLayout=(LinearLayout)findViewById(R.id.llOpenVIP);//开通VIP服务数据项
        ydLayout=(LinearLayout)findViewById(R.id.llYD);//运动数据项
        ssLayout=(LinearLayout)findViewById(R.id.llSS);//食谱数据项
        docConsultLayout=(LinearLayout)findViewById(R.id.llDocZX);//我的医生数据项
        healthAdviceLayout=(LinearLayout)findViewById(R.id.llHealthJY);//健康建议数据项
        // firstLayout and pgResultLayout are alternatives: the first is shown before any
        // assessment, the second afterwards. onActivityResult swaps them once.
        firstLayout=(RelativeLayout)findViewById(R.id.rlFrist);//首次进入显示的部分
        pgResultLayout=(RelativeLayout)findViewById(R.id.rlPGJG);//体评结果
        ssPunchLayout=(RelativeLayout)findViewById(R.id.rlSSDK);//食谱打卡
        ydPunchLayout=(RelativeLayout)findViewById(R.id.rlYDDK);//运动打卡
        openVipRelLayout=(RelativeLayout)findViewById(R.id.rlOpenVIP);//开通VIP服务呈现

        recyclerView=(RecyclerView)findViewById(R.id.recyclerview);//列表
        dateTypeGroup=(RadioGroup)findViewById(R.id.rdoDateType);//数据选择
        waiRadio=(RadioButton)findViewById(R.id.rbWAI);//腰围
        bpRadio=(RadioButton)findViewById(R.id.rbBP);//血压
        bsRadio=(RadioButton)findViewById(R.id.rbBS);//空腹血糖
        bfRadio=(RadioButton)findViewById(R.id.rbBF);//血脂
        pgButton=(Button)findViewById(R.id.btnPG);//体评按钮
        fxButton=(Button)findViewById(R.id.btnFX);//分析按钮
        healthGuideButton=(Button)findViewById(R.id.btnJKZD);//健康指导
        titleText.setText(R.string.FHP);

        healthGuideButton.setOnClickListener(clickListener);
        pgImage.setOnClickListener(clickListener);
        backImage.setOnClickListener(clickListener);
        pgButton.setOnClickListener(clickListener);
        fxButton.setOnClickListener(clickListener);
        findViewById(R.id.btnHASData).setOnClickListener(clickListener);
        openVipLayout.setOnClickListener(clickListener);
        ydLayout.setOnClickListener(clickListener);
        ssLayout.setOnClickListener(clickListener);
        docConsultLayout.setOnClickListener(clickListener);
        healthAdviceLayout.setOnClickListener(clickListener);
        ssPunchLayout.setOnClickListener(clickListener);
        ydPunchLayout.setOnClickListener(clickListener);
        contentText.setOnClickListener(clickListener);
        // The paints are kept so the radio listener can toggle fake bold on the selected tab.
        // Waist starts bold to match selectedIndex 1.
        waiPaint=waiRadio.getPaint();//腰围
        bpPaint=bpRadio.getPaint();//血压
        bsPaint=bsRadio.getPaint();//空腹血糖
        bfPaint=bfRadio.getPaint();//血脂
        waiPaint.setFakeBoldText(true);//粗字体 腰围默认选中
        contentText.setText("帮助");
        if (isFirst){
            firstLayout.setVisibility(View.VISIBLE);
            // The stored text "false", which is also the default, means the first help page has
            // not been confirmed. Request code 4 lets onActivityResult store "true" when the page
            // returns IsFHPRefresh.
            if (helpPrompt1Shown.equals("false")){
                Intent intent=new Intent(FHPActivity.this,WebViewActivity.class);
                intent.putExtra("url", Constant.FHP_HELP_HTTP_URL1);
                intent.putExtra("ISFHPActivity",true);
                startActivityForResult(intent, 4);
            }
        }else{
            // Same for the third help page, under request code 5.
            if(helpPrompt3Shown.equals("false")){
                Intent intent=new Intent(FHPActivity.this,WebViewActivity.class);
                intent.putExtra("url", Constant.FHP_HELP_HTTP_URL3);
                intent.putExtra("ISFHPActivity",true);
                startActivityForResult(intent, 5);
            }
            pgResultLayout.setVisibility(View.VISIBLE);
            // Loaded here only outside the first-visit state. In that state, loadReport is first
            // called from the assessment return or from a tab change.
            loadReport();
            if (!TextUtils.isEmpty(inputDate)){
                // Day counts use the absolute difference from inputDate, so the sign of
                // daysBetweenNow does not matter. Example: 15 days shows the assessment prompt,
                // and also the punch prompt when dietExpDate is stored. 10 days shows only the
                // punch prompt. 7 days shows neither.
                if (Math.abs(SFDateUtil.daysBetweenNow(inputDate))>14) {
                    showPgPrompt();//显示体评提示
                    DialogUtil.showFragment(pgPromptView);
                }
            }
            // The punch prompt also measures days from inputDate; dietExpDate only has to be
            // non-empty.
            if (!TextUtils.isEmpty(dietExpDate)&&!TextUtils.isEmpty(inputDate)){
                if (Math.abs(SFDateUtil.daysBetweenNow(inputDate))>7) {
                    showPunchPrompt();//显示打卡提示
                    DialogUtil.showFragment(punchPromptView);
                }
            }
        }
        // Each tab sets selectedIndex, makes its own text white and bold and the other tabs black
        // and normal, then refills displayItems from its cached list. Before the first report has
        // built the adapter, it calls loadReport instead, whose switch picks up the new tab.
        dateTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (dateTypeGroup.getCheckedRadioButtonId() == R.id.rbWAI) {//腰围
                    selectedIndex=1;
                    waiRadio.setTextColor(getResources().getColor(R.color.white));
                    bpRadio.setTextColor(getResources().getColor(R.color.font_Black));
                    bsRadio.setTextColor(getResources().getColor(R.color.font_Black));
                    bfRadio.setTextColor(getResources().getColor(R.color.font_Black));//血脂
                    waiPaint.setFakeBoldText(true);
                    bpPaint.setFakeBoldText(false);
                    bsPaint.setFakeBoldText(false);
                    bfPaint.setFakeBoldText(false);//血脂

                    // Reuses the lists from the last loadReport, so switching tabs sends no
                    // request.
                    if (adapter!=null){
                        if (displayItems.isEmpty()||displayItems!=null){
                            displayItems.clear();
                        }
                        displayItems.addAll(waiItems);
                        adapter.notifyDataSetChanged();
                    }else{
                        loadReport();
                    }
                } else if (dateTypeGroup.getCheckedRadioButtonId() == R.id.rbBP) {//血压
                    selectedIndex=2;
                    bpRadio.setTextColor(getResources().getColor(R.color.white));
                    waiRadio.setTextColor(getResources().getColor(R.color.font_Black));
                    bsRadio.setTextColor(getResources().getColor(R.color.font_Black));
                    bfRadio.setTextColor(getResources().getColor(R.color.font_Black));//血脂
                    bpPaint.setFakeBoldText(true);
                    waiPaint.setFakeBoldText(false);
                    bsPaint.setFakeBoldText(false);
                    bfPaint.setFakeBoldText(false);//血脂
                    if (adapter!=null){
                        if (displayItems.isEmpty()||displayItems!=null){
                            displayItems.clear();
                        }
                        displayItems.addAll(bpItems);
                        adapter.notifyDataSetChanged();
                    }else{
                        loadReport();
                    }
                } else if (dateTypeGroup.getCheckedRadioButtonId() == R.id.rbBS) {//空腹血糖
                    selectedIndex=3;
                    bsRadio.setTextColor(getResources().getColor(R.color.white));
                    bpRadio.setTextColor(getResources().getColor(R.color.font_Black));
                    waiRadio.setTextColor(getResources().getColor(R.color.font_Black));
                    bfRadio.setTextColor(getResources().getColor(R.color.font_Black));//血脂
                    bsPaint.setFakeBoldText(true);
                    bpPaint.setFakeBoldText(false);
                    waiPaint.setFakeBoldText(false);
                    bfPaint.setFakeBoldText(false);//血脂
                    if (adapter!=null){
                        if (displayItems.isEmpty()||displayItems!=null){
                            displayItems.clear();
                        }
                        displayItems.addAll(bsItems);
                        adapter.notifyDataSetChanged();
                    }else{
                        loadReport();
                    }
                }else if (dateTypeGroup.getCheckedRadioButtonId() == R.id.rbBF) {//血脂
                    selectedIndex=4;
                    bfRadio.setTextColor(getResources().getColor(R.color.white));
                    bsRadio.setTextColor(getResources().getColor(R.color.font_Black));
                    bpRadio.setTextColor(getResources().getColor(R.color.font_Black));
                    waiRadio.setTextColor(getResources().getColor(R.color.font_Black));
                    bfPaint.setFakeBoldText(true);
                    bsPaint.setFakeBoldText(false);
                    bpPaint.setFakeBoldText(false);
                    waiPaint.setFakeBoldText(false);
                    if (adapter!=null){
                        if (displayItems.isEmpty()||displayItems!=null){
                            displayItems.clear();
                        }
                        displayItems.addAll(bfItems);
                        adapter.notifyDataSetChanged();
                    }else{
                        loadReport();
                    }
                }
            }
        });
    }

    /**
     * 检查体评输入项
     */
    private void checkPhysicalInput() {
        // Checks the questionnaire item named in the query. Result true opens the input screen on
        // request code 3. Failure code 2002 opens the questionnaire on request code 10, whose
        // return opens the same input screen. Other failures show a toast, and a false Result on
        // success opens nothing.
        String sJson = "method=3831&iWJLX=5&sXMFL1=习惯&sXMFL2=运动&sXMMC=身体活动水平&guid=" + this.getGUID();
        SFAccessQueue.getInstance().setOnJsonCall(FHPActivity.this, sJson, "3831", true, true, new ISFDataListener() {
            @Override
            public void onFailure(int errorCode,String errorMsg) {
                if(errorCode==2002){
                    Intent intent = new Intent(FHPActivity.this, FHPPhysicalActivity.class);
                    startActivityForResult(intent,10);
                }else {
                    toast(errorMsg);
                }
            }
            @Override
            public void onSuccess(Object result) {
                handleResult((JSONObject)result);
            }
            private void handleResult(JSONObject result) {
                if (result.optBoolean("Result")){                           //可以进入体评
                    Intent intent  = new Intent(FHPActivity.this,FHPInputActivity.class);
                    intent.putExtra("PGLB",7);//代谢综合征
                    startActivityForResult(intent, 3);
                }
            }
        });
    }

    /**
     * 处理返回结果/消除红点
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch depends on extras, so a return without data or extras is ignored, including
        // the badge clearing for request codes 8 and 9. The refresh keys differ by case: IsRefresh
        // for codes 1, 10 and 3, isRefresh for 2, 6 and 7, and IsFHPRefresh for 4 and 5.
        super.onActivityResult(requestCode, resultCode, data);
        if (data==null) {
            return;
        }
        Bundle bundle = data.getExtras();
        if(bundle==null) {
            return;
        }
        // Open-service page: a newly opened service changes both the entries and the open-service
        // row, so service flags and badges are reloaded together.
        if (requestCode==numberOne){//开启服务页面返回
            if(bundle.getBoolean("IsRefresh", false)) {
                loadVipStatus();//刷新服务状态
                refreshBadges();//刷新入口红点
            }
        }else if (requestCode==numberTwo){//打卡刷新
            if(bundle.getBoolean("isRefresh", false)) {
                loadDietAndExercise();
            }
        }else if (requestCode==numberTen){//问卷提交
            // Questionnaire done: continues straight to the input screen, the same launch that
            // checkPhysicalInput makes on success.
            if(bundle.getBoolean("IsRefresh", false)) {
                Intent intent  = new Intent(FHPActivity.this,FHPInputActivity.class);
                intent.putExtra("PGLB",7);//代谢综合征
                startActivityForResult(intent, 3);
            }
        }else if (requestCode==3){//体评输入结果
            if(bundle.getBoolean("IsRefresh", false)) {//可以刷新报告
                // First completed assessment: leaves the first-visit state for the rest of this
                // activity, swaps the layouts and opens help page 2 without a request code.
                if (isFirst){//首次完成体评
                    isFirst=false;
                    helpPageTwoShown=true;
                    firstLayout.setVisibility(View.GONE);
                    pgResultLayout.setVisibility(View.VISIBLE);
                    Intent intent=new Intent(FHPActivity.this,WebViewActivity.class);
                    intent.putExtra("url", Constant.FHP_HELP_HTTP_URL2);
                    intent.putExtra("ISFHPActivity",true);
                    startActivity(intent);
                }
                // Reloads the report in both cases so the new readings and result text show.
                loadReport();
                // Pairs with the baseline stored by refreshIntegral(false, ...) when the
                // assessment was started.
                if (bundle.getBoolean("bPrompt", false)){//判断弹积分窗口
                    refreshIntegral(true,"完成综合代谢征评估\n本次奖励积分: ");
                }
            }
        }else if (requestCode==4){
            if(bundle.getBoolean("IsFHPRefresh", false)) {
                shareUtil.setStringValue("FHPHelpPrompt1", "true");
            }
        }else if (requestCode==5){
            if(bundle.getBoolean("IsFHPRefresh", false)) {
                shareUtil.setStringValue("FHPHelpPrompt3", "true");
            }
        }else if (requestCode==6){//食谱
            // Scheme screen return: reloads the calories and hides the badge before any points
            // prompt.
            if(bundle.getBoolean("isRefresh", false)) {
                loadDietAndExercise();
                ssNewBadge.setVisibility(View.GONE);//清除红点
                // JFSL values 110 and 510 get texts that split them into 10 plus 100 and 10 plus
                // 500. Any other positive JFSL is shown as it is, and 0 or a missing value shows
                // no prompt.
                if (data.getExtras().getInt("JFSL",0)==110){
                    showIntegralPrompt("完成膳食记录\n本次奖励积分: 10积分"+"\n"+"连续打卡30天赠送积分：100积分");
                    DialogUtil.showFragment(integralPromptView);
                }else if(data.getExtras().getInt("JFSL",0)==510){
                    showIntegralPrompt("完成膳食记录\n本次奖励积分: 10积分"+"\n"+"连续打卡90天赠送积分：500积分");
                    DialogUtil.showFragment(integralPromptView);
                }else{
                    if (data.getExtras().getInt("JFSL",0)>0){
                        showIntegralPrompt("完成膳食记录\n本次奖励积分: "+data.getExtras().getInt("JFSL")+"积分");
                        DialogUtil.showFragment(integralPromptView);
                    }
                }
            }
        }else if (requestCode==7){//运动
            // Same handling as request code 6, with the exercise badge and texts.
            if(bundle.getBoolean("isRefresh", false)) {
                loadDietAndExercise();
                ydNewBadge.setVisibility(View.GONE);//清除红点
                if (data.getExtras().getInt("JFSL",0)==110){
                    showIntegralPrompt("完成运动记录\n本次奖励积分: 10积分"+"\n"+"连续打卡30天赠送积分：100积分");
                    DialogUtil.showFragment(integralPromptView);
                }else if(data.getExtras().getInt("JFSL",0)==510){
                    showIntegralPrompt("完成运动记录\n本次奖励积分: 10积分"+"\n"+"连续打卡90天赠送积分：500积分");
                    DialogUtil.showFragment(integralPromptView);
                }else{
                    if (data.getExtras().getInt("JFSL",0)>0){
                        showIntegralPrompt("完成运动记录\n本次奖励积分: "+data.getExtras().getInt("JFSL")+"积分");
                        DialogUtil.showFragment(integralPromptView);
                    }
                }
            }
        }else if (requestCode==8){//健康指导
            // Cleared on any return with extras, without checking a refresh flag.
            jkNewBadge.setVisibility(View.GONE);
        }else if (requestCode==9){//我的医生
            docNewBadge.setVisibility(View.GONE);
        }
    }
    /**
     * OnCreate方法重载
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        // A non-zero mode from statusBarLightMode leads to a white status bar behind the title
        // bar; zero leaves the bar as it is.
        int iStatusBarMode = StatusBarUtil.statusBarLightMode(this);
        setContentView(R.layout.activity_fhp);
        if (iStatusBarMode!=0) {
            StatusBarUtil.setStatusBarColor(this,R.color.white, findViewById(R.id.relTitleLay));
        }
        // The extra key is IsFrist, so launchers must use that exact spelling.
        isFirst=getIntent().getBooleanExtra("IsFrist",false);
        shareUtil=new ShareUtil(this,"SFAnyhealthEE");
        // All preference reads happen before initViews and the first loads, since both depend on
        // them: weight (default 60) feeds exercise calories, sexType (default 1) sets the waist
        // threshold, and inputDate drives the reminder prompts.
        weight=shareUtil.getFloatValue("weight",60.0f);
        inputDate=shareUtil.getStringValue("FHPInputDate","");
        dietExpDate=shareUtil.getStringValue("FHPDietExptimeDate","");
        helpPrompt1Shown=shareUtil.getStringValue("FHPHelpPrompt1","false");//该弹窗没有展示过
        helpPrompt3Shown=shareUtil.getStringValue("FHPHelpPrompt3","false");
        sexType=shareUtil.getIntValue("khxb",1);
        // Views must be bound before the three loads below, whose handlers write to them.
        initViews();
        // loadRecordStatus is chained from loadVipStatus, so the missing-record flags are
        // requested only after the service flags arrive.
        loadVipStatus();//检查VIP的状态
        loadDietAndExercise();
        refreshBadges();//刷新入口红点
    }
}
