/*
 * Wraps a GridView adapter so that full-width header views sit above the adapter's items. Each
 * header takes one whole row. The wrapping adapter reports one cell per column for each header,
 * returns the header's container for the first cell of its row and invisible placeholders for the
 * rest, and shifts every later position down by the header cells. The grid and its wrapping
 * adapter share the header list. Adding a header after an adapter is set re-wraps that adapter,
 * and setAdapter wraps only when at least one header exists.
 */
package com.qualazo.huatangji.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * 可加头部的GridView：每个头部占满一整行（numColumns个格子），
 * 所以点击位置里也算上这些格子；头部格子本身不可点击。
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * 布局或setNumColumns给的列数。GridView的构造方法里就会调用setNumColumns，
     * 所以这里不能有初始值。
     */
    private int mRequestedNumColumns;

    /**
     * Full-width containers, one per header, in the order added; header i fills row i of the grid.
     */
    private final ArrayList<View> mHeaderContainers = new ArrayList<View>();

    /**
     * The adapter exactly as the caller gave it, unwrapped; addHeaderView wraps it again so that
     * new headers show.
     */
    private ListAdapter mOriginalAdapter;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        mRequestedNumColumns = numColumns;
    }

    /**
     * Columns used for header rows: the requested count when it is positive, otherwise the count
     * the GridView reports, and never below 1, so the division and modulo in getView stay valid.
     * The field is 0 until setNumColumns is first called, and a non-positive request such as
     * auto-fit also falls back.
     */
    private int getColumnCount() {
        if (mRequestedNumColumns > 0) {
            return mRequestedNumColumns;
        }
        return Math.max(getNumColumns(), 1);
    }

    /**
     * 加一个占满整行的头部；在setAdapter之前或之后调用都可以
     */
    public void addHeaderView(View v) {
        FullWidthLayout container = new FullWidthLayout(getContext());
        // The header keeps a fixed height of its own, so a height of 120 stays 120; missing params
        // or a MATCH_PARENT height become WRAP_CONTENT. Its width always fills the container.
        ViewGroup.LayoutParams params = v.getLayoutParams();
        FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                params != null && params.height != ViewGroup.LayoutParams.MATCH_PARENT
                        ? params.height : FrameLayout.LayoutParams.WRAP_CONTENT);
        container.addView(v, childParams);
        mHeaderContainers.add(container);
        // With an adapter already set, a new wrapper makes the grid re-read the count with the
        // extra header row; without one, the header waits for setAdapter.
        if (mOriginalAdapter != null) {
            super.setAdapter(new HeaderViewGridAdapter(mOriginalAdapter));
        }
    }

    public int getHeaderViewCount() {
        return mHeaderContainers.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mOriginalAdapter = adapter;
        // A null adapter, or no headers, passes the adapter through unwrapped; the caller's
        // adapter is remembered either way for headers added later.
        if (adapter != null && mHeaderContainers.size() > 0) {
            super.setAdapter(new HeaderViewGridAdapter(adapter));
        } else {
            super.setAdapter(adapter);
        }
    }

    /**
     * 头部的容器：宽度取整个GridView的内容宽度，而不是一格的宽度
     */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width spec the grid passes is one column wide. It is replaced by the grid's
            // measured width minus its left and right padding, e.g. 1080 - 20 - 20 = 1040, so the
            // header spans the whole row; only the height spec is kept.
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                    - GridViewWithHeaderAndFooter.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * 头部一行里其余的空格子：不可见，高度与同一行的头部相同（下一行从它的底边开始）
     */
    private static class PlaceholderView extends View {

        private final View mHeader;

        PlaceholderView(Context context, View header) {
            super(context);
            mHeader = header;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Reads the header's measured height at the moment this cell is measured, so it
            // follows the header's latest measure pass.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeader.getMeasuredHeight());
        }
    }

    /**
     * 在原adapter前面放上头部所在的格子
     */
    private class HeaderViewGridAdapter extends BaseAdapter implements WrapperListAdapter {

        private final ListAdapter mAdapter;

        HeaderViewGridAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        /**
         * Header cells are headers times columns: 2 headers with 3 columns give 6 cells, so
         * wrapped position 0 becomes grid position 6.
         */
        private int getHeaderCellCount() {
            return mHeaderContainers.size() * getColumnCount();
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public int getCount() {
            return getHeaderCellCount() + mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            int headerCells = getHeaderCellCount();
            if (position < headerCells) {
                return null;
            }
            return mAdapter.getItem(position - headerCells);
        }

        @Override
        public long getItemId(int position) {
            int headerCells = getHeaderCellCount();
            if (position < headerCells) {
                return -1;
            }
            return mAdapter.getItemId(position - headerCells);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header cells are disabled, so not every item is enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int headerCells = getHeaderCellCount();
            if (position < headerCells) {
                return false;
            }
            return mAdapter.isEnabled(position - headerCells);
        }

        @Override
        public int getViewTypeCount() {
            // Header and placeholder cells use ITEM_VIEW_TYPE_HEADER_OR_FOOTER, which is not one
            // of the wrapped adapter's types, so the type count passes through unchanged.
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int headerCells = getHeaderCellCount();
            if (position < headerCells) {
                // A negative type, which AbsListView's recycler does not keep, so header
                // containers and placeholders are not handed to the wrapped adapter as
                // convertView.
                return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
            }
            return mAdapter.getItemViewType(position - headerCells);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headerCells = getHeaderCellCount();
            if (position < headerCells) {
                // The row picks the header and the column picks the cell. With 3 columns, position
                // 4 gives 4 / 3 = 1 (the second header) and 4 % 3 = 1, so a placeholder. Column 0
                // returns the header's single container, the same object every time.
                int columns = getColumnCount();
                View header = mHeaderContainers.get(position / columns);
                if (position % columns == 0) {
                    return header;
                }
                // A new placeholder on every call, tied to the header of its row for its height.
                return new PlaceholderView(parent.getContext(), header);
            }
            return mAdapter.getView(position - headerCells, convertView, parent);
        }

        @Override
        public boolean isEmpty() {
            // Empty only when there are no items and no headers, so headers alone keep the grid
            // non-empty.
            return mAdapter.isEmpty() && mHeaderContainers.isEmpty();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the wrapped adapter, so its notifyDataSetChanged reaches
            // the grid; header changes go through a new wrapper in addHeaderView instead.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }
    }
}
