/*
 * Turns incoming push messages into system notifications or broadcasts. processNotification is the
 * entry point, and dispatchNotification moves it to a new thread when called on the push service
 * thread. It resolves the message, downloads any media or image file, then either broadcasts the
 * message or calls showNotification. showNotification derives an id from the message, builds the
 * Notification through buildNotification or a channel builder, and posts it. It also records
 * posted ids in the shared pendingIds queue, so the oldest can be cancelled once a limit is
 * passed. Extra keys, actions and resource names come from the STRINGS table, which the static
 * initializer fills before any method can run.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.jpush.android.data.d;
import cn.jpush.android.data.n;
import cn.jpush.android.service.PushReceiver;
import cn.jpush.android.service.PushService;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.Adler32;

public final class NotificationHelper {

    /**
     * Decoded table read by fixed index throughout the class, as extra keys, actions, resource
     * class and field names, and log text, so each index must stay aligned with its position in
     * the encoded array.
     */
    private static final String[] STRINGS;

    /**
     * FIFO of ids posted through the channel-builder path of showNotification; trimNotifications
     * and the max-count check poll from its head, so the oldest ids are cancelled first. A
     * ConcurrentLinkedQueue is used because showNotification can run on threads started by
     * dispatchNotification.
     */
    private static Queue<Integer> pendingIds = null;

    static {
        // Encoded string table, decoded once at class load
        final String[] encoded = new String[]{
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                ""
        };
        // Filling a local array and assigning STRINGS once after the loop lets the final field be
        // set exactly once, after every entry is ready.
        final String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        STRINGS = decoded;
        // Created here, not at the declaration, so it exists before any static method can touch
        // it.
        pendingIds = new ConcurrentLinkedQueue<Integer>();
    }

    /**
     * Each char is XORed with one of five keys picked by its index mod 5: indices 0, 5 and 10 use
     * the first key, indices 1, 6 and 11 the second, and so on. Because XOR undoes itself, running
     * decode twice returns the input. Interning lets equal results share one instance.
     */
    private static String decode(final String value) {
        final char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        return new String(chars).intern();
    }

    /**
     * Uses d as the key when it is non-empty, otherwise c. cancelNotification calls this again, so
     * the same message and serialno must be passed to reach the same id.
     */
    public static int getNotificationId(final d message, final int serialno) {
        String key = message.c;
        if (!StringUtils.isEmpty(message.d)) {
            key = message.d;
        }
        return hashToId(key, serialno);
    }

    // Numeric keys are used as-is, other keys are hashed with Adler32
    private static int hashToId(final String key, final int serialno) {
        // A null or empty key falls through with id 0.
        int id = 0;
        if (TextUtils.isEmpty(key)) {
            Logger.debug();
        } else {
            try {
                // A numeric key such as "123" returns 123 and ignores serialno. A negative numeric
                // key such as "-5" stays -5, because the abs steps run only in the catch.
                id = Integer.valueOf(key);
            } catch (final Exception e) {
                Logger.error();
                // Worked case: key "a" gives an Adler32 value of 6422626. With serialno 1 the
                // result is 6422626 + 13889152 = 20311778, so the same key under different serial
                // numbers gets different ids.
                final Adler32 ad = new Adler32();
                ad.update(key.getBytes());
                id = (int) ad.getValue();
                if (id < 0) {
                    id = Math.abs(id);
                }
                id = id + 13889152 * serialno;
                if (id < 0) {
                    id = Math.abs(id);
                }
            }
        }
        return id;
    }

    public static Notification buildNotification(final Context context, final int notificationId, final Intent intent, final d message,
                                                 final boolean bUseDefIcon, final boolean bIsBroadcast) {
        // -1 means no icon chosen yet. A successful lookup stores the app's icon id, and only a
        // value still below 0 falls back to getDefaultIcon.
        int iconId = -1;
        if (bUseDefIcon) {
            Logger.debug();
            try {
                final PackageInfo packageinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                        256);
                iconId = packageinfo.applicationInfo.icon;
            } catch (final PackageManager.NameNotFoundException e) {
                Logger.errorDetail();
            }
        }

        if (iconId < 0) {
            iconId = getDefaultIcon(message.x);
        }
        Notification notification = null;
        PendingIntent contentIntent = null;
        // notificationId is also the PendingIntent request code, so each id has its own
        // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of an earlier one that has the
        // same id and intent.
        if (bIsBroadcast) {
            contentIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // API 11 and later use Notification.Builder; older releases fill the public fields and
        // call setLatestEventInfo.
        if (Build.VERSION.SDK_INT >= 11) {
            final Notification.Builder builder = new Notification.Builder(context.getApplicationContext()).setWhen(System.currentTimeMillis())
                    .setSmallIcon(iconId).setTicker(message.B).setDefaults(toDefaults(message.p));
            // When h is set, sound plus vibration replace the defaults mapped from p, and
            // shouldMute then clears them to 0. The legacy branch repeats the same order.
            if (message.h) {
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                if (NotificationUtils.shouldMute(context)) {
                    builder.setDefaults(0);
                }
            }
            // A non-empty Q is decoded as a bitmap file and shown in a custom RemoteViews layout
            // instead of title and text. A failure here returns null rather than a plain
            // notification, and showNotification then posts nothing.
            if (!StringUtils.isEmpty(message.Q)) {
                try {
                    final Bitmap bitmap = BitmapFactory.decodeFile(message.Q);
                    if (bitmap == null) {
                        Logger.warn();
                        return null;
                    }
                    // Layout and image view ids are read by reflection from the app's generated
                    // resource classes. A missing field leaves its key out of the map, so get
                    // returns null.
                    final HashMap<String, Integer> viewMap = loadIntConstants(STRINGS[36], new String[]{STRINGS[37]});

                    final HashMap<String, Integer> layout = loadIntConstants(STRINGS[35], new String[]{STRINGS[34]});
                    final Integer iimage = viewMap.get(STRINGS[37]);
                    final Integer ilayout = layout.get(STRINGS[34]);
                    // Both ids must be present and positive. A 0 or a missing value means the
                    // resource was not found.
                    if (iimage != null && ilayout != null && iimage > 0 && ilayout > 0) {
                        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), ilayout);
                        remoteViews.setImageViewBitmap(iimage, bitmap);
                        builder.setContent(remoteViews);
                        builder.setContentIntent(contentIntent);
                    } else {
                        Logger.warn();
                        return null;
                    }
                } catch (final Exception e) {
                    Logger.errorStack();
                    return null;
                }
            } else {
                builder.setContentTitle(message.A).setContentText(message.B).setContentIntent(contentIntent);
            }
            // Flags are assigned after building, replacing whatever the builder set.
            notification = builder.getNotification();
            notification.flags = toFlags(message.z);
        } else {
            notification = new Notification();
            notification.when = System.currentTimeMillis();
            notification.icon = iconId;
            notification.tickerText = message.B;
            notification.flags = toFlags(message.z);
            notification.defaults = toDefaults(message.p);
            if (message.h) {
                notification.defaults = (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                if (NotificationUtils.shouldMute(context)) {// mute mode, should not vibrate or make sound
                    notification.defaults = 0;
                }
            }
            try {
                if (!StringUtils.isEmpty(message.Q)) {
                    final Bitmap bitmap = BitmapFactory.decodeFile(message.Q);
                    if (bitmap == null) {
                        Logger.warn();
                        return null;
                    }

                    final HashMap<String, Integer> viewMap = loadIntConstants(STRINGS[36], new String[]{STRINGS[37]});

                    final HashMap<String, Integer> layout = loadIntConstants(STRINGS[35], new String[]{STRINGS[34]});
                    final Integer iimage = viewMap.get(STRINGS[37]);
                    final Integer ilayout = layout.get(STRINGS[34]);
                    if (iimage != null && ilayout != null && iimage > 0 && ilayout > 0) {

                        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), ilayout);
                        remoteViews.setImageViewBitmap(iimage, bitmap);
                        notification.contentView = remoteViews;
                        notification.contentIntent = contentIntent;

                    } else {
                        Logger.warn();
                        return null;
                    }
                } else {
                    notification.setLatestEventInfo(context, message.A, message.B, contentIntent);
                }
            } catch (final Exception e) {
                Logger.errorStack();
                return null;
            }
        }
        return notification;
    }

    /**
     * Maps x to a platform drawable: 3 gallery, 2 star, 0 email, -1 a resource of the app. Any
     * other value, including 1, keeps the share icon.
     */
    public static int getDefaultIcon(final int priority) {
        int iconId = android.R.drawable.ic_menu_share;
        switch (priority) {
            case 3:
                iconId = android.R.drawable.ic_menu_gallery;
                break;
            case 2:
                iconId = android.R.drawable.star_big_on;
                break;
            case 0:
                iconId = android.R.drawable.sym_action_email;
                break;
            case -1:
                final HashMap<String, Integer> ret = loadIntConstants(STRINGS[39], new String[]{STRINGS[40]});
                try {
                    // If the field is absent, get returns null and unboxing it to int throws. The
                    // catch turns that into 0, and a 0 or negative id then falls back to
                    // star_big_on.
                    iconId = ret.get(STRINGS[40]);
                } catch (final Exception e) {
                    iconId = 0;
                    Logger.error();
                }
                if (iconId <= 0) {
                    iconId = android.R.drawable.star_big_on;
                }
                break;
            default:
                break;
        }
        return iconId;
    }

    // Reads int constants of the app's generated resource class by reflection
    public static HashMap<String, Integer> loadIntConstants(final String classType, final String[] fields) {
        // An empty class type or an empty field list is rejected with a NullPointerException. A
        // null fields array also throws here, from reading its length.
        if (StringUtils.isEmpty(classType) || fields.length == 0) {
            throw new NullPointerException(STRINGS[32]);
        }
        final HashMap<String, Integer> retMap = new HashMap<String, Integer>();
        try {
            // The outer class name is the app package name plus a STRINGS suffix. It reads
            // AppContext.context, which must already be set.
            final Class<?> clazz = Class
                    .forName(new StringBuilder(AppContext.context.getPackageName()).append(STRINGS[33]).toString());
            final Class<?> r[] = clazz.getDeclaredClasses();
            for (final Class<?> c : r) {
                // Matching is by substring on the nested class name, and the break stops at the
                // first match. Later nested classes whose names also contain classType are not
                // read.
                if (c.getName().contains(classType)) {
                    for (final String f : fields) {
                        // The argument to getInt is ignored when the field is static. Any lookup
                        // or access failure jumps to the catch, which returns a map holding only
                        // the fields read before it.
                        final int ret = c.getDeclaredField(f).getInt(f);
                        retMap.put(f, ret);
                    }
                    break;
                }
            }
        } catch (final Exception e) {
            Logger.errorStack();
        }
        return retMap;
    }

    /**
     * Cancels the oldest tracked ids until at most targetNum remain, based on one snapshot of the
     * size. With 7 queued and targetNum 5 it polls and cancels 2; ids added by other threads
     * during the loop are not counted.
     */
    public static void trimNotifications(final Context context, final int targetNum) {
        final int size = pendingIds.size();
        if (size > targetNum) {
            for (int i = 0; i < size - targetNum; i++) {
                final Integer id = pendingIds.poll();
                // A null poll means another thread emptied the queue first.
                if (id != null) {
                    cancelById(context, id);
                }
            }
        }
    }

    public static void dispatchNotification(final Context context, final d message) {
        // processNotification can download files synchronously. When the caller is the push
        // service thread it is handed to NotificationRunnable on a new thread. Any other caller
        // runs it inline and blocks until it finishes.
        final long curId = Thread.currentThread().getId();

        // Off-load the work when called on the push service thread
        if (curId == PushService.a_4) {
            Logger.info();
            new Thread(new NotificationRunnable(context, message)).start();
        } else {
            processNotification(context, message);
        }
    }

    /**
     * Recomputes the id with getNotificationId, so serialno must match the value used when
     * posting; showNotification posts with 0. A null context falls back to AppContext.context.
     */
    public static void cancelNotification(final Context context, final d message, final int serialno) {
        final StringBuilder sb = new StringBuilder(STRINGS[19]).append(message.c);
        Logger.debug();
        ((NotificationManager) (context == null ? AppContext.context : context)
                .getSystemService(STRINGS[12])).cancel(getNotificationId(message, serialno));
    }

    /**
     * Takes one of two routes. Unless both h and e are set, buildNotification makes the
     * notification, and it is posted directly or after a download. With both set, only n messages
     * go on, through a channel builder, with id tracking, a count limit and a result broadcast.
     * The id is computed with serialno 0.
     */
    public static void showNotification(final Context context, final d message, final boolean bUseAppIcon,
                                        final boolean bUseCustomView) {
        Logger.verbose();
        final int notificationId = getNotificationId(message, 0);
        Notification notification = null;
        if (!message.h || !message.e) {
            final NotificationManager manager = (NotificationManager) context.getSystemService(STRINGS[12]);
            // A non-empty R makes a tap send a broadcast carrying the whole message. Otherwise a
            // tap opens the activity intent from NotificationUtils.
            if (message.R != null && message.R.size() > 0) {
                final Intent intent = new Intent();
                intent.putExtra(STRINGS[0], message);
                intent.setAction(STRINGS[9]);
                intent.addCategory(STRINGS[4]);
                notification = buildNotification(context, notificationId, intent, message, bUseAppIcon, true);
            } else {
                // 返回 Intent，待其封装进 PendingIntent
                final Intent intent = NotificationUtils.createIntent(context, message, bUseCustomView);
                notification = buildNotification(context, notificationId, intent, message, bUseAppIcon, false);
            }
            if (message instanceof n) {
                ((n) message).S.length();
            }
            if (notification == null) {
                Logger.warn();
            } else {
                // Posts at once when the app icon is used or y is empty. Otherwise y is downloaded
                // into the files directory, and DownloadCallback takes over, holding an updater
                // bound to the main looper. In that case report 1018 is not sent from here.
                if (bUseAppIcon || TextUtils.isEmpty(message.y)) {
                    ReportUtils.report(message.c, 1018, context);
                    manager.notify(notificationId, notification);
                } else {
                    final NotificationUpdater updater = new NotificationUpdater(context.getMainLooper(), notification, manager);
                    final String localFilePath = context.getFilesDir().getAbsolutePath() + STRINGS[6];
                    DownloadUtils.downloadToFile(message.y, localFilePath,
                            new DownloadCallback(updater, notificationId, message));
                }
            }
        } else {
            final NotificationManager manager = (android.app.NotificationManager) context
                    .getSystemService(STRINGS[12]);
            // Messages that are not n end here without posting anything.
            if (message instanceof n) {
                String title = message.B;
                final String contentTitle = message.A;
                String ticker = message.l;
                // sb holds m, or the app package name when m is empty. It becomes the intent
                // category, the broadcast category and the prefix of the broadcast permission.
                final StringBuilder sb = new StringBuilder();
                if (StringUtils.isEmpty(message.m)) {
                    sb.append(context.getPackageName());
                } else {
                    sb.append(message.m);
                }
                // c is stored under two keys. The content title and ticker are added only when
                // non-empty, so receivers must handle those keys being absent.
                final Map<String, String> map = new HashMap<String, String>();
                map.put(STRINGS[2], message.c);
                map.put(STRINGS[11], message.c);
                map.put(STRINGS[17], title);
                if (!TextUtils.isEmpty(contentTitle)) {
                    map.put(STRINGS[16], contentTitle);
                }
                if (!StringUtils.isEmpty(ticker)) {
                    map.put(STRINGS[13], ticker);
                }
                // An empty title posts nothing and only broadcasts the extras with id 0, so
                // putExtras adds no id extra.
                if (StringUtils.isEmpty(title)) {
                    sendNotificationBroadcast(context, map, 0, "", sb.toString(), message);
                } else {
                    // The builder is chosen by f, and its tag is forwarded as the app name extra
                    // on both the tap intent and the result broadcast.
                    final NotificationBuilder builder = PushChannelUtils.getBuilder(message.f);
                    final String packageName = builder.getTag();
                    notification = builder.build(title, map);
                    // A null from build logs a warning and skips posting, tracking, reporting and
                    // broadcasting.
                    if (notification == null || StringUtils.isEmpty(title)) {
                        Logger.warnTagged(STRINGS[10], STRINGS[14]);
                    } else {
                        PendingIntent pIntent = null;
                        // When e() is false, a tap sends a one-shot broadcast. Otherwise it opens
                        // an activity chosen by Y.
                        if (!message.e()) {
                            Intent intent = null;

                            // When PushReceiver is declared, a random UUID in the action keeps
                            // PendingIntents for different messages from matching, so
                            // FLAG_ONE_SHOT only affects its own intent. Without it, an implicit
                            // action plus the sb category is used.
                            if (NotificationUtils.hasComponent(context, PushReceiver.class.getCanonicalName())) {
                                final UUID uuid = UUID.randomUUID();
                                intent = new Intent(
                                        new StringBuilder(STRINGS[3]).append(uuid.toString()).toString());
                                intent.setClass(context, PushReceiver.class);
                                intent.putExtra(STRINGS[15], new StringBuilder("").append(message.g).toString());
                            } else {
                                Logger.info();
                                intent = new Intent(STRINGS[8]);
                                intent.addCategory(sb.toString());
                            }
                            putExtras(intent, map, notificationId);
                            intent.putExtra(STRINGS[17], title);
                            intent.putExtra(STRINGS[5], sb.toString());
                            if (!StringUtils.isEmpty(packageName)) {
                                intent.putExtra(STRINGS[1], packageName);
                            }
                            pIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
                        } else {
                            new StringBuilder(STRINGS[7]).append(((n) message).Y);
                            Logger.info();
                            // Y of 2 uses createMessageIntent. Every other value, including 0, 3
                            // and 4, uses createIntent without a custom view.
                            pIntent = PendingIntent.getActivity(context, notificationId,
                                    3 == ((n) message).Y
                                            || 4 == ((n) message).Y
                                            || ((n) message).Y == 0
                                            ? NotificationUtils.createIntent(context, message, false)
                                            : (2 == ((n) message).Y ? NotificationUtils
                                            .createMessageIntent(context, message) : NotificationUtils
                                            .createIntent(context, message, false)),
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                        }
                        notification.contentIntent = pIntent;
                        // Default builders take flags from z; a g of 1 forces z to 1
                        // (FLAG_AUTO_CANCEL) and writes it back to the message. Zero defaults are
                        // replaced by sound plus vibration. Custom builders keep their own flags
                        // and defaults.
                        if (!PushChannelUtils.isCustomBuilder(message.f)) {
                            if (1 == message.g) {
                                message.z = 1;
                            }
                            notification.flags = toFlags(message.z);
                            if (notification.defaults == 0) {
                                // fall back to sound and vibration
                                notification.defaults = (Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
                            }
                        }

                        // Muting runs after that fallback, so it clears defaults for every
                        // builder.
                        if (NotificationUtils.shouldMute(context)) {
                            notification.defaults = 0;
                        }

                        manager.notify(notificationId, notification);
                        // Each id is queued once, and messages with g equal to 1 are not queued,
                        // so trimming and the limit below do not cancel them.
                        if (!pendingIds.contains(notificationId)) {
                            if (message.g != 1) {
                                pendingIds.offer(notificationId);
                            }
                        }

                        // At most the single oldest id is removed per post, so a queue several
                        // over the limit shrinks by one each time. An empty poll yields null,
                        // whose unboxing throws into the catch; id 0 is skipped.
                        if (pendingIds.size() > NotificationLimits.getMaxCount(context)) {
                            try {
                                final int id = pendingIds.poll();
                                if (id != 0) {
                                    manager.cancel(id);
                                }
                            } catch (final Exception e) {
                                Logger.error();

                            }
                        }
                        // Report 1018 is skipped for g equal to 1, matching the tracking rule
                        // above.
                        if (1 != message.g) {
                            ReportUtils.report(message.c, 1018, context);
                        }
                        sendNotificationBroadcast(context, map, notificationId, packageName, sb.toString(), message);
                    }
                }
            }
        }
    }

    /**
     * Maps z to one flag: 1 gives FLAG_AUTO_CANCEL, 2 gives FLAG_NO_CLEAR, and anything else, such
     * as 0, gives FLAG_SHOW_LIGHTS.
     */
    private static int toFlags(final int flag) {
        int lflag = Notification.FLAG_SHOW_LIGHTS;
        switch (flag) {
            case 1:
                lflag = Notification.FLAG_AUTO_CANCEL;
                break;
            case 2:
                lflag = Notification.FLAG_NO_CLEAR;
                break;
        }
        return lflag;
    }

    /**
     * Maps p to one defaults value: 0 gives DEFAULT_ALL, 1 sound, 2 vibrate, and any other value
     * lights only.
     */
    private static int toDefaults(final int defaults) {
        int def;
        switch (defaults) {
            case 0:
                def = Notification.DEFAULT_ALL;
                break;
            case 1:
                def = Notification.DEFAULT_SOUND;
                break;
            case 2:
                def = Notification.DEFAULT_VIBRATE;
                break;
            default:
                def = Notification.DEFAULT_LIGHTS;
                break;
        }
        return def;
    }

    /**
     * appName receives the builder tag, or an empty string, and packageName receives sb. The
     * intent goes out with packageName as its category and needs receivers holding the permission
     * named packageName plus a STRINGS suffix.
     */
    private static void sendNotificationBroadcast(final Context context, final Map<String, String> extras, final int notificationId,
                                                  final String appName, final String packageName, final d message) {

        Logger.debugTagged(STRINGS[10], STRINGS[26]);
        final Intent intent = new Intent(STRINGS[23]);
        putExtras(intent, extras, notificationId);

        if (!StringUtils.isEmpty(appName)) {
            intent.putExtra(STRINGS[1], appName);
        }
        // Only n messages with e() true and Y other than 0 or 4 carry ad and the aa file list.
        if (message.e() && message instanceof n) {
            if (((n) message).Y != 0 && 4 != ((n) message).Y) {
                // The prefix is stripped in place, so the message object itself keeps the
                // shortened ad.
                if (((n) message).ad.startsWith(STRINGS[27])) {
                    ((n) message).ad = ((n) message).ad.replaceFirst(
                            STRINGS[27], "");
                }
                intent.putExtra(STRINGS[21], ((n) message).ad);
                if (((n) message).aa != null && ((n) message).aa.size() > 0) {
                    final StringBuilder sb = new StringBuilder();
                    final String dir = PathUtils.getMessageDir(context, message.c);
                    // Entries starting with a STRINGS prefix are cut to their file name. Each
                    // entry is then prefixed with the message directory from PathUtils and
                    // appended in list order.
                    for (String url : ((n) message).aa) {
                        if (url.startsWith(STRINGS[25])) {
                            url = FileUtils.getFileName(url);
                        }
                        if (!StringUtils.isEmpty(sb.toString())) {
                            sb.append("").append(dir).append(url);
                        } else {
                            sb.append(dir).append(url);
                        }
                    }
                    intent.putExtra(STRINGS[24], sb.toString());
                }
            }
        }
        intent.addCategory(packageName);
        context.sendBroadcast(intent, (packageName + STRINGS[22]));
    }

    /**
     * Copies every map entry as a string extra. The id is added only when non-zero, so receivers
     * of the empty-title broadcast get no id.
     */
    private static void putExtras(final Intent intent, final Map<String, String> extras, final int notificationId) {
        for (final String key : extras.keySet()) {
            intent.putExtra(key, extras.get(key));
        }
        if (notificationId != 0) {
            intent.putExtra(STRINGS[31], notificationId);
        }

    }

    /**
     * A null context falls back to AppContext.context, so this also works from callers without a
     * context.
     */
    public static void cancelById(final Context context, final int id) {
        final StringBuilder sb = new StringBuilder(STRINGS[20]).append(id);
        Logger.debug();
        ((NotificationManager) (context == null ? AppContext.context : context)
                .getSystemService(STRINGS[12])).cancel(id);
    }

    /**
     * Returns at once when r is empty or s_2 marks a finished download, so repeat calls fetch only
     * once. On success it saves the bytes under the message's download directory, sets Q to that
     * path and s_2 to true on the same object, and returns it. A failed download, failed save or
     * exception returns null, and processNotification then drops the message.
     */
    private static d downloadNotificationImage(final Context context, d message) {
        if (StringUtils.isEmpty(message.r) || message.s_2) {
            return message;
        }
        Logger.info();
        final byte[] bytes = DownloadUtils.download(message.r, 5, 5000L, 4);
        if (bytes != null) {
            try {
                final int start = message.r.lastIndexOf("");
                final String name = message.r.substring(start + 1);
                final String dir = PathUtils.getDownloadDir(context, message.c);
                final String path = dir + name;
                final boolean ret = FileUtils.saveFile(path, bytes, context);
                if (ret) {
                    message.Q = path;
                    message.s_2 = true;
                    final StringBuilder sb = new StringBuilder(STRINGS[29]).append(path);
                    Logger.verbose();
                } else {
                    Logger.error();
                    message = null;
                }
            } catch (final Exception e) {
                Logger.errorDetail();
                message = null;
            }
        } else {
            final StringBuilder sb = new StringBuilder(STRINGS[28]).append(message.r);
            Logger.warn();
            message = null;
        }
        return message;
    }

    /**
     * Same flow for G into H, but with no done flag, so each call downloads again. An empty G
     * returns the message unchanged; failures return null.
     */
    private static d downloadMedia(final Context context, d message) {
        if (!StringUtils.isEmpty(message.G)) {
            Logger.info();
            final byte[] bytes = DownloadUtils.download(message.G, 5, 5000L, 4);
            if (bytes != null) {
                try {
                    final int start = message.G.lastIndexOf("");
                    final String name = message.G.substring(start + 1);
                    final String dir = PathUtils.getDownloadDir(context, message.c);
                    final String path = dir + name;
                    final boolean ret = FileUtils.saveFile(path, bytes, context);
                    if (ret) {
                        message.H = path;
                        final StringBuilder sb = new StringBuilder(STRINGS[29]).append(path);
                        Logger.verbose();
                    } else {
                        Logger.error();
                        message = null;
                    }
                } catch (final Exception e) {
                    Logger.errorDetail();
                    message = null;
                }
            } else {
                final StringBuilder sb = new StringBuilder(STRINGS[38]).append(message.H);
                Logger.warn();
                message = null;
            }
        }
        return message;
    }

    public static void processNotification(final Context context, d message) {
        // A non-empty t with u unset is first resolved through d.a. A null result drops the
        // message; otherwise u is set on the returned object, and message itself goes on.
        if (!StringUtils.isEmpty(message.t) && !message.u) {
            final d exist = d.a(context, message);
            if (exist == null) {
                Logger.error();
                message = null;
            } else {
                exist.u = true;
            }

        }
        if (message != null) {
            // A D of 0 or more takes the media path and ends in a broadcast carrying the message
            // instead of a notification. A negative D downloads the image and then shows a
            // notification.
            if (message.D >= 0) {
                message = downloadMedia(context, message);
                if (message != null) {
                    final Intent intent = new Intent();
                    intent.setAction(STRINGS[30]);
                    intent.putExtra(STRINGS[0], message);
                    context.sendBroadcast(intent);
                }
            } else {
                // downloadNotificationImage fills Q on this same object, so passing message on,
                // not the return value, still carries the saved path.
                if (downloadNotificationImage(context, message) != null) {
                    showNotification(context, message, false, false);
                }
            }
        }
    }

}
