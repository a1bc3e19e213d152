/*
 * Pages through a fixed list of prebuilt ImageViews in a ViewPager. instantiateItem adds the view
 * for a position to the container and returns that same view as the page key. isViewFromObject
 * matches pages by identity, and destroyItem removes the view again when the pager drops that
 * page.
 */
package cn.lanroren.anyhealthee.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class GuideAdapter extends PagerAdapter {
    private List<ImageView> images;

    public GuideAdapter(List<ImageView> images) {
        super();
        this.images = images;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the view lets the same ImageView be added again later; Android throws if a view
        // that still has a parent is added to another container.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so the list's ImageViews must not be attached anywhere
        // else when they are paged in.
        container.addView(images.get(position));
        return images.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
