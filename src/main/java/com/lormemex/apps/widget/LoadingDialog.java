/*
 * A full-area overlay with two states that share one frame: a centered progress spinner, or a
 * centered retry label. showLoading and showRetry switch which child is visible and make the
 * overlay visible. hideLoading hides the whole overlay. A tap on the retry label goes back to the
 * spinner before calling the supplied listener.
 */
package com.lormemex.apps.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 页面内的加载视图：加载中显示进度圈；加载失败显示“加载失败，点击重试”，点击后回到加载中并回调 onRetry()。
 */
public class LoadingDialog extends FrameLayout {

	public interface OnRetryListener {
		void onRetry();
	}

	private final ProgressBar progress;
	private final TextView retry;

	public LoadingDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Being clickable lets the overlay consume touches, so views underneath cannot be tapped
		// while it is shown.
		setClickable(true);
		progress = new ProgressBar(context);
		addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		retry = new TextView(context);
		retry.setText("加载失败，点击重试");
		retry.setVisibility(GONE);
		addView(retry, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void showLoading() {
		retry.setVisibility(GONE);
		progress.setVisibility(VISIBLE);
		setVisibility(VISIBLE);
	}

	public void hideLoading() {
		setVisibility(GONE);
	}

	public void showRetry(final OnRetryListener listener) {
		progress.setVisibility(GONE);
		retry.setVisibility(VISIBLE);
		// Each call replaces the listener, so only the most recent OnRetryListener is called.
		retry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spinner is shown before onRetry, so a listener that immediately calls
				// showRetry or hideLoading has the final say.
				showLoading();
				listener.onRetry();
			}
		});
		setVisibility(VISIBLE);
	}
}
