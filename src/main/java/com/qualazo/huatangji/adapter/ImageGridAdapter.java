/*
 * Base for grids where each cell is one picture. A subclass gives the row layout, the ImageView id
 * in it, and how to get a URL from an item. getView inflates the layout, finds the ImageView, and
 * hands that URL to the shared ImageLoader.
 */
package com.qualazo.huatangji.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 每格一张图的列表: each item is shown as the picture getImageUrl gives, in the ImageView imageId of layout.
 */
public abstract class ImageGridAdapter<T> extends BaseAdapter {

	private final Context context;
	private final ArrayList<T> datas;
	private final int layout;
	private final int imageId;

	protected ImageGridAdapter(Context context, ArrayList<T> datas, int layout, int imageId) {
		this.context = context;
		this.datas = datas;
		this.layout = layout;
		this.imageId = imageId;
	}

	/**
	 * The picture URL of item, or null for none.
	 */
	protected abstract String getImageUrl(T item);

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
			img = (ImageView) convertView.findViewById(imageId);
			// The ImageView itself is stored as the tag, so recycled cells skip findViewById.
			convertView.setTag(img);
		} else {
			img = (ImageView) convertView.getTag();
		}

		// displayImage is called on every bind, even with a null URL, so a recycled cell always
		// gets a request for its current item.
		ImageLoader.getInstance().displayImage(getImageUrl(datas.get(position)), img);
		return convertView;
	}
}
