package com.qualazo.huatangji.entity;

/**
 * The details inside a notice's ext string; defaultImage is a picture URL.
 */
public class Ext {

	private String user_id;
	private String username;
	private String avatar;
	private String content;
	private String note_id;
	private String defaultImage;

	public String getUser_id() {
		return user_id;
	}

	public String getUsername() {
		return username;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	public String getNote_id() {
		return note_id;
	}

	public String getDefaultImage() {
		return defaultImage;
	}
}
