/*
 * Process-wide static state: device details, server addresses, timing settings, location, the
 * login token and the current user. Only the user is also saved to preferences, as JSON under
 * "common"/"userinfo", which is where GuideActivityNew.nextIntent reads it back.
 */
package unnamed;

import com.google.gson.Gson;
import com.lormemex.apps.bean.UserInfo;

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
	public static int screenWidth;
	public static int screenHeight;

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
	public static String cityCode;
	// 当前选择的网点级别
	public static int parkLevel;
	// 客服电话
	public static String customTel;

	// 登录Token
	public static String token;
	// 登录用户
	public static UserInfo userInfo;

	public static void setCustomTel(String tel) {
		customTel = tel;
	}

	/** 设置并缓存登录用户信息（PrefsStore "common"/"userinfo"） */
	public static void setUserInfo(UserInfo info) {
		userInfo = info;
		// Passing null stores an empty string, which nextIntent treats as logged out.
		PrefsStore.putString("common", "userinfo", info != null ? new Gson().toJson(info) : "");
	}

	public static String getPhone() {
		// Gives an empty string rather than null when no user is set.
		return userInfo != null ? userInfo.mobileNo : "";
	}
}
