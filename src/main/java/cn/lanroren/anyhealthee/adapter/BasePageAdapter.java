/*
 * Backs a ViewPager with a fixed list of fragments and matching tab titles, looked up by position.
 * Every page is reported as changed, so the pager rebuilds its pages when notified of a data
 * change.
 */
package cn.lanroren.anyhealthee.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BasePageAdapter extends FragmentPagerAdapter {

    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments;

    /**
     * titles must have at least as many entries as fragments, or getPageTitle throws for the pages
     * without one.
     */
    public BasePageAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    /**
     * Returning POSITION_NONE makes ViewPager treat each page as removed on notifyDataSetChanged.
     * It then runs instantiateItem again for each visible page.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
