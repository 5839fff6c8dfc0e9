package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences：按文件名与键存取。
 */
public class PrefsStore {

	private static SharedPreferences prefs(String file) {
		// MODE_PRIVATE keeps the file readable only by this app.
		return UiHandler.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static String getString(String file, String key, String def) {
		return prefs(file).getString(key, def);
	}

	public static boolean getBoolean(String file, String key, boolean def) {
		return prefs(file).getBoolean(key, def);
	}

	public static int getInt(String file, String key, int def) {
		return prefs(file).getInt(key, def);
	}

	public static void putString(String file, String key, String value) {
		// apply writes to disk in the background; reads in this process see the value at once.
		prefs(file).edit().putString(key, value).apply();
	}

	public static void putInt(String file, String key, int value) {
		prefs(file).edit().putInt(key, value).apply();
	}

	public static void putBoolean(String file, String key, boolean value) {
		prefs(file).edit().putBoolean(key, value).apply();
	}
}
