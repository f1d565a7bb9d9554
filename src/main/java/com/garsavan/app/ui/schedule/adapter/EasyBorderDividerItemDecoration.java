/*
 * Sets the spacing around the items of a vertical list: every item gets the border on its left and
 * right, the first item gets the border above it and each later item the divider height, and only
 * the last item gets the border below it.
 */
package com.garsavan.app.ui.schedule.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 纵向列表的间距：条目之间留dividerHeight，列表四周留border（像素）
 */
public class EasyBorderDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int mDividerHeight;
    private final int mBorder;

    public EasyBorderDividerItemDecoration(int dividerHeight, int border) {
        mDividerHeight = dividerHeight;
        mBorder = border;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.left = mBorder;
        outRect.right = mBorder;
        // E.g. border 16 and divider 8 with three items: the tops are 16, 8, 8 and the bottoms 0,
        // 0, 16, so the gaps between items are 8 and the list edges are 16.
        outRect.top = position == 0 ? mBorder : mDividerHeight;
        outRect.bottom = position == state.getItemCount() - 1 ? mBorder : 0;
    }
}
