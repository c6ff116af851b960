// Stands in for the Getui push SDK's PushManager (no push service here): it only gives this install its client id.
package com.igexin.sdk;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

/** Push registration; there is no push service to register with here. */
public class PushManager {
	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
	}

	/** The client id of this install: made on the first call and kept in the install's preferences. */
	public String getClientid(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("getui", Context.MODE_PRIVATE);
		String clientid = preferences.getString("clientid", null);
		if (clientid == null) {
			clientid = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString("clientid", clientid).commit();
		}
		return clientid;
	}
}
