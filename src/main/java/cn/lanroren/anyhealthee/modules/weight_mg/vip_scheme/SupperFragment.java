/*
 * Shows one meal's planned foods in four fixed rows, filled from the SSCB5 array of a JSON object
 * that the host VipDietActivity sends through a Handler message. onAttach registers a weakly
 * referencing UpdateHandler with the host. A message with what 1 stores the array and a date
 * string, then calls fillViews, which writes into views bound in onCreateView. Tapping one of the
 * four option texts starts DietNutritionActivity with that row's name, option text and option id,
 * the stored date and fixed extras.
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

public class SupperFragment extends Fragment {

    /**
     * Taken from getContext in onCreate and used only for the application context of the launch
     * intent.
     */
    private BaseActivity activity;
    private TextView name1, name2, name3, name4;
    private TextView amount1, amount2, amount3, amount4;
    private TextView option1, option2, option3, option4;
    private TextView note1, note2, note3, note4;
    /**
     * Null until the first message arrives; fillViews reads objects 0 to 3 from it.
     */
    private JSONArray items;
    /**
     * Taken from the bundle key dtCJRQ, and still null if an option is tapped before any message.
     */
    private String date;

    /**
     * The WeakReference lets the fragment be collected while messages are pending; a message that
     * arrives after that finds null and does nothing.
     */
    private static class UpdateHandler extends Handler {
        WeakReference<SupperFragment> fragmentRef;

        UpdateHandler(SupperFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SupperFragment fragment = fragmentRef.get();
            // Only what 1 is handled, and msg.obj must then hold a JSONObject for the cast below.
            if (msg.what == 1 && fragment != null) {
                JSONObject object = (JSONObject) msg.obj;
                fragment.date = msg.getData().getString("dtCJRQ");
                fragment.items = object.optJSONArray("SSCB5");
                fragment.fillViews();
            }
        }
    }

    /**
     * Needs onCreateView to have run and at least four objects in items, since optJSONObject
     * returns null for a missing index and the chained call then has no object to read. Inside an
     * object, a missing key gives an empty string from optString or 0 from optInt.
     */
    private void fillViews() {
        //备注
        note1.setText(items.optJSONObject(0).optString("SCZL_Text"));
        note2.setText(items.optJSONObject(1).optString("SCZL_Text"));
        note3.setText(items.optJSONObject(2).optString("SCZL_Text"));
        note4.setText(items.optJSONObject(3).optString("SCZL_Text"));
        //食材名
        name1.setText(items.optJSONObject(0).optString("SCMC"));
        name2.setText(items.optJSONObject(1).optString("SCMC"));
        name3.setText(items.optJSONObject(2).optString("SCMC"));
        name4.setText(items.optJSONObject(3).optString("SCMC"));
        //食材量
        amount1.setText(items.optJSONObject(0).optString("SSSL") + items.optJSONObject(0).optString("SLDW_Text"));
        amount2.setText(items.optJSONObject(1).optString("SSSL") + items.optJSONObject(1).optString("SLDW_Text"));
        amount3.setText(items.optJSONObject(2).optString("SSSL") + items.optJSONObject(2).optString("SLDW_Text"));
        amount4.setText(items.optJSONObject(3).optString("SSSL") + items.optJSONObject(3).optString("SLDW_Text"));
        //替代品名字
        option1.setText(items.optJSONObject(0).optString("TJMC"));
        option2.setText(items.optJSONObject(1).optString("TJMC"));
        option3.setText(items.optJSONObject(2).optString("TJMC"));
        option4.setText(items.optJSONObject(3).optString("TJMC"));
        //替代品ID
        option1.setTag(items.optJSONObject(0).optInt("TJID"));
        option2.setTag(items.optJSONObject(1).optInt("TJID"));
        option3.setTag(items.optJSONObject(2).optInt("TJID"));
        option4.setTag(items.optJSONObject(3).optInt("TJID"));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching to any host other than VipDietActivity makes this cast throw
        // ClassCastException.
        VipDietActivity vipDietActivity = (VipDietActivity) context;
        // The value 5 passed here is the same one sent as the SSCB extra when a row is tapped.
        vipDietActivity.setHandler(new UpdateHandler(this), 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_supper, container, false);

        name1 = view.findViewById(R.id.txtSC1);
        name2 = view.findViewById(R.id.txtSC2);
        name3 = view.findViewById(R.id.txtSC3);
        name4 = view.findViewById(R.id.txtSC4);

        amount1 = view.findViewById(R.id.txtSCSL1);
        amount4 = view.findViewById(R.id.txtSCSL4);
        amount3 = view.findViewById(R.id.txtSCSL3);
        amount2 = view.findViewById(R.id.txtSCSL2);

        option1 = view.findViewById(R.id.txtSP1);
        option2 = view.findViewById(R.id.txtSP2);
        option3 = view.findViewById(R.id.txtSP3);
        option4 = view.findViewById(R.id.txtSP4);

        option1.setOnClickListener(optionClickListener);
        option2.setOnClickListener(optionClickListener);
        option3.setOnClickListener(optionClickListener);
        option4.setOnClickListener(optionClickListener);

        note1 = view.findViewById(R.id.txtSCZL1);
        note2 = view.findViewById(R.id.txtSCZL2);
        note3 = view.findViewById(R.id.txtSCZL3);
        note4 = view.findViewById(R.id.txtSCZL4);
        return view;
    }

    private View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Selects the row by the clicked view's id. The name, option text and tag all come
            // from that row's views, so they reflect the last fillViews call.
            Intent intent = new Intent(activity.getApplicationContext(), DietNutritionActivity.class);
            if (v.getId() == R.id.txtSP1) {
                intent.putExtra("mSCMC", name1.getText());
                intent.putExtra("mCPMC", option1.getText());
                // A tag that was never set is null, and String.valueOf then yields the text
                // "null".
                intent.putExtra("mCPID", String.valueOf(option1.getTag()));
            } else if (v.getId() == R.id.txtSP2) {
                intent.putExtra("mSCMC", name2.getText());
                intent.putExtra("mCPMC", option2.getText());
                intent.putExtra("mCPID", String.valueOf(option2.getTag()));
            } else if (v.getId() == R.id.txtSP3) {
                intent.putExtra("mSCMC", name3.getText());
                intent.putExtra("mCPMC", option3.getText());
                intent.putExtra("mCPID", String.valueOf(option3.getTag()));
            } else if (v.getId() == R.id.txtSP4) {
                intent.putExtra("mSCMC", name4.getText());
                intent.putExtra("mCPMC", option4.getText());
                intent.putExtra("mCPID", String.valueOf(option4.getTag()));
            }
            // These extras are added for every tap, whichever row was chosen.
            intent.putExtra("CJRQ", date);
            intent.putExtra("SSCB", 5);
            intent.putExtra("More", true);
            intent.putExtra("AddRecord", true);
            startActivity(intent);
        }
    };
}
