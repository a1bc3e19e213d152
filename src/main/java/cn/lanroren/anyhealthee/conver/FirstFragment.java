/*
 * Runs the app's home screen: a banner carousel, a grid of feature modules, a latest-message line,
 * an embedded bridge web page, an activity countdown and a QR-code scan entry. requestHomeData
 * sends one batched request whose five results feed loadBanners, loadModules, applyConfig,
 * syncAdverts, setupWebView and initCountdown, in that order. applyConfig stores server settings
 * in ShareUtil, and initCountdown later reads them back from there. requestMessages runs on every
 * resume and syncs conversations before showLatestMessage reads them. A background ticker thread
 * posts one message a second to timerHandler, which changes the countdown fields and views on the
 * handler's thread.
 */
package cn.lanroren.anyhealthee.conver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.MainActivity;
import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.BannerAdapter;
import cn.lanroren.anyhealthee.adapter.ModuleAdapter;
import cn.lanroren.anyhealthee.base.Authorize;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.card.AddCardActivity;
import cn.lanroren.anyhealthee.card.ManageCardActivity;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.me.ConversationActivity;
import cn.lanroren.anyhealthee.me.relation.FriendInfoActivity;
import cn.lanroren.anyhealthee.model.BannerItem;
import cn.lanroren.anyhealthee.modules.Imodule;
import cn.lanroren.anyhealthee.modules.ModuleActivity;
import cn.lanroren.anyhealthee.modules.bioage.BioAgeModule;
import cn.lanroren.anyhealthee.modules.bodycheck.BodyCheckModule;
import cn.lanroren.anyhealthee.modules.bp_mg.BPModule;
import cn.lanroren.anyhealthee.modules.fhp_mg.FHPModule;
import cn.lanroren.anyhealthee.modules.game.GameModule;
import cn.lanroren.anyhealthee.modules.game.GamePalyActivity;
import cn.lanroren.anyhealthee.modules.game.RGameHomePageActivity;
import cn.lanroren.anyhealthee.modules.promote.DietModule;
import cn.lanroren.anyhealthee.modules.promote.SportModule;
import cn.lanroren.anyhealthee.modules.punchcard.PunchCardModule;
import cn.lanroren.anyhealthee.modules.record_data.RecordDataModule;
import cn.lanroren.anyhealthee.modules.walk.WalkModule;
import cn.lanroren.anyhealthee.modules.weight_mg.WeightModule;
import cn.lanroren.anyhealthee.sys.LoginActivity;
import cn.lanroren.anyhealthee.util.PermissionsUtil;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.web.BridgeWebModule;
import cn.lanroren.anyhealthee.web.BridgeWebViewActivity;
import cn.lanroren.anyhealthee.web.DREWebModule;
import cn.lanroren.anyhealthee.web.InsureWebViewActivity;
import cn.lanroren.anyhealthee.web.TCMWebModule;
import cn.lanroren.anyhealthee.web.WebModule;
import cn.lanroren.anyhealthee.web.WebViewActivity;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFCheckUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.base.util.SFUrlUtil;
import cn.lanroren.control.BridgeWebView.BridgeHandler;
import cn.lanroren.control.BridgeWebView.BridgeWebView;
import cn.lanroren.control.BridgeWebView.CallBackFunction;
import cn.lanroren.control.BridgeWebView.DefaultHandler;
import cn.lanroren.control.SFGridView;
import cn.lanroren.control.cardgallery.CardScaleHelper;
import cn.lanroren.control.cardgallery.SpeedRecyclerView;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.qrcode.activity.CaptureActivity;
import cn.lanroren.control.wheel.ArrayWheelAdapter;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: FirstFragment
 * @Description: 首页
 */

public class FirstFragment extends Fragment {
    /**
     * Set in onCreateView by casting getActivity(), so the host must be a MainActivity; most
     * methods here go through it for the guid, toasts and navigation.
     */
    private MainActivity activity;  //Activity
    /**
     * Backed by the "SFAnyhealthEE" preferences; it holds the config values written by applyConfig
     * and read by initCountdown, the guid handed to web pages, and the per-user message high-water
     * mark.
     */
    private ShareUtil shareUtil;    //配置数据

    private ImageView homeImage;    //二维码图片
    private TextView titleText;     //标题文字

    private ImageView messageImage; //消息管理图片
    private ImageView newMessageImage;     //是否有未读消息

    private LinearLayout webContainer;
    private BridgeWebView bridgeWebView;
    private TextView lastNewsText;   //最新消息
    /**
     * Rebuilt on each showInfoDialog call; submitPersonInfo removes this same view once the save
     * succeeds.
     */
    private View infoPopupView;     //完善个人信息窗体
    private EditText nicknameEdit;  //昵称
    private EditText mobileEdit;    //手机号码
    private TextView sexText;       //性别
    private TextView birthdayText;  //出生年月
    private RelativeLayout sexLayout;
    private RelativeLayout birthdayLayout;

    private TextView heightText;  //身高
    private RelativeLayout heightLayout;

    private TextView weightText;  //体重
    private RelativeLayout weightLayout;
    /**
     * Holds whichever picker view was inflated last; the number, string and date pickers all reuse
     * this field.
     */
    private View wheelView;    //WheelView集合
    private RelativeLayout timerLayout;
    private ImageView timerStateImage;  //活动开始、结束状态
    private TextView dayText;
    private TextView hourText;
    private TextView minuteText;
    private TextView secondText;
    private String countdownText; //倒计时文字
    private String startTime;   //活动开始时间
    private String endTime;    //活动结束时间
    /**
     * Copied from config "Key10" in initCountdown; only the value 1 shows the timer, and any other
     * value shows the web area instead.
     */
    private int activityState;  //活动状态：0、不显示，1、显示
    /**
     * False while counting down to the start time and true while counting down to the end time;
     * timerHandler reads it to choose what to do when the count reaches zero.
     */
    private boolean countdownStarted;   //是否开始倒计时
    private long countdownDays;
    private long countdownHours;
    private long countdownMinutes;
    private long countdownSeconds;
    /**
     * Volatile because the main thread writes it and the ticker thread reads it in its loop
     * condition; nothing in this class sets it back to true once it is false.
     */
    private volatile boolean tickerRunning = true;
    private Thread tickerThread;

    private SFGridView moduleGrid;  //模块集合
    private ModuleAdapter moduleAdapter;    //模块适配器
    /**
     * Rebuilt on every loadModules call; clickListener uses each view's tag as an index into this
     * list, so list and adapter must stay in step.
     */
    private List<HashMap<String, String>> moduleList;

    private BannerAdapter bannerAdapter;    //轮播图片适配器
    private SpeedRecyclerView bannerView;
    /**
     * Makes applyConfig start the update check at most once per fragment instance, even though
     * home data can be requested many times.
     */
    private boolean updateChecked;  //是否已经验证过升级
    /**
     * Time of the last full home-data request; onResume compares against it to refresh after 12
     * hours.
     */
    private long lastResumeTime;    //上次页面恢复时间
    private final int mode = 1; //模式
    /**
     * True when the fragment was recreated from saved state; such a fragment refreshes from
     * onHiddenChanged, and onResume skips its 12-hour reload.
     */
    private boolean restored = false;  //是否从保存的状态恢复

