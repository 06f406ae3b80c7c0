/*
 * Shows a list of fans or followed users with avatar, user name and a relation button, choosing
 * which user of each FansItem to display by the type string. For other users the button's text,
 * icon and click action follow the two follow flags, and clicks call follow or unfollow on the
 * hosting BaseActivity, passing the button and user. Tapping an avatar opens AccountActivity for
 * that user. Views are cached in a ViewHolder held in the row tag.
 */
package com.qualazo.huatangji.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualazo.huatangji.R;
import com.qualazo.huatangji.activity.AccountActivity;
import com.qualazo.huatangji.activity.base.BaseActivity;
import com.qualazo.huatangji.common.Constants;
import com.qualazo.huatangji.entity.FansItem;
import com.qualazo.huatangji.entity.UserInfo;
import com.qualazo.huatangji.util.ToastUtil;
import com.qualazo.huatangji.view.circleimageview.CustomShapeImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FollowAndFansAdapter extends BaseAdapter {

	private final Context context;
	private final List<FansItem> datas;
	private final String type;

	public FollowAndFansAdapter(Context context, List<FansItem> datas,
			String type) {
		this.context = context;
		this.datas = datas;
		this.type = type;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	static class ViewHolder {
		TextView btn;
		CustomShapeImageView avatar;
		TextView name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.follow_and_fans_item_layout, null);
			holder.name = (TextView) convertView.findViewById(R.id.userName_tv);
			holder.avatar = (CustomShapeImageView) convertView
					.findViewById(R.id.user_avatar_img);
			holder.btn = (TextView) convertView.findViewById(R.id.fans_btn_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FansItem fansItem = datas.get(position);
		UserInfo user = null;
		// Only "fans" and "follow" pick a user; any other type leaves user null and falls to the
		// error toast below.
		if (type.equals("fans")) {
			user = fansItem.getUser();
		} else if (type.equals("follow")) {
			user = fansItem.getFollowingUser();
		}
		if (user != null) {

			final UserInfo finalUser = user;
			//如果是自己
			if (user.getId().equals(Constants.userInfo.getId())) {
				holder.btn.setVisibility(View.GONE);
			} else {
				holder.btn.setVisibility(View.VISIBLE);
				//相互关注
				if (user.getIsFollowed().equals("1")
						&& user.getIsFollowing().equals("1")) {
					holder.btn.setText("相互关注");
					holder.btn.setCompoundDrawables(null, null, null, null);
					// An empty listener still replaces any follow or unfollow listener left on a
					// recycled row.
					holder.btn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					});
					//自己关注粉丝不关注
				} else if (user.getIsFollowing().equals("1")
						&& user.getIsFollowed().equals("0")) {
					holder.btn.setText("已关注");
					holder.btn.setCompoundDrawables(null, null, null, null);
					// holder is assigned in two branches, so it is not effectively final; this
					// copy lets the listener capture it.
					final ViewHolder holder1 = holder;
					holder.btn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							((BaseActivity) context).removefollowUser(
									finalUser.getId(), holder1.btn, finalUser);
						}
					});
					//粉丝关注自己，自己不关注粉丝
				} else if (user.getIsFollowing().equals("0")
						&& user.getIsFollowed().equals("1")) {
					holder.btn.setText("关注");
					Drawable drawable = context.getResources().getDrawable(R.drawable.icon_add);
					// setCompoundDrawables draws using the drawable's bounds, so they are set to
					// its minimum size first.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					holder.btn.setCompoundDrawables(drawable, null, null, null);
					final ViewHolder holder1 = holder;
					holder.btn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							((BaseActivity) context).followUser(
									finalUser.getId(), holder1.btn, finalUser);
						}
					});
				}
			}

			ImageLoader.getInstance().displayImage(user.getAvatar(),
					holder.avatar);
			holder.name.setText(user.getUsername());
			
			//点击事件
			holder.avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the account page of the user bound to this row, passing the id under
					// the user_id extra.
					Intent intent = new Intent(context,AccountActivity.class);
					intent.putExtra("user_id", finalUser.getId());
					context.startActivity(intent);	
				}
			});

		} else {
			// Shown during binding, so it reappears each time this row is bound; the id reported
			// is the followed user's id from the FansItem.
			ToastUtil.show(context,
					"用户" + fansItem.getFollowing_user_id() + "不存在或被锁定.");
		}

		return convertView;
	}

}
