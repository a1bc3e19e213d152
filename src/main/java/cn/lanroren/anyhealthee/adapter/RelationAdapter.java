/*
 * Serves a caller-built list of page views to a ViewPager, using each view itself as the page's
 * key object. instantiateItem attaches the view at the position to the pager, first detaching it
 * from any parent it still has. destroyItem removes the view again, and isViewFromObject matches
 * pages by identity. The pager gets no saved state from this adapter.
 */
package cn.lanroren.anyhealthee.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 关注、粉丝列表页面适配器
 */
public class RelationAdapter extends PagerAdapter {

    /**
     * The list is held by reference, and its size is the page count, so the pages must be fully
     * built before the pager asks for them.
     */
    public List<View> mListViews;
    public RelationAdapter(List<View> datas){
        mListViews = datas;
    }

    @Override
    public int getCount() {
        return mListViews.size();
    }


    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key object.
        return arg0 == arg1;
    }


    /**
     * The view is only removed from the pager; it stays in mListViews so it can be added back when
     * the page is needed again.
     */
    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {
        ((ViewPager) container).removeView(mListViews.get(position));
    }


    @Override
    public Parcelable saveState() {
        // Returning null means the pager keeps no adapter state to restore later.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);
    }


    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        try {
            // Adding a view that already has a parent throws IllegalStateException, so a view
            // still attached elsewhere is removed from that parent before being added to the
            // pager.
            if (mListViews.get(position).getParent() == null) {
                ((ViewPager) container).addView(mListViews.get(position));

            } else {
                ((ViewGroup) mListViews.get(position).getParent()).removeView(mListViews.get(position));
                ((ViewPager) container).addView(mListViews.get(position));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mListViews.get(position);
    }

}
