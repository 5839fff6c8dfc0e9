package unnamed;

import android.view.View.OnClickListener;
import android.widget.TextView;

import com.lormemex.apps.R;

/**
 * 标题栏（layout_title_bar）：标题、左侧按钮（图标或文字）、右侧文字或图标按钮。
 */
public class ClickBinder {
	private final ViewHelper helper;

	/**
	 * Only the title is set here; each side button appears only after its setter calls visible().
	 */
	public ClickBinder(ViewHelper helper, String title) {
		this.helper = helper;
		helper.id(R.id.title_bar_title).text(title);
	}

	public ClickBinder(ViewHelper helper, int titleResId) {
		this.helper = helper;
		helper.id(R.id.title_bar_title).text(titleResId);
	}

	/** 左侧图标按钮 */
	public ClickBinder setLeftButton(int iconResId, OnClickListener listener) {
		// setLeftText uses the same view, so calling both gives text with this icon.
		TextView left = helper.id(R.id.title_bar_left).visible().clicked(listener).getTextView();
		// The icon goes before the text at its intrinsic size.
		left.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
		return this;
	}

	/** 左侧文字按钮 */
	public ClickBinder setLeftText(String text, OnClickListener listener) {
		helper.id(R.id.title_bar_left).text(text).visible().clicked(listener);
		return this;
	}

	/** 右侧文字按钮 */
	public ClickBinder setRightText(String text, OnClickListener listener) {
		helper.id(R.id.title_bar_right_text).text(text).visible().clicked(listener);
		return this;
	}

	/** 右侧按钮：图标资源显示为带图标的“添加”按钮，字符串资源显示为文字按钮 */
	public ClickBinder setRightButton(int resId, OnClickListener listener) {
		// Any resource type other than string goes to the icon button; an unknown id throws
		// Resources.NotFoundException.
		if ("string".equals(helper.getContext().getResources().getResourceTypeName(resId))) {
			return setRightText(helper.getContext().getString(resId), listener);
		}
		TextView right = helper.id(R.id.title_bar_right_button).visible().clicked(listener).getTextView();
		right.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
		return this;
	}
}
