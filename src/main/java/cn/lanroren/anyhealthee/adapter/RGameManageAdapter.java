/*
 * Shows RGameHomeItem entries in a RecyclerView, with each row's photo, nickname and region. One
 * click listener from the caller is set on every row's rlGroupPeople layout when the holder is
 * created. Each bind writes the row position into that layout's tag so the listener can map a
 * click back to an entry of the caller's list. Because the adapter reads that same list on every
 * bind, the caller must change the list and notify the adapter together for tags to match the
 * data.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.model.RGameHomeItem;
import cn.lanroren.control.SFCircleImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的赛事里管理适配器
 */
public class RGameManageAdapter extends RecyclerView.Adapter<RGameManageAdapter.ManageViewHolder> {

    private List<RGameHomeItem> items = new ArrayList<>();
    private Context context;
    /**
     * One caller-supplied instance serves every row; it tells rows apart only by the clicked
     * view's Integer tag.
     */
    private View.OnClickListener clickListener;

    public RGameManageAdapter(Context context, List<RGameHomeItem> items, View.OnClickListener clickListener) {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ManageViewHolder holder, int position) {
        // Glide loads the photo from Constant.Photo_URL with sPHOTO as the id, showing
        // icon_default while it loads and caching the source on disk.
        Glide.with(context).load(Constant.Photo_URL + "?id=" + items.get(position).getsPHOTO()).asBitmap().placeholder(R.drawable.icon_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.photoImage);
        holder.nameText.setText(items.get(position).getsKHNC());

        holder.areaText.setText(items.get(position).getsKHQY());

        // The tag is the boxed position from this bind. It stays valid until the row is bound
        // again, so a list change that is not followed by a notify leaves it pointing at whatever
        // entry now sits at that index.
        holder.groupLayout.setTag(position);
    }

    @Override
    public ManageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rgame_manage, parent, false);
        return new ManageViewHolder(view);
    }

    class ManageViewHolder extends RecyclerView.ViewHolder {
        private SFCircleImageView photoImage;
        private TextView nameText;
        private TextView areaText;
        private RelativeLayout groupLayout;

        public ManageViewHolder(View itemView) {
            super(itemView);
            photoImage = (SFCircleImageView) itemView.findViewById(R.id.imgPHOTO);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
            areaText = (TextView) itemView.findViewById(R.id.tvKHQY);
            groupLayout = (RelativeLayout) itemView.findViewById(R.id.rlGroupPeople);
            groupLayout.setOnClickListener(clickListener);
        }

    }

}
