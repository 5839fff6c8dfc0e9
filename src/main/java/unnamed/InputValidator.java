package unnamed;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * 输入检查：长度、邮箱、自定义检查；输入变化时更新提交按钮或提示文字。
 */
public class InputValidator {
	private static final Pattern EMAIL = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");

	/** 检查某个输入框 */
	public interface Checker {
		boolean check(ViewHelper viewHelper, int viewId);
	}

	/** 检查一段文字 */
	public interface TextChecker {
		boolean check(String input);
	}

	/** 文字长度不少于 minLength */
	public static boolean isValid(CharSequence text, int minLength) {
		// Trimmed, so whitespace-only text fails even for minLength 1.
		return text != null && text.toString().trim().length() >= minLength;
	}

	public static boolean check(CharSequence text, TextChecker checker) {
		// Null text fails without calling checker.
		return text != null && checker.check(text.toString());
	}

	public static boolean isValidEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * 输入框都通过检查时提交按钮可用（背景 enabledBg），否则不可用（背景 disabledBg）。
	 *
	 * @param checker 为 null 时检查非空
	 */
	public static void bindSubmit(ViewHelper helper, final int buttonId, final int enabledBg,
			final int disabledBg, final Checker checker, final int... viewIds) {
		// viewIds must not be empty: the first id picks the root view.
		final ViewHelper viewHelper = own(helper, viewIds[0]);
		Runnable update = new Runnable() {
			@Override
			public void run() {
				boolean ok = true;
				for (int id : viewIds) {
					// Every id is checked even after a failure, since &= does not short-circuit.
					ok &= checker != null ? checker.check(viewHelper, id) : isValid(viewHelper.id(id).getText(), 1);
				}
				viewHelper.id(buttonId).enabled(ok).background(ok ? enabledBg : disabledBg);
			}
		};
		watch(viewHelper, update, viewIds);
		// Runs once now so the button matches text filled in before binding.
		update.run();
	}

	/**
	 * 输入变化时在 hintViewId 显示提示：为空时 emptyHintRes，检查不过时 errorHintRes，通过时隐藏。
	 */
	public static void bind(ViewHelper helper, final int hintViewId, final int emptyHintRes,
			final int errorHintRes, final Checker checker, final int... viewIds) {
		// checker must not be null here, unlike bindSubmit; the hint changes only on the next text
		// change.
		final ViewHelper viewHelper = own(helper, viewIds[0]);
		watch(viewHelper, new Runnable() {
			@Override
			public void run() {
				for (int id : viewIds) {
					// Fields are checked in order; the first empty or failing one decides the
					// hint.
					if (TextUtils.isEmpty(viewHelper.id(id).getText())) {
						viewHelper.id(hintViewId).text(emptyHintRes).visible();
						return;
					}
					if (!checker.check(viewHelper, id)) {
						viewHelper.id(hintViewId).text(errorHintRes).visible();
						return;
					}
				}
				viewHelper.id(hintViewId).gone();
			}
		}, viewIds);
	}

	/** 监听里另用一个 ViewHelper，不改动调用方 helper 的当前视图 */
	private static ViewHelper own(ViewHelper helper, int viewId) {
		// Uses the root view so lookups inside listeners don't move the caller's current view.
		return new ViewHelper(helper.id(viewId).getView().getRootView());
	}

	private static void watch(ViewHelper viewHelper, final Runnable onChange, int... viewIds) {
		for (int id : viewIds) {
			TextView textView = viewHelper.id(id).getTextView();
			textView.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					onChange.run();
				}
			});
		}
	}
}
