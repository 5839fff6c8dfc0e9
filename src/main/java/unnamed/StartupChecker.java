package unnamed;

import android.content.Context;

/**
 * 启动检查：应用已初始化，且运行的是本应用自己的包（未被改包重打）。
 */
public class StartupChecker {
	private static final String APP_PACKAGE = "com.lormemex.apps";

	public boolean isValid() {
		Context context = UiHandler.getContext();
		// False before the context is set or when the package name differs.
		return context != null && APP_PACKAGE.equals(context.getPackageName());
	}
}
