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

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVesioncode() {
		return vesioncode;
	}

	public void setVesioncode(String vesioncode) {
		this.vesioncode = vesioncode;
	}
}
