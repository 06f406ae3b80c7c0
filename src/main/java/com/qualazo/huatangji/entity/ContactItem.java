/*
 * Getters only. Every value, including the is_join and is_follow flags, is a String, so callers
 * compare text rather than booleans.
 */
package com.qualazo.huatangji.entity;

/**
 * A phone contact as the server matched it to a user.
 */
public class ContactItem {

	private String name;
	private String mobile;
	private String username;
	private String avatar;
	private String user_id;
	private String is_join;
	private String is_follow;

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getUsername() {
		return username;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getIs_join() {
		return is_join;
	}

	public String getIs_follow() {
		return is_follow;
	}
}
