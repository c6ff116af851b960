package com.ralrevik.smartpark.bean;

/** A favourite shop; status "1" is a favourite. */
public class Collects {
	private String collectid;
	private String status;
	private Shops shop;

	public String getCollectid() {
		return collectid;
	}

	public String getStatus() {
		return status;
	}

	public Shops getShop() {
		return shop;
	}
}
