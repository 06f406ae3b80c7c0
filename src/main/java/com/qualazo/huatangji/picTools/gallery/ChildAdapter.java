/*
 * Grid adapter over image file paths that records which positions the user ticks. The caller reads
 * getSelectItems to learn which images were chosen, in the order they were picked.
 */
package com.qualazo.huatangji.picTools.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;

import com.androidquery.AQuery;
import com.qualazo.huatangji.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个文件夹的图片, 每格带一个选择框
 */
public class ChildAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;
	/** 选中的位置, 按选择的先后排列 */
	private List<Integer> selectItems = new ArrayList<Integer>();

	public ChildAdapter(Context context, List<String> list, GridView mGridView) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.album_child_item, parent, false);
		}
		AQuery aq = new AQuery(convertView);
		// Each cell decodes its own file with a target width of 200.
		aq.id(R.id.child_image).image(new File(list.get(position)), 200);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
		// The listener is cleared before setChecked, so restoring a recycled box's state does not
		// fire the previous cell's listener and add or remove the wrong position.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(selectItems.contains(position));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					selectItems.add(position);
				} else {
					// Integer.valueOf forces List.remove(Object): remove(int) would delete by
					// index, for example dropping the fourth entry instead of the value 3.
					selectItems.remove(Integer.valueOf(position));
				}
			}
		});
		return convertView;
	}

	/**
	 * 选中图片在列表中的位置
	 */
	public List<Integer> getSelectItems() {
		return selectItems;
	}
}
