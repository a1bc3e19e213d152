/*
 * Shows a paged list of body-check report interpretation entries fetched from the server, and
 * opens a web page for the entry that is tapped. onCreate sets the theme and layout, initViews
 * wires the views and creates the items list shared with the adapter, and loadData requests the
 * first page. Each loadData call asks for rows starting at items.size() and appends what comes
 * back, so a footer pull, after a one-second delay, fetches the next page. A header pull only ends
 * its animation and does not reload. While items is empty the list shows the empty layout, and
 * tapping it opens the mall web page.
 */
package cn.lanroren.anyhealthee.modules.bodycheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.BCheckAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.anyhealthee.web.BCWebViewActivity;
import cn.lanroren.anyhealthee.web.YouZhanWebViewActivity;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFUrlUtil;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解读体检报告
 */
public class BodyCheckReadActivity extends
		BaseActivity implements
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
	private ImageView backButton;
	private TextView titleView;
	private LinearLayout emptyLayout;// 空数据布局
	private ListView listView;// 数据列表
	/**
	 * Built over the same items list, so rows appended to items appear once notifyDataSetChanged
	 * is called.
	 */
	private BCheckAdapter adapter;
	private PullToRefreshView refreshView;// 下拉刷新控件
	private List<HashMap<String, String>> items;// 体检报告列表
	/**
	 * 事件监听
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The back button and the empty layout share this listener, so the branch is chosen by
			// the clicked view's id.
			if (v.getId() == R.id.imgBack) {
				finish();// 回退
			} else if (v.getId() == R.id.lLayoutempty) {
				Intent webvIntent = new Intent(BodyCheckReadActivity.this, YouZhanWebViewActivity.class);
				webvIntent.putExtra("url", Constant.WXMall);
				startActivity(webvIntent);
			}
		}
	};

	/**
	 * 初始化视图
	 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.imgBack);
		backButton.setOnClickListener(clickListener);

		titleView = (TextView) findViewById(R.id.txtTitle);
		titleView.setText(R.string.BodyCheck_Read_title);
		emptyLayout = (LinearLayout) findViewById(R.id.lLayoutempty);
		emptyLayout.setOnClickListener(clickListener);
		listView = (ListView) findViewById(R.id.lvData);

		listView.setEmptyView(emptyLayout);

		items = new ArrayList<HashMap<String, String>>();
		adapter = new BCheckAdapter(BodyCheckReadActivity.this, items);
		listView.setAdapter(adapter);

		listView.setEmptyView(emptyLayout);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				Intent bcWebVI = new Intent(BodyCheckReadActivity.this, BCWebViewActivity.class);
				// The tapped row's ID, read from items by position, becomes the BGID parameter of
				// the assess-detail page, and the string built by SFUrlUtil.DisposeURLParam is
				// passed as the url extra.
				bcWebVI.putExtra("url", SFUrlUtil.DisposeURLParam("url=~/MT/HF/BodyCheckAssessDetail.aspx&param=BGID=" + items.get(position).get("ID"), getGUID()));
				startActivity(bcWebVI);
			}
		});

		refreshView = (PullToRefreshView) findViewById(R.id.refreshView);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
	}

	/**
	 * 读取数据
	 */
	private void loadData() {
		// The progress dialog opened here is removed in both onSuccess and onFailure.
		DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
		// startRowIndex is the number of rows already held. With 10 rows loaded, the next call
		// asks for up to 10 rows from index 10. iBGLX is 2 here, while BodyCheckSchemeActivity
		// sends 3 to the same method.
		SFAccessQueue.getInstance().setOnJsonCall(this, "method=2031&iBGLX=2&startRowIndex=" + items.size() + "&maximumRows=10&guid=" + getGUID(), "", true, true, new ISFDataListener() {
			public void handleResult(JSONObject j) {
				DialogUtil.removeDialog(BodyCheckReadActivity.this);
				try {
					// An empty Value array adds nothing. A JSONException part-way keeps the rows
					// added before it, and the adapter is still refreshed below.
					JSONArray jsonArray = j.getJSONArray("Value");
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObject = jsonArray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("IconID", String.valueOf(R.mipmap.mr_expinterpret));
							map.put("ID", jObject.getString("BGID"));// 报告ID
							map.put("Name", jObject.getString("YHXM"));// 参检人名称
							// Only the first 10 characters of XGSJ are kept as the shown time. A
							// shorter value is kept whole.
							String time = jObject.getString("XGSJ");
							map.put("Time", time.length() > 10 ? time.substring(0, 10) : time);// 最近更新时间
							items.add(map);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onSuccess(Object result) {handleResult((JSONObject) result);}

			@Override
			public void onFailure(int code, String msg) {
				DialogUtil.removeDialog(BodyCheckReadActivity.this);
				toast(msg);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_bodycheckread);
		setImmerseLayout(findViewById(R.id.relTitleLay));
		initViews();
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Waits 1000 ms before loading. The footer is marked complete right after the request is
		// queued, not when its answer arrives.
		refreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData();
				refreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull does not reload, so the existing rows stay as they are.
		refreshView.onHeaderRefreshComplete();// 完成刷新
	}
}
