/*
 * Lists recent conversations as forward targets. The first time the tab is shown, it asks its
 * presenter for the list and passes a non-empty result straight to the adapter, unsorted.
 * Selections are written to the host ForwardMessageActivity and re-read whenever the tab becomes
 * visible again, so this tab and the friend tab share one selected map.
 */
package com.garsavan.app.ui.chat.forward.fragment.recent;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralverel.tools.recycler.DividerItemDecoration;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseFragment;
import com.garsavan.app.data.model.viewmodel.MessageRecentViewModel;
import com.garsavan.app.ui.chat.forward.ForwardMessageActivity;
import com.garsavan.app.ui.chat.forward.adapter.SelectRecentAdapter;
import com.garsavan.app.widget.CustomLoadingDialog;

import java.util.List;
import java.util.Map;

public class RecentFragment extends BaseFragment<RecentPresenter, RecentModel> implements RecentContract.View {
    private RecyclerView mRecentContactsRv;
    private CustomLoadingDialog mLoadingDialog;

    /**
     * Set in onAttach, and needed by initView before the adapter can be built.
     */
    private ForwardMessageActivity mActivity;

    private SelectRecentAdapter mAdapter;

    public static RecentFragment newInstance() {
        RecentFragment recentFragment = new RecentFragment();
        Bundle args = new Bundle();
        recentFragment.setArguments(args);
        return recentFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recent_contacts;
    }

    @Override
    protected void initListener() {
        super.initListener();
        // This must run after initView, because mAdapter is created there.
        mAdapter.setOnItemSelectedListener(new SelectRecentAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Map<String, String> selectedCubeMap) {
                mActivity.setSelectedCubeMap(selectedCubeMap);
            }
        });
    }

    @Override
    protected void initView(View view) {
        initProgressDialog();
        mRecentContactsRv = (RecyclerView) view.findViewById(R.id.recent_contacts_rv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecentContactsRv.setLayoutManager(layoutManager);

        //添加分割线
        DividerItemDecoration divider = new DividerItemDecoration(
                getActivity(), 1, getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mRecentContactsRv.addItemDecoration(divider);

        // The adapter starts with no rows and receives them later through refresh in updateView;
        // it is seeded with the activity's current selection.
        mAdapter = new SelectRecentAdapter(mRecentContactsRv, R.layout.item_select_recent_contacts,mActivity.getSelectedCubeMap());
        mRecentContactsRv.setAdapter(mAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a ForwardMessageActivity, or this cast throws.
        mActivity = (ForwardMessageActivity)context;
    }

    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();
        // Recent entries are loaded only on first visibility.
        mPresenter.queryRecentList();
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        // This re-syncs checkmarks with choices made on another tab since this one was last shown.
        if(mAdapter != null) {
            mAdapter.updateSelectedCubeMap(mActivity.getSelectedCubeMap());
        }
    }

    @Override
    public void showErrorInfo(String info) {
        ToastUtil.showToast(RecentFragment.this.getContext(), info);
    }

    @Override
    public void updateView(List<MessageRecentViewModel> messageRecentViewModelList) {
        // An empty or null result keeps the previous rows instead of clearing them.
        if (messageRecentViewModelList != null && !messageRecentViewModelList.isEmpty()) {
            mAdapter.refresh(messageRecentViewModelList);
        }
    }

    private void initProgressDialog() {
        mLoadingDialog = new CustomLoadingDialog(getActivity());
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setLoadingText("正在加载");
    }
}
