/*
 * Lays out one month for a check-in calendar as a 42-cell grid, six weeks of seven days. It marks
 * days that have a recorded punch and highlights today. The main constructor first records today's
 * date through the no-argument constructor. It then resolves the month to show from a base month
 * plus an offset, gets the month's length, its first weekday and the previous month's length from
 * SpecialCalendar, and fills the labels with getCalendar. getView grays cells outside the month
 * and converts each cell position back into a day of the month to place the punch marker or
 * today's marker.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.util.LunarCalendar;
import cn.lanroren.anyhealthee.util.SpecialCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PunchCardCalendarAdapter extends BaseAdapter {
    private boolean leapYear = false;           // 是否为闰年
    private int daysInMonth = 0;                // 某月的天数
    private int startWeekday = 0;               // 某月第一天为星期几

    private List<String> dayLabels = new ArrayList<>();  //天数
    /**
     * Day-of-month strings cut from the third dash-separated field of each input date; getView
     * compares them numerically.
     */
    private List<String> punchDays = new ArrayList<String>();  // 是否是打卡的那天
    private SpecialCalendar specialCalendar = null;
    private LunarCalendar lunarCalendar = null;
    private Context context;
    private String showYear = "";               // 用于在头部显示的年份
    private String showMonth = "";              // 用于在头部显示的月份
    private String leapMonth = "";              // 闰哪一个月
    private String cyclical = "";               // 天干地支

    private int currentYear;
    private int currentMonth;
    private int currentDay;
    private int month;
    private int year;
    /**
     * Count of leading cells from the previous month. getCalendar leaves it equal to startWeekday,
     * and getView subtracts it to turn a cell position into a day number.
     */
    private int prefixCount = 0;

    /**
     * Sized for six rows of seven cells, enough for any month's days plus its leading offset; true
     * marks cells of the shown month.
     */
    private boolean[] currentMonthFlags = new boolean[42];//是否为当前月信息
    private int prevMonthDays = 0;                        //上一个月有几天

    public PunchCardCalendarAdapter(Context context, int theCurrentMonth, int theCurrentYear, int selectCalendarPosition, List<String> selStr) {
        // Must run first, so that currentYear, currentMonth and currentDay hold today's date
        // before getView compares against them.
        this();
        this.context = context;
        specialCalendar = new SpecialCalendar();
        lunarCalendar = new LunarCalendar();

        for (int iDate = 0; iDate < selStr.size(); iDate++) {
            String strSFSJ = selStr.get(iDate);
            // E.g. "x-y-07" contributes "07". An entry with fewer than three dash-separated parts
            // throws here.
            String strDate = strSFSJ.split("-")[2];
            punchDays.add(strDate);
        }

        // selectCalendarPosition is a month offset and may be negative. E.g. base 11 with offset 3
        // gives 14, which becomes month 2 of the next year. Offset 13 gives 24, which is exact
        // multiple of 12, so it becomes month 12 of the next year rather than month 0.
        month = theCurrentMonth + selectCalendarPosition;
        if (month > 0) {
            if ((month % 12) == 0) {
                year = theCurrentYear + month / 12 - 1;
                month = 12;
            } else {
                year = theCurrentYear + month / 12;
                month = month % 12;
            }
        } else {
            // Zero or negative totals count back from the base year: 0 gives month 12 of the
            // previous year, -3 gives month 9 of the previous year, and -12 gives month 12 two
            // years back.
            year = +theCurrentYear - 1 + month / 12;
            month = month % 12 + 12;
        }

        int stepYear = year;
        int stepMonth = month;

        leapYear = specialCalendar.isLeapYear(stepYear);            //是否为闰年
        // leapYear matters here only for February's length.
        daysInMonth = specialCalendar.getDaysOfMonth(leapYear, stepMonth);//本月有多少天
        startWeekday = specialCalendar.getWeekdayOfMonth(stepYear, stepMonth);//本月第一天是星期几

        //上个月有多少天
        if (stepMonth == 1) {
            // For January the previous month is December of the prior year, so that year's leap
            // status is passed.
            prevMonthDays = specialCalendar.getDaysOfMonth(specialCalendar.isLeapYear(stepYear - 1), 12);
        } else {
            prevMonthDays = specialCalendar.getDaysOfMonth(leapYear, stepMonth - 1);
        }

        // Must run after daysInMonth, startWeekday and prevMonthDays are set, since it reads all
        // three.
        getCalendar();
    }

    /**
     * 得到当前的日期
     */
    public PunchCardCalendarAdapter() {
        Calendar calendar = Calendar.getInstance(); //获取日历的实例
        //根据此日历取得相应年月日数据
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives the 1–12 month used elsewhere in this
        // class.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    //年
    private void setShowYear(String year) {
        this.showYear = year;
    }

    private void setShowMonth(String month) {
        this.showMonth = month;
    }

    private void setLeapMonth(String leapMonth) {
        this.leapMonth = leapMonth;
    }

    public void setCyclical(String cyclical) {
        this.cyclical = cyclical;
    }

    // fills the 42 grid cells with the trailing days of the previous month, this month and the next month
    private void getCalendar() {
        // Trace: with startWeekday 3, 30 days and a 31-day previous month, cells 0–2 read 29, 30,
        // 31. Cells 3–32 read 1 to 30, and cells 33–41 read 1 to 9.
        for (int i = 0; i < 42; i++) {
            if (i < startWeekday) { // 前一个月
                dayLabels.add((prevMonthDays - (startWeekday - i - 1)) + "");
                currentMonthFlags[i] = false;
                prefixCount++;
            } else if (i < daysInMonth + startWeekday) { // 本月
                dayLabels.add((i - startWeekday + 1) + "");
                currentMonthFlags[i] = true;
                setShowYear(String.valueOf(year));
                setShowMonth(String.valueOf(month));
                // The lunar leap month becomes an empty string when lunarCalendar reports 0.
                setLeapMonth(lunarCalendar.leapMonth == 0 ? "" : String.valueOf(lunarCalendar.leapMonth));
            } else { // 下一个月
                currentMonthFlags[i] = false;
                dayLabels.add(i - (daysInMonth + startWeekday - 1) + "");
            }
        }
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
     * Index of the shown month's last cell, e.g. 3 + 30 - 1 = 32 for the trace in getCalendar.
     */
    public int getEndPosition() {
        return (startWeekday + daysInMonth - 1);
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

    public String getShowMonth() {
        // Pads single digits to two, e.g. "3" becomes "03", and stores the padded value so later
        // calls return it unchanged.
        if (showMonth.length() == 1) {
            showMonth = "0" + showMonth;
        }
        return showMonth;
    }

    public String getShowYear() {
        return showYear;
    }

    public int getStartPositon() {
        return startWeekday;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_deit_calendar, null);
        }
        TextView cellView = (TextView) convertView.findViewById(R.id.tvtext);
        ImageView imgView = (ImageView) convertView.findViewById(R.id.imgView);
        ImageView imgDateView = (ImageView) convertView.findViewById(R.id.imgDateView);

        cellView.setText(String.valueOf(dayLabels.get(position)));
        // Cells outside the shown month are drawn gray, and days of the month black.
        cellView.setTextColor(ContextCompat.getColor(context, currentMonthFlags[position] ? R.color.font_Black : R.color.font_Gray));

        // Both markers are hidden first, because a recycled cell may still show the ones set for
        // another position.
        imgView.setVisibility(View.GONE);
        imgDateView.setVisibility(View.GONE);
        for (int iIndex = 0; iIndex < punchDays.size(); iIndex++) {
            // position - prefixCount + 1 is at most 0 for leading cells and above daysInMonth for
            // trailing ones, so only in-month cells can match a listed day. A non-numeric day
            // string throws NumberFormatException.
            if (Integer.valueOf(punchDays.get(iIndex)) == position - prefixCount + 1) {
                imgView.setVisibility(View.VISIBLE);
            }
        }

        // Today's cell wins over the punch marker, and only when the shown year and month are the
        // current ones.
        if (year == currentYear && month == currentMonth && currentDay == position - prefixCount + 1) {
            cellView.setTextColor(Color.WHITE);
            imgView.setVisibility(View.GONE);
            imgDateView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public boolean isLeapyear() {
        return leapYear;
    }
}
