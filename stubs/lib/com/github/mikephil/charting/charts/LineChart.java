/*
 * Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.charts.LineChart (library served
 * only by JitPack, not Maven Central). A plain view that keeps the data and settings the app gives
 * and draws them simply in onDraw: straight lines through the points, point circles, optional
 * values, x labels and the y range; a window of at most setVisibleXRangeMaximum indexes starting
 * at the index given to moveViewToX (dragged sideways when drag is on); a touch selects the
 * nearest entry and shows the marker view over it. No animation.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class LineChart extends View {

    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private LineData data;
    private String description = "Description";
    private String noDataTextDescription;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float lowestVisibleX;
    private MarkerView markerView;
    private Highlight highlight;
    private float lastTouchX;

    // frame of the last draw
    private float left, top, right, bottom, xPerPx, firstX;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /** Kept only: the stand-in does not zoom. */
    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    /** Kept only: the stand-in does not zoom. */
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        if (data != null) {
            data.notifyDataChanged();
        }
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /** The stand-in draws at once. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    public void notifyDataSetChanged() {
        if (data != null) {
            data.notifyDataChanged();
        }
        highlight = null;
        invalidate();
    }

    /** Shows the window starting at this x index (kept inside the data). */
    public void moveViewToX(float xIndex) {
        lowestVisibleX = xIndex;
        invalidate();
    }

    public void setVisibleXRangeMaximum(float range) {
        visibleXRangeMaximum = range;
        invalidate();
    }

    /** First x index of the shown window. */
    public int getLowestVisibleXIndex() {
        return (int) Math.ceil(clampedLowestX());
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    private float lastXIndex() {
        int last = data != null ? data.getXValCount() - 1 : 0;
        if (data != null) {
            for (LineDataSet set : data.getDataSets()) {
                for (Entry e : set.getYVals()) {
                    last = Math.max(last, e.getXIndex());
                }
            }
        }
        return Math.max(last, 0);
    }

    private float visibleRange() {
        return Math.max(Math.min(visibleXRangeMaximum, lastXIndex()), 1f);
    }

    private float clampedLowestX() {
        float max = Math.max(lastXIndex() - visibleRange(), 0f);
        return Math.max(0f, Math.min(lowestVisibleX, max));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null || xPerPx == 0) {
            return super.onTouchEvent(event);
        }
        // A touch-down highlights the nearest entry at once, even when the gesture goes on to
        // become a drag, and touching the highlighted entry again keeps it highlighted. The
        // library highlights only on a single tap and clears the highlight when the same value is
        // tapped again. No fling or zoom gesture is handled.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                highlightAt(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragEnabled) {
                    lowestVisibleX = clampedLowestX() - (event.getX() - lastTouchX) * xPerPx;
                    lastTouchX = event.getX();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void highlightAt(float px) {
        float xIndex = firstX + (px - left) * xPerPx;
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        List<LineDataSet> sets = data.getDataSets();
        // Only the x distance counts. When several sets have an entry at the same x index, the
        // lowest-numbered set wins because the comparison is strict. The library also weighs the
        // touch's y position to pick the set. Example: a touch at index 3.4, with entries at 3 and
        // 4, picks 3 (distance 0.4 against 0.6).
        for (int s = 0; s < sets.size(); s++) {
            for (Entry e : sets.get(s).getYVals()) {
                float d = Math.abs(e.getXIndex() - xIndex);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = new Highlight(e.getXIndex(), s);
                }
            }
        }
        highlight = best;
        invalidate();
    }

    private Entry highlightedEntry() {
        if (highlight == null || data == null) {
            return null;
        }
        LineDataSet set = data.getDataSetByIndex(highlight.getDataSetIndex());
        if (set == null) {
            return null;
        }
        for (Entry e : set.getYVals()) {
            if (e.getXIndex() == highlight.getXIndex()) {
                return e;
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(10 * density);
        if (data == null || data.getYValCount() == 0) {
            if (noDataTextDescription != null) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFF808080);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataTextDescription, getWidth() / 2f, getHeight() / 2f, paint);
            }
            return;
        }
        left = getPaddingLeft() + (axisLeft.isEnabled() ? 32 : 12) * density;
        right = getWidth() - getPaddingRight() - (axisRight.isEnabled() ? 32 : 12) * density;
        top = getPaddingTop() + 12 * density;
        bottom = getHeight() - getPaddingBottom() - (xAxis.isEnabled() ? 20 : 8) * density
                - (legend.isEnabled() ? 16 : 0) * density;
        if (right <= left || bottom <= top) {
            return;
        }
        firstX = clampedLowestX();
        float range = visibleRange();
        xPerPx = range / (right - left);

        float yMin = data.getYMin();
        float yMax = data.getYMax();
        float pad = yMax > yMin ? (yMax - yMin) * 0.1f : 1f;
        yMin = Float.isNaN(axisLeft.getAxisMinValue()) ? yMin - pad : axisLeft.getAxisMinValue();
        yMax = Float.isNaN(axisLeft.getAxisMaxValue()) ? yMax + pad : axisLeft.getAxisMaxValue();
        if (yMax <= yMin) {
            yMax = yMin + 1;
        }

        paint.setStyle(Paint.Style.FILL);
        // Only the top and bottom values get labels and grid lines, unlike the library, which
        // spreads a row of labels and grid lines across the range. The right axis repeats the left
        // axis's range, and its own minimum and maximum settings are not read.
        if (axisLeft.isEnabled()) {
            paint.setColor(axisLeft.getTextColor());
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(format(yMax), left - 4 * density, top + 4 * density, paint);
            canvas.drawText(format(yMin), left - 4 * density, bottom, paint);
            if (axisLeft.isDrawGridLinesEnabled()) {
                paint.setColor(0xFFDDDDDD);
                canvas.drawLine(left, top, right, top, paint);
                canvas.drawLine(left, bottom, right, bottom, paint);
            }
        }
        if (axisRight.isEnabled()) {
            paint.setColor(axisRight.getTextColor());
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(format(yMax), right + 4 * density, top + 4 * density, paint);
            canvas.drawText(format(yMin), right + 4 * density, bottom, paint);
        }
        if (xAxis.isEnabled()) {
            drawXLabels(canvas, range);
        }

        canvas.save();
        canvas.clipRect(left - 8 * density, top - 8 * density, right + 8 * density, bottom + 8 * density);
        for (LineDataSet set : data.getDataSets()) {
            drawSet(canvas, set, yMin, yMax);
        }
        canvas.restore();

        if (legend.isEnabled()) {
            drawLegend(canvas);
        }
        if (description != null && description.length() > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF000000);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight() - 4 * density,
                    getHeight() - getPaddingBottom() - 4 * density, paint);
        }
        drawMarker(canvas, yMin, yMax);
    }

    private void drawXLabels(Canvas canvas, float range) {
        List<String> labels = data.getXVals();
        if (labels.isEmpty()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(xAxis.getTextColor());
        float widest = 0;
        for (String label : labels) {
            widest = Math.max(widest, paint.measureText(label));
        }
        float space = widest + xAxis.getSpaceBetweenLabels() * paint.measureText("m");
        int step = Math.max(1, (int) Math.ceil(space * xPerPx));
        for (int i = 0; i < labels.size(); i += step) {
            if (i < firstX - 0.001f || i > firstX + range + 0.001f) {
                continue;
            }
            float x = xPx(i);
            float width = paint.measureText(labels.get(i));
            paint.setTextAlign(Paint.Align.CENTER);
            if (xAxis.isAvoidFirstLastClippingEnabled()) {
                x = Math.max(left + width / 2, Math.min(right - width / 2, x));
            }
            canvas.drawText(labels.get(i), x, bottom + 14 * density, paint);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(0xFFDDDDDD);
                canvas.drawLine(x, top, x, bottom, paint);
                paint.setColor(xAxis.getTextColor());
            }
        }
    }

    private void drawSet(Canvas canvas, LineDataSet set, float yMin, float yMax) {
        List<Entry> entries = set.getYVals();
        Path path = new Path();
        boolean started = false;
        for (Entry e : entries) {
            if (Float.isNaN(e.getVal())) {
                continue;
            }
            float x = xPx(e.getXIndex());
            float y = yPx(e.getVal(), yMin, yMax);
            if (!started) {
                path.moveTo(x, y);
                started = true;
            } else {
                path.lineTo(x, y);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(set.getLineWidth() * density);
        paint.setColor(set.getColor());
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        float radius = set.getCircleRadius() * density;
        for (Entry e : entries) {
            if (Float.isNaN(e.getVal())) {
                continue;
            }
            float x = xPx(e.getXIndex());
            float y = yPx(e.getVal(), yMin, yMax);
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, radius, paint);
            // Values are drawn for every point while this is enabled. The library stops drawing
            // them once more entries are visible than its maximum visible value count.
            if (set.isDrawValuesEnabled()) {
                paint.setColor(set.getValueTextColor());
                paint.setTextSize(set.getValueTextSize() * density);
                canvas.drawText(format(e.getVal()), x, y - radius - 3 * density, paint);
                paint.setTextSize(10 * density);
            }
        }
    }

    private void drawLegend(Canvas canvas) {
        float x = left;
        float y = getHeight() - getPaddingBottom() - 6 * density;
        float box = 8 * density;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        for (LineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            canvas.drawRect(x, y - box, x + box, y, paint);
            x += box + 4 * density;
            String label = set.getLabel() != null ? set.getLabel() : "";
            paint.setColor(0xFF000000);
            canvas.drawText(label, x, y, paint);
            x += paint.measureText(label) + 12 * density;
        }
    }

    private void drawMarker(Canvas canvas, float yMin, float yMax) {
        Entry e = highlightedEntry();
        if (markerView == null || e == null || Float.isNaN(e.getVal())) {
            return;
        }
        float x = xPx(e.getXIndex());
        float y = yPx(e.getVal(), yMin, yMax);
        if (x < left - 1 || x > right + 1) {
            return;
        }
        markerView.refreshContent(e, highlight);
        markerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
        canvas.save();
        canvas.translate(x + markerView.getXOffset(x), y + markerView.getYOffset(y));
        markerView.draw(canvas);
        canvas.restore();
    }

    private float xPx(float xIndex) {
        return left + (xIndex - firstX) / xPerPx;
    }

    private float yPx(float value, float yMin, float yMax) {
        return bottom - (value - yMin) / (yMax - yMin) * (bottom - top);
    }

    /**
     * Whole numbers print without decimals (72.0 gives "72") and all others with one decimal (5.56
     * gives "5.6"). The library's default formatter picks its number of decimals from the data's
     * range.
     */
    private static String format(float value) {
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.format(java.util.Locale.US, "%.1f", value);
    }
}
