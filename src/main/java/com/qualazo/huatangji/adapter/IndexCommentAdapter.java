/*
 * Binds each comment to a row with the commenter's avatar and name, the comment text, and its
 * relative time from created_at_ago. Views are found once per inflated row and kept in a
 * ViewHolder stored as the view's tag.
 */
package com.qualazo.huatangji.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualazo.huatangji.R;
import com.qualazo.huatangji.entity.NoteCommentItem;
import com.qualazo.huatangji.entity.UserInfo;
import com.qualazo.huatangji.view.circleimageview.CustomShapeImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 笔记详情的评论列表：头像、用户名、评论内容、时间
 */
public class IndexCommentAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<NoteCommentItem> datas;

	public IndexCommentAdapter(Context context, ArrayList<NoteCommentItem> datas) {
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
		// The holder fields are set only when a row is first inflated. A recycled row reads them
		// back from its tag, so the layout ids must match the fields.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_item_layout, parent, false);
			holder.user_avatar_img = (CustomShapeImageView) convertView.findViewById(R.id.user_avatar_img);
			holder.userName_tv = (TextView) convertView.findViewById(R.id.userName_tv);
			holder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NoteCommentItem item = datas.get(position);
		UserInfo user = item.getUser();
		// A comment without a user shows an empty name instead of throwing. The text is set even
		// when blank, so a recycled row does not keep the previous commenter's name.
		holder.userName_tv.setText(user != null ? user.getUsername() : "");
		// The loader is called with a null URL when there is no user, so the avatar is handed over
		// on every bind rather than left as it was.
		ImageLoader.getInstance().displayImage(user != null ? user.getAvatar() : null, holder.user_avatar_img);
		holder.content_tv.setText(item.getContent());
		holder.time_tv.setText(item.getCreated_at_ago());
		return convertView;
	}

	static class ViewHolder {
		CustomShapeImageView user_avatar_img;
		TextView userName_tv;
		TextView content_tv;
		TextView time_tv;
	}
}
