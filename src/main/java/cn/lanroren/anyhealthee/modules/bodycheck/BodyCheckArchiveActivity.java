/*
 * Lists the user's archived body check reports page by page and lets them ask for a report
 * reading. onCreate wires the list to a shared records list and starts two server calls:
 * loadRecords appends the next page, and loadPendingCount shows a tip when reports are still being
 * archived. Tapping a report opens its detail page in a web view. The ask-for button checks the
 * reading status with checkAskForStatus, then either confirms through confirmReadAndAge or opens
 * BodyCheckAskForActivity. Pulling the footer loads another page.
 */
package cn.lanroren.anyhealthee.modules.bodycheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.BCheckAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.anyhealthee.web.BCWebViewActivity;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFUrlUtil;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BodyCheckArchiveActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

    private ImageView backButton;
    private TextView titleText;
    private LinearLayout emptyLayout;
    private ListView recordListView;
    /**
     * Backing list of the adapter, where each map holds IconID, ID, Name, Time and BGLY strings;
     * its size is the start row of the next page, so items are only ever appended.
     */
    private List<HashMap<String, String>> records;
    private BCheckAdapter recordAdapter;
    private PullToRefreshView refreshView;
    private ImageView closeTipButton;
    private FrameLayout tipLayout;
    private TextView tipText;
    private Button askForButton;

    /**
     * Number of rows asked for per page.
     */
    private final int pageSize = 10;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
                return;
            } else if (v.getId() == R.id.imgCloseTip) {
                tipLayout.setVisibility(View.GONE);
                return;
            } else if (v.getId() == R.id.btnAskFor) {
                // Checks only the rows loaded so far, so the request is refused until at least one
                // report has loaded.
                if (records.size() == 0) {
                    toast("没有可以解读的体检报告");
                    return;
                }
                checkAskForStatus();
            }
        }
    };

    /**
     * 检测年龄PG61解读状态
     */
    private void checkAskForStatus() {
        String strUrl = "method=3336&guid=" + getGUID();
        SFAccessQueue.getInstance().setOnJsonCall(this, strUrl, "", true, true, new ISFDataListener() {
            public void handleResult(JSONObject jResult) {
                try {
                    // The reply must hold a PG61 object with a boolean Result; a missing key
                    // throws JSONException, which is only logged, so nothing changes on screen.
                    JSONObject pg61 = jResult.getJSONObject("PG61");
                    // Result true goes straight to confirmation; otherwise the ask-for screen
                    // receives the raw PG61 JSON and FWLB=2.
                    if (pg61.getBoolean("Result")) {
                        confirmReadAndAge();
                        return;
                    }
                    Intent intent = new Intent(BodyCheckArchiveActivity.this, BodyCheckAskForActivity.class);
                    intent.putExtra("PG61", pg61.toString());
                    intent.putExtra("FWLB", 2);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String desc) {
                toast(desc);
            }

            @Override
            public void onSuccess(Object object) {
                handleResult((JSONObject) object);
            }
        });
    }

    /**
     * 确认解读年龄
     */
    private void confirmReadAndAge() {
        // Sends bPG61=true; on success the reading screen opens and this one closes, so back does
        // not return here.
        String strUrl = "method=3337&bPG61=true&guid=" + getGUID();
        SFAccessQueue.getInstance().setOnJsonCall(this, strUrl, "", true, true, new ISFDataListener() {
            public void handleResult(JSONObject jResult) {
                toast(R.string.BodyCheck_AskFor_ReadAndAge_Success);
                gotoActivity(BodyCheckReadActivity.class);
                finish();
            }

            @Override
            public void onFailure(int code, String desc) {
                toast(desc);
            }

            @Override
            public void onSuccess(Object object) {
                handleResult((JSONObject) object);
            }
        });
    }

    /**
     * 加载记录
     */
    private void loadRecords() {
        DialogUtil.showProgressDialog(this    ,R.anim.progress_circular,getResources().getString(R.string.Loading));
        // Paging by offset: with 10 rows loaded, the next call asks for startRowIndex=10 and
        // maximumRows=10, that is rows 10 to 19; an empty Value array adds nothing.
        String strUrl = "method=2086&startRowIndex=" + records.size() + "&maximumRows="+pageSize+"&guid=" + getGUID();
        SFAccessQueue.getInstance().setOnJsonCall(this, strUrl, "", true, true, new ISFDataListener() {
            public void handleResult(JSONObject jResult) {
                // The progress dialog is removed in both the success and failure paths, so it does
                // not remain after the call ends.
                DialogUtil.removeDialog(BodyCheckArchiveActivity.this);

                try {
                    JSONArray jArray = jResult.getJSONArray("Value");
                    if (jArray != null && jArray.length() > 0) {
                        for (int i=0;i<jArray.length();i++) {
                            JSONObject jObj = jArray.getJSONObject(i);

                            HashMap<String, String> item = new HashMap<String, String>();
                            // Every row gets the same file icon, stored as its resource id in
                            // string form.
                            item.put("IconID", String.valueOf(R.mipmap.mr_file));
                            item.put("ID", jObj.getString("TJID"));
                            item.put("Name", jObj.getString("BGMC"));
                            item.put("Time", jObj.getString("BGRQ"));
                            // BGLY is optional and becomes an empty string when absent; TJID, BGMC
                            // and BGRQ are required, and a missing one stops the loop while rows
                            // parsed before it are kept.
                            item.put("BGLY", jObj.optString("BGLY", ""));
                            records.add(item);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a parse error, so rows added before the error still show.
                recordAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String desc) {
                DialogUtil.removeDialog(BodyCheckArchiveActivity.this);

                toast(desc);
            }

            @Override
            public void onSuccess(Object object) {
                handleResult((JSONObject) object);
            }
        });
    }

    /**
     * 加载待归档的记录数
     */
    private void loadPendingCount() {
        // maximumRows=0 asks only for a count, and only RowCount is read from the reply.
        String strUrl = "method=3331&iCLJG=2,3&startRowIndex=0&maximumRows=0&guid=" + getGUID();
        SFAccessQueue.getInstance().setOnJsonCall(this, strUrl, "", true, true, new ISFDataListener() {
            public void handleResult(JSONObject jResult) {
                try {
                    int count = jResult.getInt("RowCount");
                    // With pending reports the empty view is detached and hidden, so an empty list
                    // shows the tip instead of the empty message.
                    if (count > 0) {
                        tipLayout.setVisibility(View.VISIBLE);
                        tipText.setText("您有"+jResult.getString("RowCount")+"份体检报告正在归档中，预计将在提交归档后2个工作日内完成，请耐心等待！");
                        recordListView.setEmptyView(null);
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        tipLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String desc) {
                toast(desc);
            }

            @Override
            public void onSuccess(Object object) {
                handleResult((JSONObject) object);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_bodycheckarchive);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.BodyCheck_Archive_title);

        records = new ArrayList<HashMap<String, String>>();
        recordAdapter = new BCheckAdapter(this, records);
        recordListView = (ListView) findViewById(R.id.lvBC);
        recordListView.setAdapter(recordAdapter);
        recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BodyCheckArchiveActivity.this, BCWebViewActivity.class);
                // The detail URL is built from the tapped row's ID and passed through SFUrlUtil
                // together with the user's guid.
                intent.putExtra("url", SFUrlUtil.DisposeURLParam("url=~/MT/HF/BodyCheckDetail.aspx&param=TJID="+records.get(position).get("ID"), getGUID()));
                startActivity(intent);
            }
        });

        emptyLayout = (LinearLayout) findViewById(R.id.lLayoutempty);
        recordListView.setEmptyView(emptyLayout);

        refreshView = (PullToRefreshView) findViewById(R.id.RefreshView);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        closeTipButton = (ImageView) findViewById(R.id.imgCloseTip);
        closeTipButton.setOnClickListener(clickListener);
        tipLayout = (FrameLayout) findViewById(R.id.fLayoutTip);
        tipText = (TextView) findViewById(R.id.txtTip);
        askForButton = (Button) findViewById(R.id.btnAskFor);
        askForButton.setOnClickListener(clickListener);

        // Both calls start together and are independent of each other, so their callbacks can
        // arrive in either order.
        loadRecords();
        loadPendingCount();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // After a one-second delay the next page is requested, and the footer is marked complete
        // right after the request starts rather than when its data returns.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadRecords();

                refreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshView.onHeaderRefreshComplete();
    }
}
