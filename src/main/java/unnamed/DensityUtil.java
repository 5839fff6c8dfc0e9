package unnamed;

import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 尺寸换算：dp/sp 转像素；scaled* 把按 1080 像素宽设计稿给出的像素值换算到当前屏幕宽度。
 */
public class DensityUtil {
	private static final float DESIGN_WIDTH = 1080f;

	private static DisplayMetrics metrics() {
		return UiHandler.getContext().getResources().getDisplayMetrics();
	}

	/**
	 * e.g. 16dp at density 3.0 gives 48px.
	 */
	public static float dp2px(int dp) {
		return dp * metrics().density;
	}

	/**
	 * scaledDensity includes the user's font-size setting, unlike dp2px.
	 */
	public static float sp2px(int sp) {
		return sp * metrics().scaledDensity;
	}

	/** 设计稿像素值换算到屏幕 */
	public static float scaledSize(int designPx) {
		// e.g. 100 design px on a 720px-wide screen gives 100 * 720 / 1080 = 66.7px.
		return designPx * metrics().widthPixels / DESIGN_WIDTH;
	}

	/** 设计稿字号（像素）换算到屏幕 */
	public static float scaledTextSize(int designPx) {
		// Same as scaledSize, so the user's font-size setting has no effect.
		return scaledSize(designPx);
	}

	public static void setTextSize(TextView textView, int designPx) {
		// COMPLEX_UNIT_PX stops TextView from scaling the value again.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledTextSize(designPx));
	}

	/** 文字按 dp 字号绘制时的宽度（像素） */
	public static float getTextWidth(String text, int dp) {
		// New Paint with the default typeface; a TextView in another font can measure differently.
		Paint paint = new Paint();
		paint.setTextSize(dp2px(dp));
		return paint.measureText(text);
	}
}