    /**
     * Single list object shared with BannerAdapter; loadBanners changes it in place and never
     * replaces it, so the adapter keeps seeing the current items.
     */
    private List<BannerItem> bannerItems = new ArrayList<>();   //轮播数据
    private CardScaleHelper cardScaleHelper = null;
    /**
     * Cleared by setupBanner, so the adapter and scale helper are set up once, whichever of
     * onCreateView, onResume or onHiddenChanged runs first.
     */
    private boolean bannerNeedsInit = true;

    /**
     * 初始化请求，一次请求首页所需的五项数据
     */
    private void requestHomeData() {
        // Five commands joined by CRLF; the handler reads the results by position, so this order
        // fixes which JSONObject goes to which loader below.
        String strCMD = "method=3902&sCFG=AdHome&guid=" + activity.getGUID() +
                "\r\nmethod=3902&sCFG=Module&guid=" + activity.getGUID() +
                "\r\nmethod=3902&sCFG=Control&guid=" + activity.getGUID() +
                "\r\nmethod=2012&guid=" + activity.getGUID() + "&iSJLX=6&iGetType=6" +
                "\r\nmethod=1203&guid=" + activity.getGUID() + "&iADLX=3";
        SFAccessQueue.getInstance().setOnJsonCall(activity, strCMD, null, true, true, new ISFDataListener() {
            public void handleResult(JSONArray jsonArray) {
                // Anything other than exactly five results is dropped without a message, so a
                // partial batch never leaves the screen half-updated.
                if (jsonArray == null || jsonArray.length() != 5) {
                    return;
                }
                try {
                    // loadBanners needs bannerAdapter and cardScaleHelper, so setupBanner must
                    // already have run; each caller of requestHomeData makes sure of that.
                    loadBanners(jsonArray.getJSONObject(0));
                    loadModules(jsonArray.getJSONObject(1));
                    // applyConfig must come before initCountdown, because initCountdown reads the
                    // "Key10" values that applyConfig stores.
                    applyConfig(jsonArray.getJSONObject(2), jsonArray.getJSONObject(3));
                    syncAdverts(jsonArray.getJSONObject(4));
                    // Recreates the embedded page on every successful load; setupWebView destroys
                    // any earlier instance first.
                    setupWebView();
                    initCountdown();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                activity.toast(message);
            }

            @Override
            public void onSuccess(Object obj) {
                // Success results arrive as a JSONArray because several commands were sent in one
                // call.
                handleResult((JSONArray) obj);
            }
        });
    }

    /**
     * 显示数值滚轮
     *
     * @param txtNumValue    显示数值控件
     * @param countNum       显示数量
     * @param startNum       开始数值
     * @param initNum        初始化数值
     * @param wheelTitle     标题
     */
    private void showNumberWheel(TextView txtNumValue, int countNum, int startNum, int initNum,
                                 String wheelTitle) {
        // Inflates a fresh picker each time and keeps it in wheelView; the chosen value is written
        // back into txtNumValue by WheelUtil.
        wheelView = LayoutInflater.from(txtNumValue.getContext()).inflate(R.layout.wheel_arraystring, null);
        WheelView wheels = (WheelView) wheelView.findViewById(R.id.wheelString);
        wheels.setValueTextColor(0xFF333333);
        Button btnOK = (Button) wheelView.findViewById(R.id.btnOK);
        Button btnCancel = (Button) wheelView.findViewById(R.id.btnCancel);
        // The initial value goes in as an offset from startNum: a height of 170 with start 40
        // gives position 130.
        WheelUtil.initWheelSimpleNum(txtNumValue.getContext(), txtNumValue, 20, R.drawable.wheel_select_line,
                countNum, startNum, initNum - startNum, wheelTitle, wheels, btnOK, btnCancel);
        //显示对话框
        DialogUtil.showFragmentNotRemove(wheelView);
    }

    /**
     * 显示字符数组滚轮
     *
     * @param txtStringValue 显示数值控件
     * @param arrayStr       数组
     * @param centerPosition 居中位置
     */
    private void showStringWheel(TextView txtStringValue, ArrayWheelAdapter arrayStr, int centerPosition) {
        // Same shared wheel layout as showNumberWheel, filled from a string adapter instead of a
        // number range.
        wheelView = LayoutInflater.from(txtStringValue.getContext()).inflate(R.layout.wheel_arraystring, null);
        WheelView wheels = (WheelView) wheelView.findViewById(R.id.wheelString);
        wheels.setValueTextColor(0xFF333333);
        Button btnOK = (Button) wheelView.findViewById(R.id.btnOK);
        Button btnCancel = (Button) wheelView.findViewById(R.id.btnCancel);
        WheelUtil.initWheelArrayStr(txtStringValue.getContext(), arrayStr, txtStringValue, 20, R.drawable.wheel_select_line,
                centerPosition, wheels, btnOK, btnCancel);
        //显示对话框
        DialogUtil.showFragmentNotRemove(wheelView);
    }

    /**
     * 扫码结果处理
     *
     * @param strResult 扫描得到的字符串
     */
    private void handleScanResult(String strResult) {
        Intent intent = null;
        // Three cases in order: app QR links under WebRoot + "QR/", other links under WebRoot, and
        // everything else; the QR prefix has to be tested first because it also starts with
        // WebRoot.
        if (strResult.startsWith(Constant.WebRoot + "QR/")) {
            HashMap<String, String> item = SFUrlUtil.parseString(strResult);
            //判断是否是有效的内容
            if (item == null || !item.containsKey("IFID") || SFStringUtil.isEmpty(item.get("IFID"))) {
                //附加guid后用内置浏览器打开
                if (strResult.indexOf("?") != -1) {
                    strResult += "&guid=" + activity.getGUID();
                } else {
                    strResult += "?guid=" + activity.getGUID();
                }
                intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", strResult);
            } else {
                // Only codes whose IFID equals Constant.IFID are acted on; for those, the "act"
                // value picks the screen, and an unknown act returns without any message.
                if (item.get("IFID").equals(Constant.IFID)) {
                    //代表游戏进入
                    if (item.get("act").equals("BSXQ")) {
                        intent = new Intent(activity, GamePalyActivity.class);
                        // "bsid" must be an integer string here, or parseInt throws.
                        intent.putExtra("iBSID", Integer.parseInt(item.get("bsid")));
                        intent.putExtra("bGpbz", Boolean.parseBoolean(item.get("gpbz")));
                    }
                    //好友信息
                    else if (item.get("act").equals("HYGZ")) {
                        intent = new Intent(activity, FriendInfoActivity.class);
                        intent.putExtra("UID", item.get("UID"));
                    }
                    //代表赛事进入
                    else if (item.get("act").equals("PTXQ")) {
                        intent = new Intent(activity, RGameHomePageActivity.class);
                        intent.putExtra("iGPID", Integer.parseInt(item.get("ptid")));
                    } else {
                        return;
                    }
                } else {
                    // An IFID from another issuer is rejected with a toast instead of opening
                    // anything.
                    activity.toast(R.string.Ivalid_QR);
                    return;
                }
            }
        } else if (strResult.startsWith(Constant.WebRoot)) {
            //是否需要下载
            if (strResult.toLowerCase().indexOf("down") == -1) {
                intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", strResult);
            } else {
                //执行下载和升级
                intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(strResult));
            }
        } else {
            intent = new Intent("android.intent.action.VIEW");
            if (strResult.indexOf("http://") != 0 && strResult.indexOf("https://") != 0) {
                strResult = "http://" + strResult;
            }
            intent.setData(Uri.parse(strResult));
        }
        activity.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the code used whenever CaptureActivity is started from this fragment;
        // the scanner returns its text under the "result" extra.
        if (requestCode == 1 && data != null) {
            Bundle bundle = data.getExtras();
            //如果成功取值成功的话
            handleScanResult(bundle.getString("result"));
        }
    }

