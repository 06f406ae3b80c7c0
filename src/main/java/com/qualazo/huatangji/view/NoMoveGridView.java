/*
 * A GridView that measures itself tall enough to show all its rows, for use inside a scrolling
 * page.
 */
package com.qualazo.huatangji.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView：在可滚动页面里展开全部行
 */
public class NoMoveGridView extends GridView {

    public NoMoveGridView(Context context) {
        super(context);
    }

    public NoMoveGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoMoveGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting by 2 keeps the value within MeasureSpec's 30 size bits, and AT_MOST lets the
        // grid take its full content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
