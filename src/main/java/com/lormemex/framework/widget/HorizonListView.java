/*
 * Lays adapter items side by side, each one view-width wide, and pages through them by changing
 * the view's horizontal scroll. The touch handlers start a drag once either axis passes the touch
 * slop, then move the scroll with the finger. On release, a snap animation runs to a page
 * boundary. onScrollChanged keeps leftIndex in step with the scroll offset, and the indicator is
 * refreshed when the data changes and when a snap ends. Listeners hear TOUCH_SCROLL when a drag
 * starts and IDLE when it settles. Callers can read the left and up distances of the last drag.
 */
package com.lormemex.framework.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向分页列表：adapter 的每一项占满一页宽度，左右拖动翻页（松手后滑到一页的边界），
 * 上下拖动也报告滚动状态和拖动距离。页码显示在 CircleIndicator 上。
 */
public class HorizonListView extends ViewGroup {

	public interface OnScrollListener {
		enum ScrollState {
			SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL
		}

		void onScrollStateChanged(HorizonListView view, ScrollState scrollState);

		void onScroll(HorizonListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private static final int SNAP_DURATION = 200;

	private ListAdapter adapter;
	private CircleIndicator pageIndicator;
	private OnScrollListener onScrollListener;
	/**
	 * Page at the left edge, derived from scrollX; it is always within 0..count-1, and 0 when the
	 * list is empty.
	 */
	private int leftIndex;
	private final int touchSlop;
	private float downX;
	private float downY;
	private float lastX;
	/**
	 * Both distances are measured from the down point, not from where the drag began.
	 */
	private float leftScrollDistance;
	private float upScrollDistance;
	private boolean dragging;
	/**
	 * The page the drag started on; endDrag picks its target relative to this.
	 */
	private int dragStartIndex;
	/**
	 * Non-null only while a snap runs. onLayout checks it so it does not fight the animation for
	 * the scroll position.
	 */
	private ValueAnimator snapAnimator;

	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public HorizonListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
		}
		fillViews();
	}

	public void setPageIndicator(CircleIndicator indicator) {
		pageIndicator = indicator;
		updateIndicator();
	}

	public void setOnScrollListener(OnScrollListener listener) {
		onScrollListener = listener;
	}

	// 左边第一项（当前页）的位置
	public int getLeftIndex() {
		return leftIndex;
	}

	// 本次拖动向左的距离（手指左移为正）
	public float getLeftScrollDistance() {
		return leftScrollDistance;
	}

	// 本次拖动向上的距离（手指上移为正）
	public float getUpScrollDistance() {
		return upScrollDistance;
	}

	public void setSelection(int position) {
		if (snapAnimator != null) {
			// Cancelling still runs the end listener, which clears snapAnimator and reports IDLE.
			snapAnimator.cancel();
		}
		leftIndex = clampIndex(position);
		// Before the first layout the width is 0, so this scrolls to 0. onLayout then restores
		// leftIndex * width once the size is known.
		scrollTo(leftIndex * getWidth(), 0);
		updateIndicator();
	}

	private int getCount() {
		return adapter != null ? adapter.getCount() : 0;
	}

	private int clampIndex(int index) {
		// With an empty adapter this gives max(0, min(index, -1)) = 0.
		return Math.max(0, Math.min(index, getCount() - 1));
	}

