/*
 * Lets a group manager edit a group's name, description, member cap and icon, and browse, search
 * and delete its members, sending each change to the server through SFAccessQueue. onCreate reads
 * the group fields from the starting Intent, and initViews builds a list whose header view holds
 * the edit rows. onResume then empties the list and reloads it: loadManageData sends a batch of
 * three requests when the caller passed bAuthentication, and loadMembers is used otherwise. Icon
 * changes go from pick or capture, to crop, to upload, to updateGroup, with each step routed by
 * request codes in onActivityResult. Successful edits and deletes set dataUpdated, which
 * onSetResult hands back to the caller, while shared fields such as requestUrl, imageName and
 * selectedPosition carry state from a click to its later callback.
 */
package cn.lanroren.anyhealthee.modules.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.RGameManageAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.model.RGameHomeItem;
import cn.lanroren.anyhealthee.util.PermissionsUtil;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.FileProviderAPI24;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFFileUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFCircleImageView;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.ArrayWheelAdapter;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single screen whose header rows edit group fields and whose list rows are members; the same
 * clickListener serves the header, the back button and the adapter's rows.
 */
public class RGameManageActivity extends BaseActivity {

    //输入对话框
    private View inputDialogView;
    //人数选择对话框
    private View wheelDialogView;
    //输入框
    private EditText inputEdit;
    //照片弹出窗口
    private SFPopupWindow photoPopup;
    //照片弹出菜单
    private View photoMenuView;
    //标题栏
    private TextView titleView, dialogTitleView, nameView, introView, joinCountView, exitCountView, peoplesView;
    private Button wheelOkButton, wheelCancelButton;
    private RelativeLayout runNameLayout, headPortraitLayout, userLimitsLayout, introLayout, joinLayout, exitLayout;
    //头像照片
    private SFCircleImageView headImage;
    //listView列表
    private XRecyclerView recyclerView;
    private RGameManageAdapter adapter;
    private List<RGameHomeItem> items;
    private ImageView backImage, searchImage;
    private EditText peopleSearchEdit;
    //请求Url
    private String requestUrl;
    /**
     * wheelIndex is the last wheel choice, maxPeople is the cap passed in by the caller (0 means
     * no limit), and selectedPosition is the items index of the row picked for deletion, read
     * again when the delete reply arrives.
     */
    private int wheelIndex = 0, maxPeople, selectedPosition;
    private int groupId;
    /**
     * imageName is a timestamp file stem shared by the capture, crop and result steps, so the
     * cropped file can be found again under Constant.RootDir + "Image/"; uploadedIcon holds the id
     * the upload call returns.
     */
    private String groupName, groupIcon, groupDesc, imageName, uploadedIcon;
    private Button takePhotoButton, pickPhotoButton, cancelPhotoButton; //更换头像
    private static final String imageMimeType = "image/*";
    /**
     * Holds the most recent member page reply as parsed by loadMembers.
     */
    private JSONObject lastResponse = null;
    /**
     * authenticated picks the batched load in onResume; dataUpdated becomes true after a
     * successful edit or delete, drives the result sent back by onSetResult, and hides the join
     * and exit badges on the next resume.
     */
    private boolean authenticated, dataUpdated = false;
    // Bumped whenever the member list is cleared, so page replies sent before that are not appended.
    private int loadGeneration = 0;

