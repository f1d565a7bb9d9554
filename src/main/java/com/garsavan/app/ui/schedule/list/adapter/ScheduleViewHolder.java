/*
 * Holds one schedule row's views and fills them from a ScheduleListViewModel. The constructor
 * looks up the child views once. bindData, called on each bind, sets the start time as HH:mm, the
 * subject, the initiator line, completed or pending styling, and the reminder icon. Because
 * holders are recycled, the initiator and reminder branches set visibility both ways, so a
 * previous row's state does not carry over.
 */
package com.garsavan.app.ui.schedule.list.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverel.tools.util.DateUtils;
import com.ralverel.tools.widget.TimeLineView;
import com.garsavan.app.R;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.data.model.remotemodel.ScheduleRemind;
import com.garsavan.app.data.model.viewmodel.ScheduleListViewModel;

public class ScheduleViewHolder extends RecyclerView.ViewHolder {

    private TimeLineView mTimeLineView;
    private TextView mScheduleTimeTv;
    private ImageView mScheduleIconIv;
    private TextView mScheduleNameTv;
    private TextView mScheduleStateTv;
    private ImageView mScheduleRemindIv;
    private TextView mScheduleCreaterTv;

    /**
     * Views are resolved once here so that repeated binding while scrolling does not search the
     * view tree again.
     */
    public ScheduleViewHolder(View itemView, int viewType, Context context) {
        super(itemView);

        mTimeLineView = (TimeLineView) itemView.findViewById(R.id.time_line_view);
        mScheduleTimeTv = (TextView) itemView.findViewById(R.id.schedule_time_tv);
        mScheduleIconIv = (ImageView) itemView.findViewById(R.id.schedule_icon_iv);
        mScheduleNameTv = (TextView) itemView.findViewById(R.id.schedule_name_tv);
        mScheduleStateTv = (TextView) itemView.findViewById(R.id.schedule_state_tv);
        mScheduleRemindIv = (ImageView) itemView.findViewById(R.id.schedule_remind_iv);
        mScheduleCreaterTv = (TextView) itemView.findViewById(R.id.schedule_creater_tv);
    }


    /**
     * Finished rows get the completed marker and disabled time, icon, name and initiator views.
     * The pending branch turns them back on and clears the status text, so a recycled view does
     * not keep the finished look.
     */
    private void setItemViewStatus(ScheduleViewHolder holder, boolean isFinished) {
        if (isFinished) {
            //已完成状态显示
            holder.mTimeLineView.setMarkerDrawable(R.drawable.ic_schedule_completed);
            holder.mScheduleTimeTv.setEnabled(false);
            holder.mScheduleIconIv.setEnabled(false);
            holder.mScheduleNameTv.setEnabled(false);
            holder.mScheduleCreaterTv.setEnabled(false);

            holder.mScheduleStateTv.setText("已完成");
        } else {
            //未完成状态显示
            holder.mTimeLineView.setMarkerDrawable(R.drawable.ic_schedule_clock_normal);
            holder.mScheduleTimeTv.setEnabled(true);
            holder.mScheduleIconIv.setEnabled(true);
            holder.mScheduleNameTv.setEnabled(true);
            holder.mScheduleCreaterTv.setEnabled(true);

            holder.mScheduleStateTv.setText("");
        }
    }

    public void bindData(ScheduleViewHolder holder, ScheduleListViewModel bean) {
        // A null model leaves every view as it was from the previous bind.
        if (bean != null) {
            holder.mScheduleTimeTv.setText(DateUtils.formatDate(bean.startTime, "HH:mm"));
            holder.mScheduleNameTv.setText(bean.subject);

            // The initiator line is hidden when the current user created the schedule; otherwise
            // it shows the founder's name.
            if (bean.founderId == AppSettings.getUserInfo().id) {
                mScheduleCreaterTv.setVisibility(View.GONE);
            } else {
                mScheduleCreaterTv.setVisibility(View.VISIBLE);
                mScheduleCreaterTv.setText("发起人: " + bean.founderName);
            }

            // Only codes 1000 and 1001 change the styling; any other status keeps whatever the
            // recycled view last showed.
            switch (bean.status) {
                case 1000:
                    //未完成
                    setItemViewStatus(holder, false);
                    break;
                case 1001:
                    //已完成
                    setItemViewStatus(holder, true);
                    break;
                default:
                    break;
            }

            ScheduleRemind scheduleRemind = bean.remind;
            // The bell appears only when a reminder object exists and its isRemind reports true.
            if (scheduleRemind != null && scheduleRemind.isRemind()) {
                mScheduleRemindIv.setVisibility(View.VISIBLE);
            } else {
                mScheduleRemindIv.setVisibility(View.GONE);
            }
        }
    }
}
