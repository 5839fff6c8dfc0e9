package unnamed;

import com.androidquery.util.AQUtility;

/**
 * 主线程 Handler 与应用 Context（AQuery 的 AQUtility）。
 */
public class UiHandler extends AQUtility {

	public static void removeCallbacks(Runnable runnable) {
		// Cancels a runnable posted through AQUtility's main-thread handler.
		removePost(runnable);
	}
}
