/*
 * Holds one picture queued for upload: its source path or URL, a file name, a result URL, a cover
 * flag and whether it was submitted. The single-argument constructor starts an item from a picked
 * image path, as ShowImageActivity does when filling Bimp.picQueue.
 */
package com.qualazo.huatangji.model;

/**
 * 传图信息类
 * */
public class PicQueueItem {
	private String is_cover;//是否是封面
	private boolean is_submit = false;//是否已提交
	private String imgUrl = "";//图片的URL地址
	private String fileName = "";//图片的地址
	private String resultUrl = "";

	public PicQueueItem() {
	}

	public PicQueueItem(String imgUrl) {
		this.imgUrl = imgUrl;
		this.is_submit = false;
	}

	public String getIs_cover() {
		// An unset cover flag reads as "0", so callers never receive null here.
		if (is_cover != null) {
			return is_cover;
		}
		return "0";
	}

	public void setIs_cover(String is_cover) {
		this.is_cover = is_cover;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean getIs_submit() {
		return is_submit;
	}

	public void setIs_submit(boolean is_submit) {
		this.is_submit = is_submit;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getResultUrl() {
		return resultUrl;
	}

	public void setResultUrl(String resultUrl) {
		this.resultUrl = resultUrl;
	}

}
