/*
 * Feeds an AdapterView with gallery entries, each a map of string keys. For each entry it shows a
 * thumbnail that Universal Image Loader fetches from Constant.Media_URL with the entry's MID, the
 * DJMC text, and the first ten characters of a time value. getView reuses recycled rows through a
 * ViewHolder stored as the row's tag.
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

public class HealthGalleryAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    List<HashMap<String, String>> items;

    /**
     * The library's shared singleton; displayImage needs it to have been initialised with a
     * configuration before the first row is drawn.
     */
    private ImageLoader imageLoader;

    public HealthGalleryAdapter(Context context,List<HashMap<String, String>> items){
        this.context=context;
        this.items=items;
        //加载服务
        inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //初始化图片加载
        imageLoader = ImageLoader.getInstance();

    }

    @Override
    public int getCount() {
        return items.size();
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
        View v=convertView;
        ViewHolder holder;
        // A null convertView means there is no row to reuse, so the layout is inflated and its
        // views are cached in a holder; otherwise the holder is read back from the tag.
        if(convertView==null) {
            holder = new ViewHolder();

            v = inflater.inflate(R.layout.item_healthgallery, null);

            holder.imgThumb = (ImageView) v.findViewById(R.id.imgThumb);
            holder.txtPICMC = (TextView) v.findViewById(R.id.txtPICMC);
            holder.txtSJ = (TextView) v.findViewById(R.id.txtSJ);

            v.setTag(holder);

        }else {
            holder=(ViewHolder) v.getTag();
        }

        //定义缩略图的展现
        holder.imgThumb.setTag(items.get(position).get("MID")+".thumb2");
        imageLoader.displayImage(Constant.Media_URL+"?id="+items.get(position).get("MID"),holder.imgThumb);

        holder.txtPICMC.setText(items.get(position).get("DJMC"));
        // DJSJ is used when the key is present, otherwise SCSJ. The chosen value needs at least
        // ten characters, and if neither key exists get returns null and substring throws
        // NullPointerException.
        if(items.get(position).containsKey("DJSJ")){
            holder.txtSJ.setText(items.get(position).get("DJSJ").substring(0,10));
        }else{
            holder.txtSJ.setText(items.get(position).get("SCSJ").substring(0,10));
        }
        return v;
    }

    public class ViewHolder {
        public ImageView imgThumb = null;
        public TextView txtPICMC = null;
        public TextView txtSJ = null;
    }
}
