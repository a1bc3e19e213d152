/*
 * Shows the points rules as a list, loaded from a single server call (method 3163) made in
 * onCreate. loadRules shows a progress dialog, and its callback stores the response. parseResponse
 * then turns each element of the Value array into a PointsRuleItem in items, and setupAdapter
 * binds those items to the list. The dialog is removed on success, on a parsing error and on
 * request failure alike.
 */
package cn.lanroren.anyhealthee.me.point;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.PointsRuleAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.model.PointsRuleItem;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointsRuleActivity extends BaseActivity {

    private ImageView backImage;
    private TextView titleView;
    private ListView ruleListView;
    private PointsRuleAdapter adapter;
    private JSONObject response;

    private List<PointsRuleItem> items = new ArrayList<PointsRuleItem>();

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.imgBack) {
                finish();
            }
        }
    };

    /**
     * Element i must be a JSON object; otherwise getJSONObject throws, the error is logged and
     * that rule is skipped. A missing JFMC or GZSM becomes an empty string.
     */
    private void parseItem(int i, JSONArray array) {
        PointsRuleItem item = new PointsRuleItem();
        try {
            JSONObject obj = array.getJSONObject(i);
            item.setsJFMC(obj.optString("JFMC", ""));
            item.setsGZSM(obj.optString("GZSM", ""));
            items.add(item);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(R.string.points_rule);
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);
        ruleListView = (ListView) findViewById(R.id.lvPointsRule);
    }

    private void loadRules() {

        String action = "3163";
        String param = "method=" + action + "&guid=" + getGUID();
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, param, "", true, true, new ISFDataListener() {

            @Override
            public void onSuccess(Object object) {
                handleResponse((JSONObject) object);
            }

            @Override
            public void onFailure(int code, String info) {
                DialogUtil.removeDialog(PointsRuleActivity.this);
                toast(getResources().getString(R.string.Load_Error) + ":" + info);
            }

            private void handleResponse(JSONObject object) {
                try {

                    // Stored first, because parseResponse reads the field rather than an argument.
                    response = object;
                    parseResponse();
                    setupAdapter();
                } catch (Exception e) {
                    e.printStackTrace();
                    toast(R.string.Load_Error);
                } finally {
                    DialogUtil.removeDialog(PointsRuleActivity.this);
                }
            }
        });
    }

    /**
     * If Value is missing or not an array, optJSONArray returns null and length() throws;
     * handleResponse catches this and shows Load_Error.
     */
    private void parseResponse() {
        if (response != null) {
            JSONArray loadArray = response.optJSONArray("Value");
            if (loadArray.length() > 0) {
                for (int i = 0; i < loadArray.length(); i++)
                    parseItem(i, loadArray);
            }

        }
    }

    /**
     * No adapter is set when items is empty, so the list stays blank; this screen has no separate
     * empty-state view.
     */
    private void setupAdapter() {
        if (!items.isEmpty()) {
            adapter = new PointsRuleAdapter(this, items);
            ruleListView.setAdapter(adapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_pointsrule);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        initViews();
        loadRules();
    }
}
