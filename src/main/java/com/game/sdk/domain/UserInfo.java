/*
 * Carries one account's login, registration and logout data and turns it into request JSON keyed
 * by single letters. The login keys "a" to "h" form the base that buildRegisterJson extends with
 * "i" to "k". outInfoToJson uses its own layout, in which "b" is the sign and "c" is the login
 * time.
 */
package com.game.sdk.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 */
public class UserInfo {
	public String username;
	public String password;
	public String sign;
	public long loginTime;
	public String userType;
	public int isrpwd;
	public String phone;
	/** 验证码 */
	public String identification;
	/** 验证码id */
	public String identificationId;
	public String imeil;
	public String deviceinfo;
	public String agent;
	public int device;
	public String appid;
	public String gameid;

	/**
	 * 登录请求
	 */
	public JSONObject buildJson() {
		// Android's JSONObject drops a key that is put with a null value, so unset string fields
		// are left out, while device is always sent.
		JSONObject json = new JSONObject();
		try {
			json.put("a", username);
			json.put("b", password);
			json.put("c", appid);
			json.put("d", gameid);
			json.put("e", agent);
			json.put("f", imeil);
			json.put("g", deviceinfo);
			json.put("h", device);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 注册请求
	 */
	public JSONObject buildRegisterJson() {
		JSONObject json = buildJson();
		try {
			json.put("i", phone);
			json.put("j", identification);
			json.put("k", identificationId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 登出请求
	 */
	public JSONObject outInfoToJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("a", username);
			json.put("b", sign);
			json.put("c", loginTime);
			json.put("d", appid);
			json.put("e", gameid);
			json.put("f", imeil);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
