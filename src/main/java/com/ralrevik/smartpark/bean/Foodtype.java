/*
 * Holds a dish category, read-only.
 */
package com.ralrevik.smartpark.bean;

import java.io.Serializable;

/** A dish category; sort is integer text or "". */
public class Foodtype implements Serializable {
	private static final long serialVersionUID = 1L;
	private String foodtypeid;
	private String typename;
	private String deputytitle;
	private String sort;

	public String getFoodtypeid() {
		return foodtypeid;
	}

	public String getTypename() {
		return typename;
	}

	public String getDeputytitle() {
		return deputytitle;
	}

	/**
	 * May be "", which Integer.parseInt rejects, so that case has to be handled before sorting.
	 */
	public String getSort() {
		return sort;
	}
}
