/*
 * Binds notification records to rows with a user avatar, name, comment text, a cover image and a
 * relative time. Each item carries a type code and an ext JSON string; for types "2" and "4" the
 * ext string is parsed into an Ext through BaseJson and fills the row, while other types leave it
 * blank. Tapping the avatar opens AccountActivity for the item's user_id, and tapping a filled row
 * opens IndexDetailActivity for the note id taken from Ext. Child views are cached in a ViewHolder
 * stored as the recycled view's tag.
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
import com.qualazo.huatangji.activity.IndexDetailActivity;
import com.qualazo.huatangji.entity.Ext;
import com.qualazo.huatangji.entity.NotifyCommentItem;
import com.qualazo.huatangji.json.simple.parse.BaseJson;
import com.qualazo.huatangji.view.circleimageview.CustomShapeImageView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NotifyCommentListAdapter extends BaseAdapter{

	/**
	 * Used both to inflate rows and to start the activities opened by the click listeners.
	 */
	private final Context context;
	private final List<NotifyCommentItem> datas;
	
	public NotifyCommentListAdapter(Context context, List<NotifyCommentItem> datas) {
		this.context = context;
		this.datas = datas;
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
			holder.is_vip_img = (ImageView)convertView.findViewById(R.id.is_vip_img);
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
		// Final because both click listeners capture it for this bind.
		final NotifyCommentItem notifyCommentItem = datas.get(position);
		String type = notifyCommentItem.getType();
		
		// For types "2" and "4" this must be non-null, since toString is called on it before
		// parsing.
		final String extJson = notifyCommentItem.getExt();
		
		// Set for every type, replacing any listener from an earlier bind, so the avatar opens the
		// current item's user.
		holder.user_avatar_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//点击头像进入该消息对应用户的个人中心
				Intent intent = new Intent(context, AccountActivity.class);
				intent.putExtra("user_id", notifyCommentItem.getUser_id());
				context.startActivity(intent);
			}
		});
		
		// Cleared on every bind; only types "2" and "4" fill the row again and make it clickable.
		holder.userName_tv.setText("");
		holder.content_tv.setText("");
		holder.time_tv.setText("");
		ImageLoader.getInstance().displayImage(null, holder.cover_img);
		ImageLoader.getInstance().displayImage(null, holder.user_avatar_img);
		convertView.setOnClickListener(null);
		
		// Comparisons use equals on the string code, so a null type or an unknown code falls
		// through every branch.
		if(type != null && type.equals("1")){
			//TODO-->礼物
		}else if(type != null && type.equals("2")){
			//评论我的
			final Ext ext = BaseJson.parser(new TypeToken<Ext>(){}, extJson.toString());
			holder.userName_tv.setText(ext.getUsername());
			ImageLoader.getInstance().displayImage(ext.getDefaultImage(), holder.cover_img);
			ImageLoader.getInstance().displayImage(ext.getAvatar(), holder.user_avatar_img);
			holder.content_tv.setText(ext.getContent());
			// Concatenating with an empty string converts the returned value to text before
			// setText.
			holder.time_tv.setText(notifyCommentItem.getCreated_at_ago()+"");
			// Replaces the null listener set above, so the whole row opens the note's detail
			// screen with note_id from Ext.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, IndexDetailActivity.class);
					intent.putExtra("note_id", ext.getNote_id());
					context.startActivity(intent);
				}
			});
		}else if(type != null && type.equals("3")){
			//TODO-->赞过我的
		}else if(type != null && type.equals("4")){
			// Same parsing and binding as type "2": both branches fill the same views from the
			// same Ext fields and open the same detail screen.
			final Ext ext = BaseJson.parser(new TypeToken<Ext>(){}, extJson.toString());
			holder.userName_tv.setText(ext.getUsername());
			ImageLoader.getInstance().displayImage(ext.getDefaultImage(), holder.cover_img);
			ImageLoader.getInstance().displayImage(ext.getAvatar(), holder.user_avatar_img);
			holder.content_tv.setText(ext.getContent());
			holder.time_tv.setText(notifyCommentItem.getCreated_at_ago()+"");
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, IndexDetailActivity.class);
					intent.putExtra("note_id", ext.getNote_id());
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}
	
	static class ViewHolder{
		ImageView cover_img;
		ImageView is_vip_img;
		CustomShapeImageView user_avatar_img;
		TextView userName_tv;
		TextView content_tv;
		TextView time_tv;
	}

}
