/*
 * Drives a photo grid of up to nine entries. While fewer than nine photos are held, an extra add
 * cell follows them. Each photo cell shows a delete icon tagged with its position, and clicks on
 * it go to the caller's listener.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.lanroren.anyhealthee.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class PhotoPunchCardAdapter extends BaseAdapter {
    private Context context;
    private List<String> photos;
    private View.OnClickListener clickListener;

    public PhotoPunchCardAdapter(Context context, List<String> photoUrls, View.OnClickListener clickListener) {
        this.context = context;
        this.photos = photoUrls;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        // E.g. 3 photos give 4 cells, with index 3 as the add cell. Nine or more photos give
        // exactly 9 cells and no add cell, so photos past the ninth are never shown.
        return photos.size() < 9 ? photos.size() + 1 : 9;
    }

    @Override
    public Object getItem(int arg0) {
        return photos.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        // A fresh row is inflated on every call, so a recycled view cannot carry the add-cell
        // background into a photo cell.
        convertView = View.inflate(context, R.layout.item_healthpic, null);
        ImageView imgItem = (ImageView) convertView.findViewById(R.id.imgItemPC);
        ImageView imgDel = (ImageView) convertView.findViewById(R.id.imgDel);

        //最后位置显示加号
        if (position == photos.size() && photos.size() < 9) {
            imgItem.setBackgroundResource(R.mipmap.add_pic);
            // The add cell gets no delete icon, so its position tag below is never clicked.
            imgDel.setVisibility(View.GONE);
        } else {
            imgDel.setVisibility(View.VISIBLE);
            // Glide is bound to the application context, so the load is not tied to an activity's
            // lifecycle. RESULT caches the decoded, resized bitmap on disk.
            Glide.with(context.getApplicationContext())
                    .load(photos.get(position))
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(imgItem);
        }

        // Clicks report the photo index through this tag; it matches the index in photos because
        // no cells are skipped before the photos.
        imgDel.setTag(position);
        imgDel.setOnClickListener(clickListener);

        return convertView;
    }
}
