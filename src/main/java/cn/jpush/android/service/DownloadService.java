/*
 * Runs as an IntentService that takes a serialized push message from each start intent, checks
 * external storage, adds the message to a static pending queue and builds a TimedConnectionCheck
 * with a DownloadCallback for it. Progress appears in an ongoing notification from
 * updateNotification, drawn either with a custom RemoteViews layout whose ids are resolved in
 * onCreate or with a plain title and text. Static helpers that take the service as an argument let
 * other classes reach its private state: processTask acts on a finished task by broadcasting,
 * installing, opening or notifying, showResultNotification posts a result notification that can
 * restart this service, and updateProgress refreshes progress. The static initializer fills the
 * string table and creates the pending queue, so both exist before any constructor or static
 * method runs.
 */
package cn.jpush.android.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.jpush.android.data.ApkPushTask;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.data.SourcePushTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import unnamed.AppContext;
import unnamed.EventReporter;
import unnamed.DownloadCallback;
import unnamed.ProgressHandler;
import unnamed.PushDispatcher;
import unnamed.PushHelper;
import unnamed.Logger;
import unnamed.NotificationHelper;
import unnamed.PackageInstaller;
import unnamed.ServiceScheduler;
import unnamed.TimedConnectionCheck;
import unnamed.StatusHandler;

public class DownloadService extends IntentService {
    /**
     * Shared by all instances and threads. onHandleIntent adds a task only if an equal one is not
     * already present, and cleanPendingTasks removes the tasks flagged shouldRemove.
     */
    public static ConcurrentLinkedQueue<PushMessage> pendingTasks;
    /**
     * Created on the first updateNotification call and reused afterwards, so later calls change
     * one posted progress notification instead of building a new one.
     */
    private Notification.Builder notificationBuilder;
    private Notification notification;
    /**
     * Title and icon are set only when the views are first created; later updates change only the
     * percent text and the bar.
     */
    private RemoteViews remoteViews;
    private NotificationManager notificationManager;
    private Handler progressHandler;
    private PushMessage currentTask;
    private StatusHandler statusHandler;
    /**
     * Resource ids start at 0, meaning unresolved. onCreate may replace them, and a layoutId above
     * 0 selects the custom progress layout in updateNotification.
     */
    private Integer titleViewId;
    private Integer progressBarId;
    private Integer iconViewId;
    private Integer progressTextId;
    private Integer layoutId;

    /**
     * Filled by the static initializer with 22 entries. Index 3 is the intent extra key for the
     * task, and other entries supply notification texts and lookup names.
     */
    private static final String[] stringTable;

    /**
     * Static accessors give classes outside this one read access to the service's private fields.
     */
    public static PushMessage getCurrentTask(DownloadService service) {
        return service.currentTask;
    }

    public static NotificationManager getNotificationManager(DownloadService service) {
        return service.notificationManager;
    }

    public static Handler getProgressHandler(DownloadService service) {
        return service.progressHandler;
    }

    /**
     * Drains the whole queue with poll, which returns null once it is empty. Flagged tasks are
     * cancelled and dropped, and the others are collected and offered back in their original
     * order. Example: [A(remove), B, C(remove)] cancels A and C and leaves [B].
     */
    public static void cleanPendingTasks(Context context) {
        int remaining = pendingTasks.size();
        new StringBuilder(stringTable[10]).append(remaining);
        Logger.debug();
        ArrayList<PushMessage> kept = new ArrayList<PushMessage>();
        while (true) {
            PushMessage task = pendingTasks.poll();
            if (task == null) {
                break;
            }
            if (task.shouldRemove) {
                new StringBuilder(stringTable[9]).append(task.messageId);
                Logger.debug();
                ServiceScheduler.cancelMessage(context, task);
                continue;
            }
            Logger.verbose();
            kept.add(task);
        }
        for (PushMessage t : kept) {
            pendingTasks.offer(t);
        }
    }

