/*
 * Receives alarm broadcasts scheduled by AlarmSet.SetAlarm and raises a notification when
 * AlarmSet.shouldAlarm allows it. Weekly and monthly alarms fire every day, so the rule in FIELD
 * decides here whether today is a chosen day.
 */
package cn.lanroren.anyhealthee.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.lanroren.base.util.SFDateUtil;

import java.util.Calendar;

/**
 * 该类主要负责接收闹钟广播并发送提醒通知
 **/
public class AlarmRecevicer extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String field = intent.getStringExtra("FIELD");//判断闹钟的规则，包括每周、月、天
        int txid = intent.getIntExtra("TXID", 0);
        int id = intent.getIntExtra("ID", 0);
        // 获取当前时间
        Calendar curTime = Calendar.getInstance();
        // 获取提醒时间
        Calendar notifyTime = Calendar.getInstance();
        // TXSJ must parse with the pattern yyyy-MM-dd HH:mm:ss; this is the time handed to the
        // do-not-disturb check.
        notifyTime.setTime(SFDateUtil.getDateByFormat(intent.getStringExtra("TXSJ"), "yyyy-MM-dd HH:mm:ss"));
        // 是否打开通知权限，勿扰时间内不可以发送通知
        if (AlarmSet.shouldAlarm(context, notifyTime) == false)
            return;
        // 获取通知类型（铃声、震动器）
        boolean[] alarmType = AlarmSet.getAlarmType(context);
        // O一次性提醒，D每天提醒，W每周提醒，其余按月提醒
        if (field.indexOf("O") != -1 || field.indexOf("D") != -1) {
            NotificationFactory.createNotification(context, id, intent.getStringExtra("STXLX"), "", intent.getStringExtra("TXNR"), alarmType[0], alarmType[1]);
        } else if (field.indexOf("W") != -1) {
            // FIELD holds the rule letter at index 0 and one flag per day after it. DAY_OF_WEEK
            // runs from 1 for Sunday to 7 for Saturday, so W0100000 notifies only on Mondays.
            int today = curTime.get(Calendar.DAY_OF_WEEK);
            for (int i = 1; i <= 7; i++) {
                if (field.charAt(i) == '1' && today == i) {
                    NotificationFactory.createNotification(context, id, intent.getStringExtra("STXLX"), "", intent.getStringExtra("TXNR"), alarmType[0], alarmType[1]);
                    break;
                }
            }
        } else {
            // Here index i is the day of the month, so a 1 at index 15 notifies only on the 15th.
            int today = curTime.get(Calendar.DAY_OF_MONTH);
            for (int i = 1; i <= 31; i++) {
                if (field.charAt(i) == '1' && today == i) {
                    NotificationFactory.createNotification(context, id, intent.getStringExtra("STXLX"), "", intent.getStringExtra("TXNR"), alarmType[0], alarmType[1]);
                    break;
                }
            }
        }
    }
}
