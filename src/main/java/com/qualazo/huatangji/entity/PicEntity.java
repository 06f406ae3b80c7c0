package com.qualazo.huatangji.entity;

/**
 * An uploaded picture: its id and the URL it is served from.
 */
public class PicEntity {

	private String id;
	private String pic_url_real;

	public String getId() {
		return id;
	}

	public String getPic_url_real() {
		return pic_url_real;
	}
}
