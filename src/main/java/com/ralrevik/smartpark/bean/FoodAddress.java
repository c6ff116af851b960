/*
 * Holds a delivery address with getters and setters. It is Serializable, so it can be put into an
 * Intent or Bundle.
 */
package com.ralrevik.smartpark.bean;

import java.io.Serializable;

/** A delivery address as the address screens pass it on. */
public class FoodAddress implements Serializable {
	/**
	 * A fixed value stops Java serialization from deriving its own version number from the class
	 * shape.
	 */
	private static final long serialVersionUID = 1L;
	private String locatioid;
	private String name;
	private String address;
	private String phone;
	private String tag;
	/**
	 * Defaults to false; nothing in this class reads it.
	 */
	private boolean checked;

	public String getLocatioid() {
		return locatioid;
	}

	public void setLocatioid(String locatioid) {
		this.locatioid = locatioid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
