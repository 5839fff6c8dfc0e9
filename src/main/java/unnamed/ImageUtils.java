package unnamed;

import android.graphics.BitmapFactory;

/**
 * 图片文件工具。
 */
public class ImageUtils {

	/** 图片文件的宽高 {w, h}，只读文件头 */
	public static int[] getImageSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the bounds are read, no pixel memory; an unreadable file gives -1 for both.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return new int[]{options.outWidth, options.outHeight};
	}
}
