/*
 * Shows a search screen for collection box schedules. Each edit of the keyword runs a local search
 * through the presenter. Its results come back through fillAdapter with a footer that offers a
 * server search. Tapping that footer runs a server search from id 0. A server result with a
 * nonzero next id switches the footer to a load-more entry, which sends the stored id back.
 * fillAdapter replaces the shared mSchedules list, sorts it and refreshes the adapter, and an item
 * click opens the detail screen for the schedule at the clicked position.
 */
package com.garsavan.app.ui.schedule.collectionbox.search;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralverel.tools.SimpleTextWatcher;
import com.ralverel.tools.recycler.DividerItemDecoration;
import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.ralverel.tools.util.ComparatorFactory;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.model.viewmodel.CollectionBoxListViewModel;
import com.garsavan.app.ui.schedule.adapter.SearchAdapter;
import com.garsavan.app.ui.schedule.detail.ScheduleDetailActivity;
import com.garsavan.app.widget.ClearEditText;
import com.garsavan.app.widget.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchActivity extends BaseActivity<SearchPresenter, SearchModel> implements SearchContract.View {
    /**
     * Footer modes passed as the type argument of fillAdapter. The presenter sends 0 after local
     * searches and picks one of the other two after server searches.
     */
    public static final int SEARCH_NET_FOOTER = 0;
    public static final int SHOW_MORE_FOOTER = 1;
    public static final int NO_FOOTER = 2;

    private TextView mCancelTv;
    private ClearEditText mSearchEdt;
    private TextView mNoDataTv;
    private RecyclerView mSearchRv;
    private View mFooterView;
    private LinearLayout mSearchNetLayout;
    private TextView mSearchContentTv;
    private TextView mShowMoreTv;

    private SearchAdapter mAdapter;
    private CustomLoadingDialog mLoadingDialog;

    /**
     * Current results, replaced as a whole by each fillAdapter call rather than appended to. Item
     * clicks index into this list, so it must stay in the order the adapter shows.
     */
    private List<CollectionBoxListViewModel.CollectionBoxViewModel> mSchedules = new ArrayList<>();
    /**
     * Paging cursor from the last result, sent by load more. It is 0 after a local search and
     * after a server page that reports no further results.
     */
    private long mNextScheduleId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collection_box_search;
    }

    @Override
    protected void initListener() {
        // This method uses mAdapter and the footer views created in initView, so initView must
        // have run first.
        super.initListener();
        mCancelTv.setOnClickListener(this);
        mSearchEdt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // An empty keyword hides both the list and the no-data text and does not search.
                // Any non-empty text, even whitespace, starts a local search and is echoed in
                // quotes in the footer, so abc shows as "abc".
                if (editable.toString().length() > 0) {
                    mPresenter.searchLocal(editable.toString());
                    mSearchContentTv.setText("\"" + editable.toString() + "\"");
                } else {
                    mNoDataTv.setVisibility(View.GONE);
                    mSearchRv.setVisibility(View.GONE);
                }
            }
        });
        mAdapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                CollectionBoxListViewModel.CollectionBoxViewModel collectionBoxDb = mSchedules.get(position);
                if (collectionBoxDb != null) {
                    ScheduleDetailActivity.startScheduleDetailActivity(mContext, collectionBoxDb.scheduleId, ScheduleDetailActivity.TYPE_NORMAL);
                }
            }

            @Override
            public boolean onItemLongClick(View v, int position) {
                return false;
            }
        });

        mSearchNetLayout.setOnClickListener(this);
        mShowMoreTv.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        mCancelTv = (TextView) findViewById(R.id.cancel_tv);
        mSearchEdt = (ClearEditText) findViewById(R.id.et_search);
        mNoDataTv = (TextView) findViewById(R.id.no_data_tv);
        mSearchRv = (RecyclerView) findViewById(R.id.search_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayout.VERTICAL, false);
        mSearchRv.setLayoutManager(linearLayoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mContext, 1,
                getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mSearchRv.addItemDecoration(itemDecoration);

        mAdapter = new SearchAdapter(mSearchRv, mSchedules, R.layout.item_collection_box_search);
        mSearchRv.setAdapter(mAdapter);

        // Inflated once with the list as parent but not attached to it. fillAdapter hands it to
        // the adapter only in the footer modes that need it.
        mFooterView = getLayoutInflater().inflate(R.layout.search_collection_box_footer_view, mSearchRv, false);
        mSearchNetLayout = (LinearLayout) mFooterView.findViewById(R.id.search_net_layout);
        mSearchContentTv = (TextView) mFooterView.findViewById(R.id.search_content_tv);
        mShowMoreTv = (TextView) mFooterView.findViewById(R.id.load_more_tv);

        mLoadingDialog = new CustomLoadingDialog(this);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setLoadingText("搜索中...");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_tv:
                finish();
                break;
            case R.id.search_net_layout://从服务端搜索(footer后面的搜索按钮)
                // The server search starts with a next id of 0, while load more sends the id kept
                // from the previous server result.
                mPresenter.search(mSearchEdt.getText().toString(), 0);
                break;
            case R.id.load_more_tv://加载更多
                mPresenter.search(mSearchEdt.getText().toString(), mNextScheduleId);
                break;
            default:
                break;
        }
    }

    @Override
    public void fillAdapter(List<CollectionBoxListViewModel.CollectionBoxViewModel> models, int type, long nextScheduleId) {
        mNextScheduleId = nextScheduleId;

        // The incoming list is kept as is and sorted in place, so the caller's list is reordered
        // too. A null list shows the no-data text and is passed on to refresh as null.
        mSchedules = models;
        mSearchRv.setVisibility(View.VISIBLE);
        if (mSchedules == null || mSchedules.size() == 0) {
            mNoDataTv.setVisibility(View.VISIBLE);
        } else {
            mNoDataTv.setVisibility(View.GONE);
            //排序
            Collections.sort(mSchedules, ComparatorFactory.createComparator(-1, "startTime", "createTime"));
        }

        // A type value other than the three constants leaves the footer and the no-data text
        // unchanged, since the switch has no default branch.
        switch (type) {
            case SEARCH_NET_FOOTER://本地没有搜索到，可从服务端搜索
                mNoDataTv.setText(getResources().getString(R.string.no_related_content_local));
                mAdapter.addFooterView(mFooterView);
                mSearchNetLayout.setVisibility(View.VISIBLE);
                mShowMoreTv.setVisibility(View.GONE);
                break;
            case SHOW_MORE_FOOTER://从服务端搜索到匹配的日程，可加载更多
                mAdapter.addFooterView(mFooterView);
                mSearchNetLayout.setVisibility(View.GONE);
                mShowMoreTv.setVisibility(View.VISIBLE);
                break;
            case NO_FOOTER://从服务端搜索未找到匹配的日程，没有footer显示
                mNoDataTv.setText(getResources().getString(R.string.no_related_content));
                mAdapter.addFooterView(null);
                break;
        }

        mAdapter.refresh(mSchedules);
    }

    @Override
    public void showLoading() {
        // Both dialog methods check the dialog's current state first. This makes the hideLoading
        // calls after local searches, which never call showLoading, have no effect.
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

    @Override
    public void showMsg(String msg) {
        ToastUtil.showToast(mContext, msg);
    }

}
