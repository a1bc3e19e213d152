package cn.lanroren.control.wheel;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import cn.lanroren.control.fragment.DialogUtil;

/**
 * Fills the app's picker wheels. Every variant takes the text size in sp and the drawable laid
 * over the centre row. Where a target TextView and an OK button are given, OK writes the choice
 * into the target and closes the dialog holding the wheels; cancel only closes it. Variants
 * without an OK button leave reading the wheels to the caller.
 *
 * Date and time pickers: the year wheel runs from startYear to startYear + yearSpan. When
 * useNow is true the wheels start at the current date and time and the given values are
 * ignored. The target gets "yyyy-MM-dd", "yyyy-MM-dd HH:mm" or "HH:mm".
 */
public class WheelUtil {

    private static void setupWheel(WheelView wheel, WheelAdapter adapter, int textSize, int lineRes, int index) {
        wheel.setTextSize(textSize);
        wheel.setCenterDrawable(lineRes);
        wheel.setAdapter(adapter);
        wheel.setCurrentItem(index);
    }

    private static void closeOnClick(Button button) {
        if (button == null) {
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(v);
            }
        });
    }

    /** Numbers from..to inclusive, each written with format. */
    private static ArrayWheelAdapter<String> numbers(int from, int to, String format) {
        String[] items = new String[Math.max(0, to - from + 1)];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.format(Locale.US, format, from + i);
        }
        return new ArrayWheelAdapter<String>(items);
    }

    private static int value(WheelView wheel) {
        return Integer.parseInt(wheel.getAdapter().getItem(wheel.getCurrentItem()));
    }

    /** Single wheel over adapter; OK writes the chosen item into target. */
    public static void initWheelArrayStr(Context context, final ArrayWheelAdapter<?> adapter, final TextView target,
                                         int textSize, int lineRes, int index, final WheelView wheel,
                                         Button ok, Button cancel) {
        setupWheel(wheel, adapter, textSize, lineRes, index);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(v);
                target.setText(adapter.getItem(wheel.getCurrentItem()));
            }
        });
        closeOnClick(cancel);
    }

    /** Single wheel over adapter; the caller's own OK handler reads it. */
    public static void initWheelArrayStr(Context context, ArrayWheelAdapter<?> adapter, int textSize, int lineRes,
                                         int index, WheelView wheel, Button cancel) {
        setupWheel(wheel, adapter, textSize, lineRes, index);
        closeOnClick(cancel);
    }

    /**
     * Two linked wheels: areas[i] in the first, subAreas[i] in the second. Turning the first
     * wheel refills the second with the new area's sub-areas from their first entry.
     */
    public static void initWheelArea(Context context, String[] areas, final String[][] subAreas, int textSize,
                                     int lineRes, int i, int j, WheelView areaWheel, final WheelView subAreaWheel,
                                     Button cancel) {
        setupWheel(areaWheel, new ArrayWheelAdapter<String>(areas), textSize, lineRes, i);
        setupWheel(subAreaWheel, new ArrayWheelAdapter<String>(subAreas[areaWheel.getCurrentItem()]), textSize, lineRes, j);
        areaWheel.addChangingListener(new WheelView.OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                subAreaWheel.setAdapter(new ArrayWheelAdapter<String>(subAreas[newValue]));
                subAreaWheel.setCurrentItem(0);
            }
        });
        closeOnClick(cancel);
    }

    /** Numbers min..max with unit as the wheel's label; index is the offset from min. OK writes the number. */
    public static void initWheelSimpleNum(Context context, final TextView target, int textSize, int lineRes,
                                          int max, int min, int index, String unit, final WheelView wheel,
                                          Button ok, Button cancel) {
        setupWheel(wheel, numbers(min, max, "%d"), textSize, lineRes, index);
        wheel.setLabel(unit);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(v);
                target.setText(wheel.getAdapter().getItem(wheel.getCurrentItem()));
            }
        });
        closeOnClick(cancel);
    }

    /** Year, month and day wheels; the day wheel follows the chosen month's length. */
    private static void setupDateWheels(int textSize, int lineRes, final WheelView yearWheel, final WheelView monthWheel,
                                        final WheelView dayWheel, int year, int month, int day,
                                        int startYear, int yearSpan, boolean useNow) {
        if (useNow) {
            Calendar now = Calendar.getInstance();
            year = now.get(Calendar.YEAR);
            month = now.get(Calendar.MONTH) + 1;
            day = now.get(Calendar.DAY_OF_MONTH);
        }
        setupWheel(yearWheel, numbers(startYear, startYear + yearSpan, "%d"), textSize, lineRes, year - startYear);
        setupWheel(monthWheel, numbers(1, 12, "%02d"), textSize, lineRes, month - 1);
        setupWheel(dayWheel, numbers(1, daysInMonth(value(yearWheel), value(monthWheel)), "%02d"),
                textSize, lineRes, day - 1);
        WheelView.OnWheelChangedListener listener = new WheelView.OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int days = daysInMonth(value(yearWheel), value(monthWheel));
                if (dayWheel.getAdapter().getItemsCount() != days) {
                    int index = Math.min(dayWheel.getCurrentItem(), days - 1);
                    dayWheel.setAdapter(numbers(1, days, "%02d"));
                    dayWheel.setCurrentItem(index);
                }
            }
        };
        yearWheel.addChangingListener(listener);
        monthWheel.addChangingListener(listener);
    }

    private static int daysInMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static void setupTimeWheels(int textSize, int lineRes, WheelView hourWheel, WheelView minuteWheel,
                                        int hour, int minute, boolean useNow) {
        if (useNow) {
            Calendar now = Calendar.getInstance();
            hour = now.get(Calendar.HOUR_OF_DAY);
            minute = now.get(Calendar.MINUTE);
        }
        setupWheel(hourWheel, numbers(0, 23, "%02d"), textSize, lineRes, hour);
        setupWheel(minuteWheel, numbers(0, 59, "%02d"), textSize, lineRes, minute);
    }

    private static String date(WheelView yearWheel, WheelView monthWheel, WheelView dayWheel) {
        return String.format(Locale.US, "%04d-%02d-%02d", value(yearWheel), value(monthWheel), value(dayWheel));
    }

    private static String time(WheelView hourWheel, WheelView minuteWheel) {
        return String.format(Locale.US, "%02d:%02d", value(hourWheel), value(minuteWheel));
    }

    /** Date picker; OK writes "yyyy-MM-dd" into target. */
    public static void initWheelDatePicker(Context context, final TextView target, int textSize, int lineRes,
                                           final WheelView yearWheel, final WheelView monthWheel,
                                           final WheelView dayWheel, Button ok, Button cancel,
                                           int year, int month, int day, int startYear, int yearSpan,
                                           boolean useNow) {
        setupDateWheels(textSize, lineRes, yearWheel, monthWheel, dayWheel, year, month, day, startYear, yearSpan, useNow);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(v);
                target.setText(date(yearWheel, monthWheel, dayWheel));
            }
        });
        closeOnClick(cancel);
    }

    /** Date picker without a target; cancel may be null. */
    public static void initWheelDatePicker2(Context context, int textSize, int lineRes, WheelView yearWheel,
                                            WheelView monthWheel, WheelView dayWheel, Button cancel,
                                            int year, int month, int day, int startYear, int yearSpan,
                                            boolean useNow) {
        setupDateWheels(textSize, lineRes, yearWheel, monthWheel, dayWheel, year, month, day, startYear, yearSpan, useNow);
        closeOnClick(cancel);
    }

    /** Date and time picker; OK writes "yyyy-MM-dd HH:mm" into target. */
    public static void initWheelDateTimePicker(Context context, final TextView target, int textSize, int lineRes,
                                               final WheelView yearWheel, final WheelView monthWheel,
                                               final WheelView dayWheel, final WheelView hourWheel,
                                               final WheelView minuteWheel, Button ok, Button cancel,
                                               int year, int month, int day, int hour, int minute,
                                               int startYear, int yearSpan, boolean useNow) {
        setupDateWheels(textSize, lineRes, yearWheel, monthWheel, dayWheel, year, month, day, startYear, yearSpan, useNow);
        setupTimeWheels(textSize, lineRes, hourWheel, minuteWheel, hour, minute, useNow);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(v);
                target.setText(date(yearWheel, monthWheel, dayWheel) + " " + time(hourWheel, minuteWheel));
            }
        });
        closeOnClick(cancel);
    }

    /** Same picker as {@link #initWheelDateTimePicker}, used by the record-data screens. */
    public static void initWheelDateTimePickers(Context context, TextView target, int textSize, int lineRes,
                                                WheelView yearWheel, WheelView monthWheel, WheelView dayWheel,
                                                WheelView hourWheel, WheelView minuteWheel, Button ok, Button cancel,
                                                int year, int month, int day, int hour, int minute,
                                                int startYear, int yearSpan, boolean useNow) {
        initWheelDateTimePicker(context, target, textSize, lineRes, yearWheel, monthWheel, dayWheel, hourWheel,
                minuteWheel, ok, cancel, year, month, day, hour, minute, startYear, yearSpan, useNow);
    }

    /** Hour and minute picker; OK writes "HH:mm" into target. */
    public static void initWheelTimePicker2(Context context, final TextView target, int textSize, int lineRes,
                                            final WheelView hourWheel, final WheelView minuteWheel, Button ok,
                                            Button cancel, int hour, int minute, boolean useNow) {
        setupTimeWheels(textSize, lineRes, hourWheel, minuteWheel, hour, minute, useNow);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(v);
                target.setText(time(hourWheel, minuteWheel));
            }
        });
        closeOnClick(cancel);
    }

    /** Hour and minute picker without a target; the caller's OK handler reads the wheels. */
    public static void initWheelTimePicker2(Context context, int textSize, int lineRes, WheelView hourWheel,
                                            WheelView minuteWheel, Button cancel, int hour, int minute,
                                            boolean useNow) {
        setupTimeWheels(textSize, lineRes, hourWheel, minuteWheel, hour, minute, useNow);
        closeOnClick(cancel);
    }
}
