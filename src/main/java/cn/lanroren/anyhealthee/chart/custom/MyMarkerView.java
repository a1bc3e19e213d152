/*
 * A chart marker that shows the highlighted entry's value in the layout's tvContent text view. It
 * is placed horizontally centered on the touched point and just above it. Candle entries show
 * their high value and all other entries show their plain value.
 */
package cn.lanroren.anyhealthee.chart.custom;

import android.content.Context;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * 自定义MarkerView，扩展MarkerView类，实现refreshContent(Entry e, Highlight highlight)方法和getXOffset、getYOffset方法
 * 当选中点改变时，显示内容也跟着改变
 * */
public class MyMarkerView extends MarkerView {

    private TextView contentView;

    /**
     * Constructor. Sets up the MarkerView with a custom layout resource.
     */
    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        contentView = (TextView)findViewById(R.id.tvContent);
    }

    /**
     * Returning minus half the width shifts the marker left so its center lies on the point; a
     * width of 120 gives -60.
     */
    @Override
    public int getXOffset(float xpos) {
        // 居中
        return - (getWidth() / 2);
    }

    /**
     * Returning minus the full height puts the marker's bottom edge on the point.
     */
    @Override
    public int getYOffset(float ypos) {
        // 显示在点上方
        return -getHeight();
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
    if (e instanceof CandleEntry) {
        CandleEntry ce = (CandleEntry) e;
            contentView.setText("" + ce.getHigh());
    } else {
        contentView.setText("" + e.getVal());
    }
    }
}
