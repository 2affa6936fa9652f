/*
 * Stand-in for PayTask of the Alipay SDK (com.alipay.sdk.app), a billing service that no
 * package registry serves. Written from this project's callers. No payment can be made here:
 * payV2 always answers unpaid (resultStatus "4000", payment failed).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    /**
     * Pays the order described by orderInfo (the signed string the shop server made). Blocks like
     * the real call, so callers run it off the main thread. The map carries resultStatus, result
     * and memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "订单支付失败");
        return result;
    }
}
