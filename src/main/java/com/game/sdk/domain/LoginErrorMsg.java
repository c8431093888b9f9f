/*
 * Carries a numeric failure code and its message text for a failed login.
 */
package com.game.sdk.domain;

/**
 * 登录失败返回信息
 */
public class LoginErrorMsg {
	public int code;
	public String msg;

	public LoginErrorMsg(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}
}
