/*
 * Stand-in for the billing SDK's result callback (com.iapppay), which can't be had here.
 */
package com.iapppay.interfaces.callback;

public interface IPayResultCallback {
    /** resultCode 0 is paid, any other is not; signvalue carries the signed order data when paid. */
    void onPayResult(int resultCode, String signvalue, String resultInfo);
}
