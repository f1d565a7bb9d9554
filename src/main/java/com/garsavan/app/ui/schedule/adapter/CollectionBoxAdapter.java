/*
 * Shows collection-box schedules in a RecyclerView with an optional "completed" divider row and an
 * optional footer. Rows are laid out as schedules before the divider, the divider at the index
 * equal to the incomplete count, the remaining schedules, then the footer last. The flags
 * isHasCompletedHint and isHasFooterView drive getItemCount and getItemViewType, and the add and
 * remove methods flip them before notifying the exact row. Tapping a row's check icon asks
 * ScheduleRepository to close or reopen that schedule and, when the server confirms the new
 * status, tells the activity.
 */
package com.garsavan.app.ui.schedule.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverel.tools.recycler.adapter.CommonViewHolder;
import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.TimeUtil;
import com.garsavan.app.R;
import com.garsavan.app.data.model.remotemodel.ScheduleStatusData;
import com.garsavan.app.data.model.viewmodel.CollectionBoxListViewModel;
import com.garsavan.app.data.repository.ScheduleRepository;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.ui.schedule.collectionbox.CollectionBoxActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 收集箱Adapter
 */
public class CollectionBoxAdapter extends RecyclerView.Adapter<CommonViewHolder> {

    private Context mContext;
    private OnItemClickListener mOnItemClickedListener;
    private View mFooterView;

    /**
     * All schedules bound to rows; the incomplete list is only consulted for its size, which
     * places the divider.
     */
    private List<CollectionBoxListViewModel.CollectionBoxViewModel> mSchedules;
    private List<CollectionBoxListViewModel.CollectionBoxViewModel> mSchedulesUnComplete;

    /**
     * View types returned by getItemViewType.
     */
    private final int TYPE_NORMAL_SCHEDULE = 0;
    private final int TYPE_COMPLETED_SCHEDULE_HINT = 1;
    private final int TYPE_FOOTER_VIEW = 2;

    private CollectionBoxActivity mActivity;
    /**
     * Public flags read by the position maths; change them through the add and remove methods so
     * notifications stay in step.
     */
    public boolean isHasFooterView;
    public boolean isHasCompletedHint;

    public CollectionBoxAdapter(List<CollectionBoxListViewModel.CollectionBoxViewModel> schedules,
                                List<CollectionBoxListViewModel.CollectionBoxViewModel> schedulesUnComplete, Context context, CollectionBoxActivity activity) {
        // Stores the lists by reference, so later changes by the caller appear after the next
        // notify.
        mSchedules = schedules;
        mSchedulesUnComplete = schedulesUnComplete;
        mContext = context;
        mActivity = activity;
    }

