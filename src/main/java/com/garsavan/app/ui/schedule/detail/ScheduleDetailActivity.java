/*
 * Shows one schedule loaded by id and lets the user act on it according to how the screen was
 * opened. The start method passes the id and entry type; initView reads them and binds the views,
 * initData fetches the detail model on an IO thread into mSchedule, and showSchedule draws every
 * field from mSchedule. Accept and refuse send an invitation status, and the complete button
 * toggles the schedule between 1000 and 1001. Each success replaces or changes mSchedule, redraws
 * it and posts refresh events on RxBus for the list screens. Every subscription is added to
 * mRxManager, which is cleared in onDestroy.
 */
package com.garsavan.app.ui.schedule.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralverel.tools.util.DateUtils;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.model.ScheduleRemindPeriod;
import com.garsavan.app.data.model.remotemodel.InvitationStatus;
import com.garsavan.app.data.model.remotemodel.Schedule;
import com.garsavan.app.data.model.remotemodel.ScheduleStatusData;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.ScheduleDetailViewModel;
import com.garsavan.app.event.RxBus;
import com.garsavan.app.manager.ScheduleDetailManager;
import com.garsavan.app.manager.ScheduleManager;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 日程详情：内容、时间、发起人、参与人、提醒、重复；普通日程可标记完成/未完成，邀请中的日程可接受/拒绝
 */
public class ScheduleDetailActivity extends BaseActivity {
    public static final int TYPE_NORMAL = 0;//普通入口
    public static final int TYPE_INVITATION = 1;//从邀请列表进入

    private long mScheduleId;
    private int mType;
    private ScheduleDetailViewModel mSchedule;

    private TextView mSubjectTv, mTimeTv, mFounderTv, mMembersTv, mRemindTv, mRepeatTv, mStatusTv, mCompleteTv;
    private View mOperateLayout;

    /**
     * @param type 0：普通；1：来自邀请列表
     */
    public static void startScheduleDetailActivity(Context context, long scheduleId, int type) {
        Intent intent = new Intent(context, ScheduleDetailActivity.class);
        intent.putExtra("schedule_id", scheduleId);
        intent.putExtra("type", type);
        // Starting an activity from a context that is not an activity, such as an application
        // context, needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_schedule_detail;
    }

