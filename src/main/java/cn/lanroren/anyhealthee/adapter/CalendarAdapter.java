/*
 * Builds a month grid for a calendar. The constructor works out which month to show from a
 * starting date plus a month offset, then fills a list of day labels with blank cells before the
 * first day and padding after the last. getView renders each label, marking days whose day number
 * appears among the appointment dates and highlighting today when the shown year and month are the
 * current ones. Header values such as the shown year, the zero-padded month and the lunar leap
 * month are read back through getters.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.util.LunarCalendar;
import cn.lanroren.anyhealthee.util.SpecialCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarAdapter extends BaseAdapter {

    private int daysInMonth = 0; // 某月的天数
    private int leadingWeekdays = 0; // 本月一日是星期几
    private int previousMonthDays = 0; // 上一个月的天数
    private String[] dayCells = new String[42]; // 声明天
    /**
     * Grid labels: empty strings for blank cells and day numbers as text, padded to 35 or 42
     * entries.
     */
    private List<String> dayLabels = new ArrayList<String>();
    private List<String> markedDays = new ArrayList<String>();
    private SpecialCalendar calendar = null;
    private LunarCalendar lunarCalendar = null;
    private Context context = null;
    private Resources resources = null;
    private Drawable background = null;
    private String viewYear = ""; // 当前显示的年
    private String viewMonth = ""; // 当前显示的月
    private String selectedDay = ""; // 传入的天
    /**
     * The month is unpadded but the day is padded, so todayMonth matches String.valueOf(month)
     * directly while todayDay, such as "07", must be parsed before comparing.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-dd");
    private int todayPosition = -1;
    private int[] dayMarks = null;
    private String showYear = ""; // 用于在头部显示的年份
    private String showMonth = ""; // 用于头部是显示的月份
    private String animalsYear = "";
    private String leapMonth = ""; // 闰哪一个月
    private String cyclical = ""; // 天干地支

    //  系统当前时间
    private String todayDate = "";
    private String todayYear = "";
    private String todayMonth = "";
    private String todayDay = "";

    private int leadingEmptyCount = 0;  //  列表中一日之前的元素个数

    public CalendarAdapter() {
        this.todayDate = dateFormat.format(new Date());
        this.todayYear = todayDate.split("-")[0];
        this.todayMonth = todayDate.split("-")[1];
        this.todayDay = todayDate.split("-")[2];
    }

    public CalendarAdapter(Context context, Resources rs, int jumpMonth, int jumpYear, int year_c, int month_c, int day_c, List<String> markDates) {
        this();

        this.context = context;
        this.calendar = new SpecialCalendar();
        this.lunarCalendar = new LunarCalendar();
        this.resources = rs;

        //  接收预约日期（yyyy-M-d 格式），只保存日部分
        for (int i = 0; i < markDates.size(); i++) {
            // Each date must have at least three '-'-separated parts or this index throws; only
            // the third part, the day, is kept.
            String date = markDates.get(i).split("-")[2].toString();
            markedDays.add(date);
        }

        int stepYear;
        // Turns month_c plus the offset into a year and a month from 1 to 12: month 11 with offset
        // 3 gives 14, which becomes month 2 of the next year, and a multiple of 12 such as 24 maps
        // to month 12 of year_c + 1.
        int stepMonth = month_c + jumpMonth;
        if (stepMonth > 0) {
            // 往下一个月滑动
            if (stepMonth % 12 == 0) {
                stepYear = year_c + stepMonth / 12 - 1;
                stepMonth = 12;
            } else {
                stepYear = year_c + stepMonth / 12;
                stepMonth = stepMonth % 12;
            }
        } else {
            // 往上一个月滑动
            stepYear = year_c - 1 + stepMonth / 12;
            // Zero or negative sums: month 3 with offset -3 gives 0, which becomes month 12 of
            // year_c - 1; offset -4 gives -1, which becomes month 11 of year_c - 1, since Java
            // division and remainder round toward zero.
            stepMonth = stepMonth % 12 + 12;
        }

        this.viewYear = String.valueOf(stepYear);
        this.viewMonth = String.valueOf(stepMonth);
        this.selectedDay = String.valueOf(day_c);

        getCalendar(Integer.parseInt(viewYear), Integer.parseInt(viewMonth));

        //  获取当前页面中，一号之前有多少空值
        for(int i = 0; i < dayLabels.size(); i++){
            // Counts the leading blank cells, which equal leadingWeekdays, so that position -
            // leadingEmptyCount + 1 gives the day number in getView.
            if(TextUtils.isEmpty(dayLabels.get(i))){
                leadingEmptyCount++;
            }else{
                break;
            }
        }

    }

    /**
     * Appends to dayLabels without clearing it, so each call adds another month's cells. For
     * example, 31 days after 5 blanks give 36 labels, padded to 42, and 30 days after 2 blanks
     * give 32, padded to 35.
     */
    private void fillDays(int year, int month) {
        int i = 0;
        for (i = 0; i < dayCells.length; i++) {
            if (i < leadingWeekdays) {
                dayLabels.add("");
            } else if (i < daysInMonth + leadingWeekdays) {
                String day = String.valueOf(i - leadingWeekdays + 1);
                dayLabels.add("" + (i - leadingWeekdays + 1));

                if (todayYear.equals(String.valueOf(year)) && todayMonth.equals(String.valueOf(month)) && String.valueOf(Integer.parseInt(todayDay)).equals(day)) {
                    todayPosition = i;
                }

                // 设置头部显示的年月及闰月
                setShowYear(String.valueOf(year));
                setShowMonth(String.valueOf(month));
                // The header fields are rewritten for every day cell with the same values; the
                // leap month is blank when the lunar calendar's leapMonth field is 0.
                setLeapMonth(lunarCalendar.leapMonth == 0 ? "" : String.valueOf(lunarCalendar.leapMonth));
            }
        }
        if (dayLabels.size() <= 35) {
            for (int j = dayLabels.size(); j < 35; j++) {
                dayLabels.add("");
            }
        } else {
            for (int j = dayLabels.size(); j < 42; j++) {
                dayLabels.add("");
            }
        }
    }

    public String getAnimalsYear() {
        return animalsYear;
    }

    /**
     * @param year
     * @param month
     * 获取某年某月的日历数据
     */
    public void getCalendar(int year, int month) {
        isLeapyear = calendar.isLeapYear(year);                   //  获取该年是否闰年
        daysInMonth = calendar.getDaysOfMonth(isLeapyear, month); //  获取该年该月有几天
        leadingWeekdays = calendar.getWeekdayOfMonth(year, month);//  获取该年该月第一天是周几
        previousMonthDays = calendar.getDaysOfMonth(isLeapyear, month - 1);//  月份 - 1 获取得到的是上个月的月份
        Log.d("DAY", isLeapyear + " ======  " + daysInMonth + "  ============  " + leadingWeekdays + "  =========   " + previousMonthDays);
        fillDays(year, month);

    }

    @Override
    public int getCount() {
        return dayLabels.size();
    }

    public String getCyclical() {
        return cyclical;
    }

    public String getDateByClickItem(int position) {
        return dayLabels.get(position);
    }

    /**
     * This and getStartPositon are both offset by 7 from the dayLabels indices: with 3 leading
     * blanks and 30 days, the end is 39 and the start is 10.
     */
    public int getEndPosition() {
        return (leadingWeekdays + daysInMonth + 7) - 1;
    }

    @Override
    public Object getItem(int position) {
        return dayLabels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getLeapMonth() {
        return leapMonth;
    }

    /**
     * Zero-pads a one-digit month and stores the padded value back, so "3" becomes "03" from then
     * on.
     */
    public String getShowMonth() {
        if (showMonth.length() == 1)
            showMonth = "0" + showMonth;
        return showMonth;
    }

    public String getShowYear() {
        return showYear;
    }

    public int getStartPositon() {
        return leadingWeekdays + 7;
    }

    private boolean isLeapyear = false; // 是否为闰年

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new cell's tag holds the text view's original colours, so a recycled cell that had
        // today's white text is restored before reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_deit_calendar, null);
            convertView.setTag(((TextView) convertView.findViewById(R.id.tvtext)).getTextColors());
        }

        TextView tvDate = (TextView) convertView.findViewById(R.id.tvtext);
        ImageView imgAppoint = (ImageView) convertView.findViewById(R.id.imgView);
        ImageView imgToday = (ImageView) convertView.findViewById(R.id.imgDateView);
        tvDate.setTextColor((ColorStateList) convertView.getTag());
        imgAppoint.setVisibility(View.GONE);
        imgToday.setVisibility(View.GONE);

        tvDate.setText(String.valueOf(dayLabels.get(position)));

        for (int i = 0; i < markedDays.size(); i++) {

            // Only day numbers are compared, with Integer.valueOf dropping any leading zero: with
            // 2 leading blanks, position 6 is day 5 and is marked for any date whose day part is 5
            // or 05.
            if (Integer.valueOf(markedDays.get(i)) == (position - leadingEmptyCount + 1)) {
                imgAppoint.setVisibility(View.VISIBLE);
            }
        }

        // Today's highlight replaces an appointment marker and turns the text white, but only when
        // the shown month and year are the current ones.
        if(Integer.valueOf(todayDay) == (position - leadingEmptyCount + 1)){
            if(Integer.valueOf(todayMonth).intValue() == Integer.valueOf(viewMonth).intValue() && Integer.valueOf(todayYear).intValue() == Integer.valueOf(viewYear).intValue()){

                tvDate.setTextColor(Color.WHITE);
                imgAppoint.setVisibility(View.GONE);
                imgToday.setVisibility(View.VISIBLE);

            }
        }


        return convertView;
    }

    public void setAnimalsYear(String animalsYear) {
        this.animalsYear = animalsYear;
    }

    // 设置天干地支
    public void setCyclical(String cyclical) {
        this.cyclical = cyclical;
    }

    //设置农历哪一个月
    public void setLeapMonth(String leapMonth) {
        this.leapMonth = leapMonth;
    }

    public void setShowMonth(String sMonth) {
        this.showMonth = sMonth;
    }

    public void setShowYear(String sYear) {
        this.showYear = sYear;
    }
}
