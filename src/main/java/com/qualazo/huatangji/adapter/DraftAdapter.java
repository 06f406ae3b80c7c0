/*
 * Feeds the drafts grid. Each cell shows a draft's title, its image count with the 张 suffix, and
 * its first picture loaded from a local file. Views are found once per inflated row and kept in a
 * ViewHolder stored as the view's tag.
 */
package com.qualazo.huatangji.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualazo.huatangji.R;
import com.qualazo.huatangji.activity.draft.DraftGridItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 草稿箱：草稿的第一张图、文字和图片张数
 */
public class DraftAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<DraftGridItem> datas;

	/**
	 * The list is kept by reference, not copied, so the caller's later changes show once
	 * notifyDataSetChanged is called.
	 */
	public DraftAdapter(Context context, ArrayList<DraftGridItem> datas) {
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
		// The id is just the position, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is no recycled view. attachToRoot is false because
		// the AdapterView adds the row itself.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.draft_item_layout, parent, false);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
			holder.count_tv = (TextView) convertView.findViewById(R.id.count_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DraftGridItem item = datas.get(position);
		holder.title_tv.setText(item.getTitle());
		// For example, an image count of 3 shows "3张".
		holder.count_tv.setText(item.getImgCount() + "张");
		// imgPath是本地文件路径
		ImageLoader.getInstance().displayImage("file://" + item.getImgPath(), holder.img);
		return convertView;
	}

	static class ViewHolder {
		ImageView img;
		TextView title_tv;
		TextView count_tv;
	}
}
