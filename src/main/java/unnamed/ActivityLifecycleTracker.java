/*
 * Watches activity pauses and resumes to record a per-activity state and to raise a push
 * notification when one particular activity changes state. The static initializer builds a
 * four-entry string table. onActivityResumed uses that table to find the activity in this app that
 * matches a given intent action and category, and stores it as AppState.launcherActivity. Both
 * callbacks share static fields in AppState: onActivityPaused records the paused class name and
 * stores state 0, and the next onActivityResumed reads that name back to store 1 or 2. A set
 * AppConfig pause or resume flag skips that callback's state update, and a non-tab activity clears
 * it afterwards.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;

final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Filled once by the static initializer. Index 0 is the intent action and index 2 the category
     * used for the lookup in onActivityResumed; indexes 1 and 3 are the tag and message logged
     * when that lookup finds nothing.
     */
    private static final String[] resolverStrings;

    ActivityLifecycleTracker() {
    }

    static {
        // Decodes the masked string constants into the lookup table
        String[] strings = new String[4];
        String encoded = "";
        // stage decides which slot the next finished string goes to. Starting at -1, the default
        // case fills slot 0; stages 0, 1 and 2 then fill slots 1, 2 and 3, and stage 2 publishes
        // the table and leaves the loop.
        int stage = -1;
        String[] table = strings;
        int slot = 0;
        decode:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int done;
            // done drives the inner loop: 0 means the character at pos still has to be
            // transformed, and 1 means the code checks whether pos has reached the end.
            if (length <= 1) {
                pos = 0;
                done = 0;
            } else {
                pos = 0;
                done = 1;
            }
            while (true) {
                if (done == 0) {
                    int keyIndex = pos;
                    char[] buffer = chars;
                    while (true) {
                        char current = buffer[pos];
                        int key;
                        // Each character is XORed with one of five fixed keys chosen by its index
                        // modulo 5. Index 7 gets the third key because 7 % 5 is 2, and index 10
                        // wraps back to the first.
                        switch (keyIndex % 5) {
                            case 0:
                                key = 118;
                                break;
                            case 1:
                                key = 68;
                                break;
                            case 2:
                                key = 37;
                                break;
                            case 3:
                                key = 46;
                                break;
                            default:
                                key = 77;
                                break;
                        }
                        buffer[pos] = (char) (key ^ current);
                        // One character is handled per pass: pos moves on by one and control goes
                        // back to the length check, which returns here until pos reaches length.
                        pos = keyIndex + 1;
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        keyIndex = pos;
                        pos = length;
                    }
                    done = 1;
                    continue;
                }
                if (length <= pos) {
                    // Interning makes each table entry the canonical instance of its string.
                    String value = new String(chars).intern();
                    switch (stage) {
                        case 0:
                            strings[slot] = value;
                            encoded = "";
                            slot = 2;
                            strings = table;
                            stage = 1;
                            continue decode;
                        case 1:
                            strings[slot] = value;
                            slot = 3;
                            strings = table;
                            encoded = "";
                            stage = 2;
                            continue decode;
                        case 2:
                            strings[slot] = value;
                            resolverStrings = table;
                            break decode;
                        default:
                            strings[slot] = value;
                            encoded = "";
                            slot = 1;
                            strings = table;
                            stage = 0;
                            continue decode;
                    }
                }
                done = 0;
            }
        }
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        // Set before the version and enabled checks, so the name stays current even when tracking
        // is off; onActivityPaused fills it in only while it is still empty.
        AppState.currentActivity = activity.getClass().getName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && AppState.enabled) {
            // While the matching activity is still unknown, a resume is used only to look it up,
            // and no activity state is recorded on that pass.
            if (AppState.launcherPending) {
                Intent intent = new Intent(resolverStrings[0]);
                // Limiting the intent to this app's package makes the lookup return one of its own
                // activities. Pending is cleared only when the lookup succeeds, so every later
                // resume retries until one does.
                intent.setPackage(activity.getPackageName());
                intent.addCategory(resolverStrings[2]);
                ResolveInfo homeInfo = activity.getPackageManager().resolveActivity(intent, 0);
                if (homeInfo == null) {
                    Logger.debug(resolverStrings[1], resolverStrings[3]);
                } else {
                    AppState.launcherActivity = homeInfo.activityInfo.name;
                    AppState.setLauncherPending(false);
                }
            } else {
                // Runs only when the resume flag is clear, the config is enabled and some activity
                // has already paused. The state is stored under the previously paused class name,
                // not under the activity now resuming.
                if (!(AppConfig.resumeFlag || !AppConfig.getConfig().isEnabled() || AppState.lastPausedActivity == null)) {
                    // A name already in the map gets 2, and a new name gets 1. Because
                    // onActivityPaused first stores currentActivity with 0, pausing A and then
                    // resuming B usually finds A present and moves it from 0 to 2. State 1 appears
                    // only when that pause skipped its put, for example while the pause flag was
                    // set, or when the two names differ.
                    if (AppState.activityStates.containsKey(AppState.lastPausedActivity)) {
                        AppState.activityStates.put(AppState.lastPausedActivity, Integer.valueOf(2));
                        // Notifies only when the matching activity is known and is the one whose
                        // state just changed.
                        if (!(StringUtils.isEmpty(AppState.launcherActivity) || !AppState.launcherActivity.equals(AppState.lastPausedActivity))) {
                            PushHelper.showPushNotification(activity, AppState.session, AppState.lastPausedActivity, 2);
                        }
                    } else {
                        AppState.activityStates.put(AppState.lastPausedActivity, Integer.valueOf(1));
                        if (!(StringUtils.isEmpty(AppState.launcherActivity) || !AppState.launcherActivity.equals(AppState.lastPausedActivity))) {
                            PushHelper.showPushNotification(activity, AppState.session, AppState.lastPausedActivity, 1);
                        }
                    }
                }
                // For a TabActivity the resume flag is left as it is and the logger is told. Any
                // other activity clears the flag, so a set flag skips updates until a non-tab
                // activity resumes.
                if (activity instanceof TabActivity) {
                    Logger.onTabActivity();
                } else {
                    AppConfig.resumeFlag = false;
                }
            }
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        // Saved before any check so the next onActivityResumed can attach its state update to this
        // activity.
        AppState.lastPausedActivity = activity.getClass().getName();
        if (StringUtils.isEmpty(AppState.currentActivity)) {
            AppState.currentActivity = activity.getClass().getName();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && AppState.enabled) {
            if (!AppConfig.pauseFlag && AppConfig.getConfig().isEnabled()) {
                // State 0 marks the paused activity. The key is currentActivity, which the last
                // resume normally set to this same class.
                AppState.activityStates.put(AppState.currentActivity, Integer.valueOf(0));
                if (!(StringUtils.isEmpty(AppState.launcherActivity) || !AppState.launcherActivity.equals(AppState.currentActivity))) {
                    PushHelper.showPushNotification(activity, AppState.session, AppState.currentActivity, 0);
                }
            }
            // Works the same way as the resume path: a TabActivity keeps the pause flag and tells
            // the logger, and any other activity clears the flag.
            if (activity instanceof TabActivity) {
                Logger.onTabActivity();
            } else {
                AppConfig.pauseFlag = false;
            }
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }
}
