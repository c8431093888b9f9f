/*
 * Implemented by the caller to receive either the login success data or an error.
 */
package com.game.sdk.domain;

/**
 * 登录结果回调
 */
public interface OnLoginListener {
	void loginSuccess(LogincallBack logincallback);

	void loginError(LoginErrorMsg errorMsg);
}
