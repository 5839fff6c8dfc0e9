/*
 * Configures app-wide services when the process starts: onCreate sets the shared UiHandler
 * context, applies AppConfig3 values to network settings, image memory cache limits and the file
 * cache, then schedules a file cache trim five minutes later. The two static sizes are written by
 * initFileCache and read by trimFileCache, so the trim uses the configured values. On low memory
 * the image memory cache is cleared.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.os.StatFs;
import android.widget.Toast;

import java.io.File;

public abstract class BaseApplication extends Application {
	private static final String TAG = BaseApplication.class.getSimpleName();
	/**
	 * Byte defaults of 4,000,000 and 2,000,000, kept until initFileCache reads
	 * DEFAULT_FILECACHE_MAX and DEFAULT_FILECACHE_SIZE.
	 */
	private static long maxFileCacheSize = 4000 * 1000L;
	private static long fileCacheSize = 2000 * 1000L;

	/**
	 * 在合适时机清理缓存
	 */
	public static void trimFileCache() {
		// A maximum of zero or less turns trimming off.
		if (maxFileCacheSize > 0) {
			UiHandler.cleanCacheAsync(UiHandler.getContext(), maxFileCacheSize, fileCacheSize);
		}
	}

	protected void initNetwork(AppConfig3 con) {
		// default value
		boolean debug = con.getBoolean("DEFAULT_ENABLE_DEBUG", false);
		// Config values are longs cast to int, so values beyond the int range wrap.
		int network_thread = (int) con.getLong("DEFAULT_NETWORK_THREAD", 4);
		int bitmap_thread = (int) con.getLong("DEFAULT_BITMAP_THREAD", 0);
		int networkTimeout = (int) con.getLong("DEFAULT_NETWORK_TIMEOUT", 30 * 1000);
		boolean networkGzab = con.getBoolean("DEFAULT_NETWORK_GZIP", true);

		UiHandler.setDebug(debug);
		ApiCallback.setNetworkThreads(network_thread);
		ApiCallback.setBitmapThreads(bitmap_thread);
		ApiCallback.setTimeout(networkTimeout);
		ApiCallback.setGzip(networkGzab);

	}

	protected void initMemCache(AppConfig3 con) {
		int iconCacheLimit = (int) con.getLong("DEFAULT_MEMCACHE_ICON", 20L);
		int imageCacheLimit = (int) con.getLong("DEFAULT_MEMCACHE_IMAGE", 20L);
		int maxBitampWidthAndHeight = (int) con.getLong("DEFAULT_MEMCACHE_IMAGESIZE", 400L * 400);
		// The cast applies before the division, so the default 4,000,000 gives 1,000,000.
		int maxBitampSize = (int) con.getLong("DEFAULT_MEMCACHE_SIZE", 4000L * 1000) / 4;

		ImageCache.setIconCacheLimit(iconCacheLimit);
		ImageCache.setCacheLimit(imageCacheLimit);
		ImageCache.setPixelLimit(maxBitampWidthAndHeight);
		ImageCache.setMaxPixelLimit(maxBitampSize);
	}

	protected void initFileCache(AppConfig3 con) {
		Context ctx = UiHandler.getContext();

		// These properties are set before the directory string is read, and its default names
		// {SYSTEM_CACHE}; missing external storage gives an empty string.
		System.setProperty("SYSTEM_CACHE", ctx.getCacheDir().getAbsolutePath());
		System.setProperty("EXTERNAL_CACHE",
				ctx.getExternalCacheDir() != null ? ctx.getExternalCacheDir().getAbsolutePath() : "");
		System.setProperty("EXTERNAL_ROOT", NetworkUtil.getExternalRoot());
		System.setProperty("SDCARD_ROOT", NetworkUtil.hasSdcard() ? NetworkUtil.getSdcardRoot() : "");

		File fileCache = new File(con.getString("DEFAULT_FILECACHE_DIR", "{SYSTEM_CACHE}/aquery"));
		// init caching directory
		UiHandler.setCacheDir(fileCache);
		// A directory that does not exist is not kept, and the lookup below asks UiHandler for the
		// directory to use.
		if (!fileCache.exists()) {
			UiHandler.setCacheDir(null);
		}

		maxFileCacheSize = con.getLong("DEFAULT_FILECACHE_MAX", maxFileCacheSize);
		fileCacheSize = con.getLong("DEFAULT_FILECACHE_SIZE", fileCacheSize);
		// A size of zero or less, or above the maximum, becomes half the maximum: 5,000,000
		// against 4,000,000 gives 2,000,000.
		if (fileCacheSize <= 0 || fileCacheSize > maxFileCacheSize) {
			// set to half of maxFileCacheSize
			fileCacheSize = maxFileCacheSize / 2;
		}

		File fileCacheDir = UiHandler.getCacheDir(ctx);
		StatFs sf = new StatFs(fileCacheDir.getAbsolutePath());
		// The long cast keeps the product from overflowing int: 1,000,000 blocks of 4,096 bytes is
		// 4,096,000,000.
		long availSize = (long) sf.getAvailableBlocks() * sf.getBlockSize();

		// Low space only shows a warning toast; the sizes stay as configured.
		if (availSize < fileCacheSize) {
			String availSpace = DistanceFormatter.formatSize(availSize, new int[]{1});
			String cacheSpace = DistanceFormatter.formatSize(fileCacheSize, new int[]{1});
			String msg = "警告：缓存空间低于程序要求！\n需要：" + cacheSpace + "，剩余:" + availSpace;
			Toast.makeText(UiHandler.getContext(), msg, Toast.LENGTH_LONG).show();
		}
	}

	protected void initDatabase(AppConfig3 con) {
		// init the database
		String dbName = con.getString("DATABASE_NAME");
		int dbVersion = (int) con.getLong("DATABASE_VERSION", 1);
		String dbConfig = con.getString("DATABASE_CONFIG");
		DatabaseManager.init(dbName, dbVersion, dbConfig);
	}

	@Override
	public void onCreate() {
		// The context must be set before the init steps because initFileCache and the later trim
		// read it through UiHandler.
		super.onCreate();

		// initial static handler
		UiHandler.setContext(this);
		// network config
		initNetwork(AppConfig3.getInstance());

		// 初始化内存缓存
		initMemCache(AppConfig3.getInstance());

		// 初始化文件缓存
		initFileCache(AppConfig3.getInstance());

		// 延迟清理文件缓存
		UiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				trimFileCache();
			}
		}, 5 * 60 * 1000L);

	}

	@Override
	public void onLowMemory() {

		ImageCache.clearCache();

		super.onLowMemory();
	}

}
