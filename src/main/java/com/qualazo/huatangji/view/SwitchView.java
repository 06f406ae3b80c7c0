/*
 * Draws a toggle from bitmaps: a composite of the track and a centred knob slides horizontally
 * under a fixed frame image. switchMoveBgX runs from 0 (checked) to -moveMaxWidth (unchecked). A
 * drag moves it, a release snaps it to the nearer end through scrollTo, and a click without a drag
 * flips the state. changed() notifies the listener and redraws at the end position. During a
 * touch, the attached MainViewLayout's isTouch is cleared so its swipe gestures pause.
 */
package com.qualazo.huatangji.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.qualazo.huatangji.R;

public class SwitchView extends View {
    private Bitmap bg;
    private Bitmap round;
    private Bitmap switch_bg;
    private Bitmap switch_move_bg;
    private Canvas myCanvas;

    private float switchMoveBgX = 0;
    private float switchMoveBgY = 0;
    private float moveMaxWidth;
    private float lastX;
    /**
     * Starts checked, matching switchMoveBgX at 0.
     */
    private boolean isChecked = true;
    private int mTouchSlop;

    /**
     * 事件会冲突，滑动时暂停
     */
    private MainViewLayout viewPager;
    /**
     * 是否发生滑动
     */
    private int isMoving = 0;

    private OnSwitchOnChangedListener onSwitchOnChangedListener;

    public interface OnSwitchOnChangedListener {
        public void onChanged(boolean isChecked);
    }

    public SwitchView(Context context) {
        super(context);
        init();
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // 初始化

    public void init() {

        mTouchSlop = ViewConfiguration.get(getContext())
                .getScaledTouchSlop();

        bg = BitmapFactory.decodeResource(getResources(),
                R.drawable.on_off_bg);
        round = BitmapFactory.decodeResource(getResources(),
                R.drawable.on_off_btn);

        switch_bg = BitmapFactory.decodeResource(getResources(),
                R.drawable.on_off);
        // getWidth returns int, so this is integer division: widths 120 and 51 give 69 / 2 = 34.
        moveMaxWidth = (switch_bg.getWidth() - round.getWidth()) / 2;

        switch_move_bg = Bitmap
                .createBitmap(switch_bg.getWidth(), switch_bg.getHeight(),
                        Bitmap.Config.ARGB_8888);

        myCanvas = new Canvas(switch_move_bg);

        myCanvas.drawBitmap(switch_bg, 0, 0, null);
        // Drawing the knob at moveMaxWidth centres it in the track, so shifting the composite by
        // up to moveMaxWidth carries it across.
        myCanvas.drawBitmap(round, moveMaxWidth, 0, null);

        // Sizes the view to the frame bitmap.
        setLayoutParams(new LinearLayout.LayoutParams(bg.getWidth(), bg
                .getHeight()));

        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Suppresses the click that super.onTouchEvent raises on the release ending a
                // drag.
                if (isMoving != 1)
                    setChecked(!isChecked);
            }
        });

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The composite is drawn first so the frame on top covers it.
        canvas.drawBitmap(switch_move_bg, switchMoveBgX, switchMoveBgY,
                null);
        canvas.drawBitmap(bg, 0, 0, null);
    }

    /**
     * 事件会冲突，滑动时暂停
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (viewPager != null)
                    viewPager.isTouch = false;
                lastX = event.getX();

                isMoving = 0;
                break;
            case MotionEvent.ACTION_UP:
                if (isMoving == 1)
                    scrollTo();
                if (viewPager != null)
                    viewPager.isTouch = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (viewPager != null)
                    viewPager.isTouch = true;
                if (isMoving == 1)
                    scrollTo();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = event.getX();
                // Adds the step since the last event, then clamps the offset to the range
                // -moveMaxWidth to 0.
                switchMoveBgX += currentX - lastX;
                if (switchMoveBgX > 0)
                    switchMoveBgX = 0;
                if (switchMoveBgX < -moveMaxWidth)
                    switchMoveBgX = -moveMaxWidth;

                // Integer halving: with a touch slop of 8, a step must exceed 4 pixels to count as
                // a drag.
                if (Math.abs(currentX - lastX) > mTouchSlop / 2)
                    isMoving = 1;

                lastX = currentX;
                postInvalidate();
                break;
        }

        // Passing events on lets View raise the click handled in init.
        return super.onTouchEvent(event);
    }

    /**
     * 拖放归位
     */
    public void scrollTo() {

        // Past halfway counts as unchecked: with moveMaxWidth 34, an offset of -20 exceeds 17 and
        // snaps to -34.
        if (Math.abs(switchMoveBgX) > moveMaxWidth / 2) {
            isChecked = false;
        } else
            isChecked = true;
        changed();
    }

    public void changed() {

        // Runs on every call, even when the state did not change, and before the position is
        // reset.
        if (onSwitchOnChangedListener != null)
            onSwitchOnChangedListener.onChanged(isChecked);
        if (isChecked)
            switchMoveBgX = 0;
        else
            switchMoveBgX = -moveMaxWidth;
        postInvalidate();
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
        changed();
    }

    public MainViewLayout getViewPager() {
        return viewPager;
    }

    public void setViewPager(MainViewLayout viewPager) {
        this.viewPager = viewPager;
    }

    public OnSwitchOnChangedListener getOnSwitchOnChangedListener() {
        return onSwitchOnChangedListener;
    }

    public void setOnSwitchOnChangedListener(
            OnSwitchOnChangedListener onSwitchOnChangedListener) {
        this.onSwitchOnChangedListener = onSwitchOnChangedListener;
    }

}
