/*
 * Lists contacts, each with a name line and a check box, and reuses row views through a ViewHolder
 * stored in each row's tag. The check box mirrors each ContactItem's isSELECT flag. getItem
 * returns the ContactItem itself, so callers can reach it by position.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.model.ContactItem;

import java.util.List;

public class ContactsFriendAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;

	List<ContactItem> contacts = null;
	
	public ContactsFriendAdapter(Context context, List<ContactItem> addresses) {
		
		this.context =context;
		this.contacts = addresses;
		
		inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public ContactItem getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {

		ViewHolder holder = null;
		
		if(convertView == null){
			
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_contactfriend, null);
			
			holder.txtLXXM = (TextView)convertView.findViewById(R.id.txtLXXM);
			
			holder.cbSelItem = (CheckBox)convertView.findViewById(R.id.cbSelItem);
			
			convertView.setTag(holder);
		}
		else{
			
			holder = (ViewHolder) convertView.getTag();
		}
		
		// LXXM and LSSJ are joined by a full-width space into one line.
		holder.txtLXXM.setText(contacts.get(position).getLXXM() + "　"+ contacts.get(position).getLSSJ());
		
		// Set on every bind, because a recycled row still shows the previous contact's check
		// state.
		holder.cbSelItem.setChecked(contacts.get(position).isSELECT());
		
		return convertView;
	}
	
	public class ViewHolder {
		
		public TextView txtLXXM = null;
		public CheckBox cbSelItem = null;
	}
}
