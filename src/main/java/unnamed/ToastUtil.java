/*
 * Reflectively calls a public no-argument close on any object, ignoring failures, and shows short
 * or custom-length toasts with the UiHandler context.
 */
package unnamed;

import android.widget.Toast;

import java.lang.reflect.Method;

public class ToastUtil {
	public static void closeQuietly(Object obj) {
		if (obj != null) {
			try {
				Method m = obj.getClass().getMethod("close");
				if (m != null) {
					m.invoke(obj);
				}
			} catch (Exception e) {
				// ignore
			}
		}
	}


	public static void show(String message) {
		show(Toast.LENGTH_SHORT, message);
	}


	public static void show(int length, String text) {
		Toast.makeText(UiHandler.getContext(), text, length).show();
	}
}
