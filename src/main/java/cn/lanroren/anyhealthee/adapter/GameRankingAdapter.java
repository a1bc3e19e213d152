/*
 * Binds GamePlayItem rows into item_gameranking views for a RecyclerView, as a ranking list with
 * no click handling. As in GamePlayAdapter, getisMyGame chooses between two kinds of row. A
 * personal row gets a user photo, getsKHNC, totals in steps or minutes, and today's count. Any
 * other row gets an image from Media_URL, getsGNAME, and a people count. Every path through each
 * branch writes all of its text views, clearing unused ones with empty strings so recycled holders
 * show no stale text.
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
import cn.lanroren.anyhealthee.model.GamePlayItem;
import cn.lanroren.control.SFCircleImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class GameRankingAdapter extends RecyclerView.Adapter<GameRankingAdapter.GameRankingViewHolder> {

    /**
     * Replaced by the caller's list in the constructor; the adapter reads that list directly.
     */
    private List<GamePlayItem> items = new ArrayList<GamePlayItem>();
    private Context context;

    public GameRankingAdapter(Context context, List<GamePlayItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(GameRankingViewHolder holder, int position) {

        //我的数据
        if (items.get(position).getisMyGame()) {

            // The photo is fetched by id from Photo_URL, with a placeholder while loading and
            // SOURCE disk caching of the original.
            Glide.with(context).load(Constant.Photo_URL + "?id=" + items.get(position).getPhotoID()).asBitmap()
                    .placeholder(R.drawable.icon_default).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.photoView);

            // When iBSZT is 1, the rank text is left empty.
            if (items.get(position).getiBSZT() != 1) {
                holder.rankingText.setText(String.valueOf(items.get(position).getiBSPM()));
            } else {
                holder.rankingText.setText("");
            }

            holder.gameNameText.setText(items.get(position).getsKHNC());
            holder.stepLabel.setText(R.string.Game_Today_Step);
            // Only 1 (steps) and 2 (minutes) are handled. Other values clear the total and
            // today-steps texts and return.
            switch (items.get(position).getiBSXM()) {
                case 1:
                    holder.totalStepText.setText("总步数：" + items.get(position).getiBSDF() + "步");
                    break;

                case 2:
                    holder.totalStepText.setText("总有效运动：" + items.get(position).getiBSDF() + "分钟");
                    break;

                default:
                    holder.totalStepText.setText("");
                    holder.jrbsText.setText("");
                    return;
            }
            // Reached only when iBSXM is 1 or 2; the default case clears this field and returns
            // before here.
            holder.jrbsText.setText(String.valueOf(items.get(position).getiJRBS()));

        } else {

            // Other rows take their image by getsICON from Media_URL.
            Glide.with(context).load(Constant.Media_URL + "?id=" + items.get(position).getsICON()).asBitmap()
                    .placeholder(R.drawable.icon_default).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.photoView);

            // Same iBSZT rule as the personal branch: 1 blanks the rank, and anything else shows
            // getiBSPM, so 4 shows "4".
            if (items.get(position).getiBSZT() != 1) {
                holder.rankingText.setText(String.valueOf(items.get(position).getiBSPM()));
            } else {
                holder.rankingText.setText("");
            }

            holder.gameNameText.setText(items.get(position).getsGNAME());
            // These rows have no today figure, so both its label and its value are blanked.
            holder.stepLabel.setText("");
            holder.jrbsText.setText("");

            // iBSXM 11 formats the total as steps and any other value as minutes, followed by
            // getiCSRS as the 跑团人数 count.
            if(items.get(position).getiBSXM() == 11) {
                holder.totalStepText.setText(items.get(position).getiBSDF() + "步  " + "跑团人数:" + items.get(position).getiCSRS() + "人");
            }else{
                holder.totalStepText.setText(items.get(position).getiBSDF() + "分钟  " + "跑团人数:" + items.get(position).getiCSRS() + "人");
            }
        }
    }

    @Override
    public GameRankingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed for layout params only; RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_gameranking, parent, false);
        return new GameRankingViewHolder(view);
    }

    class GameRankingViewHolder extends RecyclerView.ViewHolder {

        private SFCircleImageView photoView;
        private TextView rankingText;
        private TextView gameNameText;
        private TextView totalStepText;
        private TextView jrbsText;
        private TextView stepLabel;

        public GameRankingViewHolder(View view) {
            super(view);
            photoView = (SFCircleImageView) view.findViewById(R.id.imgPHOTO);
            rankingText = (TextView) view.findViewById(R.id.tvRanking);
            gameNameText = (TextView) view.findViewById(R.id.tvGameName);
            totalStepText = (TextView) view.findViewById(R.id.tvTotalStep);
            jrbsText = (TextView) view.findViewById(R.id.tvJRBS);
            stepLabel = (TextView) view.findViewById(R.id.tvStep);
        }
    }
}
