/*
 * Holds the event-name strings passed to the analytics sender, each value spelled exactly like its
 * constant's name, so callers pass the constant rather than retyping the text. HmTokenManager
 * sends the same text as programming_serverToken as a literal.
 */
package com.hm.kids.event;

/**
 * 编程App 埋点事件名
 */
public class HmEventIdConfig {

	/**
	 * 进入IDE页面
	 */
	public final static String programming_app_enter_ide = "programming_app_enter_ide";

	/**
	 * 发生PV
	 */
	public final static String programming_app_pageview = "programming_app_pageview";

	public final static String programming_app_enter_link = "programming_app_enter_link";

	public final static  String programming_app_popup = "programming_app_popup";

	public final static String programming_app_quit_link = "programming_app_quit_link";

	public final static String programming_app_enter_homepage = "programming_app_enter_homepage";

	public final static String programming_serverToken = "programming_serverToken";

	public final static String programming_popUp = "programming_popUp";
}
