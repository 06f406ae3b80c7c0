/*
 * A ListView that draws the header of the section shown at the top over its first row, and moves
 * that header up as the next section's header scrolls into its place. It listens to its own scroll
 * events and forwards them to the caller's listener. On each event it finds the top section from
 * the sectioned adapter, rebinds the pinned view when the section changes, measures it and
 * computes the push-up offset; dispatchDraw then paints it after the rows. A data change only
 * clears the cached section, so the next scroll rebinds it. The nested listener splits clicks into
 * section clicks and item clicks for any list whose adapter is, or wraps, a sectioned adapter.
 */
package com.qualazo.huatangji.view.pinnedheaderlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * 用SectionedBaseAdapter的ListView：当前段的段头固定画在列表顶部，
 * 下一段的段头上来时把它顶上去。
 * 点击由PinnedHeaderListView.OnItemClickListener分成段头点击和段内项点击。
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Null when the adapter set is not sectioned, and then nothing is pinned.
     */
    private SectionedBaseAdapter mAdapter;
    private OnScrollListener mOnScrollListener;

    /**
     * The pinned header view, reused as convertView while the header view type stays the same.
     */
    private View mCurrentHeader;
    private int mCurrentSection = -1;
    private int mCurrentHeaderViewType = -1;
    /**
     * Zero or negative: how far the next section's header pushes the pinned header up.
     */
    private float mHeaderOffset;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // 数据变了，段头要重新绑定
            mCurrentSection = -1;
        }

        @Override
        public void onInvalidated() {
            mCurrentSection = -1;
        }
    };

    public PinnedHeaderListView(Context context) {
        super(context);
        // super is called directly so that the list's scroll events come here; the overridden
        // setOnScrollListener only stores the caller's listener.
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        // Other adapters are still set on the list, but pinning is turned off.
        mAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // The cached header belongs to the old adapter, so all of it is cleared.
        mCurrentHeader = null;
        mCurrentSection = -1;
        mCurrentHeaderViewType = -1;
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Runs after the caller's listener on each scroll.
        updatePinnedHeader(firstVisibleItem, visibleItemCount);
    }

    private void updatePinnedHeader(int firstVisibleItem, int visibleItemCount) {
        int headerViewCount = getHeaderViewsCount();
        // 列表自己的头部（addHeaderView）还在顶部时不固定段头
        if (mAdapter == null || mAdapter.getCount() == 0 || visibleItemCount == 0
                || firstVisibleItem < headerViewCount) {
            mCurrentHeader = null;
            invalidate();
            return;
        }
        // Subtracting the list headers gives the adapter position: 1 list header and a first
        // visible item of 5 give 4. A position past the adapter's count, such as a footer row,
        // also unpins.
        int position = firstVisibleItem - headerViewCount;
        if (position >= mAdapter.getCount()) {
            mCurrentHeader = null;
            invalidate();
            return;
        }
        int section = mAdapter.getSectionForPosition(position);
        int viewType = mAdapter.getSectionHeaderViewType(section);
        if (section != mCurrentSection || mCurrentHeader == null) {
            // The old view is offered for reuse only when the new section's header has the same
            // view type.
            View convertView = viewType == mCurrentHeaderViewType ? mCurrentHeader : null;
            mCurrentHeader = mAdapter.getSectionHeaderView(section, convertView, this);
            mCurrentSection = section;
            mCurrentHeaderViewType = viewType;
        }
        measureHeader(mCurrentHeader);

        // 下一段的段头碰到固定段头时，把固定段头往上推
        mHeaderOffset = 0;
        int headerHeight = mCurrentHeader.getMeasuredHeight();
        // Visible rows below the first are scanned for the next section header, and only the first
        // one found matters: a header height of 60 with that row's top at 40 gives an offset of
        // -20, pushing the pinned header up by 20.
        for (int i = 1; i < visibleItemCount && i < getChildCount(); i++) {
            int p = position + i;
            if (p >= mAdapter.getCount()) {
                break;
            }
            if (mAdapter.isSectionHeader(p)) {
                int top = getChildAt(i).getTop();
                if (top < headerHeight) {
                    mHeaderOffset = top - headerHeight;
                }
                break;
            }
        }
        invalidate();
    }

    private void measureHeader(View header) {
        // The width fills the list inside its padding; a fixed positive height is used exactly,
        // and otherwise the header measures its own height.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY);
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        if (lp == null) {
            // 段头不在列表里，没有LayoutParams；TextView等重设内容时要用到
            lp = generateDefaultLayoutParams();
            header.setLayoutParams(lp);
        }
        int heightSpec;
        if (lp != null && lp.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        header.measure(widthSpec, heightSpec);
        // Laid out at the origin so that it has a size to draw; it is never added to the list, so
        // dispatchDraw positions it.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the rows so that it covers them; the translation applies the padding and the
        // push-up offset, and the clip keeps drawing within the header's own size.
        super.dispatchDraw(canvas);
        if (mCurrentHeader != null && mAdapter != null) {
            int save = canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + mHeaderOffset);
            canvas.clipRect(0, 0, mCurrentHeader.getWidth(), mCurrentHeader.getHeight());
            mCurrentHeader.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    /**
     * 分段点击：段头点击调用onSectionClick，段内项点击调用onItemClick(段, 段内位置)。
     * 段由列表里的原始位置（含addHeaderView加的头部）在adapter中换算得出。
     */
    public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
            SectionedBaseAdapter adapter = getSectionedAdapter(adapterView);
            if (adapter == null) {
                return;
            }
            // Both lookups use the raw list position, and a position in section of -1 marks a
            // section header.
            int section = adapter.getSectionForPosition(rawPosition);
            int position = adapter.getPositionInSectionForPosition(rawPosition);
            if (position == -1) {
                onSectionClick(adapterView, view, section, id);
            } else {
                onItemClick(adapterView, view, section, position, id);
            }
        }

        private SectionedBaseAdapter getSectionedAdapter(AdapterView<?> adapterView) {
            // Reads the list's own sectioned adapter; for other lists, one wrapper layer, such as
            // the HeaderViewListAdapter that ListView adds for header views, is unwrapped.
            if (adapterView instanceof PinnedHeaderListView) {
                return ((PinnedHeaderListView) adapterView).mAdapter;
            }
            Object adapter = adapterView.getAdapter();
            if (adapter instanceof WrapperListAdapter) {
                adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
            }
            return adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
        }

        public abstract void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

        public abstract void onSectionClick(AdapterView<?> adapterView, View view, int section, long id);
    }
}
