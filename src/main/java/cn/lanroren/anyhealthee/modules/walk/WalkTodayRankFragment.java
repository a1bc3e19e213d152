/*
 * Shows today's ranking, fetched through SFAccessQueue with method 3124 ten rows at a time, either
 * for group iGPID or, when groupId is 0, with bOnlyGZKH=true. Parsed rows live in rankList, which
 * backs the adapter. A pull-down reloads from row 0, and a pull-up appends starting at the current
 * row count. Each reload bumps loadSerial, so a reply to an older request is dropped. A like tap
 * sends method 3129 and updates that row's GOOD_SELF and GOOD_COUNT in place. onCreate reads the
 * arguments before onCreateView starts the first load, because the request URL uses rankType and
 * groupId.
 */
package cn.lanroren.anyhealthee.modules.walk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.WalkTodayRankAadpter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.me.relation.FriendInfoActivity;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFMathUtil;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalkTodayRankFragment extends Fragment implements
		PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * Host activity, cast from getContext in onCreate; it supplies the GUID, toasts and dialogs,
	 * and starts other screens.
	 */
	private BaseActivity activity;
	private RelativeLayout titleLayout;
	private LinearLayout todayRankLayout;
	private ListView rankListView;
	/**
	 * Rows shown by the adapter, each a map of string values for PM, UID, PHOTO, KHNC, PMSJ, SELF,
	 * RANKTYPE, GOOD_COUNT and GOOD_SELF. Only loadRankData clears it.
	 */
	private List<HashMap<String, String>> rankList;
	private WalkTodayRankAadpter adapter;
	private TextView noFriendText;
	private PullToRefreshView refreshView;

	/**
	 * Set from argument TJXM, default 1. With 1, PMSJ is kept as sent and likes send iGGLX=2. Any
	 * other value divides PMSJ by 1000 and likes send iGGLX=3.
	 */
	private int rankType = 1;
	/**
	 * Nothing in the shown code changes it, so the pageNo == 1 check in onRankResult always
	 * passes.
	 */
	private int pageNo = 1;
	/**
	 * Set from argument GPID. 0 selects the request that has no iGPID and has bOnlyGZKH=true.
	 */
	private int groupId = 0;
	/**
	 * From IsShow and IsAllLoad: whether the first load shows the progress dialog, and whether it
	 * may toast AllLoad.
	 */
	private boolean showFlag = false;
	private boolean allLoadFlag = false;

	/**
	 * startRowIndex for the next request: 0 on a reload, rankList.size() on a pull-up.
	 */
	private int rowIndex = 0;
	/**
	 * Generation counter. requestRank captures it, and onRankResult ignores the reply if
	 * loadRankData has incremented it since.
	 */
	private int loadSerial = 0;

	/**
	 * 获取排行数据 PMSJ，rankType 不为1时除以1000并保留两位小数
	 * 
	 * @param jsonArray
	 * @param postion
	 * @return String
	 * @throws JSONException
	 */
	private String getPaceText(JSONArray jsonArray, int postion)
			throws JSONException {

		// Example with rankType 2 and PMSJ "12345": parseInt gives 12345, dividing by 1000.0 gives
		// 12.345, and that goes to SFMathUtil.round with 2 places. A non-integer PMSJ throws
		// NumberFormatException, which onRankResult catches and reports as Load_Error.
		if (rankType == 1) {
			return jsonArray.getJSONObject(postion).getString("PMSJ");
		} else {
			return String.valueOf(SFMathUtil.round((Integer.parseInt(jsonArray
					.getJSONObject(postion).getString("PMSJ")) / 1000.0), 2));
		}
	}

	private void initViews(View view) {
		titleLayout = (RelativeLayout) view
				.findViewById(R.id.relTitleLay);
		todayRankLayout = (LinearLayout) view.findViewById(R.id.lTodayRank);
		rankListView = (ListView) view.findViewById(R.id.lvTodayRank);
		// The adapter holds this same list, so later add and clear calls only need
		// notifyDataSetChanged.
		rankList = new ArrayList<>();
		adapter = new WalkTodayRankAadpter(activity, rankList, goodClickListener);
		noFriendText = (TextView) view.findViewById(R.id.txtNoFriendRank);
		rankListView.setAdapter(adapter);
		rankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {

				// Boolean.parseBoolean is true only for "true", ignoring case. A missing or
				// different SELF value therefore opens FriendInfoActivity, while the user's own
				// row does nothing.
				if (!Boolean.parseBoolean(rankList.get(arg2).get("SELF"))) {
					Intent intent = new Intent();
					intent.setClass(activity, FriendInfoActivity.class);
					intent.putExtra("UID", rankList.get(arg2).get("UID"));
					activity.startActivity(intent);
				}
			}
		});

		refreshView = (PullToRefreshView) view
				.findViewById(R.id.TodayRankRefreshView);
		refreshView.setOnFooterRefreshListener(this);
		refreshView.setOnHeaderRefreshListener(this);
	}

	/**
	 * 点赞
	 *
	 */
	private View.OnClickListener goodClickListener = new View.OnClickListener() {

		// The tapped view's tag is read as the row's UID. It is used both for the sUID parameter
		// and to find the row to update when the reply arrives.
		@Override
		public void onClick(final View view) {
			// 区分不同点击按钮
			if (view.getId() == R.id.lineGood) {

				StringBuilder url = new StringBuilder();
				url.append("method=3129&guid=");
				url.append(activity.getGUID());
				url.append("&sUID=");
				url.append(view.getTag().toString());

				if (rankType == 1) {
					url.append("&iGGLX=");
					url.append("2");
				} else {
					url.append("&iGGLX=");

					url.append("3");
				}

				SFAccessQueue.getInstance().setOnJsonCall(activity,
						url.toString(), "", true, true, new ISFDataListener() {

							@Override
							public void onSuccess(Object data) {
								onGoodResult((JSONObject) data);
							}

							@Override
							public void onFailure(int errorCode, String msg) {
								activity.toast(msg);
							}

							public void onGoodResult(JSONObject json) {
								try {

									HashMap<String, String> hashMap = null;

									// Linear search by UID; the first matching row is the one
									// updated.
									for (int i = 0; i < rankList.size(); i++) {
										if (view.getTag().toString()
												.equals(rankList.get(i).get("UID"))) {
											hashMap = rankList.get(i);
											break;
										}
									}
									// If no row has that UID, hashMap stays null and the
									// dereference throws inside the try, so no row changes.
									// Example: GOOD_COUNT "4" with Value true becomes "5" and
									// GOOD_SELF "true"; with Value false it becomes "3" and
									// "false".
									int count = Integer.parseInt(hashMap

											.get("GOOD_COUNT"));
									String GOOD_SELF;
									if (json.getBoolean("Value")) {
										GOOD_SELF = "true";
										count++;
									} else {
										GOOD_SELF = "false";
										count--;
									}

									hashMap.put("GOOD_SELF", GOOD_SELF);
									hashMap.put("GOOD_COUNT",
											String.valueOf(count));

								} catch (Exception ex) {
									ex.printStackTrace();
								}

								// Runs after the catch too, so the list is redrawn whether or not
								// the update succeeded.
								adapter.notifyDataSetChanged();

							}
						});
			}
		}
	};

	/**
	 * 加载排行榜
	 * 
	 * @param method
	 *            请求接口方法名
	 * @param url
	 *            请求参数url
	 * @param showDialog
	 *            是否显示dialog
	 * @param showAllLoadTip
	 *            是否加载提示
	 */
	private void requestRank(String method, final String url,
			boolean showDialog, final boolean showAllLoadTip) {

		// The success path (in finally) and the failure path both remove the dialog and end the
		// footer animation.
		if (showDialog) {

			DialogUtil.showProgressDialog(activity, R.anim.progress_circular,
					getResources().getString(R.string.Loading));
		}

		// Captured now so the reply can be compared with loadSerial when it arrives. A pull-up
		// does not increment the counter, so its reply is kept unless a reload starts before it
		// lands.
		final int serial = loadSerial;
		SFAccessQueue.getInstance().setOnJsonCall(activity, url, "", true,
				true, new ISFDataListener() {

					@Override
					public void onSuccess(Object data) {
						onRankResult((JSONObject) data);
					}

					@Override
					public void onFailure(int errorCode, String msg) {
						DialogUtil.removeDialog(activity);
						refreshView.onFooterRefreshComplete();
						activity.toast(msg);
					}

					public void onRankResult(JSONObject json) {

						// A stale reply returns before the try, so its finally block never runs
						// and the newer request clears the dialog and footer instead.
						if (serial != loadSerial) {
							return;
						}
						try {

							// getJSONArray throws if Value is missing or is not an array; that
							// lands in the catch and toasts Load_Error.
							JSONArray jsonArray = json.getJSONArray("Value");

							if (jsonArray != null) {

								if (pageNo == 1) {

									handleRankData(jsonArray, showAllLoadTip);
								}
							}

							adapter.notifyDataSetChanged();

						} catch (Exception ex) {

							ex.printStackTrace();
							activity.toast(R.string.Load_Error);
						} finally {
							// Runs on success and on any parse error, so the dialog and footer
							// animation end for the current request either way.
							DialogUtil.removeDialog(activity);
							refreshView.onFooterRefreshComplete();
						}

					}
				});
	}

	/**
	 * Copies one ranking entry into a string map and appends it to rankList. getString throws if
	 * PM, UID, PHOTO, KHNC or SELF is absent, while GOOD_COUNT defaults to 0 and GOOD_SELF to
	 * "false". RANKTYPE records the rankType in force when the row was added.
	 */
	private void addRankItem(JSONArray jsonArray, int position, String pmsj)
			throws JSONException {

		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("PM", String.valueOf(jsonArray.getJSONObject(position)
				.getString("PM")));
		hashMap.put("UID", jsonArray.getJSONObject(position).getString("UID"));
		hashMap.put("PHOTO", jsonArray.getJSONObject(position)
				.getString("PHOTO"));
		hashMap.put("KHNC", jsonArray.getJSONObject(position).getString("KHNC"));
		hashMap.put("PMSJ", pmsj);
		hashMap.put("SELF",
				jsonArray.getJSONObject(position).getString("SELF"));
		hashMap.put("RANKTYPE", String.valueOf(rankType));
		hashMap.put("GOOD_COUNT", String.valueOf(jsonArray.getJSONObject(
				position).optInt("GOOD_COUNT", 0)));
		hashMap.put("GOOD_SELF", jsonArray.getJSONObject(position)
				.optString("GOOD_SELF", "false"));

		rankList.add(hashMap);
	}

	/**
	 * 将排行数据加入列表，并处理全部加载及无数据的提示
	 */
	private void handleRankData(JSONArray jsonArray, boolean showAllLoadTip)
			throws JSONException {

		if (jsonArray.length() >= 0) {

			// Appends to whatever rankList holds: nothing after a reload, the earlier pages after
			// a pull-up.
			for (int i = 0; i < jsonArray.length(); i++) {

				addRankItem(jsonArray, i, getPaceText(jsonArray, i));
			}
		}

		// An empty reply while rows are already present means nothing more came back, e.g. a
		// pull-up past the last page. The AllLoad toast appears only when showAllLoadTip is set.
		if (rankList.size() > 0) {
			if (jsonArray.length() == 0
					&& showAllLoadTip) {

				activity.toast(R.string.AllLoad);
			}
		}

		// With no rows at all, the no-friend text is made the list's empty view and shown;
		// otherwise it is hidden.
		if (rankList.size() == 0) {

			rankListView.setEmptyView(noFriendText);
			noFriendText.setVisibility(View.VISIBLE);
		} else {
			noFriendText.setVisibility(View.GONE);
		}

	}

	/**
	 * Starts again from row 0. The old rows are cleared and the list is notified at once; replies
	 * to earlier requests are then ignored.
	 */
	private void loadRankData(boolean showDialog, boolean showAllLoadTip) {

		// Incrementing first makes any reply still in flight stale before the list is cleared.
		loadSerial++;
		// Notifying right after the clear keeps the ListView in step with the emptied list while
		// the new request runs.
		if (!rankList.isEmpty()) {
			rankList.clear();
			adapter.notifyDataSetChanged();
		}

		rowIndex = 0;

		String url;
		// groupId 0 sends bOnlyGZKH=true and no iGPID; any other value sends bOnlyGZKH=false with
		// iGPID. Both ask for 10 rows starting at row 0.
		if (groupId == 0) {
			url = new StringBuilder()
					.append("method=3124&guid=")
					.append(activity.getGUID())
					.append("&iTJXM=")
					.append(rankType)
					.append("&bOnlyGZKH=true&bIncludeMe=false&bOnlyToday=true&bShowGood=true&startRowIndex=")
					.append(rowIndex).append("&maximumRows=").append(10)
					.toString();
		} else {

			url = new StringBuilder().append("method=3124&guid=")

			.append(activity.getGUID()).append("&iTJXM=").append(rankType)
					.append("&bOnlyGZKH=false&bIncludeMe=false&bOnlyToday=true&bShowGood=true&iGPID=")
					.append(groupId).append("&startRowIndex=").append(rowIndex)
					.append("&maximumRows=").append(10).toString();
		}

		requestRank("3124", url, showDialog, showAllLoadTip);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cast requires the host to be a BaseActivity; any other host throws here.
		activity = (BaseActivity) this.getContext();

		Bundle bundle = getArguments();
		if (bundle != null) {
			groupId = bundle.getInt("GPID", 0);
			rankType = bundle.getInt("TJXM", 1);
			showFlag = bundle.getBoolean("IsShow");
			allLoadFlag = bundle.getBoolean("IsAllLoad");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_walktodayrank,
				container, false);
		initViews(view);
		// initViews must run first, because the load uses rankList, adapter and refreshView.
		loadRankData(showFlag, allLoadFlag);
		return view;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Example: with 10 rows held, the request sends startRowIndex=10 and
				// maximumRows=10, and handleRankData appends the reply's rows.
				rowIndex = rankList.size();
				String url;

				// Builds the same query as loadRankData except for startRowIndex.
				if (groupId == 0) {
					url = new StringBuilder()
							.append("method=3124&guid=")
							.append(activity.getGUID())
							.append("&iTJXM=")
							.append(rankType)
							.append("&bOnlyGZKH=true&bIncludeMe=false&bOnlyToday=true&bShowGood=true&startRowIndex=")
							.append(rowIndex).append("&maximumRows=")
							.append(10).toString();
				} else {

					url = new StringBuilder().append("method=3124&guid=")

					.append(activity.getGUID()).append("&iTJXM=")
							.append(rankType)
							.append("&bOnlyGZKH=false&bIncludeMe=false&bOnlyToday=true&bShowGood=true&iGPID=")
							.append(groupId).append("&startRowIndex=")
							.append(rowIndex).append("&maximumRows=")
							.append(10).toString();
				}

				// The footer animation completes when the response arrives, in requestRank.
				requestRank("3124", url, false, true);
			}
		}, 1000);

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		refreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Pull-down reloads from row 0, with the progress dialog and the all-loaded tip,
				// unless the screen was left during the delay.
				if (!isAdded()) {
					return;
				}
				loadRankData(true, true);
				// The header animation ends as soon as the request is sent, not when the reply
				// arrives, unlike the footer.
				refreshView.onHeaderRefreshComplete();
			}
		}, 1000);

	}

}
