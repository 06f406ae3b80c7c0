/*
 * Shows each note as its cover picture, taking the URL from the picture inside the note's default
 * image.
 */
package com.qualazo.huatangji.adapter;

import android.content.Context;

import com.qualazo.huatangji.R;
import com.qualazo.huatangji.entity.DefaultImage;
import com.qualazo.huatangji.entity.NoteItem;

import java.util.ArrayList;

/**
 * 收藏、赞过、我的笔记的网格：每格是笔记的封面图
 */
public class CollectGridAdapter extends ImageGridAdapter<NoteItem> {

	public CollectGridAdapter(Context context, ArrayList<NoteItem> datas) {
		super(context, datas, R.layout.collect_grid_item, R.id.cover_img);
	}

	@Override
	protected String getImageUrl(NoteItem item) {
		DefaultImage defaultImage = item.getDefaultImage();
		String url = null;
		// A missing default image, or a default image without a picture, gives a null URL instead
		// of a NullPointerException.
		if (defaultImage != null && defaultImage.getPicture() != null) {
			url = defaultImage.getPicture().getPic_url_real();
		}
		return url;
	}
}
