package com.qualazo.huatangji.entity;

/**
 * An event, also used for a tag's detail. end_at is in epoch seconds.
 */
public class PartyItem {

	private String id;
	private String title;
	private String content;
	private PicEntity cover;
	private String end_at;
	private String url;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public PicEntity getCover() {
		return cover;
	}

	public String getEnd_at() {
		return end_at;
	}

	public String getUrl() {
		return url;
	}
}
