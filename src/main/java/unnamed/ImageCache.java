package unnamed;

import com.androidquery.callback.BitmapAjaxCallback;

/**
 * 图片内存缓存（AQuery 的 BitmapAjaxCallback）。
 */
public class ImageCache extends BitmapAjaxCallback {
}
