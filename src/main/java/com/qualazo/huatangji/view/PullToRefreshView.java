/*
 * Wraps one scrolling child with a text header above it and a text footer below it, both placed
 * outside this view's bounds and revealed by scrolling this view. A touch state machine drives it.
 * A move beyond the touch slop at the child's top or bottom starts a pull, and the intercept hands
 * the rest of the gesture to onTouchEvent. On release the view either snaps back, or holds the
 * header or footer open and calls the listener; the caller's complete call then scrolls it back.
 * mState is shared by all these steps, and a refresh in progress blocks any new pull until its
 * complete call.
 */
package com.qualazo.huatangji.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的容器：包住一个列表或网格（布局里的子View）。
 * 在列表顶部下拉超过头部高度松手时调用OnHeaderRefreshListener，
 * 在列表底部上拉超过尾部高度松手时调用OnFooterRefreshListener；
 * 刷新结束由调用者以onHeaderRefreshComplete()/onFooterRefreshComplete()告知。
 */
public class PullToRefreshView extends LinearLayout {

    /**
     * Pull states cover a drag in progress; refreshing states last from release until the matching
     * complete call.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_PULL_HEADER = 1;
    private static final int STATE_PULL_FOOTER = 2;
    private static final int STATE_HEADER_REFRESHING = 3;
    private static final int STATE_FOOTER_REFRESHING = 4;

    private static final String HEADER_PULL_TEXT = "下拉刷新";
    private static final String HEADER_RELEASE_TEXT = "松开刷新";
    private static final String HEADER_REFRESHING_TEXT = "正在刷新...";
    private static final String FOOTER_PULL_TEXT = "上拉加载更多";
    private static final String FOOTER_RELEASE_TEXT = "松开加载";
    private static final String FOOTER_REFRESHING_TEXT = "正在加载...";

    private TextView mHeaderView;
    private TextView mFooterView;
    private int mHeaderHeight;
    private int mFooterHeight;
    /**
     * Minimum finger travel, in pixels, before a drag counts as a pull.
     */
    private int mTouchSlop;

    private int mState = STATE_NONE;
    /**
     * mDownY is where the gesture started and is used for the slop test; mLastY is the previous
     * move and is used for each move's scroll delta.
     */
    private float mDownY;
    private float mLastY;

