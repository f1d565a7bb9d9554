/*
 * Binds each found schedule into an invitation row showing the inviter, subject and formatted
 * start time. The row shows either accept and refuse buttons or a status label, depending on the
 * invitation status ScheduleManager finds for the user. Button taps go to the owning activity
 * through a per-listener debounce. refreshItem lets the activity swap in an updated schedule after
 * a status change.
 */
package com.garsavan.app.ui.schedule.invitelist.search;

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

import java.util.Collection;
import java.util.List;

public class InvitationSearchAdapter extends HeaderFooterAdapter<Schedule> {

    /**
     * Typed as the concrete activity because acceptInvitation and refuseInvitation exist there,
     * not on the contract View.
     */
    private InvitationSearchActivity mActivity;

    public InvitationSearchAdapter(InvitationSearchActivity activity, RecyclerView recyclerView, Collection<Schedule> datas, int layoutId) {
        super(recyclerView, datas, layoutId);

        mActivity = activity;
    }

    @Override
    protected void convert(CommonViewHolder holder, Schedule schedule, int position, boolean isScrolling) {
        TextView acceptInviteTv = (TextView) holder.findView(R.id.invite_person_tv);
        TextView descTv = (TextView) holder.findView(R.id.schedule_content_tv);
        TextView startTimeTv = (TextView) holder.findView(R.id.start_time_tv);
        LinearLayout operateLayout = (LinearLayout) holder.findView(R.id.opreate_layout);
        TextView acceptOpreateTv = (TextView) holder.findView(R.id.accept_tv);
        TextView refuseOpreateTv = (TextView) holder.findView(R.id.refuse_tv);
        TextView statusTv = (TextView) holder.findView(R.id.status_tv);

        String founderName = schedule.founderName;
        acceptInviteTv.setText("来自" + founderName + "的邀请");
        descTv.setText(schedule.subject);

        String startTime = DateUtils.formatDate(schedule.startTime);
        startTimeTv.setText(startTime);

        InvitationStatus invitationStatus = ScheduleManager.getInstance().findMyInvitationStatus(schedule);
        // Both areas are hidden first because rows are recycled. Without this, a reused row could
        // keep the buttons or label of its previous schedule.
        operateLayout.setVisibility(View.GONE);
        statusTv.setVisibility(View.GONE);
        // Status 0 shows the buttons and statuses 1 to 3 show a label. Any other value leaves both
        // areas hidden. A null status also shows the buttons.
        if (invitationStatus != null) {
            switch (invitationStatus.status) {
                case 0:   //等待回复
                    operateLayout.setVisibility(View.VISIBLE);
                    break;
                case 1:    //已接受
                    statusTv.setText("已接受");
                    statusTv.setVisibility(View.VISIBLE);
                    break;
                case 2:    //已拒绝
                    statusTv.setText("已拒绝");
                    statusTv.setVisibility(View.VISIBLE);
                    break;
                case 3:   //已过期
                    statusTv.setText("已过期");
                    statusTv.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            operateLayout.setVisibility(View.VISIBLE);
        }

        // New listeners are made on every bind so each captures this row's scheduleId. This also
        // resets the debounce timer whenever the row is rebound.
        acceptOpreateTv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                mActivity.acceptInvitation(schedule.scheduleId);
            }
        });

        refuseOpreateTv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                mActivity.refuseInvitation(schedule.scheduleId);
            }
        });
    }

    /**
     * Drops clicks that come within MIN_CLICK_DELAY_TIME ms of this listener's last accepted
     * click. If the last accepted click was at t, a click at t+600 is dropped, t+1000 is dropped
     * because the test is strict, and t+1001 passes. The first click always passes, because
     * lastClickTime starts at 0.
     */
    public abstract class NoDoubleClickListener implements View.OnClickListener {
        public static final int MIN_CLICK_DELAY_TIME = 1000;
        private long lastClickTime = 0;

        @Override
        public void onClick(View view) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                onNoDoubleClick(view);
            }
        }

        protected abstract void onNoDoubleClick(View view);
    }

    /**
     * Scans for the first row with the same scheduleId, replaces it in the list and notifies only
     * that position. With no match, or an empty or null list, nothing changes.
     */
    public void refreshItem(Schedule schedule) {
        List<Schedule> data = getDataList();
        if (data != null && data.size() > 0){
            for (int i = 0; i < data.size(); i++) {
                Schedule bean = data.get(i);
                if (schedule.scheduleId == bean.scheduleId){
                    data.set(i, schedule);
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }
}
