/*
 * Renders chat messages, choosing a left or right bubble layout for each message from isSFBZ, with
 * a photo, the text, a shortened time and an optional action link. A message shows the link when
 * BSXQ is the value of the first pair in its TZCS parameter string. In that case the link and the
 * text both carry the full TZCS as their tag and share the caller's click listener, which can read
 * it back. Rows are inflated afresh on every call, so no state passes from one message to another.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.model.ChatItem;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChatAdapter extends BaseAdapter {
	Context context = null;
	List<ChatItem> messages = null;

	LayoutInflater inflater;

	private ImageLoader imageLoader;

	private View.OnClickListener clickListener;

	public ChatAdapter(Context context, List<ChatItem> messages, View.OnClickListener listener) {
		this.context = context;
		this.messages = messages;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageLoader = ImageLoader.getInstance();

		this.clickListener = listener;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int index) {
		// The id of each row is simply its position.
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup arg2) {
		// The holder only groups the views looked up in this call; it is never stored as a tag,
		// because views are not reused.
		ChatViewHolder chatHolder = new ChatViewHolder();
		View view = null;

		// isSFBZ true selects item_otherchat, and false selects item_mechat.
		if(messages.get(index).isSFBZ()) {
			view = inflater.inflate(R.layout.item_otherchat, null);

			chatHolder.photoView = (ImageView) view.findViewById(R.id.chatlist_image_other);
			chatHolder.contentText = (TextView) view.findViewById(R.id.chatlist_text_other);
			chatHolder.timeText = (TextView) view.findViewById(R.id.txtOtherTime);

			chatHolder.actionText = (TextView) view.findViewById(R.id.txtOtherAct);
		}
		else{

			view = LayoutInflater.from(context).inflate(R.layout.item_mechat,null);
			chatHolder.photoView = (ImageView) view.findViewById(R.id.chatlist_image_me);
			chatHolder.contentText = (TextView) view.findViewById(R.id.chatlist_text_me);
			chatHolder.timeText = (TextView) view.findViewById(R.id.txtMeTime);

			chatHolder.actionText = (TextView) view.findViewById(R.id.txtMeAct);
		}

        this.imageLoader.displayImage(Constant.Photo_URL + "?id=" + messages.get(index).getPHOTO(), chatHolder.photoView);

		chatHolder.contentText.setText(messages.get(index).getTZNR());
		// Keeps characters 5 through 15 of TZSJ, so the string must be at least 16 characters long
		// or substring throws.
		chatHolder.timeText.setText(messages.get(index).getTZSJ().substring(5, 16));

		String tzcs = "";

		// Only the first name=value pair counts: for TZCS "a=BSXQ&b=7", params[0] is "a=BSXQ" and
		// tzcs becomes "BSXQ". A first pair without "=" leaves tzcs empty.
		String[] params = messages.get(index).getTZCS().split("&");
		if(params!=null && params.length>0) {

			String[] param = params[0].split("=");
            if(param!=null && param.length>1)
                tzcs = param[1];
		}

		if(tzcs.equals("BSXQ")){


            chatHolder.actionText.setVisibility(View.VISIBLE);
            chatHolder.actionText.setText("点击进入>>");
            chatHolder.actionText.setTag(messages.get(index).getTZCS());
            chatHolder.actionText.setOnClickListener(this.clickListener);

            chatHolder.contentText.setTag(messages.get(index).getTZCS());
            chatHolder.contentText.setOnClickListener(this.clickListener);

        }
        else{

            // Hiding the link is enough here: the view is new, so it has no old listener or tag to
            // clear.
            chatHolder.actionText.setVisibility(View.GONE);
        }

		return view;
	}
	
	class ChatViewHolder {
		public ImageView photoView = null;
		public TextView contentText = null;
		public TextView timeText = null;
		public TextView actionText = null;
	}
}
