package com.ralrevik.smartpark.bean;

import java.io.Serializable;

/** The paging part of the response envelope. */
public class Pagetion implements Serializable {
	private static final long serialVersionUID = 1L;
	private int pageCount;
	private String count;

	public int getPageCount() {
		return pageCount;
	}

	public String getCount() {
		return count;
	}
}
