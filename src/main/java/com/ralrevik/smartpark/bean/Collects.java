package com.ralrevik.smartpark.bean;

/** A favourite shop; status "1" is a favourite. */
public class Collects {
	private String collectid;
	private String status;
	private Shops shop;

	public String getCollectid() {
		return collectid;
	}

	public void setCollectid(String collectid) {
		this.collectid = collectid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Shops getShop() {
		return shop;
	}

	public void setShop(Shops shop) {
		this.shop = shop;
	}
}
