package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.androidquery.AbstractAQuery;

/**
 * 视图查找与链式设置（AQuery）。
 */
public class ViewHelper extends AbstractAQuery<ViewHelper> {

	public ViewHelper(Activity activity) {
		super(activity);
	}

	public ViewHelper(View root) {
		super(root);
	}

	public ViewHelper(Context context) {
		super(context);
	}

	public ViewHelper(Activity activity, View root) {
		super(activity, root);
	}

	/** 显示当前视图（visible） */
	public ViewHelper show() {
		return visible();
	}

	/** 隐藏当前视图（gone） */
	public ViewHelper hide() {
		// gone also removes the view from layout, unlike invisible.
		return gone();
	}

	public ViewHelper setText(CharSequence text) {
		return text(text);
	}

	public ViewHelper setClickListener(View.OnClickListener listener) {
		return clicked(listener);
	}

	/**
	 * Same as setClickListener; both set the current view's click listener.
	 */
	public ViewHelper setOnClickListener(View.OnClickListener listener) {
		return clicked(listener);
	}

	public View get() {
		return getView();
	}

	public CompoundButton getCompoundButton() {
		// Throws ClassCastException when the current view is not a CompoundButton.
		return (CompoundButton) getView();
	}
}
