/*
 * Unity player activity that checks every intent it starts with or is later handed for
 * notification metadata. When the metadata is present, it records the metadata in the shared
 * helper with a source code: 0 on first creation, 1 when a running instance gets a new intent.
 */
package com.milera.bitesizeandroid;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

public class BitesizeActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);

        Log.d("BitesizeActivity", "onCreate called!");
        // 0: app was launched from a notification
        checkIfLaunchedFromLocalNotification(getIntent(), 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 1: app was resumed from a notification
        checkIfLaunchedFromLocalNotification(intent, 1);
        // Replaces the stored intent so later getIntent() calls see this one, not the first launch
        // intent.
        setIntent(intent);
    }

    private void checkIfLaunchedFromLocalNotification(Intent intent, int notificationStatus) {
        if(intent.hasExtra("NotificationMetadata")) {
            LocalNotificationServiceHelper service = LocalNotificationServiceHelper.getInstance();
            service.onAppLaunchedWithNotificationIntent(intent, notificationStatus);
        }
    }
}
