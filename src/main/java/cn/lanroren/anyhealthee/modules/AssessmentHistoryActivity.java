/*
 * Lists past assessments of the type or types in the PGLB extra, ten at a time, in a
 * pull-to-refresh list. onResume clears the shared records list and loads the first page. Pulling
 * the footer appends the next page starting at the current row count, and pulling the header
 * clears the list and reloads from row 0. Each response row is flattened into a string map that
 * AssessmentHistoryAdapter displays, and tapping a complete row opens its result screen by intent
 * action.
 */
package cn.lanroren.anyhealthee.modules;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.AssessmentHistoryAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssessmentHistoryActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
    private ImageView backImage;
    private TextView titleText;
    private LinearLayout headerLayout;

    /**
     * May hold a comma-separated list of types. It is sent as given in iPGLB and cut to the first
     * type when a result is opened.
     */
    private String assessmentType = "";
    private PullToRefreshView refreshView;
    private ListView historyList;
    private TextView emptyText;
    private AssessmentHistoryAdapter historyAdapter;
    /**
     * The same list instance is handed to the adapter, so it is cleared and appended in place,
     * followed by notifyDataSetChanged, and never replaced.
     */
    private List<HashMap<String, String>> records;

    /**
     * Rows per request, sent as maximumRows.
     */
    private int pageSize = 10;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_assessmenthistory);

        setImmerseLayout(findViewById(R.id.relTitleLay));

        Intent intent = getIntent();

        assessmentType = intent.getStringExtra("PGLB");

        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);

        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(intent.getStringExtra("PGMC"));

        headerLayout = (LinearLayout) findViewById(R.id.lineHeader);

        historyList = (ListView) findViewById(R.id.lvAssessHistory);
        records = new ArrayList<>();
        historyAdapter = new AssessmentHistoryAdapter(this, records);
        historyList.setAdapter(historyAdapter);

        emptyText = (TextView) findViewById(R.id.txtLstempty);
        historyList.setEmptyView(emptyText);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //--已完成的记录跳转到对应的评估页面，否则提示未完成
                if(records.get(position).get("CLBZ").equals("3")){
                    Intent propose = new Intent();
                    propose.putExtra("PGID",records.get(position).get("LSID"));
                    // Only the first listed type picks the result screen. For example, "61,62"
                    // gives the action "cn.lanroren.anyhealthee.me.Assessment61".
                    propose.setAction("cn.lanroren.anyhealthee.me.Assessment"+(assessmentType.indexOf(",")==-1?assessmentType : assessmentType.substring(0,assessmentType.indexOf(","))));
                    startActivity(propose);
                }else{
                    // Incomplete records only show the unfinished notice; both buttons do nothing.
                    DialogUtil.showAlertDialog(AssessmentHistoryActivity.this, R.mipmap.ic_launcher, getString(R.string.Tip), getString(R.string.Assessment_UnComplete), true, true, false, new AlertDialogFragment.DialogOnClickListener() {
                        @Override
                        public void onPositiveClick() {

                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
                }

            }
        });
        refreshView = (PullToRefreshView) findViewById(R.id.RefreshView);
        refreshView.setOnFooterRefreshListener(this);
        refreshView.setOnHeaderRefreshListener(this);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // After a one second delay, the next page is requested from the current row count. With 20
        // rows shown, it sends startRowIndex=20&maximumRows=10. The refresh indicator is completed
        // right after the request is queued, not when the response arrives.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadHistory(historyAdapter.getCount());
                refreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing first makes the adapter count 0, so the reload starts at row 0.
                records.clear();
                historyAdapter.notifyDataSetChanged();
                loadHistory(historyAdapter.getCount());
                refreshView.onHeaderRefreshComplete();
            }
        }, 1000);

    }

    private void loadHistory(int dataIndex) {
        DialogUtil.showProgressDialog(AssessmentHistoryActivity.this, R.anim.progress_circular, getResources().getString(R.string.Loading));

        // startRowIndex is the offset of the first row to return, counted from 0.
        SFAccessQueue.getInstance().setOnJsonCall(this, "method=3313&iPGLB=" + assessmentType + "&startRowIndex=" + dataIndex + "&maximumRows=" + pageSize+"&guid="+getGUID(), "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object json) {
                handleHistory((JSONObject) json);
            }

            @Override
            public void onFailure(int intStatus, String strMsg) {
                DialogUtil.removeDialog(AssessmentHistoryActivity.this);
                toast(strMsg);
            }

            public void handleHistory(JSONObject json) {
                try {
                    JSONArray jsonArr = json.getJSONArray("Value");
                    // Rows are appended after the existing ones, so a footer load extends the
                    // list.
                    if (jsonArr != null && jsonArr.length() > 0) {
                        headerLayout.setVisibility(View.VISIBLE);
                        for (int i = 0; i < jsonArr.length(); i++) {
                            HashMap<String, String> item = new HashMap<>();
                            item.put("LSID", jsonArr.getJSONObject(i).getString("LSID"));
                            item.put("PGSJ", jsonArr.getJSONObject(i).getString("PGSJ"));
                            item.put("PGGY", jsonArr.getJSONObject(i).getString("PGGY"));
                            item.put("JGBZ", jsonArr.getJSONObject(i).getString("JGBZ"));
                            item.put("XCSJ", jsonArr.getJSONObject(i).getString("XCSJ"));
                            //CLBZ标识评估是否完整
                            item.put("CLBZ",String.valueOf(jsonArr.getJSONObject(i).getInt("CLBZ")));
                            records.add(item);
                        }
                    } else {
                        // An empty page after earlier pages keeps the column header; the header is
                        // hidden only when nothing has loaded at all.
                        if (historyAdapter.getCount() == 0) {
                            headerLayout.setVisibility(View.GONE);
                        }
                    }
                    historyAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // A row missing any expected field ends parsing of the page with Load_Error.
                    toast(R.string.Load_Error);
                } finally {
                    DialogUtil.removeDialog(AssessmentHistoryActivity.this);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to this screen. The first page is therefore
        // loaded here rather than in onCreate, and a record finished elsewhere appears on return.
        records.clear();
        historyAdapter.notifyDataSetChanged();
        loadHistory(0);
    }
}
