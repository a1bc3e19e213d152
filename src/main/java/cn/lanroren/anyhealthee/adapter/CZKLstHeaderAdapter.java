/*
 * Feeds a card gallery with one image per media id, loading each image from the media URL through
 * Glide. CardAdapterHelper is applied to each card as it is created and bound. The CardScaleHelper
 * passed in by the caller gets the same page padding and left-card width as the internal helper,
 * so both work from matching numbers.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.control.cardgallery.CardAdapterHelper;
import cn.lanroren.control.cardgallery.CardScaleHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class CZKLstHeaderAdapter extends RecyclerView.Adapter<CZKLstHeaderAdapter.CardViewHolder> {

    private Context context;
    /**
     * The initial empty list is replaced by the constructor's argument, so the caller's list is
     * the one counted and read.
     */
    private List<String> items = new ArrayList<>();
    private CardAdapterHelper cardHelper = new CardAdapterHelper();

    public CZKLstHeaderAdapter(Context context, List<String> items, CardScaleHelper helper) {
        this.items = items;
        this.context = context;
        cardHelper.setPagePadding(8);
        cardHelper.setShowLeftCardWidth(40);
        helper.setPagePadding(8);
        helper.setShowLeftCardWidth(40);
        helper.setScale(0.9f);
       }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {

        cardHelper.onBindViewHolder(holder.itemView, position, getItemCount());
        String path = Constant.Media_URL + "?id=" + items.get(position);
        // Glide is given the application context, so loads are not tied to an activity's
        // lifecycle. The placeholder shows until the bitmap arrives, and SOURCE caches the
        // downloaded original on disk. For an id of 12 the path is Media_URL followed by ?id=12.
        Glide.with(context.getApplicationContext()).load(path).asBitmap().placeholder(R.drawable.pic_empty)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.imageView);
    }

    @Override
    public CZKLstHeaderAdapter.CardViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_czklst_card_item, viewGroup, false);
        cardHelper.onCreateViewHolder(viewGroup, view, 0.6645569620253164);//图片宽高比
        return new CardViewHolder(view);
    }

    class CardViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        public CardViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }
}
