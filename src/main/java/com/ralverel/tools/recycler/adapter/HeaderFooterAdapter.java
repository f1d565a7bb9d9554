/*
 * An adapter that shows an optional single header at adapter position 0, then the data rows, then
 * an optional single footer at the last position. Data rows are inflated from mLayoutResId and
 * bound by the subclass's convert. Adapter and data positions differ by getHeaderCount. A scroll
 * listener on the RecyclerView tracks isScrolling, passes it to convert, and rebinds everything
 * once scrolling stops.
 */
package com.ralverel.tools.recycler.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView适配器通用基类
 */

public abstract class HeaderFooterAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {
    /**
     * These view types are returned by getItemViewType; the header and footer each wrap one stored
     * View.
     */
    public static final int TYPE_HEADER = 0; //说明是带有Header的
    public static final int TYPE_FOOTER = 1; //说明是带有Footer的
    public static final int TYPE_NORMAL = 2; //说明是不带有header和footer的
    // 数据列表
    protected List<T> mDataList;
    protected Context mContext;
    protected View mHeaderView;
    protected View mFooterView;
    protected boolean isScrolling;
    private OnItemClickListener mOnItemClickListener = null;
    // 列表项布局
    protected int mLayoutResId;

    public HeaderFooterAdapter(RecyclerView recyclerView, int layoutResId) {
        this(recyclerView, null, layoutResId);
    }

    @SuppressWarnings("unchecked")
    public HeaderFooterAdapter(RecyclerView recyclerView, Collection<T> dataList, int layoutResId) {
        mContext = recyclerView.getContext();
        // A null collection becomes an empty list. A List is used directly, so later changes the
        // caller makes to it are visible here. Any other collection is copied into an ArrayList.
        if (dataList == null) {
            mDataList = new ArrayList<>();
        } else if (dataList instanceof List) {
            mDataList = (List<T>) dataList;
        } else {
            mDataList = new ArrayList<>(dataList);
        }
        mLayoutResId = layoutResId;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is RecyclerView.SCROLL_STATE_IDLE. When scrolling stops, the full
                // refresh rebinds rows that were bound with isScrolling true, this time with
                // false.
                isScrolling = newState != 0;
                if (!isScrolling) {
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 绑定列表项数据
     */
    protected abstract void convert(CommonViewHolder vh, T item, int position, boolean isScrolling);

    private void initItemClickListener(final CommonViewHolder holder) {

        // Listeners are attached only when a row holder is created, so a listener set later
        // reaches only rows created after it. The reported position is the data index: with a
        // header, layout position 3 reports 2.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(v, holder.getLayoutPosition() - getHeaderCount());
                }
            });
        }

        if (mOnItemClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return mOnItemClickListener.onItemLongClick(v, holder.getLayoutPosition() - getHeaderCount());
                }
            });
        }

    }

    private boolean isHasFooter() {
        return mFooterView != null;
    }

    private boolean isHasHeader() {
        return mHeaderView != null;
    }

    public void addFooterView(View headView) {
        this.mFooterView = headView;
        // getItemCount already includes the new footer here, so the inserted position is the
        // footer's final slot.
        notifyItemInserted(getItemCount() - 1);//最后一条改变的是footer
    }

    public void addHeaderView(View headView) {
        this.mHeaderView = headView;
        notifyItemInserted(0);//第一条改变的是header
    }

    public HeaderFooterAdapter<T> addItem(T item) {
        if (mDataList != null) {
            mDataList.add(item);
            // The new item's data index is size − 1, shifted by one when a header is present.
            notifyItemInserted(mDataList.size() - 1 + getHeaderCount());
        }
        return this;
    }

    public List<T> getDataList() {
        return mDataList;
    }

    public int getFooterCount() {
        return isHasFooter() ? 1 : 0;
    }

    public int getHeaderCount() {
        return isHasHeader() ? 1 : 0;
    }

    /**
     * The position is a data index, not an adapter position.
     */
    public T getItem(int position) {
        if (mDataList == null) {
            return null;
        } else {
            return mDataList.get(position);
        }
    }


    @Override
    public int getItemCount() {
        return mDataList.size() + getHeaderCount() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        int type = TYPE_NORMAL;
        // For example, with a header, a footer and 3 items the count is 5: position 0 is the
        // header, position 4 is the footer and positions 1–3 are normal rows.
        if (isHasHeader() || isHasFooter()) {
            if (isHasHeader() && position == 0) {
                type = TYPE_HEADER;
            } else if (isHasFooter() && (position == getItemCount() - 1)) {
                type = TYPE_FOOTER;
            }
        }
        return type;
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        // Only data rows are bound; header and footer views are shown as they were supplied.
        switch (holder.getItemViewType()) {
            case TYPE_NORMAL:
                // The holder's layout position minus the header count gives the index into
                // mDataList.
                final int dataPosition = holder.getLayoutPosition() - getHeaderCount();
                convert(holder, mDataList.get(dataPosition), dataPosition, isScrolling);
                break;
        }
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CommonViewHolder holder = null;
        switch (viewType) {
            case TYPE_HEADER:
                holder = new CommonViewHolder(mContext, mHeaderView);
                break;
            case TYPE_FOOTER:
                holder = new CommonViewHolder(mContext, mFooterView);
                break;
            case TYPE_NORMAL:
                View view = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
                holder = new CommonViewHolder(mContext, view);
                initItemClickListener(holder);
                break;
        }
        return holder;
    }

    @SuppressWarnings("unchecked")
    public HeaderFooterAdapter<T> refresh(Collection<T> dataList) {
        if (dataList == null) {
            mDataList = new ArrayList<>();
        } else if (dataList instanceof List) {
            mDataList = (List<T>) dataList;
        } else {
            mDataList = new ArrayList<>(dataList);
        }
        notifyDataSetChanged();
        return this;
    }

    public HeaderFooterAdapter<T> removeItem(int position) {
        if (mDataList != null) {
            // The position is a data index, and the notification shifts it by the header count.
            mDataList.remove(position);
            notifyItemRemoved(position + getHeaderCount());
        }

        return this;
    }

    public HeaderFooterAdapter<T> removeItem(T object) {
        if (mDataList != null) {
            // Removes the first element equal to the object and refreshes every row, because its
            // index is not known; the refresh happens even when nothing matched.
            mDataList.remove(object);
            notifyDataSetChanged();
        }
        return this;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Both callbacks receive data indices, with the header already subtracted. Returning true from
     * onItemLongClick consumes the long press.
     */
    public interface OnItemClickListener {
        /**
         * 当ＲecyclerView某个条目被点击的时候
         *
         * @param position Item　的位置
         */
        void onItemClick(View view, int position);

        /**
         * 当ＲecyclerView某个条目被长按的时候
         *
         * @param position Item的位置
         * @return true:消耗了事件　false:未消耗事件
         */
        boolean onItemLongClick(View view, int position);
    }

}
