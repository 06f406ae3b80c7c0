package com.qualazo.huatangji.entity;

/**
 * A notice; ext is a JSON string that the adapters parse into Ext.
 */
public class NotifyCommentItem {

	private String id;
	private String type;
	private String user_id;
	private String ext;
	private String created_at_ago;

	public String getType() {
		return type;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getExt() {
		return ext;
	}

	public String getCreated_at_ago() {
		return created_at_ago;
	}
}
