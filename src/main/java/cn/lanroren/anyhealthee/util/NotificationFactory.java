/*
 * Builds and posts one notification; tapping it opens AlarmInfoActivity with the content text.
 * Before Android 8, sound and vibration come from the builder defaults. From Android 8 on, they
 * come from a channel chosen by the sound and vibrate flags.
 */
package cn.lanroren.anyhealthee.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.me.message.AlarmInfoActivity;

/**
 * Posts the reminder and warning notifications. Tapping one shows its text in AlarmInfoActivity.
 */
public class NotificationFactory {

    /**
     * Shows a notification under id (a later one with the same id replaces it), with sound and
     * vibration as asked.
     */
    public static void createNotification(Context context, int id, String title, String subTitle,
                                          String content, boolean sound, boolean vibrate) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // For example, sound true and vibrate false gives DEFAULT_SOUND alone, and both false
        // gives 0.
        int defaults = (sound ? Notification.DEFAULT_SOUND : 0) | (vibrate ? Notification.DEFAULT_VIBRATE : 0);
        // From Android 8 sound and vibration belong to the channel, so each combination has one.
        String channelId = "notify_" + (sound ? "s" : "") + (vibrate ? "v" : "");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(R.string.base_notify_channel), NotificationManager.IMPORTANCE_DEFAULT);
            // A new channel plays the default sound unless it is cleared.
            if (!sound) {
                channel.setSound(null, null);
            }
            channel.enableVibration(vibrate);
            // Creating a channel whose id already exists does not change its sound or vibration,
            // which is why the id encodes both flags, for example notify_sv or notify_.
            manager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setDefaults(defaults);
        if (subTitle != null && subTitle.length() > 0) {
            builder.setSubText(subTitle);
        }
        Intent intent = new Intent(context, AlarmInfoActivity.class);
        intent.putExtra("notifycontent", content);
        // Needed because context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT puts the newest extras into an existing pending intent with the same
        // request code. FLAG_IMMUTABLE exists only from Android 6.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        // Using the notification id as the request code keeps one pending intent, and so one
        // content text, per id.
        builder.setContentIntent(PendingIntent.getActivity(context, id, intent, flags));
        manager.notify(id, builder.build());
    }
}
