/*
 * Schedules, cancels and reports local notifications for an activity. createLocalNotification sets
 * a one-shot alarm that later starts LocalNotificationPosterService and records the alarm's
 * request code in the private "LocalNotifications" preferences. cancelAllLocalNotifications
 * removes the notifications on screen, reads that record back to rebuild and cancel each pending
 * alarm, then clears the record. The received-notification getters read state that
 * BitesizeActivity writes into the LocalNotificationServiceHelper singleton.
 */
package com.milera.bitesizeandroid;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotificationService {

    private final static String LOG_TAG = "LocalNoteService";
    private Activity _activity;

    public LocalNotificationService(Activity activity) {
        _activity = activity;
    }

    /**
     * Runs only on Android 8.0 and later, where notifications need a channel; the id must match
     * the one NotificationPoster posts to.
     */
    public void createNotificationChannel(String channelName, String description) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "retention_note_channel";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);

            NotificationManager notificationManager =  _activity.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void cancelAllLocalNotifications() {
        Log.d(LOG_TAG, "Clearing notifications");

        NotificationManager notificationManager =
                (NotificationManager) _activity.getSystemService(Context.NOTIFICATION_SERVICE);

        AlarmManager alarmManager = (AlarmManager) _activity.getSystemService(Context.ALARM_SERVICE);

        //cancel all displayed
        notificationManager.cancelAll();

        //cancel all pending
        SharedPreferences sharedPreferences = _activity.getSharedPreferences("LocalNotifications",Context.MODE_PRIVATE);
        String arrayJsonStr = sharedPreferences.getString("intentArray", "");

        // Nothing was scheduled, or the record was already cleared, so only the displayed
        // notifications are removed.
        if (arrayJsonStr.isEmpty()) return;

        JSONObject jsonObjectMain;
        try {
            // Stored text that doesn't parse is treated as an empty record, so no pending alarm is
            // cancelled.
            jsonObjectMain = new JSONObject(arrayJsonStr);
        } catch (JSONException e) {
            jsonObjectMain = new JSONObject();
            e.printStackTrace();
        }

        JSONArray jsonArrayInner = jsonObjectMain.optJSONArray("intentArray");

        if (jsonArrayInner == null ) {
            // accumulate() stores a single entry as a plain object, not an array; with neither,
            // there is no alarm to cancel
            JSONObject singleEntry = jsonObjectMain.optJSONObject("intentArray");
            jsonArrayInner = singleEntry == null ? new JSONArray() : new JSONArray().put(singleEntry);
        }

        for (int i = 0; i < jsonArrayInner.length(); i++) {
            int requestCode = jsonArrayInner.optJSONObject(i).optInt("requestCode");
            String message = jsonArrayInner.optJSONObject(i).optString("message");
            String title = jsonArrayInner.optJSONObject(i).optString("title");

            Intent notificationIntent = new Intent(_activity.getApplicationContext(), LocalNotificationPosterService.class);
            notificationIntent.putExtra("Title", title);
            notificationIntent.putExtra("Message", requestCode);
            notificationIntent.putExtra("ID", message);

            // Cancelling matches the scheduled PendingIntent by request code and target class;
            // extras are not compared, so only the stored request code has to agree.
            PendingIntent alarmIntent = PendingIntent.getService(_activity.getApplicationContext(), requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            alarmManager.cancel(alarmIntent);
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    public void createLocalNotification(int id, int delaySeconds, String message, String icon, String title, String metadata) throws Exception {
        Log.d(LOG_TAG, "Creating notification");

        // Time is kept in whole seconds. For example, a clock of 1,000,000,000,000 ms and a delay
        // of 60 give 1,000,000,060, and the alarm below fires at 1,000,000,060,000 ms.
        int time = (int) (System.currentTimeMillis() / 1000) + delaySeconds;
        Context context = _activity.getApplicationContext();

        // Mixing the fire time with the message hash gives each scheduled notification its own
        // request code, so a new alarm does not overwrite an earlier PendingIntent through
        // FLAG_UPDATE_CURRENT; the id argument plays no part in it.
        int intentCode = time ^ message.hashCode(); // unique requestCode

        Intent notificationIntent = new Intent(context, LocalNotificationPosterService.class);
        notificationIntent.putExtra("Title", title);
        notificationIntent.putExtra("Message", message);
        notificationIntent.putExtra("ID", id);
        notificationIntent.putExtra("Metadata", metadata);

        PendingIntent alarmIntent = PendingIntent.getService(context, intentCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //for cancelling
        SharedPreferences sharedPreferences = _activity.getSharedPreferences("LocalNotifications",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String arrayJsonStr = sharedPreferences.getString("intentArray", "");
        JSONObject jsonObjectMain;

        if (arrayJsonStr.isEmpty()){
            jsonObjectMain = new JSONObject();
        }
        else {
            try {
                // If the stored record doesn't parse, it restarts empty, and request codes kept in
                // it can no longer be cancelled.
                jsonObjectMain = new JSONObject(arrayJsonStr);
            } catch (JSONException e) {
                jsonObjectMain = new JSONObject();
                e.printStackTrace();
            }
        }

        JSONObject newEntry = new JSONObject();
        try {
            newEntry.put("requestCode", intentCode);
            newEntry.put("message", message);
            // Only the request code and message are stored, which is enough for the cancel path to
            // rebuild a matching PendingIntent.
            jsonObjectMain.accumulate("intentArray", newEntry);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The file is cleared and its one key rewritten; commit() writes synchronously, so the
        // record exists before the alarm is set.
        editor.clear();
        editor.putString("intentArray", jsonObjectMain.toString());
        editor.commit();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake the device; the alarm is delivered when the
        // device next wakes.
        alarmManager.set(AlarmManager.RTC, time * 1000L, alarmIntent);
    }

    public boolean hasPermissionForNotifications() {
        Context context = _activity.getApplicationContext();
        // With no application context, the check is skipped and permission is assumed.
        if (context == null) return true;

        NotificationManagerCompat nMgrCompat = NotificationManagerCompat.from(context);
        return nMgrCompat.areNotificationsEnabled();
    }

    public void resetNotificationInfo()  {
        LocalNotificationServiceHelper helper = LocalNotificationServiceHelper.getInstance();
        // -1 means no notification intent has been seen; BitesizeActivity sets 0 or 1.
        helper._receivedNotificationSource = -1;
    }

    public boolean hasReceivedNotification() {
        LocalNotificationServiceHelper helper = LocalNotificationServiceHelper.getInstance();
        return helper._receivedNotificationSource != -1;
    }

    public int getReceivedNotificationSource() {
        LocalNotificationServiceHelper helper = LocalNotificationServiceHelper.getInstance();
        return helper._receivedNotificationSource;
    }

    public String getReceivedNotificationMetadata() {
        LocalNotificationServiceHelper helper = LocalNotificationServiceHelper.getInstance();
        return helper._receivedNotificationMetadata;
    }

    public boolean supportsLocalNotifications() {
        return true;
    }
}