    /**
     * Acts on a finished task. A message-only task is only broadcast. Otherwise the local file
     * path comes from the APK or source subtype, and any other type gets an empty path, which ends
     * in the final log branch.
     */
    public static void processTask(DownloadService service, PushMessage task) {
        String path;
        if (task.isMessageOnly()) {
            PushHelper.sendMessageBroadcast(service.getApplicationContext(), task);
            return;
        }
        if (task.isApkTask()) {
            path = ((ApkPushTask) task).apkPath;
        } else if (task.isSourceTask()) {
            path = ((SourcePushTask) task).filePath;
        } else {
            path = "";
        }
        if (task.isApkTask() && !TextUtils.isEmpty(path)) {
            ApkPushTask apkTask = (ApkPushTask) task;
            // Uses the task's own app name only when hasCustomName is set, otherwise a default
            // name from the table.
            String name = apkTask.hasCustomName ? apkTask.appName : stringTable[5];
            PackageInfo info = null;
            try {
                // Reads the downloaded archive's package info. A failure is logged and leaves info
                // null, so the name falls back to the one carried by the task.
                info = service.getPackageManager().getPackageArchiveInfo(path, 16384);
            } catch (Exception e) {
                Logger.error();
            }
            String pkg = info != null ? info.packageName : "";
            if (TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(apkTask.packageName)) {
                pkg = apkTask.packageName;
            }
            // Installation is requested before the time-window check, so it happens whichever
            // notification branch follows.
            PackageInstaller.installPackage(service, task, pkg, name);
            // Inside the allowed window, a notification is posted with content set to true, which
            // makes showNotification use the message intent, and no open-on-complete handling
            // follows.
            if (PushDispatcher.isAllowedNow(apkTask.allowedStart, apkTask.allowedEnd, service.getApplicationContext())) {
                service.showNotification(task, true);
                return;
            }
            // Outside the window the flags act independently: both may apply, giving a
            // notification and an immediate open, or neither, which only logs.
            if (apkTask.notifyOnComplete) {
                service.showNotification(task, false);
            }
            if (apkTask.openOnComplete) {
                PushHelper.openFile(service.getApplicationContext(), path);
            }
            if (!apkTask.notifyOnComplete && !apkTask.openOnComplete) {
                Logger.debug();
            }
        } else {
            // A source task with a file only gets a completion notification. A task with an empty
            // path falls through to the log.
            if (task.isSourceTask() && !TextUtils.isEmpty(path)) {
                service.showNotification(task, false);
                return;
            }
            new StringBuilder(stringTable[6]).append(path);
            Logger.debug();
        }
    }

