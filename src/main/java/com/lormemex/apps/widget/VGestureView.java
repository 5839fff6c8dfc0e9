/*
 * Feeds every touch on the panel into a GestureDetector and turns mostly vertical flings into
 * onFlingUp or onFlingDown. Nothing is reported until setOnFlingCallback has been called.
 */
package com.lormemex.apps.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 用车页内容面板：识别上下快速滑动（fling），回调 onFlingUp / onFlingDown。
 */
public class VGestureView extends FrameLayout {

	public interface OnFlingCallback {
		void onFlingUp();

		void onFlingDown();
	}

	private OnFlingCallback onFlingCallback;
	private final GestureDetector gestureDetector;

	public VGestureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event makes this view receive the rest of the gesture; without
				// it the detector would never see a fling.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// 竖直方向为主的滑动才算
				if (onFlingCallback == null || Math.abs(velocityY) <= Math.abs(velocityX)) {
					return false;
				}
				// Screen y grows downward, so a negative vertical velocity means the finger moved
				// up.
				if (velocityY < 0) {
					onFlingCallback.onFlingUp();
				} else {
					onFlingCallback.onFlingDown();
				}
				return true;
			}
		});
	}

	public void setOnFlingCallback(OnFlingCallback callback) {
		onFlingCallback = callback;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector's answer is returned so the down event is consumed and later moves keep
		// coming to this view.
		return gestureDetector.onTouchEvent(event);
	}
}
