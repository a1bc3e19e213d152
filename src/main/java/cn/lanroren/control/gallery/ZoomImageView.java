/*
 * Keeps a single Matrix as the only record of the image's zoom and position. resetMatrix rebuilds
 * it as a centred fit whenever the drawable or the view size changes. Every gesture edits it with
 * post-operations, clamps it with fixTranslation and then pushes it with setImageMatrix. Pinch and
 * double-tap zoom-in both go through zoomBy, which bounds the scale between fitScale and MAX_SCALE
 * times fitScale. onTouchEvent feeds each event to both detectors first, then pans by the
 * pointers' centroid and decides on each move whether the parent may intercept.
 */
package cn.lanroren.control.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView with pinch zoom, drag to pan and double tap to toggle zoom. The image starts fitted
 * and centred; it can be zoomed from that fit up to {@link #MAX_SCALE} times. While the image is
 * wider than the view, horizontal drags pan it instead of paging the parent ViewPager.
 */
public class ZoomImageView extends ImageView {

    /**
     * Relative to fitScale, so with a fit of 0.5 the largest scale is 2.0.
     */
    private static final float MAX_SCALE = 4f;
    /**
     * Multiplies the current scale; zoomBy still clamps the result.
     */
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix matrix = new Matrix();
    /**
     * Reused by getImageRect, so each call overwrites the rect that the previous caller got back.
     */
    private final RectF rect = new RectF();
    /**
     * Lower bound for zoom; it stays 1 until resetMatrix sees both a drawable and a laid-out view.
     */
    private float fitScale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private float lastX, lastY;
    /**
     * Lets onTouchEvent re-base the centroid when a finger is added or lifted.
     */
    private int lastPointerCount;

    public ZoomImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Without the MATRIX scale type, setImageMatrix has no effect on drawing.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale factor is the ratio since the previous event, so successive calls
                // compound on the current matrix.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 1% margin treats float rounding after a clamped zoom-out as fitted; with
                // fitScale 0.5 the threshold is 0.505.
                if (getScale() > fitScale * 1.01f) {
                    resetMatrix();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable can have a different intrinsic size, so the old zoom no longer applies.
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    /** Fits the drawable into the view, centred, keeping its aspect ratio. */
    private void resetMatrix() {
        Drawable d = getDrawable();
        // Drawables without an intrinsic size report -1; the previous matrix and fitScale are then
        // left as they are.
        if (d == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        // The limiting axis wins: a 2000x1000 image in a 1080x1920 view gets min(0.54, 1.92) =
        // 0.54, becomes 1080x540 and is shifted down by (1920-540)/2 = 690.
        fitScale = Math.min(getWidth() / dw, getHeight() / dh);
        matrix.reset();
        matrix.postScale(fitScale, fitScale);
        matrix.postTranslate((getWidth() - dw * fitScale) / 2f, (getHeight() - dh * fitScale) / 2f);
        setImageMatrix(matrix);
    }

    private float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Only uniform scales and translations are applied, so the X scale equals the Y scale.
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        float scale = getScale();
        // The target is clamped first and then turned back into a factor: fitScale 0.5, scale 1.8,
        // factor 1.5 gives 2.7, capped to 2.0, so the applied factor is about 1.11.
        float target = Math.max(fitScale, Math.min(scale * factor, fitScale * MAX_SCALE));
        factor = target / scale;
        // Scaling about the focus keeps the point under the fingers in place.
        matrix.postScale(factor, factor, focusX, focusY);
        // An off-centre zoom can open a gap at an edge, so clamping must come before the matrix is
        // applied.
        fixTranslation();
        setImageMatrix(matrix);
    }

    /** Keeps the image over the view: centred along an axis where it is smaller, edge to edge where larger. */
    private void fixTranslation() {
        RectF r = getImageRect();
        if (r == null) {
            return;
        }
        float dx = 0, dy = 0;
        if (r.width() <= getWidth()) {
            // Example: view width 1080, image width 540, left 100 gives dx = 270 - 100 = 170.
            dx = (getWidth() - r.width()) / 2f - r.left;
        } else if (r.left > 0) {
            dx = -r.left;
        } else if (r.right < getWidth()) {
            dx = getWidth() - r.right;
        }
        if (r.height() <= getHeight()) {
            dy = (getHeight() - r.height()) / 2f - r.top;
        } else if (r.top > 0) {
            dy = -r.top;
        } else if (r.bottom < getHeight()) {
            dy = getHeight() - r.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    private RectF getImageRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        // Maps the drawable's intrinsic bounds through the matrix to get its on-screen rect.
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        // Both detectors see the event before panning, so isInProgress below reflects this event.
        gestureDetector.onTouchEvent(event);

        // Pan by the movement of the pointers' centre.
        float x = 0, y = 0;
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        // Without re-basing, adding a second finger 200 px away would move the centroid by 100 px
        // and pan by that much.
        if (count != lastPointerCount) {
            lastX = x;
            lastY = y;
            lastPointerCount = count;
        }

        RectF r = getImageRect();
        // The 1 px slack keeps a fitted image whose width rounds just past the view from counting
        // as wider.
        boolean wider = r != null && r.width() > getWidth() + 1;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (wider && getParent() != null) {
                    // Claims the gesture on down so the parent cannot intercept before the first
                    // move.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // No pan while pinching; the focus point of the scale already moves the image.
                if (!scaleDetector.isInProgress() && r != null) {
                    float dx = x - lastX, dy = y - lastY;
                    // At a horizontal edge, let the parent page on.
                    boolean atEdge = (dx > 0 && r.left >= 0) || (dx < 0 && r.right <= getWidth());
                    if (getParent() != null) {
                        // The parent gets the gesture back only for a mostly horizontal drag at an
                        // edge, or whenever the image is not wider.
                        getParent().requestDisallowInterceptTouchEvent(wider && !(atEdge && Math.abs(dx) > Math.abs(dy)));
                    }
                    matrix.postTranslate(dx, dy);
                    fixTranslation();
                    setImageMatrix(matrix);
                }
                // Updated during a pinch as well, so panning resumes from the current centroid.
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Makes the next down re-base, since its count of 1 differs from 0.
                lastPointerCount = 0;
                break;
            default:
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
