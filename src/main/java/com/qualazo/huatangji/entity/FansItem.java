/*
 * Getters only. The followed user's id is kept as a plain string beside the expanded followingUser
 * object.
 */
package com.qualazo.huatangji.entity;

/**
 * A follow record: user follows followingUser.
 */
public class FansItem {

	private UserInfo user;
	private UserInfo followingUser;
	private String following_user_id;

	public UserInfo getUser() {
		return user;
	}

	public UserInfo getFollowingUser() {
		return followingUser;
	}

	public String getFollowing_user_id() {
		return following_user_id;
	}
}
