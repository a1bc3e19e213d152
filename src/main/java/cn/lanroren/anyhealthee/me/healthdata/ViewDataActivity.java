/*
 * Shows the latest values for one measurement subject within a category, which it receives as the
 * typename and subjectname extras. onCreate binds the views and shares one row list between the
 * activity and its adapter, then calls loadData. loadData asks the server (method 3327) for the
 * rows, fills the list from the response's Value array, and puts one chosen time into the time
 * text. The edit area opens InputDataActivity, and the data is reloaded when that activity returns
 * the expected result code. Tapping a row whose value is numeric opens DataHistoryActivity for
 * that item.
 */
package cn.lanroren.anyhealthee.me.healthdata;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.ViewDataAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFCheckUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewDataActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleText;
    private LinearLayout editLayout;
    private TextView timeText;
    private ListView dataList;

    private String typeName;    //项目分类名称
    private String subjectName; //检测类型名称
    /**
     * The adapter holds this same list by reference, so adding or clearing rows here only shows on
     * screen after notifyDataSetChanged. Each map holds Name, Unit, Key and Value strings, and the
     * list must exist before loadData runs.
     */
    private List<HashMap<String, String>> dataItems;
    private ViewDataAdapter dataAdapter;

    /**
     * Used both as the request code and as the result code that onActivityResult expects back.
     */
    private final int REQUEST_EDIT = 1;

    /**
     * Rebuilds the list from scratch on every call. The adapter is notified when the list is
     * cleared and again once the response has been parsed.
     */
    private void loadData() {
        dataItems.clear();
        dataAdapter.notifyDataSetChanged();
        // The dialog is closed either in parseData's finally block or in onFailure.
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        // The subject and type values are concatenated into the query as they are, so a missing
        // extra is sent as the text "null".
        SFAccessQueue.getInstance().setOnJsonCall(this,
                "method=3327"
                        + "&guid=" + getGUID()
                        + "&sType=" + this.typeName
                        + "&sSubject=" + this.subjectName, "",
                true, true,
                new ISFDataListener() {
                    @Override
                    public void onSuccess(Object data) {
                        parseData((JSONObject) data);
                    }

                    public void parseData(JSONObject jsonObject) {
                        try {
                            // Starts empty, so the first row's Time is taken even when it is
                            // empty. A later row replaces it only when its own Time is non-empty
                            // and dateCompare(current, candidate) returns more than zero. For
                            // Times "", "A", "B": row 0 sets "", row 1 sets "A" because the
                            // current value is still empty, and row 2 is compared against "A".
                            String dateTime = "";
                            JSONArray dataArray = jsonObject.getJSONArray("Value");
                            for (int i = 0; i < dataArray.length(); i++) {
                                HashMap<String, String> item = new HashMap<String, String>();
                                // Name and Key are required, and a missing one throws
                                // JSONException. That skips the time text below, but the
                                // adapter is still notified and the dialog removed in finally.
                                item.put("Name", dataArray.getJSONObject(i).getString("Name"));
                                // optString returns an empty string when the key is missing, so
                                // Unit and Value may be blank while Name and Key are required.
                                item.put("Unit", dataArray.getJSONObject(i).optString("Unit"));
                                item.put("Key", dataArray.getJSONObject(i).getString("Key"));
                                item.put("Value", dataArray.getJSONObject(i).optString("Value"));

                                if (TextUtils.isEmpty(dateTime)) {
                                    dateTime = dataArray.getJSONObject(i).optString("Time");
                                } else {
                                    if (!TextUtils.isEmpty(dataArray.getJSONObject(i).optString("Time"))
                                            && SFDateUtil.dateCompare(dateTime, dataArray.getJSONObject(i).optString("Time")) > 0) {
                                        dateTime = dataArray.getJSONObject(i).optString("Time");
                                    }
                                }

                                dataItems.add(item);
                            }
                            // An empty Value array leaves the time text empty.
                            timeText.setText(dateTime);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Runs even after a parse error, so any rows added before the failure
                            // are shown.
                            dataAdapter.notifyDataSetChanged();
                            DialogUtil.removeDialog(ViewDataActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errMessage) {
                        // On failure the list stays as loadData cleared it, so the screen shows no
                        // rows.
                        DialogUtil.removeDialog(ViewDataActivity.this);
                        toast(errMessage);
                    }
                });
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.lineEdit) {
                Intent intent = new Intent(ViewDataActivity.this, InputDataActivity.class);
                intent.putExtra("typename", ViewDataActivity.this.typeName);
                intent.putExtra("subjectname", ViewDataActivity.this.subjectName);
                startActivityForResult(intent, REQUEST_EDIT);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_EDIT is 1, which differs from RESULT_OK (-1), so InputDataActivity must finish
        // with result code 1 for a reload to happen.
        if (requestCode == REQUEST_EDIT && resultCode == REQUEST_EDIT) {
            loadData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the inflated layout picks up the theme.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_viewdata);
        this.setImmerseLayout(findViewById(R.id.relTitleLay));

        Intent intent = getIntent();
        typeName = intent.getStringExtra("typename");
        subjectName = intent.getStringExtra("subjectname");

        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);

        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(subjectName);

        timeText = (TextView) findViewById(R.id.txtTime);

        editLayout = (LinearLayout) findViewById(R.id.lineEdit);
        editLayout.setOnClickListener(clickListener);

        dataList = (ListView) findViewById(R.id.lvViewData);
        // Created before the adapter and before loadData, because both use this list.
        dataItems = new ArrayList<HashMap<String, String>>();
        dataAdapter = new ViewDataAdapter(this, dataItems);
        dataList.setAdapter(dataAdapter);
        dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows whose Value passes SFCheckUtil.isNumberDecimal open the history
                // screen. A tap on any other row does nothing.
                if(SFCheckUtil.isNumberDecimal(dataItems.get(position).get("Value"))){
                    Intent intent = new Intent(ViewDataActivity.this, DataHistoryActivity.class);
                    intent.putExtra("typename", typeName);
                    intent.putExtra("subjectname", subjectName);
                    intent.putExtra("itemname", dataItems.get(position).get("Name"));
                    intent.putExtra("itemkey", dataItems.get(position).get("Key"));
                    startActivity(intent);
                }
            }
        });

        //加载数据
        loadData();
    }
}
