/*
 * Feeds a card gallery from CardGifItem entries: each card shows an icon fetched by id from
 * Constant.Media_URL, and tapping it opens a popup that plays the item's GIF over a dimmed
 * activity. The adapter's CardAdapterHelper and the CardScaleHelper passed in get the same padding
 * and side-card width, so a change to one value must be made for both. The popup path runs in
 * order: a progress dialog is shown, the GIF load starts with a listener that removes that dialog,
 * then the window is shown, and its dismissal restores the background alpha.
 */
package cn.lanroren.anyhealthee.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.model.CardGifItem;
import cn.lanroren.base.util.Constant;
import cn.lanroren.base.util.SFFileUtil;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.cardgallery.CardAdapterHelper;
import cn.lanroren.control.cardgallery.CardScaleHelper;
import cn.lanroren.control.fragment.DialogUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

public class VipExerciseCardAdapter extends RecyclerView.Adapter<VipExerciseCardAdapter.CardViewHolder> {

    private CardAdapterHelper mCardHelper = new CardAdapterHelper();
    private List<CardGifItem> items = new ArrayList<>();

    private Context context;
    private Activity activity;

    /**
     * An Activity is required because it serves both as the context and as the window host for the
     * popup. The list is held by reference, so later changes to it show up once the adapter is
     * notified.
     */
    public VipExerciseCardAdapter(Activity context, List<CardGifItem> items, CardScaleHelper cardScaleHelper) {
        this.items = items;
        this.context = context;
        this.activity = context;

        mCardHelper.setPagePadding(10);
        mCardHelper.setShowLeftCardWidth(50);

        cardScaleHelper.setPagePadding(10);
        cardScaleHelper.setShowLeftCardWidth(50);
        cardScaleHelper.setScale(0.9f);
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_vip_exercise_card_item, parent, false);

        // Each newly inflated card is handed to the helper with the 9.0 / 16.0 value before its
        // holder is built, so this step runs once per created view rather than once per bind.
        mCardHelper.onCreateViewHolder(parent, v, 9.0 / 16.0);
        return new CardViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, final int position) {
        // Called on every bind with the position and the item count, so the helper sees each
        // card's place in the list even when a view is recycled.
        mCardHelper.onBindViewHolder(holder.itemView, position, getItemCount());

        // The icon is addressed by id, e.g. an item whose getsICON() returns 42 loads Media_URL +
        // "?id=42".
        String sPhotoURL = Constant.Media_URL + "?id=" + items.get(position).getsICON();
        Glide.with(context.getApplicationContext()).load(sPhotoURL).asBitmap().placeholder(R.drawable.pic_empty).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.imageView);
        // A new listener replaces the previous one on each bind and captures the final position,
        // so a tap opens the popup for the item now at that position.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.showProgressDialog(context, cn.lanroren.anyhealthee.R.anim.progress_circular, context.getResources().getString(cn.lanroren.anyhealthee.R.string.Loading));


                View dialogView = LayoutInflater.from(context).inflate(R.layout.view_vip_exercise_gif, null);
                ImageView imageView = (ImageView) dialogView.findViewById(R.id.imageGif);
                TextView txtYDMC = (TextView) dialogView.findViewById(R.id.txtYDMC);
                ImageView imgCloseGif = (ImageView) dialogView.findViewById(R.id.imgCloseGif);

                txtYDMC.setText(items.get(position).getsYDMC());

                // Both callbacks remove the progress dialog, so the spinner goes away whether the
                // GIF loads or fails; returning false lets Glide still handle the result itself.
                Glide.with(context.getApplicationContext()).load(items.get(position).getsGIFUrl()).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<String, GifDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<GifDrawable> target, boolean b) {
                        DialogUtil.removeDialog(context);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable gifDrawable, String s, Target<GifDrawable> target, boolean b, boolean b1) {
                        DialogUtil.removeDialog(context);
                        return false;
                    }
                }).into(imageView);

                final SFPopupWindow mPopupWindow = new SFPopupWindow(activity, dialogView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, dialogView.findViewById(R.id.pop_layout).getTop());
                mPopupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
                // The activity is dimmed to 0.3 here and set back to 1 only in the dismiss
                // listener, so every way of closing the popup must go through dismiss.
                SFFileUtil.backgroundAlpha(0.3f, activity);

                mPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);


                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        SFFileUtil.backgroundAlpha(1f, activity);
                    }
                });

                imgCloseGif.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPopupWindow.dismiss();
                    }
                });
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class CardViewHolder extends RecyclerView.ViewHolder {

        final ImageView imageView;

        CardViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.imageView);
        }
    }
}
