/*
 * Carries the result code and message of a failed payment.
 */
package com.game.sdk.domain;

/**
 * 支付失败返回信息
 *
 */
public class PaymentErrorMsg {
	public int resultCode;
	public String msg; // 提示信息
}
