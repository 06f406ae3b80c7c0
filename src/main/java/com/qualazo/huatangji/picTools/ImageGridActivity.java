/*
 * Adapts the album's intent to what ShowImageActivity reads: the image paths are written back into
 * the same intent under "data" before the parent's setup runs.
 */
package com.qualazo.huatangji.picTools;

import android.os.Bundle;

import com.qualazo.huatangji.model.ImageItem;
import com.qualazo.huatangji.picTools.gallery.ShowImageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册的图片: 把 TestPicActivity 传来的 ImageItem 列表转成路径列表, 由 ShowImageActivity 显示和选择.
 */
public class ImageGridActivity extends ShowImageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The list extra must be present; without it, the size() call throws.
		List<ImageItem> imageList = (List<ImageItem>) getIntent().getSerializableExtra(TestPicActivity.EXTRA_IMAGE_LIST);
		ArrayList<String> data = new ArrayList<String>();
		for (int i = 0; i < imageList.size(); i++) {
			data.add(imageList.get(i).imagePath);
		}
		getIntent().putStringArrayListExtra("data", data);
		// Runs after the extra is added, so the intent already holds "data" when the parent's
		// setup reads it.
		super.onCreate(savedInstanceState);
	}
}
