/*
 * Shows a read-only grid of thumbnails for stored photos, each identified by a media id. Cells are
 * recycled through a one-field holder kept in the view's tag. Glide reloads the image into the
 * recycled ImageView on every bind.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Constant;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class PhotoPunchCardInfoAdapter extends BaseAdapter {
    private Context context;
    /**
     * Media ids rather than URLs; getView turns each one into a request address.
     */
    private List<String> photos;

    public PhotoPunchCardInfoAdapter(Context context, List<String> photos) {
        this.context = context;
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos.size();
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
        ImageHolder imageHolder;
        if (convertView == null) {
            // Inflated only when no recycled view is offered; the holder spares later findViewById
            // calls.
            convertView = View.inflate(context, R.layout.item_photo_punch_card_info, null);
            imageHolder = new ImageHolder();
            imageHolder.image = (ImageView) convertView.findViewById(R.id.imgItemPC);
            convertView.setTag(imageHolder);

        } else {
            imageHolder = (ImageHolder) convertView.getTag();
        }

        // The address is Media_URL, then ?id= with the media id, then the Thumb2 parameter.
        String url = Constant.Media_URL + "?id=" + photos.get(position) + "&Thumb2";

        // Glide replaces any pending load for the same ImageView, so a recycled cell ends up
        // showing the current item's image.
        Glide.with(context.getApplicationContext())
                .load(url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(imageHolder.image);

        return convertView;
    }

    class ImageHolder {
        ImageView image;
    }
}
