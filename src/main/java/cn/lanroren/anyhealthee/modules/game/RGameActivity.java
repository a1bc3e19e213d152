/*
 * Shows the user's list of groups from the server and lets them open one, join one or, if allowed,
 * create one. onCreate reads a stored flag into canCreate, and initViews binds the views and an
 * adapter built over the items list. onResume then calls loadData with method 3211 unless
 * needRefresh was cleared. loadData empties items, sends the request, and its callback refills
 * items and notifies the adapter. onActivityResult runs before the next onResume, so the result
 * codes it sees decide whether that resume reloads the list.
 */
package cn.lanroren.anyhealthee.modules.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.RGameAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.model.RGameItem;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的跑团列表界面
 */
public class RGameActivity extends BaseActivity {

    //跑团数据、分享、判断是否就标志
    private List<RGameItem> items = new ArrayList<>();
    private ShareUtil shareUtil;
    private RGameAdapter adapter;
    /**
     * canCreate hides the create button when false. needRefresh starts true so the first onResume
     * loads the list; a result can clear it, and it is cleared for only one resume.
     */
    private boolean canCreate, needRefresh = true;
    private String requestUrl;

    //返回、标题、加入按钮、创建按钮
    private ImageView backImage;
    private TextView titleText, emptyText;
    private ListView listView;
    private Button joinButton, createButton;

    //请求返回码
    private final int homeRequestCode = 1, joinRequestCode = 2;

