/*
 * Shows a full-screen popup with up to three text lines, an underlined 'why' link and up to two
 * buttons, hiding each part whose text is null. Every show overload passes its arguments on to the
 * nine-argument show. That method inflates a fresh layout and calls dismiss() to close any popup
 * still open. It then keeps the new PopupWindow in a field so the next show or dismiss can close
 * it. A button given no listener closes the popup itself; a supplied listener replaces that, so it
 * has to call dismiss() to close the popup.
 */
package unnamed;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormemex.apps.R;

public class CommonDialog {
	private Activity activity;
	private View anchorView;
	private PopupWindow popupWindow;
	private int iconResId;
	
	public CommonDialog(Activity activity){
		this.activity = activity;
		// The window's decor view is the default anchor; showAtLocation uses it only to reach the
		// window the popup is placed in.
		anchorView = activity.getWindow().getDecorView();
	}
	
	public CommonDialog(Activity activity, View anchor){
		this.activity = activity;
		// A null anchor falls back to the decor view, so showAtLocation has a view to place the
		// popup against in every case.
		if(anchor == null){
			anchorView = activity.getWindow().getDecorView();
		}else{
			this.anchorView = anchor;
		}
	}
	
	/**
	 * Set on any button shown without its own listener; it only closes the current popup.
	 */
	OnClickListener dismissListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	/** 自定义图标 */
	public void setIcon(int iconId) {
		// Zero, the field's default, keeps the icon defined in the layout; show replaces it only
		// for positive ids.
		iconResId = iconId;
	}

	/**
	 * One line of text and a single left button; the right button is hidden because its text is
	 * passed as null.
	 */
	public void show(String line1, String LeftStr, final OnClickListener leftClickListener) {
			show(line1, null, null, null, LeftStr, null, null, leftClickListener, null);
	}
	
	/**
	 * 只显示是和否 的弹出框
	 */
	public void show(String line1, String LeftStr, final OnClickListener leftClickListener,
			String rightStr, final OnClickListener rightClickListener) {
			show(line1, null, null, null, LeftStr, rightStr, null, leftClickListener, rightClickListener);
	}
	
	/**
	 * 只显示两行文字和是否 的弹出框
	 */
	public void show(String line1, String line2, String LeftStr, final OnClickListener leftClickListener,
			String rightStr, final OnClickListener rightClickListener) {
		show(line1, line2, null, null, LeftStr, rightStr, null, leftClickListener, rightClickListener);
	}

	/**
	 * 自定义的弹出框
	 */
	public void show(String line1, String line2, String line3, String why, String leftStr, String rightStr,
			OnClickListener whyClickListener, OnClickListener leftClickListener,
			OnClickListener rightClickListener) {
		LayoutInflater inflater = null;
		RelativeLayout dialog_layout = null;
		inflater = LayoutInflater.from(activity);
		dialog_layout = (RelativeLayout) inflater.inflate(R.layout.dialog_layout, null);
		dialog_layout.setFocusable(true);

		if (iconResId > 0) {
			ImageView iv = (ImageView) dialog_layout.findViewById(R.id.dialog_icon);
			iv.setImageResource(iconResId);
		}

		TextView line1Tv = (TextView) dialog_layout.findViewById(R.id.dialog_line1);
		TextView line2Tv = (TextView) dialog_layout.findViewById(R.id.dialog_line2);
		TextView line3Tv = (TextView) dialog_layout.findViewById(R.id.dialog_line3);
		TextView whyTv = (TextView) dialog_layout.findViewById(R.id.dialog_why);
		View underline = dialog_layout.findViewById(R.id.dialog_underline);
		TextView leftTv = (TextView) dialog_layout.findViewById(R.id.dialog_left);
		TextView rightTv = (TextView) dialog_layout.findViewById(R.id.dialog_right);

		if (line1 != null) {
			line1Tv.setVisibility(View.VISIBLE);
			line1Tv.setText(line1);
		} else {
			line1Tv.setVisibility(View.GONE);
		}

		if (line2 != null) {
			line2Tv.setVisibility(View.VISIBLE);
			line2Tv.setText(line2);
		} else {
			line2Tv.setVisibility(View.GONE);
		}

		if (line3 != null) {
			line3Tv.setVisibility(View.VISIBLE);
			line3Tv.setText(line3);
		} else {
			line3Tv.setVisibility(View.GONE);
		}

		// The underline is tied to the why text: both are shown or both are hidden.
		if (why != null) {
			whyTv.setVisibility(View.VISIBLE);
			underline.setVisibility(View.VISIBLE);
			whyTv.setText(why);
		} else {
			whyTv.setVisibility(View.GONE);
			underline.setVisibility(View.GONE);
		}

		if (leftStr != null) {
			leftTv.setVisibility(View.VISIBLE);
			leftTv.setText(leftStr);
		} else {
			leftTv.setVisibility(View.GONE);
		}

		if (rightStr != null) {
			rightTv.setVisibility(View.VISIBLE);
			rightTv.setText(rightStr);
		} else {
			rightTv.setVisibility(View.GONE);
		}

		// Closes the popup from an earlier show before the field is overwritten; without this that
		// popup would stay on screen with no reference left to close it.
		dismiss();
		// Fills the whole window, and is focusable so it receives key input while open.
		popupWindow = new PopupWindow(dialog_layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
		
		// A null why listener leaves the why text with no click handler; unlike the two buttons,
		// it gets no dismiss fallback.
		whyTv.setOnClickListener(whyClickListener);

		leftTv.setOnClickListener(leftClickListener == null ? dismissListener : leftClickListener);
		rightTv.setOnClickListener(rightClickListener == null ? dismissListener : rightClickListener);
	}

	public void dismiss() {
		// Does nothing before the first show, when no popup exists yet.
		if (popupWindow != null)
			popupWindow.dismiss();
	}

}
