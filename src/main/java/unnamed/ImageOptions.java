package unnamed;

/**
 * 图片加载选项（AQuery 的 ImageOptions）。
 */
public class ImageOptions extends com.androidquery.callback.ImageOptions {
}
