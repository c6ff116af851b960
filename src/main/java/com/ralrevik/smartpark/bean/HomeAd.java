package com.ralrevik.smartpark.bean;

/** A splash or banner picture: imagekey is its URL, link the page it opens. */
public class HomeAd {
	private String imagekey;
	private String link;

	public String getImagekey() {
		return imagekey;
	}

	public String getLink() {
		return link;
	}
}
