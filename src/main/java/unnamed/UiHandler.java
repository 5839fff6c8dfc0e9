package unnamed;

import android.app.Application;
import android.content.Context;

import com.androidquery.util.AQUtility;

/**
 * 主线程 Handler 与应用 Context（AQuery 的 AQUtility）。
 */
public class UiHandler extends AQUtility {

	public static void init(Application app) {
		setContext(app);
	}

	public static Context getAppContext() {
		return getContext();
	}

	public static boolean isLogEnabled() {
		return isDebug();
	}

	public static void removeCallbacks(Runnable runnable) {
		removePost(runnable);
	}

	public static void cleanCache(Context context, long triggerSize, long targetSize) {
		cleanCacheAsync(context, triggerSize, targetSize);
	}
}
