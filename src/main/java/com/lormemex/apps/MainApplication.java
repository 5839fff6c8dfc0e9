/*
 * Builds process-wide state when the application starts. After the startup check passes, it
 * initialises the Baidu map SDK. It then fills the static fields of AppConfig2 with device
 * details, server addresses and timing values from AppConfig3, and settles on a download
 * directory. Last, it configures Universal Image Loader and the push channel. A failure anywhere
 * while filling AppConfig2 is caught and printed, so image loading and push setup still run.
 * Static helpers resolve and create the "togo" directories used for downloads and for the image
 * cache.
 */
package com.lormemex.apps;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig2;
import unnamed.AppConfig3;
import unnamed.BaseApplication;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.PushChannelUtils;
import unnamed.PrefsStore;
import unnamed.StartupChecker;
import unnamed.UiHandler;
import unnamed.VersionInfo;

public class MainApplication extends BaseApplication {

	private final static String LOG_TAG = LogUtil.tagFor(MainApplication.class);

	private List<Activity> activities = new ArrayList<Activity>();
	private ArrayList<String> names = new ArrayList<String>();
	ActivityManager activityManager = null;

	/**
	 * Package-private and read by InitActivity.exitApp. Returning true makes that method end the
	 * process rather than move the app to the home screen.
	 */
	static boolean isDebugMode() {
		return true;
	}

	@Override
	public Resources getResources() {
		// Each call resets the configuration to defaults and applies it, so values such as font
		// scale are the defaults rather than the user's settings. The display metrics read later
		// in onCreate pass through this override.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Aborts application start-up with an exception when the startup check fails.
		if (!new StartupChecker().isValid()) {
			throw new RuntimeException();
		}
		// 在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
		SDKInitializer.initialize(getApplicationContext());

		try {
			AppConfig3 cfgService = AppConfig3.getInstance();
			initDatabase(cfgService);

			// 基础设备信息
			AppConfig2.brand = NetworkUtil.getBrand();
			// Each device string falls back to "" when null, so later string use never sees null.
			// The two numeric fields below are clamped to 0 when negative.
			if (AppConfig2.brand == null) {
				AppConfig2.brand = "";
			}
			AppConfig2.model = NetworkUtil.getModel();
			if (AppConfig2.model == null) {
				AppConfig2.model = "";
			}
			AppConfig2.osVersion = NetworkUtil.getOsVersion();
			if (AppConfig2.osVersion == null) {
				AppConfig2.osVersion = "";
			}
			AppConfig2.androidId = NetworkUtil.getAndroidId();
			if (AppConfig2.androidId == null) {
				AppConfig2.androidId = "";
			}
			AppConfig2.resolution = NetworkUtil.getResolution();
			if (AppConfig2.resolution == null) {
				AppConfig2.resolution = "";
			}
			AppConfig2.imei = NetworkUtil.getImei();
			if (AppConfig2.imei == null) {
				AppConfig2.imei = "";
			}
			AppConfig2.imsi = NetworkUtil.getImsi();
			if (AppConfig2.imsi == null) {
				AppConfig2.imsi = "";
			}
			AppConfig2.networkType = NetworkUtil.getNetworkType();
			if (AppConfig2.networkType < 0) {
				AppConfig2.networkType = 0;
			}
			AppConfig2.batteryLevel = NetworkUtil.getBatteryLevel();
			if (AppConfig2.batteryLevel < 0) {
				AppConfig2.batteryLevel = 0;
			}
			AppConfig2.versionName = VersionInfo.getVersionName();
			AppConfig2.versionCode = VersionInfo.getVersionCode();

			AppConfig2.serverUrl = cfgService.getString("TOGO_API_SERVER");
			AppConfig2.payServer = cfgService.getString("TOGO_PAY_SERVER");
			AppConfig2.resServer = cfgService.getString("TOGO_RES_SERVER");
			// Config values are stored in minutes and converted to milliseconds, e.g. the default
			// 10 becomes 10*60*1000 = 600000 ms.
			AppConfig2.cacheRefreshTime = cfgService.getLong("DEFAULT_CACHE_REFRESHTIME", 10L) * 60 * 1000L;
			AppConfig2.smsWaitTime = cfgService.getLong("DEFAULT_SMSWAIT_TIME", 10L) * 60 * 1000L;
			// These two values are in hours: the default 12 becomes 12*60*60*1000 = 43200000 ms.
			AppConfig2.checkUpdateTime = cfgService.getLong("DEFAULT_CHECKUPDATE_TIME", 12L) * 60
					* 60 * 1000L;
			AppConfig2.checkConfigTime = cfgService.getLong("DEFAULT_CHECKCONFIG_TIME", 12L) * 60
					* 60 * 1000L;
			AppConfig2.checkOneToOneTime = cfgService.getLong("DEFAULT_CHECKONETOONE_TIME", 1L) * 60 * 1000L;
			AppConfig2.showProgressDialog = cfgService.getBoolean("DEFAULT_SHOW_PROGRESSDIALOG", true);

			// The configured directory defaults to the SD card directory. The next steps try to
			// create it and fall back in stages if it still does not exist.
			AppConfig2.downloadDirectory = cfgService.getString("DEFAULT_DOWNLOAD_DIRECTORY",
					NetworkUtil.getSdcardDir());
			File f = new File(AppConfig2.downloadDirectory);
			if (!f.exists()) {
				f.mkdirs();
			}

			// Second try: if creation failed, use <sdcard>/togo instead.
			f = new File(AppConfig2.downloadDirectory);
			if (!f.exists()) {
				f = new File(NetworkUtil.getSdcardDir(), "togo");
				f.mkdirs();
				AppConfig2.downloadDirectory = f.getAbsolutePath();
			}
			if (AppConfig2.downloadDirectory != null) {
				// Third try: if that directory also does not exist, getDownloadDir picks external
				// or internal storage.
				f = new File(AppConfig2.downloadDirectory);
				if (!f.exists()) {
					AppConfig2.downloadDirectory = getDownloadDir();
				}
			}

			AppConfig2.initialNetworkType = NetworkUtil.getNetworkType();
			getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

			// 登录Token
			AppConfig2.token = PrefsStore.getString("common", "token", "");
			// 获取像素密度
			DisplayMetrics dm = this.getResources().getDisplayMetrics();
			AppConfig2.screenWidth = dm.widthPixels;
			AppConfig2.screenHeight = dm.heightPixels;
			Log.d(LOG_TAG, "################ " + LOG_TAG + " Started ################");
			Log.d(LOG_TAG, "PhoneResolution=" + AppConfig2.resolution + " density=" + dm.density + " DP["
					+ dm.widthPixels / dm.density + "x" + dm.heightPixels / dm.density + "]");
			Log.d(LOG_TAG, "PhoneImei=" + AppConfig2.imei);
			Log.d(LOG_TAG, "SimImsi=" + AppConfig2.imsi);
			Log.d(LOG_TAG, "ServerApi=" + AppConfig2.serverUrl);
			Log.d(LOG_TAG, "Version:" + VersionInfo.getVersionName() + " : " + VersionInfo.getVersionCode());
		} catch (Throwable e) {
			e.printStackTrace();
		}

		ApplicationInfo appInfo = getApplicationInfo();
		Log.d(LOG_TAG, "ApplicationInfo=" + appInfo);

		initImageLoader();

		// Logging is switched on before init so that output from initialisation is included.
		PushChannelUtils.setLogEnabled(true);
		PushChannelUtils.init(this);
	}

