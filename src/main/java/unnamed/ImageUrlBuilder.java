package unnamed;

/**
 * 图片地址：服务端返回的图片 id（或路径）拼在图片服务器地址（AppConfig2.imageServerUrl）之后。
 * 已是完整地址（http/https/file）的原样返回。
 */
public class ImageUrlBuilder {

	/**
	 * @param size     尺寸规格，original 为 false 时以 ?size= 附在地址后
	 * @param original 为 true 时取原图
	 * @param id       图片 id 或路径
	 */
	public static String build(int size, boolean original, String id) {
		// Null, empty and full URLs come back unchanged.
		if (id == null || id.length() == 0 || id.contains("://")) {
			return id;
		}
		String base = AppConfig2.imageServerUrl != null ? AppConfig2.imageServerUrl : "";
		String url = base.endsWith("/") || id.startsWith("/") ? base + id : base + "/" + id;
		return original ? url : url + "?size=" + size;
	}

	/** 原图地址 */
	public static String originalUrl(String id) {
		// size is ignored when original is true.
		return build(0, true, id);
	}
}
