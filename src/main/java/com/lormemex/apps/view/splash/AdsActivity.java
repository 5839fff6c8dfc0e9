/*
 * Shows the cached cover image full screen. After three seconds, or as soon as the user taps it,
 * the screen moves on. On first launch it opens the guide; otherwise it opens whichever screen
 * GuideActivityNew.nextIntent picks.
 */
package com.lormemex.apps.view.splash;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.lormemex.apps.R;

import unnamed.PrefsStore;
import unnamed.UiHandler;
import unnamed.ViewHelper;

/**
 * 启动广告：全屏显示缓存的封面几秒（点击跳过），然后同欢迎页一样进入引导、登录或地图。
 */
public class AdsActivity extends Activity {
	private ViewHelper viewHelper;

	/**
	 * Both the tap and the delayed post run this task, so it has to tolerate being run twice.
	 */
	private final Runnable nextTask = new Runnable() {
		@Override
		public void run() {
			// A tap runs the task before the timer fires, so the pending post is dropped here;
			// otherwise the next screen would be launched a second time three seconds later.
			UiHandler.removeCallbacks(nextTask);
			// A second tap after finish() lands here and must not start another screen.
			if (isFinishing()) {
				return;
			}
			// The key and its default match what GuideActivityNew clears, so a missing preference
			// counts as a first launch.
			if (PrefsStore.getBoolean("isFristEnter", "isFristEnter", true)) {
				startActivity(new Intent(AdsActivity.this, GuideActivityNew.class));
			} else {
				startActivity(GuideActivityNew.nextIntent(AdsActivity.this));
			}
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ads);
		viewHelper = new ViewHelper(this);
		viewHelper.id(R.id.ads_img).image(BitmapFactory.decodeFile(SplashActivity.getCoverPath()));
		viewHelper.id(R.id.ads_lay).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextTask.run();
			}
		});
		UiHandler.postDelayed(nextTask, 3000);
	}

	@Override
	protected void onDestroy() {
		// Drops the pending post so the task cannot fire after the activity is gone.
		UiHandler.removeCallbacks(nextTask);
		super.onDestroy();
	}
}
