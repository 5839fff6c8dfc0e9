package unnamed;

import android.content.Context;

import java.io.File;

/**
 * 缓存目录：外部存储可用时用外部缓存目录，否则用内部缓存目录。
 */
public class CacheDirs {

	public static File getCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		if (dir == null || !(dir.exists() || dir.mkdirs())) {
			dir = context.getCacheDir();
		}
		return dir;
	}
}
