/*
 * Implemented by the caller to receive either payment callback info or an error.
 */
package com.game.sdk.domain;

/**
 * 支付结果回调
 */
public interface OnPaymentListener {
	void paymentSuccess(PaymentCallbackInfo callbackInfo);

	void paymentError(PaymentErrorMsg errorMsg);
}
