/*
 * Carries the signature, user names and login time passed to the logout callback.
 */
package com.game.sdk.domain;

/**
 * 登出时回调类
 */
public class LogoutCallBack {
	public String sign;
	public String username;
	public long logintime;
	public String appusername;
}
