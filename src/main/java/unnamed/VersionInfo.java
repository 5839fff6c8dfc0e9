package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 本应用的版本名与版本号。
 */
public class VersionInfo {

	private static PackageInfo packageInfo() {
		Context context = UiHandler.getContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getVersionName() {
		PackageInfo info = packageInfo();
		return info != null ? info.versionName : "";
	}

	public static int getVersionCode() {
		PackageInfo info = packageInfo();
		return info != null ? info.versionCode : 0;
	}
}
