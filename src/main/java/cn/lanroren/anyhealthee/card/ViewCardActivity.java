/*
 * Shows one card passed in the launching Intent under the "card" extra and lets the user add it.
 * The title comes from its GNMC value and the preview image from its YLTP value through the media
 * URL. Pressing add first stores the card locally with DataHelper.addModule. Only if that succeeds
 * does saveCard upload the module list read back from DataHelper, and a successful reply sets
 * result code 1 and closes the screen. Each failure path shows a toast instead.
 */
package cn.lanroren.anyhealthee.card;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFStringUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 查看卡片
 */
public class ViewCardActivity extends BaseActivity {
	private TextView titleView;
	private TextView addView;
	private ImageView backView;
	private ImageView cardImageView;
	private Intent intent;
	private HashMap<String, String> cardData;
	private ImageLoader imageLoader;
	DisplayImageOptions displayOptions;

	/**
	 * One listener serves both the back and add views and picks the branch by view id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.imgBack) {
				finish();
			} else if(v.getId() == R.id.txtAdd) {
				// The local insert must succeed before any server call is made.
				if(DataHelper.addModule(ViewCardActivity.this, cardData)) {
					saveCard();
				} else {
					toast(R.string.Card_Save_Failed);
				}
			}
		}
	};
	/**
	 * 显示卡片信息
	 */
	private void showCardInfo() {
		titleView.setText(cardData.get("GNMC"));
		addView.setText("添加"+cardData.get("GNMC")+"卡片");
		imageLoader.displayImage(Constant.Media_URL + "?id="+cardData.get("YLTP"), cardImageView, displayOptions);
	}
	/**
	 * 添加卡片到服务器
	 */
	private void saveCard() {
		try {
			List<HashMap<String, String>> cards = DataHelper.queryModule(this, true);
			String guid=getGUID(); 
			int iPZLX=Constant.PZLX_2;
			// The JSON is URL-encoded because it travels as a query-string parameter, where a raw
			// & or = inside a value would split the parameters.
			String sJson= URLEncoder.encode(SFStringUtil.hashMapLstToJson(cards),"utf-8");
			SFAccessQueue.getInstance().setOnJsonCall(this, "guid=" + guid + "&method=1204"+"&iPZLX="+iPZLX+"&sJson="+sJson, "", true, true, new ISFDataListener() {

				public void handleResult(JSONObject json) {
					// Result code 1, with the launching intent, tells the caller that the card was
					// saved.
					setResult(1, intent);
					finish();
				}

				@Override
				public void onSuccess(Object object) {
					handleResult((JSONObject) object);
				}

				@Override
				public void onFailure(int errcode, String errmsg) {
					toast(errmsg);
				}
			});
		} catch(Exception e) {
			toast(R.string.Card_Save_Failed);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_viewcard);
		setImmerseLayout(findViewById(R.id.relTitleLay));
		imageLoader = ImageLoader.getInstance();
		// The same placeholder shows while the image loads and when loading fails, and loaded
		// images are cached in memory and on disk.
		displayOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.showImageOnFail(R.mipmap.cardrendering1)
		.showImageOnLoading(R.mipmap.cardrendering1)
		.build();

		titleView = (TextView) findViewById(R.id.txtTitle);
		addView = (TextView) findViewById(R.id.txtAdd);
		addView.setOnClickListener(clickListener);

		backView = (ImageView) findViewById(R.id.imgBack);
		backView.setOnClickListener(clickListener);
		cardImageView = (ImageView) findViewById(R.id.imgCard);

		intent = getIntent();
		// cardData is set only here, and both showCardInfo and the add handler read it.
		if (intent != null) {
			// 传卡片数据过来
			cardData = (HashMap<String, String>) intent.getExtras().get("card");
			showCardInfo();
		}
	}
}
