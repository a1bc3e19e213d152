/*
 * Shows one health Q&A thread and lets the user post replies to it. onCreate reads the question
 * id, status and history flag from the intent, builds the list, then requests the first page
 * (method 2025, iDataKey=0). Each page response appends the question header (first page only) and
 * its replies to the shared items list, and while HasNext is set it requests the next page with
 * the returned DataKey. A reply (method 2026) is appended locally once the server answers and sets
 * replied, which onSetResult returns under "result" with result code 2 when leaving; history
 * threads show an expiry popup instead of sending.
 */
package cn.lanroren.anyhealthee.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.HQASQuizAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.model.HQASQuizData;
import cn.lanroren.anyhealthee.model.HQASQuizDataItem;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类是用于显示健康问答的问题详情界面
 * 1、问题列表显示问题的详情；
 * 2、用户可直接回复问题；
 */
public class HQASQuizActivity extends BaseActivity {

    private TextView titleView;
    private EditText contentEdit;
    private Button consultButton;
    private ImageView backButton;
    private RelativeLayout quizLayout;

    private RecyclerView recyclerView;
    private HQASQuizAdapter adapter;

    /**
     * Read from the "WTID" extra (default 0) and sent as iWTID in every request.
     */
    private int questionId;
    /**
     * Read from the "WTZT" extra; initViews hides the reply bar when it equals 4.
     */
    private int quizStatus;
    /**
     * Most recently parsed page; its DataKey builds the next-page request.
     */
    private HQASQuizData quizData;
    /**
     * Scratch reference reassigned for every item built; the items list is what keeps each one.
     */
    private HQASQuizDataItem currentItem;

    /**
     * Shared by reference with the adapter, so both loaders append here and then notify it.
     */
    private ArrayList<HQASQuizDataItem> items = new ArrayList<>();
    /**
     * Holds the question header, added only on the first page and handed to the adapter.
     */
    private ArrayList<HQASQuizData> quizDataList = new ArrayList<>();

    private String requestUrl;

    /**
     * Set after a successful reply and reported to the caller through onSetResult.
     */
    private boolean replied = false;

    // 键盘管理器
    private InputMethodManager inputMethodManager = null;

    /**
     * Assigned only when a page's Value array is non-empty; otherwise the previous value stands.
     */
    private boolean hasNext = false;

    /**
     * From the "isHistory" extra; when true the send button shows the expiry popup instead of
     * posting.
     */
    private boolean isHistory = false;

    /**
     * Rebuilt by showExpiredDialog on every blocked send.
     */
    private View popupView = null;

    /**
     * Posts a reply and, on success, appends the text still in the edit box as a new item stamped
     * with the current local time; the response body is not read, and show only controls the
     * progress dialog.
     */
    private void sendRequest(String method,String url, boolean show) {
        if (show) {
            /* 显示加载对话框 */
            DialogUtil.showProgressDialog(HQASQuizActivity.this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        }

        SFAccessQueue.getInstance().setOnJsonCall(HQASQuizActivity.this, url, "", true, true, new ISFDataListener() {
            public void handleResult(JSONObject result) {
                /* 移除加载的对话框 */
                DialogUtil.removeDialog(HQASQuizActivity.this);

                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String time = format.format(new Date());

                    // The item is built from the edit box at callback time, so the box is cleared
                    // only afterwards.
                    currentItem = new HQASQuizDataItem();
                    currentItem.HFNR = contentEdit.getText().toString().trim();
                    currentItem.HFSJ = time;
                    currentItem.KHZW = true;

                    items.add(currentItem);
                    adapter.notifyDataSetChanged();
                    recyclerView.getLayoutManager().scrollToPosition(items.size());

                    contentEdit.setText("");

                    if (!replied) {
                        replied = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    toast(R.string.Load_Error);
                }
            }

            @Override
            public void onFailure(int statusCode, String errmsg) {
                /* 移除加载的对话框 */
                DialogUtil.removeDialog(HQASQuizActivity.this);
                // On failure the typed text stays in the box, so the user can send it again.
                toast(errmsg);
            }

            @Override
            public void onSuccess(Object data) {
                // handleResult is a plain helper of this listener; onSuccess casts the payload and
                // forwards it.
                handleResult((JSONObject) data);
            }
        });

    }

    /**
     * Loads one page of the thread; refresh false marks the first page, which also adds the
     * question header. Example: a first page with three replies and HasNext true gives items of
     * header plus 3, then requests iDataKey=DataKey with refresh true, appending without a header.
     */
    private void loadQuizList(String method,String url, boolean show, final boolean refresh) {
        if (show) {
            /* 显示加载对话框 */
            DialogUtil.showProgressDialog(HQASQuizActivity.this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        }

        SFAccessQueue.getInstance().setOnJsonCall(HQASQuizActivity.this, url, "", true, true, new ISFDataListener() {
            public void handleResult(JSONObject result) {
                /* 移除加载的对话框 */
                DialogUtil.removeDialog(HQASQuizActivity.this);

                try {
                    // A missing Value array throws JSONException, which lands in the catch below
                    // with a load-error toast.
                    if (result.getJSONArray("Value").length() > 0)
                        hasNext = result.getBoolean("HasNext");

                    Gson gson = new Gson();
                    // Gson maps the whole response, including the Value list and DataKey, onto one
                    // HQASQuizData.
                    quizData = gson.fromJson(result.toString(), HQASQuizData.class);

                    if (!refresh) {
                        currentItem = new HQASQuizDataItem();
                        currentItem.HFNR = quizData.TWNR;
                        currentItem.HFSJ = quizData.TWSJ;
                        currentItem.KHZW = true;

                        items.add(currentItem);

                        // Copies the header fields into a separate object for the adapter's
                        // quizDataList.
                        HQASQuizData data = new HQASQuizData();
                        data.TWSJ = quizData.TWSJ;
                        data.KHNC = quizData.KHNC;
                        data.TWNR = quizData.TWNR;
                        data.UPHOTO = quizData.UPHOTO;
                        data.WTZT = quizData.WTZT;
                        data.YHXM = quizData.YHXM;
                        data.DPHOTO = quizData.DPHOTO;

                        quizDataList.add(data);
                    }

                    for (int i = 0; i < quizData.Value.size(); i++) {
                        currentItem = new HQASQuizDataItem();
                        currentItem.HFNR = quizData.Value.get(i).HFNR;
                        currentItem.HFSJ = quizData.Value.get(i).HFSJ;
                        currentItem.KHZW = quizData.Value.get(i).KHZW;

                        items.add(currentItem);
                    }

                    // The next page is requested before this page is shown; each follow-up shows
                    // its own progress dialog.
                    if (hasNext) {
                        String nextPageUrl = "method=2025" +
                                "&guid=" + getGUID() + "&iVer="
                                + "2" + "&iWTID=" + questionId + "&iDataKey=" + quizData.DataKey + "";

                        loadQuizList("2025", nextPageUrl, true, true);
                    }

                    adapter.notifyDataSetChanged();
                    recyclerView.getLayoutManager().scrollToPosition(items.size());

                } catch (JSONException e) {
                    e.printStackTrace();
                    toast(R.string.Load_Error);
                }
            }

            @Override
            public void onFailure(int statusCode, String errmsg) {
                /* 移除加载的对话框 */
                DialogUtil.removeDialog(HQASQuizActivity.this);
                toast(errmsg);
            }

            @Override
            public void onSuccess(Object data) {
                handleResult((JSONObject) data);
            }
        });
    }

    /**
     * Wires the send and back controls; must run after initViews has found the views.
     */
    private void bindListeners() {
        consultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isHistory) {
                    // Only an empty box is refused; spaces pass this check and are trimmed when
                    // the reply is appended.
                    if (TextUtils.isEmpty(contentEdit.getText())) {
                        toast("问题描述不能为空");
                    } else {
                        requestUrl = "method=2026"
                                + "&guid=" + getGUID() + "&iVer="
                                + "2" + "&iWTID=" + questionId + "&sHFNR=" + contentEdit.getText();

                        sendRequest("2026", requestUrl, true);
                        // 隐藏键盘
                        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                } else {
                    // The popup is built fresh and then handed to DialogUtil to display.
                    showExpiredDialog();
                    DialogUtil.showFragment(popupView);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish so the caller sees whether a reply was sent.
                onSetResult();
                finish();
            }
        });
    }

