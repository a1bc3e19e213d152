/*
 * Lists the user's cards. loadCards fetches them with method 3602 and turns each one into a map of
 * display fields plus its own list of service rows. From these it fills a horizontal card gallery,
 * a row of indicator dots and a vertical service list. CardScaleHelper reports which card is
 * current; its callback copies that card's type, amount and date into the text views, refills
 * serviceList with that card's services, and slides the red dot under the matching dot. The add
 * icon opens CZKBindActivity, and a RESULT_OK answer clears every list and the dots before loading
 * again, because loadCards only appends. onDestroy releases the helper.
 */
package cn.lanroren.anyhealthee.me.czk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.CZKLstAdapter;
import cn.lanroren.anyhealthee.adapter.CZKLstHeaderAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.control.cardgallery.CardScaleHelper;
import cn.lanroren.control.cardgallery.ICurrentItemChanged;
import cn.lanroren.control.cardgallery.SpeedRecyclerView;
import cn.lanroren.control.fragment.DialogUtil;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跳转卡券列表
 */
public class CZKLstActivity extends BaseActivity {

    private ImageView backImage;
    private ImageView addImage;
    private TextView titleText,emptyText,typeText,amountText,dateText;
    private CZKLstHeaderAdapter headerAdapter ;
    private CZKLstAdapter adapter;
    private SpeedRecyclerView cardRecycler;
    private XRecyclerView recyclerView;
    private LinearLayout pointGroup;
    private RelativeLayout dataLayout;
    private View redPoint;
    /**
     * One map per card in server order, with the keys CZKBH, CZKLX, CZKMID, CZKJE (a Double), SYSJ
     * and FWList (a list of service maps); gallery position i refers to entry i.
     */
    private List<HashMap<String, Object>> cardList;
    /**
     * Holds the services of the current card only; it is the list given to CZKLstAdapter and is
     * refilled in place whenever the current card changes.
     */
    private List<HashMap<String, String>> serviceList;
    private final int requestCode = 1;
    private CardScaleHelper cardScaleHelper = null;
    /**
     * The CZKMID of each card, in the same order as cardList; this list is the gallery adapter's
     * data.
     */
    private List<String> pointIds = new ArrayList<>();

    /**
     * Returns at most the first ten characters: a 19-character value keeps characters 0 to 9, and
     * a value of ten characters or fewer comes back unchanged. A null argument throws
     * NullPointerException from length().
     */
    private static String firstTen(String s) {
        return s.length() > 10 ? s.substring(0, 10) : s;
    }

    private void initViews(){
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setBackgroundResource(R.drawable.icon_back_blacks);
        backImage.setOnClickListener(clickListener);
        addImage = (ImageView) findViewById(R.id.imgOpe);
        addImage.setBackgroundResource(R.drawable.icon_addcard);
        addImage.setOnClickListener(clickListener);
        dataLayout = (RelativeLayout)findViewById(R.id.rlData);
        titleText = (TextView)findViewById(R.id.txtTitle);
        emptyText =(TextView) findViewById(R.id.tvEmpty);
        typeText =(TextView)findViewById(R.id.tvCZKLX);
        amountText =(TextView)findViewById(R.id.tvCZKJE);
        dateText =(TextView)findViewById(R.id.tvSYSJ);

        titleText.setText(R.string.my_czk);

        cardList = new ArrayList<>();
        serviceList = new ArrayList<>();


        pointGroup = (LinearLayout) findViewById(R.id.ll_point_group);
        redPoint = findViewById(R.id.view_red_point);

        cardRecycler = (SpeedRecyclerView) findViewById(R.id.recyclerViewLL);
        cardRecycler.setflingScale(0.6f);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.HORIZONTAL, false);
        cardRecycler.setLayoutManager(layoutManager);

