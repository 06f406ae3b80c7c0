/*
 * Describes one album by its name, image count and the images it holds.
 */
package com.qualazo.huatangji.model;

import java.util.List;

/**
 * 相册实体
 * 
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;

}
