package cn.lanroren.anyhealthee.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Draws the divider to the right of and below each grid item, leaving it out on the last column
 * and the last row.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable divider;

    public DividerGridItemDecoration(Context context) {
        final TypedArray ta = context.obtainStyledAttributes(ATTRS);
        // The divider comes from the theme's android:listDivider attribute. Offsets and drawing
        // both use its intrinsic size.
        divider = ta.getDrawable(0);
        ta.recycle();
    }


    /**
     * 获取列数量
     *
     * @param parent RecyclerView
     * @return 列数量
     */
    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager)
            return ((GridLayoutManager) layoutManager).getSpanCount();
        else if (layoutManager instanceof StaggeredGridLayoutManager)
            return ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        // Layout managers other than the two grid kinds give -1.
        return -1;
    }

    /**
     * 是否是最后一列
     *
     * @param parent     RecyclerView
     * @param pos        在Adapter数据中的全局位置
     * @param spanCount  总共列数
     * @param childCount 总共Item数
     * @return 判断结果
     */
    private boolean isRightEdge(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // With span 3, positions 2, 5 and 8 end a row.
            if ((pos + 1) % spanCount == 0) {//如果余数为0，说明整除
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {//如果是垂直方向
                if ((pos + 1) % spanCount == 0) //如果是整除，说明是最右边的一列
                    return true;
            } else {
                // Horizontal staggered lists fill by column, so the items from the last multiple
                // of spanCount on form the last column. 10 items with span 3 gives 9.
                childCount = childCount - childCount % spanCount;
                if (pos >= childCount)//如果是最后一列，则没有右分割线
                    return true;
            }
        }
        return false;
    }


    /**
     * 是否是最底部的Item
     *
     * @param parent     RecyclerView
     * @param pos        在Adapter数据中的全局位置
     * @param spanCount  总共列数
     * @param childCount 总共Item数
     * @return 判断结果
     */
    private boolean isBottomEdge(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {//如果是GridLayoutManager
            // Rounds the item count down to a multiple of spanCount: 10 items with span 3 gives 9,
            // so only position 9 counts as the bottom row.
            childCount = childCount - childCount % spanCount;
            if (pos >= childCount)//如果是最底部的一行
                return true;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {//如果StaggeredGridLayoutManager
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                childCount = childCount - childCount % spanCount;//如果是最底部的一行
                if (pos >= childCount)
                    return true;
            } else {
                // In a horizontal staggered list, a column ends where position + 1 divides by
                // spanCount.
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            // The bottom line is widened by the divider width so it meets the vertical line at the
            // corner.
            final int right = child.getRight() + params.rightMargin + divider.getIntrinsicWidth();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            // The vertical line starts at the child's right margin and spans the child's height
            // plus its margins.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        int spanCount = getSpanCount(parent);
        // Offsets use the adapter's full item count, while drawing walks only the attached
        // children.
        int childCount = parent.getAdapter().getItemCount();
        // The right offset equals the divider width and the bottom offset equals its height,
        // matching the space the draw methods paint into.
        if (isBottomEdge(parent, itemPosition, spanCount, childCount))//如果是最后一行，则不需要绘制底部边框
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        else {
            if (isRightEdge(parent, itemPosition, spanCount, childCount))//如果是最后一列，则不需要绘制右边
                outRect.set(0, 0, 0, divider.getIntrinsicHeight());
            else
                outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // onDraw paints beneath the items, into the space set aside in getItemOffsets.
        drawHorizontal(c, parent);//绘制水平分割线
        drawVertical(c, parent);//绘制垂直分割线
    }
}
