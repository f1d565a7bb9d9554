package com.ralverel.tools.widget.empty;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * Shows a text (and an image above it) over a list while the list has no rows:
 * {@code EmptyView.Builder.with(context).setEmptyText("暂无数据").attachTo(recyclerView)}.
 * The text lies in the list's overlay, so the layout around the list is left as it is.
 */
public class EmptyView {

    public static class Builder {

        private final Context mContext;
        private String mText;
        private int mImageRes;
        private boolean mAutoHide = true;

        private Builder(Context context) {
            mContext = context;
        }

        public static Builder with(Context context) {
            return new Builder(context);
        }

        public Builder setEmptyText(String text) {
            mText = text;
            return this;
        }

        public Builder setText(String text) {
            return setEmptyText(text);
        }

        public Builder setEmptyImage(int resId) {
            mImageRes = resId;
            return this;
        }

        /**
         * true (the default): the text follows the list, shown while it is empty and hidden while
         * it has rows. false: it is shown or hidden once, by the rows the list has now.
         */
        public Builder setAutoHide(boolean autoHide) {
            mAutoHide = autoHide;
            return this;
        }

        /**
         * target is a RecyclerView, an AdapterView (ListView, GridView) or another ViewGroup,
         * whose children are then its rows.
         */
        public void attachTo(final ViewGroup target) {
            final TextView emptyView = new TextView(mContext);
            emptyView.setText(mText);
            emptyView.setTextColor(Color.GRAY);
            emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            emptyView.setGravity(Gravity.CENTER);
            if (mImageRes != 0) {
                emptyView.setCompoundDrawablesWithIntrinsicBounds(0, mImageRes, 0, 0);
                emptyView.setCompoundDrawablePadding((int) (8 * mContext.getResources().getDisplayMetrics().density));
            }
            target.getOverlay().add(emptyView);
            emptyView.setVisibility(rowCount(target) == 0 ? View.VISIBLE : View.GONE);
            fit(target, emptyView);
            target.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int visibility = rowCount(target) == 0 ? View.VISIBLE : View.GONE;
                    if (mAutoHide && emptyView.getVisibility() != visibility) {
                        emptyView.setVisibility(visibility);
                    }
                    fit(target, emptyView);
                }
            });
        }

        public void apply(ViewGroup target) {
            attachTo(target);
        }

        public void bindView(ViewGroup target) {
            attachTo(target);
        }

        public void bindTo(ViewGroup target) {
            attachTo(target);
        }

        /**
         * Lays the text out over the whole list (the overlay does not lay out its views).
         */
        private static void fit(ViewGroup target, View emptyView) {
            int width = target.getWidth();
            int height = target.getHeight();
            if (emptyView.getWidth() != width || emptyView.getHeight() != height) {
                emptyView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
                emptyView.layout(0, 0, width, height);
            }
        }

        private static int rowCount(ViewGroup target) {
            if (target instanceof RecyclerView) {
                RecyclerView.Adapter adapter = ((RecyclerView) target).getAdapter();
                return adapter == null ? 0 : adapter.getItemCount();
            }
            if (target instanceof AdapterView) {
                android.widget.Adapter adapter = ((AdapterView<?>) target).getAdapter();
                return adapter == null ? 0 : adapter.getCount();
            }
            return target.getChildCount();
        }
    }
}
