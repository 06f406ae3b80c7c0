/*
 * Getters only and no constructor, so every field stays null unless it is filled reflectively, and
 * all values, the birthday too, are Strings.
 */
package com.qualazo.huatangji.entity;

/**
 * A child's profile.
 */
public class BabyItem {

	private String id;
	private String name;
	private String sex;
	private String birthday_string;
	private String status_text;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSex() {
		return sex;
	}

	public String getBirthday_string() {
		return birthday_string;
	}

	public String getStatus_text() {
		return status_text;
	}
}
