/*
 * Shows a paged list of health questions and answers, with filter and ask popups. onCreate builds
 * the views, sets the default filter (own questions, answered flag 0) and calls reloadList.
 * reloadList and footer paging both go through requestList, which stores the reply in the shared
 * response field. parseItems then appends to the items list that the adapter displays. Picking a
 * filter changes onlyMine and answeredFilter and reloads. Posting a question switches back to the
 * default filter and reloads.
 */
package cn.lanroren.anyhealthee.doctor;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.HQAAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.model.HealthQAItem;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HQAActivity extends BaseActivity implements
		PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {

	private ImageView backButton, openAskButton;
	private TextView titleText, allMyText, yesAnsweredText, noAnsweredText, emptyText;
	private EditText askInput;
	private Button askButton;
    private RelativeLayout myFilterLayout,allFilterLayout;
	private ListView listView;
	private boolean onlyMine;
	/**
	 * answeredFilter is sent as iAnswered and only takes 0, 1 or 2 here. startRow is the row
	 * offset sent as startRowIndex.
	 */
	private int answeredFilter, startRow;
	private HQAAdapter adapter;
	/**
	 * Shared by reference with the adapter; parseItems appends to it and reloadList clears it, so
	 * both must notify the adapter afterwards.
	 */
	private List<HealthQAItem> items = new ArrayList<HealthQAItem>();
	/**
	 * Holds the latest server reply; both request callbacks overwrite it, and parseItems reads it.
	 */
	private JSONObject response;
	private PullToRefreshView refreshView;
	private PopupWindow filterWindow, askWindow;

	/**
	 * 创建自定义View的 PopupWindow
	 * 
	 * @param popView
	 *            弹窗显示的视图
	 */
	private PopupWindow createPopup(View popView) {
		// Focusable so that the ask popup's EditText can take input.
		PopupWindow popupWindow = new PopupWindow(popView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		BitmapDrawable bitmap = new BitmapDrawable(getResources(),
				(Bitmap) null); // 给popupWindow设置一个空背景
		// A PopupWindow dismisses on an outside touch only when it has a background drawable, so
		// an empty one is set.
		popupWindow.setBackgroundDrawable(bitmap);

		return popupWindow;
	}

	/**
	 * Sends one list query, optionally behind a progress dialog. The dialog is removed on both
	 * success (in finally) and failure.
	 */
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
				DialogUtil.removeDialog(HQAActivity.this);
				toast(sErrMsg);
			}

			public void handleResponse(JSONObject resObj) {
				try {
					// Any exception here, including a failed cast or a parse error, is only
					// printed; the dialog is still removed in finally.
					response = resObj;
					parseItems();
					adapter.notifyDataSetChanged();
					// The count covers every loaded page, e.g. after two full pages of 10 the
					// title ends with " (20)".
					titleText.setText(getString(R.string.HQA) + " ("
							+ String.valueOf(items.size()) + ")");
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					DialogUtil.removeDialog(HQAActivity.this);
				}
			}
		});
	}

	private void initViews() {
		// 设置顶部标题
		backButton = (ImageView) findViewById(R.id.imgBack);
		backButton.setOnClickListener(clickListener);
		titleText = (TextView) findViewById(R.id.txtTitle);
		titleText.setText(R.string.HQA);

		// 设置顶部提问图片
		openAskButton = (ImageView) findViewById(R.id.imgOpe);
		openAskButton.setBackgroundResource(R.drawable.img_selector_ask);
		openAskButton.setOnClickListener(clickListener);

		// 设置空数据文本提示
		emptyText = (TextView) findViewById(R.id.txtNoData);

		// 设置ListView
		listView = (ListView) findViewById(R.id.lvHqa);
		adapter = new HQAAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setEmptyView(emptyText);

		// 设置下拉刷新
		refreshView = (PullToRefreshView)findViewById(R.id.mPullToRefreshView);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);

		// 设置过滤弹窗视图
		LayoutInflater inflater = LayoutInflater.from(this);
		View popView = inflater.inflate(R.layout.hqa_sel, null);
		filterWindow = createPopup(popView);
		// The two filter triggers live in the activity layout, while the three filter options live
		// in the popup view.
		myFilterLayout = (RelativeLayout) findViewById(R.id.rlmyhqasel);
		myFilterLayout.setOnClickListener(clickListener);
		allFilterLayout = (RelativeLayout) findViewById(R.id.rlallhqasel);
		allFilterLayout.setOnClickListener(clickListener);
		allMyText = (TextView) popView.findViewById(R.id.txtAllMyWD);
		yesAnsweredText = (TextView) popView.findViewById(R.id.txtYHD);
		noAnsweredText = (TextView) popView.findViewById(R.id.txtWHD);
		allMyText.setOnClickListener(clickListener);
		yesAnsweredText.setOnClickListener(clickListener);
		noAnsweredText.setOnClickListener(clickListener);

		// 设置提问视图
		View askView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.askquestion, null);
		askWindow = createPopup(askView);
		// With ADJUST_RESIZE, the ask popup is pushed above the soft keyboard instead of being
		// covered by it.
		askWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		askButton = (Button) askView.findViewById(R.id.btnask);
		// Disabled until the text watcher sees non-empty input, so an empty question cannot be
		// sent by tapping.
		askButton.setEnabled(false);
		askInput = (EditText) askView.findViewById(R.id.etAskNR);
		askInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				askButton.setEnabled(TextUtils.isEmpty(s.toString()) ? false : true);
			}
		});
		askButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The popup is dismissed either way; blank input just closes it.
				if (!TextUtils.isEmpty(askInput.getText())) {
					postQuestion();
				}
				askWindow.dismiss();
			}
		});
	}

	/**
	 * Starts over from row 0, clearing the list first so the new first page replaces rather than
	 * extends it. For example, onlyMine true and filter 1 gives
	 * "bOnlyMy=true&iAnswered=1&startRowIndex=0&maximumRows=10".
	 */
	private void reloadList() {
		startRow = 0;
		// The adapter is notified only when rows were actually removed.
		if (!items.isEmpty()) {
			items.clear();
			adapter.notifyDataSetChanged();
		}
		String url = "method=2021&guid=" + getGUID()
				+ "&bOnlyMy=" + onlyMine
				+ "&iAnswered=" + answeredFilter
				+ "&startRowIndex=" + startRow
				+ "&maximumRows=" + 10;
		requestList("2021", url, true);
	}

	private void postQuestion() {
		// The question text is appended to the query exactly as typed.
		String url = "method=2022&guid=" + getGUID() + "&sTWNR=" + askInput.getText().toString();
		SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {

			@Override
			public void onSuccess(Object o) {
				handleResponse((JSONObject) o);
			}

			@Override
			public void onFailure(int iErrCode, String sErrMsg) {
				toast(sErrMsg);
			}

			public void handleResponse(JSONObject resObj) {
				try {
					response = resObj;
					askInput.setText("");
					// After a post, the view switches to own questions with filter 0 so the new
					// question can be seen.
					onlyMine = true;
					answeredFilter = 0;
				} catch (Exception E) {
					E.printStackTrace();
				} finally {
					DialogUtil.removeDialog(HQAActivity.this);
				}
				// Called outside the try, so the list reloads even if the statements above throw.
				reloadList();

			}
		});
	}

	/**
	 * Appends one HealthQAItem per element of "Value". optString fields default to empty. getInt
	 * on KHBH, HDBH and HDLB throws when a value is missing or not numeric. The outer catch then
	 * keeps the items added so far and drops the rest of the array.
	 */
	private void parseItems() {
		try {
			JSONArray array = response.getJSONArray("Value");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					HealthQAItem item = new HealthQAItem();
					item.setTWXM(array.getJSONObject(i).optString("KHXM"));
					item.setTWNR(array.getJSONObject(i).optString("TWNR"));
					item.setTWSJ(array.getJSONObject(i).optString("TWSJ"));
					item.setiTWBH(array.getJSONObject(i).getInt("KHBH"));
					item.setHDXM(array.getJSONObject(i).optString("HDXM"));
					item.setHDNR(array.getJSONObject(i).optString("HDNR"));
					item.setHDSJ(array.getJSONObject(i).optString("HDSJ"));
					item.setiHDBH(array.getJSONObject(i).getInt("HDBH"));
					item.setiHDLB(array.getJSONObject(i).getInt("HDLB"));
					item.setsTWFID(array.getJSONObject(i).optString("TWFID"));
					item.setsHDFID(array.getJSONObject(i).optString("HDFID"));
					items.add(item);
				}
			} else {
				// An empty page after earlier rows means paging reached the end, so "all loaded"
				// is shown. An empty first page shows nothing here and leaves the list's empty
				// view visible.
				if (items.size() > 0) {
					toast(R.string.AllLoad);
					return;
				}
			}
		} catch (JSONException e) {e.printStackTrace();}
	}

	/**
	 * Toggles the soft keyboard 100 ms later on a Timer thread, giving the ask popup time to
	 * appear. The timer cancels itself after its single run.
	 */
	private void showKeyboard() {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 100);
	}

	private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.imgBack) {
				finish();
			} else if (view.getId() == R.id.imgOpe) {
				// Shown at the bottom of the root view R.id.main.
				askWindow.showAtLocation((View) findViewById(R.id.main),Gravity.BOTTOM, 0, 0);
				showKeyboard();
			}else if (view.getId()== R.id.rlmyhqasel){
				//设置焦点
				allFilterLayout.setFocusableInTouchMode(false);
				myFilterLayout.setFocusableInTouchMode(true);
				allFilterLayout.setFocusable(false);
				myFilterLayout.setFocusable(true);
				// Opening the own-questions dropdown does not reload; only choosing one of its
				// options does. The -15 y offset moves the dropdown up against its anchor.
				filterWindow.showAsDropDown(view,0,-15);
			}else if (view.getId() == R.id.rlallhqasel) {
				//设置焦点
				allFilterLayout.setFocusableInTouchMode(true);
				myFilterLayout.setFocusableInTouchMode(false);
				allFilterLayout.setFocusable(true);
				myFilterLayout.setFocusable(false);
				// The "all" trigger reloads at once with onlyMine false and no dropdown.
				onlyMine = false;
				answeredFilter = 0;
				reloadList();
			}else if (view.getId() == R.id.txtAllMyWD){
				onlyMine = true;
				answeredFilter = 0;
				reloadList();
				filterWindow.dismiss();
			}else if (view.getId() == R.id.txtYHD){
				onlyMine = true;
				answeredFilter = 1;
				reloadList();
				filterWindow.dismiss();
			}else if (view.getId() == R.id.txtWHD){
				onlyMine = true;
				answeredFilter = 2;
				reloadList();
				filterWindow.dismiss();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_hqa);
		setImmerseLayout(findViewById(R.id.relTitleLay));
		initViews();
		// The defaults must be set before the first reloadList, because it reads both fields into
		// the query.
		onlyMine = true;
		answeredFilter = 0;
		reloadList();

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After a 1 s delay, the next page starts at the current row count, e.g. with 10 rows
		// loaded it sends startRowIndex=10. The footer spinner is stopped once the request is
		// queued, not when its reply arrives.
		refreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				startRow = items.size();
				String url = "method=2021&guid=" + getGUID()
						+ "&bOnlyMy=" + onlyMine
						+ "&iAnswered=" + answeredFilter
						+ "&startRowIndex=" + startRow
						+ "&maximumRows=" + 10;
				requestList("2021", url, true);
				refreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pull-down refresh waits 1 s, then does a full reload from row 0.
		refreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				reloadList();
				refreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}
}
