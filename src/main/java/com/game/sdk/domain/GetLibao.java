/*
 * Holds a gift claim reply. parseCommonJsonToStr reads the code, data and msg envelope, and
 * parseJsonToStr then parses data as one JSON object into the claim fields, so it must run second.
 */
package com.game.sdk.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLibao {

	// 返回码
	public int code = 7723;
	// 返回数据
	public String data;
	// 提示信息
	public String msg;
	public String id;
	public String libao_id;
	public String ll_value;
	public String ll_user;
	public String ll_time;
	public String gameid;
	public String status;

	/**
	 * 解析网络数据返回的整体相
	 * 
	 * @param jsonStr
	 */
	public void parseCommonJsonToStr(JSONObject jsonStr) {
		try {
			this.code = jsonStr.isNull("code") ? 0 : jsonStr.getInt("code");
			this.data = jsonStr.isNull("data") ? "" : jsonStr.getString("data");
			this.msg = jsonStr.isNull("msg") ? "" : jsonStr.getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从data中解析领取礼包的信息
	 */
	public void parseJsonToStr() {
		// A missing or null data key leaves data empty, so the method returns and the claim fields
		// stay null.
		if (data == null || data.length() == 0)
			return;
		try {
			// Data that is not a JSON object throws here, is logged, and leaves every claim field
			// unset.
			JSONObject jsonObject = new JSONObject(data);
			this.id = jsonObject.isNull("id") ? "" : jsonObject.getString("id");
			this.libao_id = jsonObject.isNull("libao_id") ? "" : jsonObject.getString("libao_id");
			this.ll_value = jsonObject.isNull("ll_value") ? "" : jsonObject.getString("ll_value");
			this.ll_user = jsonObject.isNull("ll_user") ? "" : jsonObject.getString("ll_user");
			this.ll_time = jsonObject.isNull("ll_time") ? "" : jsonObject.getString("ll_time");
			this.status = jsonObject.isNull("status") ? "" : jsonObject.getString("status");
			this.gameid = jsonObject.isNull("gameid") ? "" : jsonObject.getString("gameid");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
