package com.qualazo.huatangji.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qualazo.huatangji.R;
import com.qualazo.huatangji.entity.NoteCommentItem;
import com.qualazo.huatangji.entity.UserInfo;
import com.qualazo.huatangji.view.circleimageview.CustomShapeImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 笔记详情里赞过的人的头像
 */
public class AvatarGridAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<NoteCommentItem> datas;

	public AvatarGridAdapter(Context context, ArrayList<NoteCommentItem> datas) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.avatar_item_layout, parent, false);
			holder.user_avatar_img = (CustomShapeImageView) convertView.findViewById(R.id.user_avatar_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserInfo user = datas.get(position).getUser();
		ImageLoader.getInstance().displayImage(user != null ? user.getAvatar() : null, holder.user_avatar_img);
		return convertView;
	}

	static class ViewHolder {
		CustomShapeImageView user_avatar_img;
	}
}
