/*
 * Lists cards with an icon, a name and a description, and reuses row views through a ViewHolder
 * kept in each row's tag. The shared Universal Image Loader instance fetches each icon from
 * Constant.Media_URL, passing the card's ICON value as the id parameter.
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

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class CardAddAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<HashMap<String, String>> cards = null;

    private ImageLoader imageLoader;

    public CardAddAdapter(Context context, List<HashMap<String, String>> listCards){

        this.context =context;
        this.cards = listCards;

        inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Shared singleton; that library needs it configured before displayImage is called.
        imageLoader = ImageLoader.getInstance();

    }

    @Override
    public int getCount() {
        return cards.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // Views are inflated and looked up only for a new row. A recycled row brings its holder in
        // the tag, so the setters below must overwrite every field it shows.
        if(convertView == null){

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_card_add, null);

            holder.imgCardIcon = (ImageView)convertView.findViewById(R.id.imgCardIcon);
            holder.txtCardMC = (TextView) convertView.findViewById(R.id.txtCardMC);
            holder.txtCardMS = (TextView) convertView.findViewById(R.id.txtCardMS);

            convertView.setTag(holder);
        }
        else{

            holder = (ViewHolder) convertView.getTag();
        }


        // For ICON "42" the request is Media_URL?id=42.
        imageLoader.displayImage(Constant.Media_URL + "?id=" + cards.get(position).get("ICON"), holder.imgCardIcon);

        holder.txtCardMC.setText(cards.get(position).get("GNMC"));

        holder.txtCardMS.setText(cards.get(position).get("GNMS"));

        return convertView;
    }

    public class ViewHolder {

        public ImageView imgCardIcon = null;
        public TextView txtCardMC = null;
        public TextView txtCardMS = null;
    }
}
