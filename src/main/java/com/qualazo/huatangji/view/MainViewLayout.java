/*
 * Slides its content horizontally on top of ScrollerLayout between three positions: left at scroll
 * 0, right with content shifted by screenWidth minus margin_left, and right-all shifted by the
 * full width. Each switch goes through smoothScrollTo and is reported to the
 * OnViewPagerChangedLinstener. Touch passes through dispatchTouchEvent, which records touchX, then
 * onInterceptTouchEvent, which turns a fast horizontal drag into a switch and feeds the
 * GestureDetector for flings and taps. onTouchEvent keeps the gesture whenever the layout is not
 * on the left. The static flags are shared by every instance, and a child such as SwitchView can
 * clear isTouch to pause swiping.
 */
package com.qualazo.huatangji.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.qualazo.huatangji.R;

public final class MainViewLayout extends ScrollerLayout {
    public final static int TYPE_LEFT = 0;
    public final static int TYPE_RIGHT = 1;
    public final static int TYPE_RIGHT_ALL = 2;
    /**
     * True only in the right position, so onSingleTapUp knows part of the main view is showing.
     */
    public static boolean left_out = false;
    /**
     * Width in pixels of the main view left visible on the right, loaded once from a dimension
     * resource and shared.
     */
    public static int margin_left = 0;
    public static boolean refresh_main_view = false;

    private int screenWidth = 0;
    private ScrollEnd scrollEnd;
    private Activity act;
    public int currentType = TYPE_LEFT;
    private int mTouchSlop;

    /**
     * 手指滑动事件
     */
    private float lastX = 0.0f;
    private float lastY = 0.0f;
    public float touchX;
    /**
     * Cleared by a child during its own drag; while false, neither drags nor flings switch
     * position.
     */
    public boolean isTouch = true;
    private OnViewPagerChangedLinstener onViewPagerChangedLinstener;

    private interface ScrollEnd {
        void scrollContinue();
    }

    public interface RefreshViewListener {
        void onRefreshView();
    }


    public OnViewPagerChangedLinstener getOnViewPagerChangedLinstener() {
        return onViewPagerChangedLinstener;
    }

    public void setOnViewPagerChangedLinstener(
            OnViewPagerChangedLinstener onViewPagerChangedLinstener) {
        this.onViewPagerChangedLinstener = onViewPagerChangedLinstener;
    }

    /**
     * 手势探测器
     */
    private GestureDetector gestureDetector;

