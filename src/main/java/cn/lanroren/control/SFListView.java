package cn.lanroren.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView for use inside a ScrollView: it measures itself tall enough for every row, so all rows
 * are laid out and the list itself never scrolls.
 */
public class SFListView extends ListView {

    public SFListView(Context context) {
        super(context);
    }

    public SFListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SFListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
