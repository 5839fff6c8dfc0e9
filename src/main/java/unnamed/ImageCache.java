package unnamed;

import com.androidquery.callback.BitmapAjaxCallback;

/**
 * 图片内存缓存（AQuery 的 BitmapAjaxCallback）。
 */
public class ImageCache extends BitmapAjaxCallback {

	public static void setImageCacheLimit(int limit) {
		setCacheLimit(limit);
	}

	public static void setMaxCacheSize(int pixels) {
		setMaxPixelLimit(pixels);
	}

	public static boolean isCached(String url) {
		return isMemoryCached(url);
	}
}
