/*
 * Lets the user enter values for one measurement subject and send them to the server. onCreate
 * reads the type and subject from the Intent. loadDataItems creates the row list and sends a
 * method=3327 request, and initViews binds that same list to the adapter so rows appear when the
 * response fills it. saveData walks the list's child views and collects required fields left empty
 * and fields entered as exactly "0". Only when both sets are empty does it send a method=3328
 * request with each non-empty value under its edit field's tag; success finishes with result code
 * 1.
 */
package cn.lanroren.anyhealthee.me.healthdata;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.DataItemAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.HealthApp;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.SFListView;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：监测数据录入页
 */
public class InputDataActivity extends BaseActivity {

    private ImageView backButton; // 返回按钮
    private TextView titleView; // 标题
    private SFListView itemList;
    private Button saveButton; // 保存按钮
    private List<HashMap<String, String>> items; // 数据条目
    private DataItemAdapter adapter;

    private Intent intent;
    private String typeName;
    private String subjectName;

    /**
     * Set from SJLX in the field-definition response; optInt gives 0 when the key is absent.
     */
    private int dataType;

    private HealthApp app;
    private ShareUtil shareUtil;

    /**
     * 事件监听
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 返回
            if (v.getId() == R.id.imgBack) {
                setResult(RESULT_CANCELED);
                finish();
            } else if (v.getId() == R.id.btnSave) {
                saveData();
            }
        }
    };

    /**
     * 加载数据项
     */
    private void loadDataItems() {
        // The list is created here, before the response returns, because initViews hands this same
        // list object to the adapter, and rows added later in handleResult show after
        // notifyDataSetChanged.
        items = new ArrayList<HashMap<String, String>>();
        DialogUtil.showProgressDialog(InputDataActivity.this, R.anim.progress_circular,
                getResources().getString(R.string.Loading));

        final SFAccessQueue queue = SFAccessQueue.getInstance();
        final StringBuilder sAPI = new StringBuilder(""); // 请求串
        sAPI.append("method=3327&guid=" + getGUID()); // 登录人
        sAPI.append("&sType=").append(typeName); // 类别
        sAPI.append("&sSubject=").append(subjectName); // 项目

        queue.setOnJsonCall(this, sAPI.toString(), "", true, true,
                new ISFDataListener() {
                    public void handleResult(JSONObject json) {
                        try {
                            dataType = json.optInt("SJLX");
                            JSONArray arrValue = json.getJSONArray("Value");
                            for (int i = 0; i < arrValue.length(); i++) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                // Key and Name use getString, so a row lacking either one throws
                                // and stops the loop; rows already added stay in items, but the
                                // adapter is not notified. Unit and Value fall back to empty
                                // strings, and NotNull falls back to "false".
                                map.put("Key",
                                        arrValue.getJSONObject(i).getString(
                                                "Key"));
                                map.put("Name",
                                        arrValue.getJSONObject(i).getString(
                                                "Name"));
                                map.put("Unit",
                                        arrValue.getJSONObject(i).optString(
                                                "Unit"));
                                map.put("Value",
                                        arrValue.getJSONObject(i).optString(
                                                "Value"));
                                map.put("NotNull",
                                        arrValue.getJSONObject(i).optString(
                                                "NotNull", "false"));
                                items.add(map);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            DialogUtil.removeDialog(InputDataActivity.this);
                        }
                    }

                    @Override
                    public void onSuccess(Object object) {
                        handleResult((JSONObject) object);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        DialogUtil.removeDialog(InputDataActivity.this);
                        toast(message);
                    }
                });

    }
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);

        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(subjectName);
        itemList = (SFListView) findViewById(R.id.lvDataItem);
        saveButton = (Button) findViewById(R.id.btnSave);
        saveButton.setOnClickListener(clickListener);

        adapter = new DataItemAdapter(this, items);
        itemList.setAdapter(adapter);
    }

    /**
     * 保存数据
     */
    private void saveData() {
        // fieldNames collects the labels of required fields left empty, and fieldZeroNames the
        // labels of fields whose text is exactly "0"; if either one is non-empty, the save is
        // blocked.
        StringBuilder fieldNames = new StringBuilder("");
        StringBuilder fieldZeroNames = new StringBuilder("");

        final StringBuilder sAPI = new StringBuilder(""); // 请求串
        final HashMap<String, String> updateItems = new HashMap<String, String>();
        sAPI.append("method=3328&");
        sAPI.append("guid=").append(getGUID()); // 要保存的人
        sAPI.append("&sType=").append(typeName); // 类别
        sAPI.append("&sSubject=").append(subjectName); // 项目

        // Each child view must contain an edtDataItem and a txtDataItem: the text view's tag is
        // parsed as the required flag, its text is the label, and the edit field's tag becomes the
        // request key.
        for (int i = 0; i < itemList.getCount(); i++) {
            View child = itemList.getChildAt(i);
            EditText edtValue = (EditText) child.findViewById(R.id.edtDataItem);
            TextView txtItem = (TextView) child.findViewById(R.id.txtDataItem);
            // A field counts as missing only when its flag parses as true and its text is empty;
            // Boolean.parseBoolean treats anything other than "true" in any letter case as false.
            boolean notNull = Boolean.parseBoolean(txtItem.getTag().toString()) && TextUtils.isEmpty(edtValue.getText().toString());
            if (notNull) {
                if (!TextUtils.isEmpty(fieldNames.toString())) {
                    fieldNames.append(",");
                }
                // The label is cut before its first "( ", so "Weight( kg)" gives "Weight"; a label
                // without "( " makes indexOf return -1, and substring then throws.
                fieldNames.append(txtItem.getText().toString().substring(0, txtItem.getText().toString().indexOf("( ")));
            }
            // Only the exact text "0" is caught, so "0.0" or "00" pass this check and are sent.
            if(edtValue.getText().toString().equals("0")){
                if (!TextUtils.isEmpty(fieldZeroNames.toString())) {
                    fieldZeroNames.append(",");
                }
                fieldZeroNames.append(txtItem.getText().toString().substring(0, txtItem.getText().toString().indexOf("( ")));
            }
            boolean isEmpty = TextUtils.isEmpty(edtValue.getText().toString());
            // Blank fields are left out of the request, and each filled field adds &<tag>=<text>
            // with its tag and text as they are.
            if (!isEmpty) {
                sAPI.append("&");
                updateItems.put(edtValue.getTag().toString(), edtValue.getText().toString());
                sAPI.append(edtValue.getTag().toString());
                sAPI.append("=");
                sAPI.append(edtValue.getText().toString());
            }
        }

        // The request goes out only when no required field is empty and no field is "0"; otherwise
        // an alert is shown and nothing is sent.
        if (TextUtils.isEmpty(fieldNames.toString()) && TextUtils.isEmpty(fieldZeroNames.toString())) {
            final SFAccessQueue queue = SFAccessQueue.getInstance();
            queue.setOnJsonCall(this, sAPI.toString(), "", true, true,
                    new ISFDataListener() {
                        public void handleResult(JSONObject json) {
                            try {
                                // Result code 1 marks a completed save, as opposed to the back
                                // button's RESULT_CANCELED.
                                setResult(1);
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onSuccess(Object object) {
                            handleResult((JSONObject) object);
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            // On failure the message is shown and the screen stays open with the
                            // entered values.
                            toast(message);
                        }
                    });
        } else {
            String infoMsg = "";
            // Missing required fields take priority: if one field is empty and another holds "0",
            // only the required-field message is shown.
            if (!TextUtils.isEmpty(fieldNames.toString())) {
                infoMsg = fieldNames.append("为必要数据，请录入后保存！").toString();
            } else {
                infoMsg = fieldZeroNames.append("的数据不能为0，请重新录入保存！").toString();
            }
            // Both click handlers are empty, so closing the alert simply returns to the form.
            DialogUtil.showAlertDialog(InputDataActivity.this,
                    R.mipmap.ic_launcher,
                    getResources().getString(R.string.app_name),
                    infoMsg, false, true, false, new AlertDialogFragment.DialogOnClickListener() {
                        @Override
                        public void onPositiveClick() {
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_inputdata);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        app = (HealthApp) getApplication();
        shareUtil = new ShareUtil(this, "SFAnyhealthEE");

        // get parameter.
        intent = getIntent();
        typeName = intent.getStringExtra("typename");
        subjectName = intent.getStringExtra("subjectname");

        // 先创建数据条目列表，再初始化界面组件
        loadDataItems();
        initViews();

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// 默认隐藏输入法，键盘弹出时调整界面大小
    }
}
