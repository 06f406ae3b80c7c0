package com.qualazo.huatangji.entity;

import java.util.ArrayList;

/**
 * One picture of a note: the local path before upload, the picture id after it, and its labels.
 */
public class Image {

	private String path;
	private String picture_id;
	private PicEntity picture;
	private ArrayList<Label> labels;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setPicture_id(String picture_id) {
		this.picture_id = picture_id;
	}

	public PicEntity getPicture() {
		return picture;
	}

	public void setLabels(ArrayList<Label> labels) {
		this.labels = labels;
	}
}
