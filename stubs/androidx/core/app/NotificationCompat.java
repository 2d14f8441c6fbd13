// Replacement for androidx.core's NotificationCompat, which no registry here serves: only the
// members this plug-in calls, handing the work on to the framework's Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder _builder;

        public Builder(Context context, String channelId) {
            _builder = new Notification.Builder(context, channelId);
        }

        public Builder(Context context) {
            _builder = new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon) {
            _builder.setSmallIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            _builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            _builder.setContentText(text);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            _builder.setContentIntent(intent);
            return this;
        }

        public Builder setStyle(BigTextStyle style) {
            // Unlike androidx, which accepts a null style, this stub throws a NullPointerException
            // on null.
            _builder.setStyle(style._style);
            return this;
        }

        public Builder setNumber(int number) {
            _builder.setNumber(number);
            return this;
        }

        public Notification build() {
            return _builder.build();
        }
    }

    public static class BigTextStyle {
        private final Notification.BigTextStyle _style = new Notification.BigTextStyle();

        public BigTextStyle bigText(CharSequence text) {
            _style.bigText(text);
            return this;
        }
    }
}
