/*
 * A short tip dialog with an icon and a message that can dismiss itself after a delay. The setters
 * store values in fields and push them to the views only after onCreate has found them. onCreate
 * then applies any stored values. Each showFor call shows the dialog and, for a positive time,
 * starts a thread that sleeps and then dismisses. showCount lets only the latest call's timer
 * close it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormemex.apps.R;

/**
 * 短暂提示对话框
 */
public class TipDialog
        extends Dialog {
    private String message = "";
    private TextView messageView;
    private ImageView iconView;
    private int iconResId;

    private boolean dismissed = false;
    private Context context;
    // 每次显示加一，只有最近一次显示的计时才关闭对话框
    private volatile int showCount = 0;

    public TipDialog(Context context) {
        super(context, R.style.loading_dialog_style);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tip);
        messageView = (TextView) findViewById(R.id.message);
        iconView = (ImageView) findViewById(R.id.iconView);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.dialog_view);

        messageView.setText(message);
        iconView.setImageResource(iconResId);

        // An alpha of 210 out of 255 makes the panel background partly see-through.
        linearLayout.getBackground().setAlpha(210);
    }

    public void setIconResId(int resId) {
        this.iconResId = resId;
        if (iconView != null)
            iconView.setImageResource(resId);
    }

    public void setMessage(String msg) {
        this.message = msg;
        if (messageView != null)
            messageView.setText(msg);
    }

    /**
     * 显示提示长提示框
     *
     * @param msg  will as value of field {@link TipDialog#message}, ignore if null.
     * @param time milliseconds after which the dialog is dismissed, ignore if equal to or less than 0.
     */
    public void showFor(String msg, final long time) {
        if (msg != null)
            setMessage(msg);

        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        this.show();

        // The counter increases even when time <= 0, which voids any timer still pending. Example:
        // two calls with 3000 ms each. The first timer wakes with count 1 while showCount is 2 and
        // leaves the dialog open, and the second timer closes it.
        final int count = ++showCount;
        if (time > 0) {
            new Thread() {
                public void run() {
                    try {
                        // If the sleep is interrupted, the catch block still dismisses at once
                        // when this call is the latest.
                        sleep(time);
                        if (count == showCount)
                            dismissIfShowing();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (count == showCount)
                            dismissIfShowing();
                    }
                }
            }.start();
        }
    }

    private void dismissIfShowing() {
        // The isShowing check skips dismissing a dialog that is already closed, for example one
        // closed by the user or by an earlier call.
        if (isShowing())
            this.dismiss();
    }
}
