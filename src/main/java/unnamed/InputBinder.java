package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

/**
 * 输入框清除按钮：有内容时显示，点击清空。
 */
public class InputBinder {

	public static void bind(ViewHelper viewHelper, int clearButtonId, int editId) {
		final TextView edit = viewHelper.id(editId).getTextView();
		final View clear = viewHelper.id(clearButtonId).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing fires afterTextChanged, which then hides this button.
				edit.setText("");
			}
		}).getView();
		// Text set before binding fires no watcher, so visibility is set once here.
		clear.setVisibility(edit.length() > 0 ? View.VISIBLE : View.GONE);
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}
		});
	}
}
