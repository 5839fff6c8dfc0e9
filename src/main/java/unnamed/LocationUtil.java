package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * GPS 开关检查与设置页。
 */
public class LocationUtil {

	public static boolean isGpsEnabled(Activity activity) {
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// No location service counts as off.
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** 打开系统定位设置，返回时回调 onActivityResult(requestCode) */
	public static void openGpsSettings(Activity activity, int requestCode) {
		// requestCode comes back in the activity's onActivityResult; call isGpsEnabled again there
		// to see the new state.
		activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
	}
}
