/*
 * Process-wide payment settings held as mutable static strings, empty until assigned.
 */
package com.game.sdk;

/**
 * 支付配置，由服务器下发（get_iapppay_config.php）
 */
public class PayConfig {
	public static String APP_ID = "";
	public static String APPV_KEY = "";
	public static String PLATP_KEY = "";
}
