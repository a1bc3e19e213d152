/*
 * Feeds a looping banner carousel in a RecyclerView. Any count above one is reported as
 * effectively endless, and each position maps back to an item by modulo. Each bind loads the image
 * with Glide and sets a click that opens WebViewActivity when the item has a URL. The card helpers
 * get their padding and scale set in the constructor, before any view is bound.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.model.BannerItem;
import cn.lanroren.anyhealthee.web.WebViewActivity;
import cn.lanroren.control.cardgallery.CardAdapterHelper;
import cn.lanroren.control.cardgallery.CardScaleHelper;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerViewHolder> {

    private List<BannerItem> items;
    private Context context;
    /**
     * Each view is passed to this helper at creation and at bind, so it can size and pad the
     * cards.
     */
    private CardAdapterHelper cardAdapterHelper = new CardAdapterHelper();

    /**
     * The scale helper is owned by the caller. It is set to zero padding, no left peek and scale
     * 1, so each banner fills the page.
     */
    public BannerAdapter(Context context, List<BannerItem> list, CardScaleHelper cardScaleHelper) {
        this.items = list;
        this.context = context;
        cardAdapterHelper.setPagePadding(0);
        cardAdapterHelper.setShowLeftCardWidth(0);
        cardScaleHelper.setPagePadding(0);
        cardScaleHelper.setShowLeftCardWidth(0);
        cardScaleHelper.setScale(1);
    }

    /**
     * A single item is not looped, so the carousel does not scroll to copies of itself. An empty
     * list reports 0, which keeps the modulo below from ever dividing by zero.
     */
    @Override
    public int getItemCount() {
        if (items.size() == 1) {
            return 1;
        }
        if (items.size() > 1) {
            return Integer.MAX_VALUE;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(BannerViewHolder holder,  final int position) {
        // The helper gets the inflated count, which is Integer.MAX_VALUE when looping.
        cardAdapterHelper.onBindViewHolder(holder.itemView, position, getItemCount());
        // The application context is used so image requests are not tied to an activity.
        RequestManager requestManager = Glide.with(context.getApplicationContext());
        DrawableTypeRequest<?> request;
        // The adapter position is mapped back to a real item by modulo. With 3 items, position 7
        // shows item 1. A resource id of 0 means the image is loaded from getImage instead of a
        // drawable.
        if (items.get(position % items.size()).getImage_ResId() == 0) {
            request = requestManager.load(items.get(position % items.size()).getImage());
        } else {
            request =requestManager.load(Integer.valueOf(items.get(position % items.size()).getImage_ResId()));
        }
        request.asBitmap()
                .placeholder(R.drawable.defaultbanner)
                .error(R.drawable.defaultbanner)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.imgBanner);

        // The listener re-reads the item when tapped. An empty URL makes the tap do nothing.
        holder.imgBanner.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(items.get(position % items.size()).getURL())) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", items.get(position % items.size()).getURL());
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_banner_item, parent, false);
        // The helper is given the parent, the new view and a fixed factor before the holder wraps
        // the view.
        cardAdapterHelper.onCreateViewHolder(parent, view,0.64);
        return new BannerViewHolder(view);
    }


    class BannerViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgBanner;

        BannerViewHolder(View itemView) {
            super(itemView);
            imgBanner = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }


}
