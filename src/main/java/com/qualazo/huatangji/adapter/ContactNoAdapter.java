/*
 * Lists phone contacts and gives each row an invite button that texts the contact through the
 * hosting activity. Rows reuse inflated views via a ViewHolder kept in the view tag, and each bind
 * re-attaches the click listener so it targets the current position and re-enables the button.
 */
package com.qualazo.huatangji.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualazo.huatangji.R;
import com.qualazo.huatangji.activity.setting.AddFriendFromPhoneActivity;
import com.qualazo.huatangji.entity.ContactItem;

import java.util.ArrayList;
import java.util.List;

public class ContactNoAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<ContactItem> datas;


	static class ViewHolder {
		ImageView user_avatar_img;
		TextView contactName_tv;
		TextView invit_btn_tv;
	}

	public ContactNoAdapter(Context context, List<ContactItem> datas) {
		this.context = context;
		// The cast means callers must pass an ArrayList; any other List type throws
		// ClassCastException here.
		this.datas = (ArrayList<ContactItem>) datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public ContactItem getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.contact_item_no_layout,null);
			holder.user_avatar_img = (ImageView) convertView.findViewById(R.id.user_avatar_img);
			holder.contactName_tv = (TextView) convertView.findViewById(R.id.contactName_tv);
			holder.invit_btn_tv = (TextView) convertView.findViewById(R.id.follow_btn_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, replacing the listener of whatever contact previously used this
		// recycled row.
		holder.invit_btn_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AddFriendFromPhoneActivity)context).sendSMS(datas.get(position).getMobile());
				v.setEnabled(false);
				Toast.makeText(context, "邀请", Toast.LENGTH_SHORT).show();
			}
		});
		// A recycled row may come from a contact whose invite was tapped.
		holder.invit_btn_tv.setEnabled(true);
		ContactItem contactItem = datas.get(position);
		holder.contactName_tv.setText(contactItem.getName());
		return convertView;
	}
}
