package unnamed;

import com.lormemex.apps.bean.resp.ServerConfigResponse;

/**
 * 服务器配置请求：{serverUrl}/mobile/1.0/serverConfig。
 */
public class ConfigApi {

	public static ApiRequest<ServerConfigResponse> getServerConfig() {
		return new MobileApiProtocol<ServerConfigResponse>(ServerConfigResponse.class).setOption(1)
				.withMobilePath("serverConfig");
	}
}
