/*
 * Subclass of ImageActivity whose start method launches it with the "url" extra that
 * ImageActivity.onCreate loads and shows.
 */
package com.lormemex.apps.view;

import android.app.Activity;
import android.content.Intent;

/**
 * 全屏查看本地图片（"file://" + 路径），点击关闭。
 */
public class CommonImgZoomActivity extends ImageActivity {

	public static void start(Activity activity, String url) {
		activity.startActivity(new Intent(activity, CommonImgZoomActivity.class).putExtra("url", url));
	}
}
