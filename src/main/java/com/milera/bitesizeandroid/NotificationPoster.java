package com.milera.bitesizeandroid;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class NotificationPoster
{
    /**
     * Default name of the notification icon drawable, used when none is configured in meta-data.
     */
    private static String iconName = "icon";

    /**
     * Get the icon name that has been configured in meta-data.
     * <meta-data
     *     android:name="com.milera.notificationposter.icon"
     *     android:value="@drawable/icon"/> <!-- where icon is the name of the drawable in app folder -->
     */
    static String getNotificationIconName(Context context) {
        // Any failure, including missing meta-data, falls back to the default icon name.
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            String confIconName = bundle.getString("com.milera.notificationposter.icon");
            return confIconName != null ? confIconName : iconName;

        } catch (Exception e) {
            Log.e("NotificationPoster", "You should define a notification icon name using meta-data key=com.milera.notificationposter.icon");
        }

        return iconName;
    }

    /**
     * Post a notification in bar
     *
     * @param context calling context
     * @param id unique id of the notification to avoid confusion
     * @param title Notification title
     * @param message Notification message
     * @param metadata data passed to the app when it is launched from the notification
     * @param badgeNumber number shown on the notification
     */

    public static void postNotification(Context context, int id, String title, String message, String metadata, int badgeNumber)
    {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // getIdentifier returns 0 when no drawable has that name.
        int iconId = context.getResources().getIdentifier(getNotificationIconName(context), "drawable", context.getPackageName());

        NotificationCompat.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Must match the channel ID created in
            // LocalNotificationService.createNotificationChannel.
            String CHANNEL_ID = "retention_note_channel";
            builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        builder.setSmallIcon(iconId);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setContentIntent(createIntentForLaunchingApp(context, id, metadata));
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        builder.setNumber(badgeNumber);

        Notification notification = builder.build();

        nm.notify(id, notification);
    }

    static PendingIntent createIntentForLaunchingApp(Context context, int id, String metadata) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        // Without metadata the extra is left off, so BitesizeActivity records no notification
        // launch.
        if(metadata != null && !metadata.isEmpty()) {
            launchIntent.putExtra("NotificationMetadata", metadata);
        }

        // Using id as request code keeps launch intents for different notifications apart.
        // FLAG_UPDATE_CURRENT gives an existing PendingIntent with the same code and target this
        // post's extras, so a repeated id opens the game with its new metadata.
        return PendingIntent.getActivity(
                context,
                id,
                launchIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
