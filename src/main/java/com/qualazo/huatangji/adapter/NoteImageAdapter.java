package com.qualazo.huatangji.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.qualazo.huatangji.R;
import com.qualazo.huatangji.entity.Image;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 笔记详情里笔记的各张图片（缩略图）
 */
public class NoteImageAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<Image> datas;

	public NoteImageAdapter(Context context, ArrayList<Image> datas) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.note_image_item, parent, false);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Image image = datas.get(position);
		String url = null;
		if (image.getPicture() != null) {
			url = image.getPicture().getPic_url_real();
		}
		ImageLoader.getInstance().displayImage(url, holder.img);
		return convertView;
	}

	static class ViewHolder {
		ImageView img;
	}
}
