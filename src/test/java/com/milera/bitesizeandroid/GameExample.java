/*
 * Walks the plug-in's services through one session and prints what each call leaves behind. It
 * makes the channel and two notifications, plays a haptic pulse with and then without repeats, and
 * opens the store page. Then it fires the earlier alarm as Android would and taps the posted
 * notification while the game runs. Last, it cancels everything. All the services wrap the one
 * activity that the controller built. The tap has to come after the alarm has fired, since the
 * notification's content intent only exists once the notification is posted.
 */
package com.milera.bitesizeandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: plays the Unity game's part (Unity is not rebuilt) under Robolectric, Android's host
 * here, and prints what each call of the plug-in does. Run it with: mvn -B test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void play() throws Exception {
        // Android starts the game's launcher activity
        ActivityController<BitesizeActivity> controller = Robolectric.buildActivity(BitesizeActivity.class).setup();
        // The services below need this live activity for their system services and its content
        // view.
        BitesizeActivity activity = controller.get();

        // the game's scripts create the plug-in's services with it
        LocalNotificationService notifications = new LocalNotificationService(activity);
        HapticFeedbackService haptics = new HapticFeedbackService(activity);
        PlatformService platform = new PlatformService(activity);

        notifications.createNotificationChannel("Reminders", "Nudges to come back and play");
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // The plug-in always makes its channel under the id "retention_note_channel", whatever
        // name it is given.
        System.out.println("channel: " + manager.getNotificationChannel("retention_note_channel").getName());
        System.out.println("permission for notifications: " + notifications.hasPermissionForNotifications());

        // The arguments run id, delay in seconds, text, icon name, title, metadata. So these
        // alarms fall 3600 and 7200 s from now.
        notifications.createLocalNotification(1, 3600, "Your daily bite is ready", "icon", "Bitesize", "daily");
        notifications.createLocalNotification(2, 7200, "Keep your streak going", "icon", "Streak", "streak=4");
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Integer division floors the milliseconds left, so the line may print one second
            // under the delay if the clock moved on.
            System.out.println("alarm scheduled in " + (alarm.triggerAtTime - System.currentTimeMillis()) / 1000
                    + " s, request code " + shadowOf(alarm.operation).getRequestCode());
        }

        ViewGroup content = activity.findViewById(android.R.id.content);
        // Intensity 2 maps to haptic constant 6 on the player view. With repeats 0 there is one
        // pulse.
        haptics.giveFeedback(0, 2, 0, 0f);
        System.out.println("haptic constant: " + shadowOf(content.getChildAt(0)).lastHapticFeedbackPerformed());
        // Intensity 0 maps to constant 1. The two repeats, spaced 0.05 s, come after the call
        // returns, and the sleep leaves room for them.
        haptics.giveFeedback(0, 0, 2, 0.05f);
        Thread.sleep(300);
        System.out.println("haptic constant after repeats: " + shadowOf(content.getChildAt(0)).lastHapticFeedbackPerformed());

        platform.openStorePage("com.milera.bitesize");
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The market URI is printed. The flags include NO_HISTORY, NEW_DOCUMENT and MULTIPLE_TASK,
        // which gives at least 0x48080000.
        System.out.println("store: " + store.getDataString() + " flags 0x" + Integer.toHexString(store.getFlags()));

        // Android: the first alarm is due, so it starts the poster service with the alarm's intent
        Intent due = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        // getNextScheduledAlarm picks the earliest trigger, which is notification 1, due in 3600
        // s.
        Robolectric.buildService(LocalNotificationPosterService.class, due).create().startCommand(0, 1);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The poster service does its work through loopers, so they have to be idled before
            // any notification shows.
            shadowOf(looper).idle();
        }
        // Only the one alarm has fired, so the list holds just notification 1.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        System.out.println("notification shown: " + shown.extras.getString(Notification.EXTRA_TITLE)
                + " / " + shown.extras.getString(Notification.EXTRA_TEXT));

        // the player taps it while the game runs
        controller.newIntent(shadowOf(shown.contentIntent).getSavedIntent());
        // Because the game is already running, the tap comes in through newIntent. It prints true,
        // source 1 and metadata "daily".
        System.out.println("opened from a notification: " + notifications.hasReceivedNotification()
                + ", source " + notifications.getReceivedNotificationSource()
                + ", metadata " + notifications.getReceivedNotificationMetadata());

        notifications.cancelAllLocalNotifications();
        // Cancelling removes the alarm still pending and the notification already shown, so both
        // counts print 0.
        System.out.println("after cancelling: " + alarms.getScheduledAlarms().size() + " alarms, "
                + shadowOf(manager).size() + " notifications shown");
    }
}
