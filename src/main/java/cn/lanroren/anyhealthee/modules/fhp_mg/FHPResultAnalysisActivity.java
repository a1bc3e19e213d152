/*
 * Loads one stored assessment report, chosen by the LSID extra, and shows its risk factors.
 * loadReport sends a method-3730 request. Its callback sorts five report flags into risk and
 * potential-risk lists, and copies each RISK array entry into factorItems for the RecyclerView
 * adapter. It then sets text, visibility and label chips from those lists. The views must be bound
 * by initViews before loadReport runs, since the callback writes to them.
 */
package cn.lanroren.anyhealthee.modules.fhp_mg;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.FHPResultCFactorAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.SFFlowLayout;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FHPResultAnalysisActivity extends BaseActivity {

    /**
     * Filled from the LSID extra and sent as iLSID; 0 when the extra is absent.
     */
    private int reportId;
    private LinearLayout personalGroupLayout;
    private TextView titleText, riskFactorText, potentialFactorText, noDataText;
    private ImageView backButton;
    private RecyclerView factorRecycler;
    /**
     * Display strings for flags at risk level and at potential level. At most five risk entries
     * and two potential entries can be added, so counts shown through toChineseNumeral stay within
     * 1 to 5.
     */
    private ArrayList<String> riskFactors = new ArrayList<>();
    private ArrayList<String> potentialRiskFactors = new ArrayList<>();
    /**
     * Each map holds a Name and a cleaned Lines value from one RISK entry; the adapter is built
     * over this same list, so rows appear after notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> factorItems = new ArrayList<>();
    private FHPResultCFactorAdapter factorAdapter;
    private SFFlowLayout factorFlow, potentialFactorFlow;
    private LayoutInflater inflater;

    /**
     * Maps 1 to 5 to the Chinese numerals one to five; any other value, including 0, gives an
     * empty string.
     */
    private String toChineseNumeral(int num) {
        String chineseNum = "";
        switch (num) {
            case 1:
                chineseNum = "一";
                break;
            case 2:
                chineseNum = "二";
                break;
            case 3:
                chineseNum = "三";
                break;
            case 4:
                chineseNum = "四";
                break;
            case 5:
                chineseNum = "五";
                break;
        }
        return chineseNum;
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            }
        }
    };

    private void initViews() {
        // LSID identifies the report to load.
        reportId = getIntent().getIntExtra("LSID", 0);
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(backClickListener);
        titleText = (TextView) findViewById(R.id.txtTitle);
        noDataText = (TextView) findViewById(R.id.tvNUll);
        potentialFactorText = (TextView) findViewById(R.id.tvPData);
        riskFactorText = (TextView) findViewById(R.id.tvFData);
        personalGroupLayout = (LinearLayout) findViewById(R.id.llPGData);
        factorRecycler = (RecyclerView) findViewById(R.id.rc_CFactor);
        factorFlow = (SFFlowLayout) findViewById(R.id.layoutFactor);
        potentialFactorFlow = (SFFlowLayout) findViewById(R.id.layoutPFactor);
        inflater = LayoutInflater.from(this);
        titleText.setText(R.string.FHP_PG_ResultAnalysis);
        factorAdapter = new FHPResultCFactorAdapter(FHPResultAnalysisActivity.this, factorItems);
        factorRecycler.setAdapter(factorAdapter);
        factorRecycler.setLayoutManager(new LinearLayoutManager(FHPResultAnalysisActivity.this, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Shows a progress dialog, then requests the report; both callbacks remove the dialog. Lists
     * are appended to and never cleared, so the single call from onCreate keeps them free of
     * repeats.
     */
    private void loadReport() {
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        String urlStr = "method=3730&guid=" + getGUID() + "&iLSID=" + reportId;
        SFAccessQueue.getInstance().setOnJsonCall(this, urlStr, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object o) {
                handleReport((JSONObject) o);
            }

            @Override
            public void onFailure(int errCode, String errInfo) {
                DialogUtil.removeDialog(FHPResultAnalysisActivity.this);
                toast(errInfo);
            }

            public void handleReport(JSONObject data) {
                DialogUtil.removeDialog(FHPResultAnalysisActivity.this);
                try {
                    // getBoolean, getJSONObject, getJSONArray and getInt throw JSONException on a
                    // missing or mistyped key. This ends parsing at that point, leaves the lists
                    // partly filled and skips all view updates below.
                    if (data.getBoolean("Result")) {
                        // Flags: FLAG_WAI, FLAG_TG and FLAG_HDL-C count as risk only when equal to
                        // 1; BP is a risk at 3 or more and potential at exactly 2; BS is a risk at
                        // 2 or more and potential at exactly 1.
                        JSONObject jsonObj = data.getJSONObject("REPORT");
                        JSONArray jsonArray = data.getJSONArray("RISK");
                        // 获取综合评价危险因素
                        if (jsonObj.getInt("FLAG_WAI") == 1) {
                            riskFactors.add(getResources().getString(R.string.WAI));
                        }
                        if (jsonObj.getInt("FLAG_TG") == 1) {
                            riskFactors.add(getResources().getString(R.string.Glycerin_three_fat));
                        }
                        if (jsonObj.getInt("FLAG_HDL-C") == 1) {
                            riskFactors.add(getResources().getString(R.string.HDL));
                        }
                        // For example, FLAG_BP 2 with FLAG_BS 3 puts BP in the potential list and
                        // BS in the risk list.
                        if (jsonObj.getInt("FLAG_BP") >= 3) {
                            riskFactors.add(getResources().getString(R.string.BP));
                        } else if (jsonObj.getInt("FLAG_BP") == 2) {
                            potentialRiskFactors.add(getResources().getString(R.string.BP));
                        }
                        if (jsonObj.getInt("FLAG_BS") >= 2) {
                            riskFactors.add(getResources().getString(R.string.BS));
                        } else if (jsonObj.getInt("FLAG_BS") == 1) {
                            potentialRiskFactors.add(getResources().getString(R.string.BS));
                        }
                        // 获取危险因素
                        String lines;
                        HashMap<String, String> map;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Drops two characters from each end, then trims. A Lines value under
                            // 4 characters is only trimmed.
                            String rawLines = jsonArray.getJSONObject(i).getString("Lines");
                            // For example, "ab hello cd" (11 characters) becomes substring(2, 9) =
                            // " hello ", trimmed to "hello".
                            lines = (rawLines.length() >= 4
                                    ? rawLines.substring(2, rawLines.length() - 2)
                                    : rawLines)
                                    .trim();
                            map = new HashMap<>();
                            map.put("Name", jsonArray.getJSONObject(i).getString("Name"));
                            map.put("Lines", lines);
                            factorItems.add(map);
                        }
                        // With no flags at any level only the no-data text is shown; otherwise the
                        // group layout is shown and the section for an empty list, its text and
                        // its flow, is hidden.
                        if (riskFactors.size() == 0 && potentialRiskFactors.size() == 0) {
                            noDataText.setVisibility(View.VISIBLE);
                        } else if (riskFactors.size() > 0 && potentialRiskFactors.size() > 0) {
                            personalGroupLayout.setVisibility(View.VISIBLE);
                            // For example, two risk flags show the sentence ending in the numeral
                            // two followed by the unit character.
                            riskFactorText.setText(
                                    "代谢综合征五项危险因素中\n"
                                            + "您占了"
                                            + toChineseNumeral(riskFactors.size())
                                            + "项");
                            potentialFactorText.setText("代谢综合征五项潜在危险因素中\n"
                                    + "您占了" +
                                    toChineseNumeral(potentialRiskFactors.size())
                                    + "项");
                        } else if (riskFactors.size() > 0) {
                            personalGroupLayout.setVisibility(View.VISIBLE);
                            potentialFactorText.setVisibility(View.GONE);
                            potentialFactorFlow.setVisibility(View.GONE);
                            riskFactorText.setText("代谢综合征五项危险因素中\n"
                                    + "您占了"
                                    + toChineseNumeral(riskFactors.size())
                                    + "项");
                        } else if (potentialRiskFactors.size() > 0) {
                            personalGroupLayout.setVisibility(View.VISIBLE);
                            riskFactorText.setVisibility(View.GONE);
                            factorFlow.setVisibility(View.GONE);
                            potentialFactorText.setText("代谢综合征五项潜在危险因素中\n"
                                    + "您占了"
                                    + toChineseNumeral(potentialRiskFactors.size())
                                    + "项");
                        }
                        // 添加综合评价危险因素
                        TextView tv;
                        for (int i = 0; i < riskFactors.size(); i++) {
                            // Each label is inflated without attaching, to get the flow's layout
                            // params, then added explicitly; the layout's root must be a TextView
                            // for the cast.
                            tv = (TextView) inflater.inflate(R.layout.search_label_tv, factorFlow, false);
                            tv.setText(riskFactors.get(i));
                            factorFlow.addView(tv);
                        }
                        // 添加综合评价潜在危险因素
                        for (int i = 0; i < potentialRiskFactors.size(); i++) {
                            tv = (TextView) inflater.inflate(R.layout.search_label_tv, potentialFactorFlow, false);
                            tv.setText(potentialRiskFactors.get(i));
                            potentialFactorFlow.addView(tv);
                        }
                        // Refreshes the RecyclerView from factorItems, which the loop above filled
                        // in place.
                        factorAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed to the log; the dialog has already been
                    // removed, so the screen stays with whatever was set before.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        // statusBarLightMode runs before setContentView and its return value decides whether the
        // title bar gets the white status-bar color.
        int result = StatusBarUtil.statusBarLightMode(this);
        setContentView(R.layout.activity_fhp_resultanalysis);
        if(result != 0) {
            StatusBarUtil.setStatusBarColor(this, R.color.white, findViewById(R.id.relTitleLay));
        }
        initViews();
        // loadReport needs initViews first, as its callback uses the bound views, inflater and
        // adapter.
        loadReport();
    }

}