    /**
     * 加载Banner
     *
     * @param obj 轮播数据
     */
    private void loadBanners(JSONObject obj) {
        try {
            // A false or missing "Result", or an empty "Value", leaves the current banners
            // untouched.
            if (obj.optBoolean("Result")) {
                JSONArray arrBanner = obj.getJSONArray("Value");
                if (arrBanner != null && arrBanner.length() > 0) {
                    bannerItems.clear();
                    for (int i = 0; i < arrBanner.length(); i++) {
                        if (TextUtils.isEmpty(arrBanner.getJSONObject(i).optString("Image")))
                            continue;
                        // The list is cleared before the loop. When every entry is
                        // skipped, a single placeholder with an empty URL is added below.
                        if (i == 0) {
                            bannerItems.clear();
                        }
                        BannerItem item = new BannerItem();
                        item.setURL(arrBanner.getJSONObject(i).optString("Url", ""));
                        item.setImage(arrBanner.getJSONObject(i).optString("Image", ""));
                        bannerItems.add(item);
                    }
                    // Falls back to the bundled default banner with an empty URL, so the carousel
                    // never ends up with zero items after a successful response.
                    if (bannerItems.size() == 0) {
                        BannerItem item = new BannerItem();
                        item.setURL("");
                        item.setImage_ResId(R.drawable.defaultbanner);
                        bannerItems.add(item);
                    }
                    //控制多少张图进行循环
                    bannerAdapter.notifyDataSetChanged();
                    // The scale helper keeps its own item count for looping, so it must be told
                    // after each change to the list.
                    cardScaleHelper.updateItemCount(bannerAdapter.getItemCount());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The toast reports a malformed banner payload, while the rest of the batch still goes
            // through the other loaders.
            activity.toast(R.string.Load_Error);
        }
    }


    /**
     * 应用配置信息
     *
     * @param jsonConfig 配置json
     */
    private void applyConfig(JSONObject jsonConfig, JSONObject reObj) {
        // Copies each config entry into ShareUtil by its numeric "Key"; unknown keys are ignored,
        // and a JSON error ends the loop but still lets the checks below run.
        try {
            JSONArray jsonArray = jsonConfig.getJSONArray("Value");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject configObj = jsonArray.getJSONObject(i);
                    if (configObj.optInt("Key") == 1) {
                        shareUtil.setIntValue("Key1", configObj.optInt("首次采集信息"));
                    } else if (configObj.optInt("Key") == 2) {
                        shareUtil.setIntValue("Key2", configObj.optInt("显示提示"));
                    } else if (configObj.optInt("Key") == 3) {
                        shareUtil.setIntValue("Key3_New", configObj.optInt("创建"));
                        shareUtil.setIntValue("Key3_Exit", configObj.optInt("退出"));
                    } else if (configObj.optInt("Key") == 4) {
                        shareUtil.setIntValue("Key4_New", configObj.optInt("创建"));
                        shareUtil.setIntValue("Key4_Exit", configObj.optInt("退出"));
                    } else if (configObj.optInt("Key") == 5) {
                        shareUtil.setIntValue("Key5_New", configObj.optInt("创建"));
                        shareUtil.setIntValue("Key5_Exit", configObj.optInt("退出"));
                    } else if (configObj.optInt("Key") == 6) {
                        shareUtil.setIntValue("Key6", configObj.optInt("显示400电话"));
                    } else if (configObj.optInt("Key") == 7) {
                        shareUtil.setIntValue("Key7", configObj.optInt("10000步提醒"));
                    } else if (configObj.optInt("Key") == 8) {
                        shareUtil.setIntValue("Key8", configObj.optInt("广告间隔时间"));
                    } else if (configObj.optInt("Key") == 9) {
                        shareUtil.setIntValue("Key9", configObj.optInt("在线健康咨询"));
                    } else if (configObj.optInt("Key") == 10) {
                        // These three values drive initCountdown: Key10 turns the timer on when 1,
                        // and the two dates are its start and end times.
                        shareUtil.setIntValue("Key10", configObj.optInt("活动倒计时"));
                        shareUtil.setStringValue("Key10_1", configObj.optString("活动开始日期"));
                        shareUtil.setStringValue("Key10_2", configObj.optString("活动结束日期"));
                    } else if (configObj.optInt("Key") == 11) {
                        shareUtil.setStringValue("Key11", configObj.optString("分发积分"));
                    } else if (configObj.optInt("Key") == 20) {
                        shareUtil.setStringValue("Key20", configObj.optString("企业LOGO"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //说明未补全个人信息,一定要在检查升级之前进行检查
        if (shareUtil.getIntValue("Key1", 0) == 1 && (reObj.optInt("ErrCode") == 2002
                || reObj.optDouble("HEI") == 0 || reObj.optDouble("WEI") == 0)) {
            showInfoDialog();
        } else if (!updateChecked) {
            updateChecked = true;
            //提取是否要检查更新
            if (Build.VERSION.SDK_INT < 23 || PermissionsUtil.requestFragmentPermission(activity, FirstFragment.this, 8)) {
                activity.checkUpdate();
            }
        }
    }

    /**
     * 获取消息
     */
    private void requestMessages() {
        // Fetches only new messages once a high-water mark exists; it is stored per user under
        // khbh + "maxmsgid", e.g. "123maxmsgid", and 0 means none fetched yet.
        String strCMD = "method=2146&guid=" + activity.getGUID();
        //说明已经获取过消息了
        if (shareUtil.getIntValue(shareUtil.getStringValue("khbh", "0") + "maxmsgid", 0) != 0) {
            strCMD += "&iMAXID=" + shareUtil.getIntValue(shareUtil.getStringValue("khbh", "0") + "maxmsgid", 0);
        }
        SFAccessQueue.getInstance().setOnJsonCall(activity, strCMD, "", true, true, new ISFDataListener() {
            public void handleResult(JSONObject reObj) {
                try {
                    JSONArray arrInfo = reObj.getJSONArray("Value");
                    if (arrInfo != null && arrInfo.length() > 0) {
                        //保存会话信息
                        if (!saveConversations(reObj))
                            return;
                        // Stored only after saving, so messages are never skipped when the save
                        // fails part way.
                        shareUtil.setIntValue(shareUtil.getStringValue("khbh", "0") + "maxmsgid", reObj.getInt("MAXID"));
                        //显示消息界面,需要在数据同步之后调用
                        showLatestMessage();
                    } else {
                        showLatestMessage();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                // Even on a network failure, the message line and unread dot are drawn from what
                // is already stored locally.
                showLatestMessage();
            }

            @Override
            public void onSuccess(Object obj) {
                handleResult((JSONObject) obj);
            }
        });
    }

    /**
     * 保存会话信息
     *
     * @param infoObj json对象
     * @return 是否全部保存成功
     */
    private boolean saveConversations(JSONObject infoObj) {
        // Returns false if "Value" is missing or if any single conversation fails to parse; the
        // other conversations are still saved.
        boolean bSuccess = true;
        JSONArray arrInfo = null;
        try {
            arrInfo = infoObj.getJSONArray("Value");
        } catch (JSONException e) {
            bSuccess = false;
            e.printStackTrace();
        }
        if (bSuccess) {
            for (int i = 0; i < arrInfo.length(); i++) {
                try {
                    JSONObject item = arrInfo.getJSONObject(i);
                    HashMap<String, String> conData = new HashMap<>();
                    conData.put("UID", item.getString("UID"));
                    conData.put("KHNC", item.getString("HYNC"));
                    conData.put("KHXB", item.getString("HYXB"));
                    conData.put("PHOTO", item.getString("PHOTO"));
                    //消息集合
                    List<HashMap<String, String>> msgLst = new ArrayList<>();
                    JSONArray arrMsgs = item.getJSONArray("MSGLIST");
                    if (arrMsgs != null) {
                        int newCount = 0;
                        // Counts unread messages and keeps the last message as the conversation
                        // summary: three messages with JSBZ "true", "false", "true" give WDSL "2"
                        // and the third message's TZSJ and TZNR.
                        for (int j = 0; j < arrMsgs.length(); j++) {
                            JSONObject msgObj = arrMsgs.getJSONObject(j);
                            HashMap<String, String> msg = new HashMap<>();
                            msg.put("UID", conData.get("UID"));
                            msg.put("MSGID", msgObj.getString("MSGID"));
                            msg.put("SFBZ", msgObj.getString("JSBZ"));
                            // JSBZ is compared as text, so only the exact string "true" counts as
                            // unread.
                            if (msgObj.getString("JSBZ").equals("true"))
                                newCount++;
                            msg.put("TZLX", msgObj.getString("TZLX"));
                            msg.put("TZCS", msgObj.getString("TZCS"));
                            msg.put("TZNR", msgObj.getString("TZNR"));
                            msg.put("TZSJ", msgObj.getString("TZSJ"));
                            msgLst.add(msg);
                            if (j == (arrMsgs.length() - 1)) //说明是最后一条
                            {
                                conData.put("ZHSJ", msgObj.getString("TZSJ"));
                                conData.put("ZHNR", msgObj.getString("TZNR"));
                                conData.put("WDSL", String.valueOf(newCount));
                            }
                        }
                    }
                    // A conversation with no messages still gets empty summary fields and an
                    // unread count of "0", so readers such as showLatestMessage can parse WDSL.
                    if (!conData.containsKey("ZHSJ")) {
                        conData.put("ZHSJ", "");
                        conData.put("ZHNR", "");
                        conData.put("WDSL", String.valueOf(0));
                    }
                    // Each conversation is written with its header and message list together, so
                    // the stored summary matches the messages passed with it.
                    DataHelper.synConversation(activity, conData, msgLst);
                } catch (JSONException e) {
                    bSuccess = false;
                }
            }
        }
        return bSuccess;
    }

    /**
     * 动态加载模块
     *
     * @param obj JSONObject
     */
    private void loadModules(JSONObject obj) {
        // Starts from a new list each call, so a reload replaces the grid rather than appending to
        // it.
        moduleList = new ArrayList<>();
        try {
            //应用数据
            JSONArray arrApp = obj.getJSONArray("Value");
            if (arrApp != null && arrApp.length() > 0) {
                JSONObject objItem;
                for (int i = 0; i < arrApp.length(); i++) {
                    objItem = arrApp.getJSONObject(i);
                    //只有有效的功能项才可以显示
                    if (objItem.optInt("Key") != 0 && !TextUtils.isEmpty(objItem.optString("MKey"))) {
                        moduleList.add(buildModuleItem(String.valueOf(objItem.optInt("Key")), objItem.optString("MKey"),
                                objItem.optString("Name"), objItem.optString("Param")));
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The grid's own last item (GNID 0) opens the module customisation.
        moduleList.add(buildModuleItem("0", "more", activity.getString(R.string.Customized), ""));
        // A new adapter is bound each time because moduleList is a new object.
        moduleAdapter = new ModuleAdapter(activity, moduleList, clickListener);
        moduleGrid.setAdapter(moduleAdapter);
    }

    /**
     * 构建GridView单项
     *
     * @param strGNID  功能ID
     * @param strGKEY  功能关键字
     * @param strGNMC  功能名称
     * @param strGNCS  功能参数
     */
    private HashMap<String, String> buildModuleItem(String strGNID, String strGKEY, String strGNMC, String strGNCS) {
        // XYYZ is always "1" here; clickListener parses it and passes it as the second argument of
        // Imodule.Open.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("GNID", strGNID);
        map.put("GKEY", strGKEY);
        map.put("GNMC", strGNMC);
        map.put("GNCS", strGNCS);
        map.put("XYYZ", "1");
        return map;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i;
            // Module tiles carry their list position as the view tag; other views are told apart
            // by their ids.
            if (v.getId() == R.id.lineModule) {
                int iPostion = Integer.parseInt(v.getTag().toString());
                // GNID "0" marks the trailing customisation tile added in loadModules.
                if (moduleList.get(iPostion).get("GNID").equals("0")) {
                    activity.gotoActivityWithAuth(ModuleActivity.class, null);
                    return;
                }
                Imodule mc = null;
                //关键字含web的功能都是web
                if (moduleList.get(iPostion).get("GKEY").indexOf("web") != -1) {
                    mc = new WebModule(activity);
                } else if (moduleList.get(iPostion).get("GKEY").equals("weight")) {
                    mc = new WeightModule(activity);
                } else if (moduleList.get(iPostion).get("GKEY").equals("bp")) {
                    mc = new BPModule(activity);
                } else if (moduleList.get(iPostion).get("GKEY").equals("bodycheck")) {
                    mc = new BodyCheckModule(activity);
                } else if (moduleList.get(iPostion).get("GKEY").equals("pedometer")) {
                    mc = new WalkModule(activity);
                } else if (moduleList.get(iPostion).get("GKEY").equals("walkgame")) {
                    mc = new GameModule(activity);
                } else if (moduleList.get(iPostion).get("GKEY").equals("bioage")) {
                    mc = new BioAgeModule(activity);
                } else if (moduleList.get(iPostion).get("GKEY").equals("tcm")) {
                    mc = new TCMWebModule(activity);
                } else if (moduleList.get(iPostion).get("GKEY").equals("dre")) {
                    mc = new DREWebModule(activity);
                } else if (moduleList.get(iPostion).get("GKEY").equals("ms")) {
                    mc = new FHPModule(activity);
                } else if (moduleList.get(iPostion).get("GKEY").equals("inputdata")) {
                    mc = new RecordDataModule(activity);
                } else if (moduleList.get(iPostion).get("GKEY").equals("diet")) {
                    mc = new DietModule(activity);
                } else if (moduleList.get(iPostion).get("GKEY").equals("sport")) {
                    mc = new SportModule(activity);
                } else if (moduleList.get(iPostion).get("GKEY").equals("record")) {
                    mc = new PunchCardModule(activity);
                } else if (moduleList.get(iPostion).get("GKEY").equals("daka")) {
                    mc = new PunchCardModule(activity);
                } else if (moduleList.get(iPostion).get("GKEY").equals("bridge")) {
                    mc = new BridgeWebModule(activity);
                } else if (moduleList.get(iPostion).get("GKEY").equals("insure")) {
                    i = new Intent(activity, InsureWebViewActivity.class);
                    i.putExtra("PageTitle", moduleList.get(iPostion).get("GNMC"));
                    i.putExtra("url", SFStringUtil.parseQueryString(moduleList.get(iPostion).get("GNCS")).get("url"));
                    activity.startActivity(i);
                    return;
                }
                // A key with no match does nothing.
                if (mc == null) {
                    return;
                }
                // Modules must be initialised before Open, which gets the raw GNCS parameter
                // string.
                mc.init();
                mc.Open(moduleList.get(iPostion).get("GNCS"), Integer.parseInt(moduleList.get(iPostion).get("XYYZ")));
            } else if (v.getId() == R.id.imgOpe) {
                activity.gotoActivityWithAuth(ConversationActivity.class, null);
            } else if (v.getId() == R.id.txtLastNews) {
                activity.gotoActivityWithAuth(ConversationActivity.class, null);
            } else if (v.getId() == R.id.txtCardAdd) {
                activity.gotoActivityWithAuth(AddCardActivity.class, null);
            } else if (v.getId() == R.id.txtCardManage) {
                activity.gotoActivityWithAuth(ManageCardActivity.class, null);
            } else if (v.getId() == R.id.imgHome) {
                // Scanning needs a logged-in user; otherwise the login screen opens instead.
                if (activity.isLogin()) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        // If the camera permission is not yet granted, the request goes out with
                        // code 4 and the scan starts from onRequestPermissionsResult.
                        if (!PermissionsUtil.requestFragmentPermission(activity, FirstFragment.this, 4)) {
                            return;
                        } else {
                            i = new Intent(activity, CaptureActivity.class);
                            startActivityForResult(i, 1);
                        }
                    }else {
                        i = new Intent(activity, CaptureActivity.class);
                        startActivityForResult(i, 1);
                    }
                } else {
                    i = new Intent(activity, LoginActivity.class);
                    activity.startActivity(i);
                }
            }
        }
    };

    /**
     * 显示消息
     */
    private void showLatestMessage() {
        // The red dot shows if any stored conversation has an unread count above zero; the text
        // line shows the first conversation's last message.
        List<HashMap<String, String>> conData = DataHelper.getConversation(activity);
        newMessageImage.setVisibility(View.GONE);
        if (conData != null) {
            for (int i = 0; i < conData.size(); i++) {
                if (Integer.parseInt(conData.get(i).get("WDSL")) > 0) {
                    newMessageImage.setVisibility(View.VISIBLE);
                    break;
                }
            }
            if (!TextUtils.isEmpty(conData.get(0).get("ZHNR"))) {
                lastNewsText.setText(conData.get(0).get("ZHNR"));
                // Focusing the line, together with the click listener, lets the user reach the
                // conversation list from the latest message.
                lastNewsText.requestFocus();
                lastNewsText.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * 广告信息同步
     *
     * @param jsonObj 请求参数
     */
    private void syncAdverts(JSONObject jsonObj) {
        try {
            // Unlike loadBanners, this uses getBoolean, so a missing "Result" lands in the catch
            // and no advert is synced.
            if (jsonObj.getBoolean("Result")) {
                JSONArray jsonArr = jsonObj.getJSONArray("Value");
                if (jsonArr != null && jsonArr.length() > 0) {
                    for (int i = 0; i < jsonArr.length(); i++) {
                        Hashtable<String, String> adRow = new Hashtable<String, String>();
                        final JSONObject advert = jsonArr.getJSONObject(i);
                        adRow.put("ADID", String.valueOf(advert.getInt("ADID")));
                        adRow.put("ADLX", String.valueOf(advert.getInt("ADLX")));
                        adRow.put("KSSJ", advert.getString("KSSJ"));
                        adRow.put("JSSJ", advert.getString("JSSJ"));
                        adRow.put("XSQZ", String.valueOf(advert.getInt("XSQZ")));
                        adRow.put("MID", advert.getString("MID"));
                        adRow.put("ACT", advert.optString("ACT"));
                        // The row is stored before its image prefetch starts, so the record exists
                        // even if the download fails.
                        DataHelper.syncAdvert(activity, adRow);
                        // One thread per advert, because Glide's downloadOnly(...).get() blocks
                        // until the file is in the disk cache; errors are swallowed, so a failed
                        // prefetch leaves only the stored row.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                //文件缓存至磁盘图片缓存中
                                try {
                                    // The image is fetched by media id from Constant.Media_URL at
                                    // original size, so later displays can load it from the cache.
                                    Glide.with(activity.getApplicationContext()).load(Constant.Media_URL + "?id=" + advert.getString("MID")).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                                } catch (InterruptedException e) {
                                } catch (ExecutionException e) {
                                } catch (JSONException e) {
                                }
                            }
                        }).start();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示完善个人信息框
     */
    private void showInfoDialog() {
        // Builds a new form each time it is called; the fields below are reassigned, so
        // submitPersonInfo reads the form shown most recently.
        infoPopupView = LayoutInflater.from(activity).inflate(R.layout.popupwindow_personinfo, null);
        ((ImageView) infoPopupView.findViewById(R.id.imgBack)).setVisibility(View.GONE);
        ((TextView) infoPopupView.findViewById(R.id.txtTitle)).setText(R.string.Person_Well_Title);
        nicknameEdit = (EditText) infoPopupView.findViewById(R.id.etKHNC);
        mobileEdit = (EditText) infoPopupView.findViewById(R.id.etMobile);
        sexLayout = (RelativeLayout) infoPopupView.findViewById(R.id.relKHXB);
        sexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(sexLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                showSexPicker();
            }
        });
        sexText = (TextView) infoPopupView.findViewById(R.id.txtKHXB);
        birthdayLayout = (RelativeLayout) infoPopupView.findViewById(R.id.relCSSJ);
        birthdayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(birthdayLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                showBirthdayPicker();
            }
        });
        birthdayText = (TextView) infoPopupView.findViewById(R.id.txtCSSJ);
        heightText = (TextView) infoPopupView.findViewById(R.id.txtHeight);
        heightLayout = (RelativeLayout) infoPopupView.findViewById(R.id.relHeight);
        heightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(birthdayLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // The current text is parsed as an integer to preselect the wheel, so the height
                // field must hold a whole number when tapped.
                int initH = Integer.parseInt(heightText.getText().toString());
                // 250 values starting at 40, in centimetres.
                showNumberWheel(heightText, 250, 40, initH, "厘米");
            }
        });
        weightText = (TextView) infoPopupView.findViewById(R.id.txtWeight);
        weightLayout = (RelativeLayout) infoPopupView.findViewById(R.id.relWeight);
        weightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(birthdayLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Same approach as height: 150 values starting at 10, in kilograms.
                int initW = Integer.parseInt(weightText.getText().toString());
                showNumberWheel(weightText, 150, 10, initW, "公斤");
            }
        });
        Button btnOK = (Button) infoPopupView.findViewById(R.id.btnOK);
        btnOK.setText(R.string.sure);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation and closing the dialog both happen in submitPersonInfo; the dialog
                // stays open until the save succeeds.
                submitPersonInfo();
            }
        });
        // Applies the same title-bar adjustment as the main layout, so the popup's header lines up
        // with the status bar.
        activity.setImmerseLayout(infoPopupView.findViewById(R.id.relTitleLay));
        nicknameEdit.requestFocus();
        //显示对话框
        DialogUtil.showFragmentNotRemove(infoPopupView);
    }

    /**
     * 显示性别
     */
    private void showSexPicker() {
        // Preselects index 0 ("男") when the field is empty or already "男", otherwise index 1
        // ("女").
        int sexType = 0;
        if (!TextUtils.isEmpty(sexText.getText()) && !sexText.getText().equals("男")) {
            sexType = 1;
        }
        //声明性别数组
        String[] sexArray = new String[]{
                "男",
                "女"
        };
        // The array has two entries, matching the two options above.
        ArrayWheelAdapter sex = new ArrayWheelAdapter(sexArray, 2);
        showStringWheel(sexText, sex, sexType);
    }

    /**
     * 显示出生年月
     */
    private void showBirthdayPicker() {
        int year, month, day;
        Calendar calendar = Calendar.getInstance();
        // An empty field starts the picker on today's date; Calendar months count from 0, hence
        // the +1.
        if (TextUtils.isEmpty(birthdayText.getText())) {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            // A filled field is expected as year-month-day joined by "-", the same order read back
            // here.
            String[] birthInfo = birthdayText.getText().toString().split("-");
            year = Integer.parseInt(birthInfo[0]);
            month = Integer.parseInt(birthInfo[1]);
            day = Integer.parseInt(birthInfo[2]);
        }
        wheelView = LayoutInflater.from(activity).inflate(R.layout.wheel_date, null);
        //时间选择控件
        WheelView wdYear = (WheelView) wheelView.findViewById(R.id.wheelDateYear);
        WheelView wdMonth = (WheelView) wheelView.findViewById(R.id.wheelDateMonth);
        WheelView wdDay = (WheelView) wheelView.findViewById(R.id.wheelDateDay);

        wdDay.setValueTextColor(0xFF333333); //日
        wdMonth.setValueTextColor(0xFF333333);//月
        wdYear.setValueTextColor(0xFF333333);//年
        Button btnOK = (Button) wheelView.findViewById(R.id.btnOK);
        Button btnCancel = (Button) wheelView.findViewById(R.id.btnCancel);
        // Years run from 1900, with the current year minus 1900 passed as the count, e.g. 125 when
        // the current year is 2025.
        WheelUtil.initWheelDatePicker(activity, birthdayText, 18, R.drawable.wheel_select_line,
                wdYear, wdMonth, wdDay, btnOK, btnCancel, year, month, day, 1900, calendar.get(Calendar.YEAR) - 1900, false);
        //显示对话框
        DialogUtil.showFragmentNotRemove(wheelView);
    }

    /**
     * 提交个人信息
     */
    private void submitPersonInfo() {
        // Nickname and mobile are required; the mobile must then pass SFCheckUtil.CheckMobile
        // before anything is sent.
        if (TextUtils.isEmpty(nicknameEdit.getText().toString()) || TextUtils.isEmpty(mobileEdit.getText().toString())) {
            activity.toast(R.string.HW_Require);
            return;
        }
        if (!SFCheckUtil.CheckMobile(mobileEdit.getText().toString())) {
            activity.toast(R.string.Mobile_Normal);
            return;
        }

        // Only the nickname is URI-encoded; the other fields go into the command as they are.
        StringBuilder strCMD = new StringBuilder("method=3022&guid=" + activity.getGUID() + "&nickname="
                + Uri.encode(nicknameEdit.getText().toString()));
        // Height and weight pass through Double, so "170" is sent as "170.0".
        strCMD.append("&height=").append(Double.parseDouble(heightText.getText().toString()))
                .append("&weight=").append(Double.parseDouble(weightText.getText().toString()))
                .append("&sex=" + sexText.getText() + "&birthdate=" + birthdayText.getText())
                .append("&contact=").append(mobileEdit.getText().toString());

        SFAccessQueue.getInstance().setOnJsonCall(activity, strCMD.toString(), "", true, true, new ISFDataListener() {
            public void handleResult(JSONObject reObj) {
                // The local copy is written only after the server accepts the save, so the local
                // profile is not changed when the request fails.
                try {
                    //保留信息
                    shareUtil.setStringValue("nickName", nicknameEdit.getText().toString());
                    // Sex is stored as 1 for "男" and 2 for anything else.
                    if (sexText.getText().equals("男"))
                        shareUtil.setIntValue("khxb", 1);
                    else
                        shareUtil.setIntValue("khxb", 2);
                    shareUtil.setStringValue("birthDay", birthdayText.getText().toString());
                    shareUtil.setFloatValue("height", Float.parseFloat(heightText.getText().toString()));
                    shareUtil.setFloatValue("weight", Float.parseFloat(weightText.getText().toString()));

                    // Closing the dialog here means a failed save leaves the form open for another
                    // try.
                    DialogUtil.removeDialog(infoPopupView);
                    activity.toast(R.string.Save_Success);
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.toast(getResources().getString(R.string.Save_Error));
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                activity.toast(getResources().getString(R.string.Save_Error) + ":" + message);
            }

            @Override
            public void onSuccess(Object obj) {
                handleResult((JSONObject) obj);
            }
        });
    }

    /**
     * WebView参数配置
     */
    private void setupWebView() {
        // setupWebView runs on every successful home-data load, so any earlier view is detached
        // and destroyed before a new one is made.
        if (bridgeWebView != null) {
            webContainer.removeView(bridgeWebView);
            bridgeWebView.removeAllViews();
            bridgeWebView.destroy();
        }
        // The application context keeps the WebView from holding a reference to the activity.
        bridgeWebView = new BridgeWebView(activity.getApplicationContext());

        WebSettings webSettings = bridgeWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        //更多的属性设置也可以参照api
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); //默认的缓存使用模式
        webSettings.setDomStorageEnabled(true); //html5的缓存
        // Messages from the page without a registered handler name go to DefaultHandler.
        bridgeWebView.setDefaultHandler(new DefaultHandler());
        // Routes the page's alert and confirm calls into the app's dialog style.
        bridgeWebView.setWebChromeClient(new JsDialogChromeClient());
        bridgeWebView.registerHandler("getGUID", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The page gets "" when no guid is stored; pages from another origin get no answer.
                if (bridgeWebView.showsOriginOf(Constant.WebRoot))
                    function.onCallBack(shareUtil.getStringValue("guid", ""));
            }
        });
        // Gives the page Authorize.FWSN, which onCreateView loads from the stored "app_id".
        bridgeWebView.registerHandler("getORGSN", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(Authorize.FWSN);
            }
        });
        // The page passes a path, which is appended to Constant.WebRoot and opened in a
        // full-screen bridge page.
        bridgeWebView.registerHandler("goToURL", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Intent intent = new Intent(activity, BridgeWebViewActivity.class);
                intent.putExtra("url", Constant.WebRoot + data);
                activity.startActivity(intent);
            }
        });
        bridgeWebView.loadUrl(Constant.WebRoot + "MT/CARD/Card_Secret.html");
        // The container starts hidden; initCountdown shows it only when the countdown is turned
        // off.
        webContainer.addView(bridgeWebView);
    }

    /**
     * Reads config Key10 and its two dates from ShareUtil, decides whether the event is pending,
     * running or over, and loads the day, hour, minute and second fields before the ticker starts.
     */
    private void initCountdown() {
        activityState = shareUtil.getIntValue("Key10", 0);
        // Slashes become dashes to fit the "yyyy-MM-dd HH:mm:ss" pattern used by the checks below
        // and by timeBetweenNow.
        startTime = shareUtil.getStringValue("Key10_1", "").replaceAll("/", "-");
        endTime = shareUtil.getStringValue("Key10_2", "").replaceAll("/", "-");
        if (activityState == 1) {
            timerLayout.setVisibility(View.VISIBLE);
            if (SFDateUtil.isBefore(startTime, "yyyy-MM-dd HH:mm:ss")) {
                //活动未开始，显示开始时间
                countdownStarted = false;
                timerStateImage.setBackgroundResource(R.mipmap.icon_countdown_nostart);
                countdownText = timeBetweenNow(startTime);
                // timeBetweenNow returns "days:HH:mm:ss", so the four parts fill days, hours,
                // minutes and seconds.
                countdownDays = Long.parseLong(countdownText.split(":")[0]);
                countdownHours = Long.parseLong(countdownText.split(":")[1]);
                countdownMinutes = Long.parseLong(countdownText.split(":")[2]);
                countdownSeconds = Long.parseLong(countdownText.split(":")[3]);
            } else if (SFDateUtil.isAfter(startTime, "yyyy-MM-dd HH:mm:ss") &&
                    SFDateUtil.isBefore(endTime, "yyyy-MM-dd HH:mm:ss")) {
                //活动已开始，显示结束时间
                countdownStarted = true;
                timerStateImage.setBackgroundResource(R.mipmap.icon_countdown_start);
                countdownText = timeBetweenNow(endTime);
                countdownDays = Long.parseLong(countdownText.split(":")[0]);
                countdownHours = Long.parseLong(countdownText.split(":")[1]);
                countdownMinutes = Long.parseLong(countdownText.split(":")[2]);
                countdownSeconds = Long.parseLong(countdownText.split(":")[3]);
            } else if (SFDateUtil.isAfter(endTime, "yyyy-MM-dd HH:mm:ss")) {
                //活动已结束
                timerStateImage.setBackgroundResource(R.mipmap.icon_countdown_end);
                dayText.setText("00");
                hourText.setText("00");
                minuteText.setText("00");
                secondText.setText("00");
                // After the end time the timer shows zeros and no ticker thread starts.
                return;
            } else {
                // If none of the date checks match, the timer layout stays visible with its
                // current text and nothing counts.
                return;
            }
            startTicker();
        } else {
            //未开启活动倒计时时显示网页区域
            webContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the one-second ticker unless one is still alive, so repeated home-data loads do not
     * start parallel tickers.
     */
    private void startTicker() {
        if (tickerThread != null && tickerThread.isAlive()) {
            return;
        }
        tickerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop only posts message 1 once a second. All field changes and view updates
                // happen in timerHandler. The loop ends when tickerRunning is set to false, by
                // timerHandler after the end time or by onDestroy.
                while (tickerRunning) {
                    try {
                        Thread.sleep(1000);
                        Message message = Message.obtain();
                        message.what = 1;
                        timerHandler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        tickerThread.start();
    }

    /**
     * Counts down by one second with borrows: 0 d 01:00:00 becomes 0 d 00:59:59. Days are never
     * borrowed from here, because timerHandler stops at all zeros before calling this.
     */
    private void tickCountdown() {
        //秒减一
        countdownSeconds--;
        if (countdownSeconds < 0) {
            //分减一
            countdownMinutes--;
            countdownSeconds = 59;
            if (countdownMinutes < 0) {
                //时减一
                countdownMinutes = 59;
                countdownHours--;
                if (countdownHours < 0) {
                    //天减一
                    countdownHours = 23;
                    countdownDays--;
                }
            }
        }
    }

    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the fragment;
     * view updates run there and not on the ticker thread.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // At zero the handler moves from the start countdown to the end countdown; on the
                // second zero it shows the end image and stops the ticker, without ticking again.
                if (countdownDays == 0 && countdownHours == 0 && countdownMinutes == 0 && countdownSeconds == 0) {
                    if (!countdownStarted) {
                        timerStateImage .setBackgroundResource(R.mipmap.icon_countdown_start);
                        countdownStarted = true;
                        // The end countdown is measured from now, so the ticker simply continues
                        // with the new values on the next message.
                        countdownText = timeBetweenNow(endTime);
                        countdownDays = Long.parseLong(countdownText.split(":")[0]);
                        countdownHours = Long.parseLong(countdownText.split(":")[1]);
                        countdownMinutes = Long.parseLong(countdownText.split(":")[2]);
                        countdownSeconds = Long.parseLong(countdownText.split(":")[3]);
                    } else {
                        timerStateImage .setBackgroundResource(R.mipmap.icon_countdown_end);
                        tickerRunning = false;
                    }
                } else {
                    tickCountdown();
                    dayText.setText(numCover(countdownDays));
                    hourText.setText(numCover(countdownHours));
                    minuteText.setText(numCover(countdownMinutes));
                    secondText.setText(numCover(countdownSeconds));
                }
            }
        }
    };

    /**
     * Pads single-digit values with one leading zero: 5 gives "05", 12 stays "12".
     */
    public static String numCover(Long num) {
        String tempStr = String.valueOf(num);
        if (tempStr.length() == 1) {
            return "0" + tempStr;
        } else {
            return tempStr;
        }
    }

    /**
     * Returns "days:HH:mm:ss" for the distance between now and date. Both parts use the absolute
     * value, so a past date gives the same text as a future date the same distance away.
     */
    public static String timeBetweenNow(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long time1 = 0;
        long time2 = 0;
        long dayStart = 0;
        Calendar calendar = Calendar.getInstance();
        try {
            // Formatting and reparsing drops the milliseconds from now, so the difference is a
            // whole number of seconds.
            calendar.setTime(sdf.parse(sdf.format(calendar.getTime())));
            time1 = calendar.getTimeInMillis();
            calendar.setTime(sdf.parse(date));
            time2 = calendar.getTimeInMillis();
            // Midnight of the target's day; adding the full difference to it leaves a clock time
            // whose hours, minutes and seconds are the remainder below one day.
            calendar.setTime(sdf.parse(sdf.format(calendar.getTime()).split(" ")[0] + " 00:00:00"));
            dayStart = calendar.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long between = time2 - time1;
        // Example: now 10:00:00 and a target 1 day, 3 hours, 20 minutes and 5 seconds later gives
        // 98405000 ms, so day = 1.
        long day = Math.abs(between / (24 * 3600 * 1000));
        // Continuing the example: midnight plus 98405000 ms reads 03:20:05, and the part after the
        // space gives "1:03:20:05".
        String time = SFDateUtil.getTimeFrom(dayStart + Math.abs(between));
        return day + ":" + time.split(" ")[1];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any saved state marks the fragment as restored, which moves later refreshes from
        // onResume to onHiddenChanged.
        if (savedInstanceState != null) {
            restored = true;
        }
        View v = null;
        //初始化值
        activity = (MainActivity) getActivity();
        //实例化配置信息实体类
        shareUtil = new ShareUtil(activity, "SFAnyhealthEE");
        // Set before setupWebView registers getORGSN, so the page gets the stored app id.
        Authorize.FWSN = shareUtil.getStringValue("app_id", "");
        v = inflater.inflate(R.layout.fragment_first, container, false);
        //沉浸式布局设置
        activity.setImmerseLayout(v.findViewById(R.id.relTitleLay));
        homeImage = (ImageView) v.findViewById(R.id.imgHome);
        homeImage.setBackgroundResource(R.drawable.bg_selector_qr);
        homeImage.setOnClickListener(clickListener);
        titleText = (TextView) v.findViewById(R.id.txtTitle);
        // The stored organisation name takes priority over the app name.
        titleText.setText(shareUtil.getStringValue("org_name", activity.getString(R.string.app_name)));
        messageImage = (ImageView) v.findViewById(R.id.imgOpe);
        messageImage.setBackgroundResource(R.drawable.bg_selector_message);
        messageImage.setOnClickListener(clickListener);
        newMessageImage = (ImageView) v.findViewById(R.id.imgNew);
        bannerView = (SpeedRecyclerView) v.findViewById(R.id.BannerView);
        cardScaleHelper = new CardScaleHelper();
        lastNewsText = (TextView) v.findViewById(R.id.txtLastNews);
        moduleGrid = (SFGridView) v.findViewById(R.id.gvModule);
        webContainer = (LinearLayout) v.findViewById(R.id.lineWeb);
        v.findViewById(R.id.txtCardAdd).setOnClickListener(clickListener);
        v.findViewById(R.id.txtCardManage).setOnClickListener(clickListener);
        //倒计时
        timerLayout = (RelativeLayout) v.findViewById(R.id.rlTimer);
        timerStateImage = (ImageView) v.findViewById(R.id.imgTimerState);
        dayText = (TextView) v.findViewById(R.id.txtDay);
        hourText = (TextView) v.findViewById(R.id.txtHour);
        minuteText = (TextView) v.findViewById(R.id.txtMinute);
        secondText = (TextView) v.findViewById(R.id.txtSecond);
        //设置广告栏
        setupBanner();
        //请求首页数据
        requestHomeData();
        // Starts the 12-hour refresh window that onResume checks.
        lastResumeTime = System.currentTimeMillis();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the ticker loop; interrupt wakes it from sleep, the exception is caught, and the
        // loop condition then fails.
        tickerRunning = false;
        if (tickerThread != null) {
            tickerThread.interrupt();
        }
        // Drops ticks already queued, so no view is updated after destruction.
        timerHandler.removeMessages(1);
        if (bridgeWebView != null) {
            bridgeWebView.removeAllViews();
            bridgeWebView.destroy();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A restored fragment reloads all home data every time it becomes visible again.
        if (!hidden && restored) {
            if (bannerNeedsInit)
                setupBanner();
            //正常请求
            requestHomeData();
            lastResumeTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 4 is the scan permission request from clickListener; code 8 is the update-check
        // request from applyConfig.
        if (requestCode == 4) {
            //处理授权提示，当且仅当权限开启时才可以进行操作
            if (PermissionsUtil.requestPermissionsResult(activity, requestCode, permissions, grantResults, "")) {
                Intent i = new Intent(activity, CaptureActivity.class);
                startActivityForResult(i, 1);
            }
        } else if (requestCode == 8) {
            //处理授权提示，当且仅当权限开启时才可以进行操作
            if (PermissionsUtil.requestPermissionsResult(activity, requestCode, permissions, grantResults, "如需要更新版本的话，须获取SD卡读写权限后才可以后续操作！")) {
                activity.checkUpdate();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //消息刷新
        requestMessages();
        if (restored) return;
        if (bannerNeedsInit)
            setupBanner();
        //距上次加载超过12小时时重新请求
        if ((System.currentTimeMillis() - lastResumeTime) / 1000 >= 43200) {
            //正常请求
            requestHomeData();
            lastResumeTime = System.currentTimeMillis();
        }
    }

    private void setupBanner() {
        // Sets up the carousel once: horizontal layout, an adapter over the shared bannerItems
        // list, then the scale helper attached and rotating.
        bannerView.setflingScale(0.6f);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        bannerView.setLayoutManager(layoutManager);
        bannerAdapter = new BannerAdapter(activity, bannerItems, cardScaleHelper);
        bannerView.setAdapter(bannerAdapter);
        // mRecyclerView绑定scale效果
        cardScaleHelper.attachToRecyclerView(bannerView);
        // Auto-rotation starts at once, even before any banner data arrives.
        cardScaleHelper.Carousel(5000);
        // Keeps later lifecycle calls from building a second adapter and helper.
        bannerNeedsInit = false;
    }

    /**
     * 监听浏览器WebView内部是支持JS的弹出框
     */
    class JsDialogChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            //也可以用android自带的AlertDialog,是一样的,只不过比较丑,跟用户体验有关的东西就需要关注下了
            //这里我用了自定义dialog
            DialogUtil.showAlertDialog(activity, R.mipmap.ic_launcher, view.getTitle(), message,
                    false, true, false, new AlertDialogFragment.DialogOnClickListener() {
                        @Override
                        public void onPositiveClick() {
                            result.confirm();
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
            // Returning true means the page's alert waits until result is confirmed. The box
            // cannot be cancelled, so its only button, the positive one, confirms.
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // Same dialog as onJsAlert but both buttons answer: positive confirms, negative
            // cancels, and returning true makes the page wait for one of them.
            DialogUtil.showAlertDialog(activity, R.mipmap.ic_launcher, view.getTitle(), message,
                    false, true, false, new AlertDialogFragment.DialogOnClickListener() {
                        @Override
                        public void onPositiveClick() {
                            result.confirm();
                        }

                        @Override
                        public void onNegativeClick() {
                            result.cancel();
                        }
                    });
            return true;
        }
    }


}
