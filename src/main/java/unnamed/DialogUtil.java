/*
 * Two toast helpers: a plain text toast that reuses one shared instance, and a centered toast
 * built from a custom image-and-text layout.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lormemex.apps.R;

public class DialogUtil {
  /**
   * Shared by all showToast calls, so a new message replaces the text of the current toast instead
   * of creating another one.
   */
  private static Toast toast = null;
  private static Context appContext = null;

  public static void showToast(Context context, String text) {
    // The first call creates the toast from the application context, so the static field holds no
    // activity.
    if (toast == null)
      toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
    else {
      toast.setText(text);
      toast.setDuration(Toast.LENGTH_SHORT);
    }
    toast.show();
  }
  
  /**
   * Builds a new toast on every call and returns it so the caller can cancel it early.
   */
  public static Toast showImageToast(Activity activity, int imgid, String message) {
    LayoutInflater inflater = activity.getLayoutInflater();
    View layout = inflater.inflate(R.layout.layout_toast, (ViewGroup) activity.findViewById(R.id.custom_layout));
    ImageView image = (ImageView) layout.findViewById(R.id.custom_toast_image);
    image.setImageResource(imgid);
    TextView tv_msg = (TextView) layout.findViewById(R.id.custom_toast_msg);
    tv_msg.setText(message);
    Toast imageToast = new Toast(UiHandler.getContext());
    imageToast.setGravity(Gravity.CENTER, 0, 0);
    imageToast.setDuration(Toast.LENGTH_SHORT);
    imageToast.setView(layout);
    imageToast.show();
    return imageToast;
  }
}
