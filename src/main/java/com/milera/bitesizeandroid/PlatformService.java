/*
 * Opens the app's store listing from the activity, first through the store app's market: link and,
 * failing that, through the web page; both public methods do the same thing.
 */
package com.milera.bitesizeandroid;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class PlatformService {

    private final static String LOG_TAG = "PlatformService";
    private Activity _activity;

    public PlatformService(Activity activity) {
        _activity = activity;
    }

    public void openStorePage(String appId) {
        try {
            Intent intent = intentForUrl("market://details?id=" + appId);
            _activity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = intentForUrl("https://play.google.com/store/apps/details?id=" + appId);
            _activity.startActivity(intent);
        }
    }

    public void openReviewPage(String appId) {
        try {
            Intent intent = intentForUrl("market://details?id=" + appId);
            _activity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = intentForUrl("https://play.google.com/store/apps/details?id=" + appId);
            _activity.startActivity(intent);
        }
    }

    private Intent intentForUrl(String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));

        // NO_HISTORY drops the store screen once the user leaves it, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it in a separate task rather than on top of this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return intent;
    }
}
