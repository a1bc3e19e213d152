/*
 * Shows one user's profile, loaded by the UID extra of the launching intent, and lets the viewer
 * follow or unfollow that user, edit a remark name, send a private message and, when the server
 * allows it, give points. onCreate reads the UID, initViews wires the views, then loadData sends
 * two batched requests whose JSON array result fills the screen through bindFriendInfo and enables
 * the points link. All clicks go through one shared listener that dispatches on view id. Each
 * action builds a query-string request for SFAccessQueue and reacts in an anonymous
 * ISFDataListener. attentionState, taken from the server data, picks which follow button shows and
 * whether a remark edit is sent on; refreshFlag records whether follow data changed and goes back
 * to the caller through finishWithResult.
 */
package cn.lanroren.anyhealthee.me.relation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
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
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.OtherUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.fragment.DialogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**<p>
 * 好友信息
 * </p>
 * 未关注：添加关注，备注姓名（可修改）
 * 已关注：取消关注，备注姓名（可修改），
 * 粉丝：添加关注，备注姓名（可修改）
 * 双向关注：取消关注，备注姓名（可修改）
 */
public class FriendInfoActivity extends BaseActivity {
    private ImageView backButton;
    private TextView titleView, contentView;

    /**
     * Holds the launching Intent; finishWithResult reuses this same object as the result, so the
     * caller gets its original extras back with IsRefresh added.
     */
    private Intent intent;
    /**
     * Stays "" until onCreate overwrites it with the UID extra; every request sends it as sUID.
     */
    private String userId = "";
    /**
     * Defaults to 0 until bindFriendInfo reads GZBZ; only states 1 and 2 make a remark edit go to
     * the server at once.
     */
    private int attentionState = 0; //关注标识：0未关注，1双向关注，2已关注，3粉丝
    /**
     * Set to 1 after a successful method=3133 or method=3134 request and never reset to 0, so one
     * change is enough for the caller to refresh.
     */
    private int refreshFlag = 0; //是否已刷新

    private ImageView photoView, genderView;
    private TextView nameView, nicknameView, remarkView, attentionView, addTimeView,area1View,area2View;
    private EditText contentEdit;
    private Button addFriendButton, delFriendButton, sendButton;
    private RelativeLayout remarkLayout;

    /**
     * Shared by the remark dialog and the points dialog; each open re-inflates and overwrites
     * these fields, so the OK and Cancel handlers always act on the most recently shown dialog.
     */
    private View dialogView;
    private Button okButton, cancelButton;
    private TextView dialogTitle;
    private EditText remarkEdit, integralEdit;

