package cn.lanroren.control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swipe paging can be switched off with {@link #setNoScroll(boolean)}; pages can
 * then only be changed with setCurrentItem (for example from tabs).
 */
public class SFNoScrollViewPager extends ViewPager {

    private boolean noScroll = false;

    public SFNoScrollViewPager(Context context) {
        super(context);
    }

    public SFNoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !noScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !noScroll && super.onInterceptTouchEvent(ev);
    }
}
