/*
 * Schedules and cancels reminder alarms through AlarmManager and holds the preference checks that
 * AlarmRecevicer runs when an alarm fires. SetAlarm packs the reminder into a broadcast whose
 * request code is a hash of id and text, and RemoveAlarm reuses that code to cancel it. One-time
 * rules get a single alarm. Every other rule repeats daily from the time getNextAlarmTime finds,
 * and the receiver skips the days that are not chosen.
 */
package cn.lanroren.anyhealthee.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFStringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 该类主要负责设置闹钟和取消闹钟工作
 **/
public class AlarmSet {

    public static void RemoveAlarm(Context context, int id) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction("cn.lanroren.anyhealthee.alarm");
        // Android ignores extras when it matches PendingIntents, so this action plus the request
        // code built in SetAlarm is enough to cancel.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    //该方法是开启闹钟的方法
    public static void SetAlarm(Context context, int txid, int tixingLeiXing, String content, String field, String time) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        String alarmType = "";
        Calendar now = Calendar.getInstance();
        // With the same request code, FLAG_UPDATE_CURRENT makes a repeat call for a reminder
        // update its PendingIntent instead of adding a second one.
        int id = SFStringUtil.GetHashCode(txid + content);
        Intent intent = new Intent();
        intent.setAction("cn.lanroren.anyhealthee.alarm");
        intent.putExtra("TXID", txid);
        intent.putExtra("ID", id);
        // Codes 2 to 8 map to a type label sent as STXLX; any other code sends an empty label.
        if (tixingLeiXing == 2)
            alarmType = "目标";
        else if (tixingLeiXing == 3)
            alarmType = "测量";
        else if (tixingLeiXing == 4)
            alarmType = "服药";
        else if (tixingLeiXing == 5)
            alarmType = "复诊";
        else if (tixingLeiXing == 6)
            alarmType = "运动";
        else if (tixingLeiXing == 7)
            alarmType = "饮食";
        else if (tixingLeiXing == 8)
            alarmType = "其他";
        intent.putExtra("TXLX", tixingLeiXing);//提醒类型
        intent.putExtra("STXLX", alarmType);//提醒类型文字
        intent.putExtra("TXNR", content);//提醒内容
        intent.putExtra("FIELD", field);//重复规则
        intent.putExtra("TXSJ", time);//提醒时间
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar c = (Calendar) now.clone();
        c.setTime(SFDateUtil.getDateByFormat(time, "yyyy-MM-dd HH:mm:ss"));
        if (field.indexOf("O") != -1) {//设置一次性闹钟提醒
            // A one-time reminder whose time is not after now is not scheduled at all.
            if (now.before(c)) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
            }
        } else {
            // Daily, weekly and monthly rules all use a one-day interval, and the receiver checks
            // the day flags. A start time that is already past is replaced by the next match.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, now.before(c) ? c.getTimeInMillis() : getNextAlarmTime(c, field), 86400000L, pendingIntent);
        }
    }

    //计算下次该触发闹钟的时间点
    private static long getNextAlarmTime(Calendar timerCal, String field) {
        // Days are compared with the current clock. timerCal gives only the hour and minute.
        long now = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, timerCal.get(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, timerCal.get(Calendar.MINUTE));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long next = 0L;
        if (field.indexOf("W") != -1) {
            int[] week = parseDayIndexes(field);
            for (int i = 0; i < week.length; i++) {
                // Setting DAY_OF_WEEK moves c within the current week, so a day already past gets
                // 604800000 ms (seven days) added. Example: at Wednesday 10:00 with time 08:00 and
                // flags Monday and Friday, Monday becomes next Monday, Friday stays this week, and
                // the minimum picks Friday.
                c.set(Calendar.DAY_OF_WEEK, week[i]);
                long tmp = c.getTimeInMillis();
                if (tmp <= now)
                    tmp = tmp + 604800000L;
                next = 0L == next ? tmp : Math.min(tmp, next);
            }

        }
        if (field.indexOf("M") != -1) {
            int[] month = parseDayIndexes(field);
            for (int j = 0; j < month.length; j++) {
                c.set(Calendar.DAY_OF_MONTH, month[j]);
                long tmp = c.getTimeInMillis();
                boolean monthAfter = false;
                if (tmp <= now) {
                    // A day that has passed this month moves one month forward. The month is
                    // stepped back afterwards so the next index is still placed in the current
                    // month.
                    c.add(Calendar.MONTH, 1);
                    tmp = c.getTimeInMillis();
                    monthAfter = true;
                }
                if (monthAfter)
                    c.add(Calendar.MONTH, -1);
                next = 0L == next ? tmp : Math.min(tmp, next);
            }
        }
        // Reached when the rule has neither W nor M, or flags no day. c then still holds today's
        // date, because the weekly loop changes it only when it runs.
        if (0L == next) {
            // 每日规则：今天的提醒时间已过则顺延一天
            next = c.getTimeInMillis();
            if (next <= now)
                next = next + 86400000L;
        }
        return next;
    }

    //提取周或月规则中被选中的天的序号（规则字符串中值为'1'的位置）
    private static int[] parseDayIndexes(String field) {
        List<Integer> list = new ArrayList<>();
        // Index 0 is the rule letter, so the scan starts at 1 and each index equals a DAY_OF_WEEK
        // or DAY_OF_MONTH value. With no 1 flags the array is empty.
        for (int i = 1; i < field.length(); i++) {
            if (field.charAt(i) == '1') {
                list.add(i);
            }
        }
        int[] iArr = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            iArr[i] = list.get(i).intValue();
        }
        return iArr;
    }

    //是否发送铃声和震动
    public static boolean[] getAlarmType(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("SFAnyhealthEE", context.MODE_PRIVATE);
        // Element 0 is the bell and element 1 is vibration; a missing key counts as enabled.
        boolean[] flag = new boolean[]{true, true};
        //bell 铃声，virbration 震动
        if (!preferences.contains("receive_bell"))
            flag[0] = true;
        else
            flag[0] = preferences.getBoolean("receive_bell", true);
        if (!preferences.contains("receive_virbration"))
            flag[1] = true;
        else
            flag[1] = preferences.getBoolean("receive_virbration", true);
        return flag;
    }

    //勿扰消息设置
    public static boolean shouldAlarm(Context context, Calendar c) {
        boolean flag = true;
        SharedPreferences preferences = context.getSharedPreferences("SFAnyhealthEE", context.MODE_PRIVATE);
        // Notifications are off only when receive_switch is stored as false; an absent key allows
        // them.
        if (!preferences.contains("receive_switch") || preferences.getBoolean("receive_switch", true)) {
            if (preferences.contains("disturb_switch") && preferences.getBoolean("disturb_switch", true)) {
                Calendar curTime = Calendar.getInstance();
                int curTimeDif = SFDateUtil.getMinutes(c);
                int start = SFDateUtil.getMinutesByTime(preferences.getString("disturb_start", "00:00"));
                int end = SFDateUtil.getMinutesByTime(preferences.getString("disturb_end", "23:59"));
                // Example with start 1320 and end 420: start is not below end, so values 1400 and
                // 300 are blocked while 600 passes. When start is below end, only the closed range
                // from start to end is blocked.
                if (start < end) {
                    if (curTimeDif >= start && curTimeDif <= end)
                        flag = false;
                } else {
                    // 勿扰时段跨越午夜
                    if ((curTimeDif >= start && curTimeDif <= 24 * 60) || (curTimeDif >= -0 && curTimeDif <= end))
                        flag = false;
                }
            }
        } else
            flag = false;
        return flag;
    }
}
