/*
 * Shows each picture of a note in a grid cell, using the real URL of that picture.
 */
package com.qualazo.huatangji.adapter;

import android.content.Context;

import com.qualazo.huatangji.R;
import com.qualazo.huatangji.entity.Image;

import java.util.ArrayList;

/**
 * 笔记详情里笔记的各张图片（缩略图）
 */
public class NoteImageAdapter extends ImageGridAdapter<Image> {

	public NoteImageAdapter(Context context, ArrayList<Image> datas) {
		super(context, datas, R.layout.note_image_item, R.id.img);
	}

	@Override
	protected String getImageUrl(Image image) {
		String url = null;
		// An image without a picture object gives a null URL. A null image itself would throw
		// here.
		if (image.getPicture() != null) {
			url = image.getPicture().getPic_url_real();
		}
		return url;
	}
}
