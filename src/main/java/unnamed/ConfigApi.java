package unnamed;

import com.androidquery.AQuery;
import com.lormemex.apps.bean.resp.ServerConfigResponse;

/**
 * 服务器配置请求：{serverUrl}/mobile/1.0/serverConfig。
 */
public class ConfigApi {

	/**
	 * A new POST request object is built on each call.
	 */
	public static ApiRequest<ServerConfigResponse> getServerConfig() {
		return new MobileApiProtocol<ServerConfigResponse>(ServerConfigResponse.class).setOption(AQuery.METHOD_POST)
				.withMobilePath("serverConfig");
	}
}
