/*
 * Serves a fixed list of fragments and their tab titles to a ViewPager, pairing the two lists by
 * index. getItemPosition reports every page as no longer present. As a result, a
 * notifyDataSetChanged call makes the pager destroy and re-instantiate its pages instead of
 * keeping them.
 */
package cn.lanroren.anyhealthee.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class PageAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    /**
     * Replaced by the constructor's list; titles needs an entry for every fragment index, or
     * getPageTitle throws.
     */
    private List<String> titles = new ArrayList<>();

    public PageAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int arg0) {
        return fragments.get(arg0);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks each object as removed, so the pager rebuilds its pages after each
        // data-set change.
        return POSITION_NONE;
    }
}
