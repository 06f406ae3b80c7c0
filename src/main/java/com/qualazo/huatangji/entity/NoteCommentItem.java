/*
 * Holds one comment's id, its note's id, its text, a ready-made relative-time label and its author
 * as a UserInfo, and offers getters only.
 */
package com.qualazo.huatangji.entity;

/**
 * A comment on a note, with its author.
 */
public class NoteCommentItem {

	private String id;
	private String note_id;
	private String user_id;
	private String content;
	private String created_at_ago;
	private UserInfo user;

	public String getId() {
		return id;
	}

	public String getNote_id() {
		return note_id;
	}

	public String getContent() {
		return content;
	}

	public String getCreated_at_ago() {
		return created_at_ago;
	}

	public UserInfo getUser() {
		return user;
	}
}
