/*
 * Builds log tags, e.g. WebViewBridge gives "Togo.WebViewBridge".
 */
package unnamed;

public class LogUtil {
  public static String tagFor(Class clazz) {
    return "Togo." + clazz.getSimpleName();
  }
}
