/*
 * Fires a reminder by hand and opens its notification. AlarmSet.SetAlarm schedules the alarm, and
 * the shadow AlarmManager hands back its PendingIntent. AlarmRecevicer.onReceive is called
 * directly with that intent rather than waiting for the time. The notification's content intent
 * then builds AlarmInfoActivity, which must show the reminder text.
 */
package cn.lanroren.anyhealthee.me.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.util.AlarmRecevicer;
import cn.lanroren.anyhealthee.util.AlarmSet;

/** A reminder fires, and tapping its notification shows the reminder text in AlarmInfoActivity. */
@RunWith(RobolectricTestRunner.class)
public class AlarmInfoActivityTest {

    @Test
    public void tappingAReminderNotificationShowsItsText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A time 60000 ms ahead keeps the alarm in the future so it is scheduled.
        String soon = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 60000));
        AlarmSet.SetAlarm(app, 12, 4, "饭后服用降压药一片", "O", soon);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // Calling the receiver directly stands in for the alarm going off.
        new AlarmRecevicer().onReceive(app, fired);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under the intent's "ID" extra, falling back to 0 if it is
        // absent.
        Notification notification = shadowOf(manager).getNotification(fired.getIntExtra("ID", 0));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        AlarmInfoActivity info = Robolectric.buildActivity(AlarmInfoActivity.class, open).setup().get();
        assertEquals("饭后服用降压药一片", ((TextView) info.findViewById(R.id.txtTZNR)).getText().toString());
    }
}
