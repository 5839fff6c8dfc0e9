package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 设备与网络信息。
 */
public class NetworkUtil {

	private static Context context() {
		return UiHandler.getContext();
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getAndroidId() {
		return Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getResolution() {
		DisplayMetrics dm = context().getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	private static TelephonyManager telephony() {
		return (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getImei() {
		// Returns null instead of throwing when the phone-state permission is missing.
		try {
			return telephony().getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static String getImsi() {
		// Null without permission, as in getImei.
		try {
			return telephony().getSubscriberId();
		} catch (SecurityException e) {
			return null;
		}
	}

	private static NetworkInfo activeNetwork() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm != null ? cm.getActiveNetworkInfo() : null;
	}

	/** 当前网络类型（ConnectivityManager.TYPE_*），无网络时为 -1 */
	public static int getNetworkType() {
		NetworkInfo info = activeNetwork();
		// A network that is still connecting counts as none.
		return info != null && info.isConnected() ? info.getType() : -1;
	}

	public static boolean isConnected() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	/** 电量百分比，取不到时为 -1 */
	public static int getBatteryLevel() {
		// A null receiver only reads the sticky battery intent, so nothing needs unregistering.
		Intent battery = context().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null) {
			return -1;
		}
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Integer percentage, e.g. level 1 of scale 3 gives 33.
		return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
	}

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getSdcardRoot() {
		// Does not check hasSdcard; the path comes back even when unmounted.
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String getExternalRoot() {
		return Environment.getExternalStorageDirectory().getParent();
	}

	/** 应用在存储卡上的下载目录 */
	public static String getSdcardDir() {
		// The directory is not created here.
		return getSdcardRoot() + "/togo";
	}
}
