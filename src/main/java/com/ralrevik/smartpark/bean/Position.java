package com.ralrevik.smartpark.bean;

import java.io.Serializable;

/** A park's centre: x the longitude, y the latitude, radius in metres as integer text or "". */
public class Position implements Serializable {
	private static final long serialVersionUID = 1L;
	private String x;
	private String y;
	private String radius;

	public String getX() {
		return x;
	}

	public String getY() {
		return y;
	}

	public String getRadius() {
		return radius;
	}
}