    /**
     * Reads the group's id, cap, name, icon id and description from the Intent before initViews,
     * because initViews copies them into the header views; a missing int extra falls back to 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        //输入法界面随软件自适应
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_rgamemanage);
        // When StatusBarUtil reports a non-zero system type, the title bar is laid under a
        // transparent status bar and light status-bar mode is switched on.
        if (!(StatusBarUtil.getSysType(this) == 0)) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay),true);
            StatusBarUtil.statusBarLightMode(this);
        }
        this.groupId = this.getIntent().getIntExtra("iGPID", 0);
        this.maxPeople = this.getIntent().getIntExtra("iSLXZ", 0);
        this.groupName = this.getIntent().getStringExtra("sGNAME");
        this.groupIcon = this.getIntent().getStringExtra("sICON");
        this.groupDesc = this.getIntent().getStringExtra("sGDESC");
        this.authenticated = this.getIntent().getBooleanExtra("bAuthentication",false);
        initViews();
    }

    /**
     * Dispatches on view id. The header rows open their editors, imgSearch starts a fresh search,
     * relJoin and relExit open RGameApplyActivity, and rlGroupPeople is a member row from the
     * adapter whose tag carries its index.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                // The result must be set before finish() so the caller sees isUpdateData.
                onSetResult();
                finish();
            } else if (v.getId() == R.id.relRunName) {
                // The name editor is capped at 30 characters and the description editor at 100
                // characters by the maxLength passed here.
                showNameDialog(R.string.Intro, nameView, 30);
            } else if (v.getId() == R.id.relIntro) {
                showDescDialog(R.string.Intro, introView, 100);
            } else if (v.getId() == R.id.llUserLimits) {
                showUserLimitWheel(peoplesView);
            } else if (v.getId() == R.id.relRHeadPortrait) {
                // From API 23 on, two runtime permission checks (codes 4 and 8) come first. A
                // false return stops here, and onRequestPermissionsResult carries on with the same
                // chain and opens the popup once both checks pass. Below API 23 the popup opens at
                // once.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!PermissionsUtil.requestActivityPermission(RGameManageActivity.this, 4))
                        return;
                    if (!PermissionsUtil.requestActivityPermission(RGameManageActivity.this, 8))
                        return;
                    photoPopup = new SFPopupWindow(RGameManageActivity.this, photoMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, photoMenuView.findViewById(R.id.pop_layout).getTop());
                } else {
                    photoPopup = new SFPopupWindow(RGameManageActivity.this, photoMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, photoMenuView.findViewById(R.id.pop_layout).getTop());
                }
                photoPopup.showAtLocation(RGameManageActivity.this.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (v.getId() == R.id.imgSearch) {
                // A blank or whitespace-only query only shows a toast. Otherwise the list is
                // cleared and the generation is bumped, so late page replies from an earlier load
                // are dropped, and then the first 50 matches are requested with a progress dialog.
                if (!TextUtils.isEmpty(peopleSearchEdit.getText().toString().trim())) {
                    if (!items.isEmpty()) {
                        items.clear();
                        adapter.notifyDataSetChanged();
                    }
                    loadGeneration++;
                    requestUrl = "method=3221&guid=" + getGUID()
                            + "&iGPID=" + groupId + "&iType=3&sQuery=" + peopleSearchEdit.getText().toString().trim()
                            + "&startRowIndex=0&maximumRows=50";
                    loadMembers(requestUrl, true);
                } else {
                    toast("搜索条件不能为空");
                }
            } else if (v.getId() == R.id.relJoin) {
                // Both join and exit open the same screen, told apart by bJoin. Request code 4 is
                // not handled in onActivityResult; the list and badges reload because onResume
                // runs when this activity comes back to the front.
                Intent joinIntent = new Intent(RGameManageActivity.this, RGameApplyActivity.class);
                joinIntent.putExtra("bJoin", true);
                joinIntent.putExtra("iGPID", groupId);
                RGameManageActivity.this.startActivityForResult(joinIntent, 4);
            } else if (v.getId() == R.id.relExit) {
                Intent exitIntent = new Intent(RGameManageActivity.this, RGameApplyActivity.class);
                exitIntent.putExtra("bJoin", false);
                exitIntent.putExtra("iGPID", groupId);
                RGameManageActivity.this.startActivityForResult(exitIntent, 4);
            } else if (v.getId() == R.id.rlGroupPeople) {
                // The row's tag is parsed as an int index into items and stored in
                // selectedPosition, because the confirm callback and the later delete reply both
                // read it from there.
                selectedPosition = Integer.parseInt(v.getTag().toString());
                DialogUtil.showAlertDialog(RGameManageActivity.this, R.mipmap.ic_launcher, "提醒", "您确定删除以上团成员吗？", false, true, true, new AlertDialogFragment.DialogOnClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Builds the delete request from the selected member's sUID, then closes
                        // the confirm dialog at once instead of waiting for the reply.
                        requestUrl = "method=3224"
                                + "&guid=" + getGUID()
                                + "&iGPID=" + groupId
                                + "&sUID=" + items.get(selectedPosition).getsUID();
                        deleteMember(requestUrl);
                        DialogUtil.removeDialog(RGameManageActivity.this);
                    }

                    @Override
                    public void onNegativeClick() {
                        DialogUtil.removeDialog(RGameManageActivity.this);
                    }
                });
            }
        }
    };

    //显示EditText的Dialog
    private void showNameDialog(int titleIdRes, final TextView sourceView, int maxLength) {
        // Inflates a fresh dialog_input view each time and preloads it with the current text of
        // sourceView, so the user edits the shown value.
        inputDialogView = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_input, null);
        dialogTitleView = (TextView) inputDialogView.findViewById(R.id.txtDialogTitle);
        dialogTitleView.setText(titleIdRes);
        inputEdit = (EditText) inputDialogView.findViewById(R.id.edtString);
        inputEdit.setText(sourceView.getText());
        // The LengthFilter stops typing past maxLength, for example 30 characters for the name, so
        // the server never receives a longer value from this editor.
        inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        ((Button) inputDialogView.findViewById(R.id.btnOK)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On non-empty input, the header text is updated locally before the server
                // replies, and the new name goes out through updateGroup. On empty input only a
                // toast is shown, yet the dialog still closes.
                if (!TextUtils.isEmpty(inputEdit.getText())) {
                    sourceView.setText(inputEdit.getText());
                    requestUrl = "method=3215"
                            + "&guid=" + getGUID()
                            + "&iGPID=" + groupId
                            + "&sGNAME=" + inputEdit.getText();
                    updateGroup(requestUrl);
                } else {
                    toast("信息不能为空");
                }
                // Both buttons close the dialog and then call SFMobileUtil.openKeyboard, the same
                // call made when the dialog opens.
                DialogUtil.removeDialog(inputDialogView.getContext());
                SFMobileUtil.openKeyboard(getBaseContext());
            }
        });
        ((Button) inputDialogView.findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogUtil.removeDialog(inputDialogView.getContext());
                SFMobileUtil.openKeyboard(getBaseContext());
            }
        });
        DialogUtil.showDialog(inputDialogView);
        SFMobileUtil.openKeyboard(getBaseContext());
    }

    //cropImage选取图片后调用裁剪dialog
    private void cropImage(Uri uri) {
        // Asks a crop activity for a 4:5 crop scaled to 160 by 200 pixels. The branch taken
        // decides how the result comes back and which request code onActivityResult receives.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, imageMimeType);
        // 设置可裁剪
        intent.putExtra("crop", "true");
        // aspectX、aspectY 是宽高的比例(宽高比4：5)
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 5);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 160);
        intent.putExtra("outputY", 200);
        //设置返回图片格式
        if (Build.VERSION.SDK_INT >= 24 || (Build.VERSION.SDK_INT >= 23 && "Xiaomi".equalsIgnoreCase(android.os.Build.BRAND))) {
            // On API 24 and up, or API 23 on one device brand, the crop writes a JPEG to
            // Constant.RootDir + "Image/" + imageName + ".jpg" and returns with code 5. That path
            // needs imageName to be set, which the capture button or the code 1 result does first;
            // code 0 only occurs below API 19, so it never reaches this branch.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
                    new File(Constant.RootDir + "Image/", imageName + ".jpg")));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, 5);
        } else {
            // Otherwise the cropped bitmap comes back inside the result extras under "data",
            // handled as request code 3.
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 3);
        }
    }

    //设置用户人数限制
    private void showUserLimitWheel(final TextView textView) {
        // Builds 11 choices: "无限制" at index 0, then "10" through "100" in steps of 10, so the
        // index times 10 equals the chosen cap.
        final List<String> stringList = new ArrayList<String>();
        stringList.add("无限制");
        for (int i = 10; i <= 100; i += 10) {
            stringList.add(String.valueOf(i));
        }
        ArrayWheelAdapter<String> arrayWheelAdapter = new ArrayWheelAdapter<String>(stringList.toArray(new String[0]), stringList.size());
        wheelDialogView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_arraystring, null);
        final WheelView wheelView = (WheelView) wheelDialogView.findViewById(R.id.wheelString);
        wheelView.setValueTextColor(-16537491);
        wheelOkButton = (Button) wheelDialogView.findViewById(R.id.btnOK);
        wheelOkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogUtil.removeDialog(v);
                // The chosen index is turned back into a cap: index 0 shows "无限制" and sends
                // iSLXZ=0, while index 3 shows "30" and sends iSLXZ=30.
                wheelIndex = wheelView.getCurrentItem();
                if (wheelIndex != 0) {
                    String selectContent = wheelView.getAdapter().getItem(wheelIndex);
                    textView.setText(selectContent);
                } else {
                    textView.setText("无限制");
                }
                // Sent on each OK press, even when the choice did not change.
                requestUrl = "method=3215"
                        + "&guid=" + getGUID()
                        + "&iGPID=" + groupId
                        + "&iSLXZ=" + wheelIndex * 10;
                updateGroup(requestUrl);
            }
        });
        wheelCancelButton = (Button) wheelDialogView.findViewById(R.id.btnCancel);
        // WheelUtil binds the adapter and the cancel button to the wheel; the dialog itself is
        // shown as a fragment, unlike the text editors.
        WheelUtil.initWheelArrayStr(this.getBaseContext(), arrayWheelAdapter, 18, R.drawable.wheel_select_line, 0, wheelView, wheelCancelButton);
        DialogUtil.showFragment(wheelDialogView);
    }

    //管理界面和成员的加载
    private void loadManageData(String url) {
        // Handles the three-request batch built in onResume. The reply is read as a JSONArray with
        // one result object per request, in the order they were sent.
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        // The progress dialog shown above is removed in both onFailure and handleManageResult.
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object obj) {
                handleManageResult((JSONArray) obj);
            }

            @Override
            public void onFailure(int i, String s) {
                DialogUtil.removeDialog(RGameManageActivity.this);
                toast(s);
            }

            // Slot 0 is the first member page, and slots 1 and 2 give the RowCount shown on
            // joinCountView and exitCountView. A slot with a false Result only toasts its Message,
            // and the other slots are still read.
            public void handleManageResult(JSONArray obj) {
                DialogUtil.removeDialog(RGameManageActivity.this);
                try {
                    if (obj.getJSONObject(0).getBoolean("Result")) {
                        JSONArray member = obj.getJSONObject(0).getJSONArray("Value");
                        // When the total RowCount is 10 or fewer, the first page of 10 already
                        // holds everyone, so load-more is turned off. With 25 rows it stays on and
                        // onLoadMore asks for rows from index 10.
                        if (obj.getJSONObject(0).getInt("RowCount") <= 10) {
                            recyclerView.setLoadingMoreEnabled(false);
                        }
                        // Each member maps to one RGameHomeItem. Missing keys become false or
                        // empty strings instead of throwing, and the new items are appended after
                        // any already in items.
                        if (member != null && member.length() > 0) {
                            for (int i = 0; i < member.length(); i++) {
                                RGameHomeItem entity = new RGameHomeItem();
                                JSONObject jsonObject = member.getJSONObject(i);
                                entity.setbGLBZ(jsonObject.optBoolean("GLBZ", false));
                                entity.setsUID(jsonObject.optString("UID", ""));
                                entity.setsKHNC(jsonObject.optString("KHNC", ""));
                                entity.setsPHOTO(jsonObject.optString("PHOTO", ""));
                                entity.setsKHQY(jsonObject.optString("KHQY", ""));
                                items.add(entity); //将实体加到组成员列表
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        toast(obj.getJSONObject(0).getString("Message"));
                    }
                    if (obj.getJSONObject(1).getBoolean("Result")) {
                        // A badge is made visible only for a positive count; a zero count leaves
                        // it as it was, so after a data update onResume's GONE setting stands.
                        if (obj.getJSONObject(1).getInt("RowCount") > 0) {
                            joinCountView.setVisibility(View.VISIBLE);
                            joinCountView.setText(String.valueOf(obj.getJSONObject(1).getInt("RowCount")));
                        }
                    } else {
                        toast(obj.getJSONObject(1).getString("Message"));
                    }
                    if (obj.getJSONObject(2).getBoolean("Result")) {
                        if (obj.getJSONObject(2).getInt("RowCount") > 0) {
                            exitCountView.setVisibility(View.VISIBLE);
                            exitCountView.setText(String.valueOf(obj.getJSONObject(2).getInt("RowCount")));
                        }
                    } else {
                        toast(obj.getJSONObject(2).getString("Message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toast(R.string.Load_Error);
                }
            }
        });
    }

    /**
     * Loads one page of members and appends it to items. isShowLoading is true for the first page
     * and for searches, and false for load-more, where XRecyclerView shows its own footer.
     */
    private void loadMembers(String url, final boolean isShowLoading) {
        if (isShowLoading) DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        // Captures the generation at call time. onResume and a new search bump loadGeneration
        // after clearing items, so a reply that arrives later for an older request is dropped
        // instead of being appended to the new list.
        final int generation = loadGeneration;
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object obj) {
                handleMembersResult((JSONObject) obj);
            }

