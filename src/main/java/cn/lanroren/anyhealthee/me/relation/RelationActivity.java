/*
 * Shows the user's three relation lists (friends, followed users and fans) as pages of a
 * ViewPager; each page is a pull-to-refresh, load-more list filled from paged JSON requests sent
 * through SFAccessQueue. Switching page, searching, refreshing, or returning from a child screen
 * with IsRefresh=1 calls loadFriends, loadAttention or loadFans, which restart from row 0, while
 * loadPage asks for the next 10 rows. Both paths go through sendRequest, whose reply is parsed
 * into the current tab's list and then either rebuilds that tab's adapter through updateTabs or
 * notifies the existing adapter. The shared fields currentTab, startRow, rowCount, response and
 * adapter carry state between these steps. A popup menu leads to contact import, manual search and
 * a share panel, and a finished share or a change in the SMS store triggers a request whose earned
 * points are shown in a dialog.
 */
package cn.lanroren.anyhealthee.me.relation;

import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.FriendsAdapter;
import cn.lanroren.anyhealthee.adapter.RelationAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.model.FriendsItem;
import cn.lanroren.anyhealthee.util.PermissionsUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelationActivity extends BaseActivity {

    // 底部游标图片
    private ImageView cursorImage;
    //游标移动的偏移量
    private int cursorOffset = 0;
    // 游标移动的宽度
    private int cursorWidth;

    //Tab卡
    private TextView friendTab;  //好友
    /**
     * Tab labels are highlighted in updateTabs, and each label also shows the total row count from
     * that tab's last fresh load.
     */
    private TextView fansTab;  //粉丝
    private TextView attentionTab;  //关注
    //当前的Tab卡
    private int currentTab = 0;

    /**
     * Tapping this reloads the current tab with the search text as a filter.
     */
    private ImageView searchButton;
    /**
     * Its text is read by every query builder while searching is true, and it is cleared whenever
     * the page changes or a child screen asks for a refresh.
     */
    private EditText searchEdit;

    /**
     * Page order is friends (0), followed (1), fans (2), which maps to server iType 1, 2, 3 in
     * that order.
     */
    private ViewPager viewPager;
    //获取布局
    private LayoutInflater layoutInflater;
    /**
     * Reused for every child screen the activity starts; all of them use request code 0.
     */
    private Intent intent;

    //好友列表/关注列表/粉丝列表
    private XRecyclerView friendList;
    /**
     * Each list lives in its own inflated copy of view_friend, together with its empty-state
     * label.
     */
    private XRecyclerView fansList;
    private XRecyclerView attentionList;
    //空视图
    private TextView friendEmptyView;
    /**
     * Shown instead of the list when a fresh load returns no rows; the text switches between a
     * no-relations message and a no-search-match message.
     */
    private TextView fansEmptyView;
    private TextView attentionEmptyView;
    //适配器
    private FriendsAdapter adapter;
    /**
     * Holds the reply currently being parsed; sendRequest sets it right before parseFriends reads
     * it.
     */
    private JSONObject response = null;
    /**
     * Holds the last query built by loadPage or one of the load methods.
     */
    private String query;
    //查询偏移量
    private int startRow = 0;

    //是否已设置过适配器
    private boolean friendLoaded = false;
    /**
     * These flags record that the matching list has had an adapter attached, so updateTabs can
     * refresh an emptied list instead of leaving old rows visible.
     */
    private boolean fansLoaded = false;
    private boolean attentionLoaded = false;


    //好友列表/关注列表/粉丝列表
    private List<FriendsItem> friendItems = new ArrayList<>();
    /**
     * Each list backs its FriendsAdapter directly, so any change to it must be followed by a
     * notify call on that adapter.
     */
    private List<FriendsItem> fansItems = new ArrayList<>();
    private List<FriendsItem> attentionItems = new ArrayList<>();

    //第一个Tab卡的索引
    private final int firstTabIndex = 0;
    //第二个Tab卡的索引
    private final int secondTabIndex = 1;
    /**
     * Total matches reported by the latest reply; loadPage compares it with the list size to
     * decide whether more pages remain. It is one value shared by all three tabs.
     */
    private int rowCount;
    /**
     * Set from the handler when the SMS store changes; onResume consumes it.
     */
    private boolean inviteSuccessPending = false;

    private SmsObserver smsObserver;
    /**
     * True after the search button is tapped; it makes queries include sQuery while the search box
     * is non-empty.
     */
    private boolean searching = false;
    /**
     * Kept in a field so the menu row handlers can dismiss it after starting a child screen.
     */
    private SFPopupWindow popupWindow;

    // 短信广播监控
    private Handler handler = new Handler() {
        // Runs on the looper of the thread that built the activity; message 1 comes from
        // SmsObserver.onChange.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                inviteSuccessPending = true;
            }
        }
    };

    //初始化游标
    private void initCursor() {
        // Sizes and places the tab underline. Each tab gets a third of the screen width. A bitmap
        // wider than that is cropped to exactly one tab width with no margin; otherwise it is
        // centred. Example: width 1080 gives 360 per tab, and a 120-px bitmap gives cursorOffset
        // (360-120)/2 = 120.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //屏幕宽度
        int screenWidth = dm.widthPixels;
        //获取图片宽度
        cursorImage = (ImageView) findViewById(R.id.cursor);
        Bitmap bmpCursor = BitmapFactory.decodeResource(getResources(), R.mipmap.tab_line);
        int bmpWidth = bmpCursor.getWidth();

        //每个Tab卡的宽度
        int offset = screenWidth / 3;
        if (bmpWidth > offset) {
            // The original bitmap is recycled only after the cropped copy exists, since
            // createBitmap reads from it.
            Bitmap newCursor = Bitmap.createBitmap(bmpCursor, 0, 0, offset, bmpCursor.getHeight());
            bmpCursor.recycle();
            cursorImage.setImageBitmap(newCursor);
            cursorWidth = newCursor.getWidth();
            cursorOffset = 0;
        } else {
            cursorWidth = bmpCursor.getWidth();
            cursorOffset = (offset - cursorWidth) / 2;
        }

        // The matrix moves the drawn image to the first tab's centred start; page animations then
        // shift the whole view from there.
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        cursorImage.setImageMatrix(matrix);// 设置动画初始位置
    }

    //初始化ViewPager
    private void initViewPager() {
        // Builds three pages from the same layout and gives each list a vertical layout manager,
        // refresh and load-more spinners and a pull arrow. Views are added as friends, followed,
        // fans, which is the order the page indices and iType values assume.
        viewPager = (ViewPager) findViewById(R.id.vPager);
        List<View> views = new ArrayList<View>();
        //获取Layout
        View vFriend = layoutInflater.inflate(R.layout.view_friend, null);
        friendList = (XRecyclerView) vFriend.findViewById(R.id.lvFriends);
        friendEmptyView = (TextView) vFriend.findViewById(R.id.noData);
        friendEmptyView.setText(R.string.No_Haoyou);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        friendList.setLayoutManager(linearLayoutManager);
        friendList.setRefreshProgressStyle(22);
        friendList.setLoadingMoreProgressStyle(7);
        friendList.setArrowImageView(R.drawable.iconfont_downgrey);

        View vFans = layoutInflater.inflate(R.layout.view_friend, null);
        fansList = (XRecyclerView) vFans.findViewById(R.id.lvFriends);
        fansEmptyView = (TextView) vFans.findViewById(R.id.noData);
        fansEmptyView.setText(R.string.No_Fensi);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        fansList.setLayoutManager(linearLayoutManager1);
        fansList.setRefreshProgressStyle(22);
        fansList.setLoadingMoreProgressStyle(7);
        fansList.setArrowImageView(R.drawable.iconfont_downgrey);

        View vAttention = layoutInflater.inflate(R.layout.view_friend, null);
        attentionList = (XRecyclerView) vAttention.findViewById(R.id.lvFriends);
        attentionEmptyView = (TextView) vAttention.findViewById(R.id.noData);
        attentionEmptyView.setText(R.string.No_Guanzhu);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this);
        linearLayoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        attentionList.setLayoutManager(linearLayoutManager2);
        attentionList.setRefreshProgressStyle(22);
        attentionList.setLoadingMoreProgressStyle(7);
        attentionList.setArrowImageView(R.drawable.iconfont_downgrey);

        // The add order sets the page index, so swapping these lines would desynchronise pages
        // from the tab switch and from the iType-1 mapping in sendRequest.
        views.add(vFriend);
        views.add(vAttention);
        views.add(vFans);

        RelationAdapter relationAdapter = new RelationAdapter(views);
        viewPager.setAdapter(relationAdapter);
        viewPager.setCurrentItem(firstTabIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            //偏移量乘以2加游标宽度
            private int one = cursorOffset * 2 + cursorWidth;
            private int two = one * 2;

            public void onPageScrollStateChanged(int arg0) {
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // Leaving a page always exits search mode, then reloads the chosen tab from row 0 and
            // slides the underline between the old and new page's positions.
            public void onPageSelected(int arg0) {
                Animation animation = null;
                //当搜索状态时，退出搜索状态
                searching = false;
                searchEdit.setText("");
                switch (arg0){
                    case firstTabIndex:
                        if (currentTab == secondTabIndex) {
                            animation = new TranslateAnimation(one, 0, 0, 0);
                        } else if (currentTab == 2) {
                            animation = new TranslateAnimation(two, 0, 0, 0);
                        }
                        //加载好友列表
                        loadFriends();
                    break;

                    case secondTabIndex:
                        if (currentTab == firstTabIndex) {
                            animation = new TranslateAnimation(cursorOffset, one, 0, 0);
                        } else if (currentTab == 2) {
                            animation = new TranslateAnimation(two, one, 0, 0);
                        }
                        //加载关注列表
                        loadAttention();
                        break;

                    case 2:
                        if (currentTab == firstTabIndex) {
                            animation = new TranslateAnimation(cursorOffset, two, 0, 0);
                        } else if (currentTab == secondTabIndex) {
                            animation = new TranslateAnimation(one, two, 0, 0);
                        }
                        //加载粉丝列表
                        loadFans();
                        break;
                }
                // currentTab is updated after the load call is made, but replies arrive later, so
                // sendRequest's check still sees the new tab.
                currentTab = arg0;

                // setFillAfter keeps the underline at the animation's end position, because the
                // view itself is never moved.
                animation.setFillAfter(true);
                animation.setDuration(300);
                cursorImage.startAnimation(animation);
            }
        });

    }

    //初始化控件
    private void bindViews() {
        // Looks up the title bar and tab views and routes all of their taps into the shared
        // clickListener.
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.Friend);

        searchButton = (ImageView) findViewById(R.id.imgSearch);
        searchButton.setOnClickListener(clickListener);
        searchEdit = (EditText) findViewById(R.id.edtSearch);

        ImageView imgv = (ImageView) findViewById(R.id.imgBack);
        imgv.setOnClickListener(clickListener);
        imgv = (ImageView) findViewById(R.id.imgOpe);
        imgv.setOnClickListener(clickListener);
        // This same image view opens the add-friend popup menu.
        imgv.setBackgroundResource(R.drawable.img_selector_newfriend);

        friendTab = (TextView) findViewById(R.id.txtFriend);
        friendTab.setOnClickListener(clickListener);
        fansTab = (TextView) findViewById(R.id.txtFans);
        fansTab.setOnClickListener(clickListener);
        attentionTab = (TextView) findViewById(R.id.txtAttention);
        attentionTab.setOnClickListener(clickListener);

    }

    //按钮点击监听
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // One listener serves the title bar, the tabs, the popup rows and the delete button inside
        // friend rows, and it branches on the tapped view's id. Tab taps only change the pager
        // page; the pager's listener does the loading.
        @Override
        public void onClick(final View view) {
            //返回按钮
            if (view.getId() == R.id.imgBack) {
                finish();
            } else if (view.getId() == R.id.imgOpe) {
                //弹出菜单事件
                View popView = LayoutInflater.from(RelationActivity.this).inflate(R.layout.item_menu_relation, null);

                LinearLayout contactLine = (LinearLayout) popView.findViewById(R.id.lineContact);
                LinearLayout manualLine = (LinearLayout) popView.findViewById(R.id.lineManual);
                LinearLayout shareLine = (LinearLayout) popView.findViewById(R.id.lineShare);

                contactLine.setOnClickListener(clickListener);
                manualLine.setOnClickListener(clickListener);
                shareLine.setOnClickListener(clickListener);
                popupWindow = new SFPopupWindow(RelationActivity.this, popView, LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, popView.findViewById(R.id.pop_layout).getTop());
                // 设置点击其他地方、按下返回键，popWindow消失
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

                // 设置位置
                popupWindow.showAsDropDown(findViewById(R.id.imgOpe), (int) SFMobileUtil.dip2px(RelationActivity.this, -85)
                        , 0);
            }  else if (view.getId() == R.id.imgSearch) { //搜索
                // The search reloads the current tab from row 0; the query includes sQuery only if
                // the box has text.
                searching = true;
                switch (currentTab) {
                    case firstTabIndex:
                        loadFriends();
                        break;
                    case secondTabIndex:
                        loadAttention();
                        break;
                    case 2:
                        loadFans();
                        break;
                }
            } else if (view.getId() == R.id.lineContact) { //添加手机联系人
                intent = new Intent(RelationActivity.this, ContactsFriendActivity.class);
                // Request code 0 tells onActivityResult to check the returned IsRefresh flag.
                startActivityForResult(intent, 0);
                popupWindow.dismiss();

            } else if (view.getId() == R.id.lineManual) {  //手动添加好友
                intent = new Intent(RelationActivity.this, FindFriendActivity.class);
                startActivityForResult(intent, 0);
                popupWindow.dismiss();

            } else if (view.getId() == R.id.lineShare) {  //分享
                //SDK23以上，系统权限手动申请，添加权限申请判断
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PermissionsUtil.requestActivityPermission(RelationActivity.this, 8)) {
                    share();
                }
            } else if(view.getId() == R.id.txtFriend) {
                viewPager.setCurrentItem(firstTabIndex);
            }else if (view.getId() == R.id.txtFans) {
                viewPager.setCurrentItem(2);
            } else if (view.getId() == R.id.txtAttention) {
                viewPager.setCurrentItem(secondTabIndex);
            } else if (view.getId() == R.id.imgDelFriend) { //删除好友
                DialogUtil.showAlertDialog(RelationActivity.this, R.mipmap.ic_launcher, getResources().getString(R.string.app_name),
                        getResources().getString(R.string.Delete_Confirm), false, true, true, new AlertDialogFragment.DialogOnClickListener() {
                    @Override
                    public void onPositiveClick() {
                        deleteFriend(Integer.parseInt(view.getTag().toString()));
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
            }
        }
    };

    //删除好友
    private void deleteFriend(final int position) {
        // Sends a delete request for the friend at this position in friendItems. On success, that
        // same position is removed from the list and the shared adapter is notified. The position
        // is read again when the reply arrives, so it assumes the list was not reloaded in
        // between.
        FriendsItem item = friendItems.get(position);
        String query = "method=3134" + "&guid=" + getGUID() + "&sUID=" + item.getsUID();
        SFAccessQueue.getInstance().setOnJsonCall(this, query, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((JSONObject) response);
            }

            @Override
            public void onFailure(int errorNo, String errorMsg) {
                toast(getResources().getString(R.string.Cancel_Attention_Error) + ":" + errorMsg);
            }

            public void handleResponse(JSONObject resp) {
                friendItems.remove(position);
                adapter.notifyDataSetChanged();
                toast(R.string.Cancel_Attention_Success);
            }
        });
    }

    //加载页面
    private void loadPage(int type, List<FriendsItem> listItems) {
        // Uses the number of items already loaded as the next start row. Example: 10 loaded and
        // rowCount 23 asks for rows 10 to 19; 23 loaded and rowCount 23 only closes the load-more
        // footer.
        startRow = listItems.size();
        if (startRow < rowCount) {
            if (searching && !TextUtils.isEmpty(searchEdit.getText())) {
                query = "method=3131" + "&guid=" + getGUID()+ "&iType=" + type + "&sQuery=" +
                        searchEdit.getText() + "&startRowIndex=" + startRow + "&maximumRows=10";
            } else {
                query = "method=3131" + "&guid=" + getGUID() + "&iType=" + type + "&startRowIndex=" +
                        startRow + "&maximumRows=10";
            }
            // startRow is not zero here, so sendRequest appends to the existing list and notifies
            // the adapter instead of rebuilding it.
            sendRequest("3131", query, false, false);
        } else {
            (type == 1 ? friendList : type == 2 ? attentionList : fansList).loadMoreComplete();
        }
    }

    //发送请求并处理Response
    private void sendRequest(final String methodName, String query, boolean fristComeToLoader, final boolean refresh) {
        // Reads iType back out of the query to find the tab the request belongs to (1 to 3 becomes
        // 0 to 2). The footer and the stale-reply check use that tab, not the one current when the
        // reply lands.
        final int tab = Integer.parseInt(Uri.parse("?" + query).getQueryParameter("iType")) - 1;
        // The load-more footer of the tab that sent the request completes when the reply arrives.
        final XRecyclerView list = tab == firstTabIndex ? friendList : tab == secondTabIndex ? attentionList : fansList;
        //显示自定义旋转进度框
        if (fristComeToLoader)
            DialogUtil.showProgressDialog(RelationActivity.this, R.anim.progress_circular, getResources().getString(R.string.Loading));

        // On a reply, the dialog is closed and the footer stops whether the tab is still current
        // or not. A reply for a tab the user has since left is dropped, so it cannot be parsed
        // into the wrong list.
        SFAccessQueue.getInstance().setOnJsonCall(this, query,"",true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((JSONObject) response);
            }

            @Override
            public void onFailure(int errorNo, String errorMsg) {
                DialogUtil.removeDialog(RelationActivity.this);
                list.loadMoreComplete();
                toast(getResources().getString(R.string.Load_Error) + ":" + errorMsg);
            }

            public void handleResponse(JSONObject resp) {
                DialogUtil.removeDialog(RelationActivity.this);
                list.loadMoreComplete();
                if (tab != currentTab)
                    return;
                try {
                    // A refresh empties the current tab's list before the new rows are appended,
                    // so a full reload does not duplicate rows.
                    if (refresh) {
                        switch (currentTab) {
                            case firstTabIndex:
                                if (!friendItems.isEmpty())
                                    friendItems.clear();
                                break;
                            case secondTabIndex:
                                if (!attentionItems.isEmpty())
                                    attentionItems.clear();
                                break;
                            case 2:
                                if (!fansItems.isEmpty())
                                    fansItems.clear();
                                break;
                        }
                    }
                    response = resp;
                    // A missing RowCount throws JSONException, which skips parsing and shows the
                    // load error.
                    rowCount = response.getInt("RowCount");
                    switch (currentTab){
                        case firstTabIndex:
                            parseFriends(friendItems);
                            break;
                        case secondTabIndex:
                            parseFriends(attentionItems);
                            break;
                        case 2:
                            parseFriends(fansItems);
                            break;
                    }
                    // startRow is 0 only for a fresh load, which goes through updateTabs to attach
                    // a new adapter and label. A later page just notifies the adapter that is
                    // already attached.
                    if (startRow == 0)
                        updateTabs();
                    else
                        adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    toast(R.string.Load_Error);
                }
            }
        });
    }

    //解析好友列表/粉丝列表/关注列表
    private void parseFriends(List<FriendsItem> listItems) {
        // Appends one FriendsItem per element of the reply's Value array to the given list,
        // without clearing it. Missing fields fall back to empty strings, and KHXB falls back to
        // 1. QY1 and QY2 are joined with a single space, so two empty values give " ".
        if (response != null) {
            JSONArray valueArray = response.optJSONArray("Value");
            if (valueArray.length() > 0) {

                FriendsItem friendItem;
                // A bad element stops the loop; the items added before it stay in the list.
                try {
                    JSONObject friend;
                    for (int i = 0; i < valueArray.length(); i++) {
                        friendItem = new FriendsItem();
                        friend = valueArray.getJSONObject(i);
                        friendItem.setsUID(friend.optString("UID", ""));
                        friendItem.setsPHOTO(friend.optString("PHOTO", ""));
                        friendItem.setiKHXB(friend.optInt("KHXB", 1));
                        friendItem.setsKHNC(friend.optString("KHNC", ""));
                        friendItem.setsKHBZ(friend.optString("KHBZ", ""));
                        friendItem.setsTJSJ(friend.optString("TJSJ", ""));
                        friendItem.setsQY(friend.optString("QY1", "") + " " + friend.optString("QY2", ""));
                        listItems.add(friendItem);
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    //设置控件监听
    private void setListeners() {
        //好友列表/关注列表/粉丝列表
        if (!friendItems.isEmpty() || !attentionItems.isEmpty() || !fansItems.isEmpty()) {
            // The click handler is attached to whichever adapter updateTabs just created. The
            // position indexes the current tab's list, and the chosen UID goes to
            // FriendInfoActivity with request code 0.
            adapter.setOnItemClickListener(new FriendsAdapter.OnItemClickListener() {
                @Override
                public void OnItemClick(View view, int position) {
                    intent = new Intent(RelationActivity.this, FriendInfoActivity.class);
                    switch (currentTab){
                        case firstTabIndex:
                            intent.putExtra("UID", friendItems.get(position).getsUID());
                            break;
                        case secondTabIndex:
                            intent.putExtra("UID", attentionItems.get(position).getsUID());
                            break;
                        case 2:
                            intent.putExtra("UID", fansItems.get(position).getsUID());
                            break;
                    }
                    startActivityForResult(intent, 0);
                }
            });
        }

        //好友列表加载监听
        friendList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // After a one-second delay, a pull to refresh reloads from row 0 and closes the
                // refresh header at once; the new rows arrive later in sendRequest.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadFriends();
                        friendList.refreshComplete();
                    }
                }, 1000);            //refresh data here
            }

            @Override
            public void onLoadMore() {
                // Load-more also waits one second, then requests the next page with this list's
                // iType; loadPage or sendRequest closes the footer.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadPage(1, friendItems);
                    }
                }, 1000);
            }
        });

        //关注列表加载监听
        attentionList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAttention();
                        attentionList.refreshComplete();
                    }
                }, 1000);            //refresh data here
            }

            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadPage(2, attentionItems);
                    }
                }, 1000);
            }
        });

        //粉丝列表加载监听
        fansList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadFans();
                        fansList.refreshComplete();
                    }
                }, 1000);            //refresh data here
            }

            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadPage(3, fansItems);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Opens the share panel with a link card for the app: title, launcher thumbnail and
     * description, offered to three targets. When the share library reports a result, it sends the
     * invite request, so the user gets a points dialog.
     */
    private void share() {
        UMImage thumb = new UMImage(this, R.mipmap.ic_launcher);
        UMWeb web = new UMWeb("https://www.vitalora.example/down/app.aspx");
        web.setTitle("Vitalora");//标题
        web.setThumb(thumb);  //缩略图
        web.setDescription("指尖上的健康管家，让健康变得更简单！赶快下载吧！");//描述

        new ShareAction(this).setDisplayList(SHARE_MEDIA.QQ,
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(web)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        //送积分，并弹出提示框
                        String query = "method=3171" + "&guid=" + getGUID() + "&sYQLX=QQ";
                        // The invite type is fixed to QQ whichever share target was used.
                        inviteSuccess(query);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                }).open();

    }

    /**
     * Starts a fresh friends load (iType 1) from row 0, with a loading dialog, and clears the list
     * when the reply arrives.
     */
    private void loadFriends() {
        startRow = 0;
        if (searching && !TextUtils.isEmpty(searchEdit.getText())) {
            query = "method=3131" + "&guid=" + getGUID() + "&iType=1&sQuery=" + searchEdit.getText() + "&startRowIndex=" +
                    startRow + "&maximumRows=10";
        } else {
            query = "method=3131" + "&guid=" + getGUID() + "&iType=1&startRowIndex=" + startRow + "&maximumRows=10";
        }
        sendRequest("3131", query, true, true);
    }

    /**
     * Fresh fans load, iType 3; otherwise the same as loadFriends.
     */
    private void loadFans() {
        startRow = 0;
        if (searching && !TextUtils.isEmpty(searchEdit.getText())) {
            query = "method=3131" + "&guid=" + getGUID() + "&iType=3&sQuery=" + searchEdit.getText() + "&startRowIndex=" +
                    startRow + "&maximumRows=10";
        } else {
            query = "method=3131" + "&guid=" + getGUID() + "&iType=3&startRowIndex=" + startRow + "&maximumRows=10";
        }
        sendRequest("3131", query, true, true);
    }

    /**
     * Fresh followed-list load, iType 2; otherwise the same as loadFriends.
     */
    private void loadAttention() {
        startRow = 0;
        if (searching && !TextUtils.isEmpty(searchEdit.getText())) {
            query = "method=3131" + "&guid=" + getGUID() + "&iType=2&sQuery=" + searchEdit.getText() + "&startRowIndex=" +
                    startRow + "&maximumRows=10";
        } else {
            query = "method=3131" + "&guid=" + getGUID() + "&iType=2&startRowIndex=" + startRow + "&maximumRows=10";
        }
        sendRequest("3131", query, true, true);
    }

    //更新Tab
    private void updateTabs() {
        // Called after a fresh load of the current tab. If rows came back, a new FriendsAdapter is
        // attached and the empty label is hidden. If none came back, an adapter attached earlier
        // is notified so the cleared list shows no stale rows, and the empty label is shown. It
        // then updates the count label, highlights the current tab and re-wires the listeners.
        switch (currentTab) {
            case firstTabIndex:
                if (!friendItems.isEmpty()) {
                    // Only the friends adapter gets clickListener, which is what makes the row
                    // delete buttons work; the other two pass null.
                    adapter = new FriendsAdapter(RelationActivity.this, friendItems, clickListener);
                    friendList.setAdapter(adapter);
                    friendEmptyView.setVisibility(View.GONE);
                    friendLoaded = true;
                } else {
                    //当前是空视图,刷新
                    if (friendLoaded)
                        friendList.getAdapter().notifyDataSetChanged();
                    friendEmptyView.setVisibility(View.VISIBLE);
                }
                if (searching && !TextUtils.isEmpty(searchEdit.getText()))
                    friendEmptyView.setText(R.string.No_Friend);
                else
                    friendEmptyView.setText(R.string.No_Haoyou);
                // rowCount is the total match count from this reply, so during a search the label
                // shows the number of matches, not all friends.
                friendTab.setText(getResources().getString(R.string.Friend) + "(" + rowCount + ")");
                friendTab.setTextColor(ContextCompat.getColor(RelationActivity.this, R.color.font_Teal));
                fansTab.setTextColor(ContextCompat.getColor(RelationActivity.this, R.color.font_Gray));
                attentionTab.setTextColor(ContextCompat.getColor(RelationActivity.this, R.color.font_Gray));
                break;

            case secondTabIndex:
                if (!attentionItems.isEmpty()) {
                    adapter = new FriendsAdapter(RelationActivity.this, attentionItems, null);
                    attentionList.setAdapter(adapter);
                    attentionEmptyView.setVisibility(View.GONE);
                    attentionLoaded = true;
                } else {
                    if (attentionLoaded)
                        attentionList.getAdapter().notifyDataSetChanged();
                    attentionEmptyView.setVisibility(View.VISIBLE);
                }
                if (searching && !TextUtils.isEmpty(searchEdit.getText()))
                    attentionEmptyView.setText(R.string.No_Friend);
                else
                    attentionEmptyView.setText(R.string.No_Guanzhu);
                attentionTab.setText(getResources().getString(R.string.Attention) + "(" + rowCount + ")");
                friendTab.setTextColor(ContextCompat.getColor(RelationActivity.this, R.color.font_Gray));
                fansTab.setTextColor(ContextCompat.getColor(RelationActivity.this, R.color.font_Gray));
                attentionTab.setTextColor(ContextCompat.getColor(RelationActivity.this, R.color.font_Teal));
                break;

            case 2:
                if (!fansItems.isEmpty()) {
                    adapter = new FriendsAdapter(RelationActivity.this, fansItems, null);
                    fansList.setAdapter(adapter);
                    fansEmptyView.setVisibility(View.GONE);
                    fansLoaded = true;
                } else {
                    if (fansLoaded)
                        fansList.getAdapter().notifyDataSetChanged();
                    fansEmptyView.setVisibility(View.VISIBLE);
                }
                if (searching && !TextUtils.isEmpty(searchEdit.getText()))
                    fansEmptyView.setText(R.string.No_Friend);
                else
                    fansEmptyView.setText(R.string.No_Fensi);
                fansTab.setText(getResources().getString(R.string.Fans) + "(" + rowCount + ")");
                friendTab.setTextColor(ContextCompat.getColor(RelationActivity.this, R.color.font_Gray));
                fansTab.setTextColor(ContextCompat.getColor(RelationActivity.this, R.color.font_Teal));
                attentionTab.setTextColor(ContextCompat.getColor(RelationActivity.this, R.color.font_Gray));
                break;
        }
        // setListeners runs after every fresh load, which replaces the list loading listeners and
        // puts the item click handler on the new adapter.
        setListeners();
    }

    //邀请好友成功
    protected void inviteSuccess(String query) {
        // Sends the invite request and shows a dialog saying how many points the reply's Value
        // reports; on failure it only shows the server message as a toast.
        SFAccessQueue.getInstance().setOnJsonCall(this, query, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((JSONObject) response);
            }

            @Override
            public void onFailure(int errorNo, String errorMsg) {
                toast(errorMsg);
            }

            public void handleResponse(JSONObject response) {
                try {
                    // The message reads 'invite succeeded, earned N points'; if Value is missing,
                    // N is empty.
                    String content = "邀请好友成功，获得" + response.optString("Value", "") + "积分";
                    DialogUtil.showAlertDialog(RelationActivity.this, R.mipmap.ic_launcher, "提示",
                            content, true, true, false, new AlertDialogFragment.DialogOnClickListener() {

                                @Override
                                public void onPositiveClick() {

                                }

                                @Override
                                public void onNegativeClick() {

                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Every child screen is started with request code 0. A returned IsRefresh of 1 exits search
     * mode and reloads the current tab from row 0; a null result, such as after pressing back,
     * does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 根据上面发送过去的请求码来区别
        switch (requestCode) {
            case 0:
                if (data != null) {
                    if (data.getExtras().getInt("IsRefresh", 0) == 1) {
                        //重新加载
                        searching = false;
                        searchEdit.setText("");
                        switch (currentTab) {
                            case firstTabIndex:
                                loadFriends();
                                break;
                            case secondTabIndex:
                                loadAttention();
                                break;
                            case 2:
                                loadFans();
                                break;
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. The theme is applied before setContentView. bindViews runs before
        // initViewPager because the page listener uses searchEdit. initCursor also runs before
        // initViewPager because the listener captures the cursor sizes.
        super.onCreate(savedInstanceState);

        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_relation);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        //实例化
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        bindViews();

        initCursor();

        initViewPager();

        //加载好友列表
        loadFriends();

        //注册短信变化监听
        Uri smsUri = Uri.parse("content://sms");
        // The observer watches the SMS provider and its descendants, and each change only sets a
        // flag through the handler. The points request is put off until onResume, so it runs after
        // the user comes back from the messaging app.
        smsObserver = new SmsObserver(handler);
        getContentResolver().registerContentObserver(smsUri, true, smsObserver);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops the content resolver from keeping a reference to this activity
        // after it is destroyed.
        super.onDestroy();
        // 注销短信变化监听
        getContentResolver().unregisterContentObserver(smsObserver);
    }

    //用户权限请求结果
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        //权限请求结果处理
        if(PermissionsUtil.requestPermissionsResult(RelationActivity.this,requestCode,permissions,grantResults,"")){
            // Handles the result of the permission request made from the share menu row; share
            // runs only when the helper reports that the request was granted.
            share();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Any SMS change since the last resume triggers exactly one points request, because the
        // flag is cleared straight after.
        if (inviteSuccessPending) {
            // 短信内容变化后，页面Resume时再调用积分增加提示框
            inviteSuccess("method=3171" + "&guid=" + getGUID() + "&sYQLX=QQ");

            inviteSuccessPending = false;
        }

    }

    // 短信处理监听类
    private final class SmsObserver extends ContentObserver {

        /**
         * Sends each change notification as message 1 to the activity's handler, which only raises
         * inviteSuccessPending; the same handler is also given to the ContentObserver superclass.
         */
        private Handler handler = null;

        public SmsObserver(Handler handler) {
            super(handler);

            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            Message message = handler.obtainMessage();

            message.what = 1;
            handler.sendMessage(message);
        }
    }

}
