/*
 * Carries the account id, name, signature and login time handed to login callbacks.
 */
package com.game.sdk.domain;

/**
 * 用于封装回调时用的参数
 */
public class LogincallBack {
	public String uid;// 账号id
	public String sign;
	public String username;// 账号名称
	public long logintime;
}
