/*
 * Builds an Android Notification from a message and a properties map, with hooks subclasses can
 * override: createRemoteViews for a custom layout, onBuildNotification for final changes, and
 * getChannelId. buildNotification takes the title from properties, falling back to
 * DrawableIds.defaultTitle. It then uses Notification.Builder on API 11 and above, or the legacy
 * constructor with setLatestEventInfo below that. The title is kept in a field so hooks run during
 * the build can read it.
 */
package unnamed;

import android.app.Notification;
import android.os.Build;
import android.widget.RemoteViews;

import java.util.Map;

public class NotificationBuilder implements Notifier {

    private static final String[] strings = {
            decode(""),
            decode(""),
            decode("")
    };
 
    /**
     * Overwritten on each buildNotification call before any hook runs.
     */
    protected String title;

    // Undoes the XOR mask on the stored strings
    private static String decode(String s) {
        final char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 41;
                    break;
                case 1:
                    mask = 91;
                    break;
                case 2:
                    mask = 117;
                    break;
                case 3:
                    mask = 94;
                    break;
                default:
                    mask = 81;
                    break;
            }
            chars[i] = (char) (mask ^ chars[i]);
        }
        return new String(chars).intern();
    }

    /**
     * Default hook does nothing; it runs after building on API 11 and above, but before the
     * content is set on older versions.
     */
    void onBuildNotification(Notification notification) {
    }

    /**
     * Returning null selects the standard title-and-text layout.
     */
    RemoteViews createRemoteViews(String message) {
        return null;
    }

    /**
     * Default returns null, meaning no channel is set.
     */
    @Override
    public String getChannelId() {
        return null;
    }

    @Override
    public final Notification buildNotification(String message, Map<String, String> properties) {
        Notification notification = null;

        // An empty message returns null before properties is read; otherwise properties must be
        // non-null.
        if (StringUtils.isEmpty(message)) {
            Logger.log(strings[0], strings[1]);
            return null;
        }

        title = properties.get(strings[2]);

        if (title == null) {
            title = DrawableIds.defaultTitle;
        }

        if (Build.VERSION.SDK_INT >= 11) {
            final Notification.Builder builder = new Notification.Builder(DrawableIds.appContext)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setTicker(message)
                    .setSmallIcon(DrawableIds.defaultIcon);
            RemoteViews remoteViews = createRemoteViews(message);
            if (remoteViews != null) {
                builder.setContent(remoteViews);
            } else {
                Logger.info();
            }

            // onBuildNotification runs last on this path, after the custom content view is
            // applied.
            notification = builder.getNotification();
            onBuildNotification(notification);
        } else {
            // On this path the hook runs before the content view or event info is set, so later
            // steps can override what it changes.
            notification = new Notification(DrawableIds.defaultIcon, message, System.currentTimeMillis());
            onBuildNotification(notification);

            if (title == null) {
                title = DrawableIds.defaultTitle;
            }

            RemoteViews remoteViews = createRemoteViews(message);
            if (remoteViews != null) {
                notification.contentView = remoteViews;
            } else {
                // Without a custom layout, the standard layout is filled in with no PendingIntent.
                notification.setLatestEventInfo(DrawableIds.appContext, title, message, null);
            }
        }

        return notification;

    }
}
