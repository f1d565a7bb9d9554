/*
 * Binds each invited schedule to a list row showing the sender's name, subject and start time,
 * followed by either accept/refuse controls or a status label. Which of these the row shows
 * depends on ScheduleManager's lookup of the current user's invitation status. Clicks on the
 * controls pass the schedule id to the owning InvitationListActivity, which carries out the
 * action. That activity can later call refreshItem with an updated Schedule so that only its row
 * is redrawn.
 */
package com.garsavan.app.ui.schedule.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralverel.tools.recycler.adapter.CommonViewHolder;
import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.ralverel.tools.util.DateUtils;
import com.garsavan.app.R;
import com.garsavan.app.data.model.remotemodel.InvitationStatus;
import com.garsavan.app.data.model.remotemodel.Schedule;
import com.garsavan.app.manager.ScheduleManager;
import com.garsavan.app.ui.schedule.invitelist.InvitationListActivity;

import java.util.Collection;
import java.util.List;

public class InvitationListAdapter extends HeaderFooterAdapter<Schedule> {

    private InvitationListActivity mActivity;

    public InvitationListAdapter(InvitationListActivity activity, RecyclerView recyclerView, Collection<Schedule> dataList, int layoutId) {
        super(recyclerView, dataList, layoutId);
        mActivity = activity;
    }

    /**
     * Runs for each bound row. The layout id given to the constructor must contain all seven view
     * ids looked up here.
     */
    @Override
    protected void convert(CommonViewHolder holder, final Schedule schedule, int position, boolean isScrolling) {
        TextView invitePersonTv = (TextView) holder.findView(R.id.invite_person_tv);
        TextView scheduleContentTv = (TextView) holder.findView(R.id.schedule_content_tv);
        TextView startTimeTv = (TextView) holder.findView(R.id.start_time_tv);
        LinearLayout opreateLayout = (LinearLayout) holder.findView(R.id.opreate_layout);
        TextView acceptTv = (TextView) holder.findView(R.id.accept_tv);
        TextView refuseTv = (TextView) holder.findView(R.id.refuse_tv);
        TextView statusTv = (TextView) holder.findView(R.id.status_tv);

        String invitePerson = "来自" + schedule.founderName + "的邀请";
        invitePersonTv.setText(invitePerson);
        scheduleContentTv.setText(schedule.subject);
        startTimeTv.setText(DateUtils.formatTime(schedule.startTime));

        InvitationStatus invitationStatus = ScheduleManager.getInstance().findMyInvitationStatus(schedule);
        // Both views are hidden first because holders are reused across rows. Without this reset,
        // a row would keep the controls or label from the schedule it showed before.
        opreateLayout.setVisibility(View.GONE);
        statusTv.setVisibility(View.GONE);
        // A null status shows the controls, just as status 0 does. Statuses 1 to 3 each show a
        // fixed text in statusTv, and any other value leaves both views hidden.
        if (invitationStatus != null) {
            switch (invitationStatus.status) {
                case 0:
                    opreateLayout.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    statusTv.setText("已接受");
                    statusTv.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    statusTv.setText("已拒绝");
                    statusTv.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    statusTv.setText("已过期");
                    statusTv.setVisibility(View.VISIBLE);
                    break;
            }
        }else {
            opreateLayout.setVisibility(View.VISIBLE);
        }

        // New listeners are created on every bind, so the double-click timing starts afresh
        // whenever a row is rebound.
        acceptTv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mActivity.acceptInvitation(schedule.scheduleId);
            }
        });
        refuseTv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mActivity.refuseInvitation(schedule.scheduleId);
            }
        });
    }

    /**
     * 刷新item
     */
    public void refreshItem(Schedule schedule) {
        // Matches by scheduleId, replaces only the first match and notifies just that index. An
        // empty list, or an id with no match, changes nothing.
        List<Schedule> list = getDataList();
        if (list == null || list.size() <= 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (schedule.scheduleId == list.get(i).scheduleId) {
                list.set(i, schedule);
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Drops clicks that arrive within MIN_CLICK_DELAY_TIME ms of the last accepted click. Example:
     * after a click accepted at 5000, a click at 5800 is ignored (800 is not over 1000) and one at
     * 6001 runs. A click exactly 1000 ms later is also ignored because the test is strict.
     */
    public abstract class NoDoubleClickListener implements View.OnClickListener {

        public static final int MIN_CLICK_DELAY_TIME = 1000;
        /**
         * Starting at zero lets the first click through, since the current epoch time in ms is far
         * above the delay.
         */
        private long lastClickTime = 0;

        protected abstract void onNoDoubleClick(View view);

        @Override
        public void onClick(View v) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                onNoDoubleClick(v);
            }
        }
    }
}
