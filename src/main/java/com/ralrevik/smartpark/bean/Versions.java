package com.ralrevik.smartpark.bean;

/** The latest app version; vesioncode is the integer version code as text. */
public class Versions {
	private String version;
	private String description;
	private String url;
	private String vesioncode;

	public String getVersion() {
		return version;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public String getVesioncode() {
		return vesioncode;
	}
}