	// 由 adapter 生成全部子项，旧的子项作为 convertView 复用
	private void fillViews() {
		List<View> oldViews = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			oldViews.add(getChildAt(i));
		}
		// Children are detached before getView, so an adapter that returns the convertView
		// unchanged can have it added again without a parent conflict.
		removeAllViews();
		for (int i = 0; i < getCount(); i++) {
			// The old child at the same position is offered for reuse. Extra old views are
			// dropped, and new positions get null.
			addView(adapter.getView(i, i < oldViews.size() ? oldViews.get(i) : null, this));
		}
		// A shrunken data set must not leave the current page past the end.
		leftIndex = clampIndex(leftIndex);
		updateIndicator();
	}

	private void updateIndicator() {
		if (pageIndicator != null) {
			pageIndicator.setPageCount(getCount());
			pageIndicator.setPageSelected(leftIndex);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Each child is forced to exactly this view's width, which is what makes one item equal
		// one page.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, LayoutParams.MATCH_PARENT);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// The view's own height is the tallest child, resolved against the parent's height spec.
		setMeasuredDimension(width, resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i starts at i * width, so scrolling to page p means scrollX = p * width.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// A drag or a running snap owns the scroll position; in other cases a relayout, such as a
		// width change, puts the current page back at the left edge.
		if (!dragging && snapAnimator == null) {
			scrollTo(leftIndex * width, 0);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int width = getWidth();
		// Width 0 means no layout yet, and dividing by it is avoided.
		if (width <= 0) {
			return;
		}
		// For example, width 1080 and l = 1620 gives leftIndex 1.
		leftIndex = clampIndex(l / width);
		if (onScrollListener != null) {
			// A partial offset shows two pages, capped by how many remain. With 1620 on width 1080
			// and 3 items this gives 2; with only 2 items it gives 1.
			int visibleCount = Math.min(l % width == 0 ? 1 : 2, getCount() - leftIndex);
			onScrollListener.onScroll(this, leftIndex, visibleCount, getCount());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				touchDown(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				// Movement on either axis past the slop starts a drag, so vertical drags are taken
				// from children too.
				if (!dragging && isBeyondSlop(ev)) {
					startDrag(ev);
				}
				break;
		}
		// Once dragging is true, the children lose the rest of the gesture and it comes to
		// onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				touchDown(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && isBeyondSlop(ev)) {
					startDrag(ev);
				}
				if (dragging) {
					// The upper bound stops scrolling past the last page. For example, 3 pages at
					// width 1080 allow scrollX in 0..2160.
					int maxScroll = Math.max(0, (getCount() - 1) * getWidth());
					// The finger's movement since the last event is subtracted. For example,
					// scrollX 1080 with lastX 500 and x 450 gives 1130.
					int x = (int) (getScrollX() + lastX - ev.getX());
					scrollTo(Math.max(0, Math.min(x, maxScroll)), 0);
					lastX = ev.getX();
					trackDistance(ev);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					trackDistance(ev);
					endDrag();
				}
				break;
		}
		// Always consuming means a touch that reaches here with no handling child still delivers
		// its later moves.
		return true;
	}

	private void touchDown(MotionEvent ev) {
		if (snapAnimator != null) {
			// end() jumps to the snap's final position and runs its end listener, so a new touch
			// starts from a settled page.
			snapAnimator.end();
		}
		downX = ev.getX();
		downY = ev.getY();
		lastX = downX;
		dragging = false;
	}

	private boolean isBeyondSlop(MotionEvent ev) {
		return Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop;
	}

	private void startDrag(MotionEvent ev) {
		dragging = true;
		dragStartIndex = leftIndex;
		lastX = ev.getX();
		leftScrollDistance = 0;
		upScrollDistance = 0;
		if (getParent() != null) {
			// This stops the parents from intercepting the rest of this gesture once paging has
			// begun.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		notifyScrollState(OnScrollListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
	}

	private void trackDistance(MotionEvent ev) {
		leftScrollDistance = downX - ev.getX();
		upScrollDistance = downY - ev.getY();
	}

	// 松手：拖过四分之一页宽则翻到相邻一页，否则回到原页
	private void endDrag() {
		dragging = false;
		int width = getWidth();
		int target = dragStartIndex;
		// The threshold is a quarter of the width. For example, with width 1080 the threshold is
		// 270: a left distance of 300 goes to the next page, -100 returns to dragStartIndex.
		if (leftScrollDistance > width / 4f) {
			target++;
		} else if (leftScrollDistance < -width / 4f) {
			target--;
		}
		target = clampIndex(target);
		int targetX = target * width;
		// A drag that ends exactly on the boundary has nothing to animate, but the indicator and
		// IDLE state still need updating.
		if (targetX == getScrollX()) {
			snapEnded();
			return;
		}
		snapAnimator = ValueAnimator.ofInt(getScrollX(), targetX);
		snapAnimator.setDuration(SNAP_DURATION);
		snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo((Integer) animation.getAnimatedValue(), 0);
			}
		});
		snapAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The field is cleared before snapEnded so the view counts as settled for layout
				// and for the next touch.
				snapAnimator = null;
				snapEnded();
			}
		});
		snapAnimator.start();
	}

	private void snapEnded() {
		updateIndicator();
		notifyScrollState(OnScrollListener.ScrollState.SCROLL_STATE_IDLE);
	}

	private void notifyScrollState(OnScrollListener.ScrollState state) {
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(this, state);
		}
	}
}
