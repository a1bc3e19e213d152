package cn.lanroren.control.dslv;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

/**
 * Touch listener and float view maker of a {@link DragSortListView}. A drag starts on the row
 * under {@link #startDragPosition(MotionEvent)} (by default a touch on the row's drag handle):
 * at once in drag-init mode 0, otherwise once the finger has moved. In remove mode 0 a click on
 * a row's click-remove view removes that row.
 */
public class DragSortController implements View.OnTouchListener {

    private static final int ON_DOWN = 0;
    private static final int CLICK_REMOVE = 0;

    private final DragSortListView listView;
    private final int touchSlop;
    private int dragHandleId;
    private int clickRemoveId;
    private boolean removeEnabled = false;
    private boolean sortEnabled = true;
    private int dragInitMode = ON_DOWN;
    private int removeMode = CLICK_REMOVE;

    private int downY;
    private int pendingDrag = -1;
    private int pendingRemove = -1;

    public DragSortController(DragSortListView dslv) {
        this.listView = dslv;
        this.touchSlop = ViewConfiguration.get(dslv.getContext()).getScaledTouchSlop();
    }

    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    public void setClickRemoveId(int id) {
        clickRemoveId = id;
    }

    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    public void setDragInitMode(int mode) {
        dragInitMode = mode;
    }

    public void setRemoveMode(int mode) {
        removeMode = mode;
    }

    /** Position of the row to drag for this touch, or -1 for none. */
    public int startDragPosition(MotionEvent ev) {
        return dragHandleHitPosition(ev);
    }

    /** Position of the row whose drag handle is under the touch, or -1. */
    public int dragHandleHitPosition(MotionEvent ev) {
        return viewIdHitPosition(ev, dragHandleId);
    }

    /** The view drawn under the finger while the row at position is dragged. */
    public View onCreateFloatView(int position) {
        return listView.getAdapter().getView(position, null, listView);
    }

    public void onDestroyFloatView(View floatView) {
    }

    private int viewIdHitPosition(MotionEvent ev, int id) {
        int x = (int) ev.getX(), y = (int) ev.getY();
        int position = listView.pointToPosition(x, y);
        if (position == AdapterView.INVALID_POSITION) {
            return -1;
        }
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (row == null) {
            return -1;
        }
        View target = id == 0 ? row : row.findViewById(id);
        if (target == null) {
            return -1;
        }
        Rect rect = new Rect(0, 0, target.getWidth(), target.getHeight());
        listView.offsetDescendantRectToMyCoords(target, rect);
        return rect.contains(x, y) ? position : -1;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                pendingRemove = removeEnabled && removeMode == CLICK_REMOVE && clickRemoveId != 0
                        ? viewIdHitPosition(ev, clickRemoveId) : -1;
                pendingDrag = sortEnabled ? startDragPosition(ev) : -1;
                if (pendingDrag != -1 && dragInitMode == ON_DOWN) {
                    return listView.startDrag(pendingDrag, y);
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (listView.isDragging()) {
                    listView.dragTo(y);
                    return true;
                }
                if (pendingDrag != -1 && Math.abs(y - downY) > touchSlop) {
                    return listView.startDrag(pendingDrag, y);
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (listView.isDragging()) {
                    listView.stopDrag(y);
                    return true;
                }
                if (pendingRemove != -1 && viewIdHitPosition(ev, clickRemoveId) == pendingRemove) {
                    listView.removeItem(pendingRemove);
                    pendingRemove = -1;
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                if (listView.isDragging()) {
                    // Dropped where it was picked up.
                    listView.stopDrag(downY);
                }
                return false;
            default:
                return false;
        }
    }
}