    /**
     * false 时不再上拉加载
     */
    private boolean mFooterEnable = true;
    /**
     * Footer text shown while loading more is turned off.
     */
    private String mFooterStopText;

    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    public PullToRefreshView(Context context) {
        super(context);
        init();
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        // Both are 50 dp in pixels, e.g. 100 at density 2.0, and the same values serve as the
        // release thresholds.
        mHeaderHeight = (int) (50 * density);
        mFooterHeight = (int) (50 * density);

        mHeaderView = new TextView(getContext());
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setTextColor(0xFF9C9C9C);
        mHeaderView.setText(HEADER_PULL_TEXT);

        mFooterView = new TextView(getContext());
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setTextColor(0xFF9C9C9C);
        mFooterView.setText(FOOTER_PULL_TEXT);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 头部在列表上方，尾部在列表下方，都在本View之外，拉动时才看得到（见onLayout）
        addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 列表总是占满本View，头尾在它之外
        View content = getContentView();
        if (content != null) {
            // The child's width and height are this view's inner size minus the child's margins,
            // clamped at 0 and passed as EXACTLY, so the child fills exactly that space whatever
            // LinearLayout measured for it.
            LayoutParams lp = (LayoutParams) content.getLayoutParams();
            int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - lp.leftMargin - lp.rightMargin;
            int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - lp.topMargin - lp.bottomMargin;
            content.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int right = r - l - getPaddingRight();
        int top = getPaddingTop();
        // The header spans from top - mHeaderHeight to top, just above the top padding, and comes
        // into view once scrollY goes negative.
        mHeaderView.layout(left, top - mHeaderHeight, right, top);
        // Without a child the footer starts at the inner bottom; with a child it starts just below
        // the child's bottom margin.
        int bottom = b - t - getPaddingBottom();
        View content = getContentView();
        if (content != null) {
            LayoutParams lp = (LayoutParams) content.getLayoutParams();
            int contentTop = top + lp.topMargin;
            content.layout(left + lp.leftMargin, contentTop,
                    left + lp.leftMargin + content.getMeasuredWidth(), contentTop + content.getMeasuredHeight());
            bottom = contentTop + content.getMeasuredHeight() + lp.bottomMargin;
        }
        mFooterView.layout(left, bottom, right, bottom + mFooterHeight);
    }

    /**
     * 被包住的列表：除头尾之外的第一个子View
     */
    private View getContentView() {
        // Returns the first child that is neither the header nor the footer, or null when only
        // those two exist.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView && child != mFooterView) {
                return child;
            }
        }
        return null;
    }

    private boolean isContentAtTop() {
        View content = getContentView();
        if (content == null) {
            return true;
        }
        // A list is at the top when its first item is showing and that item's top has not moved
        // above the top padding. An empty list also counts as at the top, so it can still be
        // pulled.
        if (content instanceof AbsListView) {
            AbsListView listView = (AbsListView) content;
            if (listView.getChildCount() == 0) {
                return true;
            }
            return listView.getFirstVisiblePosition() == 0
                    && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
        }
        // Other views use canScrollVertically: a view that cannot scroll up is at the top.
        return !content.canScrollVertically(-1);
    }

    private boolean isContentAtBottom() {
        View content = getContentView();
        if (content == null) {
            return true;
        }
        if (content instanceof AbsListView) {
            AbsListView listView = (AbsListView) content;
            int childCount = listView.getChildCount();
            if (childCount == 0) {
                return true;
            }
            // At the bottom when the last item is visible and its bottom lies within the bottom
            // padding: with height 800 and no padding, a last child bottom of 800 qualifies and
            // 810 does not.
            return listView.getLastVisiblePosition() == listView.getCount() - 1
                    && listView.getChildAt(childCount - 1).getBottom()
                    <= listView.getHeight() - listView.getPaddingBottom();
        }
        return !content.canScrollVertically(1);
    }

    private boolean canPullHeader() {
        return mOnHeaderRefreshListener != null && isContentAtTop();
    }

    private boolean canPullFooter() {
        // Needs loading enabled, a listener and the child at its bottom; any one of these missing
        // keeps the footer hidden.
        return mFooterEnable && mOnFooterRefreshListener != null && isContentAtBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down event is only recorded, never intercepted, so the child still gets taps
                // and its own scrolling.
                mDownY = ev.getY();
                mLastY = mDownY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once startPull accepts, returning true takes the gesture from the child, and the
                // rest of it arrives in onTouchEvent.
                if (startPull(ev.getY())) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 手指移动超过touch slop时决定是否开始下拉/上拉
     */
    private boolean startPull(float y) {
        // An active pull is kept; a refresh in progress returns false so the child scrolls
        // normally.
        if (mState != STATE_NONE) {
            return mState == STATE_PULL_HEADER || mState == STATE_PULL_FOOTER;
        }
        // Measured from the down point, not the last move: with a slop of 16, a down at 200 and a
        // move at 220 give 20 > 16, so a header pull if the child is at the top. mLastY moves to y
        // so that scrolling starts from here.
        float deltaY = y - mDownY;
        if (deltaY > mTouchSlop && canPullHeader()) {
            mState = STATE_PULL_HEADER;
            mLastY = y;
            return true;
        }
        if (deltaY < -mTouchSlop && canPullFooter()) {
            mState = STATE_PULL_FOOTER;
            mLastY = y;
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        switch (event.getAction()) {
            // Returning true on down keeps the following moves coming here when no child took the
            // touch.
            case MotionEvent.ACTION_DOWN:
                mDownY = y;
                mLastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mState == STATE_NONE) {
                    // Before a pull starts, a move only tests for one and scrolls nothing.
                    startPull(y);
                    return true;
                }
                // 拉动距离减半，手感有阻力
                int scrollY = getScrollY() - (int) ((y - mLastY) / 2);
                mLastY = y;
                if (mState == STATE_PULL_HEADER) {
                    // A header pull never scrolls below 0, so pushing back up stops at rest. The
                    // text flips once the header is fully shown, e.g. at scrollY -100 with a
                    // header height of 100.
                    scrollY = Math.min(scrollY, 0);
                    scrollTo(0, scrollY);
                    mHeaderView.setText(-scrollY >= mHeaderHeight ? HEADER_RELEASE_TEXT : HEADER_PULL_TEXT);
                } else if (mState == STATE_PULL_FOOTER) {
                    // A footer pull mirrors this: scrollY stays at or above 0, and the text flips
                    // at the footer height.
                    scrollY = Math.max(scrollY, 0);
                    scrollTo(0, scrollY);
                    mFooterView.setText(scrollY >= mFooterHeight ? FOOTER_RELEASE_TEXT : FOOTER_PULL_TEXT);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel end the pull the same way.
                release();
                return true;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void release() {
        if (mState == STATE_PULL_HEADER) {
            // Past the threshold the view snaps to exactly one header height and stays there while
            // refreshing, and the listener is called after the scroll and the text change. Short
            // of the threshold the pull is dropped and the view scrolls back to 0.
            if (-getScrollY() >= mHeaderHeight) {
                mState = STATE_HEADER_REFRESHING;
                scrollTo(0, -mHeaderHeight);
                mHeaderView.setText(HEADER_REFRESHING_TEXT);
                mOnHeaderRefreshListener.onHeaderRefresh(this);
            } else {
                mState = STATE_NONE;
                scrollTo(0, 0);
            }
        } else if (mState == STATE_PULL_FOOTER) {
            if (getScrollY() >= mFooterHeight) {
                mState = STATE_FOOTER_REFRESHING;
                scrollTo(0, mFooterHeight);
                mFooterView.setText(FOOTER_REFRESHING_TEXT);
                mOnFooterRefreshListener.onFooterRefresh(this);
            } else {
                mState = STATE_NONE;
                scrollTo(0, 0);
            }
        }
    }

    /**
     * 下拉刷新结束，收起头部
     */
    public void onHeaderRefreshComplete() {
        // Only a header refresh or header pull is reset, so a footer refresh in progress stays
        // open; the header text is reset in every case.
        if (mState == STATE_HEADER_REFRESHING || mState == STATE_PULL_HEADER) {
            mState = STATE_NONE;
            scrollTo(0, 0);
        }
        mHeaderView.setText(HEADER_PULL_TEXT);
    }

    /**
     * 上拉加载结束，收起尾部
     */
    public void onFooterRefreshComplete() {
        if (mState == STATE_FOOTER_REFRESHING || mState == STATE_PULL_FOOTER) {
            mState = STATE_NONE;
            scrollTo(0, 0);
        }
        // With loading turned off, the footer keeps the stop text instead of the pull prompt.
        mFooterView.setText(mFooterEnable ? FOOTER_PULL_TEXT : mFooterStopText);
    }

    /**
     * 设置能否上拉加载：false 关掉上拉，text 为此时尾部显示的文字
     */
    public void setFootStop(boolean footerEnable, String text) {
        // Neither mState nor the scroll changes here, so a running footer refresh still needs
        // onFooterRefreshComplete.
        mFooterEnable = footerEnable;
        mFooterStopText = text;
        mFooterView.setText(footerEnable ? FOOTER_PULL_TEXT : text);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
        mOnHeaderRefreshListener = headerRefreshListener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
        mOnFooterRefreshListener = footerRefreshListener;
    }

    /**
     * 下拉刷新回调
     */
    public interface OnHeaderRefreshListener {
        public void onHeaderRefresh(PullToRefreshView view);
    }

    /**
     * 上拉加载回调
     */
    public interface OnFooterRefreshListener {
        public void onFooterRefresh(PullToRefreshView view);
    }
}
