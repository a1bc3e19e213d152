/*
 * Shows the user's profile tab: account number, display name and round photo read from shared
 * preferences, plus entries that open eight other screens. One click listener dispatches on the
 * clicked view's id. onResume refreshes the header every time the fragment resumes, and
 * onHiddenChanged reloads the photo when a fragment restored from saved state is shown again.
 */
package cn.lanroren.anyhealthee.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.me.czk.CZKLstActivity;
import cn.lanroren.anyhealthee.me.healthdata.HealthDataActivity;
import cn.lanroren.anyhealthee.me.mydevice.DeviceMyActivity;
import cn.lanroren.anyhealthee.me.point.PointsDetailActivity;
import cn.lanroren.anyhealthee.me.relation.RelationActivity;
import cn.lanroren.anyhealthee.sys.SysSetActivity;
import cn.lanroren.anyhealthee.util.OtherUtil;
import cn.lanroren.anyhealthee.util.ShareUtil;

public class MeFragment extends Fragment {

    private TextView titleView;
    private ImageView settingView;
    private ImageView photoView;
    private TextView nameView;
    private TextView idView;
    private LinearLayout healthDataLayout;
    private LinearLayout friendLayout;
    private LinearLayout messageLayout;
    private LinearLayout czkLayout;
    private LinearLayout deviceLayout;
    private LinearLayout myPointLayout;

    private BaseActivity baseActivity;
    private ShareUtil shareUtil;
    /**
     * True only when the view was created from saved state; it gates the photo reload in
     * onHiddenChanged.
     */
    private boolean isCreate = false;

    /**
     * Maps each clicked view id to its target screen, and ids not listed do nothing. Every target
     * except CZKLstActivity is opened through gotoActivityWithAuth with a null second argument,
     * while CZKLstActivity is opened with plain gotoActivity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Class targetClass;
            if (view.getId() == R.id.imgOpe) {//设置
                targetClass = SysSetActivity.class;
            } else if (view.getId() == R.id.imgPhoto) {
                targetClass = PersonalInfoActivity.class;
            } else if (view.getId() == R.id.lHealthData) {//健康数据
                targetClass = HealthDataActivity.class;
            } else if (view.getId() == R.id.lCZK) {//充值卡
                baseActivity.gotoActivity(CZKLstActivity.class);
                return;
            } else if (view.getId() == R.id.lFriend) {//密友关系
                targetClass = RelationActivity.class;
            } else if (view.getId() == R.id.lMessage) {//消息
                targetClass = ConversationActivity.class;
            } else if (view.getId() == R.id.lMyPoint) {//积分
                targetClass = PointsDetailActivity.class;
            } else if (view.getId() == R.id.lDevice) {
                targetClass = DeviceMyActivity.class;
            } else {
                return;
            }
            baseActivity.gotoActivityWithAuth(targetClass, null);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            isCreate = true;
        }
        // The host must be a BaseActivity or this cast throws ClassCastException; it supplies
        // navigation, the GUID and the immersive title layout.
        baseActivity = (BaseActivity) getActivity();
        // Same preference file that ConversationActivity uses; this fragment reads khbh, name,
        // nickName and photo from it.
        shareUtil = new ShareUtil(baseActivity, "SFAnyhealthEE");

        View view = inflater.inflate(R.layout.fragment_me, container, false);
        baseActivity.setImmerseLayout(view.findViewById(R.id.relTitleLay));

        titleView = (TextView) view.findViewById(R.id.txtTitle);
        titleView.setText(R.string.Me);
        settingView = (ImageView) view.findViewById(R.id.imgOpe);
        settingView.setBackgroundResource(R.drawable.bg_selector_setting);
        settingView.setOnClickListener(clickListener);
        photoView = (ImageView) view.findViewById(R.id.imgPhoto);
        photoView.setOnClickListener(clickListener);
        nameView = (TextView) view.findViewById(R.id.txtKHXM);
        idView = (TextView) view.findViewById(R.id.txtKHBH);
        healthDataLayout = (LinearLayout) view.findViewById(R.id.lHealthData);
        healthDataLayout.setOnClickListener(clickListener);
        friendLayout = (LinearLayout) view.findViewById(R.id.lFriend);
        friendLayout.setOnClickListener(clickListener);
        messageLayout = (LinearLayout) view.findViewById(R.id.lMessage);
        messageLayout.setOnClickListener(clickListener);
        czkLayout = (LinearLayout) view.findViewById(R.id.lCZK);
        czkLayout.setOnClickListener(clickListener);
        deviceLayout = (LinearLayout) view.findViewById(R.id.lDevice);
        deviceLayout.setOnClickListener(clickListener);
        myPointLayout = (LinearLayout) view.findViewById(R.id.lMyPoint);
        myPointLayout.setOnClickListener(clickListener);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Only a restored fragment reloads the photo here; in other cases the header is set by
            // onResume.
            if (isCreate) {
                OtherUtil.setCirclePhoto(baseActivity, photoView, baseActivity.getGUID(), shareUtil.getStringValue("photo", ""));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        idView.setText(shareUtil.getStringValue("khbh", ""));
        // A non-empty nickName wins; otherwise the stored name is shown, and either one falls back
        // to an empty string when absent.
        if (TextUtils.isEmpty(shareUtil.getStringValue("nickName", ""))) {
            nameView.setText(shareUtil.getStringValue("name", ""));
        } else {
            nameView.setText(shareUtil.getStringValue("nickName", ""));
        }
        // The photo is reloaded with the activity's GUID and the stored photo value on every
        // resume, so a change made on another screen shows up on return.
        OtherUtil.setCirclePhoto(baseActivity, photoView, baseActivity.getGUID(), shareUtil.getStringValue("photo", ""));
    }
}
