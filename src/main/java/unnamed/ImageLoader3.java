package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.widget.ImageView;

public class ImageLoader3 {

	public static Bitmap loadBitmap(int resId) {
		Resources res = UiHandler.getContext().getResources();
		// decodeResource returns null when the resource cannot be decoded.
		return BitmapFactory.decodeResource(res, resId);
	}

	@Deprecated
	public static void display(ViewHelper helper, String url, ImageOptions i, boolean... cache) {
		if (helper == null || url == null || url.length() == 0 || i == null) {
			return;
		}

		// The first call stores the view's scale type and matrix in tags; later calls restore
		// them, so every load starts from that first state.
		if (i.ratio != 0 && (helper.getView() instanceof ImageView)) {
			ImageView iv = helper.getImageView();
			if (iv.getTag(0x40FF0011) == null) {
				iv.setTag(0x40FF0011, iv.getScaleType());
				iv.setTag(0x40FF0012, new Matrix(iv.getImageMatrix()));
			} else {
				iv.setScaleType((ImageView.ScaleType) iv.getTag(0x40FF0011));
				iv.setImageMatrix((Matrix) iv.getTag(0x40FF0012));
			}
		}

		// cache-only loading: load only what is already cached
		if (cache.length > 0 && cache[0]) {
			if (!i.memCache || !ImageCache.isMemoryCached(url)) {
				return;
			}
		}

		helper.image(url, i);
	}

	/**
	 * build image options that use the given image resource as placeholder.
	 * 
	 * @param img_id: 0 for no placeholder, others as the placeholder resId
	 * @return the options
	 */
	public static ImageOptions buildOptions(int img_id) {
		ImageOptions op = new ImageOptions();
		if (img_id != 0) {
			// Decodes on the calling thread.
			op.preset = loadBitmap(img_id);
			op.fallback = img_id;

		}
		return op;
	}
}
