/*
 * Lets the user search foods for one meal and date taken from the launching intent, pick a
 * quantity in a popup, and post the record to the server. Foods opened in the popup are kept in a
 * local history through DataHelper and listed first when the screen opens. selectedIds mirrors
 * that history's food ids, newest first. Both lists share dietItems, so whichever list is showing,
 * `position` indexes dietItems. When the screen closes, onSetResult hands back whether anything
 * was saved and the points earned.
 */
package cn.lanroren.anyhealthee.me.diet_exercise;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.DietSearchAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.model.DietSearchData;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFCircleImageView;
import cn.lanroren.control.SFHorizontalScrollView;
import cn.lanroren.control.fragment.DialogUtil;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The index from the last list tap lives in the `position` field, and showPopup and its click
 * handlers read it later; a new tap overwrites it.
 */
public class DietSearchActivity extends BaseActivity {
	private View popupView;
	private ImageView backImage, clearImage;
	private TextView titleView, actionView, emptyView, initAddView;
	private EditText searchEdit;
	private RelativeLayout searchLayout1, searchLayout2;
	private ListView dietListView, initListView;
	private DietSearchAdapter adapter;
	/**
	 * Holds the parsed body of the last search response; only its Value list is used.
	 */
	private DietSearchData searchData;
	/**
	 * Backs whichever list is showing: the history list at start, then search results after a
	 * search clears it and refills it in place.
	 */
	private ArrayList<DietSearchData.DietSearchDataInfo> dietItems = new ArrayList<>();
	/**
	 * Food ids of history entries, newest at index 0, kept in step with the DataHelper records
	 * that showPopup inserts and deletes.
	 */
	private ArrayList<Integer> selectedIds = new ArrayList<>();
	private InputMethodManager inputMethodManager = null;
	private SFHorizontalScrollView scrollView;
	private TextView amountView, energyView, quantityView;
	private String date, mealType;
	/**
	 * Energy for one quantity unit of the food in the open popup, copied from DWRL so the scroll
	 * listener can compute totals.
	 */
	private float energyPerUnit;
	private int position = 0; // 每一项点击选择
	private int pointsTotal; // 积分总数
	/**
	 * Set during the duplicate scan in showPopup and cleared again in its else branch, so it is
	 * false between popups.
	 */
	private boolean alreadyAdded = false;
	/**
	 * Becomes true after any successful save and is returned to the caller so it knows to reload.
	 */
	private boolean isRefresh = false;

	private void initViews() {
		backImage = (ImageView) findViewById(R.id.imgBack);
		clearImage = (ImageView) findViewById(R.id.imgClearSearchIcon);
		titleView = (TextView) findViewById(R.id.txtTitle);
		actionView = (TextView) findViewById(R.id.txtBtn);
		emptyView = (TextView) findViewById(R.id.txtlvempty);
		initAddView = (TextView) findViewById(R.id.txtInitDietAdd);
		searchEdit = (EditText) findViewById(R.id.etSearch);
		searchLayout1 = (RelativeLayout) findViewById(R.id.rlSearch1);
		searchLayout2 = (RelativeLayout) findViewById(R.id.rlSearch2);
		dietListView = (ListView) findViewById(R.id.lvDietAdd);
		initListView = (ListView) findViewById(R.id.lvInitDietAdd);
	}

	/**
	 * The intent extra "sscb" supplies both the title text and the meal name that getDietSSCB
	 * later maps to a number.
	 */
	private void initData() {
		mealType = getIntent().getStringExtra("sscb");
		date = getIntent().getStringExtra("date");
		titleView.setText(mealType);
		// When history exists, only initListView gets an adapter here; the adapter field stays
		// null until searchDiet or the delete handler creates one.
		if (DataHelper.queryCJSSCFData(this)) {
			// 有历史添加数据
			initListView.setVisibility(View.VISIBLE); // 初始化列表显示
			initAddView.setVisibility(View.VISIBLE); // 初始化删除列表显示
			dietListView.setVisibility(View.GONE);
			// The history list replaces the field's initial empty list, so later searches clear
			// and refill this same object.
			dietItems = (ArrayList<DietSearchData.DietSearchDataInfo>) DataHelper.queryCJSSCFInfos(this);
			DietSearchAdapter initAdapter = new DietSearchAdapter(this, dietItems);
			initListView.setAdapter(initAdapter);
			// Seeds selectedIds from the stored order, so the popup can detect foods that are
			// already in history.
			for (int i = 0; i < dietItems.size(); i++) {
				selectedIds.add(dietItems.get(i).CPID);
			}
		} else {
			adapter = new DietSearchAdapter(this, dietItems);
			dietListView.setAdapter(adapter);
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setText(R.string.Diet_read_Info);
			dietListView.setEmptyView(emptyView);
		}
	}

