/*
 * Turns a push payload string into a data object and dispatches it by its numeric type.
 * processPayload parses the JSON, picks a message id and copies the payload's values onto a new
 * cn.jpush.android.data.a. dispatchMessage then branches on that object's type. Type 2 checks a
 * URL and starts a RetryFetchThread, which feeds the fetched text back into fetchAsyncPlaceholder.
 * Types 1, 3 and 4 read a nested object, build one of four handlers chosen by a code, and call b
 * and then a on it. Failures are logged and reported through StatusReporter under the message id.
 * Every key and message comes from the strings table, which the static initializer fills once at
 * class load.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushDispatcher {

	/**
	 * Filled by the static initializer; code throughout reads it by fixed index, so reordering
	 * entries changes which key each lookup reads.
	 */
	private static final String[] strings;

	private static Queue<PendingEntry> pendingQueue;

	public PushDispatcher() {
	}

	/**
	 * Throws on a null context, and returns null after logging for an empty payload or malformed
	 * JSON. The payload's own id at strings[3] overrides paramString4, and strings[7] is used only
	 * when both are empty; for example, an empty strings[3] value with paramString4 "x" keeps "x".
	 */
	public static cn.jpush.android.data.a processPayload(
			Context paramContext,
			String paramString1, String paramString2, String paramString3,
			String paramString4) {
		new StringBuilder(strings[11]).append(paramString1);
		Logger.debug();
		if (paramContext == null)
			throw new IllegalArgumentException(strings[5]);
		if (TextUtils.isEmpty(paramString1)) {
			Logger.error();
			StatusReporter.report(strings[6], 996, paramContext);
			return null;
		} else {
			JSONObject jSONObject = parseJson(paramContext, strings[10],
					paramString1);
			if (jSONObject == null) {
				Logger.debug();
				return null;
			} else {
				String str1 = jSONObject.optString(strings[3], "");
				if (!StringUtil.isEmpty(str1))
					paramString4 = str1;
				if (StringUtil.isEmpty(paramString4))
					paramString4 = jSONObject.optString(strings[7], "");
				new StringBuilder(strings[19]).append(paramString4);
				Logger.debug();
				// Only a flag value of exactly 1 enables e, and f is read only in that case; any
				// other value leaves e false and f 0.
				int i = jSONObject.optInt(strings[22], 0);
				boolean bool = false;
				if (i == 1)
					bool = true;
				int j = 0;
				if (bool)
					j = jSONObject.optInt(strings[14], 0);
				cn.jpush.android.data.a localNotificationLimits = new cn.jpush.android.data.a();
				localNotificationLimits.c = paramString4;
				localNotificationLimits.a = jSONObject;
				// A payload without this key gets type 3, which dispatchMessage handles on the
				// nested-object path.
				localNotificationLimits.b = jSONObject.optInt(strings[0], 3);
				localNotificationLimits.e = bool;
				localNotificationLimits.f = j;
				localNotificationLimits.g = jSONObject.optInt(strings[21], 0);
				localNotificationLimits.i = jSONObject.optString(strings[18],
						"");
				localNotificationLimits.j = jSONObject.optString(strings[20],
						"");
				localNotificationLimits.k = jSONObject.optString(strings[16],
						"");
				localNotificationLimits.l = jSONObject.optString(strings[13],
						"");
				localNotificationLimits.m = paramString2;
				localNotificationLimits.n = paramString3;
				localNotificationLimits.d = jSONObject.optString(strings[12],
						"");
				// The nested object is looked up only when field i is non-empty, and a(true) runs
				// only if that lookup returns an object.
				if (!StringUtil.isEmpty(localNotificationLimits.i)) {
					JSONObject localJSONObject2 = getSubObject(paramContext,
							paramString4, jSONObject, strings[23]);
					if (localJSONObject2 != null) {
						localNotificationLimits.V = localJSONObject2.optString(
								strings[15], "");
						localNotificationLimits.T = localJSONObject2.optString(
								strings[17], "");
						localNotificationLimits.a(true);
					}
				}
				return localNotificationLimits;
			}
		}

	}

	/**
	 * Returns null after reporting under paramString1 when the text is not a JSON object, so every
	 * caller must check for null.
	 */
	private static JSONObject parseJson(Context paramContext,
			String paramString1, String paramString2) {
		JSONObject obj = null;

		try {
			obj = new JSONObject(paramString2);
		} catch (JSONException e) {
			Logger.info();
			StatusReporter.report(paramString1, 996, paramContext);

		}
		return obj;
	}

	/**
	 * Returns null in four cases: a null parent (logged and reported), an empty key (only logged),
	 * a missing or JSON-null key (silent), or a value that is not an object (reported).
	 */
	public static JSONObject getSubObject(Context paramContext,
			String paramString1, JSONObject paramJSONObject,
			String paramString2) {
		JSONObject localJSONObject = null;
		if (paramJSONObject == null) {
			Logger.warn();
			StatusReporter.report(paramString1, 996, paramContext);
		} else if (TextUtils.isEmpty(paramString2)) {
			Logger.warn();
		} else {
			try {
				if (!paramJSONObject.isNull(paramString2)) {
					localJSONObject = paramJSONObject.getJSONObject(paramString2);
				}
			} catch (JSONException e) {
				Logger.info();
				StatusReporter.report(paramString1, 996, paramContext);
			}
		}

		return localJSONObject;
	}

	public static void dispatchMessage(Context context, cn.jpush.android.data.a notificationLimits) {
		Logger.verbose();
		if (context == null) {
			throw new IllegalArgumentException(strings[5]);
		}
		int i = notificationLimits.b;
		JSONObject localJSONObject1 = notificationLimits.a;
		String str1 = notificationLimits.c;
		// Type 2 takes the trimmed strings[8] value as a URL; an invalid URL is reported rather
		// than fetched.
		if ( i == 2 ) {
			String url = localJSONObject1.optString(strings[8], "").trim();
			if (isValidUrl(url))
				startFetch(context, url, str1);
			else {
				new StringBuilder(strings[1]).append(url);
				Logger.debug();
				StatusReporter.report(str1, 996, context);
			}
		} else if ((i == 1)
				|| (i == 3)
				|| (i == 4)) {
			// A null result was already logged or reported inside getSubObject, so this branch
			// only logs.
			JSONObject localJSONObject2 = getSubObject(context, str1,
					localJSONObject1, strings[8]);
			if (localJSONObject2 == null) {
				Logger.debug();
			} else {
				// A missing code defaults to -1 and falls through to the reported default branch;
				// 0 to 3 each select one handler class.
				int j = localJSONObject2.optInt(strings[4], -1);
				cn.jpush.android.data.d localD;
				switch (j) {
				case 0:
					localD = new cn.jpush.android.data.n();
					break;
				case 1:
					localD = new cn.jpush.android.data.j();
					break;
				case 2:
					localD = new cn.jpush.android.data.t();
					break;
				case 3:
					localD = new cn.jpush.android.data.s();
					break;
				default:

					new StringBuilder(strings[9]).append(j);
					Logger.warn();
					StatusReporter.report(str1, 996, context);
					return;
				}

				// These fields are copied before b runs, so b and a see the id, type, code and
				// limits from processPayload.
				localD.c = str1;
				localD.b = i;
				localD.o = j;
				localD.h = notificationLimits.h;
				localD.e = notificationLimits.e;
				localD.f = notificationLimits.f;
				localD.m = notificationLimits.m;
				localD.d = notificationLimits.d;
				localD.g = notificationLimits.g;

				// a runs only when b returns true; a false result is logged but not reported.
				boolean json = localD.b(context, localJSONObject2);
				Logger.verbose();
				if (json) {
					localD.a(context);
					Logger.verbose();
				} else {
					Logger.warn();
				}
			}
		} else {
			// Any type other than 1, 2, 3 or 4 is reported.
			new StringBuilder(strings[28]).append(i);
			Logger.debug();
			StatusReporter.report(str1, 996, context);
		}

	}

	/**
	 * Handles the text fetched by RetryFetchThread, with its own parsing. The type defaults to -1,
	 * only types 2 and 1 are acted on, and any other type returns silently. A type 2 result starts
	 * a new fetch thread.
	 */
	public static void fetchAsyncPlaceholder(Context paramContext,
			String paramString) {
		new StringBuilder(strings[2]).append(paramString);
		Logger.verbose();
		if (paramContext == null)
			throw new IllegalArgumentException(strings[5]);
		if (TextUtils.isEmpty(paramString)) {
			Logger.error();
			return;
		}

		JSONObject jSONObject = parseJson(paramContext, strings[6], paramString);
		if (jSONObject == null) {
			return;
		}
		String str1 = jSONObject.optString(strings[3], "");
		if (StringUtil.isEmpty(str1)) {
			str1 = jSONObject.optString(strings[7], "");
		}
		int i = jSONObject.optInt(strings[0], -1);
		if (i == 2) {
			String str3 = jSONObject.optString(strings[8], "").trim();
			if (isValidUrl(str3)) {
				startFetch(paramContext, str3, str1);
				return;
			}
			new StringBuilder(strings[1]).append(str3);
			Logger.debug();
			StatusReporter.report(str1, 996, paramContext);
			return;
		}
		JSONObject localJSONObject1;
		if (i == 1) {
			localJSONObject1 = getSubObject(paramContext, str1, jSONObject, strings[8]);
		} else {
			localJSONObject1 = null;
		}
		if (localJSONObject1 == null) {
			return;
		}

		int j = localJSONObject1.optInt(strings[4], -1);
		cn.jpush.android.data.d localD;
		switch (j) {
		case 0:
			localD = new cn.jpush.android.data.n();
			break;
		case 1:
			localD = new cn.jpush.android.data.j();
			break;
		case 2:
			localD = new cn.jpush.android.data.t();
			break;
		case 3:
			localD = new cn.jpush.android.data.s();
			break;
		default:
			new StringBuilder(strings[9]).append(j);
			Logger.warn();
			StatusReporter.report(str1, 996, paramContext);
			return;
		}
		boolean bool = localD.b(paramContext, localJSONObject1);
		Logger.verbose();
		localD.c = str1;
		localD.b = i;
		localD.o = j;
		if (bool) {
			localD.a(paramContext);
			Logger.verbose();
		} else {
			Logger.warn();
		}

	}

	/**
	 * String.matches needs the whole trimmed string to match the strings[25] pattern; null or
	 * empty input returns false without logging.
	 */
	public static boolean isValidUrl(String paramString) {
		boolean bool;
		if (TextUtils.isEmpty(paramString)) {
			bool = false;
		} else {
			String str = paramString.trim();
			bool = str.matches(strings[25]);
			if (!bool) {
				new StringBuilder(strings[26]).append(str);
				Logger.warn();
			}
		}

		return bool;
	}

	/**
	 * True only when enable holds and either interval is 0, or interval is 1 and the current state
	 * equals strings[24] ignoring case. With enable true and interval 2 the result is false. The
	 * state is read even when enable is false.
	 */
	public static boolean isAllowedNow(boolean enable, int interval, Context context) {
		boolean stateMatches = strings[24].equalsIgnoreCase(ContextInfo.currentState(context));
		return (enable && interval == 0)
				|| (enable && interval == 1 && stateMatches);
	}

	/**
	 * Returns at once; the fetch and any later dispatch run on the new thread, not the caller's.
	 */
	private static void startFetch(Context paramContext, String paramString1,
			String paramString2) {
		new StringBuilder(strings[27]).append(paramString1);
		Logger.verbose();
		if (paramContext == null)
			throw new IllegalArgumentException(strings[5]);
		new RetryFetchThread(paramString1, paramContext, paramString2).start();
	}

	// XORs each character with a key that cycles over five values
	private static String decode(String value) {
		// The key index repeats every five characters, so decoding the output again returns the
		// input; the result is interned.
		char[] ac = value.toCharArray();
		for (int j = 0; j < ac.length; j++) {
			int key;
			switch (j % 5) {
			case 0:
				key = 14;
				break;
			case 1:
				key = 45;
				break;
			case 2:
				key = 127;
				break;
			case 3:
				key = 35;
				break;
			default:
				key = 51;
			}
			ac[j] = (char) (key ^ ac[j]);
		}
		return new String(ac).intern();
	}

	static {
		String[] encoded = {
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "" };
		String as[] = new String[29];
		// Each of the 29 entries is decoded once here, so the arrays must keep the same length.
		for (int i = 0; i < as.length; i++) {
			as[i] = decode(encoded[i]);
		}
		strings = as;
		pendingQueue = new LinkedList<>();
	}
}
