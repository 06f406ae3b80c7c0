/*
 * Adds the label first and the dot second, so the dot sits at the right edge after the text.
 */
package com.qualazo.huatangji.activity.ui.tag;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 文字在左、圆点在右的标签
 */
public class TagViewRight extends TagView {

    public TagViewRight(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(textView);
        addView(pointView);
    }
}
