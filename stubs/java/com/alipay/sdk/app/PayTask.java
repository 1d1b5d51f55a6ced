/*
 * Stand-in for the payment SDK's PayTask (com.alipay.sdk.app), which is not served here.
 * There is no payment app to hand the order to, so every payment answers unpaid: status 4000
 * (payment failed), as the SDK does when it can't complete the payment.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String UNPAID = "resultStatus={4000};memo={no payment app};result={}";

    public PayTask(Activity activity) {
    }

    /** Pays the signed order; this stand-in never pays. */
    public String pay(String orderInfo, boolean showLoading) {
        return UNPAID;
    }
}
