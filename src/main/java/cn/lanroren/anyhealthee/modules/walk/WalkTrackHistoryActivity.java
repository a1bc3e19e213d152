/*
 * Lists the workouts stored on the device, read once through DataHelper.getAllWorkouts. Tapping a
 * row opens WalkTrackMapActivity, passing the row's "id" parsed to an int as the workoutid extra.
 * onCreate creates shareUtil before initViews, because loadHistory passes the stored "photo" value
 * from it to the adapter.
 */
package cn.lanroren.anyhealthee.modules.walk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.WalkTrackHistoryAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;

import java.util.HashMap;
import java.util.List;

public class WalkTrackHistoryActivity extends BaseActivity {

	private ImageView backButton;
	private TextView titleText;
	private ListView historyListView;
	private TextView emptyText;
	private WalkTrackHistoryAdapter adapter;
	private ShareUtil shareUtil;
	/**
	 * Null until loadHistory runs; the row click indexes it by position.
	 */
	private List<HashMap<String, String>> historyList = null;

	private void initViews() {

		backButton = (ImageView) findViewById(R.id.imgBack);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		titleText = (TextView) findViewById(R.id.txtTitle);
		titleText.setText("跑步历史");
		historyListView = (ListView) findViewById(R.id.lvWalkTrackHistory);
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long id) {

				// 跳转至地图页面
				Intent intent = new Intent(WalkTrackHistoryActivity.this,
						WalkTrackMapActivity.class);
				intent.putExtra("workoutid",
						Integer.parseInt(historyList.get(position).get("id")));
				startActivity(intent);
			}
		});
		emptyText = (TextView) findViewById(R.id.txtNoData);
		// AdapterView shows the empty view while the adapter is null or empty. This also covers a
		// null result from getAllWorkouts, where no adapter is ever set.
		historyListView.setEmptyView(emptyText);
		loadHistory();
	}

	private void loadHistory() {

		// loadHistory is private and called only from initViews, so the list is read once each
		// time the activity is created.
		historyList = DataHelper.getAllWorkouts(WalkTrackHistoryActivity.this);

		if (historyList != null) {

			adapter = new WalkTrackHistoryAdapter(historyList,
					WalkTrackHistoryActivity.this,
					shareUtil.getStringValue("photo", ""));
			historyListView.setAdapter(adapter);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_walktrackhistory);
		setImmerseLayout(findViewById(R.id.relTitleLay));
		shareUtil = new ShareUtil(this, "SFAnyhealthEE");
		initViews();
	}

}
