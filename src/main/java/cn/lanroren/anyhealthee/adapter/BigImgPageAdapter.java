/*
 * Pages through server images in a ViewPager. Each page inflates a zoomable image view and a
 * progress bar. The URL is built from Constant.Media_URL and the stored id, and a Glide target
 * toggles the progress bar and places the loaded bitmap. The inflated view itself is the page key,
 * which destroyItem removes and isViewFromObject compares.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.control.gallery.ZoomImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.List;

public class BigImgPageAdapter extends PagerAdapter {

    private List<String> imgUrl;
    private Context context;

    public BigImgPageAdapter(Context context, List<String> imgUrl) {
        this.context = context;
        this.imgUrl = imgUrl;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return imgUrl.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_zoomimg, null);
        final ZoomImageView zoomimg = (ZoomImageView) view.findViewById(R.id.zoom_image_view);
        final ProgressBar pg = (ProgressBar) view.findViewById(R.id.loading);
        // Each list entry is an id sent as a query parameter. For id "42" the request is Media_URL
        // + "?id=42".
        String img_url = Constant.Media_URL + "?id=" + imgUrl.get(position);
        Glide.with(context.getApplicationContext())
                .load(img_url)
                .asBitmap()
                .placeholder(R.drawable.image_no)
                .error(R.drawable.image_error)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        pg.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        pg.setVisibility(View.GONE);
                    }

                    // Not a Glide callback: it is called only from onResourceReady. It hides the
                    // spinner and then shows the bitmap.
                    public void onBitmapLoaded(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        pg.setVisibility(View.GONE);
                        zoomimg.setImageBitmap(resource);
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        onBitmapLoaded(resource,glideAnimation);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        // When the request is cleared, for example after the page is destroyed,
                        // the spinner is hidden so it does not keep showing.
                        super.onLoadCleared(placeholder);
                        pg.setVisibility(View.GONE);
                    }
                });

        // The page view is added to the container and returned as the key. isViewFromObject then
        // matches it by identity, and destroyItem casts it back to remove it.
        container.addView(view, 0);
        return view;
    }


    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }


}
