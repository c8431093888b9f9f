/*
 * Carries a payment result code and its message to the callback.
 */
package com.game.sdk.domain;

/**
 * 支付回调信息
 *
 */
public class PaymentCallbackInfo {
	public int resultCode;
	public String msg; //提示信息
}
