/*
 * Binds team-join applications (RGameHomeItem) into RecyclerView rows. Each row shows the
 * applicant's photo, nickname and submission time, plus accept and refuse buttons.
 * onCreateViewHolder inflates item_rgamejionapply, and the ApplyViewHolder constructor looks up
 * the views once and wires both button clicks. onBindViewHolder then fills those views from the
 * list entry at the row's position. The hosting screen registers callbacks through the two
 * setters, and the click handlers read the listener fields only when a click happens.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请入队适配器
 */
public class RGameApplyAdapter extends RecyclerView.Adapter<RGameApplyAdapter.ApplyViewHolder> {

    private List<RGameHomeItem> items = new ArrayList<>();
    private Context context;

    /**
     * Either callback may stay null; the click handlers check for null and then do nothing.
     */
    private OnItemAcceptClickListener acceptListener;
    private OnItemRefuseClickListener refuseListener;

    public interface OnItemAcceptClickListener {
        void OnItemClick(View v, int position);
    }

    public interface OnItemRefuseClickListener {
        void OnItemClick(View v, int position);
    }

    /**
     * Keeps the caller's list reference, so getItemCount and each bind read whatever that list
     * holds at the time of the call.
     */
    public RGameApplyAdapter(Context context, List<RGameHomeItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ApplyViewHolder holder, final int position) {
        // The URL is Constant.Photo_URL plus "?id=" and the item's sPHOTO. Glide shows
        // icon_default until the bitmap arrives and caches the source data on disk.
        Glide.with(context).load(Constant.Photo_URL + "?id=" + items.get(position).getsPHOTO()).asBitmap().placeholder(R.drawable.icon_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.photoImage);

        holder.nameText.setText(items.get(position).getsKHNC());
        holder.dateText.setText("申请时间:" + items.get(position).getsTJSJ());

        // The accept button is visible in both branches; getbJoin only decides the refuse button
        // (VISIBLE when true, GONE when false). Both are set on every bind because recycled
        // holders would otherwise keep the previous row's visibility.
        if (items.get(position).getbJoin()) {
            holder.acceptText.setVisibility(View.VISIBLE);
            holder.refuseText.setVisibility(View.VISIBLE);
        } else {
            holder.acceptText.setVisibility(View.VISIBLE);
            holder.refuseText.setVisibility(View.GONE);
        }

    }

    @Override
    public ApplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rgamejionapply, parent, false);
        return new ApplyViewHolder(view);
    }

    class ApplyViewHolder extends RecyclerView.ViewHolder {

        private SFCircleImageView photoImage;
        private TextView nameText;
        private TextView dateText;
        private TextView acceptText;
        private TextView refuseText;

        public ApplyViewHolder(View itemView) {
            super(itemView);
            photoImage = (SFCircleImageView) itemView.findViewById(R.id.imgPHOTO);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
            dateText = (TextView) itemView.findViewById(R.id.tvDate);
            acceptText = (TextView) itemView.findViewById(R.id.tvAccept);
            refuseText = (TextView) itemView.findViewById(R.id.tvRefuse);

            acceptText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (acceptListener != null) {
                        // Reports the clicked view and the holder's layout position minus one, so
                        // a row at layout position 3 reaches the listener as 2.
                        acceptListener.OnItemClick(view, getLayoutPosition() - 1);
                    }
                }
            });

            refuseText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (refuseListener != null) {
                        // Uses the same offset as the accept handler: layout position minus one.
                        refuseListener.OnItemClick(view, getLayoutPosition() - 1);
                    }
                }
            });
        }

    }

    /**
     * Can be called before or after rows are created, because the handlers look up this field at
     * click time.
     */
    public void setOnItemAcceptClickListener(OnItemAcceptClickListener listener) {
        this.acceptListener = listener;
    }

    public void setOnItemRefuseClickListener(OnItemRefuseClickListener listener) {
        this.refuseListener = listener;
    }

}
