// Stand-in for Toutiao's applog SDK, which no registry here serves: records the register and purchase
// events with android.util.Log under the tag "TeaAgent"; it sends nothing anywhere.
package com.ss.android.common.lib;

import android.util.Log;

public class EventUtils {
    private static final String TAG = "TeaAgent";

    public static void setRegister(String method, boolean isSuccess) {
        Log.i(TAG, "setRegister method=" + method + " is_success=" + isSuccess);
    }

    public static void setPurchase(String contentType, String contentName, String contentId, int contentNum,
                                   String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        Log.i(TAG, "setPurchase content_type=" + contentType + " content_name=" + contentName + " content_id=" + contentId
                + " content_num=" + contentNum + " payment_channel=" + paymentChannel + " currency=" + currency
                + " is_success=" + isSuccess + " currency_amount=" + currencyAmount);
    }
}
