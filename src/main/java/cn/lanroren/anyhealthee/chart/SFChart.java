package cn.lanroren.anyhealthee.chart;

import android.content.Context;

import org.achartengine.GraphicalView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 折线图: builds the line charts of the record and history screens from the series the callers
 * pass. Record charts (steps, sleep) draw series i at x = row index with the given labels; history
 * charts draw X as day offsets from the start date (KSSJ) against Y, over the days from the start
 * to the end date (JSSJ), with date labels.
 */
public class SFChart {

    /** Series colours in order: first series blue, second orange, third green. */
    private static final int[] COLORS = {0xFF2196F3, 0xFFFF9800, 0xFF4CAF50, 0xFFE91E63};
    /** At most this many x labels, so they stay readable. */
    private static final int MAX_LABELS = 7;
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private static SFChart instance;

    public static synchronized SFChart getInstance() {
        if (instance == null) {
            instance = new SFChart();
        }
        return instance;
    }

    public SFChart() {
    }

    /** 步数与目标步数 */
    public GraphicalView GetSJBSLineChart(Context context, List<double[]> values, String[] xLabels, String[] titles) {
        return getRecordChart(context, values, xLabels, titles);
    }

    /** 睡眠时长与睡眠目标 */
    public GraphicalView GetSJSCLineChart(Context context, List<double[]> values, String[] xLabels, String[] titles) {
        return getRecordChart(context, values, xLabels, titles);
    }

    /** 血压历史曲线: series 0 is SYS, 1 is DIA. */
    public GraphicalView getBPHistory(Context context, int period, String startDate, String endDate,
                                      List<double[]> xValues, List<double[]> yValues) {
        return getHistoryChart(context, period, startDate, endDate, xValues, yValues, new String[]{"收缩压", "舒张压"});
    }

    /** 脉率历史曲线 */
    public GraphicalView getPRHistory(Context context, int period, String startDate, String endDate,
                                      List<double[]> xValues, List<double[]> yValues) {
        return getHistoryChart(context, period, startDate, endDate, xValues, yValues, new String[]{"脉率"});
    }

    /** 腰围、臀围历史曲线: series 0 is WAI, 1 is HIP. */
    public GraphicalView getWAIHIPHistory(Context context, int period, String startDate, String endDate,
                                          List<double[]> xValues, List<double[]> yValues) {
        return getHistoryChart(context, period, startDate, endDate, xValues, yValues, new String[]{"腰围", "臀围"});
    }

    /** 体重历史曲线: series 0 is WEI, 1 is BFM, 2 is SLM. */
    public GraphicalView getWeightHistory(Context context, int period, String startDate, String endDate,
                                          List<double[]> xValues, List<double[]> yValues) {
        return getHistoryChart(context, period, startDate, endDate, xValues, yValues, new String[]{"体重", "脂肪量", "肌肉量"});
    }

    /** 单项健康数据历史曲线, titled with the item name. */
    public GraphicalView GetHealthDataHistory(Context context, String itemName, int period, String startDate,
                                              String endDate, List<double[]> xValues, List<double[]> yValues) {
        return getHistoryChart(context, period, startDate, endDate, xValues, yValues, new String[]{itemName});
    }

    /**
     * Series i is drawn at x = 0..n-1 with label labels[x]; the value axis starts at 0, so a
     * count and its goal compare at a glance.
     */
    private GraphicalView getRecordChart(Context context, List<double[]> values, String[] labels, String[] titles) {
        GraphicalView view = new GraphicalView(context);
        int count = 0;
        for (int s = 0; s < values.size(); s++) {
            double[] y = values.get(s);
            double[] x = new double[y.length];
            for (int i = 0; i < y.length; i++) {
                x[i] = i;
            }
            view.addSeries(titleAt(titles, s), x, y, COLORS[s % COLORS.length]);
            count = Math.max(count, y.length);
        }
        if (labels != null) {
            int step = (int) Math.ceil(labels.length / (double) MAX_LABELS);
            for (int i = 0; i < labels.length; i += Math.max(step, 1)) {
                view.addXLabel(i, labels[i]);
            }
        }
        double[] range = valueRange(values);
        double yMax = range[1] > 0 ? range[1] * 1.1 : 1;
        view.setRange(-0.5, Math.max(count, 1) - 0.5, Math.min(0, range[0]), yMax);
        return view;
    }

    /**
     * xValues.get(i) pairs with yValues.get(i). The x axis covers the start to end dates (or the
     * period's length when a date does not parse) and every point; the value axis covers the
     * values with 10% room.
     */
    private GraphicalView getHistoryChart(Context context, int period, String startDate, String endDate,
                                          List<double[]> xValues, List<double[]> yValues, String[] titles) {
        GraphicalView view = new GraphicalView(context);
        int seriesCount = Math.min(xValues.size(), yValues.size());
        double xMin = 0;
        double xMax = 0;
        for (int s = 0; s < seriesCount; s++) {
            view.addSeries(titleAt(titles, s), xValues.get(s), yValues.get(s), COLORS[s % COLORS.length]);
            for (double x : xValues.get(s)) {
                if (!Double.isNaN(x) && !Double.isInfinite(x)) {
                    xMin = Math.min(xMin, x);
                    xMax = Math.max(xMax, x);
                }
            }
        }

        Date start = parseDate(startDate);
        Date end = parseDate(endDate);
        double span = (start != null && end != null)
                ? (end.getTime() - start.getTime()) / (double) DAY_MS
                : periodDays(period);
        xMax = Math.max(xMax, span);
        if (xMax <= xMin) {
            xMax = xMin + 1;
        }

        if (start != null) {
            SimpleDateFormat labelFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());
            int step = Math.max(1, (int) Math.ceil((xMax - xMin) / (MAX_LABELS - 1)));
            Calendar calendar = Calendar.getInstance();
            for (int day = (int) Math.ceil(xMin); day <= xMax; day += step) {
                calendar.setTime(start);
                calendar.add(Calendar.DAY_OF_YEAR, day);
                view.addXLabel(day, labelFormat.format(calendar.getTime()));
            }
        }

        double[] range = valueRange(yValues.subList(0, seriesCount));
        double pad = range[1] > range[0] ? (range[1] - range[0]) * 0.1 : 1;
        view.setRange(xMin, xMax, range[0] - pad, range[1] + pad);
        return view;
    }

    /** {min, max} of the finite values; {0, 0} when there are none. */
    private double[] valueRange(List<double[]> values) {
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (double[] series : values) {
            for (double v : series) {
                if (!Double.isNaN(v) && !Double.isInfinite(v)) {
                    min = Math.min(min, v);
                    max = Math.max(max, v);
                }
            }
        }
        if (min > max) {
            return new double[]{0, 0};
        }
        return new double[]{min, max};
    }

    /** 11 = one week, 21 = one month, 23 = three months; other ranges follow the data. */
    private int periodDays(int period) {
        switch (period) {
            case 11:
                return 7;
            case 21:
                return 30;
            case 23:
                return 90;
            default:
                return 0;
        }
    }

    /** Reads the leading yyyy-MM-dd of a date or date-time string; null when it does not parse. */
    private Date parseDate(String text) {
        if (text == null || text.length() < 10) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(text.substring(0, 10));
        } catch (ParseException e) {
            return null;
        }
    }

    private String titleAt(String[] titles, int index) {
        return (titles != null && index < titles.length) ? titles[index] : "";
    }
}
