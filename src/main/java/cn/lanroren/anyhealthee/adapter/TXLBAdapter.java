/*
 * Shows rows described by string maps, each with an icon, a label and a selected or unselected
 * look. Every row map is read for three keys: Value is the label, Key picks the icon file under
 * the khtx assets folder and is stored as the label's tag, and Check equal to 1 marks the row
 * selected.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.base.util.SFBitMapUtil;

import java.util.HashMap;
import java.util.List;

public class TXLBAdapter extends BaseAdapter {

	Context context;
	private LayoutInflater inflater;	//布局填充器
	private List<HashMap<String,String>> rows;
	public TXLBAdapter(Context context,List<HashMap<String,String>> rows)
	{
		this.context=context;
		this.rows=rows;
		inflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return this.rows.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if(convertView == null)
		{
			viewHolder=new ViewHolder();
			convertView=inflater.inflate(R.layout.item_txlb, null);	//获得一个列表子项布局
			viewHolder.lineLayout=(LinearLayout)convertView.findViewById(R.id.lineTXLB);//布局
			viewHolder.imageView=(ImageView)convertView.findViewById(R.id.imgTXLB);//图片
			viewHolder.textView=(TextView)convertView.findViewById(R.id.txtTXLB);//内容
			convertView.setTag(viewHolder);	//设置控件集到View
		}
		else
		{
			//获取控件集
			viewHolder=(ViewHolder) convertView.getTag();
		}
		//设置数据
		viewHolder.textView.setText(this.rows.get(position).get("Value"));
		// Storing the key as the label's tag lets whoever holds the view read the row's key back
		// from it.
		viewHolder.textView.setTag(this.rows.get(position).get("Key"));
		// Each row must carry a Check entry; a missing one gives null and the equals call throws
		// NullPointerException. Any value other than 1 shows the default look.
		if(this.rows.get(position).get("Check").equals("1"))
		{
			//选中项目
			viewHolder.imageView.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(this.context, "khtx/icon_check_"+this.rows.get(position).get("Key")+".png"));
			viewHolder.lineLayout.setBackgroundResource(R.color.bg_GreenBlue);
			viewHolder.textView.setTextColor(context.getResources().getColor(android.R.color.white));
		}
		else
		{
			//默认项目
			viewHolder.imageView.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(this.context, "khtx/icon_"+this.rows.get(position).get("Key")+".png"));
			// Both branches set icon, background and text colour, so a recycled row never keeps
			// the previous row's state.
			viewHolder.lineLayout.setBackgroundResource(R.color.bg_LightGray);
			viewHolder.textView.setTextColor(context.getResources().getColor(R.color.font_Gray));
		}
		return convertView;
	}
	public class ViewHolder
	{
		LinearLayout lineLayout=null;
		ImageView imageView=null;
		TextView textView=null;
	}
}
