/*
 * Holds a context and a class log tag; toString returns a fixed bridge name.
 */
package unnamed;

import android.content.Context;

public class WebViewBridge {
  private static final String tag = LogUtil.tagFor(WebViewBridge.class);
  private Context context;

  public WebViewBridge(Context context) {
    this.context = context;
  }

  @Override
  public String toString() {
    return "WebViewJavascriptBridge";
  }
}
