/*
 * Tests reminders from the add form through to the notification. The first test saves a weekly
 * reminder for today, passes the form's result back to the list by hand, reads the list's nested
 * rows, then fires the scheduled alarm and reads the posted notification. The other tests check
 * that the form survives leaving and returning, that a daily time already past today is scheduled
 * in the future, that invalid input is not saved, and that the receiver posts nothing on an off
 * day or in quiet hours. Saved reminders are counted on the server with method 2131.
 */
package cn.lanroren.anyhealthee.me.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.testing.StandIn;
import cn.lanroren.anyhealthee.util.AlarmRecevicer;
import cn.lanroren.anyhealthee.util.AlarmSet;

/** A weekly reminder is saved, listed, set on the phone and notifies on its day. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandIn.restart();
        StandIn.login();
    }

    @Test
    public void addWeeklyReminderListsItSetsTheAlarmAndNotifies() throws Exception {
        final AlarmSettingActivity list = Robolectric.buildActivity(AlarmSettingActivity.class,
                new Intent(app, AlarmSettingActivity.class)).setup().get();
        final ListView groups = (ListView) list.findViewById(R.id.lvNotifi);
        // The add form is opened for result. Its intent is kept so the result can be passed back
        // to the list.
        list.findViewById(R.id.imgOpe).performClick();
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        final AlarmAddActivity add = Robolectric.buildActivity(AlarmAddActivity.class, open).setup().get();

        ((EditText) add.findViewById(R.id.etTXNR)).setText("散步半小时");
        add.findViewById(R.id.rb_week).performClick();
        GridView days = (GridView) add.findViewById(R.id.gvDay);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. For example, Wednesday is 4, which
        // gives grid position 3.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;   // grid starts on Sunday
        // The grid has not been laid out, so the item view comes from the adapter for the click.
        days.performItemClick(days.getAdapter().getView(today, null, days), today, 0);
        add.findViewById(R.id.imgOpe).performClick();
        StandIn.until(() -> add.isFinishing());

        Intent result = shadowOf(add).getResultIntent();
        // Robolectric does not deliver results between activities on its own, so the add form's
        // result is given to the list here.
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, result);
        StandIn.until(() -> groups.getAdapter().getCount() == 1);
        // Both the group list and its nested list are read through their adapters with no
        // convertView, so neither needs to be laid out.
        View group = groups.getAdapter().getView(0, null, groups);
        ListView items = (ListView) group.findViewById(R.id.lvNotification);
        View row = items.getAdapter().getView(0, null, items);
        assertEquals("散步半小时", ((TextView) row.findViewById(R.id.txtTXNR)).getText().toString());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The weekly reminder is expected to repeat every 86,400,000 ms, which is 24 hours.
        assertEquals(86400000L, alarm.interval);
        // Sends the alarm's PendingIntent, then idles the looper so the receiver runs and posts
        // its notification.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("运动", shadowOf(n).getContentTitle().toString());
        assertEquals("散步半小时", shadowOf(n).getContentText().toString());
    }

    /** The new-reminder form with "weekly" chosen survives leaving the screen and coming back, and still saves. */
    @Test
    public void newWeeklyReminderFormSurvivesLeavingAndComingBack() throws Exception {
        ActivityController<AlarmAddActivity> controller = Robolectric.buildActivity(AlarmAddActivity.class,
                new Intent(app, AlarmAddActivity.class)).setup();
        final AlarmAddActivity add = controller.get();
        ((EditText) add.findViewById(R.id.etTXNR)).setText("散步半小时");
        add.findViewById(R.id.rb_week).performClick();
        // The same instance goes through pause, stop, restart, start and resume without being
        // recreated. The form must still save after this cycle.
        controller.pause().stop().restart().start().resume();

        add.findViewById(R.id.imgOpe).performClick();
        StandIn.until(() -> add.isFinishing());
        assertEquals(1, StandIn.call("method=2131&guid=" + add.getGUID()).json().getJSONArray("Value").length());
    }

    /** A daily reminder whose time has passed today is set for its next time, not for at once. */
    @Test
    public void dailyReminderPastItsTimeIsSetForItsNextTime() {
        long now = System.currentTimeMillis();
        // One hour before now, in the local time format. The assertion allows anything after now
        // and up to one day ahead. For example, at 10:00 the time 09:00 should be scheduled for
        // 09:00 tomorrow, 23 hours ahead.
        String earlier = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now - 3600000L));
        AlarmSet.SetAlarm(app, 12, 6, "散步半小时", "D", earlier);
        long at = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().triggerAtTime;
        assertTrue(at > now && at <= now + 86400000L);
    }

    @Test
    public void emptyContentOrPastDateIsNotSaved() throws Exception {
        AlarmAddActivity add = Robolectric.buildActivity(AlarmAddActivity.class,
                new Intent(app, AlarmAddActivity.class)).setup().get();
        add.findViewById(R.id.imgOpe).performClick();
        assertEquals(app.getString(R.string.Notification_Content_Empty), ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.etTXNR)).setText("量血压");
        ((TextView) add.findViewById(R.id.txtBeginDate)).setText("2000-01-01");
        add.findViewById(R.id.imgOpe).performClick();
        assertEquals(app.getString(R.string.Notification_Alarm_Error), ShadowToast.getTextOfLatestToast());
        assertTrue(!add.isFinishing());
        // Neither rejected attempt reached the server.
        assertEquals(0, StandIn.call("method=2131&guid=" + add.getGUID()).json().getJSONArray("Value").length());
    }

    @Test
    public void receiverKeepsQuietOffDaysAndQuietHours() {
        Intent fire = new Intent("cn.lanroren.anyhealthee.alarm").putExtra("ID", 7).putExtra("STXLX", "服药")
                .putExtra("TXNR", "吃药").putExtra("TXSJ", "2020-01-01 12:00:00");
        // Starts with "W" and seven flags. Flag positions match DAY_OF_WEEK, so on a Monday (2)
        // the string becomes "W1011111", leaving today as the only off day.
        StringBuilder offDays = new StringBuilder("W1111111");
        offDays.setCharAt(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), '0');
        // The first fire happens on an off day.
        new AlarmRecevicer().onReceive(app, fire.putExtra("FIELD", offDays.toString()));

        // Quiet hours from 11:00 to 13:00 are switched on before the second, daily fire. The
        // intent's time is 12:00.
        app.getSharedPreferences("SFAnyhealthEE", 0).edit().putBoolean("disturb_switch", true)
                .putString("disturb_start", "11:00").putString("disturb_end", "13:00").commit();
        // The same intent is reused. putExtra replaces FIELD, so this fire is daily.
        new AlarmRecevicer().onReceive(app, fire.putExtra("FIELD", "D"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Zero notifications shows that neither fire notified.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
