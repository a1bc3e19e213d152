/*
 * Shows HealthQAItem rows in a ListView, reusing row views through a tagged ViewHolder. Each row
 * has a first block, imgTW and the TW texts, that is always filled. It also has a second block,
 * rlHD, imgHD and the HD texts, that is shown only when getiHDBH is non-zero. Both photos are
 * loaded by id from Photo_URL through the shared Universal Image Loader instance.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.model.HealthQAItem;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HQAAdapter extends BaseAdapter {

    Context context;
    /**
     * The caller's list, read directly; getCount and getItem both index into it.
     */
    List<HealthQAItem> items;

    LayoutInflater inflater;

    private ImageLoader imageLoader;

    public HQAAdapter(Context context, List<HealthQAItem> items) {
        this.context = context;
        this.items = items;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // getInstance returns the library's shared loader, which must already have been configured
        // with init before displayImage runs.
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public HealthQAItem getItem(int position) {
        // Unlike getItemId, this returns the actual row object, so click handlers can fetch the
        // item by position.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        View view = convertView;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.item_hqa, null);

            // The lookups run only for a freshly inflated row; recycled rows get the same
            // references back from the tag.
            viewHolder.imgTW = (ImageView) view.findViewById(R.id.imgTW);
            viewHolder.imgHD = (ImageView) view.findViewById(R.id.imgHD);

            viewHolder.txtTWXM = (TextView) view.findViewById(R.id.txtTWXM);
            viewHolder.txtTWSJ = (TextView) view.findViewById(R.id.txtTWSJ);
            viewHolder.txtTWNR = (TextView) view.findViewById(R.id.txtTWNR);

            viewHolder.txtHDXM = (TextView) view.findViewById(R.id.txtHDXM);
            viewHolder.txtHDSJ = (TextView) view.findViewById(R.id.txtHDSJ);
            viewHolder.txtHDNR = (TextView) view.findViewById(R.id.txtHDNR);

            viewHolder.rlHD = (RelativeLayout) view.findViewById(R.id.rlHD);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //头像加载
        imageLoader.displayImage(Constant.Photo_URL + "?id=" + items.get(position).getsTWFID(), viewHolder.imgTW);
        // The first block is refilled on every bind, so recycled rows never keep the previous
        // row's first-block text.
        viewHolder.txtTWXM.setText(items.get(position).getTWXM());
        viewHolder.txtTWSJ.setText(items.get(position).getTWSJ());
        viewHolder.txtTWNR.setText(items.get(position).getTWNR());


        // getiHDBH 0 hides the second block and its photo. Any other value shows them and refills
        // their texts. Hidden blocks in recycled views may still hold old text, but it is not
        // visible.
        if (items.get(position).getiHDBH() == 0) {
            viewHolder.rlHD.setVisibility(View.GONE);
            viewHolder.imgHD.setVisibility(View.GONE);
        } else {
            viewHolder.rlHD.setVisibility(View.VISIBLE);
            viewHolder.imgHD.setVisibility(View.VISIBLE);

            // The second photo is loaded only on this path, by getsHDFID, so hidden rows make no
            // request for it.
            viewHolder.txtHDXM.setText(items.get(position).getHDXM());
            viewHolder.txtHDSJ.setText(items.get(position).getHDSJ());
            viewHolder.txtHDNR.setText(items.get(position).getHDNR());

            //头像加载
            imageLoader.displayImage(Constant.Photo_URL + "?id=" + items.get(position).getsHDFID(), viewHolder.imgHD);
        }

        return view;
    }


    public class ViewHolder {
        public RelativeLayout rlHD;

        public ImageView imgTW;
        public ImageView imgHD;

        public TextView txtTWXM;
        public TextView txtTWSJ;
        public TextView txtTWNR;

        public TextView txtHDXM;
        public TextView txtHDSJ;
        public TextView txtHDNR;
    }
}
