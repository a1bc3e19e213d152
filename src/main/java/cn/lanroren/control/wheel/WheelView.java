/*
 * Draws a scrolling column of adapter strings and turns touch drags and flings into changes of the
 * selected index. currentItem and the pixel shift scrollingOffset are the whole scroll state.
 * onDraw lays rows out from them, and doScroll is the one place both change: it moves whole items
 * from the offset into the index and notifies listeners through changeCurrentItem. Drags call
 * doScroll directly, while a fling and the snap after it run on a Scroller that computeScroll
 * polls each frame, passing doScroll the change since the previous frame. A fling ends in a snap,
 * and a snap ends with the offset reset to zero.
 */
package cn.lanroren.control.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel. The adapter's items scroll past a centre row; the item that comes to
 * rest in the centre row is the current item, drawn in the value colour, the others in grey.
 * Drags and flings snap to a whole item. A cyclic wheel wraps from the last item to the first.
 */
public class WheelView extends View {

    /** Called whenever the current item changes. */
    public interface OnWheelChangedListener {
        /**
         * oldValue and newValue are item indexes, and the call comes only when they differ; drags
         * and flings trigger it as well as setCurrentItem.
         */
        void onChanged(WheelView wheel, int oldValue, int newValue);
    }

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int DEFAULT_TEXT_SIZE_SP = 18;
    private static final int ITEMS_TEXT_COLOR = 0xFF999999;
    private static final int LABEL_COLOR = 0xFF666666;

    private WheelAdapter adapter;
    private int currentItem = 0;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean cyclic = false;
    private String label;
    private Drawable centerDrawable;
    private int valueTextColor = 0xFF333333;

