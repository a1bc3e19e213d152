package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.model.Conversation;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFStringUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ConversationAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	private ImageLoader imageLoader;

	private List<Conversation> conversations = null;
	
	public ConversationAdapter(Context context, List<Conversation> conversations) {
		
		this.context =context;
		this.conversations = conversations;
		
		inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.imageLoader = ImageLoader.getInstance();
	}
	
	@Override
	public int getCount() {
		return conversations.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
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
			convertView = inflater.inflate(R.layout.item_conversation, null);
			
			holder.lineMessage = (LinearLayout)convertView.findViewById(R.id.lineMessage);
			holder.imgItemPhoto = (ImageView)convertView.findViewById(R.id.imgItemPhoto);
			
			holder.lineNew = (LinearLayout)convertView.findViewById(R.id.lineNew);
			holder.txtWDSL = (TextView)convertView.findViewById(R.id.txtWDSL);
			holder.txtFrom = (TextView)convertView.findViewById(R.id.txtFrom);
			holder.txtTime = (TextView)convertView.findViewById(R.id.txtTime);
			holder.txtContent = (TextView)convertView.findViewById(R.id.txtContent);
			
			convertView.setTag(holder);
		}
		else{
			
			holder = (ViewHolder) convertView.getTag();
		}

		if(this.conversations.get(position).getUID().startsWith("sa")){
			
			holder.txtFrom.setText("系统消息");
			this.imageLoader.cancelDisplayTask(holder.imgItemPhoto);
			holder.imgItemPhoto.setImageResource(R.mipmap.photo_sys);
		}
		else{
			
			holder.txtFrom.setText(SFStringUtil.formatString(6,this.conversations.get(position).getKHNC()));
			this.imageLoader.displayImage(Constant.Photo_URL + "?id=" + this.conversations.get(position).getPHOTO(), holder.imgItemPhoto);
		}
		
		if(this.conversations.get(position).getWDSL() > 0){
			
			holder.lineNew.setVisibility(View.VISIBLE);
			if(this.conversations.get(position).getWDSL() > 9)
				holder.txtWDSL.setText("9+");
			else
				holder.txtWDSL.setText(String.valueOf(this.conversations.get(position).getWDSL()));
		}
		else{

			holder.lineNew.setVisibility(View.GONE);
			holder.txtWDSL.setText("");
		}
		
		if(!TextUtils.isEmpty(this.conversations.get(position).getZHSJ()))
			holder.txtTime.setText(SFDateUtil.ToDateName(this.conversations.get(position).getZHSJ()));
		
		holder.txtContent.setText(this.conversations.get(position).getZHNR());
		
		return convertView;
	}

	public class ViewHolder {
		
		public LinearLayout lineMessage = null;
		public ImageView imgItemPhoto = null;
		
		public TextView txtFrom = null;
		public LinearLayout lineNew = null;
		public TextView txtWDSL = null;
		public TextView txtTime = null;
		public TextView txtContent = null;
	}
}
