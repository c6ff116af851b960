/*
 * Holds the logged-in user. Only name and headimage have setters, so a profile edit can update the
 * held user without logging in again.
 */
package com.ralrevik.smartpark.bean;

/** The login entity. password is the MD5 hex of the password; park is never null. */
public class Users {
	private String userid;
	/**
	 * Comes with the login result; this class never changes it.
	 */
	private String sessionid;
	private String loginid;
	private String password;
	private Parks park;
	private String name;
	private String phone;
	private String headimage;
	private String status;
	private String isorder;
	/**
	 * Plain text like the other ids here; it may be null or empty for a user without a shop.
	 */
	private String shopid;

	public String getUserid() {
		return userid;
	}

	public String getSessionid() {
		return sessionid;
	}

	public String getLoginid() {
		return loginid;
	}

	public String getPassword() {
		return password;
	}

	public Parks getPark() {
		return park;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public String getHeadimage() {
		return headimage;
	}

	public void setHeadimage(String headimage) {
		this.headimage = headimage;
	}

	public String getStatus() {
		return status;
	}

	public String getIsorder() {
		return isorder;
	}

	public String getShopid() {
		return shopid;
	}
}
