// Stands in for the Getui push SDK's PushManager (no push service here): nothing to start.
package com.igexin.sdk;

import android.content.Context;

/** Push registration; there is no push service to register with here. */
public class PushManager {
	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
	}
}
