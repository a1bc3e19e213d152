/*
 * Lists measurement history rows, each with a value and its date string, and reuses row views
 * through a ViewHolder kept in each row's tag. The value text is parsed and passed through
 * SFMathUtil.round before it is shown, while the date is shown as stored.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.base.util.SFMathUtil;

import java.util.HashMap;
import java.util.List;

public class DataHistoryAdapter extends BaseAdapter {
	
	Context context;
	
	/**
	 * Each map must hold value as numeric text and a date entry; getView reads both by those keys.
	 */
	private List<HashMap<String, String>> items;
	private LayoutInflater inflater;
	
	public DataHistoryAdapter(Context context, List<HashMap<String, String>> items){
		
		this.items = items;
		this.context = context;
		inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		
		ViewHolder holder = null;
		
		if(convertView == null){
			
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_datahistory, null);
			
			holder.txtMeasureValue = (TextView)convertView.findViewById(R.id.txtMeasureValue);
			holder.txtMeasureDate = (TextView)convertView.findViewById(R.id.txtMeasureDate);
			
			convertView.setTag(holder);
		}
		else{
			
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Double.parseDouble throws NumberFormatException on non-numeric text and
		// NullPointerException when value is missing, so every entry needs a number such as
		// "72.456". That number and 2 are passed to SFMathUtil.round, and the result's toString is
		// shown.
		holder.txtMeasureValue.setText(SFMathUtil.round(Double.parseDouble(items.get(position).get("value")),2).toString());
		holder.txtMeasureDate.setText(items.get(position).get("date"));
		return convertView;
	}
	
	public class ViewHolder{
		
		public TextView txtMeasureValue=null;
		public TextView txtMeasureDate =null;
	}
	
}
