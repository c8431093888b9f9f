/*
 * Stand-in for the billing SDK (com.iapppay), a billing service that can't be had here. No money
 * moves: every order is answered unpaid, unless a test's own call to answerPaid gives it a key, and
 * then it is answered paid with the order data signed by that key (see IAppPayOrderUtils).
 */
package com.iapppay.sdk.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.iapppay.interfaces.callback.IPayResultCallback;

public class IAppPay {
    public static final int PAY_UNPAID = 3;
    private static String appId;
    private static String paidSignKey;

    public static void init(Activity activity, int screenType, String appid) {
        appId = appid;
    }

    /** For tests only: answer the next orders paid, signed with this key; null answers unpaid again. */
    public static void answerPaid(String signKey) {
        paidSignKey = signKey;
    }

    /** param is "transid=...&appid=..." as the order server returned it. */
    public static void startPay(Activity activity, final String param, final IPayResultCallback callback) {
        final String key = paidSignKey;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (appId == null) {
                    callback.onPayResult(PAY_UNPAID, null, "支付未初始化");
                } else if (key == null) {
                    callback.onPayResult(PAY_UNPAID, null, "未支付");
                } else {
                    String transdata = param + "&result=0";
                    callback.onPayResult(0, IAppPayOrderUtils.sign(transdata, key), "支付成功");
                }
            }
        });
    }
}
