package com.application.yongbao.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.application.yongbao.BuildConfig;
import com.application.yongbao.MainActivity;

import me.pushy.sdk.Pushy;

/**
 * Turns a push message into a notification that opens MainActivity with the pushed url.
 */
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras fall back to defaults. The title falls back to the flavor name, for
        // example "bvg".
        String notificationTitle = intent.getStringExtra("title") != null ? intent.getStringExtra("title") : BuildConfig.FLAVOR;
        String notificationText = intent.getStringExtra("message") != null ? intent.getStringExtra("message") : "No Message!";
        String notificationUrl = intent.getStringExtra("url") != null ? intent.getStringExtra("url") : "";

        // Pass notification data to main activity via extras
        Intent mainActivity = new Intent(context, MainActivity.class);
        // NEW_TASK is required to start an activity from a receiver context. CLEAR_TASK replaces
        // any existing task.
        mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mainActivity.putExtra("notificationUrl", notificationUrl);

        String iconName = "";

        // The icon is looked up by name at runtime. getIdentifier returns 0 if the mipmap does not
        // exist.
        if (BuildConfig.FLAVOR.equals("agila")) {
            iconName = "ic_launcher_ab";
        } else if (BuildConfig.FLAVOR.equals("cambo7")) {
            iconName = "ic_launcher_ca";
        } else {
            iconName = "ic_launcher_bvg";
        }

        // Create a PendingIntent, one per url, to open the main activity when the user taps the notification
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationUrl.hashCode(), mainActivity, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Prepare a notification with content, title and app icon
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, BuildConfig.APPLICATION_ID)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSmallIcon(context.getResources().getIdentifier(iconName, "mipmap", BuildConfig.APPLICATION_ID))
                .setContentTitle(notificationTitle)
                .setContentText(notificationText)
                .setContentIntent(contentIntent);

        // Automatically configure a Notification Channel for devices running Android O+
        Pushy.setNotificationChannel(notification, context);

        // Get an instance of the NotificationManager service
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Build the notification and display it
        notificationManager.notify((int)(Math.random() * 100000), notification.build());
    }
}
