/*
 * Draws a ring progress indicator whose setters store max and progress under the object's lock and
 * post a redraw from any thread, while onDraw reads both under the same lock to turn them into a
 * sweep angle. The ring's size, stroke and position are worked out again on every draw from the
 * padded size, so it follows any resize.
 */
package cn.lanroren.control.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress: a grey track and, from twelve o'clock clockwise, an arc for progress / max
 * (steps against the goal). Progress above max draws a full ring.
 */
public class Circleprogressbar extends View {

    private static final int TRACK_COLOR = 0x33000000;
    private static final int PROGRESS_COLOR = 0xFFFFA726;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress = 0;

    public Circleprogressbar(Context context) {
        super(context);
        init();
    }

    public Circleprogressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Circleprogressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public synchronized void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    public synchronized void setProgress(int progress) {
        // A negative progress is stored as 0, so no backward arc is drawn.
        this.progress = progress < 0 ? 0 : progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The stroke is a fourteenth of the shorter side but never under 4 px; a 140 px square
        // gets a 10 px stroke.
        float stroke = Math.max(4f, Math.min(w, h) / 14f);
        // The radius is pulled in by half the stroke so the stroke stays inside the padded box;
        // for 140 px and a 10 px stroke it is 70 - 5 = 65.
        float radius = Math.min(w, h) / 2f - stroke / 2f;
        float cx = getPaddingLeft() + w / 2f, cy = getPaddingTop() + h / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStrokeWidth(stroke);

        paint.setColor(TRACK_COLOR);
        canvas.drawArc(oval, 0, 360, false, paint);

        float sweep;
        synchronized (this) {
            // Progress is capped at max, and a max of zero or less gives no arc instead of a
            // division by zero; progress 30 of max 120 gives 360 * 30 / 120 = 90 degrees.
            sweep = max <= 0 ? 0 : 360f * Math.min(progress, max) / max;
        }
        if (sweep > 0) {
            paint.setColor(PROGRESS_COLOR);
            // In drawArc, 0 degrees is three o'clock, so -90 starts the arc at twelve.
            canvas.drawArc(oval, -90, sweep, false, paint);
        }
    }
}
