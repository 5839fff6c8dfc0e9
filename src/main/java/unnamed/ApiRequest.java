/*
 * Builds an AQuery request by chaining calls for URL, headers and parameters, then runs it through
 * a ViewHelper. AQuery calls transform on the raw bytes, which Gson turns into the requested type.
 * AQuery then calls callback, which marks the request done and passes the object and a wrapped
 * status on to the ApiCallback, if one was set.
 */
package unnamed;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.apache.http.HttpEntity;

import java.nio.charset.Charset;

/**
 * 后台接口请求（AQuery 的 AjaxCallback）：地址、参数、请求头；应答由 Gson 解析，在主线程交给 ApiCallback。
 * 没有参数时 GET，有参数时 POST 表单（AQuery 的规则）；setOption(AQuery.METHOD_POST) 时总是 POST。
 */
public class ApiRequest<T> extends AjaxCallback<T> {
	/**
	 * One shared Gson instance; dates in responses must use this pattern to parse.
	 */
	private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	private ApiCallback<T> apiCallback;
	private boolean done;

	public ApiRequest(Class<T> type, int... options) {
		// The type given here is the one transform passes back through getType().
		type(type);
		for (int option : options) {
			// Each option calls method(), so when several options are given the last one wins.
			setOption(option);
		}
	}

	/** 请求方式，取值同 AQuery.METHOD_GET / METHOD_POST。 */
	public ApiRequest<T> setOption(int option) {
		method(option);
		return this;
	}

	protected String getBaseUrl() {
		return AppConfig2.serverUrl;
	}

	public ApiRequest<T> withMobilePath(String mobilePath) {
		// The path is appended to serverUrl as it stands at call time, with no separator added.
		url(getBaseUrl() + mobilePath);
		return this;
	}

	/** 键值对：key1, value1, key2, value2 ... */
	public ApiRequest<T> addHeaders(String[] keyValuePairs) {
		// A trailing key with no value is skipped. For example, with 5 elements only pairs 0-1 and
		// 2-3 are used.
		for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
			header(keyValuePairs[i], keyValuePairs[i + 1]);
		}
		return this;
	}

	public ApiRequest<T> addHeader(String name, String value) {
		header(name, value);
		return this;
	}

	/** 键值对：key1, value1, key2, value2 ...；值为 null 的参数不发送。 */
	public ApiRequest<T> addParams(Object... keyValuePairs) {
		for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
			// Keys are cast, so each even-position element must be a String.
			param((String) keyValuePairs[i], keyValuePairs[i + 1]);
		}
		return this;
	}

	/** 以给定的实体（如 multipart）POST；实体的 Content-Type 放进请求头，否则 AQuery 写成表单类型。 */
	public void setEntity(HttpEntity entity) {
		param(AQuery.POST_ENTITY, entity);
		header("Content-Type", entity.getContentType().getValue());
	}

	public ApiRequest<T> setCallback(ApiCallback<T> callback) {
		apiCallback = callback;
		return this;
	}

	public void execute(ViewHelper helper) {
		helper.ajax(this);
	}

	public boolean isDone() {
		return done;
	}

	/** 应答内容转为对象（Gson）。 */
	public <T> T handleResponse(String url, Class<T> type, String encoding, byte[] data, ResponseStatus status) {
		// Bytes are decoded with the request's encoding before JSON parsing.
		return gson.fromJson(new String(data, Charset.forName(encoding)), type);
	}

	@Override
	protected T transform(String url, byte[] data, AjaxStatus status) {
		if (data == null) {
			// An empty body skips parsing; callback still runs with a null object.
			return null;
		}
		return handleResponse(url, getType(), getEncoding(), data, new ResponseStatus(status));
	}

	@Override
	public void callback(String url, T object, AjaxStatus status) {
		// done is set before the listener runs, so isDone() is already true inside onResult.
		done = true;
		if (apiCallback != null) {
			apiCallback.onResult(url, object, new ResponseStatus(status));
		}
	}
}
