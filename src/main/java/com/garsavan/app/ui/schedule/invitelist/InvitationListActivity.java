/*
 * Shows a paged list of invitation schedules in a RecyclerView and exposes accept and refuse
 * actions for them. Pages are requested through the presenter with a cursor. A cursor of 0 asks
 * for the first page, and the cursor returned with each page is kept in mNextScheduleId and reused
 * by the footer's load-more click. Swipe-to-refresh and the presenter's bus event both restart
 * from cursor 0, so the next non-empty response replaces the list instead of extending it. When a
 * status change succeeds, the row is redrawn and other schedule screens are told to reload.
 */
package com.garsavan.app.ui.schedule.invitelist;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.ralverel.tools.util.ComparatorFactory;
import com.ralverel.tools.util.ToastUtil;
import com.ralverel.tools.widget.emptyview.EmptyViews;
import com.garsavan.app.R;
import com.garsavan.app.event.RxBus;
import com.garsavan.app.manager.ScheduleManager;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.model.remotemodel.Schedule;
import com.garsavan.app.data.model.viewmodel.InvitationListViewModel;
import com.garsavan.app.ui.schedule.adapter.EasyBorderDividerItemDecoration;
import com.garsavan.app.ui.schedule.adapter.InvitationListAdapter;
import com.garsavan.app.ui.schedule.detail.ScheduleDetailActivity;
import com.garsavan.app.ui.schedule.invitelist.search.InvitationSearchActivity;
import com.garsavan.app.widget.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InvitationListActivity extends BaseActivity<InvitationListPresenter, InvitationListModel>
        implements InvitationListContract.View{

    private RecyclerView mRecyclerView;
    /**
     * The one list that pages are merged into, that is handed to the adapter's refresh, and that
     * item clicks index into.
     */
    private List<Schedule> mSchedules = new ArrayList<>();
    private InvitationListAdapter mInvitationListAdapter;
    private LinearLayout mLoadMoreLayout;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Paging cursor taken from the last response; a value of 0 or less means there is no further
     * page, and the load-more footer is hidden.
     */
    private long mNextScheduleId = 0;
    private ImageButton mBackBtn;
    private ImageButton mTitleMoreBt;
    private CustomLoadingDialog mLoadingDialog;

    /**
     * Launches with a plain Intent and no extras; the screen loads its first page itself in
     * initData.
     */
    public static void start(Context context){
        context.startActivity(new Intent(context, InvitationListActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_list;
    }

    @Override
    protected void initView() {
        // The title buttons and the adapter are created here and used later by initListener; the
        // adapter must exist before addFooterView, because the footer is attached to it.
        initTitleView();
        initLoadingDialog();
        mRecyclerView = (RecyclerView) findViewById(R.id.recylerview_invitelist);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.invitationlist_refresh_layout);
        mRefreshLayout.setColorSchemeResources(R.color.primary);
        EasyBorderDividerItemDecoration easyBorderDividerItemDecoration = new EasyBorderDividerItemDecoration(30, 30);
        mRecyclerView.addItemDecoration(easyBorderDividerItemDecoration);
        // The adapter is given mSchedules, the same list that onItemClick indexes and that every
        // refresh passes again.
        mInvitationListAdapter = new InvitationListAdapter(this, mRecyclerView, mSchedules, R.layout.item_invite_list);
        mRecyclerView.setAdapter(mInvitationListAdapter);
        addFooterView();
        EmptyViews.ConfigBuilder.with(mContext)
                .setEmptyText("暂无数据")
                .attachTo(mRecyclerView);
    }
    private void addFooterView() {
        final View footerView = getLayoutInflater().inflate(R.layout.footer_load_more, mRecyclerView, false);
        mLoadMoreLayout = (LinearLayout) footerView.findViewById(R.id.load_more_layout);
        mLoadMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the page after the last one received; with mNextScheduleId at 57 this
                // calls loadData(0,0,57), and because that cursor is not 0 the response is
                // appended rather than replacing rows.
                loadData(0,0,mNextScheduleId);
            }
        });
        mInvitationListAdapter.addFooterView(footerView);
    }

    private void initTitleView() {
        mTitleMoreBt = (ImageButton) findViewById(R.id.title_more_btn);
        mTitleMoreBt.setVisibility(View.VISIBLE);
        mTitleMoreBt.setImageResource(R.drawable.search_selector);
        TextView textView = (TextView) findViewById(R.id.title_name_tv);
        textView.setText(R.string.invite_list);
        mBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
    }

    private void initLoadingDialog() {
        mLoadingDialog = new CustomLoadingDialog(this);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setLoadingText("加载中...");
    }

    @Override
    protected void initData() {
        //查询第一页数据
        loadData(0,0,0);
    }

    /**
     * startTime and endTime are always 0 from this screen; only the cursor varies between calls.
     */
    private void loadData(long startTime,long endTime,long nextId){
        mPresenter.queryAllInvitationList(startTime,endTime,nextId);
    }

    @Override
    protected void initListener() {
        mBackBtn.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(0,0,0);
            }
        });
        mInvitationListAdapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position is used directly as an index into mSchedules to find the scheduleId to
                // open.
                Schedule ss = mSchedules.get(position);
                ScheduleDetailActivity.startScheduleDetailActivity(InvitationListActivity.this,ss.scheduleId,ScheduleDetailActivity.TYPE_INVITATION);
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
        mTitleMoreBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The activity is the click listener for both title buttons, so new title buttons need a
        // case here.
        switch (v.getId()){
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.title_more_btn:
                InvitationSearchActivity.start(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccessGetInvitationList(long nextScheduleId,InvitationListViewModel model) {
        List<Schedule> scheduleList = model.schedules;
        // A null or empty page leaves mSchedules and the adapter untouched, but the cursor below
        // is still updated from the response.
        if(scheduleList != null && scheduleList.size() > 0){
            // This is the cursor the request was sent with, echoed back by the presenter; 0 means
            // a first load or a refresh, so old rows are dropped before appending.
            if(nextScheduleId == 0){
                mSchedules.clear();
            }
            mSchedules.addAll(scheduleList);
            // The whole list is re-sorted on the startTime field after every merge, so rows from a
            // later page can end up among earlier rows rather than staying at the end.
            Collections.sort(mSchedules, ComparatorFactory.createComparator(-1,"startTime"));
            mInvitationListAdapter.refresh(mSchedules);
        }
        // Read from the response, not from the argument; this value decides the footer's
        // visibility and the cursor for the next load-more click.
        mNextScheduleId = model.nextScheduleId;
        if(mNextScheduleId > 0){
            mLoadMoreLayout.setVisibility(View.VISIBLE);
        }else {
            mLoadMoreLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEventRefreshInvitationList() {
        loadData(0,0,0);
    }

    @Override
    public void onFailed(String msg) {
        ToastUtil.showToast(this, msg);
    }

    /**
     * 显示加载中
     */
    @Override
    public void showLoading() {
        // The dialog is skipped while the swipe spinner is active, so a pull-to-refresh shows only
        // one indicator, and a dialog that is already showing is not shown again.
        if(!mRefreshLayout.isRefreshing() && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * 隐藏加载中
     */
    @Override
    public void hideLoading() {
        // Both indicators are cleared because either one may belong to the request that just
        // finished.
        if(mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        if(mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Status 1 is routed by the presenter to its accept path; the 2 below is routed to refuse.
     */
    public void acceptInvitation(long scheduleId){
        mPresenter.updateInvitationStatus(scheduleId, 1);
    }

    public void refuseInvitation(long scheduleId){
        mPresenter.updateInvitationStatus(scheduleId,2);
    }

    @Override
    public void onSuccessAcceptInvitation(Schedule schedule) {
        // Only the row for the returned schedule is redrawn; the page is not reloaded.
        if (mInvitationListAdapter != null){
            mInvitationListAdapter.refreshItem(schedule);
        }
        //通知日程的接受状态已改变,同步日程列表界面
        RxBus.getInstance().post("event_refresh_schedule_list",true);
        // Of the two outcomes, only acceptance schedules an alarm for the schedule.
        ScheduleManager.getInstance().scheduleAlarm(mContext, schedule);
    }

    @Override
    public void onSuccessRefuseInvitation(Schedule schedule) {
        if (mInvitationListAdapter != null){
            mInvitationListAdapter.refreshItem(schedule);
        }
        //通知日程的接受状态已改变,同步日程列表界面
        RxBus.getInstance().post("event_refresh_schedule_list",true);
    }
}
