/*
 * Lists joinable events (RGameJionItem) in a RecyclerView. Each row shows the event icon, event
 * name, leader nickname and a coloured participant count. One View.OnClickListener from the caller
 * is attached to each row's rlGame layout when the holder is created. onBindViewHolder stores the
 * row position as that layout's tag, so the shared listener identifies the clicked row by reading
 * the clicked view's tag. The list is kept by reference.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.model.RGameJionItem;
import cn.lanroren.control.SFCircleImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * 我要参赛适配器
 */
public class RGameJionAdapter extends RecyclerView.Adapter<RGameJionAdapter.JionViewHolder> {

    private List<RGameJionItem> items = new ArrayList<>();
    private Context context;
    /**
     * Shared by all rows, this listener receives the rlGame view, whose tag holds the Integer
     * position from the latest bind.
     */
    private View.OnClickListener clickListener;

    public RGameJionAdapter(Context context, List<RGameJionItem> items, View.OnClickListener clickListener) {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(JionViewHolder holder, int position) {
        // Icons come from Constant.Media_URL rather than the photo URL used for people, with sICON
        // as the id parameter.
        Glide.with(context).load(Constant.Media_URL + "?id=" + items.get(position).getsICON()).asBitmap().placeholder(R.drawable.icon_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.photoImage);
        holder.gameNameText.setText(items.get(position).getsGNAME());
        holder.nameText.setText("团长:" + items.get(position).getsKHNC());
        // A limit of 0 shows "/无限制". For example, iCYSL 5 with iSLXZ 0 renders "人数：5/无限制", and
        // with iSLXZ 20 it renders "人数：5/20". The count is orange (#FF9561) and the labels grey;
        // in the limited case, the limit number sits outside any font tag and takes the TextView's
        // own colour.
        if (items.get(position).getiSLXZ() == 0) { // 人数无限制
            holder.peopleNumText.setText(Html.fromHtml("<font color='#AAAAAA'>人数：</font><font color='#FF9561'>" + items.get(position).getiCYSL() + "</font>" + "<font color='#AAAAAA'>/无限制</font>"));
        } else {
            holder.peopleNumText.setText(Html.fromHtml("<font color='#AAAAAA'>人数：</font><font color='#FF9561'>" + items.get(position).getiCYSL() + "</font>" + "<font color='#AAAAAA'>/</font>" + items.get(position).getiSLXZ()));
        }
        // Each bind overwrites the tag, so a recycled holder reports the position of the item it
        // currently shows, not one it showed before.
        holder.groupLayout.setTag(position);
    }

    @Override
    public JionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rgamejion, parent, false);
        return new JionViewHolder(view);
    }

    class JionViewHolder extends RecyclerView.ViewHolder {
        private SFCircleImageView photoImage;
        private TextView gameNameText;
        private TextView peopleNumText;
        private TextView nameText;
        private RelativeLayout groupLayout;

        public JionViewHolder(View itemView) {
            super(itemView);
            photoImage = (SFCircleImageView) itemView.findViewById(R.id.imgPHOTO);
            gameNameText = (TextView) itemView.findViewById(R.id.tvGameName);
            peopleNumText = (TextView) itemView.findViewById(R.id.tvPeopleNum);
            nameText = (TextView) itemView.findViewById(R.id.tvKHNC);
            groupLayout = (RelativeLayout) itemView.findViewById(R.id.rlGame);
            // The listener is attached once per holder, not once per bind; which row was clicked
            // comes only from the tag set in onBindViewHolder.
            groupLayout.setOnClickListener(clickListener);
        }

    }

}
