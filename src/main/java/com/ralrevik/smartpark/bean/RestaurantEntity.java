/*
 * Holds one row of the shop list with setters for most fields, so a Shops can be copied into it
 * field by field. is_favor and buy_nums have no setters here, so they stay false and null unless
 * something else fills them.
 */
package com.ralrevik.smartpark.bean;

import java.util.List;

/** A row of the shop list, built from a Shops; cid is the shop id. */
public class RestaurantEntity {
	private String cid;
	private String logo;
	private String name;
	private String item_msg;
	/**
	 * A float, so it can be given to a rating view without parsing.
	 */
	private float rate_numbers;
	/**
	 * The boolean getters keep the get prefix with the field name, as in getIs_rest.
	 */
	private boolean is_rest;
	private boolean is_favor;
	/** Text, so that setText never takes it for a resource id. */
	private String buy_nums;
	/**
	 * Either list may be null when the shop has none, so callers should check before iterating.
	 */
	private List<Shopactivity> activity;
	private List<Shopsupport> support;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getItem_msg() {
		return item_msg;
	}

	public void setItem_msg(String item_msg) {
		this.item_msg = item_msg;
	}

	public float getRate_numbers() {
		return rate_numbers;
	}

	public void setRate_numbers(float rate_numbers) {
		this.rate_numbers = rate_numbers;
	}

	public boolean getIs_rest() {
		return is_rest;
	}

	public void setIs_rest(boolean is_rest) {
		this.is_rest = is_rest;
	}

	public boolean getIs_favor() {
		return is_favor;
	}

	public String getBuy_nums() {
		return buy_nums;
	}

	public List<Shopactivity> getActivity() {
		return activity;
	}

	public void setActivity(List<Shopactivity> activity) {
		this.activity = activity;
	}

	public List<Shopsupport> getSupport() {
		return support;
	}

	public void setSupport(List<Shopsupport> support) {
		this.support = support;
	}
}
