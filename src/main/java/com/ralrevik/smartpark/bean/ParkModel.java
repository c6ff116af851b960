package com.ralrevik.smartpark.bean;

import java.io.Serializable;

/** The chosen park; travels as the "parkModel" extra and is kept as a JSON history list. */
public class ParkModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String parkId;
	private String parkName;

	public String getParkId() {
		return parkId;
	}

	public void setParkId(String parkId) {
		this.parkId = parkId;
	}

	public String getParkName() {
		return parkName;
	}

	public void setParkName(String parkName) {
		this.parkName = parkName;
	}
}