    /**
     * Posts a result notification for result codes 1, 2 and 3. Code 0, any other code and
     * message-only tasks post nothing.
     */
    public static void showResultNotification(DownloadService service, int notificationId, PushMessage task, int resultCode) {
        String body;
        if (resultCode == 0 || task.isMessageOnly()) {
            return;
        }
        int flags;
        // The raw flag values match Notification.FLAG_INSISTENT (4) for codes 2 and 3 and
        // FLAG_ONGOING_EVENT (2) for code 1. Each code picks its own body text from the table.
        if (2 == resultCode) {
            flags = 4;
            body = stringTable[2];
        } else if (3 == resultCode) {
            flags = 4;
            body = stringTable[1];
        } else if (1 == resultCode) {
            flags = 2;
            body = stringTable[0];
        } else {
            return;
        }
        String title = task.title;
        Intent intent = new Intent();
        // For a retryable code, tapping the notification restarts this service with the same task
        // and downloadStatus reset to -1. Otherwise the intent has no target.
        if (TimedConnectionCheck.shouldRetry(resultCode)) {
            intent.setClass(service.getApplicationContext(), DownloadService.class);
            task.downloadStatus = -1;
            intent.putExtra(stringTable[3], task);
        }
        // Using the notification id as the request code keeps one PendingIntent per notification,
        // and FLAG_UPDATE_CURRENT replaces its extras with the newest task.
        PendingIntent pending = PendingIntent.getService(service, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification n;
        // Notification.Builder exists from API 11. Older versions fill the fields directly and use
        // setLatestEventInfo.
        if (Build.VERSION.SDK_INT >= 11) {
            n = new Notification.Builder(service.getApplicationContext())
                    .setContentTitle(title)
                    .setContentText(body)
                    .setContentIntent(pending)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .getNotification();
            // Assigning flags after building replaces any flags the builder set rather than adding
            // to them.
            n.flags = flags;
        } else {
            n = new Notification();
            n.icon = android.R.drawable.stat_sys_download_done;
            n.when = System.currentTimeMillis();
            n.flags = flags;
            n.setLatestEventInfo(service.getApplicationContext(), title, body, pending);
        }
        service.notificationManager.notify(notificationId, n);
    }

    /**
     * Gives other classes a way to reach the private updateNotification.
     */
    public static void updateProgress(DownloadService service, PushMessage task, int notificationId, long downloaded, long total) {
        service.updateNotification(task, notificationId, downloaded, total);
    }

    public static boolean hasPendingTasks() {
        return pendingTasks.size() > 0;
    }


    /**
     * Static, so one bundle created in the first onCreate is shared by every later instance and
     * passed to each TimedConnectionCheck.
     */
    private static Bundle extraBundle = null;

    public DownloadService() {
        // IntentService uses this table entry as the name of its worker thread.
        super(stringTable[8]);
        progressHandler = new ProgressHandler(this);
        titleViewId = 0;
        progressBarId = 0;
        iconViewId = 0;
        progressTextId = 0;
        layoutId = 0;
    }

    @Override
    public void onCreate() {
        Logger.debug();
        super.onCreate();
        statusHandler = new StatusHandler(this, getApplicationContext());
        // The table entry names the system service, and the result is cast to NotificationManager.
        notificationManager = (NotificationManager) getSystemService(stringTable[20]);

        if (extraBundle == null) {
            extraBundle = new Bundle();
        }

        try {
            // Looks up the layout id and the four view ids by name through NotificationHelper. An
            // empty map leaves the ids at 0, so updateNotification uses the plain title and text.
            // If an exception is thrown, ids already assigned keep their new values.
            if (layoutId.intValue() == 0) {
                HashMap<String, Integer> layoutMap = NotificationHelper.loadIntConstants(
                        stringTable[15], new String[]{stringTable[14]});
                if (layoutMap.size() > 0) {
                    // If the map is not empty but lacks the name, get returns null, and
                    // updateNotification's null check then picks the plain layout.
                    layoutId = layoutMap.get(stringTable[14]);
                }
                HashMap<String, Integer> viewMap = NotificationHelper.loadIntConstants(
                        stringTable[17], new String[]{stringTable[18], stringTable[16], stringTable[19], stringTable[21]});
                if (viewMap.size() > 0) {
                    titleViewId = viewMap.get(stringTable[18]);
                    progressBarId = viewMap.get(stringTable[16]);
                    iconViewId = viewMap.get(stringTable[19]);
                    progressTextId = viewMap.get(stringTable[21]);
                }
            }
        } catch (Exception e) {
            Logger.error();
        }
    }

    @Override
    public void onDestroy() {
        Logger.debug();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.debug();
        currentTask = (PushMessage) intent.getSerializableExtra(stringTable[3]);
        if (currentTask == null) {
            Logger.info();
            return;
        }

        String mediaState = Environment.getExternalStorageState();
        // Compares the current external storage state with the expected state held in the table.
        // Any other state stops the download before anything is queued.
        if (!mediaState.equals(stringTable[4])) {
            Logger.info();
            statusHandler.sendEmptyMessage(0);
            return;
        }

        if (currentTask.skipDownload) {
            Logger.debug();
            return;
        }

        if (currentTask.reportEnabled) {
            EventReporter.report(currentTask.messageId, 1012, this);
        }

        if (!pendingTasks.contains(currentTask)) {
            pendingTasks.offer(currentTask);
        }

        // Passing 1 here and 0 in showNotification selects an id per call site from
        // NotificationHelper.
        int notificationId = NotificationHelper.getNotificationId(currentTask, 1);
        boolean canShowNotification = false;
        PushMessage task = currentTask;

        // Works out the flag passed to DownloadCallback. Message-only tasks, APK tasks inside
        // their allowed window and source tasks get true. An APK task outside its window gets
        // false and an immediate progress notification at 0 of 0.
        if (task.isMessageOnly()) {
            canShowNotification = true;
        } else {
            boolean isApkInSilence = false;
            if (task.isApkTask()) {
                ApkPushTask apkTask = (ApkPushTask) task;
                isApkInSilence = PushDispatcher.isAllowedNow(
                        apkTask.allowedStart, apkTask.allowedEnd,
                        this);
                if (isApkInSilence) {
                    canShowNotification = true;
                } else {
                    updateNotification(task, notificationId, 0, 0);
                }
            }
            if (isApkInSilence || task.isSourceTask()) {
                canShowNotification = true;
            }
        }

        // Lowers the worker thread's priority for the rest of this intent's handling.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

        // Built only for its constructor's effects, since no reference is kept. The callback
        // receives the notification id and flag computed above.
        new TimedConnectionCheck(
                this,
                currentTask,
                extraBundle,
                new DownloadCallback(this, canShowNotification, notificationId),
                3000);
    }

    /**
     * Creates the progress notification on first use and then only updates its title, text and
     * percent before posting it again under the same id. Each call posts again with the given id,
     * so repeated calls replace the one notification.
     */
    private void updateNotification(PushMessage task, int notificationId, long downloaded, long total) {
        Intent i;
        PendingIntent p;
        if (Build.VERSION.SDK_INT >= 11) {
            if (notificationBuilder == null) {
                notificationBuilder = new Notification.Builder(getApplicationContext())
                        .setSmallIcon(android.R.drawable.stat_sys_download)
                        .setWhen(System.currentTimeMillis())
                        .setDefaults(Notification.DEFAULT_LIGHTS)
                        .setOngoing(true);

                i = new Intent();
                p = PendingIntent.getActivity(getApplicationContext(), notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentIntent(p);
            }

            String contentTitle = task.title;
            String contentText = stringTable[7];
            // Float division avoids integer truncation: 512 of 2048 gives 25. With total 0, 0/0f
            // is NaN, which casts to 0, so the first call from onHandleIntent shows 0. A positive
            // downloaded value over a total of 0 gives Infinity, which casts to Integer.MAX_VALUE.
            int percent = (int) (downloaded / (float) total * 100.0F);
            // The plain text gets the percent only when the total is known. The custom layout
            // shows the percent in every case.
            if (total > 0L) {
                contentText += percent + "";
            }

            // Uses the custom layout only when onCreate resolved a positive layout id.
            if (layoutId != null && layoutId.intValue() > 0) {
                if (remoteViews == null) {
                    remoteViews = new RemoteViews(getPackageName(), layoutId.intValue());
                    remoteViews.setTextViewText(titleViewId, contentTitle);
                    remoteViews.setImageViewResource(iconViewId, AppContext.iconResId);
                }

                remoteViews.setTextViewText(progressTextId, percent + "");
                remoteViews.setProgressBar(progressBarId, 100, percent, false);

                notificationBuilder.setContent(remoteViews);
            } else {
                i = new Intent();
                p = PendingIntent.getActivity(getApplicationContext(), notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentTitle(contentTitle)
                        .setContentText(contentText)
                        .setContentIntent(p);
            }

            notificationManager.notify(notificationId, notificationBuilder.getNotification());
        } else {
            // Versions before API 11 get the same behavior through a directly built Notification.
            // FLAG_ONGOING_EVENT keeps it from being dismissed by the user.
            if (notification == null) {
                notification = new Notification();
                notification.icon = android.R.drawable.stat_sys_download;
                notification.when = System.currentTimeMillis();
                notification.flags = Notification.FLAG_ONGOING_EVENT;
                notification.defaults = Notification.DEFAULT_LIGHTS;

                i = new Intent();
                p = PendingIntent.getActivity(getApplicationContext(), notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.contentIntent = p;
            }

            String contentTitle = task.title;
            String contentText = stringTable[7];
            int percent = (int) (downloaded / (float) total * 100.0F);
            if (total > 0L) {
                contentText += percent + "";
            }

            if (layoutId != null && layoutId.intValue() > 0) {
                if (remoteViews == null) {
                    remoteViews = new RemoteViews(getPackageName(), layoutId.intValue());
                    remoteViews.setTextViewText(titleViewId, contentTitle);
                    remoteViews.setImageViewResource(iconViewId, AppContext.iconResId);
                }

                remoteViews.setTextViewText(progressTextId, percent + "");
                remoteViews.setProgressBar(progressBarId, 100, percent, false);

                notification.contentView = remoteViews;
            } else {
                i = new Intent();
                p = PendingIntent.getActivity(getApplicationContext(), notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.setLatestEventInfo(this, contentTitle, contentText, p);
            }

            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * Posts the final notification for a task. For an APK task with content false, the tap goes to
     * PushReceiver with the task and an action from the table. In every other case the tap uses
     * PushHelper's message intent.
     */
    private void showNotification(PushMessage task, boolean content) {
        Intent intent;
        boolean showApkMsg = task.showsApkMessage();
        boolean openApk;

        if (task.isApkTask() && !content) {
            openApk = true;
            intent = new Intent();
            intent.putExtra(stringTable[3], task);
            intent.setClass(getApplicationContext(), PushReceiver.class);
            intent.setAction(stringTable[11]);
            // Writes notificationText into the task itself, so this text travels in the intent
            // extra and remains on the task for later use.
            if (task.showsApkMessage()) {
                task.notificationText = stringTable[13];
            } else {
                task.notificationText = stringTable[12];
            }
        } else {
            openApk = false;
            intent = PushHelper.buildMessageIntent(getApplicationContext(), task, false);
        }

        int notificationId = NotificationHelper.getNotificationId(task, 0);
        Notification notification = NotificationHelper.showNotification(
                getApplicationContext(),
                notificationId,
                intent, task, showApkMsg, openApk);

        // When the helper returns null, nothing is posted and only a warning is logged.
        if (notification != null) {
            notificationManager.notify(notificationId, notification);
        } else {
            Logger.warn();
        }
    }

    // Decodes the XOR-obfuscated string table
    static {
        // Holds 22 entries, filled in order by the state machine below. Only the final state
        // publishes stringTable and creates pendingTasks.
        String[] table = new String[22];
        int index = 0;
        String word = "";
        int state = -1;

        decode:
        while (true) {
            char[] chars = word.toCharArray();
            int length = chars.length;
            int pos = 0;
            int skipDecode;
            if (length <= 1) {
                skipDecode = 0;
            } else {
                skipDecode = 1;
            }
            while (true) {
                if (skipDecode == 0) {
                    int keyIndex = pos;
                    char[] buffer = chars;
                    while (true) {
                        char c = buffer[pos];
                        int key;
                        // Each character is XORed with one of five keys chosen by its position
                        // modulo 5, so positions 0 and 5 share a key.
                        switch (keyIndex % 5) {
                            case 0:
                                key = 123;
                                break;
                            case 1:
                                key = 46;
                                break;
                            case 2:
                                key = 82;
                                break;
                            case 3:
                                key = 120;
                                break;
                            default:
                                key = 26;
                                break;
                        }
                        buffer[pos] = (char) (key ^ c);
                        pos = keyIndex + 1;
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        keyIndex = pos;
                        pos = length;
                    }
                    skipDecode = 1;
                    continue;
                }
                if (length <= pos) {
                    // Interned once every character of the current word is processed. The state
                    // then says which slot receives it.
                    String result = new String(chars).intern();
                    switch (state) {
                        // State k stores into slot k+1 and moves to state k+1. The starting state
                        // -1 reaches the default case and fills slot 0.
                        case 0:
                            table[index] = result;
                            index = 2;
                            word = "";
                            state = 1;
                            continue decode;
                        case 1:
                            table[index] = result;
                            index = 3;
                            word = "";
                            state = 2;
                            continue decode;
                        case 2:
                            table[index] = result;
                            index = 4;
                            word = "";
                            state = 3;
                            continue decode;
                        case 3:
                            table[index] = result;
                            index = 5;
                            word = "";
                            state = 4;
                            continue decode;
                        case 4:
                            table[index] = result;
                            index = 6;
                            word = "";
                            state = 5;
                            continue decode;
                        case 5:
                            table[index] = result;
                            index = 7;
                            word = "";
                            state = 6;
                            continue decode;
                        case 6:
                            table[index] = result;
                            index = 8;
                            word = "";
                            state = 7;
                            continue decode;
                        case 7:
                            table[index] = result;
                            index = 9;
                            word = "";
                            state = 8;
                            continue decode;
                        case 8:
                            table[index] = result;
                            index = 10;
                            word = "";
                            state = 9;
                            continue decode;
                        case 9:
                            table[index] = result;
                            index = 11;
                            word = "";
                            state = 10;
                            continue decode;
                        case 10:
                            table[index] = result;
                            index = 12;
                            word = "";
                            state = 11;
                            continue decode;
                        case 11:
                            table[index] = result;
                            index = 13;
                            word = "";
                            state = 12;
                            continue decode;
                        case 12:
                            table[index] = result;
                            index = 14;
                            word = "";
                            state = 13;
                            continue decode;
                        case 13:
                            table[index] = result;
                            index = 15;
                            word = "";
                            state = 14;
                            continue decode;
                        case 14:
                            table[index] = result;
                            index = 16;
                            word = "";
                            state = 15;
                            continue decode;
                        case 15:
                            table[index] = result;
                            index = 17;
                            word = "";
                            state = 16;
                            continue decode;
                        case 16:
                            table[index] = result;
                            index = 18;
                            word = "";
                            state = 17;
                            continue decode;
                        case 17:
                            table[index] = result;
                            index = 19;
                            word = "";
                            state = 18;
                            continue decode;
                        case 18:
                            table[index] = result;
                            index = 20;
                            word = "";
                            state = 19;
                            continue decode;
                        case 19:
                            table[index] = result;
                            index = 21;
                            word = "";
                            state = 20;
                            continue decode;
                        // The last state fills slot 21, then publishes the table and the queue and
                        // leaves the loop.
                        case 20:
                            table[index] = result;
                            stringTable = table;
                            pendingTasks = new ConcurrentLinkedQueue<PushMessage>();
                            break decode;
                        default:
                            table[index] = result;
                            index = 1;
                            word = "";
                            state = 0;
                            continue decode;
                    }
                }
                skipDecode = 0;
            }
        }
    }
}
