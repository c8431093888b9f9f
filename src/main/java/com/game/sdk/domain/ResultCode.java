/*
 * Holds one parsed server reply. parseCommonJsonToStr fills code, data and msg from the top level.
 * parseLoginJsonToStr then reads the user fields out of data, or parseOrderJsonToStr reads order
 * fields from a string it is given. Each parser falls back to defaults for absent or null keys: 0
 * for numbers and empty text for strings.
 */
package com.game.sdk.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回结果
 */
public class ResultCode {

	// 返回码
	public int code;
	// 返回数据
	public String data;
	// 提示信息
	public String msg;
	public String username;
	public String password;
	public String sign;
	public long logintime;
	public int uid;
	public String transid;
	public String appid;
	public String url;

	/**
	 * 解析网络数据返回的整体相
	 * 
	 * @param jsonStr
	 */
	public void parseCommonJsonToStr(JSONObject jsonStr) {
		try {
			// isNull is also true for a missing key, so {"msg":"x"} yields code 0 and data "". A
			// wrong type such as "code":"abc" throws; the exception is printed and the parse
			// stops, leaving the later fields as they were.
			this.code = jsonStr.isNull("code") ? 0 : jsonStr.getInt("code");
			this.data = jsonStr.isNull("data") ? "" : jsonStr.getString("data");
			this.msg = jsonStr.isNull("msg") ? "" : jsonStr.getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从data中解析登录（注册）成功的用户信息
	 */
	public void parseLoginJsonToStr() {
		// Needs parseCommonJsonToStr to run first; when data is unset or empty, nothing changes.
		if (data == null || data.length() == 0)
			return;
		try {
			JSONObject j = new JSONObject(data);
			this.username = j.isNull("username") ? "" : j.getString("username");
			this.password = j.isNull("password") ? "" : j.getString("password");
			this.sign = j.isNull("sign") ? "" : j.getString("sign");
			this.logintime = j.isNull("logintime") ? 0 : j.getLong("logintime");
			this.uid = j.isNull("uid") ? 0 : j.getInt("uid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从data中解析订单信息
	 */
	public void parseOrderJsonToStr(String data) {
		// Parses the argument, which shadows the data field, so the field is not read here.
		if (data == null || data.length() == 0)
			return;
		try {
			JSONObject j = new JSONObject(data);
			this.transid = j.isNull("transid") ? "" : j.getString("transid");
			this.appid = j.isNull("appid") ? "" : j.getString("appid");
			this.url = j.isNull("url") ? "" : j.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
