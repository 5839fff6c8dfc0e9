/*
 * Draws pageCount dots centered in one row, painting the selected one white and the rest gray.
 * Each setter stores its value and invalidates, and onDraw reads both values. A count of zero or
 * one draws nothing.
 */
package com.lormemex.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 页码圆点：共 pageCount 个点居中排成一行，当前页的点高亮。页数由 HorizonListView 设置。
 */
public class CircleIndicator extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private final float space;
	private int pageCount;
	private int pageSelected;

	public CircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// Radius and gap are 3 and 6 dp converted to pixels.
		radius = 3 * density;
		space = 6 * density;
	}

	public void setPageCount(int count) {
		pageCount = count;
		invalidate();
	}

	public void setPageSelected(int page) {
		pageSelected = page;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (pageCount <= 1) {
			return;
		}
		float step = 2 * radius + space;
		// The row is (pageCount*step - space) wide and is centered. For example, with density 2
		// the radius is 6 and the step is 24; with 3 pages on a width of 400, the row is 60 wide,
		// so the dots sit at x = 176, 200 and 224.
		float x = (getWidth() - (pageCount * step - space)) / 2 + radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < pageCount; i++) {
			paint.setColor(i == pageSelected ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x + i * step, y, radius, paint);
		}
	}
}
