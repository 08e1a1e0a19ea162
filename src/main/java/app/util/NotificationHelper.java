/*
 * Wraps a Context to build and manage notifications. On Android O and later, construction
 * registers two notification channels. getNotificationBuilder returns a builder on the first
 * channel whose tap opens MainActivity_level2. cancelAllNotifications clears posted notifications
 * and deletes both channels. The NotificationManager is looked up lazily and kept in a field.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.norritec.gsensor_debug.MainActivity_level2;
import com.norritec.gsensor_debug.R;

public class NotificationHelper extends ContextWrapper {
    private NotificationManager notificationManager;

    public NotificationHelper(Context context) {
        super(context);

        // create channels only on Android version from O and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // NotificationChannel exists only from API 26, so the same version check must guard
            // any other call to createChannels.
            createChannels();
        }
    }

    private NotificationCompat.Builder buildNotification(String title, String content, int notifyId, String channelID) {
        Intent notificationIntent = new Intent(this, MainActivity_level2.class);
        // The notify id is used as the request code, so builders with different ids get distinct
        // PendingIntents. FLAG_IMMUTABLE keeps the intent from being altered by whoever fires it.
        PendingIntent contentIntent = PendingIntent.getActivity(this, notifyId, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        // Auto-cancel is off, so the notification stays after the user taps it.
        return new NotificationCompat.Builder(getApplicationContext(), channelID)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.icon_notification_gsensor)
                .setColor(getResources().getColor(R.color.notify_bg_blue))
                .setContentIntent(contentIntent)
                .setAutoCancel(false);
    }

    /**
     * Callable only on API 26 or later. The channel ids are fixed strings, and
     * cancelAllNotifications deletes the same ids.
     */
    public void createChannels() {
        // create Channel 1: CHANNEL1_ID
        NotificationChannel channel1 = new NotificationChannel("CHANNEL1_ID", "CHANNEL1_NAME", NotificationManager.IMPORTANCE_DEFAULT);
        channel1.enableLights(true);
        channel1.enableVibration(true);
        channel1.setLightColor(getResources().getColor(R.color.colorPrimary));
        channel1.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        getNotificationManager().createNotificationChannel(channel1);

        // create channel 2
        NotificationChannel channel2 = new NotificationChannel("CHANNEL2_ID", "CHANNEL2_NAME", NotificationManager.IMPORTANCE_DEFAULT);
        channel2.enableLights(true);
        channel2.enableVibration(true);
        channel2.setLightColor(getResources().getColor(R.color.colorPrimary));
        channel2.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        getNotificationManager().createNotificationChannel(channel2);
    }

    public NotificationCompat.Builder getNotificationBuilder(String title, String content) {
        // Uses notify id 1 and the first channel.
        return buildNotification(title, content, 1, "CHANNEL1_ID");
    }

    public NotificationManager getNotificationManager() {
        if (notificationManager == null)
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager;
    }

    public void cancelAllNotifications() {
        // This call also initializes notificationManager, which the next lines read directly, so
        // it must come first.
        getNotificationManager().cancelAll();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.deleteNotificationChannel("CHANNEL1_ID");
            notificationManager.deleteNotificationChannel("CHANNEL2_ID");
        }
    }
}
