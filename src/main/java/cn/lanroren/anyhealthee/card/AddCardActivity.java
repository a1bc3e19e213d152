/*
 * Lists cards the server offers that are not yet in the local module table. loadCards sends method
 * 1202 for the organization, keeps each server card whose GKEY is "card" while ModuleDefine also
 * has a "card" entry, and skips those already stored in DataHelper. The cards kept are added to
 * cardList, which the adapter shows. Tapping a row opens ViewCardActivity for a result, and a
 * returned result removes the row at its position.
 */
package cn.lanroren.anyhealthee.card;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.CardAddAdapter;
import cn.lanroren.anyhealthee.base.Authorize;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.modules.ModuleDefine;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐卡片
 */
public class AddCardActivity extends BaseActivity {
	
	private ImageView backButton;
	private TextView titleView;
	private ListView listView;
	private TextView emptyView;
	private CardAddAdapter adapter;
	private List<HashMap<String, String>> cardList;

	private void loadCards() {
		String data = "method=1202"
				+ "&sOrgSN=" + Authorize.FWSN;
		SFAccessQueue.getInstance().setOnJsonCall(AddCardActivity.this,  data,"", true, true, 
				new ISFDataListener() {

			public void handleResponse(JSONObject jsonObject) {

				try {
					JSONArray ja = jsonObject.getJSONArray("Value");
					// An empty Value array only shows the empty view and leaves cardList
					// unchanged.
					if(ja == null || ja.length() <=0 ) {
						listView.setEmptyView(emptyView);
						return;
					}
					List<HashMap<String, String>> cardsInLocal = ModuleDefine.getCards();
					List<HashMap<String, String>> cardsInDB = DataHelper.queryModule(AddCardActivity.this, true);
					
					for(int i=0;i<ja.length();i++){
						boolean isExistCloud = false;
						// GNCS defaults to empty, and the first matching local entry's APPCS is
						// appended after "&": GNCS a=1 with APPCS b=2 gives a=1&b=2, and an empty
						// GNCS gives &b=2.
						String cardCs = ja.getJSONObject(i).optString("GNCS", "");
						for(int j=0;j<cardsInLocal.size(); j++){
							// Only a local entry with GKEY "card" is considered, so a server entry
							// matches only when its own GKEY is also "card".
							if(cardsInLocal.get(j).get("GKEY").equals("card")) {	//卡片
								if(cardsInLocal.get(j).get("GKEY").equals(ja.getJSONObject(i).getString("GKEY"))) {
									cardCs += "&" + cardsInLocal.get(j).get("APPCS");
									isExistCloud = true;
									break;
								}
							}
						}
						boolean isExistLocal = false;
						if(isExistCloud) {
							for(int j=0;j<cardsInDB.size(); j++){
								
								// A card counts as already added when a stored row has the same
								// GNID, compared as text, and the same GKEY.
								if(cardsInDB.get(j).get("GNID").equals(String.valueOf(ja.getJSONObject(i).getInt("GNID")))
										&& cardsInDB.get(j).get("GKEY").equals(ja.getJSONObject(i).getString("GKEY"))) {
									isExistLocal = true;
									break;
								}
							}
							if(!isExistLocal) {
								HashMap<String, String> temp = new HashMap<String, String>();
								temp.put("GNID", String.valueOf(ja.getJSONObject(i).getInt("GNID")));
								temp.put("GNFL", ja.getJSONObject(i).optString("GNFL", ""));
								temp.put("GKEY", ja.getJSONObject(i).optString("GKEY", ""));
								temp.put("GNMC", ja.getJSONObject(i).optString("GNMC", ""));
								temp.put("GNMS", ja.getJSONObject(i).optString("GNMS", ""));
								temp.put("ICON", ja.getJSONObject(i).optString("ICON", ""));
								temp.put("YLTP", ja.getJSONObject(i).optString("YLTP", ""));
								temp.put("GNCS", cardCs);
								temp.put("GXCS", ja.getJSONObject(i).optString("GXCS", ""));
								// MRXS and XYYZ must be present, because getBoolean throws and the
								// load then ends in the catch with a Load_Error toast.
								temp.put("MRXS", ja.getJSONObject(i).getBoolean("MRXS")?"1":"0");
								temp.put("XYYZ", ja.getJSONObject(i).getBoolean("XYYZ")?"1":"0");
								// SORT is the card's index in the server array, not its index in
								// cardList.
								temp.put("SORT", String.valueOf(i));
								// isExistLocal is always false on this branch, so SELECT is always
								// 0.
								temp.put("SELECT", isExistLocal?"1":"0");
								cardList.add(temp);
							}
						}					
					}
					adapter.notifyDataSetChanged();
				} catch(JSONException ex) {
					toast(R.string.Load_Error);
				}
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
	}

	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1 && data != null){
			// The position extra defaults to 0, so a result without it removes the first row.
			cardList.remove(data.getIntExtra("position",0));
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_addcard);

		setImmerseLayout(findViewById(R.id.relTitleLay));
		titleView = (TextView) findViewById(R.id.txtTitle);
		titleView.setText(R.string.Card_Add);
		
		backButton = (ImageView) findViewById(R.id.imgBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});	   
		
		listView = (ListView) findViewById(R.id.lvCard);
		emptyView = (TextView) findViewById(R.id.txtEmpty);
		cardList = new ArrayList<HashMap<String, String>>();
		adapter = new CardAddAdapter(this, cardList);
		listView.setAdapter(adapter);
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(AddCardActivity.this, ViewCardActivity.class);
				// The row's map goes as a Serializable extra, and request code 1 routes the reply
				// to onActivityResult.
				intent.putExtra("card", (Serializable)cardList.get(arg2));
				startActivityForResult(intent, 1);
			}
		});
		
		loadCards();
		
	}

	
}
