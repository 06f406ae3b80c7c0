/*
 * Holds what one draft grid cell shows, with the image count kept as text ready for a label.
 */
package com.qualazo.huatangji.activity.draft;

/**
 * One cell of the draft grid.
 */
public class DraftGridItem {

	private String imgCount;
	private String title;
	private String imgPath;

	public String getImgCount() {
		return imgCount;
	}

	public void setImgCount(String imgCount) {
		this.imgCount = imgCount;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
}
