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
	private List<Orderdetail> orderdetails;
	private Locations location;

	public String getOrderkey() {
		return orderkey;
	}

	public void setOrderkey(String orderkey) {
		this.orderkey = orderkey;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public String getCashtotal() {
		return cashtotal;
	}

	public void setCashtotal(String cashtotal) {
		this.cashtotal = cashtotal;
	}

	public String getCashbefore() {
		return cashbefore;
	}

	public void setCashbefore(String cashbefore) {
		this.cashbefore = cashbefore;
	}

	public String getPaymode() {
		return paymode;
	}

	public void setPaymode(String paymode) {
		this.paymode = paymode;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getDeliverytime() {
		return deliverytime;
	}

	public void setDeliverytime(String deliverytime) {
		this.deliverytime = deliverytime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getFinishtime() {
		return finishtime;
	}

	public void setFinishtime(String finishtime) {
		this.finishtime = finishtime;
	}

	public Shops getShop() {
		return shop;
	}

	public void setShop(Shops shop) {
		this.shop = shop;
	}

	public List<Orderdetail> getOrderdetails() {
		return orderdetails;
	}

	public void setOrderdetails(List<Orderdetail> orderdetails) {
		this.orderdetails = orderdetails;
	}

	public Locations getLocation() {
		return location;
	}

	public void setLocation(Locations location) {
		this.location = location;
	}
}
