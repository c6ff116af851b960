/*
 * Holds an address as loaded, read-only. It carries the same fields as FoodAddress plus status.
 */
package com.ralrevik.smartpark.bean;

import java.io.Serializable;

/** A delivery address as the server sends it; status "3" is the default. */
public class Locations implements Serializable {
	private static final long serialVersionUID = 1L;
	private String locatioid;
	private String name;
	private String address;
	private String phone;
	private String tag;
	/**
	 * Compared as text, so "3" must match exactly.
	 */
	private String status;

	public String getLocatioid() {
		return locatioid;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	public String getTag() {
		return tag;
	}

	public String getStatus() {
		return status;
	}
}
