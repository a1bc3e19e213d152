/*
 * Binds a list of GamePlayItem rows into item_gameplay views for a RecyclerView. Each row is bound
 * one of two ways, chosen by getisMyGame. A personal row shows a photo from Photo_URL, getsKHNC,
 * and totals in steps or minutes. Any other row shows an image from Media_URL, getsGNAME, and
 * getiCSRS as a people count. Both ways share the same rank display and the same rule for when the
 * last row's more button appears. The click listener passed in is attached once to each holder's
 * more button, and only non-personal rows put their position in that button's tag.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.model.GamePlayItem;
import cn.lanroren.control.SFCircleImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class GamePlayAdapter extends RecyclerView.Adapter<GamePlayAdapter.GamePlayViewHolder> {

    /**
     * Replaced by the caller's list in the constructor, so the adapter reads that same list rather
     * than a copy; changes to it need a notify call before the RecyclerView shows them.
     */
    private List<GamePlayItem> items = new ArrayList<GamePlayItem>();
    private Context context;
    /**
     * One listener is shared by every more button; each holder's constructor attaches it.
     */
    private View.OnClickListener clickListener;

    public GamePlayAdapter(Context context, List<GamePlayItem> items, View.OnClickListener clickListener) {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(GamePlayViewHolder holder, int position) {
        //我的数据
        if (items.get(position).getisMyGame()) {
            // Personal rows fetch the photo by id from Photo_URL. The placeholder shows while
            // loading, and SOURCE disk caching keeps the downloaded original.
            Glide.with(context).load(Constant.Photo_URL + "?id=" + items.get(position).getPhotoID()).asBitmap()
                    .placeholder(R.drawable.icon_default).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.photoView);
            holder.stepLabel.setText(R.string.Game_Today_Step);
            //如果有数据
            if (items.size() != 1) {
                //隐藏点
                if (position == 0) {
                    // These views are touched only when there is more than one item; with a single
                    // item, the dot, line and more button keep whatever state the layout or an
                    // earlier bind left. The first row shows the dot and hides the connecting
                    // line, and later rows do the reverse.
                    holder.goneView.setVisibility(View.VISIBLE);
                    holder.lineView.setVisibility(View.GONE);
                } else {
                    holder.goneView.setVisibility(View.GONE);
                    holder.lineView.setVisibility(View.VISIBLE);
                }

                //更多
                //参团人数大于10人，排名大于10名 才会有 更多
                //如果参团人数是10人，第10条
                //如果参团人数是大于10人，第11条
                if ((position == 9 && items.get(position).getiCSRS() > 10 && items.size() == 10) ||
                        (position == 10 && items.get(position).getiCSRS() > 10 && items.size() == 11)) {
                    // Example: position 9 with 10 items and getiCSRS 12 shows the button, and so
                    // does position 10 with 11 items and getiCSRS 15. Position 9 with 11 items
                    // hides it, because its size check fails.
                    holder.moreButton.setVisibility(View.VISIBLE);
                } else {
                    holder.moreButton.setVisibility(View.GONE);
                }
            }

            // Rank 0 hides both rank views, ranks 1 to 3 show a medal icon, and any other value
            // such as 7 shows its number as text.
            switch (items.get(position).getiBSPM()) {
                case 0:
                    holder.rankingIcon.setVisibility(View.GONE);
                    holder.rankingText.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.rankingIcon.setBackgroundResource(R.mipmap.icon_match_r1);
                    holder.rankingIcon.setVisibility(View.VISIBLE);
                    holder.rankingText.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.rankingIcon.setBackgroundResource(R.mipmap.icon_match_r2);
                    holder.rankingIcon.setVisibility(View.VISIBLE);
                    holder.rankingText.setVisibility(View.GONE);
                    break;
                case 3:
                    holder.rankingIcon.setBackgroundResource(R.mipmap.icon_match_r3);
                    holder.rankingIcon.setVisibility(View.VISIBLE);
                    holder.rankingText.setVisibility(View.GONE);
                    break;
                default:
                    holder.rankingIcon.setVisibility(View.GONE);
                    holder.rankingText.setVisibility(View.VISIBLE);
                    holder.rankingText.setText(String.valueOf(items.get(position).getiBSPM()));
                    break;
            }

            holder.gameNameText.setText(items.get(position).getsKHNC());



            // iBSXM picks the unit of the total: 1 is steps and 2 is minutes. For 0 and any other
            // value the method returns early, so totalStepText and jrbsText keep text from a
            // previous bind of this recycled holder. Case 0 also hides both rank views set just
            // above.
            switch (items.get(position).getiBSXM()) {
                case 0:

                    holder.rankingIcon.setVisibility(View.GONE);
                    holder.rankingText.setVisibility(View.GONE);
                    return;

                case 1:
                    holder.totalStepText.setText("总步数：" + items.get(position).getiBSDF() + "步");
                    break;

                case 2:
                    holder.totalStepText.setText("总有效运动：" + items.get(position).getiBSDF() + "分钟");
                    break;

                default:
                    return;
            }

            // Reached only when iBSXM is 1 or 2.
            holder.jrbsText.setText(String.valueOf(items.get(position).getiJRBS()));

        } else{

            // Non-personal rows load their image by getsICON from Media_URL instead of the user
            // photo.
            Glide.with(context).load(Constant.Media_URL + "?id=" + items.get(position).getsICON()).asBitmap()
                    .placeholder(R.drawable.icon_default).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.photoView);

            holder.stepLabel.setText(R.string.Game_Today_Steps);
            //如果有数据
            if (items.size() != 1) {
                //隐藏点

                holder.goneView.setVisibility(View.GONE);
                // When there is more than one item, every non-personal row, including the first,
                // hides the dot and shows the line.
                holder.lineView.setVisibility(View.VISIBLE);


                //更多
                //参团人数大于10人，排名大于10名 才会有 更多
                //如果参团人数是10人，第10条
                //如果参团人数是大于10人，第11条
                if ((position == 9 && items.get(position).getiPTRS() > 10 && items.size() == 10) ||
                        (position == 10 && items.get(position).getiPTRS() > 10 && items.size() == 11)) {
                    // Same rule as the personal branch, but the count comes from getiPTRS rather
                    // than getiCSRS.
                    holder.moreButton.setVisibility(View.VISIBLE);
                } else {
                    holder.moreButton.setVisibility(View.GONE);
                }
            }

            // Same rank mapping as the personal branch.
            switch (items.get(position).getiBSPM()) {
                case 0:
                    holder.rankingIcon.setVisibility(View.GONE);
                    holder.rankingText.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.rankingIcon.setBackgroundResource(R.mipmap.icon_match_r1);
                    holder.rankingIcon.setVisibility(View.VISIBLE);
                    holder.rankingText.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.rankingIcon.setBackgroundResource(R.mipmap.icon_match_r2);
                    holder.rankingIcon.setVisibility(View.VISIBLE);
                    holder.rankingText.setVisibility(View.GONE);
                    break;
                case 3:
                    holder.rankingIcon.setBackgroundResource(R.mipmap.icon_match_r3);
                    holder.rankingIcon.setVisibility(View.VISIBLE);
                    holder.rankingText.setVisibility(View.GONE);
                    break;
                default:
                    holder.rankingIcon.setVisibility(View.GONE);
                    holder.rankingText.setVisibility(View.VISIBLE);
                    holder.rankingText.setText(String.valueOf(items.get(position).getiBSPM()));
                    break;
            }

            holder.gameNameText.setText(items.get(position).getsGNAME());
            // iBSXM 11 formats the total as steps, and any other value, including 1 and 2, formats
            // it as minutes. getiCSRS follows as the people count.
            if(items.get(position).getiBSXM() == 11) {
                holder.totalStepText.setText(items.get(position).getiBSDF() + "步 " + "人数:" + items.get(position).getiCSRS() + "人");
            }else{
                holder.totalStepText.setText(items.get(position).getiBSDF() + "分钟 " + "人数:" + items.get(position).getiCSRS() + "人");
            }

            holder.jrbsText.setText(String.valueOf(items.get(position).getiJRBS()));

            // Only non-personal rows tag the button with their adapter position. On personal rows
            // the tag is whatever was last bound to this holder, or null.
            holder.moreButton.setTag(position);
        }
    }

    @Override
    public GamePlayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed for layout params but the view is not attached, because
        // RecyclerView attaches it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_gameplay, parent, false);
        return new GamePlayViewHolder(view);
    }

    class GamePlayViewHolder extends RecyclerView.ViewHolder {

        private SFCircleImageView photoView;
        private TextView rankingText;
        private TextView gameNameText;
        private TextView totalStepText;
        private TextView stepLabel;
        private TextView jrbsText;
        private TextView moreButton;
        private View lineView;
        private View goneView;
        private ImageView rankingIcon;

        public GamePlayViewHolder(View view) {
            super(view);
            photoView = (SFCircleImageView) view.findViewById(R.id.imgPHOTO);
            rankingIcon = (ImageView) view.findViewById(R.id.imgRanking);
            rankingText = (TextView) view.findViewById(R.id.tvRanking);
            gameNameText = (TextView) view.findViewById(R.id.tvGameName);
            totalStepText = (TextView) view.findViewById(R.id.tvTotalStep);
            stepLabel = (TextView) view.findViewById(R.id.tvStep);
            jrbsText = (TextView) view.findViewById(R.id.tvJRBS);
            moreButton = (TextView) view.findViewById(R.id.tvMore);
            lineView = view.findViewById(R.id.vLine);
            goneView = view.findViewById(R.id.vGone);
            // Attached once per holder, not per bind, so the shared listener has to tell rows
            // apart through the button's tag.
            moreButton.setOnClickListener(clickListener);
        }

    }
}
