package unnamed;

/**
 * 全局配置与会话信息。
 */
public class AppConfig2 {
	// 设备信息
	public static String brand;
	public static String model;
	public static String osVersion;
	public static String androidId;
	public static String resolution;
	public static String imei;
	public static String imsi;
	public static int networkType;
	public static int initialNetworkType;
	public static int batteryLevel;
	public static String versionName;
	public static int versionCode;

	// 服务器
	public static String serverUrl;
	public static String payServer;
	public static String resServer;
	public static String imageServerUrl;

	// 时间设置（毫秒）
	public static long cacheRefreshTime;
	public static long smsWaitTime;
	public static long checkUpdateTime;
	public static long checkConfigTime;
	public static long checkOneToOneTime;
	public static boolean showProgressDialog;
	public static String downloadDirectory;

	// 定位所在城市
	public static String cityName;

	// 登录Token
	public static String token;
}
