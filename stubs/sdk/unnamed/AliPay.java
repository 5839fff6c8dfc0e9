/*
 * Stand-in for the app's wrapper around the Alipay SDK (unnamed.AliPay),
 * which no registry serves. Alipay is a billing service: pay(orderInfo) answers unpaid (1, failed)
 * through PayCallback.onPayResult, unless a test's own call to setPaid(true) lets the order be paid (0).
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

public class AliPay {
    private static boolean paid;

    private final Activity activity;
    private final PayCallback callback;

    /** For tests only: whether Alipay pays the orders it is given. */
    public static void setPaid(boolean canPay) {
        paid = canPay;
    }

    public static AliPay create(Activity activity, PayCallback callback) {
        return new AliPay(activity, callback);
    }

    private AliPay(Activity activity, PayCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void pay(String orderInfo) {
        final int status = paid && !TextUtils.isEmpty(orderInfo) ? 0 : 1;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(status);
            }
        });
    }
}
