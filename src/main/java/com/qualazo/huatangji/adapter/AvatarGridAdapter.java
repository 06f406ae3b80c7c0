/*
 * Shows each liker's avatar in a grid cell by giving ImageGridAdapter the avatar URL of the item's
 * user.
 */
package com.qualazo.huatangji.adapter;

import android.content.Context;

import com.qualazo.huatangji.R;
import com.qualazo.huatangji.entity.NoteCommentItem;
import com.qualazo.huatangji.entity.UserInfo;

import java.util.ArrayList;

/**
 * 笔记详情里赞过的人的头像
 */
public class AvatarGridAdapter extends ImageGridAdapter<NoteCommentItem> {

	public AvatarGridAdapter(Context context, ArrayList<NoteCommentItem> datas) {
		super(context, datas, R.layout.avatar_item_layout, R.id.user_avatar_img);
	}

	@Override
	protected String getImageUrl(NoteCommentItem item) {
		// An item without a user gives a null URL, which the base adapter still passes to the
		// image loader.
		UserInfo user = item.getUser();
		return user != null ? user.getAvatar() : null;
	}
}
