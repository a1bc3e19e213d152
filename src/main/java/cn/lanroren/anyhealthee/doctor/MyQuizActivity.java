/*
 * Form for posting a new question: the user picks a category from a popup list unless the caller
 * preset "PDID", writes a description, and submits it with method 2022. onCreate builds the popup
 * list, then reads extras and finds views, then binds listeners, which use that list. Submit
 * requires a chosen category (the label no longer shows the placeholder) and a description of at
 * least 10 units, counting each CJK ideograph as 2. On server success it sets resultOk, returns it
 * with result code 1 and finishes.
 */
package cn.lanroren.anyhealthee.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.MyQuizAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.DividerListItemDecoration;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 该类为我要提问界面，该界面有如下功能：
 * 1、用户可选择问题的类型；
 * 2、用户还可填写问题的描述。
 */
public class MyQuizActivity extends BaseActivity {

    private TextView titleView;
    /**
     * Its text doubles as selection state: submit compares it to the placeholder string.
     */
    private TextView dropContentView;
    private Button submitButton;
    private ImageView backButton;
    private EditText contentEdit;

    private RelativeLayout dropDownLayout;
    private RecyclerView dropDownList;
    private MyQuizAdapter typeAdapter;
    /**
     * Created lazily on the first tap of the dropdown area.
     */
    private PopupWindow dropDownPopup;
    private List<String> typeNames;

    private boolean resultOk = false;

    /**
     * From the "DID" extra; sent as sDID only when present.
     */
    private String categoryId;
    /**
     * 1 for healthy, 2 for nutrition, 0 when nothing is chosen; sent as iPDID.
     */
    private int parentCategoryId;