        cardScaleHelper = new CardScaleHelper();
        headerAdapter = new CZKLstHeaderAdapter(this, pointIds, cardScaleHelper);
        cardRecycler.setAdapter(headerAdapter);
        cardScaleHelper.addCurrentItemChanged(new ICurrentItemChanged() {
            @Override
            public void onCurrentItemChange(int position) {


                // The detail views and service list are updated only when cards are loaded; the
                // red dot below moves in every case.
                if (cardList.size() > 0) {

                    typeText.setText(cardList.get(position).get("CZKLX").toString());
                    amountText.setText("￥ " + cardList.get(position).get("CZKJE").toString());
                    dateText.setText(cardList.get(position).get("SYSJ").toString());
                    if (!serviceList.isEmpty()) {
                        serviceList.clear();
                    }
                    // loadCards stored FWList as an ArrayList of string maps, so this unchecked
                    // cast holds for every entry it built.
                    serviceList.addAll((List<HashMap<String, String>>) cardList.get(position).get("FWList"));
                    adapter.notifyDataSetChanged();
                }


                // The red dot's margin mirrors the dot row: the first dot is 11 dp in, and each
                // dot is 8 dp wide with a 3 dp gap, so dot i starts at 11 + 11·i dp. Position 2
                // gives 11 + 22 = 33 dp. Each term is converted to pixels and truncated
                // separately.
                RelativeLayout.LayoutParams Params = (RelativeLayout.LayoutParams) redPoint.getLayoutParams();
                Params.leftMargin = (int) SFMobileUtil.dip2px(CZKLstActivity.this, 11)
                        + position * (int) (SFMobileUtil.dip2px(CZKLstActivity.this, 11));
                redPoint.setLayoutParams(Params);

            }
        });

