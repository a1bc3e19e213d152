/*
 * Clips the ImageView's normal drawing to a circle rebuilt on every draw from the current size and
 * padding, then restores the canvas.
 */
package cn.lanroren.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round avatar: draws the image clipped to the largest circle that fits the view.
 */
public class SFCircleImageView extends ImageView {

    /**
     * Reset and refilled in each onDraw, so drawing allocates no new path.
     */
    private final Path clipPath = new Path();

    public SFCircleImageView(Context context) {
        super(context);
    }

    public SFCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SFCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle is centred in the padded area with radius half the shorter side: 200×120
        // content and padding 10 give centre (110, 70) and radius 60.
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        clipPath.reset();
        clipPath.addCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        // Restoring to the saved count keeps the clip off anything drawn on this canvas
        // afterwards.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
