/*
 * Carries one note for the list and detail screens: its author, text, link, tags, images and
 * cover, plus the like count and the like and favourite state, which screens change through the
 * setters. The three flags are stored as Boolean fields but are read and written as "1"/"0"
 * strings, so the screens never handle the Boolean form.
 */
package com.qualazo.huatangji.entity;

import java.util.ArrayList;

/**
 * A note with its author, tags, images and cover image. Booleans arrive as JSON booleans; their
 * getters give "1", "0" or null, as the screens compare them.
 */
public class NoteItem {

	private String id;
	private String user_id;
	private UserInfo user;
	private String content;
	private String created_at_ago;
	private String url;
	private Boolean is_best;
	private Boolean isFavorite;
	private Boolean isLike;
	private String num_of_likes;
	private ArrayList<TagItem> tags;
	private ArrayList<Image> images;
	private DefaultImage defaultImage;

	public String getId() {
		return id;
	}

	public String getUser_id() {
		return user_id;
	}

	public UserInfo getUser() {
		return user;
	}

	public String getContent() {
		return content;
	}

	public String getCreated_at_ago() {
		return created_at_ago;
	}

	public String getUrl() {
		return url;
	}

	public String getIs_best() {
		// Gives one of three results: null when the reply had no value, "1" for true and "0" for
		// false.
		return is_best == null ? null : is_best ? "1" : "0";
	}

	public String getIsFavorite() {
		return isFavorite == null ? null : isFavorite ? "1" : "0";
	}

	public void setIsFavorite(String isFavorite) {
		// Any value other than "1" stores false, including null and "true", so after this setter
		// the getter gives "0", never null.
		this.isFavorite = "1".equals(isFavorite);
	}

	public String getIsLike() {
		return isLike == null ? null : isLike ? "1" : "0";
	}

	public void setIsLike(String isLike) {
		this.isLike = "1".equals(isLike);
	}

	public String getNum_of_likes() {
		return num_of_likes;
	}

	/**
	 * The count stays a string, so a screen that changes it after a like must do its own
	 * arithmetic.
	 */
	public void setNum_of_likes(String num_of_likes) {
		this.num_of_likes = num_of_likes;
	}

	public ArrayList<TagItem> getTags() {
		return tags;
	}

	public ArrayList<Image> getImages() {
		return images;
	}

	public DefaultImage getDefaultImage() {
		return defaultImage;
	}
}
