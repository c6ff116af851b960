package com.ralrevik.smartpark.bean;

/** A way to pay, built in code for the pay list. */
public class PayWay {
	private int imgId;
	private String title;
	private String notice;

	public int getImgId() {
		return imgId;
	}

	public void setImgId(int imgId) {
		this.imgId = imgId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}
}
