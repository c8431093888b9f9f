/*
 * Plain mutable holder for three device strings; TTWAppService.dm holds the shared one.
 */
package com.game.sdk.domain;

/**
 * 设备信息
 */
public class DeviceMsg {
	public String imeil;
	public String deviceinfo;
	public String userua;
}
