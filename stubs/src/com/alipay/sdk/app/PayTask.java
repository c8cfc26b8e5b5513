// Stand-in for the Alipay SDK's PayTask: no payment page, no network. pay() answers "cancelled"
// (resultStatus 6001) in the SDK's raw format unless a test called setNextResultPaid(true) first.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static boolean nextResultPaid;

    public PayTask(Activity activity) {
    }

    /** Blocks like the real call would; run it off the main thread. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (takeNextResultPaid()) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }

    /** Test-only switch: the next pay() (one call) answers paid (9000). */
    public static synchronized void setNextResultPaid(boolean paid) {
        nextResultPaid = paid;
    }

    private static synchronized boolean takeNextResultPaid() {
        boolean paid = nextResultPaid;
        nextResultPaid = false;
        return paid;
    }
}
