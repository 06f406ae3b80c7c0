/*
 * Backs the album list with a list of ImageBucket, one row per album, and reuses recycled row
 * views.
 */
package com.qualazo.huatangji.picTools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.qualazo.huatangji.R;
import com.qualazo.huatangji.model.ImageBucket;

import java.io.File;
import java.util.List;

/**
 * 相册列表: 封面, 相册名, 图片数
 */
public class ImageBucketAdapter extends BaseAdapter {
	private Context context;
	private List<ImageBucket> dataList;

	public ImageBucketAdapter(Context context, List<ImageBucket> list) {
		this.context = context;
		this.dataList = list;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated once and then recycled, so each field is set again below to make a
		// reused row show this position's album.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.album_bucket_item, parent, false);
		}
		ImageBucket bucket = dataList.get(position);
		AQuery aq = new AQuery(convertView);
		aq.id(R.id.bucket_name_tv).text(bucket.bucketName);
		// The count is joined with "" to make a String, because passing the int alone would be
		// taken as a resource id.
		aq.id(R.id.bucket_count_tv).text(bucket.count + "");
		if (bucket.imageList != null && bucket.imageList.size() > 0) {
			// The cover is the first image in the list, decoded from its file path by AQuery with
			// a target width of 200.
			aq.id(R.id.bucket_cover_img).image(new File(bucket.imageList.get(0).imagePath), 200);
		}
		return convertView;
	}
}
