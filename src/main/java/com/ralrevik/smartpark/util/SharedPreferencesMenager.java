package com.ralrevik.smartpark.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences (the "com.smartpark" file, which also holds loginid and password): the
 * cached park list, park history, menu and hall JSON, and the third-party-login flag.
 */
public class SharedPreferencesMenager {
	private static final String PARK_AREA = "parkArea";
	private static final String PARK_HISTORY = "parkHistory";
	private static final String ORDER_MENU = "orderMenu";
	private static final String FOOD_HALL = "foodHall";
	private static final String IS_THIRD_LOGIN = "isThirdLogin";
	private static SharedPreferencesMenager instance;
	private final SharedPreferences sp;

	private SharedPreferencesMenager(Context context) {
		sp = context.getApplicationContext().getSharedPreferences("com.smartpark", Context.MODE_PRIVATE);
	}

	public static synchronized SharedPreferencesMenager getInstance(Context context) {
		if (instance == null) {
			instance = new SharedPreferencesMenager(context);
		}
		return instance;
	}

	private void put(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	/** Whether the user logged in through QQ or Weibo (then there is no password to change). */
	public void saveIsThirdLogin(boolean isThirdLogin) {
		sp.edit().putBoolean(IS_THIRD_LOGIN, isThirdLogin).apply();
	}

	public boolean getIsThirdLogin() {
		return sp.getBoolean(IS_THIRD_LOGIN, false);
	}

	/** The raw park list JSON; "" when none is cached. */
	public String getParkaArea() {
		return sp.getString(PARK_AREA, "");
	}

	public void saveParkaArea(String json) {
		put(PARK_AREA, json);
	}

	/** The JSON list of chosen parks; "" when there is none. */
	public String getParkHistroy() {
		return sp.getString(PARK_HISTORY, "");
	}

	public void saveParkHistroy(String json) {
		put(PARK_HISTORY, json);
	}

	public void saveOrderMenu(String json) {
		put(ORDER_MENU, json);
	}

	public void saveFoodHall(String json) {
		put(FOOD_HALL, json);
	}

	/** Clears the cached data; the login and the third-party-login flag stay. */
	public void clearMsg() {
		sp.edit().remove(PARK_AREA).remove(PARK_HISTORY).remove(ORDER_MENU).remove(FOOD_HALL).apply();
	}
}
