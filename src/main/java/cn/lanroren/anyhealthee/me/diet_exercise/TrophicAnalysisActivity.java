/*
 * Shows the nutrients of a list of foods against the daily recommendation. onCreate applies the
 * theme, sets the title from "Title" and binds the list to an adapter over rows, with an empty
 * view. It then passes the "SSLIST" triples to the server (method 2096). On success, rows is
 * refilled with one formatted line per nutrient and the adapter is notified; on failure, the
 * server's message is toasted. A progress dialog covers the request and is removed in both
 * callbacks.
 */
package cn.lanroren.anyhealthee.me.diet_exercise;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.TrophicAnalysisAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.model.DietAnalysisData;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 饮食营养成份分析: the nutrients of a list of foods against the daily recommendation. "SSLIST"
 * holds "meal,CPID,SSSL" triples joined by ";" (a day's records or a day's plan), "Title" the
 * page title.
 */
public class TrophicAnalysisActivity extends BaseActivity {
    private TrophicAnalysisAdapter adapter;
    /**
     * This list is given to the adapter once in onCreate; loadData refills it in place and
     * notifies the adapter instead of making a new one.
     */
    private List<String> rows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        int systemVisibility = StatusBarUtil.statusBarLightMode(this);//判断是否支持沉浸式状态栏
        setContentView(R.layout.activity_trophic_analysis);
        if (systemVisibility != 0) {
            StatusBarUtil.setStatusBarColor(this, R.color.white, findViewById(R.id.relTitleLay));
        }
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.txtTitle)).setText(getIntent().getStringExtra("Title"));
        ListView analysisList = (ListView) findViewById(R.id.lstAnalysis);
        adapter = new TrophicAnalysisAdapter(this, rows);
        analysisList.setAdapter(adapter);
        // Shown whenever rows is empty: while loading, after a failure, or when the reply has no
        // Value.
        analysisList.setEmptyView(findViewById(R.id.txtlvempty));
        loadData(getIntent().getStringExtra("SSLIST"));
    }

    private void loadData(String foodList) {
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        // The ";"-joined triples are sent unchanged as sSSLIST.
        String params = "method=2096&guid=" + getGUID() + "&iVer=2&sSSLIST=" + foodList;
        SFAccessQueue.getInstance().setOnJsonCall(this, params, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object result) {
                DialogUtil.removeDialog(TrophicAnalysisActivity.this);
                DietAnalysisData data = new Gson().fromJson(((JSONObject) result).toString(), DietAnalysisData.class);
                // The list is cleared before it is refilled, so a reply replaces any earlier rows
                // rather than adding to them.
                rows.clear();
                if (data.Value != null) {
                    for (DietAnalysisData.DietAnalysisDataInfo info : data.Value) {
                        rows.add(getString(R.string.Diet_Nutrient_Row, info.CFLX_Text, number(info.CFSL),
                                info.SLDW_Text, number(info.CFSL_STD)));
                    }
                }
                // The adapter must be told after rows changes, or the list keeps its old rows.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errCode, String strMsg) {
                DialogUtil.removeDialog(TrophicAnalysisActivity.this);
                toast(strMsg);
            }
        });
    }

    /**
     * One decimal, rounded half up, without a trailing zero: 12.25 gives "12.3", 65.0 gives "65".
     */
    private String number(float value) {
        // Rounds the digits the float prints as, not its exact binary value. For example, 65.0
        // becomes "65" rather than "65.0" or an exponent form.
        return new BigDecimal("" + value).setScale(1, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }
}