	private void setListeners() {
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSetResult();
				finish();
			}
		});
		searchLayout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchLayout2.setVisibility(View.VISIBLE);
				actionView.setVisibility(View.VISIBLE);
				searchLayout1.setVisibility(View.GONE);
				searchEdit.setFocusable(true);
				searchEdit.setFocusableInTouchMode(true);
				searchEdit.requestFocus();
			}
		});
		actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button label decides the action; afterTextChanged sets it to Search whenever
				// the box holds text and to Cancel when it is empty.
				if (actionView.getText().equals(getResources().getString(R.string.Seach))) {
					SFMobileUtil.closeKeyboard(DietSearchActivity.this);
					initListView.setVisibility(View.GONE);
					initAddView.setVisibility(View.GONE);
					dietListView.setVisibility(View.VISIBLE);
					dietListView.setSelection(0);
					// Clearing before the request makes onDataResult's addAll replace the results
					// instead of appending to the history entries.
					dietItems.clear();
					searchDiet();
				} else {
					searchLayout2.setVisibility(View.GONE);
					actionView.setVisibility(View.GONE);
					searchLayout1.setVisibility(View.VISIBLE);
				}
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					clearImage.setVisibility(View.GONE);
					actionView.setText(getString(R.string.Cancel));
				} else {
					clearImage.setVisibility(View.VISIBLE);
					actionView.setText(getString(R.string.Seach));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});
		clearImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEdit.setText("");
				clearImage.setVisibility(View.GONE);
				actionView.setText(getResources().getString(R.string.Cancel));
			}
		});
		dietListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SFMobileUtil.closeKeyboard(DietSearchActivity.this);
				DietSearchActivity.this.position = position;
				// 弹窗显示
				showPopup();
				DialogUtil.showFragment(popupView);
			}
		});
		initListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SFMobileUtil.closeKeyboard(DietSearchActivity.this);
				DietSearchActivity.this.position = position;
				// 弹窗显示
				showPopup();
				DialogUtil.showFragment(popupView);
			}
		});
		initAddView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the whole stored history; the screen switches to the empty search list
				// only if the delete reports success.
				if (DataHelper.deleteCJSSCFInfo(DietSearchActivity.this)) {
					initListView.setVisibility(View.GONE);
					dietListView.setVisibility(View.VISIBLE);
					dietItems.clear();
					// A new adapter is needed because the list view had none in the history case.
					adapter = new DietSearchAdapter(DietSearchActivity.this, dietItems);
					dietListView.setAdapter(adapter);
					emptyView.setVisibility(View.VISIBLE);
					emptyView.setText(R.string.Diet_read_Info);
					dietListView.setEmptyView(emptyView);
					initAddView.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Builds a new popup view on each tap and records the food in history before the popup is
	 * shown.
	 */
	private void showPopup() {
		popupView = LayoutInflater.from(getBaseContext()).inflate(R.layout.popupwindow_deit, null);
		scrollView = (SFHorizontalScrollView) popupView.findViewById(R.id.diet_scroll);
		ImageView delView = (ImageView) popupView.findViewById(R.id.ivClose);
		SFCircleImageView typeImageView = (SFCircleImageView) popupView.findViewById(R.id.imgMID);
		TextView nameView = (TextView) popupView.findViewById(R.id.tvDietName);
		amountView = (TextView) popupView.findViewById(R.id.tvSSSL);
		energyView = (TextView) popupView.findViewById(R.id.tvSSRL);
		TextView cancelView = (TextView) popupView.findViewById(R.id.tvCancel);
		TextView saveView = (TextView) popupView.findViewById(R.id.tvSave);
		quantityView = (TextView) popupView.findViewById(R.id.tvNum);
		TextView weightView = (TextView) popupView.findViewById(R.id.tvSLDW);
		TextView energyUnitView = (TextView) popupView.findViewById(R.id.tvRLDW);
		Button nutritionButton = (Button) popupView.findViewById(R.id.btnNutrition);

		// Example: with selectedIds [7, 3, 9] and a tap on food 3, the scan sets alreadyAdded. Its
		// record is then deleted and re-inserted, and 3 moves to the front, giving [3, 7, 9].
		if (!selectedIds.isEmpty()) { // 添加不相同 存在相同删除
			for (int i = 0; i < selectedIds.size(); i++) {
				if (selectedIds.get(i).intValue() == dietItems.get(position).CPID) { // 存在项
					alreadyAdded = true;
				}
			}
		}
		if (!alreadyAdded) {
			DataHelper.insertCJSSCFInfo(DietSearchActivity.this, dietItems.get(position).CPID, dietItems.get(position).CPMC, dietItems.get(position).DWRL, dietItems.get(position).CPTP, dietItems.get(position).SLDW_Text);
			selectedIds.add(0, dietItems.get(position).CPID);
		} else { // 更新项
			DataHelper.deleteCJSSCFSSID(DietSearchActivity.this, dietItems.get(position).CPID);
			DataHelper.insertCJSSCFInfo(DietSearchActivity.this, dietItems.get(position).CPID, dietItems.get(position).CPMC, dietItems.get(position).DWRL, dietItems.get(position).CPTP, dietItems.get(position).SLDW_Text);
			// Integer.valueOf makes remove match by value; remove(int) would remove by index.
			selectedIds.remove(Integer.valueOf(dietItems.get(position).CPID));
			selectedIds.add(0, dietItems.get(position).CPID);
			alreadyAdded = false;
		}
		// When the list grows past ten, the stored record for the eleventh id (index 10) is
		// deleted; selectedIds itself keeps that id.
		if (selectedIds.size() > 10) {
			DataHelper.deleteCJSSCFSSID(DietSearchActivity.this, selectedIds.get(10));
		}

		// The picture is fetched from the media endpoint by the food's CPTP id.
		Glide.with(getApplicationContext())
				.load(Constant.Media_URL + "?id=" + dietItems.get(position).CPTP)
				.asBitmap()
				.into(typeImageView);
		nameView.setText(dietItems.get(position).CPMC);
		energyPerUnit = dietItems.get(position).DWRL;

		String unit = dietItems.get(position).SLDW_Text;
		// Only "g" and "ml" are translated; for any other unit, weightView keeps its layout text.
		if (unit.equals("g")) {
			unit = " 克";
			weightView.setText(unit);
		} else if (unit.equals("ml")) {
			unit = " 毫升";
			weightView.setText(unit);
		}
		// Every popup starts at zero, so Save refuses until the user scrolls.
		quantityView.setText("0");
		amountView.setText("0");
		energyView.setText("0");
		energyUnitView.setText("  大卡");


		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// fragment模式
				DialogUtil.removeDialog(popupView);
			}
		});

		delView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.removeDialog(popupView);
			}
		});
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// The scroller task is started when the finger lifts, so the stop listener can
					// report where the scroll came to rest.
					scrollView.startScrollerTask();
				}
				return false;
			}
		});
		scrollView.setOnScrollStopListner(new SFHorizontalScrollView.OnScrollStopListner() {
			@Override
			public void onScrollChange(int mScrollerX) {
				// Offset zero resets all three figures to "0", which Save treats as nothing
				// entered.
				if (mScrollerX == 0) {
					quantityView.setText("0");
					amountView.setText("0");
					energyView.setText("0");
				} else {
					// The quantity is the scroll offset in dip divided by 5, times 10. Example: 50
					// dip gives 50 / 5 * 10 = 100.
					String quantityText = String.valueOf(SFMobileUtil.px2dip(DietSearchActivity.this, mScrollerX) / 5 * 10);
					quantityView.setText(quantityText);
					amountView.setText(quantityText);
					// Integer.valueOf needs quantityText to read as a whole number. Example: 100
					// units at 0.5 per unit gives 50.0.
					float energy = energyPerUnit * Integer.valueOf(quantityText);
					// The float goes through its string form into BigDecimal and is rounded half
					// up to a whole number, so energyView holds integer text that Save parses.
					String energyText = "" + new BigDecimal("" + energy).setScale(0, BigDecimal.ROUND_HALF_UP); // 四舍五入 4
					energyView.setText(energyText);
				}
			}
		});

		saveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Compares the amount text shown with "0"; zero means no quantity has been chosen
				// yet.
				if (!amountView.getText().equals(String.valueOf(0))) {
					// 保存
					int foodId = dietItems.get(position).CPID;
					int weight = Integer.valueOf(amountView.getText().toString());
					int calories = Integer.valueOf(energyView.getText().toString());
					// Method 2093 posts the record. It uses the meal number from getDietSSCB, the
					// food id, the amount and the rounded energy for the date from the intent.
					String url = "method=2093&guid=" + getGUID() + "&iVer=2&dtSSRQ=" + date + "&iSSCB=" + getDietSSCB(mealType) + "&iCPID=" + foodId + "&iSSSL=" + weight + "&dblSSRL=" + calories;
					getUrlAddData(url);
				} else {
					toast("请输入食用数据");
				}
			}
		});

		nutritionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DietSearchActivity.this, DietNutritionActivity.class);
				intent.putExtra("mCPID", String.valueOf(dietItems.get(position).CPID));
				intent.putExtra("mCPMC", dietItems.get(position).CPMC);
				startActivity(intent);
			}
		});
	}

	/**
	 * The adapter is created only if absent, so results always land in the dietItems list the
	 * visible adapter already wraps.
	 */
	private void searchDiet() {
		if (adapter == null) {
			adapter = new DietSearchAdapter(this, dietItems);
			dietListView.setAdapter(adapter);
		}
		emptyView.setVisibility(View.GONE);
		String text = searchEdit.getText().toString().trim();
		// Method 2091 searches by the trimmed text, which is appended to the query string as
		// typed.
		String url = "guid=" + getGUID() + "&method=2091&iVer=2&sQuery=" + text;
		getUrlData(url);
	}

	/**
	 * Maps the six meal names to 1 to 6. Any other name returns 0; a null name throws, since a
	 * switch on a String dereferences it.
	 */
	public int getDietSSCB(String name) {
		int sscb = 0;
		switch (name) {
			case "早餐":
				sscb = 1;
				break;
			case "早加餐":
				sscb = 2;
				break;
			case "午餐":
				sscb = 3;
				break;
			case "午加餐":
				sscb = 4;
				break;
			case "晚餐":
				sscb = 5;
				break;
			case "晚加餐":
				sscb = 6;
				break;
			default:
		}
		return sscb;
	}

	/**
	 * Shows a progress dialog; both the success and failure paths remove it.
	 */
	public void getUrlAddData(String dataURL) {
		DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
		SFAccessQueue.getInstance().setOnJsonCall(this, dataURL, "", true, true, new ISFDataListener() {
			@Override
			public void onSuccess(Object mResult) {
				onAddResult((JSONObject) mResult);

			}

			@Override
			public void onFailure(int arg0, String strMsg) {
				DialogUtil.removeDialog(DietSearchActivity.this);
				toast(strMsg);
			}
		});
	}

	private void onAddResult(JSONObject result) {
		DialogUtil.removeDialog(this);
		toast("添加成功，您可以继续添加记录");
		DialogUtil.removeDialog(popupView);
		isRefresh = true;
		// Adds the JFSL points from each save to a running total; if the key is missing, optInt
		// adds 0.
		pointsTotal = pointsTotal + result.optInt("JFSL");
	}

	public void getUrlData(String dataURL) {
		DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
		SFAccessQueue.getInstance().setOnJsonCall(this, dataURL, "", true, true, new ISFDataListener() {
			@Override
			public void onSuccess(Object result) {
				onDataResult((JSONObject) result);
			}

			@Override
			public void onFailure(int errCode, String strMsg) {
				DialogUtil.removeDialog(DietSearchActivity.this);
				toast(strMsg);
			}
		});
	}

	/**
	 * Results are appended to dietItems, which the search button already cleared. An empty Value
	 * array shows the no-results text instead.
	 */
	private void onDataResult(JSONObject result) {
		try {
			DialogUtil.removeDialog(this);
			// A missing or non-array Value throws JSONException and ends in the load-failed toast,
			// without refreshing the list.
			JSONArray array = result.getJSONArray("Value");
			if (array.length() > 0) {
				Gson gson = new Gson();
				// Gson parses the whole response again into DietSearchData; only the Value list is
				// used.
				searchData = gson.fromJson(result.toString(), DietSearchData.class);
				dietItems.addAll(searchData.Value);
			} else {
				emptyView.setVisibility(View.VISIBLE);
				emptyView.setText(R.string.Diet_Search_Info);
				dietListView.setEmptyView(emptyView);
			}
			// Runs in both branches, so the list also redraws after an empty result.
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			DialogUtil.removeDialog(this);
			toast("加载失败");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(this);
		// The status bar is recoloured only when the light-mode call returns non-zero.
		int lightMode = StatusBarUtil.statusBarLightMode(this);
		setContentView(R.layout.activity_dietsearch);
		if (lightMode != 0) {
			StatusBarUtil.setStatusBarColor(this, R.color.white, findViewById(R.id.relTitleLay));
		}

		// 初始化控件
		initViews();
		// 初始化数据
		initData();
		// 设置控件监听
		setListeners();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Back goes through onSetResult first, the same as the back image, so the caller still
			// gets the refresh flag and points.
			case KeyEvent.KEYCODE_BACK:
				onSetResult();
				finish();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Writes into the launching intent itself and returns it with RESULT_OK, even when nothing was
	 * saved.
	 */
	public void onSetResult() {
		Intent intent = getIntent();
		intent.putExtra("isRefresh", isRefresh);
		intent.putExtra("JFSL", pointsTotal);
		setResult(RESULT_OK, intent);
	}
}
