package cn.lanroren.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date and time helpers. Date strings are "yyyy-MM-dd", optionally followed by " HH:mm" or
 * " HH:mm:ss", unless a format is passed.
 */
public class SFDateUtil {

    private static final String[] FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
    private static final long DAY_MILLIS = 24L * 3600 * 1000;

    /** Formats a date; "" for null. */
    public static String getStringByFormat(Date date, String format) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(format).format(date);
    }

    /** Parses a date with the given format; null when the text does not match. */
    public static Date getDateByFormat(String strDate, String format) {
        if (strDate == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(format).parse(strDate);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Full years from a "yyyy-MM-dd" birthday to today; 0 when it cannot be read. */
    public static int getAge(String birthday) {
        Date date = parse(birthday);
        if (date == null) {
            return 0;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(date);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age < 0 ? 0 : age;
    }

    /** Seconds since 1970 formatted with the given format. */
    public static String SecondsToTime(int seconds, String format) {
        return getStringByFormat(new Date(seconds * 1000L), format);
    }

    /** A duration in seconds as "HH:mm:ss", e.g. 3725 gives "01:02:05". */
    public static String secToTime(int seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /** A pace in seconds per kilometre as minutes and seconds, e.g. 330 gives 5'30". */
    public static String formatMinAndSec(int seconds) {
        return String.format("%d'%02d\"", seconds / 60, seconds % 60);
    }

    /** A duration in seconds as "mm:ss", or "H:mm:ss" from one hour on. */
    public static String formatTime(int seconds) {
        if (seconds < 3600) {
            return String.format("%02d:%02d", seconds / 60, seconds % 60);
        }
        return String.format("%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * A time stamp as a short name: "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" this
     * year, else "yyyy-MM-dd". Text that is no date comes back unchanged.
     */
    public static String ToDateName(String dateTime) {
        Date date = parse(dateTime);
        if (date == null) {
            return dateTime;
        }
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        int days = daysBetween(date, today.getTime());
        if (days == 0) {
            return getStringByFormat(date, "HH:mm");
        } else if (days == 1) {
            return "昨天 " + getStringByFormat(date, "HH:mm");
        } else if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return getStringByFormat(date, "MM-dd HH:mm");
        }
        return getStringByFormat(date, "yyyy-MM-dd");
    }

    /** "2017-3-5" to "2017-03-05"; text that is no date comes back unchanged. */
    public static String DateTimeFormat(String date) {
        Date d = getDateByFormat(date, "yyyy-M-d");
        return d == null ? date : getStringByFormat(d, "yyyy-MM-dd");
    }

    /** "9:5" to "09:05"; text that is no time comes back unchanged. */
    public static String dateTimeFormat(String time) {
        Date d = getDateByFormat(time, "H:m");
        return d == null ? time : getStringByFormat(d, "HH:mm");
    }

    /** Milliseconds since 1970 as "yyyy-MM-dd HH:mm:ss". */
    public static String getTimeFrom(long millis) {
        return getStringByFormat(new Date(millis), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Compares two date strings: 1 when date2 is later than date1, -1 when earlier, 0 when equal.
     * Strings that are no dates are compared as text.
     */
    public static int dateCompare(String date1, String date2) {
        Date d1 = parse(date1);
        Date d2 = parse(date2);
        int result;
        if (d1 != null && d2 != null) {
            result = d2.compareTo(d1);
        } else {
            result = String.valueOf(date2).compareTo(String.valueOf(date1));
        }
        return result > 0 ? 1 : (result < 0 ? -1 : 0);
    }

    /** Calendar days from date1 to date2, negative when date2 is earlier; 0 if either is no date. */
    public static int daysBetween(String date1, String date2) {
        Date d1 = parse(date1);
        Date d2 = parse(date2);
        if (d1 == null || d2 == null) {
            return 0;
        }
        return daysBetween(d1, d2);
    }

    /** Calendar days from the date to today, negative for a future date; 0 if it is no date. */
    public static int daysBetweenNow(String date) {
        Date d = parse(date);
        if (d == null) {
            return 0;
        }
        return daysBetween(d, new Date());
    }

    /** Whether the date, read with the format, is today. */
    public static boolean isToday(String date, String format) {
        Date d = getDateByFormat(date, format);
        return d != null && getStringByFormat(d, "yyyyMMdd").equals(
                getStringByFormat(new Date(), "yyyyMMdd"));
    }

    /** Whether now, at the precision of the format, is later than the date. */
    public static boolean isAfter(String date, String format) {
        Date d = getDateByFormat(date, format);
        Date now = nowIn(format);
        return d != null && now != null && now.after(d);
    }

    /** Whether now, at the precision of the format, is earlier than the date. */
    public static boolean isBefore(String date, String format) {
        Date d = getDateByFormat(date, format);
        Date now = nowIn(format);
        return d != null && now != null && now.before(d);
    }

    /** Minute of the day of the calendar's time, e.g. 07:30 gives 450. */
    public static int getMinutes(Calendar calendar) {
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    /** Minute of the day of "HH:mm", e.g. "22:00" gives 1320. */
    public static int getMinutesByTime(String time) {
        String[] parts = time.trim().split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }

    private static Date nowIn(String format) {
        return getDateByFormat(getStringByFormat(new Date(), format), format);
    }

    private static Date parse(String text) {
        if (text == null) {
            return null;
        }
        for (String format : FORMATS) {
            Date d = getDateByFormat(text.trim(), format);
            if (d != null) {
                return d;
            }
        }
        return null;
    }

    private static int daysBetween(Date from, Date to) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(getDateByFormat(getStringByFormat(from, "yyyy-MM-dd"), "yyyy-MM-dd"));
        Calendar c2 = Calendar.getInstance();
        c2.setTime(getDateByFormat(getStringByFormat(to, "yyyy-MM-dd"), "yyyy-MM-dd"));
        long diff = (c2.getTimeInMillis() + c2.get(Calendar.DST_OFFSET))
                - (c1.getTimeInMillis() + c1.get(Calendar.DST_OFFSET));
        return (int) Math.round(diff / (double) DAY_MILLIS);
    }
}
