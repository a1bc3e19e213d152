/*
 * Shows the comment thread for one game, identified by the iGPID intent extra, and lets the user
 * post new comments to it. onCreate reads gameId and then calls initViews, which wires the views
 * and requests the first page through requestComments. On a true Result the reply goes to
 * parseComments, which appends rows to the comments list that the adapter displays. Pulling the
 * footer asks for the next page, starting at the current list size. Pulling the header, or a
 * successful post made through sendComment, clears the list and reloads from row 0. Every request
 * overwrites the shared response and requestParams fields.
 */
package cn.lanroren.anyhealthee.modules.game;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.RGameCommentAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.model.RGameCommentItem;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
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

/**
 * 跑团群聊页面，加载并发表评论
 */
public class RGameCommentActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

    private TextView titleView, emptyView;
    private ImageView backImage;
    private EditText contentInput;
    private Button consultButton;
    private ListView commentList;
    private PullToRefreshView refreshView;

    private RGameCommentAdapter adapter;
    /**
     * Last JSON reply. Each callback stores it here before parseComments reads it.
     */
    private JSONObject response;
    /**
     * Backing list shared with the adapter. parseComments appends to it, refreshes clear it, and
     * its size is the offset for the next page.
     */
    private List<RGameCommentItem> comments = new ArrayList<>();
    /**
     * 0 when the launching intent carries no iGPID extra.
     */
    private int gameId;
    private String requestParams;
    private InputMethodManager inputMethodManager = null;

    /**
     * Sends the query string in params. The method argument is not read. The progress dialog shown
     * first is removed in both the result and the failure callback, so it cannot outlive the
     * request.
     */
    private void requestComments(String method, String params) {
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, params, "", true, true,
                new ISFDataListener() {
                    public void handleResult(JSONObject result) {
                        DialogUtil.removeDialog(RGameCommentActivity.this);
                        response = result;
                        try {
                            // A false Result leaves the list as it was and shows no message. A
                            // reply with no Result key makes getBoolean throw, which shows the
                            // load-error toast.
                            if (response.getBoolean("Result")) {
                                parseComments();
                            }
                        } catch (JSONException e) {
                            toast(R.string.Load_Error);
                        }

                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        DialogUtil.removeDialog(RGameCommentActivity.this);
                        toast(errorMsg);
                    }

                    @Override
                    public void onSuccess(Object object) {
                        // The queue hands back an Object, which is cast to JSONObject and passed
                        // to the same handler.
                        handleResult((JSONObject) object);
                    }
                });
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);
        titleView = (TextView) findViewById(R.id.txtTitle);
        emptyView = (TextView) findViewById(R.id.tvEmpty);
        consultButton = (Button) findViewById(R.id.btnConsult);
        contentInput = (EditText) findViewById(R.id.etContent);

        titleView.setText("群聊");
        commentList = (ListView) findViewById(R.id.lvRFGame);
        refreshView = (PullToRefreshView) findViewById(R.id.pullSports);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        consultButton.setOnClickListener(clickListener);

        adapter = new RGameCommentAdapter(this, comments);
        commentList.setEmptyView(emptyView);
        // After setEmptyView, the ListView shows or hides this view from the adapter's count. It
        // starts visible until the first page arrives.
        emptyView.setVisibility(View.VISIBLE);
        commentList.setAdapter(adapter);

        // The first page is startRowIndex 0 with maximumRows 10, which asks for rows 0 to 9.
        requestParams = "method=3231&guid=" + getGUID() +
                "&iGPID=" + this.gameId + "&startRowIndex=0&maximumRows=10";
        requestComments("3231", requestParams);
    }

    /**
     * Posts a comment without a progress dialog. On a true Result it rebuilds the list from row 0,
     * because parseComments only appends and would otherwise add rows the list already holds.
     */
    private void sendComment(String method, String params) {
        SFAccessQueue.getInstance().setOnJsonCall(this, params, "", true, true,
                new ISFDataListener() {
                    public void handleResult(JSONObject result) {
                        response = result;
                        try {
                            if (response.getBoolean("Result")) {
                                if (!comments.isEmpty()) {
                                    comments.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                requestParams = "method=3231&guid=" + getGUID() +
                                        "&iGPID=" + gameId + "&startRowIndex=0&maximumRows=10";
                                requestComments("3231", requestParams);
                            }
                        } catch (JSONException e) {
                            toast(R.string.Load_Error);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        toast(errorMsg);
                    }

                    @Override
                    public void onSuccess(Object object) {
                        handleResult((JSONObject) object);
                    }
                });
    }

    /**
     * Turns each element of the Value array into an RGameCommentItem, using "" or 0 for missing
     * keys, and refreshes the adapter once after the loop. When the array is empty and rows are
     * already shown, a footer pull has passed the end, so the all-loaded toast appears. When the
     * array is empty on an empty list, nothing is shown and the empty view stays. A missing Value
     * key throws and is only logged.
     */
    private void parseComments() {
        try {
            JSONArray ja = response.getJSONArray("Value");
            if (ja != null && ja.length() > 0) {
                for (int i = 0; i < ja.length(); i++) {
                    RGameCommentItem rgci = new RGameCommentItem();
                    JSONObject jb = ja.getJSONObject(i);
                    rgci.setsPHOTO(jb.optString("PHOTO", ""));
                    rgci.setsKHNC(jb.optString("KHNC", ""));
                    rgci.setsFTSJ(jb.optString("FTSJ", ""));
                    rgci.setiGTID(jb.optInt("GTID", 0));
                    rgci.setsZTNR(jb.optString("ZTNR", ""));
                    comments.add(rgci);
                }
                adapter.notifyDataSetChanged();
            } else {
                if (comments.size() > 0) {
                    toast(R.string.AllLoad);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.btnConsult) {
                if (!TextUtils.isEmpty(contentInput.getText())) {
                    // Only text of 1 to 139 characters is sent. A comment of exactly 140
                    // characters gets the length toast.
                    if (contentInput.getText().length() < 140) {
                        String params = "method=3232&guid=" + getGUID() +
                                "&iGPID=" + gameId + "&sZTNR=" + contentInput.getText();
                        sendComment("3232", params);
                        // Hides the keyboard once the post has been queued. The input is cleared
                        // at once, before the server replies.
                        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(
                                getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        contentInput.setText("");
                    } else {
                        toast("评论最多140个字");
                    }
                } else {
                    toast("信息不能为空");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        // ADJUST_RESIZE shrinks the layout so the input bar stays above the keyboard. STATE_HIDDEN
        // keeps the keyboard closed when the screen opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_rgamecomment);
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }
        // This must run before initViews, because initViews builds the first request from gameId.
        gameId = getIntent().getIntExtra("iGPID", 0);
        initViews();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Waits 1000 ms and then asks for the page that starts after the loaded rows. For example,
        // with 10 rows shown, startRowIndex=10 asks for rows 10 to 19. The pull indicator is
        // closed as soon as the request is queued, not when the reply arrives.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestParams = "method=3231&guid=" + getGUID() +
                        "&iGPID=" + gameId + "&startRowIndex=" + comments.size() + "&maximumRows=10";
                requestComments("3231", requestParams);
                refreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The list is cleared before reloading, because the first page is appended and
                // would otherwise duplicate the rows already shown.
                if (!comments.isEmpty()) {
                    comments.clear();
                    adapter.notifyDataSetChanged();
                }
                requestParams = "method=3231&guid=" + getGUID() +
                        "&iGPID=" + gameId + "&startRowIndex=0&maximumRows=10";
                requestComments("3231", requestParams);
                refreshView.onHeaderRefreshComplete();
            }
        }, 1000);
    }
}
