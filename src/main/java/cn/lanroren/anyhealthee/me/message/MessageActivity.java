/*
 * Shows one notification, passed as a serialized ChatItem under "ChatItem", with its time and
 * content, plus a system sender label and icon when TZLX is 1. updateButton parses the item's TZCS
 * query string into params and takes actionType from its "act" key; these decide whether the
 * action button shows and what it says. The click listener later reads the same actionType and
 * params to open the matching screen, so updateButton must run before any click. Tapping back, or
 * tapping the action button after it starts its target, closes this screen.
 */
package cn.lanroren.anyhealthee.me.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.doctor.HQAActivity;
import cn.lanroren.anyhealthee.me.point.PointsDetailActivity;
import cn.lanroren.anyhealthee.me.relation.FriendInfoActivity;
import cn.lanroren.anyhealthee.model.ChatItem;
import cn.lanroren.anyhealthee.modules.bodycheck.BodyCheckTakeActivity;
import cn.lanroren.anyhealthee.modules.punchcard.PunchCardHistoryActivity;
import cn.lanroren.anyhealthee.modules.weight_mg.vip_scheme.Data7DietActivity;
import cn.lanroren.anyhealthee.modules.weight_mg.vip_scheme.VipExerciseActivity;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.anyhealthee.web.BCWebViewActivity;
import cn.lanroren.anyhealthee.web.WebViewActivity;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.base.util.SFUrlUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;

/**
 * My: 信息
 *
 */
public class MessageActivity extends BaseActivity {

    //region 变量
    private ImageView backButton;
    private TextView titleView;
    private ImageView photoView;
    private TextView fromView;
    private TextView timeView;
    private TextView contentView;
    private Button operateButton;

    private ChatItem chatItem;
    private String actionType;
    private Hashtable<String, String> params;
    //endregion

    //region 按钮事件

