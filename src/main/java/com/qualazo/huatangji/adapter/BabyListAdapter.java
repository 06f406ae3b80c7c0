/*
 * Binds a list of BabyItem records to rows of an AdapterView, inflating baby_item_layout only when
 * no recycled row is offered and caching its sub-views in a ViewHolder stored as the row's tag.
 * Each bind writes the sex, birthday string, status text and name, and shows or hides the name,
 * birthday and gender rows according to the status text. The list passed to the constructor is
 * kept by reference, so the row count follows whatever that list holds.
 */
package com.qualazo.huatangji.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualazo.huatangji.R;
import com.qualazo.huatangji.entity.BabyItem;

import java.util.List;

public class BabyListAdapter extends BaseAdapter {

	private final Context context;
	private final List<BabyItem> datas;

	public BabyListAdapter(Context context, List<BabyItem> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns no item; getView reads rows straight from datas by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Caches a row's looked-up views so recycled rows skip findViewById; one instance lives in
	 * each inflated row's tag.
	 */
	static class ViewHolder {
		RelativeLayout baby_name_layout;//宝宝名层布局
		RelativeLayout baby_birthday_layout;//宝宝生日布局
		RelativeLayout baby_gender_layout;//宝宝性别布局
		RelativeLayout baby_state_layout;
		TextView baby_state_tv;
		TextView baby_name_tv;
		TextView baby_birthday_tv;//宝宝生日
		TextView baby_gender_tv;//性别
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.baby_item_layout, null);
			holder.baby_state_layout = (RelativeLayout) convertView.findViewById(R.id.baby_state_layout);
			holder.baby_gender_layout = (RelativeLayout) convertView.findViewById(R.id.baby_gender_layout);
			holder.baby_birthday_layout = (RelativeLayout) convertView.findViewById(R.id.baby_birthday_layout);
			holder.baby_name_layout = (RelativeLayout) convertView.findViewById(R.id.baby_name_layout);
			holder.baby_birthday_tv = (TextView) convertView.findViewById(R.id.baby_birthday_tv);
			holder.baby_state_tv = (TextView) convertView.findViewById(R.id.baby_state_tv);
			holder.baby_name_tv = (TextView) convertView.findViewById(R.id.baby_name_tv);
			holder.baby_gender_tv = (TextView) convertView.findViewById(R.id.baby_gender_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BabyItem item = datas.get(position);
		holder.baby_gender_tv.setText(item.getSex());
		holder.baby_birthday_tv.setText(item.getBirthday_string());
		// Status must be non-null since equals is called on it; "其他" hides the name, birthday and
		// gender rows, "孕期" hides only gender, and anything else shows all three.
		String status=item.getStatus_text();
		if(status.equals("其他")){
			holder.baby_name_layout.setVisibility(View.GONE);
			holder.baby_birthday_layout.setVisibility(View.GONE);
			holder.baby_gender_layout.setVisibility(View.GONE);
		}else if(status.equals("孕期")){
			holder.baby_name_layout.setVisibility(View.VISIBLE);
			holder.baby_birthday_layout.setVisibility(View.VISIBLE);
			holder.baby_gender_layout.setVisibility(View.GONE);
		}else{
			holder.baby_name_layout.setVisibility(View.VISIBLE);
			holder.baby_birthday_layout.setVisibility(View.VISIBLE);
			holder.baby_gender_layout.setVisibility(View.VISIBLE);
		}
		holder.baby_state_tv.setText(status);
		holder.baby_name_tv.setText(item.getName());

		return convertView;
	}
}