    /**
     * 主要布局ItemViewClick
     */
    private void initItemClickListener(final RecyclerView.ViewHolder viewHolder) {
        // Listeners attach only if one is set when the holder is created; holders made earlier
        // keep no listener.
        if (mOnItemClickedListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition counts the divider row, so positions after it are one more
                    // than the mSchedules index.
                    mOnItemClickedListener.onItemClick(v, viewHolder.getLayoutPosition());
                }
            });
        }

        if (mOnItemClickedListener != null) {
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return mOnItemClickedListener.onItemLongClick(v, viewHolder.getLayoutPosition());
                }
            });
        }
    }

    public void setOnItemClickedListener(OnItemClickListener listener) {
        this.mOnItemClickedListener = listener;
    }


    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unknown view type returns null.
        CommonViewHolder holder = null;
        switch (viewType) {
            case TYPE_NORMAL_SCHEDULE:
                holder = new CommonViewHolder(mContext, LayoutInflater.from(mContext).inflate(R.layout.item_collection_box, parent, false));
                initItemClickListener(holder);
                break;
            case TYPE_COMPLETED_SCHEDULE_HINT:
                holder = new CommonViewHolder(mContext, LayoutInflater.from(mContext).inflate(R.layout.item_blue_banner_layout, parent, false));
                break;
            case TYPE_FOOTER_VIEW:
                // The footer view comes from addFooter, which must run before the footer type is
                // requested.
                holder = new CommonViewHolder(mContext, mFooterView);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        final CollectionBoxListViewModel.CollectionBoxViewModel schedule;
        ImageView cbIv;
        TextView startTimeTv;
        TextView subjectTv;
        ImageView clockIv;

        switch (holder.getItemViewType()) {
            case TYPE_NORMAL_SCHEDULE:
                // Example with 3 incomplete schedules and the divider: positions 0–2 read
                // mSchedules 0–2, position 3 is the divider, position 4 reads index 3.
                if (isHasCompletedHint) {
                    if (mSchedulesUnComplete != null && position < mSchedulesUnComplete.size()) {
                        schedule = mSchedules.get(position);
                    } else {
                        schedule = mSchedules.get(position - 1);

                    }
                } else {
                    schedule = mSchedules.get(position);
                }

                cbIv = (ImageView) holder.findView(R.id.cb_iv);
                // Tag holds the adapter position, divider included.
                cbIv.setTag(position);
                startTimeTv = (TextView) holder.findView(R.id.start_time_tv);
                subjectTv = (TextView) holder.findView(R.id.subject_tv);
                clockIv = (ImageView) holder.findView(R.id.clock_iv);

                startTimeTv.setText(TimeUtil.friendlyTime(schedule.startTime));
                subjectTv.setText(schedule.subject);

                if (schedule.isRemind) {
                    clockIv.setVisibility(View.VISIBLE);
                } else {
                    clockIv.setVisibility(View.GONE);
                }

                //日程已完成
                if (schedule.status == 1001) {
                    startTimeTv.setTextColor(mContext.getResources().getColor(R.color.text_grey_sub));
                    subjectTv.setTextColor(mContext.getResources().getColor(R.color.text_grey_sub));
                    cbIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_schedule_completed));
                } else {
                    startTimeTv.setTextColor(mContext.getResources().getColor(R.color.primary_text));
                    subjectTv.setTextColor(mContext.getResources().getColor(R.color.primary_text));
                    cbIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_schedule_uncomplete));
                }

                // The schedule is captured when the row binds; status is read at click time, and
                // any status besides 1000 or 1001 does nothing.
                cbIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //1000 未完成   1001 已完成
                        if (schedule.status == 1000) {
                            //关闭日程
                            ScheduleRepository.getInstance().closeSchedule(schedule.scheduleId)
                                    .compose(RxSchedulers.<ScheduleStatusData>applySchedulers())
                                    .subscribe(new BaseSubscriber<ScheduleStatusData>() {
                                        @Override
                                        protected void _onError(String message) {
                                            Logger.error("日程id：" + schedule.scheduleId + "  改变日程状态失败:" + message);
                                        }

                                        @Override
                                        protected void _onNext(ScheduleStatusData data) {
                                            // The activity is notified only when the server
                                            // reports the opposite status; errors are only logged.
                                            if (data != null && data.status == 1001) {
                                                mActivity.ModifyScheduleStatus(schedule);
                                            }
                                        }
                                    });
                        } else if (schedule.status == 1001) {
                            //打开日程
                            ScheduleRepository.getInstance().openSchedule(schedule.scheduleId)
                                    .compose(RxSchedulers.<ScheduleStatusData>applySchedulers())
                                    .subscribe(new BaseSubscriber<ScheduleStatusData>() {
                                        @Override
                                        protected void _onError(String message) {
                                            Logger.error("日程id：" + schedule.scheduleId + "  改变日程状态失败:" + message);
                                        }

                                        @Override
                                        protected void _onNext(ScheduleStatusData data) {
                                            // Reopen succeeds only when the server reports 1000.
                                            if (data != null && data.status == 1000) {
                                                mActivity.ModifyScheduleStatus(schedule);
                                            }
                                        }
                                    });
                        }
                    }
                });
                break;
            case TYPE_COMPLETED_SCHEDULE_HINT:
                TextView hintLayout = (TextView) holder.findView(R.id.banner_title_tv);
                // Divider text is fixed; this row has no click handling.
                hintLayout.setText("已完成");
                break;
            case TYPE_FOOTER_VIEW:
                break;

            default:
                break;
        }
    }

    /**
     * 添加FooterView
     */
    public void addFooter(View footerView) {
        // Footer is the last row: with 5 schedules and the divider it is inserted at 6, otherwise
        // at 5.
        mFooterView = footerView;
        isHasFooterView = true;

        if (mSchedules != null) {
            if (isHasCompletedHint) {
                notifyItemInserted(mSchedules.size() + 1);
            } else {
                notifyItemInserted(mSchedules.size());
            }
        }
    }

    /**
     * 移除Footer
     */
    public void removeFooter() {
        if (isHasFooterView) {
            isHasFooterView = false;
            if (mSchedules != null) {
                // Uses the same index as addFooter, so removal must happen before the divider flag
                // changes.
                notifyItemRemoved(isHasCompletedHint ? mSchedules.size() + 1 : mSchedules.size());
            }
        }
    }

    /**
     * 已完成的日程之上添加分割线
     */
    public void addHint() {
        // Divider goes at the incomplete count, or at 0 when there are none, matching
        // getItemViewType.
        isHasCompletedHint = true;
        if (mSchedulesUnComplete != null && mSchedulesUnComplete.size() != 0) {
            notifyItemInserted(mSchedulesUnComplete.size());
        } else {
            notifyItemInserted(0);
        }
    }

    /**
     * 已完成的日程之上移除分割线
     */
    public void removeHint() {
        if (isHasCompletedHint) {
            isHasCompletedHint = false;
            if (mSchedulesUnComplete != null && mSchedulesUnComplete.size() != 0) {
                notifyItemRemoved(mSchedulesUnComplete.size());
            } else {
                notifyItemRemoved(0);
            }
        }
    }

    @Override
    public int getItemCount() {
        // mSchedules must not be null here; refresh replaces null with an empty list.
        int normalItemCount = mSchedules.size();
        int headerItemCount = (isHasCompletedHint) ? 1 : 0;
        int footerItemCount = (isHasFooterView) ? 1 : 0;

        return normalItemCount + headerItemCount + footerItemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Divider is checked first; footer index depends on whether the divider is present.
        if (isHasCompletedHint && position == mSchedulesUnComplete.size()) {
            return TYPE_COMPLETED_SCHEDULE_HINT;
        } else if (isHasFooterView && isHasCompletedHint && position == mSchedules.size() + 1) {
            return TYPE_FOOTER_VIEW;
        } else if (isHasFooterView && !isHasCompletedHint && position == mSchedules.size()) {
            return TYPE_FOOTER_VIEW;
        } else {
            return TYPE_NORMAL_SCHEDULE;
        }
    }

    /**
     * 刷新收集箱列表
     */
    public void refresh(List<CollectionBoxListViewModel.CollectionBoxViewModel> schedules) {
        if (schedules == null) {
            // Null becomes an empty list so getItemCount does not fail.
            mSchedules = new ArrayList<>();
        } else {
            mSchedules = schedules;
        }

        // Only mSchedules is replaced; the incomplete list that places the divider stays as
        // before.
        notifyDataSetChanged();
    }


    /**
     * Positions passed here are adapter positions, counting the divider row.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        boolean onItemLongClick(View view, int position);
    }
}
