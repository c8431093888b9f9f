/*
 * Holds the display types for announcements, game announcements and multi-game cases.
 */
package com.game.sdk.domain;

/**
 * 此类为公告和游戏公告展示类型做记录类
 *
 */
public class AnnouncementType {
	/**公告类型 */
	public String official; 
	/**游戏公告类型 */
	public String game; 
	/**多游戏情况下的展示类型 */
	public String multigame; 
	public String person;

}
