// Stands in for the Baidu location SDK's BDLocationListener (no location service here): receives a fix.
package com.baidu.location;

/** Told of each fix that {@link LocationClient#start()} reports. */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