    /**
     * Starts paging at iDataKey=0 with refresh false so the question header is added once.
     */
    private void loadFirstPage() {
        requestUrl = "method=2025" +
                "&guid=" + getGUID()
                + "&iVer="
                + "2" + "&iWTID=" + questionId + "&iDataKey=0";
        loadQuizList("2025", requestUrl, true, false);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.txtTitle);
        recyclerView = (RecyclerView) findViewById(R.id.lvRFMy);
        contentEdit = (EditText) findViewById(R.id.etContent);
        consultButton = (Button) findViewById(R.id.btnConsult);
        backButton = (ImageView) findViewById(R.id.imgBack);
        quizLayout = (RelativeLayout) findViewById(R.id.rlQuiz);

        titleView.setText(R.string.HQAS_quiz);

        // Status 4 removes the reply area entirely.
        if (quizStatus == 4) {
            quizLayout.setVisibility(View.GONE);
        }

        // The adapter receives the same list instances the loaders mutate, so notifyDataSetChanged
        // is enough to refresh it.
        adapter = new HQASQuizAdapter(HQASQuizActivity.this, items, quizDataList);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
    }

    /**
     * Inflates the expiry prompt; both its confirm button and its cancel image only remove the
     * popup.
     */
    private void showExpiredDialog() {
        popupView = LayoutInflater.from(HQASQuizActivity.this).inflate(R.layout.popupmenu_fhp_prompt, null);
        TextView titleTextView = (TextView) popupView.findViewById(R.id.tvTitle);
        TextView contentTextView = (TextView) popupView.findViewById(R.id.tvContent);
        ImageView imageView = (ImageView) popupView.findViewById(R.id.imgCancel);

        titleTextView.setTextSize(24);
        contentTextView.setTextSize(16);

        titleTextView.setText("您的VIP服务已过期！");
        contentTextView.setText("您的VIP服务已过期，无法向医生咨询，请立即续费！");

        Button button = (Button) popupView.findViewById(R.id.btnOK);
        button.setText("我知道了,去续费");

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogUtil.removeDialog(popupView);
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(popupView);
            }
        });
    }

    /**
     * Extras must be read before initViews, which checks quizStatus, and initViews must run before
     * loadFirstPage because the callback notifies the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        // Keeps the keyboard hidden on entry and resizes the window when it opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_hqasquiz);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(R.string.HQAS_quiz);

        questionId = getIntent().getIntExtra("WTID", 0);
        quizStatus = getIntent().getIntExtra("WTZT", 0);
        isHistory = getIntent().getBooleanExtra("isHistory", false);

        initViews();
        loadFirstPage();
        bindListeners();
    }

    /**
     * Any key sets the result first, then default handling runs (Back finishes the activity).
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        onSetResult();
        return super.onKeyDown(keyCode, event);
    }

    public void onSetResult() {
        Intent intent = new Intent();
        intent.putExtra("result", replied);
        // Result code 2 with the "result" flag telling whether at least one reply succeeded.
        setResult(2, intent);
    }

}
