/*
 * Lists contacts together with their user name and avatar, each row carrying a button that follows
 * or unfollows that user. Views are cached in a ViewHolder stored as the row tag, and the avatar
 * loads through Universal Image Loader's shared instance. Follow actions go to the hosting
 * AddFriendFromPhoneActivity, which the context must be.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ContactYesAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<ContactItem> datas;


	static class ViewHolder {
		ImageView user_avatar_img;
		TextView userName_tv;
		TextView contactName_tv;
		TextView follow_btn_tv;
	}

	public ContactYesAdapter(Context context, List datas) {
		this.context = context;
		// The raw List must be an ArrayList or construction throws ClassCastException; element
		// types are not checked until items are read.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.contact_item_yes_layout,null);
			holder.user_avatar_img = (ImageView) convertView.findViewById(R.id.user_avatar_img);
			holder.userName_tv = (TextView) convertView.findViewById(R.id.userName_tv);
			holder.contactName_tv = (TextView) convertView.findViewById(R.id.contactName_tv);
			holder.follow_btn_tv = (TextView) convertView.findViewById(R.id.follow_btn_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.follow_btn_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Toast.makeText(context, "关注", Toast.LENGTH_SHORT).show();
			}
		});
		// Final so the click listener below can capture the item bound at this position.
		final ContactItem contactItem = datas.get(position);
		holder.contactName_tv.setText(contactItem.getName());
		holder.userName_tv.setText(contactItem.getUsername());
		ImageLoader.getInstance().displayImage(contactItem.getAvatar(),holder.user_avatar_img);

		holder.follow_btn_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The follow flag is read when tapped, not when bound, so the action reflects the
				// item's value at click time: "1" unfollows, anything else follows.
				if(contactItem.getIs_follow().equals("1")){
					((AddFriendFromPhoneActivity)context).remove_followUser(contactItem.getUser_id());
				}else{
					((AddFriendFromPhoneActivity)context).followUser(contactItem.getUser_id());
				}
			}
		});

		return convertView;
	}
}
