/*
 * Groups the device's external-storage images by folder for the album picker. One shared helper
 * keeps the ContentResolver passed to init and caches the grouped result. It rebuilds that result
 * only on first use or when a refresh is asked for.
 */
package com.qualazo.huatangji.picTools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.qualazo.huatangji.model.ImageBucket;
import com.qualazo.huatangji.model.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 从 MediaStore 读出相册 (按图片所在文件夹分组)
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private ContentResolver cr;
	private LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/**
	 * Must be called before the first getImagesBucketList, because the query runs on this
	 * resolver.
	 */
	public void init(Context context) {
		cr = context.getContentResolver();
	}

	private void buildImagesBucketList() {
		bucketList.clear();
		String[] columns = new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATA };
		// Newest-modified first, and the LinkedHashMap keeps insertion order, so albums are
		// ordered by their newest picture and each album lists its images newest first.
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				columns, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cur != null) {
			while (cur.moveToNext()) {
				// The indices follow the columns array: 0 is the id, 1 the bucket id, 2 the bucket
				// name and 3 the file path.
				String bucketId = cur.getString(1);
				ImageBucket bucket = bucketList.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cur.getString(2);
					bucket.imageList = new ArrayList<ImageItem>();
					bucketList.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = cur.getString(0);
				item.imagePath = cur.getString(3);
				bucket.imageList.add(item);
				bucket.count++;
			}
			cur.close();
		}
		// Marked as built even when the query returned null, so an empty result stays cached until
		// a refresh.
		hasBuildImagesBucketList = true;
	}

	/**
	 * @param refresh 为 true 时重新读取, 否则只在第一次读取
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// Each call returns a new list, but the ImageBucket objects inside it are the cached ones.
		return new ArrayList<ImageBucket>(bucketList.values());
	}
}
