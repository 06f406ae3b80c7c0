/*
 * Lays out every item of a ListAdapter side by side in one horizontal LinearLayout inside a
 * horizontal scroll view, reusing only the child views already in place. setAdapter moves the data
 * observer to the new adapter and fills the row. Any later data change refills the row in place
 * through the same fillViews.
 */
package com.qualazo.huatangji.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向列表：把adapter的每一项横排在一个可横向滚动的LinearLayout里，
 * 数据变化（notifyDataSetChanged）时重新排一遍。
 * 点击某项时调用OnItemClickListener.onItemClick(null, 该项View, 位置, id)：
 * 本View不是AdapterView，所以parent参数为null。
 */
public class HorizontalListView extends HorizontalScrollView {

    private LinearLayout mContainer;
    private ListAdapter mAdapter;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    /**
     * Both callbacks rebuild the row from the current adapter; the observer is registered only
     * with the adapter currently set.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setHorizontalScrollBarEnabled(false);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        // A WRAP_CONTENT width lets the row grow past the visible width so that it can scroll.
        addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        fillViews();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private void fillViews() {
        int oldCount = mContainer.getChildCount();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // The view already in slot i is offered back to the adapter, so a view the adapter
            // returns unchanged stays in place.
            View convertView = i < oldCount ? mContainer.getChildAt(i) : null;
            final View child = mAdapter.getView(i, convertView, mContainer);
            final int position = i;
            // The listener is set again on every fill so that the captured position matches the
            // child's current slot.
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(null, child, position, mAdapter.getItemId(position));
                    }
                }
            });
            // A different view replaces the old one at the same index; the same view needs no
            // change.
            if (child != convertView) {
                if (convertView != null) {
                    mContainer.removeViewAt(i);
                }
                mContainer.addView(child, i);
            }
        }
        // Slots beyond the new count are removed from the end: 5 old children and 3 items remove
        // index 4, then index 3.
        while (mContainer.getChildCount() > count) {
            mContainer.removeViewAt(mContainer.getChildCount() - 1);
        }
    }
}
