package unnamed;

import android.app.Activity;
import android.util.Log;

/**
 * 页面统计：记录启动与各页面的进入、离开。
 */
public class StatsTracker {
	private static final String TAG = LogUtil.tagFor(StatsTracker.class);

	private static void track(String event, Activity activity) {
		// Only writes a debug log with the simple class name, e.g. "resume MainActivity".
		Log.d(TAG, event + " " + activity.getClass().getSimpleName());
	}

	public static void onLaunch(Activity activity) {
		track("launch", activity);
	}

	public static void onResume(Activity activity) {
		track("resume", activity);
	}

	public static void onPause(Activity activity) {
		track("pause", activity);
	}
}