    /**
     * 加载数据，填充 Item 对象，通知 Adapter 更新UI
     * @param requestUrl 请求的接口字符串
     */
    private void loadData(String requestUrl) {

        //如果集合存在内容就清空
        if (!items.isEmpty()) {
            // Rows from an earlier load are dropped and the adapter notified before the request
            // goes out, so stale rows are not shown while loading.
            items.clear();
            adapter.notifyDataSetChanged();
        }

        //显示 ProgressDialog
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));

        //设置监听，执行请求
        SFAccessQueue.getInstance().setOnJsonCall(this, requestUrl, "", true, true, new ISFDataListener() {

            //请求成功就处理请求返回的结果
            @Override
            public void onSuccess(Object o) {
                // The cast assumes the queue hands this JSON call's result back as a JSONObject.
                handleResponse((JSONObject) o);
            }

            //请求失败就直接显示失败的信息
            @Override
            public void onFailure(int errorNo, String strMsg) {
                // The progress dialog is removed on both the failure and the success path, so it
                // never stays up after a reply.
                DialogUtil.removeDialog(RGameActivity.this);
                toast(strMsg);
            }

            private void handleResponse(JSONObject response) {

                DialogUtil.removeDialog(RGameActivity.this);

                try {

                    //把数据填充到 Items 对象中
                    JSONArray jsonArray = response.getJSONArray("Value");
                    // getJSONArray throws JSONException when "Value" is missing; the catch below
                    // turns that into the Load_Error toast.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Only entries whose DWBH is greater than 0 become rows, so DWBH 0 is
                            // skipped and DWBH 5 is kept. A missing or non-numeric DWBH throws,
                            // which ends the loop at that entry.
                            if (jsonArray.getJSONObject(i).getInt("DWBH") > 0) {

                                RGameItem item = new RGameItem();
                                JSONObject object = jsonArray.getJSONObject(i);

                                item.setbSELF(object.optBoolean("SELF", false));
                                item.setbJRYZ(object.optBoolean("JRYZ", false));
                                item.setbRZBZ(object.optBoolean("RZBZ", false));
                                item.setiGPID(object.optInt("GPID", 0));
                                item.setiDWBH(object.optInt("DWBH", 0));
                                // CYSL falls back to 1, unlike the other numeric fields, which
                                // fall back to 0.
                                item.setiCYSL(object.optInt("CYSL", 1));
                                item.setiFLAG(object.optInt("FLAG", 0));
                                item.setiSLXZ(object.optInt("SLXZ", 0));
                                item.setsGNAME(object.optString("GNAME", ""));
                                item.setsKHNC(object.optString("KHNC", ""));
                                item.setsGDESC(object.optString("GDESC", ""));
                                item.setsICON(object.optString("ICON", ""));
                                item.setsDWMC(object.optString("DWMC", ""));
                                items.add(item);
                            }
                        }
                    }

                    //通知 Adapter 更新Item数据
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    toast(R.string.Load_Error);
                }
            }
        });
    }

    //对界面控件初始化
    private void initViews() {

        //获取控件
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);
        titleText = (TextView) findViewById(R.id.txtTitle);
        emptyText = (TextView) findViewById(R.id.tvEmpty);
        listView = (ListView) findViewById(R.id.lvRFGame);
        joinButton = (Button) findViewById(R.id.btnJionGame);
        createButton = (Button) findViewById(R.id.btnCreatGame);
        joinButton.setOnClickListener(clickListener);
        createButton.setOnClickListener(clickListener);

        //设置标题、初始化跑团列表适配器、无跑团时的提示布局
        titleText.setText(R.string.My_Run_Group);
        // The adapter is built over this same items list, which loadData clears and refills.
        adapter = new RGameAdapter(RGameActivity.this, items);
        // With no rows, the ListView shows emptyText in place of the list.
        listView.setEmptyView(emptyText);
        emptyText.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);

        //设置列表项的点击事件——跳转到一个跑团的详情界面
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes items directly, so items and the adapter's rows must
                // stay in the same order.
                showRGameHomePage(position);
            }
        });
        // When creation is not allowed, the create button is hidden and the empty prompt uses the
        // other text.
        if (!canCreate) {
            createButton.setVisibility(View.GONE);
            emptyText.setText(R.string.Game_Empty_Prompt7);
        }
    }

    /**
     * This field is set before onCreate runs, so initViews can attach it. It serves the back image
     * and both buttons and branches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.btnJionGame) {
                Intent intent2 = new Intent(RGameActivity.this, RGameJionActivity.class);
                // Joining starts for a result so its return code can force a reload. Creating
                // starts without one, and on return onResume still reloads because needRefresh is
                // true.
                startActivityForResult(intent2, joinRequestCode);
            } else if (v.getId() == R.id.btnCreatGame) {
                Intent intent = new Intent(RGameActivity.this, RGameCreateOneActivity.class);
                startActivity(intent);
            }
        }
    };

    //如果是返回首页才需要刷新跑团列表
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The switch compares resultCode, not requestCode, with 1 and 2. Code 1 takes the
        // isUpdateData extra, and code 2 forces a reload. Any other code, such as RESULT_OK (-1),
        // leaves needRefresh unchanged.
        switch (resultCode) {
            case homeRequestCode:
                // For result code 1, the returned intent and its extras are read without a null
                // check.
                Bundle bundle = intent.getExtras();
                needRefresh = bundle.getBoolean("isUpdateData");
                break;
            case joinRequestCode:
                needRefresh = true;
                break;
        }
    }

    //显示一个跑团的首页
    private void showRGameHomePage(int position) {
        Intent intent = new Intent(RGameActivity.this, RGameHomePageActivity.class);
        // The group id of the tapped row goes to the home page under the key "iGPID".
        intent.putExtra("iGPID", items.get(position).getiGPID());
        startActivityForResult(intent, homeRequestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(RGameActivity.this);
        setContentView(R.layout.activity_rgame);

        int statusBarType = StatusBarUtil.getSysType(RGameActivity.this);
        // A status-bar type of 0 skips the transparent bar and dark-icon styling.
        if (statusBarType != 0) {
            //设置背景透明和黑色字体
            StatusBarUtil.transparencyBar(RGameActivity.this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(RGameActivity.this);
        }

        shareUtil = new ShareUtil(RGameActivity.this, "SFAnyhealthEE");
        // A nonzero int stored under "Key5_New" enables creation; when nothing is stored the
        // default 0 hides the create button.
        canCreate = shareUtil.getIntValue("Key5_New", 0) != 0;
        // initViews must run after canCreate is set, because it reads that flag to hide the
        // button.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //如果需要刷新数据
        if (needRefresh) {
            // The URL is rebuilt on each reload so it carries the current GUID.
            requestUrl = "method=3211&guid=" + getGUID();
            loadData(requestUrl);
        } else {
            // A skipped reload resets the flag, so only the one resume right after a "no update"
            // result is skipped.
            needRefresh = true;
        }
    }
}
