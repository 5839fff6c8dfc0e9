/*
 * A loading dialog with one message, which touches outside never dismiss. The static show
 * overloads each create, configure and display a new instance, which the caller keeps in order to
 * dismiss it. Text set before onCreate waits in loadingText and is applied once the layout is
 * inflated; after that setLoadingText also updates the view.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.lormemex.apps.R;

public class LoadingDialog2 extends Dialog {
    private TextView textView;
    String loadingText = "加载中...";

    public LoadingDialog2(Context context) {
        super(context, R.style.loading_dialog_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading_2);
        textView = (TextView) findViewById(R.id.loading_message);
        // Sets the message size to 28, in whatever unit DensityUtil applies.
        DensityUtil.setTextSize(textView, 28);
        textView.setText(loadingText);
    }

    public void setLoadingText(String text) {
        loadingText = text;
        if (textView != null)
            textView.setText(text);
    }

    public static LoadingDialog2 show(Context context) {
        return show(context, null);
    }

    public static LoadingDialog2 show(Context context, String loadingText) {
        return show(context, loadingText, false);
    }

    /**
     * A null loadingText keeps the default text. cancelable controls only the back key, because
     * cancelling on an outside touch is always turned off.
     */
    public static LoadingDialog2 show(Context context, String loadingText, boolean cancelable) {
        LoadingDialog2 instance = new LoadingDialog2(context);
        if (loadingText != null)
            instance.setLoadingText(loadingText);
        instance.setCanceledOnTouchOutside(false);
        instance.setCancelable(cancelable);
        instance.show();
        return instance;
    }
}
