/*
 * Hosts the file-dynamic list. initView builds the RecyclerView with DynamicFragmentAdapter, and
 * initListener wires pull-to-refresh and item taps. Both initData and onRefresh ask the presenter
 * for data with a start and end of 0. The presenter answers through fillAdapter, which swaps
 * between the empty placeholder and the list and refreshes the adapter with a copy of the data. A
 * tap opens DynamicDetailActivity with the tapped item plus the sender and receiver cached in the
 * adapter.
 */
package com.garsavan.app.ui.filemanager.filedynamic;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.ralverel.tools.c.a.a_2;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseFragment;
import com.garsavan.app.data.entity.FileDynamic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileDynamicFragment extends BaseFragment<FileDynamicPresenter, FileDynamicModel> implements
        SwipeRefreshLayout.OnRefreshListener, FileDynamicContract.View {


    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private DynamicFragmentAdapter mAdapter;
    /**
     * Backs the adapter at creation and the position lookups in the click handler; fillAdapter
     * replaces it.
     */
    private List<FileDynamic> fileDynamicList=new ArrayList<>();
    private LinearLayout mNodateLayout;


    private View addFooterView(RecyclerView recyclerView) {
        View footView = getActivity().getLayoutInflater().inflate(R.layout.footer_load_more_view, recyclerView, false);
        mAdapter.addFooterView(footView);
        return footView;
    }

    public static FileDynamicFragment newInstance() {
        return new FileDynamicFragment();
    }

    /**
     * An empty list shows the no-data layout, while a null or non-empty list shows the list. The
     * incoming list is copied, so later changes by the caller do not shift the positions the click
     * handler reads.
     */
    @Override
    public void fillAdapter(List<FileDynamic> fileDynamics) {
        if (fileDynamics != null && fileDynamics.size() == 0) {
            mNodateLayout.setVisibility(View.VISIBLE);
            mRefreshLayout.setVisibility(View.GONE);
        } else {
            mNodateLayout.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
        }
        this.fileDynamicList=fileDynamics == null ? null : new ArrayList<>(fileDynamics);
        mAdapter.refresh(fileDynamicList);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_file_dynamic;
    }

    @Override
    public void hideLoading() {
        // Stops the spinner only when a refresh is showing; the null check covers calls made
        // before initView has run.
        if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void initData() {
        mPresenter.getDynamicData(mContext, 0, 0);
    }

    /**
     * Uses mRefreshLayout and mAdapter, so it depends on initView having run first.
     */
    @Override
    protected void initListener() {
        mRefreshLayout.setOnRefreshListener(this);
        mAdapter.setOnItemClickListener(new a_2.a_3() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), DynamicDetailActivity.class);
                intent.putExtra("fileDynamic", (Serializable) fileDynamicList.get(position));
                // Sender and receiver come from the adapter's cache and are null if that row's
                // lookups have not finished.
                intent.putExtra("receiver", mAdapter.mUserAndGroups.get(fileDynamicList.get(position).receiverCube));
                intent.putExtra("sender", mAdapter.mUserAndGroups.get(fileDynamicList.get(position).senderCube));
                startActivity(intent);

            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
    }

    @Override
    protected void initPresenter() {
        mPresenter.setVM(mContext,this,mModel);

    }

    @Override
    protected void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.dynamic_fragment_rv);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_file_manager_fragment1);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.primary));

        // The adapter receives the same list instance that fileDynamicList holds at this point.
        mAdapter = new DynamicFragmentAdapter(mRecyclerView, fileDynamicList, R.layout.dynamic_fragment1_item);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayout.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        com.ralverel.tools.c.a_2 mDecoration = new com.ralverel.tools.c.a_2(mContext,
                LinearLayoutManager.VERTICAL, getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mRecyclerView.addItemDecoration(mDecoration);
        mRecyclerView.setAdapter(mAdapter);
        mNodateLayout=(LinearLayout)view.findViewById(R.id.none_data_layout);
    }


    @Override
    public void onRefresh() {
        mPresenter.getDynamicData(mContext, 0, 0);
    }

    @Override
    public void showLoading() {

    }
}
