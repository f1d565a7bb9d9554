/*
 * Screen for searching invitation schedules. Each keystroke runs a local search through the
 * presenter, and a footer under the results lets the user repeat the query on the network or page
 * through network results. All results arrive in fillAdapter, which sorts them, picks a footer
 * mode and refreshes the adapter. The adapter's accept and refuse buttons call back into this
 * activity, which forwards a status code to the presenter. On success it updates that row in place
 * and posts a bus event.
 */
package com.garsavan.app.ui.schedule.invitelist.search;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralverel.tools.SimpleTextWatcher;
import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.ralverel.tools.util.ComparatorFactory;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.event.RxBus;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.model.remotemodel.Schedule;
import com.garsavan.app.manager.ScheduleManager;
import com.garsavan.app.ui.schedule.adapter.EasyBorderDividerItemDecoration;
import com.garsavan.app.ui.schedule.detail.ScheduleDetailActivity;
import com.garsavan.app.widget.ClearEditText;
import com.garsavan.app.widget.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 邀请搜索界面
 */
public class InvitationSearchActivity extends BaseActivity<InvitationSearchPresenter, InvitationSearchModel>
        implements InvitationSearchContract.View {
    /**
     * Footer modes passed to fillAdapter as isMore. The presenter's local search passes the
     * literal 0, which is this mode, so local results always offer a network search.
     */
    public static final int SEARCH_NET_FOOTER = 0;//本地没有搜索到更多内容，需要搜索网络
    public static final int SHOW_MORE_FOOTER = 1;  //显示更多的footer
    public static final int NO_FOOTER = 2;     //不需要footer

    private TextView mCancelTv;
    private ClearEditText mSearchEdt;
    private RecyclerView mSearchRv;
    private TextView mNoDataTv;

    private InvitationSearchAdapter mAdapter;
    private CustomLoadingDialog mLoadingDialog;//loading
    private View mFooterView;
    private TextView mSearchContentTv;
    private LinearLayout mSearchNetLayout;
    private TextView mShowMoreTv;

    /**
     * List handed to the adapter at construction. fillAdapter replaces this reference with each
     * new result list, and item clicks index into whichever list it last received.
     */
    private List<Schedule> mSchedules = new ArrayList<>();
    /**
     * Paging cursor taken from the last result. Load more sends it back, while a fresh network
     * search sends 0 instead.
     */
    private long mNextScheduleId;//下次获取日程的id

    public static void start(Context context) {
        Intent intent = new Intent(context, InvitationSearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invitation_search_layout;
    }

    /**
     * Relies on initView having run first, because it dereferences mAdapter and the footer views
     * created there.
     */
    @Override
    protected void initListener() {
        super.initListener();
        mCancelTv.setOnClickListener(this);

        //搜索框监听
        mSearchEdt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Non-empty text starts a local search and labels the footer with the query in
                // quotes, so typing abc shows "abc". Cleared text runs no search and only hides
                // the list and the no-data hint.
                if (editable.toString().length() > 0) {
                    //搜索本地数据库
                    mPresenter.searchLocal(editable.toString());

                    String content = "\"" + editable.toString() + "\"";
                    mSearchContentTv.setText(content);
                } else {
                    mNoDataTv.setVisibility(View.GONE);

                    //搜索框内容为空时，清空ui搜索结果
                    mSearchRv.setVisibility(View.GONE);
                }
            }
        });

        //点击进入详情页面
        mAdapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The click position is used directly as an index into mSchedules, so it must
                // follow the order fillAdapter sorted that list into.
                Schedule schedule = mSchedules.get(position);
                if (schedule != null) {
                    ScheduleDetailActivity.startScheduleDetailActivity(mContext, schedule.scheduleId, ScheduleDetailActivity.TYPE_NORMAL);
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });

        //搜索网络、加载更多
        mSearchNetLayout.setOnClickListener(this);
        mShowMoreTv.setOnClickListener(this);
    }


    @Override
    protected void initView() {
        mCancelTv = (TextView) findViewById(R.id.cancel_tv);
        mSearchEdt = (ClearEditText) findViewById(R.id.et_search);
        mNoDataTv = (TextView) findViewById(R.id.no_data_tv);

        //初始化RecyclerView
        mSearchRv = (RecyclerView) findViewById(R.id.search_rv);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext, OrientationHelper.VERTICAL, false);
        mSearchRv.setLayoutManager(layoutManager);
        EasyBorderDividerItemDecoration divider = new EasyBorderDividerItemDecoration(30, 30);
        mSearchRv.addItemDecoration(divider);

        // The adapter gets the current mSchedules reference and the row layout. The footer
        // inflated below is attached later, in fillAdapter.
        mAdapter = new InvitationSearchAdapter(this, mSearchRv, mSchedules, R.layout.item_invite_list);
        mSearchRv.setAdapter(mAdapter);

        //footer
        mFooterView = getLayoutInflater().inflate(R.layout.search_invitation_list_footer_view, mSearchRv, false);
        mSearchNetLayout = (LinearLayout) mFooterView.findViewById(R.id.search_net_layout);
        mSearchContentTv = (TextView) mFooterView.findViewById(R.id.search_content_tv);
        mShowMoreTv = (TextView) mFooterView.findViewById(R.id.load_more_tv);

        mLoadingDialog = new CustomLoadingDialog(this);
        // Touching outside the dialog does not dismiss it. hideLoading dismisses it.
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setLoadingText("搜索中...");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_tv:
                finish();
                break;
            case R.id.search_net_layout:  //搜索网络
                // Network search from the first page, using cursor 0.
                mPresenter.search(mSearchEdt.getText().toString(), 0);
                break;
            case R.id.load_more_tv:    //加载更多
                // Requests the next page with the cursor stored by the last fillAdapter.
                // fillAdapter then swaps in the returned list rather than appending to mSchedules.
                mPresenter.search(mSearchEdt.getText().toString(), mNextScheduleId);
                break;
            default:
                break;
        }
    }

    @Override
    public void onEventRefreshInvitationList() {
        // Fired through the presenter's bus subscription. Reruns the network search for the
        // current text from the first page.
        mPresenter.search(mSearchEdt.getText().toString(), 0);
    }

    @Override
    public void onFailed(String msg) {
        ToastUtil.showToast(this, msg);
    }

    @Override
    public void showMsg(String msg) {
        ToastUtil.showToast(mContext, msg);
    }

    @Override
    public void fillAdapter(List<Schedule> list, int isMore, long nextScheduleId) {
        // Stored before any null check. Because the presenter reports failed or empty local
        // results with cursor 0, those results also reset paging.
        mNextScheduleId = nextScheduleId;
        mSchedules = list;

        mSearchRv.setVisibility(View.VISIBLE);

        // For a null or empty result, the adapter is still refreshed with that result. The no-data
        // text then shows whatever message an earlier call last set.
        if (mSchedules == null || mSchedules.size() == 0) {
            mAdapter.refresh(mSchedules);
            mNoDataTv.setVisibility(View.VISIBLE);
        } else {
            mNoDataTv.setVisibility(View.GONE);

            //按开始时间、创建时间排序
            Collections.sort(mSchedules, ComparatorFactory.createComparator(-1, "startTime",  "createTime"));

            switch (isMore) {
                case SEARCH_NET_FOOTER:
                    // The no-data text stays hidden in this branch. The message set here only
                    // appears if a later result is empty.
                    mNoDataTv.setText(getResources().getString(R.string.no_related_content_local));

                    // The same footer view serves both footer modes. Its two inner controls are
                    // toggled so that only one shows.
                    mAdapter.addFooterView(mFooterView);

                    mSearchNetLayout.setVisibility(View.VISIBLE);
                    mShowMoreTv.setVisibility(View.GONE);

                    break;
                case SHOW_MORE_FOOTER:  //显示更多

                    mAdapter.addFooterView(mFooterView);

                    mSearchNetLayout.setVisibility(View.GONE);
                    mShowMoreTv.setVisibility(View.VISIBLE);

                    break;
                case NO_FOOTER: //不需要footer，显示没有相关的内容
                    mNoDataTv.setText(getResources().getString(R.string.no_related_content));

                    mAdapter.addFooterView(null);
                    break;
            }

            // Refreshes last, so the adapter sees the sorted list after the footer has been
            // chosen.
            mAdapter.refresh(mSchedules);
        }
    }

    @Override
    public void showLoading() {
        // The isShowing checks make repeated show or hide calls harmless.
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Called by the adapter's accept button. Status 1 is the same code the adapter labels as
     * accepted.
     */
    public void acceptInvitation(long scheduleId) {
        //接受邀请
        mPresenter.updateInvitationStatus(scheduleId, 1);
    }

    /**
     * Called by the adapter's refuse button. Status 2 is the code the adapter labels as refused.
     */
    public void refuseInvitation(long scheduleId) {
        //拒绝邀请
        mPresenter.updateInvitationStatus(scheduleId, 2);
    }

    @Override
    public void onSuccessAcceptInvitation(Schedule schedule) {
        // Replaces just the row with the same scheduleId rather than rerunning the search, then
        // posts event_refresh_schedule_list on the bus.
        if (mAdapter != null) {
            mAdapter.refreshItem(schedule);
        }
        RxBus.getInstance().post("event_refresh_schedule_list", true);
        // Only acceptance schedules an alarm for the returned schedule. The refuse path below
        // skips this step.
        ScheduleManager.getInstance().scheduleAlarm(mContext, schedule);
    }

    @Override
    public void onSuccessRefuseInvitation(Schedule schedule) {
        if (mAdapter != null) {
            mAdapter.refreshItem(schedule);
        }
        RxBus.getInstance().post("event_refresh_schedule_list", true);
    }
}
