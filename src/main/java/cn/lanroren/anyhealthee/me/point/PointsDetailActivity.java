/*
 * Shows the user's points history in pages of 10 rows, plus the remaining balance, using two
 * server calls made in onCreate. Rows are appended to the items list. loadFirstPage resets
 * startRowIndex to 0 and clears items, and onFooterRefresh sets the offset to items.size().
 * loadData's callback parses the Value array and either builds the adapter for the first page or
 * refreshes it for later pages. Because startRowIndex can change while a request is in flight,
 * each request remembers the offset it was sent with, and its response is dropped if the offset
 * has moved since.
 */
package cn.lanroren.anyhealthee.me.point;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.PointsDetailAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.model.PointsDetailItem;
import cn.lanroren.anyhealthee.util.OtherUtil;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointsDetailActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

    private ImageView photoImage;
    private TextView remainingPointsView;
    private TextView pointsRuleView;
    private TextView titleView;
    private ImageView backImage;
    private PointsDetailAdapter adapter;
    private ListView detailListView;
    private TextView noDataView;

    /**
     * Offset of the page most recently requested; 0 means the next accepted response builds the
     * adapter instead of appending to it.
     */
    private int startRowIndex = 0;//开始索引
    private PullToRefreshView refreshView;

    private List<PointsDetailItem> items = new ArrayList<PointsDetailItem>();

    /**
     * Holds the latest page response; it must be set before parseResponse, which reads this field
     * rather than an argument.
     */
    private JSONObject response;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.imgBack) {
                finish();
            } else if (id == R.id.txtPointsrule) {
                gotoActivity(PointsRuleActivity.class);
            }
        }
    };

    /**
     * Copies four string fields of element i into a new item, using an empty string for any
     * missing field. An element that is not a JSON object is logged and skipped.
     */
    private void parseItem(int i, JSONArray array) {
        PointsDetailItem item = new PointsDetailItem();
        try {
            JSONObject obj = array.getJSONObject(i);
            item.setJFLX(obj.optString("JFLX_Text", ""));
            item.setJFSJ(obj.optString("JFSJ", ""));
            item.setJFSL(obj.optString("JFSL", ""));
            item.setLJJF(obj.optString("LJJF", ""));
            items.add(item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first page shows the progress dialog; both success and failure remove it and end
     * the footer spinner.
     */
    private void loadData(String action, String param, boolean isFirstPage) {

        // Captured so the callback can tell whether this page is still wanted. For example, a
        // footer pull sends offset 10, then a header refresh resets startRowIndex to 0, and the
        // late offset-10 response is dropped instead of being appended after the new first page.
        final int requestRowIndex = startRowIndex;
        if (isFirstPage) {
            DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        }
        SFAccessQueue.getInstance().setOnJsonCall(this, param, "", true, true, new ISFDataListener() {

            @Override
            public void onSuccess(Object object) {
                handleResponse((JSONObject) object);
            }

            @Override
            public void onFailure(int code, String info) {
                DialogUtil.removeDialog(PointsDetailActivity.this);
                refreshView.onFooterRefreshComplete();
                toast(getResources().getString(R.string.Load_Error) + ":" + info);
            }

            private void handleResponse(JSONObject object) {
                if (requestRowIndex != startRowIndex)
                    return;
                try {
                    response = object;
                    parseResponse();
                    // A first-page response builds the adapter or the empty view; later pages only
                    // notify the adapter that already exists.
                    if (startRowIndex == 0)
                        setupAdapter();
                    else
                        adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // Any exception ends here as a Load_Error toast, including a missing or
                    // non-array Value: optJSONArray returns null, and calling length() on it then
                    // throws.
                    e.printStackTrace();
                    toast(R.string.Load_Error);
                } finally {
                    DialogUtil.removeDialog(PointsDetailActivity.this);
                    refreshView.onFooterRefreshComplete();
                }
            }
        });
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(R.string.My_Points);
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);
        photoImage = (ImageView) findViewById(R.id.imgPhoto);
        remainingPointsView = (TextView) findViewById(R.id.txtRemainingPoints);
        pointsRuleView = (TextView) findViewById(R.id.txtPointsrule);
        pointsRuleView.setOnClickListener(clickListener);
        refreshView = (PullToRefreshView) findViewById(R.id.PointsDetailRefreshView);
        refreshView.setOnFooterRefreshListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        detailListView = (ListView) findViewById(R.id.lvPointsDetail);
        noDataView = (TextView) findViewById(R.id.txtNoData);

    }

    /**
     * Items are cleared before the request so old rows don't stay on screen; the adapter is
     * notified only if one was built earlier.
     */
    private void loadFirstPage() {
        startRowIndex = 0;
        if (!items.isEmpty()) {
            items.clear();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
        String action = "3161";
        // For the first page the query ends with startRowIndex=0&maximumRows=10.
        String param = "method=" + action + "&guid=" + getGUID() + "&startRowIndex="
                + startRowIndex + "&maximumRows=" + 10;
        loadData(action, param, true);
    }

    /**
     * Runs independently of paging; puts the response's Value string into the remaining-points
     * text, and shows Load_Error if Value is missing.
     */
    private void loadRemainingPoints() {

        String action = "3162";
        String param = "method=" + action + "&guid=" + getGUID();
        SFAccessQueue.getInstance().setOnJsonCall(this, param, "", true, true, new ISFDataListener() {

            @Override
            public void onSuccess(Object object) {
                handleResponse((JSONObject) object);
            }

            @Override
            public void onFailure(int code, String info) {
                toast(info);
            }

            private void handleResponse(JSONObject object) {
                try {
                    remainingPointsView.setText(object.getString("Value"));
                } catch (JSONException e) {
                    toast(R.string.Load_Error);
                }
            }
        });
    }

    private void parseResponse() {
        if (response != null) {
            JSONArray loadArray = response.optJSONArray("Value");
            // A full page of 10 rows means more may follow, so no toast appears; 1 to 9 rows or an
            // empty array mean the end, shown by the AllLoad toast. For example, 23 rows arrive as
            // pages of 10, 10 and 3, and AllLoad appears with the third page.
            if (loadArray.length() == 10) {
                for (int i = 0; i < 10; i++)
                    parseItem(i, loadArray);
            } else if (loadArray.length() > 0 && loadArray.length() < 10) {
                for (int i = 0; i < loadArray.length(); i++)
                    parseItem(i, loadArray);
                toast(R.string.AllLoad);
            } else if (loadArray.length() == 0) {
                toast(R.string.AllLoad);
            }

        }
    }

    /**
     * With no rows, noDataView becomes the list's empty view and is shown, and no adapter is
     * built.
     */
    private void setupAdapter() {
        if (!items.isEmpty()) {
            adapter = new PointsDetailAdapter(items, this);
            detailListView.setAdapter(adapter);
            noDataView.setVisibility(View.GONE);
        } else {
            detailListView.setEmptyView(noDataView);
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_pointsdetail);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        initViews();
        // The circular photo uses the photo value stored in the SFAnyhealthEE preferences, or an
        // empty string if none is stored.
        OtherUtil.setCirclePhoto(this, photoImage, getGUID(), new ShareUtil(this,
                "SFAnyhealthEE").getStringValue("photo", ""));

        loadRemainingPoints();
        loadFirstPage();
    }

    /**
     * The offset is the number of rows already held; after two full pages it is 20. The footer
     * spinner is dismissed when the response arrives, in loadData.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        startRowIndex = items.size();
        String action = "3161";
        String param = "method=" + action + "&guid=" + getGUID() + "&startRowIndex="
                + startRowIndex + "&maximumRows=" + 10;
        loadData(action, param, false);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // The reload waits 3000 ms on the view's handler, and the header spinner stops right after
        // the request is sent, not when its response arrives.
        refreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                loadFirstPage();
                refreshView.onHeaderRefreshComplete();
            }
        }, 3000);
    }
}
