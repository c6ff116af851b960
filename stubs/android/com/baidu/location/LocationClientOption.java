// Stands in for the Baidu location SDK's LocationClientOption (no location service here): the settings of a LocationClient.
package com.baidu.location;

/** Location settings; the stand-in's fixed fix needs none of them, so they are not kept. */
public class LocationClientOption {
	public enum LocationMode { Hight_Accuracy }

	public void setLocationMode(LocationMode locationMode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}

	public void setOpenGps(boolean openGps) {
	}
}
