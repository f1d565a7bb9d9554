/*
 * Draws a divider drawable after each visible RecyclerView child and reserves room for it.
 * getItemOffsets adds space below each item when vertical, or to its right when horizontal. onDraw
 * paints the drawable into that space through drawVertical or drawHorizontal, using the
 * orientation chosen at construction. The thickness is the configured size when it is positive,
 * and the drawable's intrinsic size otherwise.
 */
package com.ralverel.tools.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    /**
     * The height defaults to 2 px, so the intrinsic height is used only after setDividerHeight(0)
     * or a negative value. mDividerWidth stays 0 here, so horizontal dividers use the intrinsic
     * width.
     */
    private int mDividerHeight = 2;
    private int mDividerWidth;
    private int mOrientation;

    public Drawable mDivider;

    public DividerItemDecoration(Context context, int orientation, Drawable divider) {
        mDivider = divider;
        // setOrientation throws IllegalArgumentException for anything other than
        // LinearLayoutManager.HORIZONTAL or VERTICAL.
        setOrientation(orientation);
    }

    private int getDividerWidth() {
        return mDividerWidth > 0 ? mDividerWidth : mDivider.getIntrinsicWidth();
    }

    private int getDividerHeight() {

        return mDividerHeight > 0 ? mDividerHeight : mDivider.getIntrinsicHeight();

    }

    public void setOrientation(int orientation) {
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        // The divider spans the parent's width between its left and right padding.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding the rounded translationY makes the divider follow items while they animate;
            // for example, bottom 200, no margin and translationY 10.4 give top 210 and bottom 212
            // at the default height.
            final int top = child.getBottom() + params.bottomMargin +
                    Math.round(ViewCompat.getTranslationY(child));
            final int bottom = top + getDividerHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    /**
     * 设置分隔线高度
     *
     * @param dividerHeight 分隔线高度
     */
    public void setDividerHeight(int dividerHeight) {
        this.mDividerHeight = dividerHeight;
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            // Mirrors drawVertical on the x axis: the divider starts at the child's right edge
            // plus its margin and translation.
            final int left = child.getRight() + params.rightMargin +
                    Math.round(ViewCompat.getTranslationX(child));
            final int right = left + getDividerWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // Space is reserved after every item, including the last one.
            outRect.set(0, 0, 0, getDividerHeight());
        } else {
            outRect.set(0, 0, getDividerWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

}
