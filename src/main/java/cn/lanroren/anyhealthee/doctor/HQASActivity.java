/*
 * Shows a two-tab screen with "my" questions and expert questions. onCreate opens the preference
 * store, then initViews builds the tab titles and both fragments, and loadData sends one fixed
 * method 2021 query with no progress dialog. The reply is mapped by Gson into HQASMyData and its
 * list is appended to dataInfos. Both fragments then get the same argument Bundle before the pager
 * adapter is built and the tabs are bound to it. The first item's ZTSJ is saved under
 * "MyDocZXDate".
 */
package cn.lanroren.anyhealthee.doctor;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.PageAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.model.HQASMyData;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HQASActivity extends BaseActivity {
	private ImageView backButton;
	private TextView titleText;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private Fragment myFragment,expertFragment;
	private Bundle args;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<String> titles = new ArrayList<String>();
	private HQASMyData myData;
	/**
	 * Accumulated with addAll and handed to both fragments as a Serializable argument.
	 */
	private ArrayList<HQASMyData.HQASMyDataInfo> dataInfos = new ArrayList<>();
	private String url,minDataKey;
	private ShareUtil shareUtil= null;
	/**
	 * Read from the launching intent's "isHistory" extra (default false) and passed on to both
	 * fragments.
	 */
	private boolean isHistory=false;

	private void requestList(final String method, String url, boolean showDialog) {
		if (showDialog)
			DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
		SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
			@Override
			public void onSuccess(Object o) {
				handleResponse((JSONObject) o);
			}

			@Override
			public void onFailure(int iErrCode, String sErrMsg) {
				DialogUtil.removeDialog(HQASActivity.this);
				toast(sErrMsg);
			}

			public void handleResponse(JSONObject resObj) {
				DialogUtil.removeDialog(HQASActivity.this);
				try {
					Gson gson = new Gson();
					// Gson fills HQASMyData by field name, so Value and Min_DataKey must match the
					// reply's keys.
					myData = gson.fromJson(resObj.toString(),HQASMyData.class);
					dataInfos.addAll(myData.Value);
					minDataKey= String.valueOf(myData.Min_DataKey);
					//为每个frament提供数据
					args = new Bundle();
					args.putString("mData",minDataKey);
					args.putSerializable("mHQASMyDataInfo", dataInfos);
					args.putBoolean("isHistory",isHistory);
					myFragment.setArguments(args);
					expertFragment.setArguments(args);
					// Tab order follows titles: own questions first, expert questions second.
					fragments.add(myFragment);
					fragments.add(expertFragment);
					PageAdapter adapter = new PageAdapter(getSupportFragmentManager(), fragments, titles);
					viewPager.setAdapter(adapter);
					// setupWithViewPager rebuilds the tabs from the adapter's titles, replacing
					// the two tabs added in initViews.
					tabLayout.setupWithViewPager(viewPager);
					// Saved only when at least one item came back.
					if (dataInfos.size()>0){
						shareUtil.setStringValue("MyDocZXDate",dataInfos.get(0).ZTSJ);
					}
				} catch (Exception e) {
					e.printStackTrace();
					toast(R.string.Load_Error);
				}

			}
		});
	}

	private void initViews() {
		isHistory=getIntent().getBooleanExtra("isHistory",false);
		titleText = (TextView) findViewById(R.id.txtTitle);
		titleText.setText("健康问答");
		backButton = (ImageView) findViewById(R.id.imgBack);
		tabLayout = (TabLayout)findViewById(R.id.tabs);
		viewPager = (ViewPager) findViewById(R.id.vPager);
		titles.add(getResources().getString(R.string.HQA_MyQA));
		titles.add(getResources().getString(R.string.HQA_ZJQA));
		//设置默认padding为0
		tabLayout.setPadding(0,0,0,0);
		tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
		tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));
		myFragment = new HQASMyFragment();
		expertFragment = new HQASExpertFragment();
	}

	private void loadData() {
		// Fixed query: version 2, iWTZT=0 and bQueryBack=true for the current user's GUID.
		url = "method=2021&guid=" + getGUID()+ "&iVer=2&iWTZT=0&bQueryBack=true";
		requestList("2021", url, false);
	}
	/**
	 * Must run after initViews, which assigns backButton.
	 */
	private void bindBackButton() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HQASActivity.this.finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_hqas);
		setImmerseLayout(findViewById(R.id.relTitleLay));
		shareUtil = new ShareUtil(this,"SFAnyhealthEE");
		initViews();
		loadData();
		bindBackButton();
	}



}
