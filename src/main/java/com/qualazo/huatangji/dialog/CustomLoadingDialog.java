/*
 * Builds a title-less dialog in code: a spinner and one line of text from a string resource, side
 * by side with 16dp padding around them.
 */
package com.qualazo.huatangji.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载提示对话框：转圈和一行提示文字
 */
public class CustomLoadingDialog extends Dialog {

    public CustomLoadingDialog(Context context, int messageRes, boolean cancelable) {
        super(context);
        // requestWindowFeature must come before setContentView; calling it after the content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar);

        TextView messageView = new TextView(context);
        messageView.setText(messageRes);
        messageView.setPadding(padding, 0, 0, 0);
        layout.addView(messageView);

        setContentView(layout);
        // When cancelable is false, the back key does not close the dialog, so the caller must
        // dismiss it.
        setCancelable(cancelable);
    }
}
