package com.ralverel.tools.quickIndex.scroll;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Scrolls a RecyclerView (with a LinearLayoutManager) so that a position ends up at the top. A
 * position below the screen is first scrolled into view; once that scroll ends it is moved up.
 * Set this as the RecyclerView's scroll listener.
 */
public class ScrollToPositionListener extends RecyclerView.OnScrollListener {

    private final RecyclerView mRecyclerView;
    private boolean mMove;
    private int mIndex;

    public ScrollToPositionListener(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    public void scrollToPosition(int position) {
        LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        int first = manager.findFirstVisibleItemPosition();
        int last = manager.findLastVisibleItemPosition();
        mIndex = position;
        if (position <= first) {
            mRecyclerView.scrollToPosition(position);
        } else if (position <= last) {
            mRecyclerView.scrollBy(0, mRecyclerView.getChildAt(position - first).getTop());
        } else {
            mRecyclerView.scrollToPosition(position);
            mMove = true;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (mMove) {
            mMove = false;
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int n = mIndex - manager.findFirstVisibleItemPosition();
            if (n >= 0 && n < recyclerView.getChildCount()) {
                recyclerView.scrollBy(0, recyclerView.getChildAt(n).getTop());
            }
        }
    }
}