    private final Paint itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Distance in pixels the items are drawn away from their rest position. */
    private float scrollingOffset;
    /**
     * Y of the previous touch event, so each move scrolls by the difference from the last event
     * rather than from the down point.
     */
    private float lastTouchY;
    /**
     * Scroller Y already passed to doScroll; fling and snap both start the scroller at 0, so this
     * is reset to 0 with them.
     */
    private int lastScrollerY;
    /**
     * True while the scroller runs the short snap rather than a fling; computeScroll uses it to
     * decide whether a finished scroller means done or means snap next.
     */
    private boolean snapping;
    private Scroller scroller;
    /**
     * Obtained on the first event of a gesture and recycled on up or cancel, so it only ever holds
     * one gesture's movements.
     */
    private VelocityTracker velocityTracker;
    private int minFlingVelocity, maxFlingVelocity;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        // Fling thresholds come from the context's configuration, so they scale with screen
        // density.
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
        itemsPaint.setTextAlign(Paint.Align.CENTER);
        itemsPaint.setColor(ITEMS_TEXT_COLOR);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setColor(LABEL_COLOR);
        // Sizes all three paints; the row height used for measuring and drawing follows from the
        // value paint's metrics.
        setTextSize(DEFAULT_TEXT_SIZE_SP);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // The offset is dropped because it was measured against the old items. A current index
        // past the new end moves to the last item, but with an empty adapter setCurrentItem
        // returns early and the index is kept.
        int count = getItemsCount();
        scrollingOffset = 0;
        if (currentItem >= count) {
            setCurrentItem(Math.max(0, count - 1));
        }
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Selects the item at index; out-of-range indexes wrap on a cyclic wheel and are clamped otherwise. */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            // Java's % keeps the sign, so count is added before the second %; e.g. -1 with 10
            // items gives (-1 + 10) % 10 = 9, and 23 gives 3.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(index, count - 1));
        }
        // Stops any fling or snap, so computeScroll does not move the wheel away from the new
        // index on the next frame.
        scroller.forceFinished(true);
        scrollingOffset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    /** Text colour of the selected item, as ARGB. */
    public void setValueTextColor(int color) {
        valueTextColor = color;
        invalidate();
    }

    /** Text size of the items, in sp. */
    public void setTextSize(int sp) {
        // Converts sp to pixels with the display's metrics, so the text follows the user's font
        // scale; the label is drawn at 80% of it.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
        itemsPaint.setTextSize(px);
        valuePaint.setTextSize(px);
        labelPaint.setTextSize(px * 0.8f);
        requestLayout();
        invalidate();
    }

    /** Drawable stretched over the centre row, e.g. the selection lines. */
    public void setCenterDrawable(int resId) {
        // A resource id of zero clears the drawable.
        centerDrawable = resId == 0 ? null : getResources().getDrawable(resId);
        invalidate();
    }

    /** Text drawn to the right of the centre item, e.g. a unit. */
    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void changeCurrentItem(int index) {
        int old = currentItem;
        currentItem = index;
        if (old != index) {
            // Iterates over a copy, so a listener that adds another during the callback does not
            // break the loop; the new one is called from the next change on.
            for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
    }

    private int getItemHeight() {
        Paint.FontMetrics fm = valuePaint.getFontMetrics();
        // Row height is the font's ascent-to-descent height plus 0.8 of the text size as spacing,
        // rounded up; e.g. a font height of 21.1 px at 18 px text gives ceil(21.1 + 14.4) = 36.
        return (int) Math.ceil((fm.descent - fm.ascent) + valuePaint.getTextSize() * 0.8f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight() + (int) Math.ceil(getContentWidth());
        // Asks for visibleItems rows of height; resolveSize lets an exact or at-most spec from the
        // parent override that.
        int height = getPaddingTop() + getPaddingBottom() + getItemHeight() * visibleItems;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float getContentWidth() {
        float width = 0;
        int count = getItemsCount();
        // With a maximum length set, the width is estimated at 1.5 digit widths per character, and
        // no item is measured.
        if (adapter != null && adapter.getMaximumLength() > 0) {
            width = valuePaint.measureText("0") * adapter.getMaximumLength() * 1.5f;
        } else {
            // Otherwise at most the first 200 items are measured, which bounds the work on long
            // adapters; a wider item further down is not seen.
            for (int i = 0; i < count && i < 200; i++) {
                String item = adapter.getItem(i);
                if (item != null) {
                    width = Math.max(width, valuePaint.measureText(item));
                }
            }
        }
        if (label != null) {
            // Twice the label width is added, so the centred item still has room for the label on
            // its right.
            width += labelPaint.measureText(label) * 2;
        }
        // Adds one text size of margin on each side.
        return width + valuePaint.getTextSize() * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        int contentTop = getPaddingTop(), contentBottom = getHeight() - getPaddingBottom();
        float centerY = (contentTop + contentBottom) / 2f;
        float centerX = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;

        if (centerDrawable != null) {
            // The centre band is one row high around the vertical middle of the padded area and
            // spans the full view width, padding included.
            centerDrawable.setBounds(0, (int) (centerY - itemHeight / 2f), getWidth(), (int) (centerY + itemHeight / 2f));
            centerDrawable.draw(canvas);
        }

        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        canvas.save();
        // Clips to the padded area, so rows scrolled partly out of it are cut off instead of being
        // drawn over the padding.
        canvas.clipRect(0, contentTop, getWidth(), contentBottom);
        Paint.FontMetrics fm = valuePaint.getFontMetrics();
        // Moving the baseline by -(ascent + descent) / 2 puts the text's vertical middle on y;
        // ascent is negative, so ascent -17 and descent 4 shift it down by 6.5.
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        // One row past each half of the visible rows is drawn, so items sliding in at the edges
        // appear during a scroll; with 5 visible rows, i runs from -3 to 3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                // A non-cyclic wheel leaves rows before the first and after the last item empty.
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemHeight + scrollingOffset;
            // Selection follows the drawn position. At an offset of exactly half a row, as at a
            // clamped end, no row is within range and every row is drawn grey.
            boolean selected = Math.abs(y - centerY) < itemHeight / 2f;
            Paint paint = selected ? valuePaint : itemsPaint;
            valuePaint.setColor(valueTextColor);
            canvas.drawText(text, centerX, y + baselineShift, paint);
            if (selected && label != null) {
                // The label starts at the right edge of the centred value text plus 0.3 of the
                // text size.
                canvas.drawText(label, centerX + valuePaint.measureText(text) / 2f + valuePaint.getTextSize() * 0.3f,
                        y + baselineShift, labelPaint);
            }
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed even when disabled or empty, so they never reach views beneath.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastTouchY = event.getY();
                // Stops a parent such as a scroll view from intercepting the vertical drag that
                // follows.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Scrolls by the move since the last event; a drag from y 100 to 130 moves the
                // items 30 px down.
                doScroll(event.getY() - lastTouchY);
                lastTouchY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in pixels per second, capped at the system maximum; positive means
                // the finger moved down.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // A cancel never flings; it and slow lifts go straight to the snap.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocity) > minFlingVelocity) {
                    snapping = false;
                    lastScrollerY = 0;
                    // The fling starts at 0 with practically unbounded limits; computeScroll turns
                    // its positions into deltas and stops it at the ends itself.
                    scroller.fling(0, 0, 0, (int) velocity, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
                    invalidate();
                } else {
                    startSnap();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Moves the items by delta pixels, changing the current item for every half item passed. */
    private void doScroll(float delta) {
        int count = getItemsCount();
        int itemHeight = getItemHeight();
        scrollingOffset += delta;
        // Rounding moves whole items out of the offset once it passes half a row. With 40 px rows,
        // item 5 current and a delta of 25, 25 / 40 rounds to 1, the current item becomes 4, and
        // the offset becomes 25 - 40 = -15, so the rows stay under the finger.
        int itemsMoved = Math.round(scrollingOffset / itemHeight);
        // A positive offset means the items moved down, so the index decreases.
        int pos = currentItem - itemsMoved;
        if (cyclic) {
            pos = ((pos % count) + count) % count;
        } else if (pos < 0) {
            // Past an end, only the items up to that end are taken. With current item 1, an offset
            // of 100 and 40 px rows, one item is moved to reach index 0, leaving 60 of offset,
            // which the end stop below cuts to 20.
            itemsMoved = currentItem;
            pos = 0;
        } else if (pos >= count) {
            itemsMoved = currentItem - count + 1;
            pos = count - 1;
        }
        scrollingOffset -= itemsMoved * itemHeight;
        if (!cyclic) {
            // The ends stop half an item past the centre.
            if (pos == 0 && scrollingOffset > itemHeight / 2f) {
                scrollingOffset = itemHeight / 2f;
            } else if (pos == count - 1 && scrollingOffset < -itemHeight / 2f) {
                scrollingOffset = -itemHeight / 2f;
            }
        }
        changeCurrentItem(pos);
    }

    private void startSnap() {
        // Offsets under one pixel are cleared without animating.
        if (Math.abs(scrollingOffset) < 1) {
            scrollingOffset = 0;
            invalidate();
            return;
        }
        snapping = true;
        lastScrollerY = 0;
        // Scrolls back by the remaining offset over 200 ms. The int cast drops the fraction, which
        // computeScroll zeroes when the snap ends.
        scroller.startScroll(0, 0, 0, (int) -scrollingOffset, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            doScroll(y - lastScrollerY);
            lastScrollerY = y;
            // At an end, doScroll holds the offset at exactly half a row; the one pixel of slack
            // makes that position count as reached.
            float edge = getItemHeight() / 2f - 1;
            if (!cyclic && !snapping && ((currentItem == 0 && scrollingOffset >= edge)
                    || (currentItem == getItemsCount() - 1 && scrollingOffset <= -edge))) {
                // A fling ran into an end of the list.
                scroller.forceFinished(true);
            }
            // A finished fling becomes a snap, and a finished snap clears the fraction its int
            // distance left behind.
            if (scroller.isFinished()) {
                if (snapping) {
                    snapping = false;
                    scrollingOffset = 0;
                } else {
                    startSnap();
                }
            }
            // Redrawing keeps computeScroll being called until the scroller is done.
            invalidate();
        }
    }
}