        cardScaleHelper.attachToRecyclerView(cardRecycler);



        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager2);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        // Pull-to-refresh and load-more are both off, so the service list changes only through the
        // serviceList updates in this class.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        adapter = new CZKLstAdapter(this,serviceList);
        recyclerView.setAdapter(adapter);

    }



    private void loadCards() {
        // Appends to cardList, pointIds, serviceList and pointGroup without clearing them, so
        // calling it again needs the reset done in onActivityResult first.
        String params = "method=3602&guid=" + getGUID();
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, params, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object dataObject) {
                DialogUtil.removeDialog(CZKLstActivity.this);
                JSONObject objJson = (JSONObject) dataObject;
                try {
                    JSONArray array = objJson.getJSONArray("Value");
                    // With an empty Value array nothing is added and the visibility of dataLayout
                    // and emptyText is not changed here.
                    if (array.length() > 0) {// 有成功卡券记录
                        dataLayout.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                        for (int i = 0; i < array.length(); i++) {
                            HashMap<String, Object> map = new HashMap<String, Object>();

                            map.put("CZKBH", SFStringUtil.spitEqual(array.getJSONObject(i).optString("CZKBH", ""), 4, "-"));
                            map.put("CZKLX", array.getJSONObject(i).optString("CZKLX_Text", ""));
                            map.put("CZKMID", array.getJSONObject(i).optString("CZKMID", ""));
                            // Stored as a Double with 0 as the default, so a value of 50 is shown
                            // as "￥ 50.0".
                            map.put("CZKJE", array.getJSONObject(i).optDouble("CZKJE", 0));
                            // Only the first ten characters of SYSJ are kept.
                            map.put("SYSJ", firstTen(array.getJSONObject(i).optString("SYSJ", "")));
                            ArrayList<HashMap<String, String>> fwArray = new ArrayList<HashMap<String, String>>();
                            JSONArray infoArray = array.getJSONObject(i).optJSONArray("FWList");
                            if (infoArray != null && infoArray.length() > 0){
                                for (int j = 0; j < infoArray.length(); j++) {
                                    HashMap<String, String> fwmap = new HashMap<String, String>();
                                    fwmap.put("FWLX",infoArray.getJSONObject(j).optString("FWLX_Text", ""));
                                    // Counts default to 0 when missing and are stored as strings,
                                    // for example "0".
                                    fwmap.put("SYSL",String.valueOf(infoArray.getJSONObject(j).optInt("SYSL", 0)));
                                    fwmap.put("CZSL",String.valueOf(infoArray.getJSONObject(j).optInt("CZSL", 0)));
                                    // The validity range joins the card's SYSJ and the service's
                                    // JSSJ, each cut to ten characters, with 至 between them. The
                                    // card's SYSJ is read with getString here, so a card that has
                                    // services but no SYSJ throws JSONException and ends the parse
                                    // in the catch below.
                                    fwmap.put("YXSJ",firstTen(array.getJSONObject(i).getString("SYSJ")) + " 至 "
                                            + firstTen(infoArray.getJSONObject(j).optString("JSSJ", "")));
                                    fwArray.add(fwmap);
                                }
                            }
                            map.put("FWList", fwArray);
                            cardList.add(map);
                        }
                        if (cardList.size() > 0) {

                            // The first card is shown right after loading, so the detail views and
                            // service list are filled before any position change is reported.
                            typeText.setText(cardList.get(0).get("CZKLX").toString());
                            amountText.setText("￥ " + cardList.get(0).get("CZKJE").toString());
                            dateText.setText(cardList.get(0).get("SYSJ").toString());
                            serviceList.addAll((List<HashMap<String, String>>) cardList.get(0).get("FWList"));


                            // Adds one 8 dp square dot per card. The first dot has an 11 dp left
                            // margin and the rest 3 dp, which is the spacing the red-dot formula
                            // in initViews depends on.
                            for (int i = 0; i < cardList.size(); i++) {
                                pointIds.add(cardList.get(i).get("CZKMID").toString());
                                View point = new View(CZKLstActivity.this);
                                point.setBackgroundResource(R.drawable.shape_point_czk_transparent);
                                LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams((int) SFMobileUtil.dip2px(CZKLstActivity.this, 8),
                                        (int) SFMobileUtil.dip2px(CZKLstActivity.this, 8));
                                pointParams.leftMargin = (int) (i > 0 ? SFMobileUtil.dip2px(CZKLstActivity.this, 3) : SFMobileUtil.dip2px(CZKLstActivity.this, 11));
                                point.setLayoutParams(pointParams);
                                pointGroup.addView(point);

                            }
                            // Both adapters are notified only after pointIds and serviceList are
                            // filled, so each one redraws once with complete data.
                            headerAdapter.notifyDataSetChanged();
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    // If parsing fails partway, cards appended so far stay in cardList, but no
                    // dots, details or adapter updates are made for them.
                    e.printStackTrace();
                    toast(R.string.Load_Error);
                } finally {

                    DialogUtil.removeDialog(CZKLstActivity.this);
                }
            }

            @Override
            public void onFailure(int resultCode, String message) {
                toast(message);
                DialogUtil.removeDialog(CZKLstActivity.this);
            }
        });

    }

    private  View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.imgOpe) {
                Intent intent = new Intent(CZKLstActivity.this, CZKBindActivity.class);
                startActivityForResult(intent, requestCode);
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK answer to request code 1 triggers the reset and reload; CZKBindActivity
        // sends that answer after a successful bind, while a cancelled bind keeps the current
        // list.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:

                    if (!cardList.isEmpty()) {
                        cardList.clear();
                    }
                    if (!serviceList.isEmpty()) {
                        serviceList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // Dot views are removed only when pointIds had entries; because loadCards
                    // fills both together, this empties the dot row whenever any cards were shown.
                    if (!pointIds.isEmpty()) {
                        pointIds.clear();
                        headerAdapter.notifyDataSetChanged();
                        pointGroup.removeAllViewsInLayout();
                    }

                    // Starts from empty lists, so the reload shows the new card set with no
                    // duplicates.
                    loadCards();
                    break;

                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_czklst);
        int sysType = StatusBarUtil.getSysType(this);
        if (sysType != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }


        // initViews must run first, because loadCards writes into the views, lists and adapters it
        // creates.
        initViews();
        loadCards();

    }
    @Override
    protected void onDestroy() {
        // Releases the helper attached to the gallery in initViews before the activity is torn
        // down.
        cardScaleHelper.destoryCardScaleHelper();
        super.onDestroy();
    }
}
