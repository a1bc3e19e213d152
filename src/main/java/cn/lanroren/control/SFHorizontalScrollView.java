package cn.lanroren.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports where a scroll (including its fling) came to rest. The owner
 * calls {@link #startScrollerTask()} when the finger lifts; the view then checks scrollX every
 * {@link #CHECK_INTERVAL} ms and calls the listener once it has stopped changing.
 */
public class SFHorizontalScrollView extends HorizontalScrollView {

    public interface OnScrollStopListner {
        void onScrollChange(int scrollX);
    }

    private static final int CHECK_INTERVAL = 100;

    private OnScrollStopListner onScrollStopListner;
    private int lastScrollX;

    private final Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            int x = getScrollX();
            if (x == lastScrollX) {
                if (onScrollStopListner != null) {
                    onScrollStopListner.onScrollChange(x);
                }
            } else {
                lastScrollX = x;
                postDelayed(this, CHECK_INTERVAL);
            }
        }
    };

    public SFHorizontalScrollView(Context context) {
        super(context);
    }

    public SFHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SFHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollStopListner(OnScrollStopListner listner) {
        this.onScrollStopListner = listner;
    }

    public void startScrollerTask() {
        removeCallbacks(scrollerTask);
        lastScrollX = getScrollX();
        postDelayed(scrollerTask, CHECK_INTERVAL);
    }
}
