package cn.lanroren.anyhealthee.util;

/**
 * Chinese calendar data shown with the month grids. Only the leap month is read; no caller
 * converts a date, so it stays 0 (no leap month).
 */
public class LunarCalendar {
    public int leapMonth = 0;
}
