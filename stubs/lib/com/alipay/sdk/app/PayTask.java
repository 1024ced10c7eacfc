// Stand-in for the Alipay payment SDK: no payment is made. pay() answers "cancelled by the user"
// unless a test has set the next answer with setResult.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Payment task; pay() runs on a worker thread and returns the result string.
 */
public class PayTask {

    private static final String CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

    private static String next;

    public PayTask(Activity activity) {
    }

    /**
     * Test hook: the answer of the next pay() call only.
     */
    public static synchronized void setResult(String result) {
        next = result;
    }

    /**
     * Ignores its arguments; the Alipay SDK's pay shows its payment page and waits for the user.
     */
    public String pay(String orderInfo, boolean showPayLoading) {
        synchronized (PayTask.class) {
            String result = next != null ? next : CANCELLED;
            next = null;
            return result;
        }
    }
}
