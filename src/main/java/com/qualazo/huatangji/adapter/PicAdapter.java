/*
 * Feeds the post page's picture grid from a list of local file paths, plus one add-picture cell at
 * the end. Positions below datas.size() show the file at that path, and the last position shows
 * the camera-add drawable.
 */
package com.qualazo.huatangji.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.qualazo.huatangji.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 发布页已加的图片（本地文件路径），最后多一格"添加图片"
 */
public class PicAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<String> datas;

	public PicAdapter(Context context, ArrayList<String> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// 多出的一格在最后，位置等于datas.size()
		return datas.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no item. With two paths, positions 0 and 1 return paths and position 2
		// returns null.
		return position < datas.size() ? datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.pic_item_layout, parent, false);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// With an empty list only position 0 exists, and it is the add cell.
		if (position < datas.size()) {
			ImageLoader.getInstance().displayImage("file://" + datas.get(position), holder.img);
		} else {
			// 复用的格子可能还在加载图片，先取消，免得盖住加号
			ImageLoader.getInstance().cancelDisplayTask(holder.img);
			holder.img.setImageResource(R.drawable.icon_camera_add);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView img;
	}
}
