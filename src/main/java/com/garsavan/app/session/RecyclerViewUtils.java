/*
 * Scrolls a RecyclerView to a position on a later message-loop turn instead of at once.
 */
package com.garsavan.app.session;

import android.support.v7.widget.RecyclerView;

/**
 * 描述：RecyclerView 的工具类
 */
public class RecyclerViewUtils {

    public static void scrollToBottom(final RecyclerView recyclerView) {
        if (recyclerView == null) {
            throw new IllegalArgumentException("RecyclerView can't be null");
        }
        // The last index is the item count minus one, so an empty adapter asks for position -1.
        scrollToPosition(recyclerView, recyclerView.getAdapter().getItemCount() - 1);
    }

    public static void scrollToPosition(final RecyclerView recyclerView, final int position) {
        if (recyclerView == null) {
            throw new IllegalArgumentException("RecyclerView can't be null");
        }
        // Posting defers the scroll until queued work, such as a pending layout after an adapter
        // change, has run.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(position);
            }
        });
    }
}
