/*
 * Checks LocalNotificationService from start to end: channel creation, scheduling, posting, the
 * tap back into the game, and cancelling. Scheduling leaves an RTC alarm whose pending intent
 * starts LocalNotificationPosterService. It also writes the alarm's request code into the
 * "LocalNotifications" preferences as JSON under "intentArray". fire plays Android's part when an
 * alarm comes due. The posted notification's content intent then launches BitesizeActivity, which
 * records the metadata that the service reports. cancelAllLocalNotifications reads those JSON
 * records back to cancel the alarms, so the tests also feed it odd and broken JSON.
 */
package com.milera.bitesizeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationServiceTest {

    private BitesizeActivity _activity;
    private LocalNotificationService _service;
    private ShadowAlarmManager _alarms;
    private ShadowNotificationManager _notifications;
    private SharedPreferences _records;

    @Before
    public void setUp() {
        _activity = Robolectric.setupActivity(BitesizeActivity.class);
        _service = new LocalNotificationService(_activity);
        // The received-notification record outlives activities, so it is cleared to keep earlier
        // tests from leaking into this one.
        _service.resetNotificationInfo();
        _alarms = shadowOf(_activity.getSystemService(AlarmManager.class));
        _notifications = shadowOf(_activity.getSystemService(NotificationManager.class));
        // These preferences hold the JSON records of scheduled alarms. The cancel tests look here
        // to check they were cleared.
        _records = _activity.getSharedPreferences("LocalNotifications", Context.MODE_PRIVATE);
    }

    /** Does what Android does when the alarm is due: starts the poster service with its intent. */
    private void fire(ScheduledAlarm alarm) {
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        Robolectric.buildService(LocalNotificationPosterService.class, intent).create().startCommand(0, 1);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The poster service posts through loopers, so no notification exists until they are
            // idled.
            shadowOf(looper).idle();
        }
    }

    @Test
    public void createNotificationChannelUsesNameAndDescription() {
        _service.createNotificationChannel("Reminders", "Come back and play");

        NotificationChannel channel =
                _activity.getSystemService(NotificationManager.class).getNotificationChannel("retention_note_channel");
        assertEquals("Reminders", channel.getName().toString());
        assertEquals("Come back and play", channel.getDescription());
    }

    @Test
    public void createLocalNotificationSchedulesAlarmsAndRecordsTheirRequestCodes() throws Exception {
        long before = System.currentTimeMillis();
        _service.createLocalNotification(7, 60, "Lunch?", "icon", "Hungry", "meal");
        _service.createLocalNotification(8, 120, "Dinner?", "icon", "Hungry", "meal");
        long after = System.currentTimeMillis();

        List<ScheduledAlarm> alarms = _alarms.getScheduledAlarms();
        assertEquals(2, alarms.size());
        JSONArray records = new JSONObject(_records.getString("intentArray", "")).getJSONArray("intentArray");
        assertEquals(2, records.length());
        for (int i = 0; i < 2; i++) {
            ScheduledAlarm alarm = alarms.get(i);
            long delayMs = (i + 1) * 60000L;
            assertEquals(AlarmManager.RTC, alarm.type);
            // The delay is given in seconds, so 60 means 60000 ms after the call. The lower bound
            // allows one second below the start time.
            assertTrue(alarm.triggerAtTime >= before - 1000 + delayMs && alarm.triggerAtTime <= after + delayMs);
            // Records are kept in scheduling order, and each one's requestCode matches its alarm's
            // pending intent. Cancelling needs exactly that request code to find the alarm again.
            assertEquals(records.getJSONObject(i).getInt("requestCode"), shadowOf(alarm.operation).getRequestCode());
            assertEquals(LocalNotificationPosterService.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
    }

    @Test
    public void dueAlarmPostsNotificationThatOpensTheGameWithItsMetadata() throws Exception {
        _service.createLocalNotification(7, 60, "Your streak is waiting", "icon", "Come back", "streak=3");
        fire(_alarms.getNextScheduledAlarm());

        // The notification id is the first argument given at scheduling.
        Notification notification = _notifications.getNotification(7);
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your streak is waiting", notification.extras.getString(Notification.EXTRA_TEXT));
        // The text goes into both the plain and the big-text field. The title is the fifth
        // argument.
        assertEquals("Your streak is waiting", notification.extras.getString(Notification.EXTRA_BIG_TEXT));
        assertEquals("retention_note_channel", notification.getChannelId());
        // The icon argument is a drawable resource name, looked up in the app's own package, and
        // it must resolve to a real id.
        int icon = _activity.getResources().getIdentifier("icon", "drawable", _activity.getPackageName());
        assertNotEquals(0, icon);
        assertEquals(icon, notification.getSmallIcon().getResId());

        Intent launch = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BitesizeActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(BitesizeActivity.class, launch).setup();
        // Opening from the notification is a cold start, so the source is 0.
        assertEquals(0, _service.getReceivedNotificationSource());
        assertEquals("streak=3", _service.getReceivedNotificationMetadata());

        NotificationPoster.postNotification(_activity, 7, "Come back", "Again", "streak=4", 0);
        launch = shadowOf(_notifications.getNotification(7).contentIntent).getSavedIntent();
        // Posting again under the same id must update the extras of the content intent. Without
        // that, a tap would still carry "streak=3".
        assertEquals("streak=4", launch.getStringExtra("NotificationMetadata"));
    }

    @Test
    public void notificationWithoutMetadataOpensTheGameRecordingNothing() throws Exception {
        _service.createLocalNotification(9, 60, "Hello", "icon", "Hi", "");
        fire(_alarms.getNextScheduledAlarm());

        Intent launch = shadowOf(_notifications.getNotification(9).contentIntent).getSavedIntent();
        // Empty metadata adds no extra, so a launch from it records nothing.
        assertFalse(launch.hasExtra("NotificationMetadata"));
        Robolectric.buildActivity(BitesizeActivity.class, launch).setup();
        assertFalse(_service.hasReceivedNotification());
    }

    @Test
    public void cancelAllClearsShownNotificationsAlarmsAndRecords() throws Exception {
        _service.createLocalNotification(1, 60, "One", "icon", "T", "m");
        // Notification 1 is shown and notification 2 is still pending, so cancelling has to clear
        // both kinds.
        fire(_alarms.getNextScheduledAlarm());
        _service.createLocalNotification(2, 90, "Two", "icon", "T", "m");

        _service.cancelAllLocalNotifications();

        assertEquals(0, _notifications.size());
        assertTrue(_alarms.getScheduledAlarms().isEmpty());
        // Every record key is removed, not just emptied.
        assertTrue(_records.getAll().isEmpty());
    }

    @Test
    public void cancelAllReadsASingleRecordStoredAsAnObject() throws Exception {
        _service.createLocalNotification(1, 60, "Only", "icon", "T", "m");
        // With only one record, "intentArray" holds a JSONObject rather than an array, so
        // cancelling has to read both forms.
        assertTrue(new JSONObject(_records.getString("intentArray", "")).get("intentArray") instanceof JSONObject);

        _service.cancelAllLocalNotifications();

        assertTrue(_alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void cancelAllWithUnreadableRecordsCancelsNoAlarmButClearsThem() throws Exception {
        _service.createLocalNotification(1, 60, "Kept", "icon", "T", "m");
        for (String unreadable : new String[] {"{not json", "{\"other\":1}"}) {
            // The cases are broken JSON and JSON without the "intentArray" key. commit writes
            // synchronously, so the service reads the new value.
            _records.edit().putString("intentArray", unreadable).commit();

            _service.cancelAllLocalNotifications();

            // An unreadable record can't name its alarm, so the alarm stays scheduled. The records
            // are cleared anyway.
            assertEquals(1, _alarms.getScheduledAlarms().size());
            assertTrue(_records.getAll().isEmpty());
        }
    }

    @Test
    public void permissionFollowsWhetherNotificationsAreEnabled() {
        assertTrue(_service.hasPermissionForNotifications());
        // The permission check simply reports whether notifications are enabled for the app.
        _notifications.setNotificationsEnabled(false);
        assertFalse(_service.hasPermissionForNotifications());
    }
}
