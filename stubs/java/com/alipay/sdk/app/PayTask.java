// Stand-in for the Alipay payment SDK's PayTask (com.alipay.sdk.app.PayTask), used by the wallet's
// recharge screen (advert.RechargeMoneyActivity). The payment service is not rebuilt: payV2 takes
// no money and answers every order as unpaid (resultStatus "4000", the SDK's "order payment
// failed"), so no balance ever rises by its word. Like the SDK, payV2 blocks and must be called
// off the main thread.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Pays the order described by orderInfo; here always {resultStatus=4000, result="", memo}. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "订单支付失败");
        return result;
    }
}
