package com.game.sdk.domain;

/**
 * Plain data holder for one announcement; every field is a string.
 */
public class Announcement {
	/**标题 */
	public String title;
	/**内容 */
	public String content;
	/**id */
	public String id;
	/**更新时间 */
	public String time;
	/**链接地址 */
	public String url;
	/**类型 */
	public String type;
	public String gameid;
	public String link;
}
