/*
 * Background worker that the scheduled alarm starts: it reads the title, message, id and metadata
 * extras set by createLocalNotification and posts the notification with badge number 0.
 */
package com.milera.bitesizeandroid;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class LocalNotificationPosterService extends IntentService {

    private final static String LOG_TAG = "LocalNotePosterService";

    public LocalNotificationPosterService() {
        super("LocalNotificationPosterService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(LOG_TAG, "On notification intent recieved");

        Bundle b = intent.getExtras();
        // This id, not the alarm's request code, becomes the notification id, so a later post with
        // the same id replaces it.
        int requestCode = b.getInt("ID");
        String title = b.getString("Title");
        String message = b.getString("Message");
        String metadata = b.getString("Metadata");

        NotificationPoster.postNotification(getApplicationContext(), requestCode, title, message, metadata, 0);
    }
}
