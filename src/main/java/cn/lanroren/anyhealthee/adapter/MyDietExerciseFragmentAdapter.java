/*
 * Serves a fixed list of fragments to a ViewPager by index, with the page count equal to the
 * list's size.
 */
package cn.lanroren.anyhealthee.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 饮食、运动管理适配页面
 */
public class MyDietExerciseFragmentAdapter extends FragmentPagerAdapter {
    ArrayList<Fragment> fragments;

    public MyDietExerciseFragmentAdapter(FragmentManager fm,ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);//按索引返回
    }
}
