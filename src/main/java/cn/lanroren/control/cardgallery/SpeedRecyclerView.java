package cn.lanroren.control.cardgallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView whose fling speed is multiplied by a factor, so a card gallery does not fly
 * past many cards at once.
 */
public class SpeedRecyclerView extends RecyclerView {

    private float flingScale = 1f;

    public SpeedRecyclerView(Context context) {
        super(context);
    }

    public SpeedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setflingScale(float flingScale) {
        this.flingScale = flingScale;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling((int) (velocityX * flingScale), (int) (velocityY * flingScale));
    }
}