    public void initGestureDetector() {
        gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            // Acts only when horizontal velocity beats vertical and exceeds the system minimum,
            // and horizontal travel exceeds both the touch slop and the vertical travel.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                // 滑动条滑动时不处理
                if (isTouch)
                    if (Math.abs(velocityX) > Math.abs(velocityY)
                            && Math.abs(velocityX) > ViewConfiguration.get(
                            getContext()).getScaledMinimumFlingVelocity()
                            && Math.abs(e1.getX() - e2.getX()) > mTouchSlop) {
                        if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY()
                                - e2.getY())) {
                            // A rightward fling opens from the left and a leftward one closes from
                            // the right; TYPE_RIGHT_ALL is never changed here.
                            if (velocityX > 0 && currentType == TYPE_LEFT)
                                smoothToRight();
                            else if (velocityX < 0 && currentType == TYPE_RIGHT)
                                smoothToLeft();
                        }
                    }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            // Example: with a 1080-pixel screen and margin_left 160, a tap with touchX above 920
            // lands on the uncovered strip and slides the view back left.
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // 点击右侧露出的主界面时收回
                if (left_out && touchX > screenWidth - margin_left) {
                    smoothToLeft();
                }
                return false;
            }

        });
    }

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    public MainViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be an Activity or this cast throws; it supplies the window used for the
        // screen width.
        act = (Activity) context;

        // Zero means not loaded yet, so only the first instance reads the resource.
        if (margin_left == 0)
            margin_left = context.getResources().getDimensionPixelSize(
                    R.dimen.menu_pager_offset);

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();

        // Read only here, so every position below uses the width from construction time.
        screenWidth = act.getWindowManager().getDefaultDisplay().getWidth();

        initGestureDetector();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Saved before dispatch so onSingleTapUp compares against the latest touch position.
        touchX = ev.getX();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean onIntercept = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                // lastX is renewed on every move, so the slop test measures the step between two
                // move events rather than the whole drag: with a touch slop of 8, one step must
                // exceed 16 pixels.
                float curX = ev.getX();
                float curY = ev.getY();
                // 进行左右滑动
                if (isTouch)
                    if (Math.abs(curX - lastX) > Math.abs(curY - lastY)
                            && Math.abs(curX - lastX) > mTouchSlop * 2) {
                        // 拦截
                        if (curX - lastX < 0 && currentType == TYPE_RIGHT) {
                            smoothToLeft();
                            // Returning here skips the detector and the lastX update for this
                            // event.
                            return true;
                        } else if (curX - lastX > 0 && currentType == TYPE_LEFT) {
                            smoothToRight();
                            return true;
                        }
                    }
                lastX = curX;
                lastY = curY;
                break;
        }

        // The detector only sees events routed through here; onTouchEvent routes the rest of a
        // gesture taken out of the left state.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }

        // 处理UI切换，否则传递
        if (currentType == TYPE_LEFT)
            onIntercept = super.onInterceptTouchEvent(ev);
        else
            onIntercept = true;

        // Outside the left state this is always true, so children get no events until the layout
        // is back on the left.
        return onIntercept;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Out of the left state onInterceptTouchEvent takes the gesture at its DOWN, so the rest of
        // it arrives here only: keep it and run the rest through the move logic and the detector.
        if (currentType != TYPE_LEFT) {
            if (event.getAction() != MotionEvent.ACTION_DOWN)
                onInterceptTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 切换到左视图
     */
    public void smoothToLeft() {
        // State and flags change before the scroll starts, and the listener receives the new type
        // right after.
        currentType = TYPE_LEFT;
        refresh_main_view = false;
        left_out = false;
        smoothScrollTo(0, 0, 300);
        if (onViewPagerChangedLinstener != null)
            onViewPagerChangedLinstener.onChanged(currentType);
    }

    /**
     * 跳转到左视图
     */
    public void jumpToLeft() {
        // Same state changes as smoothToLeft, but passes 0 instead of 300 as the last
        // smoothScrollTo argument.
        currentType = TYPE_LEFT;
        refresh_main_view = false;
        left_out = false;
        smoothScrollTo(0, 0, 0);
        if (onViewPagerChangedLinstener != null)
            onViewPagerChangedLinstener.onChanged(currentType);
    }

    /**
     * 切换到右视图
     */
    public void smoothToRight() {
        left_out = true;
        currentType = TYPE_RIGHT;
        // A negative scroll moves the content right: a 1080 screen with margin_left 160 gives
        // -920, leaving 160 pixels showing.
        smoothScrollTo((margin_left - screenWidth), 0, 300);
        if (onViewPagerChangedLinstener != null)
            onViewPagerChangedLinstener.onChanged(currentType);
    }

    /**
     * 切换到全部右视图
     */
    public void smoothToRightAll() {
        // left_out stays false, so a tap does not pull the view back, and only a direct method
        // call leaves this state.
        left_out = false;
        currentType = TYPE_RIGHT_ALL;
        smoothScrollTo(-screenWidth, 0, 300);
        if (onViewPagerChangedLinstener != null)
            onViewPagerChangedLinstener.onChanged(currentType);
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, each frame moves to its current point and asks for another;
        // once it stops, scrollEnd is told if one is set.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
            super.computeScroll();
        } else {
            if (scrollEnd != null)
                scrollEnd.scrollContinue();
        }
    }

    /**
     * 监听左右切换时触发
     */
    public interface OnViewPagerChangedLinstener {
        public void onChanged(int type);
    }
}
