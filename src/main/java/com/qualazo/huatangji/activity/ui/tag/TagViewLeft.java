/*
 * Adds the dot first and the label second, so the dot sits at the left edge with the text after
 * it.
 */
package com.qualazo.huatangji.activity.ui.tag;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆点在左、文字在右的标签
 */
public class TagViewLeft extends TagView {

    public TagViewLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(pointView);
        addView(textView);
    }
}
