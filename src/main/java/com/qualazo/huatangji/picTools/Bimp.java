package com.qualazo.huatangji.picTools;

import com.qualazo.huatangji.model.PicQueueItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册选图队列: ShowImageActivity 把选中的图片 (最多5张) 放进 picQueue, PhotoPicActivity 每次取走队首一张.
 */
public class Bimp {
	public static List<PicQueueItem> picQueue = new ArrayList<PicQueueItem>();
	public static boolean act_bool = false;
}
