package com.qualazo.huatangji.entity;

/**
 * A tag. Booleans arrive as JSON booleans; their getters give "1", "0" or null, as the screens
 * compare them.
 */
public class TagItem {

	private String id;
	private String name;
	private String num_of_followers;
	private String num_of_notes;
	private PicEntity cover;
	private Boolean isFollowing;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNum_of_followers() {
		return num_of_followers;
	}

	public String getNum_of_notes() {
		return num_of_notes;
	}

	public PicEntity getCover() {
		return cover;
	}

	public String getIsFollowing() {
		return isFollowing == null ? null : isFollowing ? "1" : "0";
	}
}
