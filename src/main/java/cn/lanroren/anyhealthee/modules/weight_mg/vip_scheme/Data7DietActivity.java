/*
 * Shows the VIP diet list once the user's profile has both height and weight. onCreate loads the
 * stored selection string "data7diet". loadProfile then requests method 2012 and reads WEI and
 * HEI. If either is zero, a message naming the missing items is shown; otherwise loadDiet requests
 * method 3810 for today's date and lists the returned strings through Data7DietAdapter. Tapping an
 * entry adds its tag to the comma-joined selection, rebuilds the adapter, saves the string and
 * opens VipDietActivity with that tag as dtCJRQ.
 */
package cn.lanroren.anyhealthee.modules.weight_mg.vip_scheme;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.Data7DietAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Data7DietActivity extends BaseActivity {
    private ListView dietListView;
    private ImageView backButton;
    private Data7DietAdapter dietAdapter;

    private TextView titleView;
    private TextView emptyView;
    private RelativeLayout dataLayout;
    private TextView updateTimeView;

    /**
     * One string per element of the 3810 response, in server order. It is created in initViews and
     * only ever appended to.
     */
    private List<String> dietTags;
    private JSONArray dietArray;
    private ShareUtil shareUtil = null;

    /**
     * A comma-joined list of chosen tags, for example "a,b". It is passed to the adapter and saved
     * under "data7diet".
     */
    private String mDiet = "";
    /**
     * Both stay 0 unless the profile response has Result true, so a false Result is treated as
     * missing height and weight.
     */
    private double weight = 0.0;
    private double height = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_data7_diet);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        shareUtil = new ShareUtil(this, "SFAnyhealthEE");

        mDiet = shareUtil.getStringValue("data7diet", "");
        if (mDiet.length() >= 220) {
            mDiet = mDiet.substring(110, mDiet.length());
        }
        initViews();
        // initViews has to run first, because both network callbacks write to emptyView,
        // updateTimeView and dataLayout.
        loadProfile();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.imgBack);
        // The same listener also handles btnOpe by id, but here it is attached only to the back
        // arrow.
        backButton.setOnClickListener(backClickListener);
        titleView = (TextView) findViewById(R.id.txtTitle);
        emptyView = (TextView) findViewById(R.id.txtEmpty);
        dataLayout = (RelativeLayout) findViewById(R.id.rlData);
        titleView.setText(R.string.vip_diet);
        updateTimeView = (TextView) findViewById(R.id.txtGXSJ);
        dietListView = (ListView) findViewById(R.id.lvData);
        dietTags = new ArrayList<>();
        // mutate() gives this view its own drawable state, so the alpha change does not reach
        // other views that share the background.
        updateTimeView.getBackground().mutate().setAlpha(61);
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.btnOpe) {
                gotoActivity(VipDietHistoryActivity.class);
            }
        }
    };

    private void loadProfile() {
        DialogUtil.showProgressDialog(this, R.anim.progress_circular,
                getResources().getString(R.string.Loading));

        String parms = "method=" + "2012"
                + "&guid=" + getGUID()
                + "&iSJLX=" + 6
                + "&iGetType=" + 6;

        SFAccessQueue.getInstance().setOnJsonCall(this, parms, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object rs) {
                handleResult((JSONObject) rs);
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogUtil.removeDialog(Data7DietActivity.this);
                toast(msg);
            }

            public void handleResult(JSONObject result) {
                // The dialog is removed before parsing, so it closes even when a JSONException is
                // thrown below.
                DialogUtil.removeDialog(Data7DietActivity.this);
                try {
                    // getBoolean throws if Result is missing or not a boolean. The catch only
                    // logs, which leaves the empty message hidden and the diet request unsent.
                    if (result.getBoolean("Result")) {
                        JSONObject value = result.getJSONObject("Value");
                        weight = value.optDouble("WEI", 0);
                        height = value.optDouble("HEI", 0);
                    }


                    // content collects the missing items with commas. Height 0 and weight 70 gives
                    // "身高"; both 0 gives "身高,体重"; both present gives "".
                    String content = "";
                    if (height == 0) {
                        if (!"".isEmpty()) content += ",";
                        content += "身高";
                    }
                    if (weight == 0) {
                        if (!content.isEmpty()) content += ",";
                        content += "体重";
                    }
                    // The text is always set, but it is shown only in the else branch below; an
                    // empty content moves on to loadDiet instead.
                    emptyView.setText("您的" + content + "数据尚未完善，我们将在您的数据完善后开始为您推送膳食方案。");

                    //Proflie完整则继续加载Diet
                    if (content.isEmpty())
                        loadDiet();
                    else {
                        emptyView.setVisibility(View.VISIBLE);
                        updateTimeView.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadDiet() {
        String guid = getGUID();
        // Today's date on the device, formatted as yyyy-MM-dd, selects the plan day.
        String day = SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        String parms = "method=" + "3810"
                + "&iType=" + 1
                + "&guid=" + guid
                + "&dtRQ=" + day;

        SFAccessQueue queue = SFAccessQueue.getInstance();
        // This request shows no progress dialog of its own.
        queue.setOnJsonCall(getBaseContext(), parms, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                handleResult((JSONObject) data);
            }

            @Override
            public void onFailure(int errNo, String errMsg) {
                // Error 2002 shows the next-day notice in place of the list; every other code is
                // only toasted.
                if (errNo == 2002) {
                    emptyView.setText("我们将在次日开始为您推送膳食方案");
                    emptyView.setVisibility(View.VISIBLE);
                    updateTimeView.setVisibility(View.GONE);
                } else {
                    toast(errMsg);
                }
            }

            public void handleResult(JSONObject data) {
                if (data.optBoolean("Result")) {
                    dietArray = data.optJSONArray("Value");
                    // optJSONArray returns null when Value is absent, so this branch needs Value
                    // to be an array. With an empty array the list stays hidden, but the
                    // update-time view is still made visible below.
                    if (dietArray.length() != 0) {
                        // GXSJ is parsed as "yyyy-MM-dd HH:mm:ss" and shown as "yyyy/MM/dd"
                        // followed by "更新".
                        updateTimeView.setText(SFDateUtil.getStringByFormat(SFDateUtil.getDateByFormat(data.optString("GXSJ"), "yyyy-MM-dd HH:mm:ss"), "yyyy/MM/dd") + "更新");
                        //保存膳食列表更新的时间
                        shareUtil.setStringValue("DietDate", data.optString("GXSJ"));
                        for (int i = 0; i < dietArray.length(); i++) {
                            dietTags.add(dietArray.optString(i));
                        }
                        dataLayout.setVisibility(View.VISIBLE);

                        dietAdapter = new Data7DietAdapter(Data7DietActivity.this, dietTags, mDiet, bindOnClick);
                        dietListView.setAdapter(dietAdapter);
                    }
                    updateTimeView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public View.OnClickListener bindOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view's tag is the chosen entry. The first choice replaces the empty string, and
            // later ones are appended after a comma unless contains() already finds them. So "a"
            // plus a tap on "b" gives "a,b", and tapping "a" again leaves it unchanged.
            if (TextUtils.isEmpty(mDiet))
                mDiet = (String) v.getTag();
            else if (!mDiet.contains((String) v.getTag()))
                mDiet += ("," + v.getTag());

            // The adapter is rebuilt so the list reflects the updated mDiet.
            dietAdapter = new Data7DietAdapter(Data7DietActivity.this, dietTags, mDiet, bindOnClick);
            dietListView.setAdapter(dietAdapter);
            // Saving the string lets onCreate restore the selection on the next visit.
            shareUtil.setStringValue("data7diet", mDiet);
            Intent intent = new Intent(Data7DietActivity.this, VipDietActivity.class);
            // The same tag that was added to mDiet is sent as the dtCJRQ extra.
            intent.putExtra("dtCJRQ", (String) v.getTag());
            startActivity(intent);
        }
    };
}
