/*
 * Holds a park's id, name, region, address and centre position, read-only.
 */
package com.ralrevik.smartpark.bean;

import java.io.Serializable;

/** A park as the park list sends it. */
public class Parks implements Serializable {
	private static final long serialVersionUID = 1L;
	private String parkid;
	private String parkname;
	private String province;
	private String county;
	private String address;
	/**
	 * Its fields are text, so they must be parsed before use as map coordinates.
	 */
	private Position position;

	public String getParkid() {
		return parkid;
	}

	public String getParkname() {
		return parkname;
	}

	public String getProvince() {
		return province;
	}

	public String getCounty() {
		return county;
	}

	public String getAddress() {
		return address;
	}

	public Position getPosition() {
		return position;
	}
}
