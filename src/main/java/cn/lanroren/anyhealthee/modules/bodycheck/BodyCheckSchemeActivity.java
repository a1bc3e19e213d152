/*
 * Shows a paged list of body-check scheme entries and opens a detail web page for the tapped
 * entry. onCreate builds the views through initViews, which creates the items list shared with the
 * adapter, and then calls loadList with a query string for the first page starting at row 0.
 * loadList appends every parsed row to items and refreshes the adapter, so later calls add to the
 * list rather than replace it. A footer pull waits one second and requests rows from items.size()
 * onward. A header pull only ends its animation.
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
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.anyhealthee.web.BCWebViewActivity;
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

public class BodyCheckSchemeActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
	private ImageView backButton;
	private TextView titleView;
	private LinearLayout emptyLayout;// 空数据布局
	private ListView listView;// 数据列表
	private BCheckAdapter adapter;
	private PullToRefreshView refreshView;// 下拉刷新控件
	private List<HashMap<String, String>> items;// 体检方案列表

	/**
	 * 事件监听
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		// Only the back button is attached to this listener. The empty layout gets no click
		// handler on this screen.
		public void onClick(View v) {
			if (v.getId() == R.id.imgBack) {
				finish();// 回退
			}
		}
	};

	/**
	 * 读取数据
	 *
	 * @param param 参数
	 */
	private void loadList(String param) {
		// param is sent unchanged as the query, so the caller decides the report type and the
		// paging.
		DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
		SFAccessQueue.getInstance().setOnJsonCall(this, param, "", true, true, new ISFDataListener() {
			// The dialog is dismissed in finally, after the adapter refresh, so it closes even
			// when parsing throws.
			public void handleResult(JSONObject j) {
				try {
					JSONArray jsonArray = j.getJSONArray("Value");
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObject = jsonArray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("IconID", String.valueOf(R.mipmap.mr_solutions));
							map.put("ID", jObject.getString("BGID"));
							map.put("Name", jObject.getString("YHXM"));
							// Only the first 10 characters of XGSJ are kept. A shorter value
							// is kept whole.
							String time = jObject.getString("XGSJ");
							map.put("Time", time.length() > 10 ? time.substring(0, 10) : time);
							items.add(map);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					adapter.notifyDataSetChanged();
					DialogUtil.removeDialog(BodyCheckSchemeActivity.this);
				}
			}

			@Override
			public void onSuccess(Object result) {handleResult((JSONObject) result);}

			@Override
			public void onFailure(int code, String msg) {
				DialogUtil.removeDialog(BodyCheckSchemeActivity.this);
				toast(msg);
			}
		});
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.imgBack);
		backButton.setOnClickListener(clickListener);

		titleView = (TextView) findViewById(R.id.txtTitle);
		titleView.setText(R.string.BodyCheck_Scheme_title);
		emptyLayout = (LinearLayout) findViewById(R.id.lLayoutempty);
		listView = (ListView) findViewById(R.id.lvData);

		items = new ArrayList<HashMap<String, String>>();
		adapter = new BCheckAdapter(BodyCheckSchemeActivity.this, items);
		listView.setAdapter(adapter);

		// While items is empty, the list shows emptyLayout in its place.
		listView.setEmptyView(emptyLayout);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				Intent bcWebVI = new Intent(BodyCheckSchemeActivity.this, BCWebViewActivity.class);
				// The tapped row's ID, taken from items by position, is passed as BGID to the
				// design-detail page.
				bcWebVI.putExtra("url", SFUrlUtil.DisposeURLParam("url=~/MT/HF/BodyCheckDesignDetail.aspx&param=BGID=" + items.get(position).get("ID"), getGUID()));
				startActivity(bcWebVI);
			}
		});

		refreshView = (PullToRefreshView) findViewById(R.id.refreshView);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_bodycheckscheme);
		setImmerseLayout(findViewById(R.id.relTitleLay));
		initViews();
		// The first page asks for up to 10 rows from index 0, with iBGLX=3.
		loadList("method=2031&iBGLX=3&startRowIndex=" + 0 + "&maximumRows=" + "10" + "&guid=" + getGUID());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// startRowIndex equals the number of rows already held, for example 10 after a
				// full first page, so the returned rows are appended after those shown.
				String accessUrl = "method=2031&iBGLX=3&startRowIndex=" + items.size() + "&maximumRows=" + "0" + "&guid=" + getGUID();
				loadList(accessUrl);
				// Marked complete as soon as the request is queued, before its answer arrives.
				refreshView.onFooterRefreshComplete();
			}
		}, 1000);

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshView.onHeaderRefreshComplete();// 完成刷新
	}
}
