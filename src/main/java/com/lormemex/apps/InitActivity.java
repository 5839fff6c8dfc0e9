/*
 * Routes launch and exit through this one activity. exitApp and openMain set two static flags and
 * then relaunch it with CLEAR_TOP. onNewIntent reads those flags and either opens the main screen,
 * opens the splash screen, or finishes and ends the process. onCreate runs the same routing on the
 * first launch, but only if the startup check passes.
 */
package com.lormemex.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lormemex.apps.view.MainActivity;
import com.lormemex.apps.view.splash.SplashActivity;

import unnamed.LogUtil;
import unnamed.StartupChecker;
import unnamed.StatsTracker;
import unnamed.UiHandler;

public class InitActivity extends Activity {

	private final static String LOG_TAG = LogUtil.tagFor(InitActivity.class);

	/**
	 * Both flags are static, so they outlive any single instance. exiting is checked first and
	 * wins over goToMain.
	 */
	private static boolean exiting = false;
	private static boolean goToMain = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(LOG_TAG, "=============InitActivity OnCreate isExit=" + exiting + "============== \n");
		if (new StartupChecker().isValid()) {
			// Called directly so that the first launch follows the same routing as a relaunch.
			onNewIntent(getIntent());
			getWindowManager();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (!exiting) {
			StatsTracker.onLaunch(this);
			Intent nextIntent = null;
			if (goToMain) {
				nextIntent = new Intent(this, MainActivity.class);
			} else {
				nextIntent = new Intent(this, SplashActivity.class);
			}
			startActivity(nextIntent);
		} else {
			// Cleared before finishing so that a later launch in the same process routes normally
			// instead of exiting again.
			exiting = false;
			finish();
			// The process is killed 500 ms after finish() is called, not immediately.
			UiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					System.exit(0);
				}
			}, 500L);
		}
	}

	public static void exitApp(Context context) {
		// Cleared so that a later relaunch lands on the splash screen, not the main screen.
		goToMain = false;
		// isDebugMode returns true, so this branch sets exiting and relaunches this activity,
		// where onNewIntent ends the process. The other branch only sends the user to the home
		// screen.
		if (MainApplication.isDebugMode()) {
			if (UiHandler.isDebug()) {
				Log.i(LOG_TAG, "Exiting application.");
			}
			exiting = true;
			Intent intent = new Intent(context, InitActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		} else {
			if (UiHandler.isDebug()) {
				Log.i(LOG_TAG, "Hide application.");
			}
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			context.startActivity(intent);
		}
	}

	public static void openMain(Context context) {
		// Clearing exiting makes the relaunch open MainActivity even if an exit request is still
		// pending.
		exiting = false;
		goToMain = true;
		Intent intent = new Intent(context, InitActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);

	}

	@Override
	protected void onPause() {
		StatsTracker.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatsTracker.onResume(this);
		super.onResume();
	}

}
