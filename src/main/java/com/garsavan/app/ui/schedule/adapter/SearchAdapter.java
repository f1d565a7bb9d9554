/*
 * Binds search results, each a CollectionBoxViewModel, to rows showing the subject, the start time
 * formatted by TimeUtil.friendlyTime, and a clock icon when isRemind is set.
 */
package com.garsavan.app.ui.schedule.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverel.tools.recycler.adapter.CommonViewHolder;
import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.ralverel.tools.util.TimeUtil;
import com.garsavan.app.R;
import com.garsavan.app.data.model.viewmodel.CollectionBoxListViewModel;

import java.util.Collection;

/**
 * description:搜索结果适配器
 */
public class SearchAdapter extends HeaderFooterAdapter<CollectionBoxListViewModel.CollectionBoxViewModel> {

    /**
     * The layout id must contain subject_tv, start_time_tv and clock_iv, since convert looks up
     * all three.
     */
    public SearchAdapter(RecyclerView recyclerView, Collection<CollectionBoxListViewModel.CollectionBoxViewModel> dataList, int layoutId) {
        super(recyclerView, dataList, layoutId);
    }

    /**
     * A null model leaves the row's views as they were. The clock icon is set in both branches so
     * that a recycled row does not keep a stale icon.
     */
    @Override
    protected void convert(CommonViewHolder holder, CollectionBoxListViewModel.CollectionBoxViewModel model, int position, boolean isScrolling) {
        if (model != null) {
            TextView subjectTv = (TextView) holder.findView(R.id.subject_tv);
            TextView startTimeTv = (TextView) holder.findView(R.id.start_time_tv);
            ImageView clockIv = (ImageView) holder.findView(R.id.clock_iv);

            subjectTv.setText(model.subject);
            startTimeTv.setText(TimeUtil.friendlyTime(model.startTime));
            if (model.isRemind) {
                clockIv.setVisibility(View.VISIBLE);
            } else {
                clockIv.setVisibility(View.GONE);
            }
        }
    }
}
