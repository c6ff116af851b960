/*
 * Holds a shop type's id and name, read-only.
 */
package com.ralrevik.smartpark.bean;

import java.io.Serializable;

/** The type of a shop (Shops.type). */
public class Shoptype implements Serializable {
	private static final long serialVersionUID = 1L;
	private String shoptypeid;
	private String typename;

	public String getShoptypeid() {
		return shoptypeid;
	}

	public String getTypename() {
		return typename;
	}
}