    @Override
    protected void initView() {
        // A missing id reads as 0, and a missing type falls back to the normal entry.
        mScheduleId = getIntent().getLongExtra("schedule_id", 0);
        mType = getIntent().getIntExtra("type", TYPE_NORMAL);
        ((TextView) findViewById(R.id.title_name_tv)).setText("日程详情");
        mSubjectTv = (TextView) findViewById(R.id.subject_tv);
        mTimeTv = (TextView) findViewById(R.id.time_tv);
        mFounderTv = (TextView) findViewById(R.id.founder_tv);
        mMembersTv = (TextView) findViewById(R.id.members_tv);
        mRemindTv = (TextView) findViewById(R.id.remind_tv);
        mRepeatTv = (TextView) findViewById(R.id.repeat_tv);
        mStatusTv = (TextView) findViewById(R.id.status_tv);
        mCompleteTv = (TextView) findViewById(R.id.complete_tv);
        mOperateLayout = findViewById(R.id.opreate_layout);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // All four clickable views send their clicks to onClick below, which switches on the view
        // id.
        findViewById(R.id.title_back_btn).setOnClickListener(this);
        findViewById(R.id.accept_tv).setOnClickListener(this);
        findViewById(R.id.refuse_tv).setOnClickListener(this);
        mCompleteTv.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // A null result is ignored and the views keep their layout text; an error only shows a
        // toast, leaving mSchedule null so the complete button does nothing.
        mRxManager.add(ScheduleDetailManager.getInstance().queryScheduleDetail(mScheduleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ScheduleDetailViewModel>() {
                    @Override
                    public void call(ScheduleDetailViewModel viewModel) {
                        if (viewModel != null) {
                            mSchedule = viewModel;
                            showSchedule();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ToastUtil.showToast(mContext, "获取日程详情失败");
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the subscriptions added to mRxManager by this screen.
        mRxManager.clear();
    }

    private void showSchedule() {
        mSubjectTv.setText(mSchedule.subject);
        // The end time is appended only when positive; with endTime 0 only the start time is
        // shown.
        mTimeTv.setText(DateUtils.formatTime(mSchedule.startTime)
                + (mSchedule.endTime > 0 ? " - " + DateUtils.formatTime(mSchedule.endTime) : ""));
        mFounderTv.setText(mSchedule.founderName);
        // User names come first, then mail addresses, each followed by "、"; e.g. users A, B and
        // one mail m give "A、B、m、" before the trim below. Both lists may be null.
        StringBuilder members = new StringBuilder();
        if (mSchedule.members != null) {
            for (UserEntity member : mSchedule.members) {
                members.append(member.name).append("、");
            }
        }
        if (mSchedule.mailMembers != null) {
            for (String mail : mSchedule.mailMembers) {
                members.append(mail).append("、");
            }
        }
        // Drops the last separator; with no members at all the text stays empty.
        if (members.length() > 0) {
            members.deleteCharAt(members.length() - 1);
        }
        mMembersTv.setText(members.toString());
        // Only the first remind time is shown, and a missing remind, missing list or empty list
        // counts as NEVER.
        long remind = mSchedule.remind == null || mSchedule.remind.remindTime == null || mSchedule.remind.remindTime.isEmpty()
                ? ScheduleRemindPeriod.NEVER : mSchedule.remind.remindTime.get(0);
        // A value among the known period ids shows its string resource; any other value is shown
        // as a number of minutes ahead, e.g. 45 becomes "提前45分钟".
        mRemindTv.setText(ScheduleRemindPeriod.getPeriodIdList().contains(remind)
                ? getString(ScheduleRemindPeriod.getPeriodResId(remind)) : "提前" + remind + "分钟");
        mRepeatTv.setText(ScheduleManager.getInstance().formatRepeat(mContext, mSchedule.repeat));

        // The view model is turned back into a Schedule so the current user's invitation entry can
        // be looked up; null means none was found.
        InvitationStatus myStatus = ScheduleManager.getInstance().findMyInvitationStatus(ScheduleDetailManager.getInstance().toSchedule(mSchedule));
        // Accept and refuse show only when opened from the invitation list and the user's status
        // is unset or 0; after an accept returns status 1 the same check hides them.
        boolean pending = mType == TYPE_INVITATION && (myStatus == null || myStatus.status == 0);
        mOperateLayout.setVisibility(pending ? View.VISIBLE : View.GONE);
        mCompleteTv.setVisibility(mType == TYPE_NORMAL ? View.VISIBLE : View.GONE);
        if (mType == TYPE_INVITATION) {
            // Status 0 to 3 index these texts, a missing entry counts as 0, and any value outside
            // 0 to 3 shows an empty status.
            String[] statusTexts = {"待处理", "已接受", "已拒绝", "已过期"};
            int status = myStatus == null ? 0 : myStatus.status;
            mStatusTv.setText(status >= 0 && status < statusTexts.length ? statusTexts[status] : "");
        } else {
            // Only 1001 counts as completed; any other value, not just 1000, reads as not
            // completed, and the button offers the opposite action.
            mStatusTv.setText(mSchedule.status == 1001 ? "已完成" : "未完成");
            mCompleteTv.setText(mSchedule.status == 1001 ? "标记为未完成" : "标记为完成");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.accept_tv:
                updateInvitationStatus(1);
                break;
            case R.id.refuse_tv:
                updateInvitationStatus(2);
                break;
            case R.id.complete_tv:
                updateScheduleStatus();
                break;
        }
    }

    /**
     * 接受(1)或拒绝(2)邀请
     */
    private void updateInvitationStatus(final int status) {
        mRxManager.add(ScheduleManager.getInstance().updateInvitationStatus(mScheduleId, status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Schedule>() {
                    @Override
                    public void call(Schedule schedule) {
                        // Only an accepted invitation schedules an alarm, using the schedule the
                        // server returned.
                        if (status == 1) {
                            ScheduleManager.getInstance().scheduleAlarm(mContext, schedule);
                        }
                        // mSchedule is replaced by the returned schedule, so the redraw shows the
                        // new invitation status; mType stays the same, so an accept makes the
                        // status read "已接受" and hides the buttons.
                        mSchedule = ScheduleDetailManager.getInstance().toScheduleDetailViewModel(schedule);
                        showSchedule();
                        // Both the invitation list and the schedule list are told to reload.
                        RxBus.getInstance().post("event_refresh_schedule_invitation_list", true);
                        RxBus.getInstance().post("event_refresh_schedule_list", true);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ToastUtil.showToast(mContext, "操作失败");
                    }
                }));
    }

    /**
     * 完成(1001)/未完成(1000)切换
     */
    private void updateScheduleStatus() {
        // Clicks before the detail has loaded are ignored.
        if (mSchedule == null) {
            return;
        }
        // A completed schedule (1001) is reopened; any other status goes to closeSchedule.
        Observable<ScheduleStatusData> observable = mSchedule.status == 1001
                ? ScheduleManager.getInstance().openSchedule(mScheduleId)
                : ScheduleManager.getInstance().closeSchedule(mScheduleId);
        mRxManager.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ScheduleStatusData>() {
                    @Override
                    public void call(ScheduleStatusData data) {
                        // The new status is flipped locally rather than read from the response:
                        // 1001 becomes 1000, any other value becomes 1001, and the redraw then
                        // updates the label and button text.
                        mSchedule.status = mSchedule.status == 1001 ? 1000 : 1001;
                        showSchedule();
                        // The collection box list and the schedule list are told to reload.
                        RxBus.getInstance().post("event_refresh_collection_box_list", true);
                        RxBus.getInstance().post("event_refresh_schedule_list", true);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ToastUtil.showToast(mContext, "修改日程状态失败");
                    }
                }));
    }
}
