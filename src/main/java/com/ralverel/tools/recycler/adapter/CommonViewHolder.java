/*
 * A ViewHolder that caches child lookups by id in a SparseArray, so each found id is searched with
 * findViewById only once per holder. findViewById(int) and getView(int) both delegate to findView.
 */
package com.ralverel.tools.recycler.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * RecyclerView.ViewHolder通用派生类
 */
public class CommonViewHolder extends RecyclerView.ViewHolder {
    private Context mContext;
    private View mView;
    private SparseArray<View> mViews; //避免不要的findViewById 提高效率

    public CommonViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        mView = itemView;
        mViews = new SparseArray<>();
    }

    public View getView() {
        return mView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        View view = mViews.get(viewId);
        // A lookup that returns null is stored as null, so a missing id is searched again on every
        // call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked, so a mismatched type shows up as a ClassCastException where the
        // caller assigns the result.
        return (T) view;
    }

    /**
     * findView under the names some callers use.
     */
    public <T extends View> T findViewById(int viewId) {
        return findView(viewId);
    }

    public <T extends View> T getView(int viewId) {
        return findView(viewId);
    }
}
