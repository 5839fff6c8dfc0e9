package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lormemex.apps.bean.UpdateInfo;
import com.lormemex.apps.event.UpgradeCancelEvent;

import de.greenrobot.event.EventBus;

/**
 * 升级提示。“立即升级”用浏览器打开下载地址；提示关闭后发 UpgradeCancelEvent，
 * 启动页据此继续（强制升级 display == 3 时由启动页退出）。
 */
public class UpdateManager {
	/** 升级提示正在显示 */
	public static boolean showing = false;

	public static void showUpdate(final Activity activity, final UpdateInfo info) {
		// Only display == 3 forces; any other value shows the optional dialog.
		final boolean force = info.display == 3;
		DialogInterface.OnClickListener onUpgrade = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!TextUtils.isEmpty(info.url_remote)) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.url_remote)));
				}
				// Closes even when url_remote is empty.
				close();
			}
		};
		DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				close();
			}
		};
		// setCancelable(false) means back cannot close it, so close() always runs through a
		// button.
		new AlertDialog.Builder(activity)
				.setTitle(force ? "发现新版本，需要升级后使用" : "发现新版本")
				.setMessage(info.message)
				.setPositiveButton("立即升级", onUpgrade)
				.setNegativeButton(force ? "退出" : "以后再说", onCancel)
				.setCancelable(false)
				.show();
		// Set after show(); the activity must still be running when show() is called.
		showing = true;
	}

	private static void close() {
		showing = false;
		EventBus.getDefault().post(new UpgradeCancelEvent());
	}
}