    /**事件监听器*/
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 返回
            if (v.getId() == R.id.imgBack) {
                finishWithResult();
            }
            else if (v.getId() == R.id.relKHBZ){ // 编辑备注
                // A fresh dialog view is inflated on every tap with no parent, because DialogUtil
                // shows it rather than this activity's layout.
                dialogView = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_input, null);
                dialogTitle = (TextView)dialogView.findViewById(R.id.txtDialogTitle);
                dialogTitle.setText(R.string.Edt_BZ);
                remarkEdit = (EditText)dialogView.findViewById(R.id.edtString);
                // Prefilled from nameView, which shows the nickname when no remark exists, so
                // pressing OK unchanged turns that nickname into the remark: with remark "" and
                // nickname "Ann", the field shows "Ann" and OK stores "Ann" as the remark.
                remarkEdit.setText(nameView.getText());
                // The filter is set after the text, so it limits later edits to 16 characters
                // rather than cutting the prefilled value.
                remarkEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                okButton = (Button)dialogView.findViewById(R.id.btnOK);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both views change locally first; remarkView must be updated before
                        // addFriendSilently, which reads it to build the request. For states 0 and
                        // 3 the new remark stays local until addFriend sends it.
                        nameView.setText(remarkEdit.getText());
                        remarkView.setText(remarkEdit.getText());
                        if (attentionState == 1 || attentionState == 2) { //如果已关注，在关注列表中更新备注
                            addFriendSilently();
                        }
                        // The keyboard is hidden with the edit's window token before the dialog is
                        // removed.
                        InputMethodManager imm = (InputMethodManager)remarkEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(remarkEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        DialogUtil.removeDialog(dialogView.getContext());
                    }
                });
                cancelButton = (Button)dialogView.findViewById(R.id.btnCancel);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager)remarkEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(remarkEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        DialogUtil.removeDialog(dialogView.getContext());
                    }
                });
                DialogUtil.showDialog(dialogView);
                // The keyboard is opened only after the dialog is shown, so the input field can
                // take focus.
                SFMobileUtil.openKeyboard(remarkEdit.getContext());
            }
            else if (v.getId() == R.id.btnAddFriend) { //添加关注
                addFriend();
            }
            else if (v.getId() == R.id.btnDelFriend) { //取消关注
                delFriend();
            }
            else if (v.getId() == R.id.btnSend){ //发送私信
                // Empty text sends nothing. sendMessage reads contentEdit while building its
                // request string, so clearing the field afterwards does not alter what is sent.
                if (!TextUtils.isEmpty(contentEdit.getText())) {
                    sendMessage();
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) sendButton.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(sendButton.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                    contentEdit.setText("");
                }
            }
            else if (v.getId() == R.id.txtContent) { //赠送积分
                dialogView = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_input, null);
                dialogTitle = (TextView)dialogView.findViewById(R.id.txtDialogTitle);
                dialogTitle.setText(R.string.Send_Integral);
                integralEdit = (EditText)dialogView.findViewById(R.id.edtString);
                // Number keyboard plus a five-character limit keeps the value at most 99999, which
                // fits an int for parseInt.
                integralEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                integralEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                okButton = (Button)dialogView.findViewById(R.id.btnOK);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Invalid input keeps the dialog open: empty text and any zero value such
                        // as "000" only show a toast, and only a non-zero amount is sent and
                        // closes the dialog.
                        if (!TextUtils.isEmpty(integralEdit.getText().toString())) {
                            if (Integer.parseInt(integralEdit.getText().toString()) != 0) {
                                giveIntegral(Integer.parseInt(integralEdit.getText().toString())); //赠送积分
                                InputMethodManager imm = (InputMethodManager) integralEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(integralEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                DialogUtil.removeDialog(dialogView.getContext());
                            } else {
                                toast("所送积分不能为零");
                            }
                        } else {
                            toast("所送积分不能为空");
                        }
                    }
                });
                cancelButton = (Button) dialogView.findViewById(R.id.btnCancel);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) integralEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(integralEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        DialogUtil.removeDialog(dialogView.getContext());
                    }
                });
                DialogUtil.showDialog(dialogView);
                SFMobileUtil.openKeyboard(integralEdit.getContext());
            }
        }
    };

    /**填充好友基本信息*/
    private void bindFriendInfo(JSONObject jsonObject) {
        // Shows KHBZ when it is non-empty, else KHNC; for example KHBZ "" and KHNC "Ann" show
        // "Ann".
        nameView.setText(TextUtils.isEmpty(jsonObject.optString("KHBZ", "")) ? jsonObject.optString("KHNC", "") : jsonObject.optString("KHBZ", ""));
        nicknameView.setText(jsonObject.optString("KHNC", ""));
        remarkView.setText(jsonObject.optString("KHBZ", ""));
        // A missing KHXB defaults to 1 and shows the male icon; any other value shows the female
        // icon.
        genderView.setImageResource(jsonObject.optInt("KHXB", 1) == 1 ? R.mipmap.icon_male : R.mipmap.icon_female);
        // States 0 and 3 show the add button, 1 and 2 the delete button; any other value leaves
        // the label and buttons as they were.
        attentionState = jsonObject.optInt("GZBZ", 0);
        switch (attentionState) {
            case 0:
                attentionView.setText("");
                addFriendButton.setVisibility(View.VISIBLE);
                delFriendButton.setVisibility(View.GONE);
                break;
            case 1:
                attentionView.setText(R.string.Friend);
                addFriendButton.setVisibility(View.GONE);
                delFriendButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                attentionView.setText(R.string.Already_Attention);
                addFriendButton.setVisibility(View.GONE);
                delFriendButton.setVisibility(View.VISIBLE);
                break;
            case 3:
                attentionView.setText(R.string.Fans);
                addFriendButton.setVisibility(View.VISIBLE);
                delFriendButton.setVisibility(View.GONE);
                break;
        }
        // Missing area or time fields fall back to empty text.
        area1View.setText(jsonObject.optString("QY1", ""));
        area2View.setText(jsonObject.optString("QY2", ""));
        addTimeView.setText(jsonObject.optString("TJSJ", ""));
    }

    /**初始化控件*/
    private void initViews() {
        // contentView is not given the click listener here; loadData attaches it only when the
        // server grants the points permission.
        titleView = (TextView)findViewById(R.id.txtTitle);
        contentView = (TextView)findViewById(R.id.txtContent);
        titleView.setText(R.string.Friend_Info);

        backButton = (ImageView)findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);

        photoView = (ImageView)findViewById(R.id.imgPhoto);
        genderView = (ImageView)findViewById(R.id.imgKHXB);
        nameView = (TextView)findViewById(R.id.txtKHNC);
        nicknameView = (TextView)findViewById(R.id.txtNC);
        remarkView = (TextView)findViewById(R.id.txtBZ);
        attentionView = (TextView)findViewById(R.id.txtGZBZ);
        addTimeView = (TextView)findViewById(R.id.txtTJSJ);
        contentEdit = (EditText)findViewById(R.id.edtNR);

        addFriendButton = (Button)findViewById(R.id.btnAddFriend);
        addFriendButton.setOnClickListener(clickListener);
        delFriendButton = (Button) findViewById(R.id.btnDelFriend);
        delFriendButton.setOnClickListener(clickListener);
        sendButton = (Button)findViewById(R.id.btnSend);
        sendButton.setOnClickListener(clickListener);

        remarkLayout = (RelativeLayout)findViewById(R.id.relKHBZ);
        remarkLayout.setOnClickListener(clickListener);
        area1View = (TextView) findViewById(R.id.txtQY1);
        area2View = (TextView) findViewById(R.id.txtQY2);
    }

    /**赠送积分*/
    private void giveIntegral(int IntegralNumb) {
        // The amount is appended unencoded, since the points dialog allows only digits.
        String reqParam = "method=3165"
                +"&guid=" + getGUID()
                +"&sUID=" + userId
                +"&iJFSL=" + IntegralNumb; //赠送的积分数
        // The success toast ignores the response body; only the failure path reports the server's
        // message.
        SFAccessQueue.getInstance().setOnJsonCall(this, reqParam, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((JSONObject) result);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                toast(errorMsg);
            }

            public void handleResult(JSONObject jSONObject) {
                toast(getResources().getString(R.string.Give_Success));
            }
        });
    }

    private void loadData() {
        // Two requests are joined by "\r\n" into one call, and the result is a JSONArray with one
        // object per request in order: index 0 for method=3135, index 1 for method=3162.
        final String reqParam = "method=3135"
                + "&guid=" + getGUID()
                +"&sUID=" + userId
                +"\r\n" + "method=3162"
                +"&guid=" + getGUID();
        // 显示进度条
        DialogUtil.showProgressDialog(this,R.anim.progress_circular,getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, reqParam, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((JSONArray) result);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // 进度条结束
                DialogUtil.removeDialog(FriendInfoActivity.this);
                toast(errorMsg);
            }

            /**
             *method=3135 好友信息
             *method=3162 赠送积分权限
             */
            public void handleResult(JSONArray jArray) {
                JSONObject jsonObject;
                try {
                    jsonObject = jArray.getJSONObject(0);
                    // When Result is false only the Message is shown and the profile stays
                    // unbound, but the points permission at index 1 is still checked.
                    if (jsonObject.getBoolean("Result")) {
                        bindFriendInfo(jsonObject);
                        // The photo is loaded only after bindFriendInfo succeeds, with the PHOTO
                        // field of the same first object.
                        OtherUtil.setCirclePhoto(FriendInfoActivity.this, photoView, getGUID(), jArray.getJSONObject(0).optString("PHOTO", ""));
                    } else {
                        toast(jsonObject.optString("Message",""));
                    }
                    // A missing Result or GIVE key, or an array shorter than two, throws inside
                    // the try and ends in the Load_Error toast instead of enabling points.
                    if (jArray.getJSONObject(1).getBoolean("Result") && jArray.getJSONObject(1).getBoolean("GIVE")) { //赠送积分是否有权
                        contentView.setText(R.string.Send_Integral);
                        contentView.setOnClickListener(clickListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toast(R.string.Load_Error);
                } finally {
                    // 进度条结束
                    DialogUtil.removeDialog(FriendInfoActivity.this);
                }
            }
        });
    }

    /*
     * 添加关注
     */
    private void addFriend() {
        // The current remark is sent with the follow request, so a remark edited while unfollowed
        // is stored now.
        final String reqPram = "method=3133"
                +"&guid=" + getGUID()
                +"&sUID=" + userId
                +"&sKHBZ=" + Uri.encode(remarkView.getText().toString()); //备注姓名
        SFAccessQueue.getInstance().setOnJsonCall(this, reqPram, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((JSONObject) result);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                toast(getResources().getString(R.string.Attention_Error)+":"+errorMsg);
            }

            public void handleResult(JSONObject jSONObject) {
                // The response body is not checked; any success callback counts as followed, sets
                // refreshFlag and closes the screen.
                try {
                    toast(R.string.Attention_Success);
                    refreshFlag = 1;
                    finishWithResult();
                } catch (Exception e) {
                    e.printStackTrace();
                    toast(R.string.Attention_Error);
                }
            }
        });
    }

    /**
     * 取消关注
     *
     */
    private void delFriend() {
        // Unfollowing sends only the user id, with no remark.
        final String reqPram = "method=3134"
                +"&guid=" + getGUID()
                +"&sUID=" + userId;
        // As with following, a success callback sets refreshFlag and closes the screen so the
        // caller can reload its lists.
        SFAccessQueue.getInstance().setOnJsonCall(this, reqPram, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((JSONObject) result);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                toast(getResources().getString(R.string.Cancel_Attention_Error)+":"+errorMsg);
            }
            public void handleResult(JSONObject jSONObject) {
                try {
                    toast(getResources().getString(R.string.Cancel_Attention_Success));
                    refreshFlag = 1;
                    finishWithResult();
                } catch (Exception e) {
                    e.printStackTrace();
                    toast(getResources().getString(R.string.Cancel_Attention_Error));
                }
            }
        });
    }

    /**
     * 发送消息
     */
    private void sendMessage() {
        // The message text is URI-encoded so characters such as "&" or "=" cannot break the query
        // string.
        String reqParams = "method=2143"
                +"&guid="+getGUID()
                +"&sUID=" + userId
                +"&sTZNR=" + Uri.encode(contentEdit.getText().toString());
        SFAccessQueue.getInstance().setOnJsonCall(this, reqParams, "", true, true, new ISFDataListener() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                toast(getResources().getString(R.string.Send_Error)+":"+errorMsg);
            }

            @Override
            public void onSuccess(Object result) {
                handleResult((JSONObject) result);
            }

            // Only a toast is shown; the screen stays open for further messages.
            public void handleResult(JSONObject jSONObject) {
                try {
                    toast(R.string.Send_Success);
                } catch (Exception e) {
                    e.printStackTrace();
                    toast(R.string.Send_Error);
                }
            }
        });
    }

    /**
     * 后台添加关注
     *
     */
    private void addFriendSilently() {
        // Reuses method=3133 with the new remark, so an already followed user's remark is updated
        // on the server without closing this screen.
        final String reqPram = "method=3133"
                +"&guid=" + getGUID()
                +"&sUID=" + userId
                +"&sKHBZ=" + Uri.encode(remarkView.getText().toString()); //备注姓名
        SFAccessQueue.getInstance().setOnJsonCall(this, reqPram, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((JSONObject) result);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Failure shows the Send_Error string with no server message, and refreshFlag
                // stays unchanged.
                toast(getResources().getString(R.string.Send_Error));
            }

            public void handleResult(JSONObject jSONObject) {
                // No toast on success; the flag only makes the caller refresh once this screen
                // finishes.
                refreshFlag = 1; //更新已刷新标识
            }
        });
    }

    /**返回数据-关注信息刷新*/
    private void finishWithResult() {
        // Always returns RESULT_OK, even for the back button, so the caller must read IsRefresh to
        // know whether anything changed.
        intent = getIntent();
        intent.putExtra("IsRefresh", refreshFlag); //0未刷新，1已刷新
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout is inflated with it.
        ThemeUtil.onActivityCreateSetTheme(this);
        // The window resizes for the keyboard and starts with it hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_friendinfo);

        setImmerseLayout(findViewById(R.id.relTitleLay));
        //获取UID
        intent = getIntent();
        // userId must be read before loadData, which sends it in the first request.
        userId = intent.getStringExtra("UID");
        // Views must exist before loadData, whose callbacks write into them.
        initViews();
        loadData();
    }
}
