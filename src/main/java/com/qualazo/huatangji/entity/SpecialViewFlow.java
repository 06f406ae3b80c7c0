package com.qualazo.huatangji.entity;

/**
 * One item of a reply's "list" (a slide: its picture and where it leads).
 */
public class SpecialViewFlow {

	private String id;
	private String title;
	private String image;
	private String url;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getUrl() {
		return url;
	}
}
