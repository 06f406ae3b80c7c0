/*
 * Binds notification items to rows of notify_zan_item_layout. Each NotifyCommentItem's ext JSON
 * string is parsed into an Ext with BaseJson, and that Ext supplies the name, content, avatar and
 * cover URLs and the user id opened in AccountActivity when the avatar is tapped; only the
 * relative time comes from the item itself. Unlike the comment list adapter, every row is parsed
 * and bound the same way whatever its type, so each item's ext must be non-null JSON that parses
 * into an Ext. Child views are cached in a ViewHolder on the recycled view's tag.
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
import com.qualazo.huatangji.entity.Ext;
import com.qualazo.huatangji.entity.NotifyCommentItem;
import com.qualazo.huatangji.json.simple.parse.BaseJson;
import com.qualazo.huatangji.view.circleimageview.CustomShapeImageView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NotifyZanAdapter extends BaseAdapter{

	private final Context context;
	private final List<NotifyCommentItem> datas;
	
	public NotifyZanAdapter(Context context, List<NotifyCommentItem>datas){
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
			convertView = LayoutInflater.from(context).inflate(R.layout.notify_zan_item_layout, null);
			holder.img = (CustomShapeImageView)convertView.findViewById(R.id.img);
			holder.userName_tv = (TextView)convertView.findViewById(R.id.userName_tv);
			holder.content_tv = (TextView)convertView.findViewById(R.id.content_tv);
			holder.zan_alert_tv = (TextView)convertView.findViewById(R.id.zan_alert_tv);
			holder.cover_img = (ImageView)convertView.findViewById(R.id.cover_img);
			holder.time_tv = (TextView)convertView.findViewById(R.id.time_tv);
			// The holder rides on the view's tag so later binds of this recycled view skip the
			// findViewById lookups.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		final NotifyCommentItem item = datas.get(position);
		final String ext = item.getExt();
		// Parsed again on every bind, including rows rebound while scrolling; the result is final
		// so the avatar listener can read its user id.
		final Ext extObject = BaseJson.parser(new TypeToken<Ext>(){}, ext.toString());
		String url = extObject.getAvatar();
		holder.userName_tv.setText(extObject.getUsername());
		holder.time_tv.setText(item.getCreated_at_ago());
		// Forced visible on every bind, along with the cover image below, instead of being left to
		// whatever state the recycled row had.
		holder.zan_alert_tv.setVisibility(View.VISIBLE);
		holder.content_tv.setText(extObject.getContent());
		String cover_url = extObject.getDefaultImage();
		holder.cover_img.setVisibility(View.VISIBLE);
		// Opens the account of the user id held in Ext, not a field of the item itself; a fresh
		// listener replaces any earlier one on this recycled view.
		holder.img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,AccountActivity.class);
				intent.putExtra("user_id",extObject.getUser_id());
				context.startActivity(intent);
			}
		});
		// A null URL clears the image view, so a recycled row shows no earlier item's picture.
		ImageLoader.getInstance().displayImage(url, holder.img);
		// The cover URL is Ext's default image; ImageLoader loads both images asynchronously.
		ImageLoader.getInstance().displayImage(cover_url, holder.cover_img);
		
		return convertView;
	}

	static class ViewHolder{
		CustomShapeImageView img;
		TextView userName_tv;
		TextView content_tv;
		TextView zan_alert_tv;
		ImageView cover_img;
		TextView time_tv;
	}
	
}
