/*
 * Shows the details of one food. onCreate applies the theme and status bar, then initViews fills
 * the title, name and ingredient line from the intent extras before anything is loaded. loadData
 * then asks the server (method 2091) for the food id, and showData fills the picture, calories,
 * cooking method, effects and the nutrient and ingredient lists from the parsed DietNutritionData.
 * A progress dialog covers the request and is removed in both callbacks; a failure only shows the
 * server's message.
 */
package cn.lanroren.anyhealthee.me.diet_exercise;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.TrophicAnalysisAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.model.DietNutritionData;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.SFListView;
import cn.lanroren.control.fragment.DialogUtil;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 食物营养成份: one food or recipe ("mCPID") with its calories, nutrients, ingredients, cooking
 * method and effects. "mCPMC" is the name shown as the title and "mSCMC" the ingredient the caller
 * came from (VIP diet plans only).
 */
public class DietNutritionActivity extends BaseActivity {
    /**
     * Looked up once in initViews and written by showData, so they must be bound before any server
     * reply arrives.
     */
    private ImageView foodImage;
    private TextView nameText, ingredientText, calorieText, methodText, effectText;
    private SFListView nutrientList, ingredientList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout picks it up.
        ThemeUtil.onActivityCreateSetTheme(this);
        int systemVisibility = StatusBarUtil.statusBarLightMode(this);//判断是否支持沉浸式状态栏
        setContentView(R.layout.activity_diet_nutrition);
        // A nonzero result from statusBarLightMode is taken to mean the light status bar works;
        // only then is the bar coloured white behind the title bar.
        if (systemVisibility != 0) {
            StatusBarUtil.setStatusBarColor(this, R.color.white, findViewById(R.id.relTitleLay));
        }
        // initViews must run first, because showData writes into the views it binds.
        initViews();
        loadData(getIntent().getStringExtra("mCPID"));
    }

    private void initViews() {
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The fragments of the VIP plan pass TextView texts, so the name is read as a CharSequence.
        CharSequence name = getIntent().getCharSequenceExtra("mCPMC");
        // TextUtils.isEmpty treats a missing extra (null) like an empty one, so callers that pass
        // no ingredient get the line hidden.
        CharSequence ingredient = getIntent().getCharSequenceExtra("mSCMC");
        ((TextView) findViewById(R.id.txtTitle)).setText(name);
        foodImage = (ImageView) findViewById(R.id.imgCPTP);
        nameText = (TextView) findViewById(R.id.txtCPMC);
        ingredientText = (TextView) findViewById(R.id.txtSCMC);
        calorieText = (TextView) findViewById(R.id.txtRL);
        methodText = (TextView) findViewById(R.id.txtCPZF);
        effectText = (TextView) findViewById(R.id.txtCPGX);
        nutrientList = (SFListView) findViewById(R.id.lstCF);
        ingredientList = (SFListView) findViewById(R.id.lstSC);
        // The caller's name shows while loading; showData later replaces it with the server's
        // CPMC.
        nameText.setText(name);
        if (TextUtils.isEmpty(ingredient)) {
            ingredientText.setVisibility(View.GONE);
        } else {
            ingredientText.setText(getString(R.string.Diet_Nutrition_SCMC, ingredient));
        }
    }

    private void loadData(String foodId) {
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        // getGUID gives "" when no one is logged in, and the food id is passed through unchanged
        // as iCPID.
        String params = "method=2091&guid=" + getGUID() + "&iVer=2&iCPID=" + foodId;
        SFAccessQueue.getInstance().setOnJsonCall(this, params, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object result) {
                // The dialog is removed first on both paths, so it never outlives the request.
                DialogUtil.removeDialog(DietNutritionActivity.this);
                showData(new Gson().fromJson(((JSONObject) result).toString(), DietNutritionData.class));
            }

            @Override
            public void onFailure(int errCode, String strMsg) {
                DialogUtil.removeDialog(DietNutritionActivity.this);
                toast(strMsg);
            }
        });
    }

    private void showData(DietNutritionData data) {
        Glide.with(getApplicationContext()).load(Constant.Media_URL + "?id=" + data.CPTP).asBitmap().into(foodImage);
        nameText.setText(data.CPMC);
        // DWRL is kcal per unit, so CPSL units hold CPSL x DWRL kcal: 100 g at 1.16 gives 116.
        calorieText.setText(getString(R.string.Diet_Nutrition_RL, number(data.CPSL), data.SLDW_Text,
                number(data.CPSL * data.DWRL)));
        // A null method or effect is shown as an empty string rather than the text "null".
        methodText.setText(getString(R.string.Diet_Nutrition_CPZF, data.CPZF == null ? "" : data.CPZF));
        effectText.setText(getString(R.string.Diet_Nutrition_CPGX, data.CPGX == null ? "" : data.CPGX));

        List<String> nutrients = new ArrayList<>();
        if (data.CFList != null) {
            for (DietNutritionData.DietNutritionCFListInfo info : data.CFList) {
                // Each row gives the nutrient type, its amount and unit, and the standard amount,
                // both amounts formatted by number().
                nutrients.add(getString(R.string.Diet_Nutrient_Row, info.CFLX_Text, number(info.CFSL),
                        info.SLDW_Text, number(info.CFSL_STD)));
            }
        }
        nutrientList.setAdapter(new TrophicAnalysisAdapter(this, nutrients));

        List<String> ingredients = new ArrayList<>();
        if (data.SCList != null) {
            for (DietNutritionData.DietNutritionSCListInfo info : data.SCList) {
                // Name, two spaces, then the amount run straight into its unit, so 50.0 with unit
                // g reads "50g".
                ingredients.add(info.SCMC + "  " + number(info.SCSL) + info.SLDW_Text);
            }
        }
        ingredientList.setAdapter(new TrophicAnalysisAdapter(this, ingredients));
    }

    /**
     * One decimal, rounded half up, without a trailing zero: 12.25 gives "12.3", 100.0 gives "100".
     */
    private String number(float value) {
        // Building from the float's printed digits makes rounding follow them: 1.15f prints "1.15"
        // and rounds to 1.2, whereas its exact binary value, just under 1.15, would round to 1.1.
        // toPlainString keeps 100 from printing as 1E+2.
        return new BigDecimal("" + value).setScale(1, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }
}
