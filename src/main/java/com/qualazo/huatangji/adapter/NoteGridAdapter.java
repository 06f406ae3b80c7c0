/*
 * The same cover-picture grid as CollectGridAdapter under another name; it adds nothing of its
 * own.
 */
package com.qualazo.huatangji.adapter;

import android.content.Context;

import com.qualazo.huatangji.entity.NoteItem;

import java.util.ArrayList;

/**
 * 活动详情、标签详情的笔记网格：每格是笔记的封面图, as in CollectGridAdapter
 */
public class NoteGridAdapter extends CollectGridAdapter {

	public NoteGridAdapter(Context context, ArrayList<NoteItem> datas) {
		super(context, datas);
	}
}
