/*
 * Lays children over each other one width apart and moves between them by scrolling this view. The
 * move is either immediate or animated with a Scroller that is stepped once per frame.
 * smoothScrollTo starts a move from the current scroll position, and computeScroll applies it
 * until the Scroller reports that it has finished.
 */
package com.qualazo.huatangji.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Base of MainViewLayout: a ViewGroup that slides its content with a Scroller.
 * The first child fills this view; each further child is laid out one width further to the
 * left, so a negative scroll x brings it into sight. Subclasses drive the Scroller in
 * computeScroll.
 */
public class ScrollerLayout extends ViewGroup {

    protected Scroller mScroller;

    public ScrollerLayout(Context context) {
        super(context);
        init(context);
    }

    public ScrollerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
    }

    /**
     * 平滑滚动到(x, y)，duration为毫秒；0则直接到位
     */
    public void smoothScrollTo(int x, int y, int duration) {
        // A running animation is stopped first so that the new one starts from the current
        // position.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        int dx = x - getScrollX();
        int dy = y - getScrollY();
        // With no duration, the Scroller is set up and aborted at once, which leaves it finished
        // at the target, and the view jumps straight there: from scrollX 0 to -600 it jumps by dx
        // -600.
        if (duration <= 0) {
            mScroller.startScroll(getScrollX(), getScrollY(), dx, dy, 0);
            mScroller.abortAnimation();
            scrollTo(x, y);
        } else {
            mScroller.startScroll(getScrollX(), getScrollY(), dx, dy, duration);
        }
        // The redraw makes the framework call computeScroll, which starts the animation.
        invalidate();
    }

    @Override
    public void computeScroll() {
        // While the animation runs, each frame moves to the Scroller's current point and asks for
        // another frame; once it has finished, nothing more is posted.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are taken whatever the mode, and every child that is not GONE is measured
        // to exactly this size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Index i, which also counts GONE children, sets the left edge: with a width of
                // 1080, child 1 spans -1080 to 0 and shows at scrollX -1080.
                int left = -i * width;
                child.layout(left, 0, left + width, height);
            }
        }
    }
}
