/*
 * Holds a parsed version-check reply. parseCommonJsonToStr fills code, data and msg from the
 * envelope, then parseJsonToStr reads version fields from the first element of the data array, so
 * the two calls must come in that order.
 */
package com.game.sdk.domain;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDownLoad {

	// 返回码
	public int code = 399;
	// 返回数据
	public String data;
	// 提示信息
	public String msg;
	public String versionName;
	public String versionId;
	public String urlStr;
	public String size;
	public String isLast;
	public String agent;

	/**
	 * 解析网络数据返回的整体相
	 * 
	 * @param jsonStr
	 */
	public void parseCommonJsonToStr(JSONObject jsonStr) {
		try {
			// A failure on any key skips the keys after it in this block, leaving them at their
			// previous values.
			this.code = jsonStr.isNull("code") ? 0 : jsonStr.getInt("code");
			this.data = jsonStr.isNull("data") ? "" : jsonStr.getString("data");
			this.msg = jsonStr.isNull("msg") ? "" : jsonStr.getString("msg");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从data中的第一项解析版本信息
	 */
	public void parseJsonToStr() {
		if (data == null || data.length() == 0)
			return;
		try {
			// An empty array makes getJSONObject(0) throw, so the exception is logged and every
			// version field stays unset.
			JSONArray jsonArray = new JSONArray(data);
			JSONObject jsonObject = jsonArray.getJSONObject(0);

			this.versionName = jsonObject.isNull("version_name") ? "" : jsonObject.getString("version_name");
			this.versionId = jsonObject.isNull("version") ? "" : jsonObject.getString("version");
			this.urlStr = jsonObject.isNull("url") ? "" : jsonObject.getString("url");
			this.size = jsonObject.isNull("size") ? "" : jsonObject.getString("size");
			// A missing is_last defaults to "0", while the other fields default to an empty
			// string.
			this.isLast = jsonObject.isNull("is_last") ? "0" : jsonObject.getString("is_last");
			this.agent = jsonObject.isNull("agent") ? "" : jsonObject.getString("agent");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "AppDownLoad [code=" + code + ", data=" + data + ", msg=" + msg + ", versionName=" + versionName + ", versionId=" + versionId + ", urlStr=" + urlStr + "]";
	}

}
