/*
 * Builds the web page URLs by appending fixed paths to AppConfig2.serverUrl, which is read on each
 * call so a later change to it takes effect.
 */
package unnamed;

/**
 * 服务器上的网页地址（基于 AppConfig2.serverUrl）。
 */
public class ApiUrls {

	/** 车辆与计费说明页 */
	public static String adPageUrl() {
		return AppConfig2.serverUrl + "/h5/price";
	}

	/** 使用指南页 */
	public static String guideUrl() {
		return AppConfig2.serverUrl + "/h5/guide";
	}

	/** 违章处理页 */
	public static String getIllegalUrl() {
		return AppConfig2.serverUrl + "/h5/illegal";
	}
}
