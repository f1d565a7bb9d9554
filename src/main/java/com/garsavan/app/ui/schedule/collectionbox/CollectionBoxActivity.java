/*
 * Shows the collection box: a list of schedules split into an uncompleted group and a completed
 * group, plus a bottom dialog that narrows the list to today, the next seven days or everything.
 * initData and swipe-to-refresh call loadData, which asks the presenter for every page under the
 * current filter. The presenter answers through showLoading, then fillAdapter with the filtered
 * items, or showMsg. fillAdapter splits the items by status, sorts each group and rebuilds
 * mSchedules, which the adapter and the item click handler both read. The filter lives in the
 * static LIMIT_CONDITION, so it outlasts this screen and the next instance starts with it.
 */
package com.garsavan.app.ui.schedule.collectionbox;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralverel.tools.util.ComparatorFactory;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.event.RxBus;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.CollectionBoxListViewModel;
import com.garsavan.app.ui.schedule.adapter.CollectionBoxAdapter;
import com.garsavan.app.ui.schedule.collectionbox.search.SearchActivity;
import com.garsavan.app.ui.schedule.detail.ScheduleDetailActivity;
import com.garsavan.app.widget.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CollectionBoxActivity extends BaseActivity<CollectionBoxPresenter, CollectionBoxModel> implements CollectionBoxContract.View {
    /**
     * Combined list the adapter is built with: all uncompleted items first, then all completed
     * ones. fillAdapter clears and refills this same list instead of replacing it, and item clicks
     * index into it.
     */
    private List<CollectionBoxListViewModel.CollectionBoxViewModel> mSchedules = new ArrayList<>();
    /**
     * Items whose status is 1001; refilled on every fillAdapter call and appended after the
     * uncompleted group.
     */
    private List<CollectionBoxListViewModel.CollectionBoxViewModel> mCompletedSchedules = new ArrayList<>();
    /**
     * Items with any status other than 1001. Also handed to the adapter, and its size tells the
     * click handler where the completed group's header row sits.
     */
    private List<CollectionBoxListViewModel.CollectionBoxViewModel> mUnCompletedSchedules = new ArrayList<>();

    /**
     * 保存筛选（今天，七天，全部）的实际项
     */
    private List<CollectionBoxListViewModel.CollectionBoxViewModel> mContentSchedules = new ArrayList<>();
    private UserEntity user = AppSettings.getUserInfo();

    //点击更多按钮,弹出筛选的BottomDialog
    CustomBottomDialog dialog;
    /**
     * Title bar views; the two right-hand buttons are hidden by default and made visible in
     * initView as search and more.
     */
    private TextView mTitleNameTv;
    private ImageButton mTitleBackBtn;
    private ImageButton mTitleMoreBtn;
    private ImageButton mTitleSearchBtn;
    private ImageView mShowTimeTv;

    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mCollectionRv;
    private CollectionBoxAdapter mAdapter;
    private CustomLoadingDialog mLoadingDialog;

    private View mFooterView;
    private TextView mLoadMoreTv;

    private LinearLayout mNoDataLayout;

    /**
     * 一周，今天，全部 的标识位
     */
    public static final int SHOW_TODAY = 1;
    /**
     * Filter values stored in LIMIT_CONDITION and passed on to the presenter as limitedCondition.
     */
    public static final int SHOW_SEVEN_DAYS = 2;
    public static final int SHOW_ALL = 3;
    /**
     * Current filter, 1 to 3. Being static, it is shared by every instance and kept for as long as
     * the process lives. initView, loadData and the dialog read it; only the dialog rows write it.
     */
    public static int LIMIT_CONDITION = 1;

    /**
     * Set by showLoading and cleared by hideLoading; the swipe listener reads it so a second load
     * does not start while one is running.
     */
    private boolean mIsLoadingData = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collection_box;
    }

    @Override
    protected void initView() {
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText("收集箱");

        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mShowTimeTv = (ImageView) findViewById(R.id.show_time_iv);

        // Picks the header icon for the filter kept from the last time the user chose one; any
        // other value leaves the icon as the layout sets it.
        switch (LIMIT_CONDITION) {
            case SHOW_TODAY:
                mShowTimeTv.setImageDrawable(getResources().getDrawable(R.drawable.ic_today_collection_box));
                break;

            case SHOW_SEVEN_DAYS:
                mShowTimeTv.setImageDrawable(getResources().getDrawable(R.drawable.ic_7days_collection_box));
                break;

            case SHOW_ALL:
                mShowTimeTv.setImageDrawable(getResources().getDrawable(R.drawable.ic_all_collection_box));
                break;

            default:
                break;
        }

        // The left title button is used for search and the right one for the filter dialog;
        // onClick tells them apart by these ids.
        mTitleSearchBtn = (ImageButton) findViewById(R.id.title_more_btn_left);
        mTitleSearchBtn.setVisibility(View.VISIBLE);
        mTitleSearchBtn.setImageDrawable(getResources().getDrawable(R.drawable.search_selector));
        mTitleMoreBtn = (ImageButton) findViewById(R.id.title_more_btn_right);
        mTitleMoreBtn.setVisibility(View.VISIBLE);
        mTitleMoreBtn.setImageDrawable(getResources().getDrawable(R.drawable.more_selector));

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.collection_refresh_layout);
        mRefreshLayout.setColorSchemeResources(R.color.primary);
        mCollectionRv = (RecyclerView) findViewById(R.id.collection_rv);
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mCollectionRv.setLayoutManager(manager);
        // The adapter gets both the combined list and the uncompleted list, so these two lists
        // must be cleared and refilled in place, never reassigned.
        mAdapter = new CollectionBoxAdapter(mSchedules, mUnCompletedSchedules, mContext, this);
        mCollectionRv.setAdapter(mAdapter);

        // Passing the RecyclerView as parent with attachToRoot false lets the footer take matching
        // layout params without adding it to the list.
        mFooterView = LayoutInflater.from(mContext).inflate(R.layout.footer_load_more, mCollectionRv, false);
        mLoadMoreTv = (TextView) mFooterView.findViewById(R.id.load_more_tv);
        mFooterView.setVisibility(View.VISIBLE);
        mLoadMoreTv.setText("点击加载更多");

        mNoDataLayout = (LinearLayout) findViewById(R.id.none_data_layout);
        ImageView loadFailIv = (ImageView) findViewById(R.id.no_data_iv);
        loadFailIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_nodata_calendar));
        TextView loadFailTv = (TextView) mNoDataLayout.findViewById(R.id.no_data_tv);
        loadFailTv.setText("呃...您还没有日程哦");

        // Full-screen loading dialog used for loads that are not started by the swipe gesture;
        // touching outside does not close it.
        mLoadingDialog = new CustomLoadingDialog(this);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setLoadingText("加载中...");
    }

    @Override
    protected void initData() {
        // The first load runs as soon as the screen is set up, using the stored filter.
        loadData();
    }

    @Override
    protected void initListener() {
        mTitleBackBtn.setOnClickListener(this);
        mTitleSearchBtn.setOnClickListener(this);
        mTitleMoreBtn.setOnClickListener(this);
        mLoadMoreTv.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe during a running load is ignored. The spinner still gets cleared by
                // hideLoading when that load's result arrives.
                if (!mIsLoadingData) {
                    loadData();
                }
            }
        });

        //item的点击监听
        mAdapter.setOnItemClickedListener(new CollectionBoxAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //若日程分为已完成和未完成，那么已完成头部的position需要减1
                CollectionBoxListViewModel.CollectionBoxViewModel viewModel;
                // The completed group is preceded by a header row that has no entry in mSchedules.
                // For example, with 3 uncompleted items the header sits at position 3, and the
                // first completed item at position 4 maps to mSchedules.get(3).
                if (mAdapter.isHasCompletedHint && (position > mUnCompletedSchedules.size())) {
                    // -1因为已完成的头部不算item
                    viewModel = mSchedules.get(position - 1);
                } else {
                    viewModel = mSchedules.get(position);
                }

                // Opens the detail screen in its normal mode for the tapped schedule's id.
                ScheduleDetailActivity.startScheduleDetailActivity(mContext, viewModel.scheduleId, ScheduleDetailActivity.TYPE_NORMAL);
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
    }

    /**
     * 加载数据
     */
    @Override
    public void loadData() {
        // Always goes through the presenter's full reload, which drops its cache and fetches every
        // page again before applying the filter.
        mPresenter.getAllCollectionBox(LIMIT_CONDITION);
    }

    @Override
    public void fillAdapter(List<CollectionBoxListViewModel.CollectionBoxViewModel> list) {
        // Every result path from the presenter ends here, so the loading dialog and the swipe
        // spinner are taken down first.
        hideLoading();

        //先排序
        mCompletedSchedules.clear();
        mUnCompletedSchedules.clear();
        // The lists are cleared before the input is checked, so a null or empty list leaves the
        // screen empty.
        mSchedules.clear();
        if (list == null || list.size() == 0) {
        } else {
            for (CollectionBoxListViewModel.CollectionBoxViewModel viewModel : list) {
                // Only 1001 counts as completed; 1000 and any other value go to the uncompleted
                // group.
                if (viewModel.status == 1001) {//已完成
                    mCompletedSchedules.add(viewModel);
                } else {
                    mUnCompletedSchedules.add(viewModel);
                }
            }

            //mUnCompletedSchedules 按开始时间、创建时间排序
            Collections.sort(mUnCompletedSchedules, ComparatorFactory.createComparator(-1, "startTime", "createTime"));
            // Uncompleted items must come before completed ones, because the click handler's
            // header offset assumes this order.
            mSchedules.addAll(mUnCompletedSchedules);
            //mCompletedSchedules 按开始时间、创建时间排序
            Collections.sort(mCompletedSchedules, ComparatorFactory.createComparator(-1, "startTime", "createTime"));
            mSchedules.addAll(mCompletedSchedules);
        }
        mAdapter.refresh(mSchedules);

        // With no items, the no-data layout is shown and the adapter's hint row is removed;
        // otherwise the hint is added back.
        if (mSchedules == null || mSchedules.size() == 0) {
            mNoDataLayout.setVisibility(View.VISIBLE);
            mAdapter.removeHint();
        } else {
            mNoDataLayout.setVisibility(View.GONE);
            mAdapter.addHint();
        }
    }

    /**
     * Flips a schedule between uncompleted (1000) and completed (1001) in place, then re-sorts the
     * screen with no network call. A null argument does nothing.
     */
    public void ModifyScheduleStatus(CollectionBoxListViewModel.CollectionBoxViewModel viewModel) {
        if (viewModel != null) {
            //在未完成(1000)和已完成(1001)之间切换
            if (viewModel.status == 1000) {
                viewModel.status = 1001;
            } else {
                viewModel.status = 1000;
            }

            // fillAdapter clears mSchedules before it reads its argument, so the items are first
            // copied into mContentSchedules; passing mSchedules itself would empty the list.
            mContentSchedules.clear();
            mContentSchedules.addAll(mSchedules);
            fillAdapter(mContentSchedules);
            // Posts false, and the presenter's listener reloads only on true, so this screen is
            // not fetched again.
            RxBus.getInstance().post("event_refresh_schedule_list", false);
        }
    }

    @Override
    public void loadDataFail() {
        // Clears the list and shows the empty layout before the toast.
        fillAdapter(null);
        ToastUtil.showToast(mContext, "数据加载失败，请稍后再试");
    }

    @Override
    public void showLoading() {
        mIsLoadingData = true;
        // When the swipe spinner is already running, or the dialog is already up, no second
        // indicator is shown.
        if (!mRefreshLayout.isRefreshing() && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        mIsLoadingData = false;
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        // Stops the swipe spinner too, because hideLoading is also reached through fillAdapter
        // after a swipe refresh.
        if (mRefreshLayout != null) {
            if (mRefreshLayout.isRefreshing()) {
                mRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void showMsg(String msg) {
        ToastUtil.showToast(mContext, msg);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.title_more_btn_right:
                // The dialog is built once and reused. Its check marks are set from
                // LIMIT_CONDITION only when it is built, and the row clicks keep them updated
                // after that.
                if (dialog == null) {
                    dialog = new CustomBottomDialog(this);
                }
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();

                break;
            case R.id.title_more_btn_left: //搜索
                // Search opens as a separate screen; nothing here reloads on return.
                startActivity(new Intent(this, SearchActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 静态跳转方法
     */
    public static void start(Context context) {
        // Starts the screen with no extras; the filter comes from the static LIMIT_CONDITION.
        Intent intent = new Intent(context, CollectionBoxActivity.class);
        context.startActivity(intent);
    }

    /**
     * Bottom sheet with three rows for today, seven days and all. Each row moves the check mark,
     * stores the filter, swaps the header icon and asks the presenter to filter its cached items.
     * Being an inner class, it reaches the activity's views, presenter and context directly.
     */
    private class CustomBottomDialog extends Dialog {
        public CustomBottomDialog(Context context) {
            super(context, R.style.bottom_popup_dialog_style);
            // The content view must be set before initDialog and initView, because initView looks
            // up its rows in this layout.
            super.setContentView(R.layout.collection_box_popupwindow);
            initDialog();
            // This resolves to the dialog's own private initView, not the activity's method with
            // the same name.
            initView();
        }

        private void dismissDialog() {
            CustomBottomDialog.this.dismiss();
        }

        private void initDialog() {
            if (getWindow() != null && getWindow().getAttributes() != null) {
                //设置dialog宽度充满整个屏幕
                getWindow().getAttributes().width = mContext.getResources().getDisplayMetrics().widthPixels;

                //设置dialog位于底部居中
                getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.CENTER;
            }
        }

        private void initView() {
            LinearLayout showTodayLayout = (LinearLayout) findViewById(R.id.show_today_layout);
            final ImageButton showTodayIbtn = (ImageButton) findViewById(R.id.show_today_ibtn);
            // Only the row that matches the stored filter shows its check mark; the others stay
            // INVISIBLE, so they keep their space.
            showTodayIbtn.setVisibility(LIMIT_CONDITION == SHOW_TODAY ? View.VISIBLE : View.INVISIBLE);

            LinearLayout showSevenDaysLayout = (LinearLayout) findViewById(R.id.show_seven_days_layout);
            final ImageButton showSevenDaysIbtn = (ImageButton) findViewById(R.id.show_seven_days_ibtn);
            showSevenDaysIbtn.setVisibility(LIMIT_CONDITION == SHOW_SEVEN_DAYS ? View.VISIBLE : View.INVISIBLE);

            LinearLayout showAllLayout = (LinearLayout) findViewById(R.id.show_all_layout);
            final ImageButton showAllIbtn = (ImageButton) findViewById(R.id.show_all_ibtn);
            showAllIbtn.setVisibility(LIMIT_CONDITION == SHOW_ALL ? View.VISIBLE : View.INVISIBLE);

            showTodayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissDialog();
                    showTodayIbtn.setVisibility(View.VISIBLE);
                    showSevenDaysIbtn.setVisibility(View.INVISIBLE);
                    showAllIbtn.setVisibility(View.INVISIBLE);
                    CollectionBoxActivity.LIMIT_CONDITION = CollectionBoxActivity.SHOW_TODAY;
                    mShowTimeTv.setImageDrawable(getResources().getDrawable(R.drawable.ic_today_collection_box));
                    // Filters the presenter's cached items locally with no network request, so it
                    // shows whatever the last full load fetched.
                    mPresenter.getTodaySchedules();
                }
            });

            showSevenDaysLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissDialog();
                    showSevenDaysIbtn.setVisibility(View.VISIBLE);
                    showTodayIbtn.setVisibility(View.INVISIBLE);
                    showAllIbtn.setVisibility(View.INVISIBLE);
                    CollectionBoxActivity.LIMIT_CONDITION = CollectionBoxActivity.SHOW_SEVEN_DAYS;
                    mShowTimeTv.setImageDrawable(getResources().getDrawable(R.drawable.ic_7days_collection_box));
                    // Covers today through the end of the sixth day after it, filtered from the
                    // same cache.
                    mPresenter.getRecent7DaysSchedules();
                }
            });

            showAllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissDialog();
                    showAllIbtn.setVisibility(View.VISIBLE);
                    showTodayIbtn.setVisibility(View.INVISIBLE);
                    showSevenDaysIbtn.setVisibility(View.INVISIBLE);
                    CollectionBoxActivity.LIMIT_CONDITION = CollectionBoxActivity.SHOW_ALL;
                    mShowTimeTv.setImageDrawable(getResources().getDrawable(R.drawable.ic_all_collection_box));
                    // Shows the whole cache unfiltered.
                    mPresenter.getAllSchedules();
                }
            });
        }
    }
}
