/*
 * Lets the user reorder and remove the cards stored in the local module table, then saves the
 * result. onResume reloads cardList from DataHelper and binds a new adapter. Drop and remove
 * events move or delete items through that adapter. Save renumbers SORT in list order, posts the
 * list as JSON with method 1204, and only after the server succeeds writes it back locally and
 * closes. A drag starts only from a touch on the left third of the list.
 */
package cn.lanroren.anyhealthee.card;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.CardManageAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.control.dslv.DragSortController;
import cn.lanroren.control.dslv.DragSortListView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 健康卡管理
 */
public class ManageCardActivity extends BaseActivity {
	
	private ImageView backButton, saveButton;
	private TextView titleView;
	private DragSortListView listView;
	private CardManageAdapter adapter;
	private DragSortController dragController;
	private List<HashMap<String, String>> cardList;
	/**
	 * Drag start mode, sort flag and remove mode are passed to the controller in buildController.
	 */
	public int dragStartMode = 0;
	public boolean removeEnabled = false;
	public boolean sortEnabled = true;
	public boolean dragEnabled = true;
	public int removeMode = 0;
	
	private void loadData() {
		// Replaces both the list and the adapter on every onResume, so an order that was not saved
		// is lost when the activity resumes.
		cardList = DataHelper.queryModule(ManageCardActivity.this, true);
		adapter = new CardManageAdapter(ManageCardActivity.this, R.layout.item_card_manage, cardList);
		listView.setAdapter(adapter);
	}
	
	private void saveCards() {
		try {
			String guid = getGUID();
			int pzlx = Constant.PZLX_2;
			String json = SFStringUtil.hashMapLstToJson(cardList);
			String data = "guid=" + guid
					+ "&method=1204"
					+ "&iPZLX=" + pzlx
					+ "&sJson=" + URLEncoder.encode(json, "utf-8");
			SFAccessQueue.getInstance().setOnJsonCall(ManageCardActivity.this,  data,"", true, true, 
					new ISFDataListener() {

				public void handleResponse(JSONObject jsonObject) {
					// The local table is synced only after the server succeeds, so a failed save
					// leaves both sides at the old order.
					DataHelper.syncModule(ManageCardActivity.this, cardList, true);
					ManageCardActivity.this.finish();
				}

				@Override
				public void onFailure(int errCode, String errMsg) {			
					toast(errMsg);
				}

				@Override
				public void onSuccess(Object obj) {
					handleResponse((JSONObject)obj);
				}
			});
		} catch (Exception ex) {
			// This catches errors raised while building or queuing the request; server errors
			// arrive in onFailure instead.
			toast(R.string.Card_Save_Failed);
		}
	}
	
	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Moving from 2 to 0 removes the item at 2 and inserts it at 0, which shifts the old
			// rows 0 and 1 down by one.
			if (from != to) {
				HashMap<String, String> item = adapter.getItem(from);
				adapter.remove(item);
				adapter.insert(item, to);
			}
		}
	};

	private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			adapter.remove(adapter.getItem(which));
		}
	};
	
	private class CardDragController extends DragSortController {
		
		DragSortListView listView = null;

		public CardDragController(DragSortListView dslv) {
			super(dslv);
			listView = dslv;
		}
		
		/**
		 * 选择拖动的Item
		 */
		@Override
		public int startDragPosition(MotionEvent ev) { 
			// The handle hit position is kept only when the touch x is less than a third of the
			// list width, for example under 360 on a 1080-pixel list; otherwise -1 starts no drag.
			int res = super.dragHandleHitPosition(ev);
			int width = listView.getWidth();
			int hitPos = (int) ev.getX();
			if (hitPos < width / 3) {
				return (res);
			} else {
				return (-1);
			}
		}
		//移除移动Item
		@Override
		public void onDestroyFloatView(View floatView) {
		}
		//创建移动Item
		@Override
		public View onCreateFloatView(int position) {
			// The floating row is a new view from the adapter, and 10000 is the highest drawable
			// level for its background.
			View view = adapter.getView(position, null, listView);
			view.getBackground().setLevel(10000);
			return(view);
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {			
			if(v.getId() == R.id.imgBack) {
				ManageCardActivity.this.finish();
			} else if(v.getId() == R.id.imgOpe) {
				for(int i=0; i<cardList.size(); i++) {
					// SORT is 1-based here: the top row gets 1, which differs from
					// AddCardActivity's 0-based server index.
					cardList.get(i).put("SORT",String.valueOf(i+1));
				}
				saveCards();
			}
		}
	};

	public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new CardDragController(dslv);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setClickRemoveId(R.id.click_remove);
        controller.setRemoveEnabled(true);
        controller.setSortEnabled(sortEnabled);
        controller.setDragInitMode(dragStartMode);
        controller.setRemoveMode(removeMode);
        return controller;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_managecard);

		setImmerseLayout(findViewById(R.id.relTitleLay));

		titleView = (TextView) findViewById(R.id.txtTitle);
		titleView.setText(R.string.Card_Manage);
		backButton = (ImageView) findViewById(R.id.imgBack);
		backButton.setOnClickListener(clickListener);
		saveButton = (ImageView) findViewById(R.id.imgOpe);
		saveButton.setBackgroundResource(R.drawable.bg_selector_save);
		saveButton.setOnClickListener(clickListener);
		
		listView = (DragSortListView) findViewById(android.R.id.list);
		// One controller serves as both the float-view manager and the touch listener, so touches
		// on the list can start drags.
		dragController = buildController(listView);
		listView.setFloatViewManager(dragController);
		listView.setOnTouchListener(dragController);
		listView.setDragEnabled(dragEnabled);
		listView.setDropListener(dropListener);
        listView.setRemoveListener(removeListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}

}
