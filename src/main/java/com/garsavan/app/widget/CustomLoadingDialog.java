/*
 * A loading dialog built in code with no layout file: a centered vertical layout on a rounded,
 * translucent black background holds a spinner above a line of white text that setLoadingText
 * sets. getDialog returns the dialog itself.
 */
package com.garsavan.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载对话框：转圈加提示文字
 */
public class CustomLoadingDialog extends Dialog {

    private TextView mLoadingTv;

    public CustomLoadingDialog(Context context) {
        super(context);
        // The title feature has to be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16dp in pixels; e.g. at density 2 this gives 32 px padding, a 16 px corner radius and a
        // 16 px gap above the text.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // An alpha of 0xCC makes the black about 80% opaque.
        background.setColor(0xCC000000);
        background.setCornerRadius(padding / 2f);
        layout.setBackground(background);
        layout.addView(new ProgressBar(context));
        mLoadingTv = new TextView(context);
        mLoadingTv.setTextColor(Color.WHITE);
        mLoadingTv.setPadding(0, padding / 2, 0, 0);
        layout.addView(mLoadingTv);
        setContentView(layout);
        if (getWindow() != null) {
            // A transparent window background lets only the rounded layout show, not the default
            // dialog frame.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    public void setLoadingText(String text) {
        mLoadingTv.setText(text);
    }

    public Dialog getDialog() {
        return this;
    }
}
