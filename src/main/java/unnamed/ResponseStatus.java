package unnamed;

import com.androidquery.callback.AjaxStatus;

/**
 * 网络请求的状态（AQuery 的 AjaxStatus）。
 */
public class ResponseStatus {
	private final AjaxStatus status;

	/**
	 * Keeps the status as given; getStatusCode needs it non-null.
	 */
	public ResponseStatus(AjaxStatus status) {
		this.status = status;
	}

	/** HTTP 状态码；网络错误等为 AjaxStatus 的负数错误码。 */
	public int getStatusCode() {
		return status.getCode();
	}
}
