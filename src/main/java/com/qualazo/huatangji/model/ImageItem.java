/*
 * Describes one image by id and paths, with a selection flag; serializable.
 */
package com.qualazo.huatangji.model;

import java.io.Serializable;

/**
 * 图片实体
 * 
 */
public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;

}
