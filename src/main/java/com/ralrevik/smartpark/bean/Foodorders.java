/*
 * Holds a food order with its shop, its lines and its delivery location, as Serializable so a
 * screen can pass it on. Status is the only field with a setter, so a screen can change it on a
 * loaded order; every other field is read-only here.
 */
package com.ralrevik.smartpark.bean;

import java.io.Serializable;
import java.util.List;

/** A food order; cashtotal and cashbefore are money text. */
public class Foodorders implements Serializable {
	private static final long serialVersionUID = 1L;
	private String orderkey;
	private String status;
	private String shopid;
	private String cashtotal;
	private String cashbefore;
	private String paymode;
	private String createtime;
	private String deliverytime;
	private String remark;
	private String finishtime;
	private Shops shop;
	/**
	 * Each Orderdetail pairs a dish with its count; the list may be null if the data had none.
	 */
	private List<Orderdetail> orderdetails;
	private Locations location;

	public String getOrderkey() {
		return orderkey;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Lets a screen mark the order's new status locally without loading it again.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public String getShopid() {
		return shopid;
	}

	public String getCashtotal() {
		return cashtotal;
	}

	public String getCashbefore() {
		return cashbefore;
	}

	public String getPaymode() {
		return paymode;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getDeliverytime() {
		return deliverytime;
	}

	public String getRemark() {
		return remark;
	}

	public String getFinishtime() {
		return finishtime;
	}

	public Shops getShop() {
		return shop;
	}

	public List<Orderdetail> getOrderdetails() {
		return orderdetails;
	}

	public Locations getLocation() {
		return location;
	}
}
