package com.ralverel.tools.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/**
 * A row of actions in a small dark bubble over a long-pressed view (copy, forward, ...). It
 * opens above the view, or below it when there is no room above, and closes on a pick or a touch
 * outside.
 */
public class PopupListWindow {

    private PopupWindow mPopupWindow;
    private LinearLayout mContentView;

    private Drawable mBackground;

    /**
     * Binds the actions to the view: a long press on it opens them (a list adapter calls this as
     * it binds each row).
     */
    public void show(final Activity activity, final View anchor, final List<String> items, final OnPopupListClickListener listener) {
        anchor.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                open(activity, anchor, items, listener);
                return true;
            }
        });
    }

    /**
     * Opens the actions over the view now.
     *
     * @param anchor the pressed view; it is handed back as contextView, with contextPosition -1 as
     *               it is not an adapter row here
     */
    public void open(Activity activity, final View anchor, List<String> items, final OnPopupListClickListener listener) {
        float density = activity.getResources().getDisplayMetrics().density;
        mContentView = new LinearLayout(activity);
        mContentView.setOrientation(LinearLayout.HORIZONTAL);
        mContentView.setBackground(mBackground != null ? mBackground : createBackground((int) (4 * density), 0, 0xcc000000));
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            TextView tv = new TextView(activity);
            tv.setText(items.get(i));
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setGravity(Gravity.CENTER);
            int padH = (int) (14 * density);
            int padV = (int) (10 * density);
            tv.setPadding(padH, padV, padH, padV);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                    if (listener != null) {
                        listener.onPopupListClick(anchor, -1, position);
                    }
                }
            });
            mContentView.addView(tv);
        }
        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);

        mContentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = location[0] + (anchor.getWidth() - mContentView.getMeasuredWidth()) / 2;
        int y = location[1] - mContentView.getMeasuredHeight();
        if (y < 0) {
            y = location[1] + anchor.getHeight();
        }
        mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(0, x), y);
    }

    /**
     * A rounded rectangle of the colour, with corner radius and inner padding in pixels.
     */
    public Drawable createBackground(int cornerRadius, int padding, int color) {
        float[] radii = new float[8];
        Arrays.fill(radii, cornerRadius);
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
        drawable.getPaint().setColor(color);
        drawable.setPadding(padding, padding, padding, padding);
        return drawable;
    }

    /**
     * Replaces the bubble's background.
     */
    public void setBackground(Drawable background) {
        mBackground = background;
        if (mContentView != null) {
            mContentView.setBackground(background);
        }
    }

    public interface OnPopupListClickListener {
        void onPopupListClick(View contextView, int contextPosition, int position);
    }
}
