/*
 * Holds a gift detail reply. The envelope parse fills code, data and msg, and parseJsonToStr then
 * reads fourteen fields from data as a JSON object, turning each null or absent key into an empty
 * string.
 */
package com.game.sdk.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class LibaoDetail {

	// 返回码
	public int code = 7723;
	// 返回数据
	public String data;
	// 提示信息
	public String msg;
	public String id;
	public String title;
	public String icon;
	public String total;
	public String residue;
	public String intro;
	public String content;
	public String type;
	public String ll_id;
	public String sequence;
	public String gameid;
	public String direction;
	public String duration;
	public String guide;
	

	/**
	 * 解析网络数据返回的整体相
	 * 
	 * @param jsonStr
	 */
	public void parseCommonJsonToStr(JSONObject jsonStr) {
		try {
			// A code that is present but not an integer throws here, so data and msg are skipped
			// as well.
			this.code = jsonStr.isNull("code") ? 0 : jsonStr.getInt("code");
			this.data = jsonStr.isNull("data") ? "" : jsonStr.getString("data");
			this.msg = jsonStr.isNull("msg") ? "" : jsonStr.getString("msg");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从data中解析礼包详情
	 */
	public void parseJsonToStr() {
		// Without data the method returns before parsing, which keeps every detail field null
		// rather than empty.
		if (data == null || data.length() == 0)
			return;
		try {
			// Parsing stops at the first bad key, so the fields after it keep their old values.
			JSONObject j = new JSONObject(data);
			this.id = j.isNull("id") ? "" : j.getString("id");
			this.title = j.isNull("title") ? "" : j.getString("title");
			this.icon = j.isNull("icon") ? "" : j.getString("icon");
			this.total = j.isNull("total") ? "" : j.getString("total");
			this.residue = j.isNull("residue") ? "" : j.getString("residue");
			this.intro = j.isNull("intro") ? "" : j.getString("intro");
			this.content = j.isNull("content") ? "" : j.getString("content");
			this.type = j.isNull("type") ? "" : j.getString("type");
			this.ll_id = j.isNull("ll_id") ? "" : j.getString("ll_id");
			this.sequence = j.isNull("sequence") ? "" : j.getString("sequence");
			this.gameid = j.isNull("gameid") ? "" : j.getString("gameid");
			this.direction = j.isNull("direction") ? "" : j.getString("direction");
			this.duration = j.isNull("duration") ? "" : j.getString("duration");
			this.guide = j.isNull("guide") ? "" : j.getString("guide");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
