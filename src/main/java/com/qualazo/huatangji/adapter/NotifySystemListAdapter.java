/*
 * Binds system notification records to rows of notify_list_item_layout: user name, content,
 * relative time, a cover image and an avatar whose tap opens AccountActivity for the item's
 * user_id. Fields come straight from SysyemNoteItem getters, with no JSON parsing. getView reuses
 * a recycled row's ViewHolder from its tag and overwrites every bound view on each call, so no
 * text or image from an earlier item survives recycling.
 */
package com.qualazo.huatangji.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualazo.huatangji.R;
import com.qualazo.huatangji.activity.AccountActivity;
import com.qualazo.huatangji.entity.SysyemNoteItem;
import com.qualazo.huatangji.view.circleimageview.CustomShapeImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NotifySystemListAdapter extends BaseAdapter{

	private final Context context;
	private final List<SysyemNoteItem> datas;
	
	public NotifySystemListAdapter(Context context, List<SysyemNoteItem> datas){
		this.context = context;
		this.datas =datas;
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			// Inflated without a parent, so the layout root's XML layout params are not resolved
			// against the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.notify_list_item_layout, null);
			holder.cover_img = (ImageView)convertView.findViewById(R.id.cover_img);
			holder.user_avatar_img = (CustomShapeImageView)convertView.findViewById(R.id.user_avatar_img);
			holder.userName_tv = (TextView)convertView.findViewById(R.id.userName_tv);
			holder.content_tv = (TextView)convertView.findViewById(R.id.content_tv);
			holder.time_tv = (TextView)convertView.findViewById(R.id.time_tv);
			// The holder rides on the view's tag so later binds of this recycled view skip the
			// findViewById lookups.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Final so the avatar listener reads this bind's user_id.
		final SysyemNoteItem item = datas.get(position);
		item.getObject_type();
		item.getObject_id();
		holder.userName_tv.setText(item.getUsername());
		// URLs pass straight to the shared ImageLoader instance, which loads them asynchronously
		// into the views.
		ImageLoader.getInstance().displayImage(item.getImage(), holder.cover_img);
		ImageLoader.getInstance().displayImage(item.getAvatar(), holder.user_avatar_img);
		holder.content_tv.setText(item.getContent());
		holder.time_tv.setText(item.getCreated_at_ago());
		// A new listener on each bind replaces the old one, so a recycled avatar opens the current
		// item's account.
		holder.user_avatar_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,AccountActivity.class);
				intent.putExtra("user_id",item.getUser_id());
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}

	static class ViewHolder{
		ImageView cover_img;
		CustomShapeImageView user_avatar_img;
		TextView userName_tv;
		TextView content_tv;
		TextView time_tv;
	}
}