            @Override
            public void onFailure(int i, String s) {
                DialogUtil.removeDialog(RGameManageActivity.this);
                recyclerView.loadMoreComplete();
                toast(s);
            }

            public void handleMembersResult(JSONObject obj) {
                DialogUtil.removeDialog(RGameManageActivity.this);
                recyclerView.loadMoreComplete();
                // The dialog and the load-more footer are cleared before this check, so a
                // discarded reply still ends the loading state.
                if (generation != loadGeneration) {
                    return;
                }
                lastResponse = obj;
                try {
                    JSONArray member = lastResponse.getJSONArray("Value");
                    // The same 10-row threshold as in loadManageData turns load-more off once the
                    // server reports 10 rows or fewer in total.
                    if (lastResponse.getInt("RowCount") <= 10) {
                        recyclerView.setLoadingMoreEnabled(false);
                    }
                    if (member != null && member.length() > 0) {
                        for (int i = 0; i < member.length(); i++) {
                            RGameHomeItem entity = new RGameHomeItem();
                            JSONObject jsonObject = member.getJSONObject(i);
                            entity.setbGLBZ(jsonObject.optBoolean("GLBZ", false));
                            entity.setsUID(jsonObject.optString("UID", ""));
                            entity.setsKHNC(jsonObject.optString("KHNC", ""));
                            entity.setsPHOTO(jsonObject.optString("PHOTO", ""));
                            entity.setsKHQY(jsonObject.optString("KHQY", ""));
                            items.add(entity); //将实体加到组成员列表
                        }
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    toast(R.string.Load_Error);
                }
            }
        });
    }

    private void uploadIcon(byte[] imageData) {
        // Sends the JPEG bytes with size hints of 120 pixels. The reply's Value is taken as the
        // stored icon id and is saved to the group through updateGroup, so the icon change has two
        // network steps.
        SFAccessQueue.getInstance().setOnSaveImage(this, "guid=" + getGUID() + "&width=120&height=120&maxside=120&minside=120&ext=jpg", true, true, imageData, new ISFDataListener() {
            @Override
            public void onSuccess(Object obj) {
                handleUploadResult((JSONObject) obj);
            }

            @Override
            public void onFailure(int i, String s) {
                toast("头像上传失败:" + s);
            }

            public void handleUploadResult(JSONObject obj) {
                try {
                    // If Value is missing, the JSONException path shows the failure toast and the
                    // group is not updated.
                    uploadedIcon = obj.getString("Value");
                    requestUrl = "method=3215"
                            + "&guid=" + getGUID()
                            + "&iGPID=" + groupId
                            + "&sICON=" + uploadedIcon;
                    updateGroup(requestUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast("头像上传失败");
                }
            }
        });
    }

    /**
     * Builds the list and its header. It must run before onResume, because onResume uses items,
     * adapter and the header's count views.
     */
    private void initViews() {
        backImage = (ImageView) findViewById(R.id.imgBack);
        titleView = (TextView) findViewById(R.id.txtTitle);
        backImage.setOnClickListener(clickListener);
        titleView.setText(R.string.Manage_Run_Group_Games);
        //初始化组成员列表
        items = new ArrayList<>();
        // items is the adapter's backing list; loaders and delete change it in place and then call
        // notifyDataSetChanged.
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        // Pull-to-refresh is off, so onRefresh is never triggered; only load-more fetches further
        // pages.
        recyclerView.setPullRefreshEnabled(false);
        
        // The header is inflated against the content view for layout params but not attached,
        // because addHeaderView places it at the top of the list.
        View header = LayoutInflater.from(this).inflate(R.layout.item_rgamemanage_header, (ViewGroup) findViewById(android.R.id.content), false);
        //编辑头布局内容
        runNameLayout = (RelativeLayout) header.findViewById(R.id.relRunName);
        nameView = (TextView) header.findViewById(R.id.txtName);
        headPortraitLayout = (RelativeLayout) header.findViewById(R.id.relRHeadPortrait);
        headImage = (SFCircleImageView) header.findViewById(R.id.ivRHeadPortrait);
        userLimitsLayout = (RelativeLayout) header.findViewById(R.id.llUserLimits);
        peoplesView = (TextView) header.findViewById(R.id.txtPeoples);
        introLayout = (RelativeLayout) header.findViewById(R.id.relIntro);
        introView = (TextView) header.findViewById(R.id.txtIntro);
        
        joinCountView = (TextView) header.findViewById(R.id.tvJoinPeople);
        exitCountView = (TextView) header.findViewById(R.id.tvExitPeople);
        joinLayout = (RelativeLayout) header.findViewById(R.id.relJoin);
        exitLayout = (RelativeLayout) header.findViewById(R.id.relExit);
        //成员搜索
        peopleSearchEdit = (EditText) header.findViewById(R.id.edtPeople);
        searchImage = (ImageView) header.findViewById(R.id.imgSearch);

        nameView.setText(groupName);
        introView.setText(groupDesc);
        // A cap of 0 is shown as "无限制"; any other value gets the person suffix, for example 30
        // shows as "30人".
        if (maxPeople == 0) peoplesView.setText("无限制");
        else peoplesView.setText(maxPeople + "人");
        // The icon is fetched by id from Constant.Media_URL; after a new upload, onActivityResult
        // replaces it with the local bytes.
        Glide.with(getApplicationContext()).load(Constant.Media_URL + "?id=" + groupIcon).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(headImage);
        //头布局点击事件
        runNameLayout.setOnClickListener(clickListener);
        headPortraitLayout.setOnClickListener(clickListener);
        userLimitsLayout.setOnClickListener(clickListener);
        introLayout.setOnClickListener(clickListener);
        joinLayout.setOnClickListener(clickListener);
        exitLayout.setOnClickListener(clickListener);
        searchImage.setOnClickListener(clickListener);

        // Rows from the adapter share clickListener, which reaches the delete branch through the
        // rlGroupPeople id.
        recyclerView.addHeaderView(header);
        adapter = new RGameManageAdapter(this, items, clickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Waits 1 second before fetching the next page. The start index is the current
                // item count, so with 20 items loaded it asks for rows 20 to 29.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestUrl = "method=3221"
                                + "&guid=" + getGUID()
                                + "&iGPID=" + groupId
                                + "&iType=3"
                                + "&startRowIndex=" + items.size()
                                + "&maximumRows=10";
                        loadMembers(requestUrl, false);
                    }
                }, 1000);
            }
        });
        // The photo popup view is built once here and reused each time an SFPopupWindow is created
        // around it.
        initPhotoMenu();
    }

    //显示EditText的Desc Dialog
    private void showDescDialog(int titleIdRes, final TextView sourceView, int maxLength) {
        // Works like showNameDialog, except that OK sends the text as sGDESC instead of sGNAME.
        inputDialogView = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_input, null);
        dialogTitleView = (TextView) inputDialogView.findViewById(R.id.txtDialogTitle);
        dialogTitleView.setText(titleIdRes);
        inputEdit = (EditText) inputDialogView.findViewById(R.id.edtString);
        inputEdit.setText(sourceView.getText());
        inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        ((Button) inputDialogView.findViewById(R.id.btnOK)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(inputEdit.getText())) {
                    sourceView.setText(inputEdit.getText());
                    requestUrl = "method=3215"
                            + "&guid=" + getGUID()
                            + "&iGPID=" + groupId
                            + "&sGDESC=" + inputEdit.getText();
                    updateGroup(requestUrl);
                } else {
                    toast("信息不能为空");
                }
                DialogUtil.removeDialog(inputDialogView.getContext());
                SFMobileUtil.openKeyboard(getBaseContext());
            }
        });
        ((Button) inputDialogView.findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogUtil.removeDialog(inputDialogView.getContext());
                SFMobileUtil.openKeyboard(getBaseContext());
            }
        });
        DialogUtil.showDialog(inputDialogView);
        SFMobileUtil.openKeyboard(getBaseContext());
    }

    //groupName or groupIcon or groupDesc更新
    private void updateGroup(String requestParams){
        // Shared by the name, description, cap and icon edits; each caller puts the changed field
        // in requestParams.
        SFAccessQueue.getInstance().setOnJsonCall(this, requestParams, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object obj) {
                handleUpdateResult((JSONObject) obj);
            }

            @Override
            public void onFailure(int i, String s) {
                toast(s);
            }

            // Any reply delivered to onSuccess counts as a completed update: the body is not read,
            // and dataUpdated is set so the caller is told to refresh.
            public void handleUpdateResult(JSONObject obj) {
                toast("更新成功");
                dataUpdated = true;
            }
        });
    }
    
    //初始化照片弹出菜单
    private void initPhotoMenu() {
        // Wires the popup's three buttons to photoClickListener; the popup window itself is
        // created later, in clickListener or onRequestPermissionsResult.
        photoMenuView = LayoutInflater.from(this).inflate(R.layout.popupmenu_photo, null);
        cancelPhotoButton = (Button) photoMenuView.findViewById(R.id.btn_cancel);
        takePhotoButton = (Button) photoMenuView.findViewById(R.id.btn_take_photo);
        pickPhotoButton = (Button) photoMenuView.findViewById(R.id.btn_pick_photo);
        cancelPhotoButton.setOnClickListener(photoClickListener);
        takePhotoButton.setOnClickListener(photoClickListener);
        pickPhotoButton.setOnClickListener(photoClickListener);
    }

    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent;
            // Cancel does nothing of its own but falls through to dismiss the popup; an unknown id
            // returns before that and leaves the popup open.
            if (v.getId() == R.id.btn_cancel) {

            } else if (v.getId() == R.id.btn_take_photo) {
                //指定调用相机拍照后照片的储存路径
                ensureCacheDir();
                // Names the capture file with a seconds-resolution timestamp in imageName, so that
                // onActivityResult code 2 and the crop step can rebuild the same path.
                imageName = SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyyMMddHHmmss");
                intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // The camera gets a FileProvider Uri for the target file, because a plain file Uri
                // cannot be shared with another app on newer API levels.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderAPI24.getUriForFile(RGameManageActivity.this, new File(Constant.RootDir + "Image/", imageName + ".jpg"), "cn.lanroren.anyhealthee"));
                startActivityForResult(intent, 2);
            } else if (v.getId() == R.id.btn_pick_photo) {
                ensureCacheDir();
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                // API 19 and up returns code 1, which onActivityResult resolves to a file path;
                // older versions return code 0, whose Uri goes to the crop step as it is.
                if (Build.VERSION.SDK_INT >= 19) {
                    startActivityForResult(intent, 1);
                } else {
                    startActivityForResult(intent, 0);
                }
            } else {
                return;
            }
            // photoPopup must already be set; both routes to this menu create it before showing
            // it.
            photoPopup.dismiss();
        }
    };

    //成员删除
    private void deleteMember(String url){
        // The row is removed locally only when the reply's Result is true; a false Result or bad
        // JSON leaves the list unchanged, and no message is shown.
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object obj) {
                handleDeleteResult((JSONObject) obj);
            }

            @Override
            public void onFailure(int i, String s) {
                toast(s);
            }

            public void handleDeleteResult(JSONObject obj) {
                try {
                    if (obj.getBoolean("Result")) {
                        toast("删除成功");
                        dataUpdated = true;
                        // Removes by selectedPosition, so the index set when the row was tapped
                        // must still point at the same member when the reply arrives.
                        items.remove(selectedPosition);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 检查SD卡并创建缓存目录
     */
    private void ensureCacheDir() {
        // When external storage is not mounted, an alert is shown and the method returns without
        // creating Constant.Cache; callers go on to start the camera or picker either way.
        String str = Environment.getExternalStorageState();
        if (!str.equals(Environment.MEDIA_MOUNTED)) {
            DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher, "提示", "SD卡不可用！", true, true, false, new AlertDialogFragment.DialogOnClickListener() {
                @Override
                public void onPositiveClick() {
                }

                @Override
                public void onNegativeClick() {
                }
            });
            return;
        }
        File cacheDir = new File(Constant.Cache);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }


    //StartForResult启动相机后返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles every request code this screen starts. Codes 0 to 2 hand an image to cropImage,
        // codes 3 and 5 upload and show the cropped result, and any other code or a non-OK result
        // does nothing here.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            //选图或拍照后先裁剪，裁剪结果再上传
            Uri tempUri = null;
            // Code 1 resolves the picked content Uri to a file path and wraps it in a FileProvider
            // Uri for the crop app. It also sets a new imageName, because the API 24 and up crop
            // branch writes its output under that name.
            if (requestCode == 1) {
                imageName = SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyyMMddHHmmss");
                File file = new File(SFFileUtil.getPhotoPath(this, data.getData()));
                tempUri = FileProviderAPI24.getUriForFile(this, file, "cn.lanroren.anyhealthee");
            } else if (requestCode == 0) {
                // Code 0 comes only from the picker below API 19, so its Uri goes straight to the
                // crop step, which then returns extras with code 3.
                tempUri = data.getData();
            } else if (requestCode == 2) {
                // Code 2 rebuilds the capture path from the imageName set when the camera was
                // started.
                File file = new File(Constant.RootDir + "Image/" + imageName + ".jpg");
                tempUri = FileProviderAPI24.getUriForFile(this, file, "cn.lanroren.anyhealthee");
            }
            // Cropping comes first; upload happens only when the crop activity returns with code 3
            // or 5.
            if (requestCode == 1 || requestCode == 0 || requestCode == 2) cropImage(tempUri);
            else {
                Bitmap bitmap = null;
                ByteArrayOutputStream os = null;
                // Code 3 carries the bitmap in extras. It is scaled to 160 by 200, so a 320 by 400
                // crop gets factors of 0.5 and 0.5.
                if (requestCode == 3) { //显示并上传截图
                    Bundle extras = data.getExtras();
                    if (extras == null) return;
                    bitmap = extras.getParcelable("data");
                    bitmap = SFBitMapUtil.zoomBitmap(bitmap, (float) 160 / bitmap.getWidth(), (float) 200 / bitmap.getHeight());
                    os = new ByteArrayOutputStream();
                } else if (requestCode == 5) {
                    // Code 5 reads the JPEG the crop wrote to disk. A missing file or a stream
                    // that does not decode gives the same "图片不存在" toast and stops.
                    if (!SFFileUtil.isFileExist(Constant.RootDir + "Image/" + imageName + ".jpg")) {
                        toast("图片不存在");
                        return;
                    }
                    InputStream in = null;
                    try {
                        in = RGameManageActivity.this.getContentResolver().openInputStream(Uri.fromFile(new File(Constant.RootDir + "Image/", imageName + ".jpg")));
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (bitmap == null) {
                        toast("图片不存在");
                        return;
                    }
                    os = new ByteArrayOutputStream();
                } else {
                    return;
                }
                // Quality 100 keeps the JPEG at full quality; the same bytes are uploaded and also
                // shown at once, so the header shows the new icon before the upload reply arrives.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                uploadIcon(os.toByteArray());
                Glide.with(getApplicationContext()).load(os.toByteArray()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(headImage);
            }
        }
    }

    //按下任意键时先设置返回结果
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets the result on every key press, not just Back, so the result is in place whenever
        // the system finishes the activity.
        onSetResult();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Continues the permission chain begun in clickListener. Once code 4 is granted, code 8 is
        // checked next, and the popup opens when that returns true.
        if (requestCode == 4) {
            if (PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, "")) {
                if (!PermissionsUtil.requestActivityPermission(RGameManageActivity.this, 8))
                    return;
                photoPopup = new SFPopupWindow(this, photoMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, photoMenuView.findViewById(R.id.pop_layout).getTop());
                photoPopup.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        } else if (requestCode == 8) {
            // A grant for code 8 alone opens the popup, matching the second check in
            // clickListener.
            if (PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, "")) {
                photoPopup = new SFPopupWindow(this, photoMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, photoMenuView.findViewById(R.id.pop_layout).getTop());
                photoPopup.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and on every return to this screen, including from
        // RGameApplyActivity and the photo activities. The list is rebuilt from scratch, and the
        // generation bump drops page replies still in flight.
        if (!items.isEmpty()) items.clear();
        adapter.notifyDataSetChanged();
        loadGeneration++;
        if (authenticated) { //有权限
            // After a change this session, both badges are hidden and reappear only if the new
            // counts are positive. Otherwise the join and exit rows are made visible.
            if (dataUpdated) {
                joinCountView.setVisibility(View.GONE);
                exitCountView.setVisibility(View.GONE);
            } else {
                joinLayout.setVisibility(View.VISIBLE);
                exitLayout.setVisibility(View.VISIBLE);
            }
            // Three requests joined by CRLF in one call; loadManageData reads their replies by
            // position, so the order here must match slots 0, 1 and 2 there.
            requestUrl = "method=3221" + "&guid=" + getGUID()
                    + "&iGPID=" + groupId
                    + "&iType=3"
                    + "&startRowIndex=0"
                    + "&maximumRows=10" + "\r\n"
                    + "method=3221" + "&guid=" + getGUID()
                    + "&iGPID=" + groupId
                    + "&iType=1" + "&bSQTC=false" + "\r\n"
                    + "method=3221" + "&guid=" + getGUID()
                    + "&iGPID=" + groupId
                    + "&iType=3" + "&bSQTC=true";
            loadManageData(requestUrl);
        } else {
            // Without bAuthentication only the first member page is loaded, and the join and exit
            // counts are not requested.
            requestUrl = "method=3221" + "&guid=" + getGUID()
                    + "&iGPID=" + groupId
                    + "&iType=3"
                    + "&startRowIndex=0"
                    + "&maximumRows=10";
            loadMembers(requestUrl, true);
        }
    }

    /**
     * Reports isUpdateData (true after a successful edit or delete) under result code 1, so the
     * caller can decide whether to reload the group.
     */
    public void onSetResult(){
        Intent intent = new Intent();
        if (dataUpdated) {
            intent.putExtra("isUpdateData", true);
        } else {
            intent.putExtra("isUpdateData", false);
        }
        this.setResult(1, intent);
    }
}
