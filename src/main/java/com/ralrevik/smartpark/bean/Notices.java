/*
 * Holds one notice and the shop it concerns. Only status has a setter, so a screen can mark the
 * notice read in place.
 */
package com.ralrevik.smartpark.bean;

/** A notice to the user; status "1" is unread. */
public class Notices {
	private String noticeid;
	private String orderkey;
	private String title;
	private String context;
	private String createtime;
	private String status;
	private Shops shop;

	public String getNoticeid() {
		return noticeid;
	}

	public String getOrderkey() {
		return orderkey;
	}

	public String getTitle() {
		return title;
	}

	public String getContext() {
		return context;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Lets a screen change "1" to another value locally once the notice has been opened.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public Shops getShop() {
		return shop;
	}
}
