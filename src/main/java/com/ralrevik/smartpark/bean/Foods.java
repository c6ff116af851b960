/*
 * Holds one dish as text fields; only amount can be changed after loading.
 */
package com.ralrevik.smartpark.bean;

import java.io.Serializable;

/** A dish; price is float text, grade float text or "". */
public class Foods implements Serializable {
	private static final long serialVersionUID = 1L;
	private String foodid;
	private String foodname;
	private String price;
	/**
	 * Text like the other numbers; setAmount below lets a screen overwrite it.
	 */
	private String amount;
	private String description;
	private String grade;
	private String bigimage;
	private String smallimage;

	public String getFoodid() {
		return foodid;
	}

	public String getFoodname() {
		return foodname;
	}

	public String getPrice() {
		return price;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * May be "", so it has to be checked before parsing it as a float.
	 */
	public String getGrade() {
		return grade;
	}

	public String getBigimage() {
		return bigimage;
	}

	public String getSmallimage() {
		return smallimage;
	}
}
