/*
 * Binds YDFAItem records to list rows, each with a media image and three text fields. Rows are
 * recycled through a ViewHolder kept in the view's tag. Every call to getView reloads the image
 * and resets all three texts, so recycled rows show only the current item. The layout and bindings
 * match the SSFA list, but this adapter uses its own layout and view ids.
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
import cn.lanroren.anyhealthee.model.YDFAItem;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyYDFAAdapter extends BaseAdapter {
    Context context;
    List<YDFAItem> items;
    LayoutInflater inflater;
    /**
     * Universal Image Loader singleton, shared app-wide; displayImage needs it to be configured
     * beforehand.
     */
    private ImageLoader imageLoader;

    /**
     * Holds the four views found in a freshly inflated row, reused when the row is recycled.
     */
    public class ViewHolder {
        public ImageView imgPhoto = null;
        public TextView txtYDFAMC = null;
        public TextView txtFABZ = null;
        public TextView txtYDZHRQ = null;
    }

    public MyYDFAAdapter(Context context, List<YDFAItem> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public YDFAItem getItem(int arg0) {
        return items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Created only when no recycled view is offered; inflating with a null parent ignores
            // the root's XML layout parameters.
            convertView = inflater.inflate(R.layout.item_myydfa, null);

            holder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
            holder.txtYDFAMC = (TextView) convertView.findViewById(R.id.txtYDFAMC);
            holder.txtFABZ = (TextView) convertView.findViewById(R.id.txtFABZ);
            holder.txtYDZHRQ = (TextView) convertView.findViewById(R.id.txtYDZHRQ);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Image address is Media_URL followed by ?id= and the item's media id; loading happens
        // asynchronously into imgPhoto.
        imageLoader.displayImage(Constant.Media_URL + "?id=" + items.get(position).getsMID(), holder.imgPhoto);

        // The name, remark and date texts are overwritten on each bind, so no stale text survives
        // recycling.
        holder.txtYDFAMC.setText(items.get(position).getsFAMC());
        holder.txtFABZ.setText(items.get(position).getsFABZ());
        holder.txtYDZHRQ.setText(items.get(position).getsZHRQ());

        return convertView;
    }
}
