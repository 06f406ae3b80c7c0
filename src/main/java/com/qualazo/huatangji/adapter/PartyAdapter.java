/*
 * Binds each event to a row with its cover picture, its title, and a remaining-days text that
 * DateUtil works out from the end time. Views are found once per inflated row and kept in a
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
import com.qualazo.huatangji.entity.PartyItem;
import com.qualazo.huatangji.util.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 活动列表：封面、标题、剩余天数
 */
public class PartyAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<PartyItem> datas;

	public PartyAdapter(Context context, ArrayList<PartyItem> datas) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.party_item_layout, parent, false);
			holder.cover_img = (ImageView) convertView.findViewById(R.id.cover_img);
			holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
			holder.timeLast_tv = (TextView) convertView.findViewById(R.id.timeLast_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// For example, an end_at of 86400 becomes the string "86400000" before DateUtil turns it
		// into the remaining-days text.
		PartyItem partyItem = datas.get(position);
		holder.title_tv.setText(partyItem.getTitle());
		// end_at为秒，补上"000"成毫秒，与活动详情页的算法相同
		holder.timeLast_tv.setText(DateUtil.getLastDay(DateUtil.getLastTime2String(partyItem.getEnd_at() + "000")));
		// A missing cover gives a null URL. It is still passed to the loader, so a recycled row
		// gets a request for its own item.
		String url = null;
		if (partyItem.getCover() != null) {
			url = partyItem.getCover().getPic_url_real();
		}
		ImageLoader.getInstance().displayImage(url, holder.cover_img);
		return convertView;
	}

	static class ViewHolder {
		ImageView cover_img;
		TextView title_tv;
		TextView timeLast_tv;
	}
}
