package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

public class LoadingDialog2 extends Dialog {
    private TextView textView;
    String loadingText = "加载中...";
    public static LoadingDialog2 instance;

    public LoadingDialog2(Context context) {
        super(context, R.style.loading_dialog_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading_2);
        textView = (TextView) findViewById(R.id.loading_message);
        DensityUtil.setTextSize(textView, 28);
        textView.setText(loadingText);
    }

    public void setLoadingText(String text) {
        loadingText = text;
    }

    public static LoadingDialog2 createAndShow(Context context) {
        return createAndShow(context, null);
    }

    public static LoadingDialog2 createAndShow(Context context, String loadingText) {
        return createAndShow(context, loadingText, false);
    }

    public static LoadingDialog2 createAndShow(Context context, String loadingText, boolean cancelable) {
        instance = new LoadingDialog2(context);
        if (loadingText != null)
            instance.setLoadingText(loadingText);
        instance.setCanceledOnTouchOutside(false);
        instance.setCancelable(cancelable);
        instance.show();
        return instance;
    }
}
