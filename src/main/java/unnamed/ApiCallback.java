/*
 * Declares the result callback used by ApiRequest and wraps AQuery's global network settings:
 * thread limit, timeout and gzip.
 */
package unnamed;

import com.androidquery.callback.AjaxCallback;

/**
 * 网络请求回调（AQuery 的 AjaxCallback 网络设置）。
 */
public abstract class ApiCallback<T> {
	/**
	 * The last value passed to setNetworkThreads. setBitmapThreads adds onto it, so call
	 * setNetworkThreads first; a later setNetworkThreads call resets the limit and drops the extra
	 * image threads. For example, 4 + 2 = 6.
	 */
	private static int networkThreads = 4;

	/** 请求结束时在主线程调用：object 为解析出的应答（网络或解析失败时为 null）。 */
	public abstract void onResult(String url, T object, ResponseStatus status);

	public static void setNetworkThreads(int threads) {
		networkThreads = threads;
		AjaxCallback.setNetworkLimit(threads);
	}

	/** AQuery 在网络线程池中下载图片：正数表示为图片另加的线程数。 */
	public static void setBitmapThreads(int threads) {
		if (threads > 0) {
			AjaxCallback.setNetworkLimit(networkThreads + threads);
		}
	}

	public static void setTimeout(int timeout) {
		AjaxCallback.setTimeout(timeout);
	}

	public static void setGzip(boolean gzip) {
		AjaxCallback.setGZip(gzip);
	}
}
