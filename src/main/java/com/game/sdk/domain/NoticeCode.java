package com.game.sdk.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeCode {

	public int code;
	public String data;
	public String msg;
	public String url;
	public String listurl;
	public String type;
	
	public void parseJsonToStr(JSONObject jsonStr){
		try {
			this.code = jsonStr.isNull("code") ? 0 : jsonStr.getInt("code");
			this.data = jsonStr.isNull("data") ? "" : jsonStr.getString("data");
			this.msg = jsonStr.isNull("msg") ? "" : jsonStr.getString("msg");
			
			// Empty or non-object data throws here, so code, data and msg are set but url, listurl
			// and type are not.
			JSONObject j = new JSONObject(data);
			this.url = j.isNull("url") ? "" : j.getString("url");
			this.listurl = j.isNull("list_url") ? "" : j.getString("list_url");
			this.type = j.isNull("type") ? "" : j.getString("type");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads only url, list_url and type, leaving code, data and msg untouched.
	 */
	public void parseNoticeJsonToStr(String data2) {
		try {
			JSONObject j = new JSONObject(data2);
			this.url = j.isNull("url") ? "" : j.getString("url");
			this.listurl = j.isNull("list_url") ? "" : j.getString("list_url");
			this.type = j.isNull("type") ? "" : j.getString("type");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String toString() {
		return "NoticeCode [code=" + code + ", data=" + data + ", msg=" + msg
				+ ", url=" + url + ", type=" + type + "]";
	}
}
