/*
 * Profile of one user: id, name, avatar, phone, link and profile text, level, score, VIP mark, and
 * counts of notes, following, followers and likes, all kept as strings. After loading, only the id
 * and the following flag can be changed. The two relation flags are Boolean fields but are read as
 * "1"/"0" strings.
 */
package com.qualazo.huatangji.entity;

/**
 * A user as the API sends it; also kept as JSON in the preferences (user_info_vo). Booleans arrive
 * as JSON booleans; their getters give "1", "0" or null, as the screens compare them.
 */
public class UserInfo {

	private String id;
	private String username;
	private String avatar;
	private String mobile;
	private String url;
	private String babys_text;
	private String sign;
	private String level;
	private String score;
	/**
	 * is_vip is a plain string, unlike the two Boolean flags, so its getter returns the value
	 * unchanged.
	 */
	private String is_vip;
	private String num_of_notes;
	private String num_of_following;
	private String num_of_followers;
	private String num_of_likes;
	private Boolean isFollowing;
	private Boolean isFollowed;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getMobile() {
		return mobile;
	}

	public String getUrl() {
		return url;
	}

	public String getBabys_text() {
		return babys_text;
	}

	public String getSign() {
		return sign;
	}

	public String getLevel() {
		return level;
	}

	public String getScore() {
		return score;
	}

	public String getIs_vip() {
		return is_vip;
	}

	public String getNum_of_notes() {
		return num_of_notes;
	}

	public String getNum_of_following() {
		return num_of_following;
	}

	public String getNum_of_followers() {
		return num_of_followers;
	}

	public String getNum_of_likes() {
		return num_of_likes;
	}

	public String getIsFollowing() {
		return isFollowing == null ? null : isFollowing ? "1" : "0";
	}

	/**
	 * Any value other than "1" stores false, so passing null sets the flag to "0" and does not
	 * restore the unknown (null) state.
	 */
	public void setIsFollowing(String isFollowing) {
		this.isFollowing = "1".equals(isFollowing);
	}

	public String getIsFollowed() {
		return isFollowed == null ? null : isFollowed ? "1" : "0";
	}
}
