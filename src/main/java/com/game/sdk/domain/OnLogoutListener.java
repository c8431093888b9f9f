/*
 * Single callback; LogoutDialog calls it only after its confirm button has dismissed the dialog.
 */
package com.game.sdk.domain;

/**
 * 登出结果回调
 */
public interface OnLogoutListener {
	void logoutEvent();
}
