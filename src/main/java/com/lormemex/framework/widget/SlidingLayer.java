/*
 * Shows or hides a panel by switching its visibility, optionally with a horizontal slide of one
 * panel width from or to the left. The opened state is read straight from visibility, so the layer
 * starts closed (GONE).
 */
package com.lormemex.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * 侧边菜单层：从左侧滑入/滑出的面板，关闭时不可见（GONE）。
 */
public class SlidingLayer extends FrameLayout {

	private static final int ANIM_DURATION = 250;

	public SlidingLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(GONE);
	}

	public boolean isOpened() {
		return getVisibility() == VISIBLE;
	}

	public void openLayer(boolean smoothAnim) {
		// Opening an already visible layer does nothing, so the slide-in animation does not
		// replay.
		if (isOpened()) {
			return;
		}
		setVisibility(VISIBLE);
		if (smoothAnim) {
			// RELATIVE_TO_SELF -1 means one full own width to the left, so the panel enters from
			// off its left edge.
			slide(-1f, 0f);
		}
	}

	public void closeLayer(boolean smoothAnim) {
		if (!isOpened()) {
			return;
		}
		if (smoothAnim) {
			slide(0f, -1f);
		}
		// The layer counts as closed as soon as this returns, whether or not an animation was
		// started.
		setVisibility(GONE);
	}

	private void slide(float fromX, float toX) {
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
				Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		anim.setDuration(ANIM_DURATION);
		startAnimation(anim);
	}
}
