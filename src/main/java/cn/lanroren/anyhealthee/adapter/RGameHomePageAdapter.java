/*
 * Feeds a RecyclerView with entries from RGameHomeItem, showing each one's photo, nickname, join
 * time and region. The holder finds its four views once, when onCreateViewHolder inflates
 * item_rgamehomepage. onBindViewHolder then writes the list entry at the given position into those
 * views. Photos load through the Universal Image Loader singleton fetched in the constructor, and
 * the rows have no click handling.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.model.RGameHomeItem;
import cn.lanroren.control.SFCircleImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 跑步主页已参与赛事适配器
 */
public class RGameHomePageAdapter extends RecyclerView.Adapter<RGameHomePageAdapter.HomePageViewHolder> {

    private List<RGameHomeItem> items = new ArrayList<>();
    private Context context;
    /**
     * This is the process-wide Universal Image Loader instance, which must have been set up with
     * init(...) before displayImage is used.
     */
    private ImageLoader imageLoader;

    public RGameHomePageAdapter(Context context, List<RGameHomeItem> items) {
        this.context = context;
        this.items = items;
        // The singleton is fetched once, and every bind reuses it.
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(HomePageViewHolder holder, final int position) {
        // The URL is Constant.Photo_URL plus "?id=" and the item's sPHOTO. No per-call options are
        // passed, so the loader's configured defaults govern placeholder and caching.
        imageLoader.displayImage(Constant.Photo_URL + "?id=" + items.get(position).getsPHOTO(), holder.photoImage);

        holder.nameText.setText(items.get(position).getsKHNC());
        // The raw sTJSJ string is shown unchanged after a fixed label; the region on the next line
        // is likewise shown as-is.
        holder.dateText.setText("加入时间：" + items.get(position).getsTJSJ());
        holder.addressText.setText(items.get(position).getsKHQY());
    }

    @Override
    public HomePageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rgamehomepage, parent, false);
        return new HomePageViewHolder(view);
    }

    class HomePageViewHolder extends RecyclerView.ViewHolder {

        private SFCircleImageView photoImage;
        private TextView nameText;
        private TextView dateText;
        private TextView addressText;

        public HomePageViewHolder(View itemView) {
            super(itemView);
            photoImage = (SFCircleImageView) itemView.findViewById(R.id.imgPHOTO);
            nameText = (TextView) itemView.findViewById(R.id.tvRName);
            dateText = (TextView) itemView.findViewById(R.id.tvRDate);
            addressText = (TextView) itemView.findViewById(R.id.tvRAddress);
        }

    }

}
