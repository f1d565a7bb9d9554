package com.ralverel.tools.quickIndex.adapter;

import android.support.v7.widget.RecyclerView;

import com.ralverel.tools.quickIndex.model.SortModel;
import com.ralverel.tools.recycler.adapter.CommonViewHolder;
import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;

import java.util.Collection;

/**
 * Adapter of a letter-indexed list: rows are SortModels sorted by their index letter, so a row
 * whose letter differs from the one above starts a section (and shows the letter), and the side
 * bar can jump to a section.
 */
public abstract class BaseQuickAdapter extends HeaderFooterAdapter<SortModel> {

    public BaseQuickAdapter(RecyclerView recyclerView, int layoutResId) {
        super(recyclerView, layoutResId);
    }

    public BaseQuickAdapter(RecyclerView recyclerView, Collection<SortModel> dataList, int layoutResId) {
        super(recyclerView, dataList, layoutResId);
    }

    protected abstract void convert(CommonViewHolder helper, SortModel item, int position);

    @Override
    protected void convert(CommonViewHolder vh, SortModel item, int position, boolean isScrolling) {
        convert(vh, item, position);
    }

    /**
     * The section of a data row: the char code of the first letter of its sort letters.
     */
    public int getSectionForPosition(int position) {
        return mDataList.get(position).getSortLetters().charAt(0);
    }

    /**
     * The first data row of a section (see getSectionForPosition), or -1 when no row has it.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).getSortLetters().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }
}
