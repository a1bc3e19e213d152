/*
 * Stand-in for AChartEngine's chart view org.achartengine.GraphicalView (library not served by
 * Maven Central). A plain view that keeps the series, axis ranges and x labels it is given and
 * draws them simply: y labels on the left, x labels below, one line per series through its points
 * (broken at NaN values) and a legend of the series titles.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class GraphicalView extends View {

    /** One line of the chart: x[i] pairs with y[i]. */
    public static class Series {
        public final String title;
        public final double[] x;
        public final double[] y;
        public final int color;

        Series(String title, double[] x, double[] y, int color) {
            this.title = title;
            this.x = x;
            this.y = y;
            this.color = color;
        }
    }

    private final List<Series> series = new ArrayList<Series>();
    private final List<Double> labelX = new ArrayList<Double>();
    private final List<String> labelText = new ArrayList<String>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private double xMin = 0, xMax = 1, yMin = 0, yMax = 1;

    /**
     * AChartEngine's GraphicalView is built from a Context and the chart it draws, and the series,
     * axis limits and x labels live in that chart's XYMultipleSeriesDataset and
     * XYMultipleSeriesRenderer. This stub takes only the Context and holds that data itself,
     * through addSeries, setRange and addXLabel, which the library's view does not have.
     */
    public GraphicalView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void addSeries(String title, double[] x, double[] y, int color) {
        series.add(new Series(title, x, y, color));
        invalidate();
    }

    public List<Series> getSeries() {
        return Collections.unmodifiableList(series);
    }

    /**
     * AChartEngine's renderer setters store axis limits as given. Here an upper limit that is not
     * above the lower one becomes the lower limit plus one, so setRange(5, 5, 0, 0) gives x from 5
     * to 6 and y from 0 to 1.
     */
    public void setRange(double xMin, double xMax, double yMin, double yMax) {
        this.xMin = xMin;
        this.xMax = xMax > xMin ? xMax : xMin + 1;
        this.yMin = yMin;
        this.yMax = yMax > yMin ? yMax : yMin + 1;
        invalidate();
    }

    /** {xMin, xMax, yMin, yMax} */
    public double[] getRange() {
        return new double[]{xMin, xMax, yMin, yMax};
    }

    public void addXLabel(double x, String text) {
        labelX.add(x);
        labelText.add(text);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft() + 40 * density;
        float right = getWidth() - getPaddingRight() - 12 * density;
        float top = getPaddingTop() + 24 * density;
        float bottom = getHeight() - getPaddingBottom() - 24 * density;
        if (right <= left || bottom <= top) {
            return;
        }
        paint.setTextSize(10 * density);
        paint.setStrokeWidth(1);

        // axes and y labels
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF9E9E9E);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);
        paint.setColor(0xFF616161);
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= 4; i++) {
            double value = yMin + (yMax - yMin) * i / 4;
            float y = bottom - (bottom - top) * i / 4;
            canvas.drawText(format(value), left - 4 * density, y + 4 * density, paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < labelX.size(); i++) {
            double x = labelX.get(i);
            if (x >= xMin && x <= xMax) {
                canvas.drawText(labelText.get(i), xPx(x, left, right), bottom + 14 * density, paint);
            }
        }

        // series
        canvas.save();
        canvas.clipRect(left, top - 4 * density, right + 4 * density, bottom);
        for (Series s : series) {
            Path path = new Path();
            boolean drawing = false;
            paint.setColor(s.color);
            int n = Math.min(s.x.length, s.y.length);
            for (int i = 0; i < n; i++) {
                if (Double.isNaN(s.x[i]) || Double.isNaN(s.y[i])) {
                    drawing = false;
                    continue;
                }
                float px = xPx(s.x[i], left, right);
                float py = yPx(s.y[i], top, bottom);
                if (drawing) {
                    path.lineTo(px, py);
                } else {
                    path.moveTo(px, py);
                    drawing = true;
                }
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(px, py, 3 * density, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            canvas.drawPath(path, paint);
            paint.setStrokeWidth(1);
        }
        canvas.restore();

        // legend
        float x = left;
        float y = getPaddingTop() + 14 * density;
        float box = 8 * density;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        for (Series s : series) {
            paint.setColor(s.color);
            canvas.drawRect(x, y - box, x + box, y, paint);
            x += box + 4 * density;
            String title = s.title != null ? s.title : "";
            paint.setColor(0xFF424242);
            canvas.drawText(title, x, y, paint);
            x += paint.measureText(title) + 12 * density;
        }
    }

    private float xPx(double x, float left, float right) {
        return (float) (left + (x - xMin) / (xMax - xMin) * (right - left));
    }

    private float yPx(double y, float top, float bottom) {
        return (float) (bottom - (y - yMin) / (yMax - yMin) * (bottom - top));
    }

    private static String format(double value) {
        if (Math.abs(value - Math.rint(value)) < 1e-9) {
            return String.valueOf((long) Math.rint(value));
        }
        return String.format(Locale.US, "%.1f", value);
    }
}
