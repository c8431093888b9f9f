/*
 * Plain holder for one gift entry in a list, including its claim id and serial number.
 */
package com.game.sdk.domain;

public class Libao {

	public String id;
	public String icon;
	public String title;
	public String type;
	public String total;
	public String residue;
	/**领取ID */
	public String ll_id;
	/**领取序列号 */
	public String sequence;
	/**游戏ID */
	public String gameid;
	
}
