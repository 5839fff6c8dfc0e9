package unnamed;

/**
 * 支付结果回调：0 成功，1 失败，2 取消。
 */
public interface PayCallback {
    /**
     * status is one of 0, 1, 2 as listed above.
     */
    void onPayResult(int status);
}
