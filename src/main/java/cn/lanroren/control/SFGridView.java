package cn.lanroren.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView for use inside a ScrollView or a list row: it measures itself tall enough for every
 * row, so all cells are laid out and the grid itself never scrolls.
 */
public class SFGridView extends GridView {

    public SFGridView(Context context) {
        super(context);
    }

    public SFGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SFGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
