// Replacement for androidx.core's NotificationManagerCompat, which no registry here serves: only
// the members this plug-in calls, handing the work on to the framework's NotificationManager.
package androidx.core.app;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationManagerCompat {
    private final NotificationManager _manager;

    private NotificationManagerCompat(Context context) {
        _manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat(context);
    }

    public boolean areNotificationsEnabled() {
        return _manager.areNotificationsEnabled();
    }
}
