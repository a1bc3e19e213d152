/*
 * Binds a list of SSFAItem records to list rows, each showing an image fetched by media id and
 * three text fields. A row is inflated only when the list has no view to recycle. Its child views
 * are cached in a ViewHolder stored as the row's tag. getView rewrites the image and all three
 * texts on every call, so a recycled row does not keep the previous item's content.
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
import cn.lanroren.anyhealthee.model.SSFAItem;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MySSFAAdapter extends BaseAdapter {
    Context context;
    List<SSFAItem> items;
    LayoutInflater inflater;
    /**
     * Shared Universal Image Loader singleton; it must be configured before getView calls
     * displayImage on it.
     */
    private ImageLoader imageLoader;

    /**
     * Caches the row's four child views so that rebinding a recycled row skips findViewById.
     */
    public class ViewHolder {
        public ImageView imgPhoto = null;
        public TextView txtSSFAMC = null;
        public TextView txtFABZ = null;
        public TextView txtSSZHRQ = null;
    }

    public MySSFAAdapter(Context context, List<SSFAItem> items) {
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
    public SSFAItem getItem(int arg0) {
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
            // Inflated without a parent view, so the root's layout parameters from the XML are not
            // applied here.
            convertView = inflater.inflate(R.layout.item_myssfa, null);

            holder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
            holder.txtSSFAMC = (TextView) convertView.findViewById(R.id.txtSSFAMC);
            holder.txtFABZ = (TextView) convertView.findViewById(R.id.txtFABZ);
            holder.txtSSZHRQ = (TextView) convertView.findViewById(R.id.txtSSZHRQ);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The request URL is Constant.Media_URL with the item's media id added as the id query
        // parameter; the loader fills the ImageView asynchronously.
        imageLoader.displayImage(Constant.Media_URL + "?id=" + items.get(position).getsMID(), holder.imgPhoto);

        // All three texts are set on every bind, including for recycled rows.
        holder.txtSSFAMC.setText(items.get(position).getsFAMC());
        holder.txtFABZ.setText(items.get(position).getsFABZ());
        holder.txtSSZHRQ.setText(items.get(position).getsZHRQ());

        return convertView;
    }
}
