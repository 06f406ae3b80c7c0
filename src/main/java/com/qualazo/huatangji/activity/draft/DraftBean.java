/*
 * Maps one saved draft to the ORMLite table tb_draft, with an id that the database generates and
 * three text columns; type tells how to read content.
 */
package com.qualazo.huatangji.activity.draft;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 草稿箱表的一行: type "note" 的 content 是 UploadNoteDatas 的 JSON
 */
@DatabaseTable(tableName = "tb_draft")
public class DraftBean {

	/**
	 * Assigned by the database when the row is created.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String type;
	@DatabaseField
	private String name;
	@DatabaseField
	private String content;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
