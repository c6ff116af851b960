// Stands in for the Baidu location SDK's BDLocation (no location service here): one position fix.
package com.baidu.location;

/** A fix: its type (161, a network fix, unless told otherwise), latitude, longitude and address text. */
public class BDLocation {
	/** The types that are a fix; the SDK's other types (62, 63, 67, 162 to 167, ...) tell why there is none. */
	public static final int TypeGpsLocation = 61;
	public static final int TypeCacheLocation = 65;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String addrStr;

	public BDLocation(int locType, double latitude, double longitude, String addrStr) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
