package cn.lanroren.control.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged to a new place and removed. Its
 * {@link DragSortController} (also the list's touch listener) decides where a drag or a removal
 * starts; while a row is dragged, a copy of it (the float view) follows the finger. Dropping it
 * reports {@link DropListener#drop(int, int)} with the old and the new position; a click on a
 * row's remove view reports {@link RemoveListener#remove(int)}. The listeners change the adapter.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    private DragSortController floatViewManager;
    private DropListener dropListener;
    private RemoveListener removeListener;
    private boolean dragEnabled = true;

    private View floatView;
    private View draggedRow;
    private int dragFrom;
    private int floatTop;
    private int touchOffsetY;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFloatViewManager(DragSortController manager) {
        this.floatViewManager = manager;
    }

    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        this.removeListener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    /** Starts dragging the row at position, grabbed at touch height y. */
    boolean startDrag(int position, int y) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (!dragEnabled || floatViewManager == null || floatView != null || row == null) {
            return false;
        }
        floatView = floatViewManager.onCreateFloatView(position);
        if (floatView == null) {
            return false;
        }
        floatView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
        floatView.layout(0, 0, floatView.getMeasuredWidth(), floatView.getMeasuredHeight());
        dragFrom = position;
        touchOffsetY = y - row.getTop();
        floatTop = row.getTop();
        draggedRow = row;
        draggedRow.setVisibility(INVISIBLE);
        invalidate();
        return true;
    }

    boolean isDragging() {
        return floatView != null;
    }

    void dragTo(int y) {
        floatTop = y - touchOffsetY;
        invalidate();
    }

    /** Drops the dragged row at the row under y (before the first / after the last row outside them). */
    void stopDrag(int y) {
        if (floatView == null) {
            return;
        }
        int to = pointToPosition(getWidth() / 2, y);
        if (to == INVALID_POSITION) {
            View first = getChildAt(0);
            to = first != null && y < first.getTop() ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        draggedRow.setVisibility(VISIBLE);
        View dropped = floatView;
        floatView = null;
        draggedRow = null;
        floatViewManager.onDestroyFloatView(dropped);
        if (dropListener != null && to != INVALID_POSITION) {
            dropListener.drop(dragFrom, to);
        }
        invalidate();
    }

    void removeItem(int which) {
        if (removeListener != null) {
            removeListener.remove(which);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatView != null) {
            canvas.save();
            canvas.translate(0, floatTop);
            floatView.draw(canvas);
            canvas.restore();
        }
    }
}
