/*
 * Process-wide singleton, created on the first getInstance call, that holds the source code and
 * metadata of the last notification intent the activity received; LocalNotificationService reads
 * and resets its public fields directly.
 */
package com.milera.bitesizeandroid;

import android.content.Intent;

public class LocalNotificationServiceHelper {
    private static LocalNotificationServiceHelper _instance;

    public int _receivedNotificationSource = -1;
    public String _receivedNotificationMetadata = "";

    private LocalNotificationServiceHelper() {}

    public static LocalNotificationServiceHelper getInstance() {
        if(_instance == null) {
            _instance = new LocalNotificationServiceHelper();
        }

        return _instance;
    }

    public void onAppLaunchedWithNotificationIntent(Intent intent, int status) {
        _receivedNotificationSource = status;
        // Callers check for this extra first, so getExtras() holds it here.
        _receivedNotificationMetadata = intent.getExtras().getString("NotificationMetadata");
    }
}
