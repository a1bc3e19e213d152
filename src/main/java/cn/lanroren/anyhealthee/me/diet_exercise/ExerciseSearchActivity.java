/*
 * Lists exercise items from the server, either by category or by a text query, pages more rows in
 * from the list footer, and lets the user log an amount of one item through a popup. The launch
 * extras "date" and "weight" are read in onCreate before initViews, because initViews passes the
 * weight to the adapter and starts the first load. Every list load goes through loadExercises,
 * which appends each reply to items and drops replies older than the latest full load; callers
 * that replace the list clear items first. A successful save sets dataChanged and adds the
 * returned points to totalScore, and onSetResult hands both back when the user leaves through the
 * back button or the back key.
 */
package cn.lanroren.anyhealthee.me.diet_exercise;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.ExerciseSearchAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.model.ExerciseSearchData;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFCircleImageView;
import cn.lanroren.control.SFHorizontalScrollView;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @Description:运动搜索页面
 */
public class ExerciseSearchActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

    /**
     * Popup for the most recently tapped row: showDietPopup builds it, the item click shows it,
     * and a successful save in getUrlAddData closes it.
     */
    private View popupView;
    private SFHorizontalScrollView dietScrollView;

    /**
     * Body weight from the launch intent, 60 if absent; it scales calories both in the adapter and
     * in the popup.
     */
    private Float weight;
    /**
     * quantityView and numView always show the same number, but the save handler tests
     * quantityView for zero and parses numView for the amount it sends.
     */
    private TextView quantityView;//运动数量
    private TextView calorieView;//消耗热量
    private TextView numView;//运动数量
    private TextView actionButton;//取消/搜索按钮
    private EditText searchEdit;//编辑搜索
    private ImageView backButton;
    private ImageView clearButton;
    private RelativeLayout searchLayout1;
    private RelativeLayout searchLayout2;
    private PullToRefreshView refreshView;
    private ListView listView;
    private ExerciseSearchAdapter adapter;
    /**
     * Backing list shared with the adapter; loads only append to it, so whoever replaces the list
     * must clear it before loading.
     */
    private ArrayList<ExerciseSearchData.ExerciseSearchDataInfo> items = new ArrayList<ExerciseSearchData.ExerciseSearchDataInfo>();
    private ExerciseSearchData searchData;
    /**
     * Calories per unit of the item in the open popup, per unit of body weight; the scroll-stop
     * callback reads it.
     */
    private float caloriePerUnit;
    /**
     * Record date from the launch intent, sent with every save.
     */
    private String date;
    /**
     * dataChanged and totalScore build up across saves and are returned to the caller by
     * onSetResult.
     */
    private boolean dataChanged = false;
    private int totalScore;// 返回积分结果
    /**
     * Current category, 1 to 3, mirroring the bottom radio group; used for category loads and
     * footer paging.
     */
    private int bottomType = 1;
    /**
     * True while the list shows text-query results, so footer paging repeats the query instead of
     * the category.
     */
    private boolean searching = false;
    /**
     * Number of the latest full load; replies tagged with an older number are discarded.
     */
    private int loadSeq = 0;

    /**
     * @param params
     * @param isShowProgress
     * @Description:加载运动项目
     */
    private void loadExercises(String params, boolean isShowProgress) {
        // A full load takes a new number, while a footer page reuses the current one, so a page
        // reply is still accepted unless a full load has started since. Example: loadSeq is 3 and
        // a tab switch makes it 4, so a late reply tagged 3 is dropped in handleResult.
        final int seq = isShowProgress ? ++loadSeq : loadSeq;
        if (isShowProgress)
            DialogUtil.showProgressDialog(ExerciseSearchActivity.this, R.anim.progress_circular, this.getResources().getString(R.string.Loading));

        SFAccessQueue.getInstance().setOnJsonCall(ExerciseSearchActivity.this, params, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object value) {
                handleResult((JSONObject) value);
            }

            @Override
            public void onFailure(int ecode, String etxt) {
                DialogUtil.removeDialog(ExerciseSearchActivity.this);
                refreshView.onFooterRefreshComplete();
                toast(etxt);
            }

            public void handleResult(JSONObject obj) {
                // A stale reply returns here before touching the dialog, the footer or items, so
                // it cannot mix old rows into a list that was already cleared.
                if (seq != loadSeq) return;
                DialogUtil.removeDialog(ExerciseSearchActivity.this);
                refreshView.onFooterRefreshComplete();
                Gson gson = new Gson();
                searchData = gson.fromJson(obj.toString(), ExerciseSearchData.class);
                // Rows are appended, not substituted; this is how paging extends the list, and why
                // full loads clear items beforehand.
                items.addAll(searchData.Value);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.imgBack);
        clearButton = (ImageView) findViewById(R.id.imgClearSearchIcon);
        //标题
        TextView titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText("运动");

        actionButton = (TextView) findViewById(R.id.txtBtn);
        TextView emptyView = (TextView) findViewById(R.id.txtlvempty);
        searchEdit = (EditText) findViewById(R.id.etSearch);
        //搜索按钮
        searchLayout1 = (RelativeLayout) findViewById(R.id.rlSearch1);
        searchLayout2 = (RelativeLayout) findViewById(R.id.rlSearch2);
        refreshView = (PullToRefreshView) findViewById(R.id.pullSports);
        listView = (ListView) findViewById(R.id.lvRFExercise);
        //添加底部按钮选中事件
        RadioGroup rg = (RadioGroup) findViewById(R.id.bottomRg);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A tab switch resets the search state and empties the list before the new
                // category loads.
                items.clear();
                searching = false;
                searchEdit.setText("");
                clearButton.setVisibility(View.GONE);
                actionButton.setText(getResources().getString(R.string.Cancel));
                // Any other checked id leaves bottomType unchanged, so the previous category is
                // reloaded.
                if (checkedId == R.id.rb_YY) {
                    bottomType = 1;
                } else if (checkedId == R.id.rb_WY) {
                    bottomType = 2;
                } else if (checkedId == R.id.rb_LS) {
                    bottomType = 3;
                }
                String params = "method=2101&guid=" + getGUID() + "&iVer=2&iYDZL=" + bottomType;
                loadExercises(params, true);
            }
        });

        // The adapter has to exist before the first load below, because handleResult notifies it;
        // weight must already be read by this point.
        adapter = new ExerciseSearchAdapter(this, items, weight);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        //加载第一类运动项目
        String params = "method=2101&guid=" + getGUID() + "&iVer=2&iYDZL=" + 1;
        loadExercises(params, true);
    }

    /**
     * @Description:弹出运动记录
     */
    private void showDietPopup(final int position) {
        popupView = LayoutInflater.from(getBaseContext()).inflate(R.layout.popupwindow_exercise, null);
        dietScrollView = (SFHorizontalScrollView) popupView.findViewById(R.id.diet_scroll);
        ImageView tvClose = (ImageView) popupView.findViewById(R.id.ivClose);
        SFCircleImageView dietPic = (SFCircleImageView) popupView.findViewById(R.id.imgMID);
        TextView dietName = (TextView) popupView.findViewById(R.id.tvDietName);
        quantityView = (TextView) popupView.findViewById(R.id.tvSSSL);
        calorieView = (TextView) popupView.findViewById(R.id.tvSSRL);
        TextView cancle = (TextView) popupView.findViewById(R.id.tvCancel);
        TextView save = (TextView) popupView.findViewById(R.id.tvSave);
        numView = (TextView) popupView.findViewById(R.id.tvNum);
        TextView danwei = (TextView) popupView.findViewById(R.id.tvYDDW);
        TextView minDanwei = (TextView) popupView.findViewById(R.id.tvSSDW);

        cancle.setText("取消");
        //运动图片
        Glide.with(getApplicationContext()).load(Constant.Media_URL + "?id=" + items.get(position).ICON).asBitmap().into(dietPic);
        //运动名称
        dietName.setText(items.get(position).YDMC);
        //数量单位
        danwei.setText(items.get(position).SLDW);
        //热量单位
        minDanwei.setText("  " + "大卡");
        //运动数量
        numView.setText("0");
        quantityView.setText("0");
        calorieView.setText("0");

        // Saved for the scroll-stop callback, which has no other way to reach the tapped row.
        caloriePerUnit = items.get(position).DWRL;
        //关闭弹窗事件
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(popupView);
            }
        });
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(popupView);
            }
        });

        //滑动监听
        dietScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a finger release starts the scroller task that reports where scrolling
                // stops; returning false leaves the touch to the scroll view itself.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dietScrollView.startScrollerTask();
                }
                return false;
            }
        });
        //滑动停止回调
        dietScrollView.setOnScrollStopListner(new SFHorizontalScrollView.OnScrollStopListner() {

            @Override
            public void onScrollChange(int scrollX) {
                String quantityText;
                if (scrollX == 0) {
                    numView.setText("0");
                    quantityView.setText("0");
                    calorieView.setText("0");
                } else {
                    // The stop offset is converted from pixels to dp, and every 5 dp is one unit;
                    // for example 100 dp gives a quantity of 20, and 4 dp gives 0.
                    int p = SFMobileUtil.px2dip(ExerciseSearchActivity.this, scrollX);
                    quantityText = String.valueOf(p / 5);
                    numView.setText(quantityText);
                    quantityView.setText(quantityText);
                    //运动热量
                    float fj = Integer.valueOf(quantityText) * caloriePerUnit * ExerciseSearchActivity.this.weight;
                    BigDecimal b = new BigDecimal(fj);
                    // Rounded half up to a whole number, so 91.5 shows as 92.
                    calorieView.setText(String.valueOf(b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue()));
                }
            }
        });

        //保存
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero quantity is refused with a prompt instead of being sent.
                if (quantityView.getText().equals(String.valueOf(0))) {
                    toast("请输入参数");
                } else {
                    int timeLong = Integer.parseInt(numView.getText().toString());
                    // Save request method 2103 carries the date, the tapped row's YDID and the
                    // quantity.
                    String params = "method=2103&guid=" + getGUID() + "&iVer=2&dtYDRQ=" + date + "&iYDID=" + items.get(position).YDID + "&iYDSL=" + timeLong;
                    getUrlAddData(params);
                }
            }
        });
    }

    private void bindListeners() {
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

        //返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result has to be set before finish so the caller receives it.
                onSetResult();
                finish();
            }
        });

        //显示搜索框
        searchLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the tappable search bar for the editable field and focuses it.
                searchLayout2.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                searchLayout1.setVisibility(View.GONE);
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
            }
        });
        //搜索
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SFMobileUtil.closeKeyboard(ExerciseSearchActivity.this);
                String params;
                // The button label picks the action: "Seach" runs the text query, while any other
                // label cancels search and reloads the current category.
                if (actionButton.getText().equals(getResources().getString(R.string.Seach))) {
                    searching = true;
                    items.clear();
                    params = "method=2101&guid=" + getGUID() + "&iVer=2&sQuery=" + searchEdit.getText().toString();
                } else {
                    searchLayout2.setVisibility(View.GONE);
                    actionButton.setVisibility(View.GONE);
                    searchLayout1.setVisibility(View.VISIBLE);
                    searching = false;
                    items.clear();
                    params = "method=2101&guid=" + getGUID() + "&iVer=2&iYDZL=" + bottomType;
                }
                loadExercises(params, true);
            }
        });
        //搜索内容监听
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            //文字改变之后执行，
            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the label in step with the field: an empty field offers Cancel, a
                // non-empty one offers search.
                if (TextUtils.isEmpty(s.toString())) {
                    clearButton.setVisibility(View.GONE);
                    actionButton.setText(getString(R.string.Cancel));
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    actionButton.setText(getString(R.string.Seach));
                }
            }

        });
        //清除搜索内容
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the field without reloading; the list stays as it was until the button
                // is pressed.
                searchEdit.setText("");
                clearButton.setVisibility(View.GONE);
                actionButton.setText(getResources().getString(R.string.Cancel));
            }
        });
        //运动点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SFMobileUtil.closeKeyboard(ExerciseSearchActivity.this);
                // showDietPopup must run first, because it assigns the popupView that showFragment
                // then displays.
                showDietPopup(position);
                DialogUtil.showFragment(popupView);
            }

        });

    }

    /**
     * 添加运动记录
     *
     * @param params url
     */
    public void getUrlAddData(String params) {
        // Unlike list loads, a save carries no sequence check; each reply closes the progress
        // dialog and the popup.
        DialogUtil.showProgressDialog(ExerciseSearchActivity.this, R.anim.progress_circular, this.getResources().getString(R.string.Loading));

        SFAccessQueue.getInstance().setOnJsonCall(ExerciseSearchActivity.this, params, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object value) {
                handleResult((JSONObject) value);
            }

            @Override
            public void onFailure(int ecode, String etxt) {
                DialogUtil.removeDialog(ExerciseSearchActivity.this);
                toast(etxt);
            }

            public void handleResult(JSONObject obj) {
                DialogUtil.removeDialog(ExerciseSearchActivity.this);
                toast("添加成功，您可以继续添加记录");
                // 关闭弹窗
                DialogUtil.removeDialog(popupView);
                dataChanged = true;
                // Adds this save's returned points (JFSL, 0 if absent) to the running total.
                totalScore += obj.optInt("JFSL");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_search);
        // The transparent, light status bar is applied only when getSysType reports a nonzero
        // type.
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }
        // Both extras are read before initViews, which uses weight for the adapter and starts
        // loading.
        date = getIntent().getStringExtra("date");
        weight = getIntent().getFloatExtra("weight", 60f);
        initViews();
        bindListeners();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {

    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The page request is posted after a 1000 ms delay.
        refreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The row count serves as the paging offset; with 20 rows loaded, the next page is
                // requested from row 20.
                int startRowIndex = adapter.getCount();
                String params;
                // A query page reads the field's current text, so the query is repeated from the
                // search box.
                if (searching) {
                    params = "method=2101&guid=" + getGUID() + "&iVer=2&sQuery=" + searchEdit.getText().toString() + "&startRowIndex=" + startRowIndex;
                } else {
                    params = "method=2101&guid=" + getGUID() + "&iVer=2&iYDZL=" + bottomType + "&startRowIndex=" + startRowIndex;
                }
                // No progress dialog while paging. The footer completes when the reply arrives,
                // in loadExercises.
                loadExercises(params, false);
            }
        }, 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same path as the back button, returning the result before
        // finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onSetResult();
            finish();
            return true;
        }
        // Other keys reach super, which decides whether the event is handled.
        return super.onKeyDown(keyCode, event);
    }

    public void onSetResult() {
        // The launch intent itself is reused as the result data, with the refresh flag and point
        // total added.
        Intent intent = getIntent();
        intent.putExtra("isRefresh", dataChanged);
        intent.putExtra("JFSL", totalScore);
        setResult(RESULT_OK, intent);
    }

}
