package com.ralrevik.smartpark.bean;

import java.io.Serializable;

/** One line of an order; number is integer text. */
public class Orderdetail implements Serializable {
	private static final long serialVersionUID = 1L;
	private Foods foods;
	private String number;

	public Foods getFoods() {
		return foods;
	}

	public String getNumber() {
		return number;
	}
}
