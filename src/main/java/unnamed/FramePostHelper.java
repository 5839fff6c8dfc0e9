package unnamed;

import android.os.Build;
import android.view.View;

/**
 * Both paths run the runnable on the view's UI thread.
 */
public class FramePostHelper {

    // API 16+ posts on the next animation frame; older versions fall back to a delay of about one frame
    public static void postOnNextFrame(View view, Runnable runnable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            PostOnAnimationHelper.postOnAnimation(view, runnable);
        } else {
            view.postDelayed(runnable, 16);
        }
    }
}