    /**
     * On any server success it toasts, sets resultOk, returns the result and closes; the response
     * content is not inspected.
     */
    private void sendRequest(String method,String url, boolean show) {
        if (show) {
            /* 显示加载对话框 */
            DialogUtil.showProgressDialog(MyQuizActivity.this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        }

        SFAccessQueue.getInstance().setOnJsonCall(MyQuizActivity.this, url, "", true, true, new ISFDataListener() {
            public void handleResult(JSONObject result) {
                /* 移除加载的对话框 */
                DialogUtil.removeDialog(MyQuizActivity.this);

                try {
                    toast("提交成功");

                    if (!resultOk) {
                        resultOk = true;
                    }

                    onSetResult();
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                    toast(R.string.Load_Error);
                }
            }

            @Override
            public void onFailure(int statusCode, String errmsg) {
                /* 移除加载的对话框 */
                DialogUtil.removeDialog(MyQuizActivity.this);
                // A failure leaves the form open with its input intact.
                toast(errmsg);
            }

            @Override
            public void onSuccess(Object data) {
                handleResult((JSONObject) data);
            }
        });

    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.txtTitle);
        dropContentView = (TextView) findViewById(R.id.tvDropContent);
        dropDownLayout = (RelativeLayout) findViewById(R.id.rlDropDown);
        backButton = (ImageView) findViewById(R.id.imgBack);
        submitButton = (Button) findViewById(R.id.btnQuiz);
        contentEdit = (EditText) findViewById(R.id.etAskContent);
        titleView.setText(R.string.HQAS_quiz);

        categoryId = getIntent().getStringExtra("DID");
        parentCategoryId = getIntent().getIntExtra("PDID", 0);

        // A preset category labels the dropdown, and the touch listener returning true consumes
        // every touch so the click listener never opens the list; a PDID other than 1 or 2 blocks
        // the touches without setting the label.
        if (parentCategoryId != 0) {
            if (parentCategoryId == 2) {
                dropContentView.setText(R.string.HQAS_Nutrition_Question);
                dropContentView.setTextColor(ContextCompat.getColor(this, R.color.font_Black));
            } else if (parentCategoryId == 1) {
                dropContentView.setText(R.string.HQAS_Healthy_Question);
                dropContentView.setTextColor(ContextCompat.getColor(this, R.color.font_Black));
            }

            dropDownLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    private void bindListeners() {
        // This path finishes without calling onSetResult.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // First tap creates and shows the popup; a tap while it is showing dismisses it; any other
        // tap shows it again.
        dropDownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 创建下拉列表显示框
                if (dropDownPopup == null) {
                    dropDownPopup = new PopupWindow(MyQuizActivity.this);
                    dropDownPopup.setContentView(dropDownList);
                    // Width is taken from the layout at the first tap and not updated later.
                    dropDownPopup.setWidth(dropDownLayout.getWidth());
                    dropDownPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    dropDownPopup.setOutsideTouchable(true);
                    dropDownPopup.setFocusable(true);
                    dropDownPopup.setTouchable(true);
                } else if (dropDownPopup != null && dropDownPopup.isShowing()) {
                    dropDownPopup.dismiss();
                    return;
                }

                dropDownPopup.showAsDropDown(dropDownLayout);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean tag = true;

                if (dropContentView.getText().equals(getResources().getString(R.string.HQAS_My_ask_select))) {
                    tag = false;
                    toast(R.string.HQAS_My_ask_describe);

                } else {
                    // A raw length of 10 or more passes at once; shorter text is re-counted with
                    // weights. Example: five Chinese characters count 10 and pass, while "abc"
                    // counts 3 and is refused.
                    if (contentEdit.getText().length() < 10) {
                        String content = contentEdit.getText().toString();

                        // 汉字按两个字符计算长度
                        int strlength = 0;
                        for (int i = 0; i < contentEdit.getText().length(); i++) {
                            int next = i + 1;
                            String temp = content.substring(i, next);
                            // Matches a single character in the CJK unified ideograph range.
                            if (Pattern.compile("[\u4e00-\u9fa5]").matcher(temp).matches())
                                strlength += 2;
                            else
                                strlength += 1;
                        }

                        if (strlength < 10) {
                            tag = false;

                            toast(R.string.HQAS_My_ask_describecont);
                        }
                    }

                }

                if (tag) {
                    String params = "";

                    // sDID is added only when the caller supplied a DID.
                    if (categoryId != null) {
                        params = "method=2022"
                                + "&guid=" + getGUID() + "&iVer="
                                + "2" + "&iPDID=" + parentCategoryId + "&sDID=" + categoryId;
                    } else {
                        params = "method=2022"
                                + "&guid=" + getGUID() + "&iVer="
                                + "2" + "&iPDID=" + parentCategoryId;
                    }


                    // The description goes last as sTWNR.
                    String requestUrl = params + "&sTWNR=" + contentEdit.getText();
                    sendRequest("2022", requestUrl, true);
                }
            }
        });

    }

    /**
     * Builds the RecyclerView used as popup content; it must exist before the dropdown click
     * creates the popup.
     */
    private void setupDropDown() {
        typeNames = new ArrayList<>();
        typeNames.add(getResources().getString(R.string.HQAS_Healthy_Question));
        typeNames.add(getResources().getString(R.string.HQAS_Nutrition_Question));

        dropDownList = new RecyclerView(this);
        if (typeAdapter == null) {
            typeAdapter = new MyQuizAdapter(this, typeNames);
            dropDownList.setAdapter(typeAdapter);
            dropDownList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            dropDownList.addItemDecoration(new DividerListItemDecoration(this, 1));
        } else {
            typeAdapter.notifyDataSetChanged();
        }

        // Position 0 maps to category 1 and any other position to 2, matching the order names were
        // added above.
        typeAdapter.setOnItemClickListener(new MyQuizAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View v, int position) {
                if (position == 0) {
                    parentCategoryId = 1;
                } else {
                    parentCategoryId = 2;
                }

                dropContentView.setText(typeNames.get(position));
                dropContentView.setTextColor(ContextCompat.getColor(MyQuizActivity.this, R.color.font_Black));
                // The popup exists here, since items are only reachable through it.
                dropDownPopup.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_myquiz);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        setupDropDown();
        initViews();
        bindListeners();
    }

    /**
     * Any key sets the result first, then default handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        onSetResult();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Result code 1 with "result" mirroring resultOk.
     */
    public void onSetResult() {
        Intent intent = new Intent();

        if (resultOk) {
            intent.putExtra("result", true);
        } else {
            intent.putExtra("result", false);
        }

        setResult(1, intent);
    }

}
