/*
 * Loads key/value settings from an assets file on first use and answers lookups with typed
 * helpers. Each value is resolved in order: the system property, then the file entry, then the
 * caller's default, with blank values counting as missing. {NAME} placeholders are then filled
 * from system properties. The single instance comes from UiHandler's context, so getInstance needs
 * that context to be available.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 应用配置：读取随应用发布的配置文件 assets/togo.properties，
 * 同名的系统属性优先（运行环境可用它指定服务器地址）；值中的 {NAME} 换成系统属性 NAME。
 */
public class AppConfig3 {
	private static final String TAG = LogUtil.tagFor(AppConfig3.class);
	private static final String CONFIG_FILE = "togo.properties";
	/**
	 * Matches {NAME} where NAME is one or more word characters.
	 */
	private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\w+)\\}");
	private static AppConfig3 instance;

	private final Properties props = new Properties();

	private AppConfig3(Context context) {
		try {
			InputStream in = context.getAssets().open(CONFIG_FILE);
			try {
				props.load(new InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// A missing or unreadable file is only logged; props stays empty and every lookup
			// falls back on system properties and defaults.
			Log.e(TAG, "load " + CONFIG_FILE + " failed", e);
		}
	}

	/**
	 * Synchronized so concurrent first calls load the file once.
	 */
	public static synchronized AppConfig3 getInstance() {
		if (instance == null) {
			instance = new AppConfig3(UiHandler.getContext());
		}
		return instance;
	}

	public String getString(String key) {
		return getString(key, null);
	}

	public String getString(String key, String def) {
		// The file entry is only the fallback for System.getProperty, so a system property with
		// the same key wins.
		String value = System.getProperty(key, props.getProperty(key));
		if (value == null || value.trim().length() == 0) {
			value = def;
		}
		if (value != null) {
			// The value is trimmed first, and so is a default that is used.
			Matcher m = PLACEHOLDER.matcher(value.trim());
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				// An unset property becomes an empty string. For example, "a{X}b" is "a1b" when
				// X=1 and "ab" when X is unset. quoteReplacement keeps any $ or \ in the property
				// literal.
				m.appendReplacement(sb, Matcher.quoteReplacement(System.getProperty(m.group(1), "")));
			}
			value = m.appendTail(sb).toString();
		}
		return value;
	}

	public long getLong(String key, long def) {
		String value = getString(key);
		try {
			// A missing, blank or non-numeric value all give def.
			return value == null ? def : Long.parseLong(value);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public boolean getBoolean(String key, boolean def) {
		String value = getString(key);
		// Boolean.parseBoolean is true only for "true" in any case, so any other non-blank text
		// gives false, not def.
		return value == null ? def : Boolean.parseBoolean(value);
	}
}
