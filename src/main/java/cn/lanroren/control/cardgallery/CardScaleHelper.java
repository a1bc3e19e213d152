/*
 * Holds the RecyclerView given to attachToRecyclerView; before that call the carousel and scaling
 * do nothing. Every scroll step and layout change rescales the visible children by their distance
 * from the middle, and each return to idle asks the snap helper for the centred view and tells
 * listeners when its position changes. The carousel runs on a main-looper Handler and reposts
 * itself after each step until destoryCardScaleHelper removes it.
 */
package cn.lanroren.control.cardgallery;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a horizontal RecyclerView into a card gallery: scrolling comes to rest with a card in
 * the middle, the cards beside it are shrunk to scale, and the listeners learn which card is in
 * the middle. {@link #Carousel(int)} advances one card per interval and goes back to the first
 * after the last. The sizes must match the adapter's {@link CardAdapterHelper}.
 */
public class CardScaleHelper {

    private RecyclerView recyclerView;
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private final List<ICurrentItemChanged> listeners = new ArrayList<ICurrentItemChanged>();
    /**
     * Height factor for a card one card width or more from the middle; a centred card stays at 1.
     */
    private float scale = 0.9f;
    private int pagePadding = 15;
    private int showLeftCardWidth = 15;
    /**
     * Position last reported to listeners; updated only when scrolling goes idle, so it lags a
     * scroll in progress.
     */
    private int currentItem = 0;
    /** Cards the carousel runs through; -1 means the adapter's count. */
    private int itemCount = -1;

    /**
     * Main looper, so the carousel steps run on the UI thread whichever thread calls Carousel.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int carouselInterval;
    private final Runnable carouselTask = new Runnable() {
        @Override
        public void run() {
            // Reposts even when showNextCard skips a step, so the carousel keeps ticking until its
            // callbacks are removed.
            showNextCard();
            handler.postDelayed(this, carouselInterval);
        }
    };

    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // Idle comes after the snap settles, so the centred card is then the current one.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateCurrentItem();
                }
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                applyScale();
            }
        });
        // Makes drags and flings rest with a card centred; updateCurrentItem asks it for that
        // card.
        snapHelper.attachToRecyclerView(recyclerView);
        // Rescales after layout changes that come without a scroll, such as the first layout.
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                applyScale();
            }
        });
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setPagePadding(int pagePadding) {
        this.pagePadding = pagePadding;
    }

    public void setShowLeftCardWidth(int showLeftCardWidth) {
        this.showLeftCardWidth = showLeftCardWidth;
    }

    public void addCurrentItemChanged(ICurrentItemChanged listener) {
        listeners.add(listener);
    }

    public void updateItemCount(int count) {
        itemCount = count;
    }

    /** Starts advancing one card every interval milliseconds. */
    public void Carousel(int interval) {
        carouselInterval = interval;
        // Removing first keeps repeated calls from stacking several tasks.
        handler.removeCallbacks(carouselTask);
        handler.postDelayed(carouselTask, interval);
    }

    /** Stops the carousel. */
    public void destoryCardScaleHelper() {
        handler.removeCallbacks(carouselTask);
    }

    private int getItemCount() {
        if (itemCount >= 0) {
            return itemCount;
        }
        RecyclerView.Adapter adapter = recyclerView == null ? null : recyclerView.getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private void showNextCard() {
        // Skips a step while anything is still scrolling, with fewer than two cards, or before
        // layout.
        if (recyclerView == null || recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE
                || getItemCount() < 2 || recyclerView.getWidth() == 0) {
            return;
        }
        View view = recyclerView.getChildAt(0);
        if (view == null) {
            return;
        }
        // One card width as CardAdapterHelper sets it: 360 px wide, density 2, both values 15 dp
        // gives 360 − 2 × (30 + 30) = 240 px.
        int step = recyclerView.getWidth() - 2 * (CardAdapterHelper.dp(view, pagePadding)
                + CardAdapterHelper.dp(view, showLeftCardWidth));
        // After the last card it scrolls back currentItem steps to the first: on the fourth of
        // four cards (currentItem 3) it scrolls −720 px with that step.
        if (currentItem + 1 < getItemCount()) {
            recyclerView.smoothScrollBy(step, 0);
        } else {
            recyclerView.smoothScrollBy(-currentItem * step, 0);
        }
    }

    private void updateCurrentItem() {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // The snap helper picks the child nearest the centre; with no children there is nothing to
        // report.
        View snapView = lm == null ? null : snapHelper.findSnapView(lm);
        if (snapView == null) {
            return;
        }
        int position = lm.getPosition(snapView);
        // Listeners hear only changes, not every idle.
        if (position != currentItem) {
            currentItem = position;
            for (ICurrentItemChanged listener : listeners) {
                listener.onCurrentItemChange(position);
            }
        }
    }

    /** Cards shrink towards scale as their centre moves one card width away from the middle. */
    private void applyScale() {
        if (recyclerView == null) {
            return;
        }
        float middle = recyclerView.getWidth() / 2f;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child.getWidth() == 0) {
                continue;
            }
            // Distance from the middle in card widths, capped at 1: scale 0.9, a card 240 px wide
            // centred 120 px off gives fraction 0.5 and scaleY 0.95. Only height is scaled, so
            // widths and spacing stay the same.
            float distance = Math.abs((child.getLeft() + child.getRight()) / 2f - middle);
            float fraction = Math.min(1f, distance / child.getWidth());
            child.setScaleY(1f - (1f - scale) * fraction);
        }
    }
}
