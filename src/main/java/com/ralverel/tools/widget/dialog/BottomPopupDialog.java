/*
 * Builds a full-width dialog at the bottom of the screen from a list of strings, all in code. The
 * constructor adds rows with row(): first a hidden title, then one row per item, then a cancel
 * row. Each item's click closes the dialog and then calls the listener with the item's index. The
 * setters for title, size and colour change the rows after they are built. setTextSize and
 * setTextColor touch only the item rows, via mItemViews.
 */
package com.ralverel.tools.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu that rises from the bottom of the screen: an optional title, one row per item and a
 * "取消" row. Tapping an item closes the dialog and reports the item's position in the list.
 */
public class BottomPopupDialog extends Dialog {

    /**
     * Always the first child of the root, hidden until setTitle is called.
     */
    private final TextView mTitleTv;
    /**
     * Item rows in list order; setTextSize and setTextColor change only these, not the title or
     * cancel row.
     */
    private final List<TextView> mItemViews = new ArrayList<>();
    /**
     * May stay null; clicks then only close the dialog.
     */
    private OnItemClickListener mListener;

    public BottomPopupDialog(Context context, List<String> items) {
        super(context);
        // requestWindowFeature must come before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#f0f0f0"));

        // As the root's first child, the title row gets no top margin.
        mTitleTv = row(context, root, null, 1);
        mTitleTv.setTextColor(Color.GRAY);
        mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mTitleTv.setVisibility(View.GONE);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            // The 1dp margin lets the grey root background show between rows as a divider.
            TextView item = row(context, root, items.get(i), 1);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the listener runs, and position is the item's index
                    // in items.
                    dismiss();
                    if (mListener != null) {
                        mListener.onItemClick(v, position);
                    }
                }
            });
            mItemViews.add(item);
        }
        // The larger 8dp gap sets the cancel row apart from the items.
        TextView cancel = row(context, root, "取消", 8);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(root);

        Window window = getWindow();
        // A transparent window background removes the default dialog frame around the rows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        // Full width and only as tall as the rows, anchored to the bottom edge.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * A white row of 50dp with a gap of marginTopDp above it.
     */
    private static TextView row(Context context, LinearLayout parent, String text, int marginTopDp) {
        float density = context.getResources().getDisplayMetrics().density;
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(Color.BLACK);
        tv.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density));
        // The first child gets no margin whatever marginTopDp is, so the top row sits flush with
        // the dialog's edge.
        lp.topMargin = parent.getChildCount() == 0 ? 0 : (int) (marginTopDp * density);
        parent.addView(tv, lp);
        return tv;
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title row shows once a title is set.
        mTitleTv.setText(title);
        mTitleTv.setVisibility(View.VISIBLE);
    }

    /**
     * Text size of the items, in sp.
     */
    public void setTextSize(float size) {
        for (TextView item : mItemViews) {
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    /**
     * Text colour of the items, given as a colour resource id.
     */
    public void setTextColor(int colorResId) {
        // Takes a resource id and resolves it to a colour value, unlike a raw colour int.
        int color = getContext().getResources().getColor(colorResId);
        for (TextView item : mItemViews) {
            item.setTextColor(color);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
