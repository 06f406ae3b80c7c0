/*
 * Builds a horizontal tag from a drawn dot and a label TextView. The constructor creates both
 * children but adds neither, so each subclass adds them in its own order. setData keeps the
 * TagInfo and shows its bname. A click anywhere on the view passes this view and its TagInfo to
 * the listener, if one is set.
 */
package com.qualazo.huatangji.activity.ui.tag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 图片上的标签：一个圆点和标签名。圆点中心离本View的上边15dp、离靠圆点的一边15dp，
 * 所以调用者把边距设为"点的坐标 - 15 * scale"即可让圆点落在该点上。
 * TagViewLeft圆点在左、文字在右；TagViewRight文字在左、圆点在右。
 */
public abstract class TagView extends LinearLayout implements View.OnClickListener {

    /**
     * 是否显示中：showOrHideTagView据此切换
     */
    public boolean isShow = true;

    protected final View pointView;
    protected final TextView textView;
    private TagInfo tagInfo;
    private TagViewListener tagViewListener;

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        final float density = getResources().getDisplayMetrics().density;
        // The dot view is 30dp square, so its centre is 15dp in from each edge of the square; at
        // density 2.0 that is 60px with the centre at 30px.
        int pointSize = (int) (30 * density);

        pointView = new View(context) {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            protected void onDraw(Canvas canvas) {
                float cx = getWidth() / 2f;
                float cy = getHeight() / 2f;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFFFF609E);
                // The pink 6dp circle is drawn first and the white 3dp circle over it, so this
                // order leaves a pink ring around a white centre.
                canvas.drawCircle(cx, cy, 6 * density, paint);
                paint.setColor(0xFFFFFFFF);
                canvas.drawCircle(cx, cy, 3 * density, paint);
            }
        };
        pointView.setLayoutParams(new LayoutParams(pointSize, pointSize));

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(0xFFFFFFFF);
        textView.setSingleLine(true);
        textView.setBackgroundColor(0x99000000);
        int padding = (int) (6 * density);
        // Vertical padding is half the horizontal; at density 2.0 that is 12px on the sides and
        // 6px on the top and bottom.
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setOnClickListener(this);
    }

    public void setData(TagInfo tagInfo) {
        this.tagInfo = tagInfo;
        textView.setText(tagInfo.bname);
    }

    public TagInfo getData() {
        return tagInfo;
    }

    public void setTagViewListener(TagViewListener tagViewListener) {
        this.tagViewListener = tagViewListener;
    }

    @Override
    public void onClick(View v) {
        if (tagViewListener != null) {
            // tagInfo stays null until setData is called, so a click before that passes null to
            // the listener.
            tagViewListener.onTagViewClicked(this, tagInfo);
        }
    }

    public interface TagViewListener {
        void onTagViewClicked(View view, TagInfo info);
    }
}
