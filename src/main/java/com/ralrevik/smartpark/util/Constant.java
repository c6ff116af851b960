package com.ralrevik.smartpark.util;

/** App ids and the flags by which one screen tells another that its data changed. */
public class Constant {
	/** Placeholders: the real ids come from the WeChat and QQ developer consoles. */
	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

	/** An order was created or changed its status: the order lists reload. */
	public static boolean IS_ORDER_CHANGE = false;
	/** Shop, dish, type or address data changed: the home data reloads. */
	public static boolean HOME_DATA_IS_CHANGE = false;
	/** The user logged in or out. */
	public static boolean IS_LOGIN_CHANGE = false;
	/** A favourite was added or removed. */
	public static boolean IS_LOVE_CHANGE = false;
	/** The user's name or head image changed: the settings page refreshes. */
	public static boolean SETTING_DATA_IS_CHANGE = false;
}
