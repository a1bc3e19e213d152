/*
 * Shows the user's past tasks as an expandable list, grouped by the YDJD stage field of each
 * record. onCreate reads the OutDate extra and calls initViews, which binds the adapter to the
 * shared groupTitles and childItems lists and then starts loadHistory. The reply is sorted into
 * three JSONArrays by YDJD, addGroup turns each non-empty one into a group, and the adapter is
 * refreshed. Picking a child either returns its date to the caller or opens VipExerciseActivity
 * directly, depending on OutDate, while both back paths return IsRefresh false.
 */
package cn.lanroren.anyhealthee.modules.weight_mg.vip_scheme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.TaskHistoryAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.model.TaskHistoryItem;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * The user's historical tasks to perform
 * */
public class TaskHistoryActivity extends BaseActivity {
    private TextView titleView;
    private ImageView backButton;
    private ExpandableListView expandableList;
    private TaskHistoryAdapter adapter;
    /**
     * The adapter holds these same list objects, so addGroup changes them in place and
     * notifyDataSetChanged picks that up; assigning new lists here would leave the adapter showing
     * the old ones.
     */
    private List<String> groupTitles = new ArrayList<>(); //列表形式的组名
    private List<List<TaskHistoryItem>> childItems = new ArrayList<>();
    private List<TaskHistoryItem> tempItems; //临时的子项
    private JSONArray basicArray = new JSONArray(); //基础训练数组
    private JSONArray advancedArray = new JSONArray(); //进阶训练数组
    private JSONArray fixedArray = new JSONArray(); //巩固训练数组
    private boolean outDate = false;

    /**
     * Skips an empty array entirely so no blank header appears; otherwise it adds the title and
     * the child list in the same call, which keeps groupTitles and childItems index-aligned.
     */
    private void addGroup(JSONArray array, String groupName) {
        if (array.length() > 0) {
            tempItems = new ArrayList<>();
            groupTitles.add(groupName);
            for (int i = 0; i < array.length(); i++) {
                TaskHistoryItem item = new TaskHistoryItem();
                // A record counts as done when it has a WCSJ key at all, whatever its value; YDSX
                // 5 gives the label 第5天, and CJRQ is kept as the date passed on when the child is
                // clicked.
                item.setbRWWC(array.optJSONObject(i).has("WCSJ"));
                item.setsRWMC("第" + array.optJSONObject(i).optString("YDSX") + "天");
                item.setsYDRQ(array.optJSONObject(i).optString("CJRQ"));
                tempItems.add(item);
            }
            childItems.add(tempItems);
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(backClickListener);

        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(R.string.TJLS);

        expandableList = (ExpandableListView) findViewById(R.id.expandList);
        expandableList.setGroupIndicator(null);

        adapter = new TaskHistoryAdapter(TaskHistoryActivity.this, groupTitles, childItems);
        expandableList.setAdapter(adapter);

        // Runs after setAdapter so the reply's notifyDataSetChanged has an adapter to refresh.
        loadHistory();

        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                TaskHistoryItem item = (TaskHistoryItem) adapter.getChild(groupPosition, childPosition);
                Intent intent = new Intent(TaskHistoryActivity.this, VipExerciseActivity.class);
                intent.putExtra("IsRefresh", true);
                intent.putExtra("YDRQ", item.getsYDRQ());
                // With OutDate false, the caller gets the chosen date back through setResult;
                // otherwise a new VipExerciseActivity is started with the same extras. This screen
                // finishes in both cases.
                if (!outDate) {
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    startActivity(intent);
                }
                finish();
                return true;
            }
        });
    }

    /*
    * HTTP request VIP scheme history
    * */
    private void loadHistory() {
        DialogUtil.showProgressDialog(TaskHistoryActivity.this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        String param = "method=3820&guid=" + getGUID();
        SFAccessQueue.getInstance().setOnJsonCall(TaskHistoryActivity.this, param, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object response) {
                handleResponse(((JSONObject) response));
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DialogUtil.removeDialog(TaskHistoryActivity.this);
                toast(msg);
            }

            public void handleResponse(JSONObject object) {
                DialogUtil.removeDialog(TaskHistoryActivity.this);
                // The loop stops at once when the reply has no Value array. Records whose YDJD is
                // missing (optInt gives 0) or outside 1 to 3 are dropped.
                for (int i = 0; object.optJSONArray("Value") != null && i < object.optJSONArray("Value").length(); i++) {
                    if (object.optJSONArray("Value").optJSONObject(i).optInt("YDJD") == 1) {
                        basicArray.put(object.optJSONArray("Value").optJSONObject(i));
                    } else if (object.optJSONArray("Value").optJSONObject(i).optInt("YDJD") == 2) {
                        advancedArray.put(object.optJSONArray("Value").optJSONObject(i));
                    } else if (object.optJSONArray("Value").optJSONObject(i).optInt("YDJD") == 3) {
                        fixedArray.put(object.optJSONArray("Value").optJSONObject(i));
                    }
                }
                // The order of these three calls fixes the group order on screen: stage 1, then 2,
                // then 3.
                addGroup(basicArray, "基础训练");
                addGroup(advancedArray, "进阶训练");
                addGroup(fixedArray, "巩固训练");
                adapter.notifyDataSetChanged();
                // Opens only the first group, and only when at least one stage had records.
                if (!groupTitles.isEmpty()) {
                    expandableList.expandGroup(0);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(TaskHistoryActivity.this);
        // Read before initViews so the child click handler uses the right mode.
        outDate = getIntent().getBooleanExtra("OutDate", false);
        setContentView(R.layout.activity_task_history);
        if (StatusBarUtil.getSysType(TaskHistoryActivity.this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
        }
        initViews();
    }

    /**
     * OnBackButton_Click
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                Intent intent = getIntent();
                intent.putExtra("IsRefresh", false);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key returns the same IsRefresh false result as the title back button,
        // instead of finishing with no result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = getIntent();
            intent.putExtra("IsRefresh", false);
            setResult(Activity.RESULT_OK, intent);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
