/*
 * Supplies a ViewPager with fragments from a caller-supplied list and with page titles from a
 * parallel list at the same index, so titles must be at least as long as fragments.
 */
package cn.lanroren.anyhealthee.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class HistoricaltrendPageAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    /**
     * The initial empty list is replaced in the constructor.
     */
    private List<String> titles=new ArrayList<String>();

    public  HistoricaltrendPageAdapter(FragmentManager fm,List<Fragment> fragments,List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles= titles;
    }

    /**
     * destroyItem and instantiateItem only pass through to FragmentPagerAdapter.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
    @Override
    public int getCount() {
        // 返回的是页数
        return fragments.size();
    }
    @Override
    public int getItemPosition(Object object) {
        // 返回的是POSITION_NONE
        return POSITION_NONE;
    }
    @Override
    public Fragment getItem(int position) {
        // 返回要显示的FRAGMENT
        return fragments.get(position);
    }
    @Override
    public CharSequence getPageTitle(int position) {
        // 显示标题的
        return titles.get(position);
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

}
