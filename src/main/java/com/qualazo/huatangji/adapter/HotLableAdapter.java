/*
 * Binds a list of TagItem records to rows showing a cover image, tag name, follower and note
 * counts and a follow button. getView inflates a row only when no recycled view is passed in,
 * caches its child views in a ViewHolder stored as the view's tag, then refills them from the item
 * at the given position. The type string chosen at construction decides the button: in "follow"
 * mode it is hidden, and in "hot" mode it shows the item's follow state and sends clicks to the
 * hosting BaseActivity's followTag or removeFollowTag.
 */
package com.qualazo.huatangji.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualazo.huatangji.R;
import com.qualazo.huatangji.activity.base.BaseActivity;
import com.qualazo.huatangji.entity.TagItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HotLableAdapter extends BaseAdapter{

	private final Context context;
	private final List<TagItem> datas;
	/**
	 * Mode string compared with "follow" and "hot" in getView; null or any other value leaves the
	 * follow button as it was.
	 */
	private final String type;
	
	
	public HotLableAdapter(Context context,List<TagItem> datas, String type){
		this.context = context;
		this.datas = datas;
		this.type = type;
	}
	
	@Override
	public int getCount() {
		// Row count is the live size of the caller's list, so changes to that list show after
		// notifyDataSetChanged.
		return datas.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Rows are bound by position straight from datas in getView, so no item or id lookup is
		// provided.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		// Final so the click listeners below can capture it and update this row's button.
		final ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			// Inflated without a parent, so the layout root's XML layout params are not resolved
			// against the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.hotlable_item_layout, null);
			holder.img = (ImageView)convertView.findViewById(R.id.img);
			holder.tag_name = (TextView)convertView.findViewById(R.id.userName_tv);
			holder.follow_count = (TextView)convertView.findViewById(R.id.content_tv);
			holder.note_count = (TextView)convertView.findViewById(R.id.note_count_tv);
			holder.follow_btn = (TextView)convertView.findViewById(R.id.follow_btn_tv);
			// The holder is kept in the tag so recycled views skip the findViewById lookups.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		final TagItem tagItem = datas.get(position);
		if(type != null && type.equals("follow")){
			holder.follow_btn.setVisibility(View.INVISIBLE);
		}else if(type != null && type.equals("hot")){
			holder.follow_btn.setVisibility(View.VISIBLE);
			String isFollowing = tagItem.getIsFollowing();
			// Only the exact string "1" counts as following; null or any other value shows the
			// "关注" state.
			if(isFollowing != null && isFollowing.equals("1")){
				holder.follow_btn.setText("已关注");
				holder.follow_btn.setCompoundDrawables(null, null, null, null);//去掉关注时候的小加号；
				// A fresh listener replaces the old one on every bind, so a recycled row acts on
				// this bind's tagItem; the click requires context to be a BaseActivity.
				holder.follow_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						((BaseActivity)context).removeFollowTag(tagItem.getId(), holder.follow_btn);
					}
				});
			}else{
				holder.follow_btn.setText("关注");
				
				Drawable drawable= context.getResources().getDrawable(R.drawable.icon_add);
				// Bounds must be set by hand because setCompoundDrawables, unlike its
				// intrinsic-bounds variant, draws a drawable only within the bounds it already
				// has.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.follow_btn.setCompoundDrawables(drawable, null, null, null);//画出关注时候的小加号；
				
				holder.follow_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						((BaseActivity)context).followTag(tagItem.getId(), holder.follow_btn);
					}
				});
			}
		}
		
		holder.tag_name.setText(tagItem.getName());
		// Counts are prefixed to a suffix: 12 followers and 3 notes give "12关注" and "3笔记".
		holder.follow_count.setText(tagItem.getNum_of_followers() + "关注");
		holder.note_count.setText(tagItem.getNum_of_notes() + "笔记");
		
		String imgurl = null;
		if(tagItem.getCover() != null){
			imgurl = tagItem.getCover().getPic_url_real();
		}
		// Without a cover URL the default avatar drawable is set, replacing any image a recycled
		// row still shows.
		if(imgurl != null){
			ImageLoader.getInstance().displayImage(imgurl, holder.img);
		}else{
			holder.img.setImageResource(R.drawable.default_avatar);
		}
		return convertView;
	}

	static class ViewHolder{
		ImageView img;
		TextView tag_name;
		TextView follow_count;
		TextView note_count;
		TextView follow_btn;
	}
}
