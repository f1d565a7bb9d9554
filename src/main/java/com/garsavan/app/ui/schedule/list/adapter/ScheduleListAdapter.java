/*
 * Feeds schedule view models into a RecyclerView and tags each row with an ItemType according to
 * its position. onCreateViewHolder inflates one layout for every type and attaches click and
 * long-click handlers that report the holder's current position to the registered listener.
 * onBindViewHolder passes the model at that position to the holder. refresh swaps the whole list
 * and redraws it. The listener must be set before holders are created, because handlers are
 * attached only at creation.
 */
package com.garsavan.app.ui.schedule.list.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsavan.app.R;
import com.garsavan.app.data.model.viewmodel.ScheduleListViewModel;

import java.util.ArrayList;
import java.util.List;

public class ScheduleListAdapter extends RecyclerView.Adapter<ScheduleViewHolder> {
    private OnItemClickListener mOnItemClickListener;

    /**
     * Never null: the constructor and refresh both substitute an empty list for null. The caller's
     * list is held by reference, so outside changes show up on the next redraw.
     */
    public List<ScheduleListViewModel> mScheduleList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public ScheduleListAdapter(Context context, List<ScheduleListViewModel> list) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);

        if (list == null) {
            mScheduleList = new ArrayList<>();
        } else {
            mScheduleList = list;
        }
    }

    /**
     * Handlers are installed only if a listener was registered when this holder was created; a
     * listener set later leaves existing holders without handlers.
     */
    private void initItemClickListener(final ScheduleViewHolder viewHolder) {
        //点击item
        if (mOnItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens rather than captured at
                    // creation, because a recycled holder shows different rows over time.
                    int pos = viewHolder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(v, pos);
                }
            });
        }

        //长按item
        if (mOnItemClickListener != null) {
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = viewHolder.getLayoutPosition();
                    return mOnItemClickListener.onItemLongClick(v, pos);
                }
            });
        }
    }

    public ScheduleListViewModel getItem(int pos) {
        return mScheduleList.get(pos);
    }

    @Override
    public int getItemCount() {
        return mScheduleList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Index of the last row. With 3 items it is 2, so position 0 is START, 1 is NORMAL and 2
        // is END. With 1 item it is 0 and the row is ATOM. An empty list gives -1, but then no
        // position is asked for.
        int totalItem = mScheduleList.size() - 1;

        if (totalItem == 0) {
            return ItemType.ATOM;
        } else if (position == 0) {
            return ItemType.START;
        } else if (position == totalItem) {
            return ItemType.END;
        } else {
            return ItemType.NORMAL;
        }
    }

    @Override
    public void onBindViewHolder(ScheduleViewHolder holder, int position) {
        holder.bindData(holder, mScheduleList.get(position));
    }

    @Override
    public ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_schedul, parent, false);
        ScheduleViewHolder viewHolder;
        viewHolder = new ScheduleViewHolder(view, viewType, parent.getContext());

        initItemClickListener(viewHolder);
        return viewHolder;
    }

    public void refresh(List<ScheduleListViewModel> scheduleList) {
        if (scheduleList == null) {
            mScheduleList = new ArrayList<>();
        } else {
            mScheduleList = scheduleList;
        }
        // Every row is redrawn, since the new list may differ throughout.
        notifyDataSetChanged();
    }

    //点击事件接口
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);

        public boolean onItemLongClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

}