	/**
	 * Uses <external storage>/togo when external storage is mounted, creating it if needed.
	 * Otherwise it uses the internal directory.
	 */
	public static String getDownloadDir() {
		String path = null;
		if (isExternalStorageMounted()) {
			File dirFile = new File(Environment.getExternalStorageDirectory().getPath() + "/togo");
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			path = dirFile.getAbsolutePath();
		} else {
			path = getInternalDownloadDir();
		}
		return path;
	}

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getInternalDownloadDir() {
		String path;
		File internalFilesDir = UiHandler.getContext().getFilesDir();
		// The directory is a sibling of the files directory: for files at /data/data/pkg/files it
		// becomes /data/data/pkg/togo.
		File dirFile = new File(internalFilesDir.getParent() + "/togo");
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		path = dirFile.getAbsolutePath();
		return path;
	}

	@Override
	public void onLowMemory() {
		Log.i(LOG_TAG, "onLowMemory");
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		Log.i(LOG_TAG, "onTrimMemory(" + level + ")");
		super.onTrimMemory(level);
	}

	public void initImageLoader() {
		// The image cache resolves to the same path as the internal download directory.
		File cacheDir = new File(getImageCacheDir());
		// Uses 5 loader threads in FIFO order and a 10 MB (10485760-byte) LRU memory cache. Only
		// one size per image is kept in memory, and images are scaled to at most 480x320 before
		// being saved to disk.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPoolSize(5)
				.diskCacheExtraOptions(480, 320, null).threadPriority(4).tasksProcessingOrder(QueueProcessingType.FIFO)
				.diskCache(new UnlimitedDiskCache(cacheDir)).denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(10 * 1024 * 1024)).diskCacheSize(10 * 1024 * 1024).diskCacheFileCount(13)
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator()).imageDownloader(new BaseImageDownloader(this))
				.imageDecoder(new BaseImageDecoder(true)).defaultDisplayImageOptions(DisplayImageOptions.createSimple()).writeDebugLogs()
				.build();
		// ImageLoader must be initialised like this before any image is loaded through it.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 获取UIL图片缓存目录;
	 */
	public static String getImageCacheDir() {
		String path;
		// Computes the same <data dir>/togo path as getInternalDownloadDir and creates it if it is
		// missing.
		File f = UiHandler.getContext().getFilesDir();
		File dirFile = new File(f.getParent() + "/togo");
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		path = dirFile.getAbsolutePath();
		return path;
	}
}
