/*
 * Holds one system notice as a list shows it: the sender's id, name and avatar, a picture, text
 * and a relative-time label, plus an object_type and object_id pair.
 */
package com.qualazo.huatangji.entity;

/**
 * A system notice.
 */
public class SysyemNoteItem {

	private String user_id;
	private String username;
	private String avatar;
	private String image;
	private String content;
	private String created_at_ago;
	private String object_type;
	private String object_id;

	public String getUser_id() {
		return user_id;
	}

	public String getUsername() {
		return username;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getImage() {
		return image;
	}

	public String getContent() {
		return content;
	}

	public String getCreated_at_ago() {
		return created_at_ago;
	}

	public String getObject_type() {
		return object_type;
	}

	public String getObject_id() {
		return object_id;
	}
}