    /**
     * ClickListener
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks from views other than back or the action button return early. Back skips the
            // action branch and reaches finish(). The action button runs the branch and then also
            // reaches finish().
            if (v.getId() != R.id.imgBack) {
                if (v.getId() != R.id.btnOpe) {
                    return;
                }
                if ("HYGZ".equals(actionType)) {
                    Intent intent = new Intent(MessageActivity.this, FriendInfoActivity.class);
                    // The friend id is read from the upper-case "UID" key, while the other actions
                    // read lower-case keys.
                    intent.putExtra("UID", params.get("UID"));
                    startActivity(intent);
                } else if ("q_a".equals(actionType)) {
                    gotoActivity(HQAActivity.class);
                } else if ("JFMX".equals(actionType)) {
                    gotoActivity(PointsDetailActivity.class);
                } else if ("pg".equals(actionType)) {
                    //跳转报告
                    Intent intent = new Intent();
                    intent.putExtra("PGID", params.get("pgid"));
                    if (params.containsKey("ljid")) {
                        intent.putExtra("LJID", params.get("ljid"));
                    }
                    intent.setAction("cn.lanroren.anyhealthee.me.Assessment" + params.get("pglb"));
                    startActivity(intent);
                } else if ("tjbg".equals(actionType)) {
                    //体检报告
                    Intent intent = new Intent(MessageActivity.this, BCWebViewActivity.class);
                    // The tjid value is placed in the param part of a server path string, which
                    // SFUrlUtil.DisposeURLParam turns into the url extra using the session GUID.
                    intent.putExtra("url", SFUrlUtil.DisposeURLParam("url=~/MT/HF/BodyCheckDetail.aspx&param=TJID=" + params.get("tjid"), getGUID()));
                    startActivity(intent);
                } else if ("tjsc".equals(actionType)) {
                    Intent intent = new Intent(MessageActivity.this, BodyCheckTakeActivity.class);
                    intent.putExtra("SCID", params.get("scid"));
                    startActivity(intent);
                } else if ("cjfa2".equals(actionType)) {
                    Intent intent = null;
                    // lx 20 to 29 opens the exercise screen, and lx 10 to 19 opens the diet screen
                    // with lsid. Any other value leaves intent null, so nothing starts, but the
                    // screen still closes. A missing lx cannot reach here, because updateButton
                    // hides the button in that case.
                    int lx = Integer.parseInt(params.get("lx"));
                    if (lx >= 20 && lx <= 29) {
                        intent = new Intent(MessageActivity.this, VipExerciseActivity.class);
                    }
                    if (lx >= 10 && lx <= 19) {
                        intent = new Intent(MessageActivity.this, Data7DietActivity.class);
                        intent.putExtra("lsid", params.get("lsid"));
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                } else if ("cjfa".equals(actionType)) {
                    // The click opens the exercise screen without checking lx, but updateButton
                    // shows the button for cjfa only when lx is 2.
                    gotoActivity(VipExerciseActivity.class);
                } else if ("dkdp".equals(actionType)) {
                    gotoActivity(PunchCardHistoryActivity.class);
                } else if (actionType.equals("url")) {
                    Intent intent = new Intent(MessageActivity.this, WebViewActivity.class);
                    try {
                        // The url parameter is URL-decoded as UTF-8 before DisposeURLParam; if
                        // decoding throws, the web screen starts without a url extra.
                        intent.putExtra("url", SFUrlUtil.DisposeURLParam(URLDecoder.decode(params.get("url"), "utf-8"), getGUID()));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    startActivity(intent);
                }
            }
            finish();
        }
    };
    //endregion

    /**
     * 更新按钮
     */
    private void updateButton() {
        // With no TZCS there is nothing to act on, so the button is hidden and actionType is set
        // to empty.
        if (TextUtils.isEmpty(chatItem.getTZCS())) {
            actionType = "";
            operateButton.setVisibility(View.GONE);
            return;
        }
        params = SFStringUtil.parseQueryString(chatItem.getTZCS());

        // A null result or a query string without "act" gives an empty actionType, which falls
        // through to the final else and hides the button.
        if (params != null && params.containsKey("act")) {
            actionType = params.get("act");
        } else {
            actionType = "";
        }
        // Only "MSG" hides the button at this point; every other value shows it, and the branches
        // below may hide it again.
        if (!actionType.equals("MSG")) {
            operateButton.setVisibility(View.VISIBLE);
        } else {
            operateButton.setVisibility(View.GONE);
            return;
        }
        if ("HYGZ".equals(actionType)) {
            operateButton.setText(R.string.Message_Fans);
        } else if ("q_a".equals(actionType)) {
            operateButton.setText(R.string.Message_QA);
        } else if ("JFMX".equals(actionType)) {
            operateButton.setText(R.string.Message_Point);
        } else if ("pg".equals(actionType)) {
            operateButton.setText(R.string.Report_View);
        } else if ("tjsc".equals(actionType)) {
            operateButton.setText(R.string.Message_BodyCheckPic);
        } else if ("tjbg".equals(actionType)) {
            operateButton.setText(R.string.Message_BodyCheck);
        } else if (actionType.equals("cjfa2")) {
            if (TextUtils.isEmpty(params.get("lx"))) {
                operateButton.setVisibility(View.GONE);
                return;
            }
            // A non-numeric lx throws here. A value outside 10 to 29 leaves the button visible
            // with whatever text it already had.
            int lx = Integer.parseInt(params.get("lx"));
            if (lx >= 20 && lx <= 29) {
                operateButton.setText("运动详情");
            }
            if (lx >= 10 && lx <= 19) {
                operateButton.setText("菜单详情");
            }
        } else if (actionType.equals("cjfa")) {
            if (TextUtils.isEmpty(params.get("lx"))) {
                operateButton.setVisibility(View.GONE);
                return;
            }
            int lx = Integer.parseInt(params.get("lx"));
            if (lx == 2) {
                operateButton.setText("运动建议");
            } else {
                operateButton.setVisibility(View.GONE);
            }
        } else if (actionType.equals("url")) {
            operateButton.setText("打开链接");
        } else if (actionType.equals("dkdp")) {
            operateButton.setText("查看详情");
        } else {
            operateButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //修改theme
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_message);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        //获取解析数据
        Intent intent = getIntent();
        // STATE_HIDDEN keeps the keyboard closed on entry, and ADJUST_PAN pans the window instead
        // of resizing it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        chatItem = (ChatItem) intent.getSerializableExtra("ChatItem");

        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);
        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(R.string.Message_Deal);
        photoView = (ImageView) findViewById(R.id.imgPhoto);
        fromView = (TextView) findViewById(R.id.txtFrom);
        timeView = (TextView) findViewById(R.id.txtTZSJ);
        contentView = (TextView) findViewById(R.id.txtTZNR);
        operateButton = (Button) findViewById(R.id.btnOpe);
        operateButton.setOnClickListener(clickListener);

        //设置值
        timeView.setText(chatItem.getTZSJ());
        contentView.setText(chatItem.getTZNR());

        // Only type 1 replaces the sender label and photo; other types keep what the layout shows.
        if (chatItem.getTZLX() == 1) {
            fromView.setText(R.string.Message_System);
            photoView.setImageResource(R.mipmap.photo_sys);
        }

        // Must run after operateButton is assigned, since it changes the button's text and
        // visibility.
        updateButton();
    }
}
