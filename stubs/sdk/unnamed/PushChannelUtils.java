/*
 * Stand-in for the JPush SDK entry (cn.jpush.android.api.JPushInterface, renamed PushChannelUtils).
 * The push service cannot be had here: init only records that push was requested; no message ever arrives.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

public class PushChannelUtils {
    private static boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context) {
        if (logEnabled) {
            Log.d("PushChannelUtils", "push init for " + context.getPackageName() + " (stand-in: no push service)");
        }
    }
}
