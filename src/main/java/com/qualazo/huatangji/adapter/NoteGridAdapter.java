package com.qualazo.huatangji.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.qualazo.huatangji.R;
import com.qualazo.huatangji.entity.DefaultImage;
import com.qualazo.huatangji.entity.NoteItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 活动详情、标签详情的笔记网格：每格是笔记的封面图
 */
public class NoteGridAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<NoteItem> datas;

	public NoteGridAdapter(Context context, ArrayList<NoteItem> datas) {
		this.context = context;
		this.datas = datas;
	}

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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.note_grid_item, parent, false);
			holder.cover_img = (ImageView) convertView.findViewById(R.id.cover_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DefaultImage defaultImage = datas.get(position).getDefaultImage();
		String url = null;
		if (defaultImage != null && defaultImage.getPicture() != null) {
			url = defaultImage.getPicture().getPic_url_real();
		}
		ImageLoader.getInstance().displayImage(url, holder.cover_img);
		return convertView;
	}

	static class ViewHolder {
		ImageView cover_img;
	}
}
