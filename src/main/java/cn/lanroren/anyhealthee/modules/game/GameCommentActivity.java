/*
 * Lists the comments for the item whose id arrives in the "iBSID" intent extra, and lets the user
 * post new ones. Every request is a query-style string sent through SFAccessQueue: method 3115
 * fetches up to 10 rows from startRowIndex, and method 3116 submits a comment. loadComments sends
 * a fetch, and bindComments appends the rows parsed from "Value" to the comments list that backs
 * the adapter. A pull-down clears the list and fetches from row 0, a pull-up fetches from the
 * current list size, and a successful submit clears the list and reloads from row 0. bsid must be
 * read in onCreate before initViews builds the first request.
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
import cn.lanroren.anyhealthee.adapter.GameCommentAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.model.GameCommentItem;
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

public class GameCommentActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener {
    private EditText contentEdit;
    private ImageView backButton;
    private TextView titleView;
    private TextView emptyView;
    private Button consultButton;
    private ListView listView;
    private PullToRefreshView refreshView;
    private GameCommentAdapter adapter;
    /**
     * This holds the latest JSON result written by either network callback, and bindComments reads
     * it.
     */
    private JSONObject response;
    private int bsid;
    private String requestUrl;
    /**
     * The adapter is built over this same list instance, so rows appended or cleared here show up
     * after notifyDataSetChanged.
     */
    private List<GameCommentItem> comments = new ArrayList<>();
    /**
     * The first bind creates and attaches the adapter; later binds only notify it.
     */
    private boolean firstLoad = true;
    private InputMethodManager inputMethodManager = null;
    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The back button and the submit button share this handler.
            if(v.getId()==R.id.imgBack){
                finish();
            }else if(v.getId()==R.id.btnConsult){
                // Text is posted only when it is non-empty and shorter than 140 characters. The
                // entered text is appended to the request string as it is.
                if(!TextUtils.isEmpty(contentEdit.getText())) {
                    if(contentEdit.getText().length()<140) {
                        String data = "method=3116&guid=" + getGUID() + "&iBSID=" + bsid + "&sPLNR=" + contentEdit.getText();
                        submitComment(data);
                        //自动回收键盘
                        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        // The field is cleared as soon as the request is queued, before the server
                        // answers.
                        contentEdit.setText("");
                    }else{
                        toast("评论最多140个字");
                    }
                }else{
                    toast("信息不能为空");
                }
            }
        }
    };

    private void submitComment(String data) {
        SFAccessQueue.getInstance().setOnJsonCall(this,data,"",true,true,new ISFDataListener() {
            public void handleResponse(JSONObject result) {
                response=result;
                try {
                    // When Result is true, the list is emptied and the first page is reloaded so
                    // the new comment appears. When it is false, nothing else happens.
                    if(response.getBoolean("Result")){
                        if(!comments.isEmpty()){
                            comments.clear();
                            // The adapter is notified right after the clear so the list view stops
                            // showing rows that no longer exist.
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                        // Starting at row 0 with 10 rows gives the same first page that initViews
                        // requests.
                        requestUrl="method=3115&guid="+getGUID()+"&iBSID="+bsid+"&startRowIndex="+0+"&maximumRows="+10;
                        loadComments(requestUrl,true);
                    }
                } catch (JSONException e) {
                    toast(R.string.Load_Error);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                toast(errMsg);
            }

            @Override
            public void onSuccess(Object o) {
                handleResponse((JSONObject) o);
            }
        });
    }

    private void loadComments(String reqUrl,boolean ifRestart) {
        if (ifRestart) {
            // The blocking dialog appears only on a restart load. Both pull-to-refresh paths pass
            // false, so they show no dialog.
            DialogUtil.showProgressDialog(this, R.anim.progress_circular,
                    getResources().getString(R.string.Loading));
        }
        SFAccessQueue.getInstance().setOnJsonCall(this,reqUrl,"",true,true,new ISFDataListener() {
            public void handleResponse(JSONObject result) {
                // Both callbacks remove the dialog and finish the footer refresh, so neither stays
                // active when a request fails.
                DialogUtil.removeDialog(GameCommentActivity.this);
                refreshView.onFooterRefreshComplete();
                response=result;
                bindComments();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                DialogUtil.removeDialog(GameCommentActivity.this);
                refreshView.onFooterRefreshComplete();
                toast(errMsg);
            }

            @Override
            public void onSuccess(Object o) {
                handleResponse((JSONObject) o);
            }
        });
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);
        titleView = (TextView) findViewById(R.id.txtTitle);
        contentEdit = (EditText) findViewById(R.id.etContent);
        consultButton = (Button) findViewById(R.id.btnConsult);
        consultButton.setOnClickListener(clickListener);
        emptyView = (TextView) findViewById(R.id.tvEmpty);
        titleView.setText(getResources().getString(R.string.Comment));
        listView = (ListView) findViewById(R.id.lvRFGame);
        refreshView = (PullToRefreshView) findViewById(R.id.pullSports);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        requestUrl="method=3115&guid="+getGUID()+"&iBSID="+bsid+"&startRowIndex="+0+"&maximumRows="+10;
        loadComments(requestUrl,true);
    }

    private void bindComments() {
        try {
            // A missing "Value" key throws, which lands in the catch block and shows the load
            // error.
            JSONArray array = response.getJSONArray("Value");
            // An empty page leaves the list unchanged. If comments were already loaded, for
            // example 20 rows with a pull-up from row 20 returning nothing, the user is told
            // everything is loaded.
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    GameCommentItem commentItem=new GameCommentItem();
                    JSONObject tempObject=array.getJSONObject(i);
                    commentItem.setsPHOTO(tempObject.optString("PHOTO",""));
                    commentItem.setsKHNC(tempObject.optString("KHNC",""));
                    commentItem.setsPLNR(tempObject.optString("PLNR",""));
                    commentItem.setiPLID(tempObject.optInt("PLID",0));
                    commentItem.setiKHXB(tempObject.optInt("KHXB",1));
                    commentItem.setsPLSJ(tempObject.optString("PLSJ",""));
                    comments.add(commentItem);
                }
            } else {
                if (comments.size() > 0) {
                    toast(R.string.AllLoad);
                }
            }
            if (firstLoad) {
                adapter=new GameCommentAdapter(this,comments);
                // The empty view is set once, and the list view then shows it whenever the adapter
                // has no rows.
                listView.setEmptyView(emptyView);
                emptyView.setVisibility(View.VISIBLE);
                listView.setAdapter(adapter);
                firstLoad = false;
            } else {
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            toast(R.string.Load_Error);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        // The keyboard stays closed when the screen opens, and the window resizes instead of being
        // covered when the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//控制软键盘不弹出。
        setContentView(R.layout.activity_gamecomment);
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }
        // If the extra is absent, bsid defaults to 0.
        bsid=getIntent().getIntExtra("iBSID",0);
        initViews();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The request starts after one second. The footer completes when the response arrives,
        // in loadComments.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The next page starts at the count already held. With 10 comments loaded,
                // startRowIndex is 10 and rows 10 to 19 are requested.
                requestUrl="method=3115&guid="+getGUID()+"&iBSID="+bsid+"&startRowIndex="+comments.size()+"&maximumRows="+10;
                loadComments(requestUrl, false);
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The list is cleared before the request so the reload from row 0 replaces the old
                // rows instead of appending duplicates.
                if (!comments.isEmpty()) {
                    comments.clear();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                requestUrl="method=3115&guid="+getGUID()+"&iBSID="+bsid+"&startRowIndex="+0+"&maximumRows="+10;
                loadComments(requestUrl, false);
                // Unlike the footer, the header refresh is marked complete as soon as the request
                // is queued, not when the response arrives.
                refreshView.onHeaderRefreshComplete();
            }
        }, 1000);
    }

}
