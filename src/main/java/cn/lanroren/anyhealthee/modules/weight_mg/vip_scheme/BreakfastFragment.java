/*
 * Fills the breakfast part of the VIP diet plan and lets the user open nutrition details for a
 * recommended product. On attach it gives the host VipDietActivity a BreakfastHandler, together
 * with the value 1. When the handler receives a message with what equal to 1, it takes the
 * JSONObject in obj and "dtCJRQ" from the message Bundle, stores the SSCB1 and SSCB2 arrays, and
 * calls bindData. bindData writes four main-ingredient rows, three product names with their ids as
 * view tags, and one extra row. Tapping a product name starts DietNutritionActivity with that
 * row's texts, the product id and the stored date.
 */
package cn.lanroren.anyhealthee.modules.weight_mg.vip_scheme;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.me.diet_exercise.DietNutritionActivity;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class BreakfastFragment extends Fragment {
    /**
     * Set in onCreate from the host context; the click listener uses it to get the application
     * context for the intent.
     */
    private BaseActivity activity;
    /**
     * The SSCB1 array. bindData reads indexes 0 to 3 and calls methods on each result, so it needs
     * at least four objects; optJSONObject returns null past the end.
     */
    private JSONArray mealItems;
    /**
     * The SSCB2 array; only index 0 is read.
     */
    private JSONArray extraItems;
    /**
     * Taken from the message Bundle and forwarded as the CJRQ extra.
     */
    private String recordDate;

    /**
     * The numbered fields match array indexes: field 1 is index 0, and so on. Product names exist
     * only for the first three rows.
     */
    private TextView ingredientName1;
    private TextView ingredientAmount1;
    private TextView productName1;
    private TextView ingredientName2;
    private TextView ingredientAmount2;
    private TextView productName2;
    private TextView ingredientName3;
    private TextView ingredientAmount3;
    private TextView ingredientName4;
    private TextView ingredientAmount4;
    private TextView productName3;
    private TextView extraDesc;
    private TextView extraName;
    private TextView extraAmount;

    private TextView ingredientDesc1;
    private TextView ingredientDesc2;
    private TextView ingredientDesc3;
    private TextView ingredientDesc4;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((VipDietActivity) context).setHandler(new BreakfastHandler(this), 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContext returns the host here, so the host must also be a BaseActivity.
        activity = (BaseActivity) getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_breakfast, container, false);
        ingredientName1 = (TextView) view.findViewById(R.id.txtSC1);
        ingredientName2 = (TextView) view.findViewById(R.id.txtSC2);
        ingredientName3 = (TextView) view.findViewById(R.id.txtSC3);
        ingredientName4 = (TextView) view.findViewById(R.id.txtSC4);

        ingredientAmount1 = (TextView) view.findViewById(R.id.txtSCSL1);
        ingredientAmount3 = (TextView) view.findViewById(R.id.txtSCSL3);
        ingredientAmount2 = (TextView) view.findViewById(R.id.txtSCSL2);
        ingredientAmount4 = (TextView) view.findViewById(R.id.txtSCSL4);

        productName1 = (TextView) view.findViewById(R.id.txtSP1);
        productName2 = (TextView) view.findViewById(R.id.txtSP2);
        productName3 = (TextView) view.findViewById(R.id.txtSP3);

        extraDesc = (TextView) view.findViewById(R.id.txtZJC);
        extraName = (TextView) view.findViewById(R.id.txtZJCSC1);
        extraAmount = (TextView) view.findViewById(R.id.txtZJCSCSL1);

        // Only the three product names are clickable; their tags are set later, in bindData.
        productName1.setOnClickListener(itemClickListener);
        productName2.setOnClickListener(itemClickListener);
        productName3.setOnClickListener(itemClickListener);

        ingredientDesc1 = (TextView) view.findViewById(R.id.txtSCZL1);
        ingredientDesc2 = (TextView) view.findViewById(R.id.txtSCZL2);
        ingredientDesc3 = (TextView) view.findViewById(R.id.txtSCZL3);
        ingredientDesc4 = (TextView) view.findViewById(R.id.txtSCZL4);

        return view;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new intent is built on each click, with the row-specific extras chosen by view id.
            Intent intent = new Intent(activity.getApplicationContext(), DietNutritionActivity.class);
            if (v.getId() == R.id.txtSP1) {
                intent.putExtra("mSCMC", ingredientName1.getText());
                intent.putExtra("mCPMC", productName1.getText());
                // The tag holds the Integer TJID set in bindData. Before bindData has run it is
                // null, and String.valueOf then yields "null".
                intent.putExtra("mCPID", String.valueOf(productName1.getTag()));
            } else if (v.getId() == R.id.txtSP2) {
                intent.putExtra("mSCMC", ingredientName2.getText());
                intent.putExtra("mCPMC", productName2.getText());
                intent.putExtra("mCPID", String.valueOf(productName2.getTag()));
            } else if (v.getId() == R.id.txtSP3) {
                intent.putExtra("mSCMC", ingredientName3.getText());
                intent.putExtra("mCPMC", productName3.getText());
                intent.putExtra("mCPID", String.valueOf(productName3.getTag()));
            }
            // These extras are the same for every row: the stored date, SSCB 1, More true and
            // AddRecord true.
            intent.putExtra("CJRQ", recordDate);
            intent.putExtra("SSCB", 1);
            intent.putExtra("More", true);
            intent.putExtra("AddRecord", true);
            startActivity(intent);
        }
    };

    /**
     * Called only from BreakfastHandler. It needs onCreateView to have run, because it writes into
     * the TextView fields.
     */
    private void bindData() {
        ingredientDesc1.setText(mealItems.optJSONObject(0).optString("SCZL_Text"));
        ingredientDesc2.setText(mealItems.optJSONObject(1).optString("SCZL_Text"));
        ingredientDesc3.setText(mealItems.optJSONObject(2).optString("SCZL_Text"));
        ingredientDesc4.setText(mealItems.optJSONObject(3).optString("SCZL_Text"));

        ingredientName1.setText(mealItems.optJSONObject(0).optString("SCMC"));
        ingredientName2.setText(mealItems.optJSONObject(1).optString("SCMC"));
        ingredientName3.setText(mealItems.optJSONObject(2).optString("SCMC"));
        ingredientName4.setText(mealItems.optJSONObject(3).optString("SCMC"));

        // The amount text joins the quantity with its unit text, so SSSL "2" and SLDW_Text "片"
        // display as "2片". optString gives "" for a missing key, so a missing unit shows only "2".
        ingredientAmount1.setText(String.valueOf(mealItems.optJSONObject(0).optString("SSSL")
                + mealItems.optJSONObject(0).optString("SLDW_Text")));
        ingredientAmount2.setText(String.valueOf(mealItems.optJSONObject(1).optString("SSSL")
                + mealItems.optJSONObject(1).optString("SLDW_Text")));
        ingredientAmount3.setText(String.valueOf(mealItems.optJSONObject(2).optString("SSSL")
                + mealItems.optJSONObject(2).optString("SLDW_Text")));
        ingredientAmount4.setText(String.valueOf(mealItems.optJSONObject(3).optString("SSSL")
                + mealItems.optJSONObject(3).optString("SLDW_Text")));

        productName1.setText(mealItems.optJSONObject(0).optString("TJMC"));
        productName2.setText(mealItems.optJSONObject(1).optString("TJMC"));
        productName3.setText(mealItems.optJSONObject(2).optString("TJMC"));
        // optInt returns 0 when TJID is missing or not numeric, and that 0 then becomes the
        // product id sent on click.
        productName1.setTag(mealItems.optJSONObject(0).optInt("TJID"));
        productName2.setTag(mealItems.optJSONObject(1).optInt("TJID"));
        productName3.setTag(mealItems.optJSONObject(2).optInt("TJID"));

        extraDesc.setText(extraItems.optJSONObject(0).optString("SCZL_Text"));
        extraName.setText(extraItems.optJSONObject(0).optString("SCMC"));
        extraAmount.setText(String.valueOf(extraItems.optJSONObject(0).optString("SSSL")
                + extraItems.optJSONObject(0).optString("SLDW_Text")));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Static and holding only a WeakReference, so a queued message does not keep a destroyed
     * fragment in memory. If the fragment has already been collected, the message is dropped.
     */
    private static class BreakfastHandler extends Handler {
        WeakReference<BreakfastFragment> fragmentRef;

        BreakfastHandler(BreakfastFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BreakfastFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // Messages with any other what value are ignored.
            if (msg.what == 1) { // breakfast scheme data
                JSONObject result = (JSONObject) msg.obj;
                // The date comes from the message's Bundle, while the meal arrays come from obj.
                fragment.recordDate = msg.getData().getString("dtCJRQ");
                fragment.mealItems = result.optJSONArray("SSCB1");
                fragment.extraItems = result.optJSONArray("SSCB2");
                fragment.bindData();
            }
        }
    }
}
