/*
 * Mutable holder that the posting screen fills field by field before a note is sent or saved as a
 * draft.
 */
package com.qualazo.huatangji.entity;

import java.util.ArrayList;

/**
 * A note being posted, or kept as a draft (its Gson form).
 */
public class UploadNoteDatas {

	private String content;
	/**
	 * Tags are plain strings here, unlike the TagItem objects that a fetched note carries.
	 */
	private ArrayList<String> tags;
	private String event_id;
	private ArrayList<Image> images;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public ArrayList<String> getTags() {
		return tags;
	}

	public void setTags(ArrayList<String> tags) {
		this.tags = tags;
	}

	public ArrayList<Image> getImages() {
		return images;
	}

	public void setImages(ArrayList<Image> images) {
		this.images = images;
	}

	public void setEvent_id(String event_id) {
		this.event_id = event_id;
	}
}
