/*
 * Shows the friend applications in a vertical RecyclerView with a divider and an empty-list
 * placeholder, and opens a detail screen when a row is tapped. The presenter is also handed to the
 * adapter. The first query runs only when the fragment first becomes visible to the user, and its
 * results arrive through updateView. The loading dialog is built in initView, so showLoading and
 * hideLoading do nothing before then.
 */
package com.garsavan.app.ui.contacts.newfriends;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralverel.tools.recycler.DividerItemDecoration;
import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.ralverel.tools.util.ToastUtil;
import com.ralverel.tools.widget.emptyview.EmptyViewHelper;
import com.garsavan.app.R;
import com.garsavan.app.manager.NewFriendsManager;
import com.garsavan.app.base.BaseFragment;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.NewFriendsViewModel;
import com.garsavan.app.ui.contacts.adapter.NewFriendsAdapter;
import com.garsavan.app.ui.contacts.newfriends.frienddetail.NewFriendDetailActivity;
import com.garsavan.app.widget.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的朋友列表fragment
 */

public class NewFriendsFragment extends BaseFragment<NewFriendsPresenter,NewFriendsModel> implements BaseView,NewFriendsContract.NewFriendsView {

    private NewFriendsAdapter mAdapter;
    private RecyclerView mNewFriendList;
    /**
     * The click listener reads tapped positions from this field, so updateView replaces it at the
     * same time as it refreshes the adapter; otherwise a tap would index into an old list.
     */
    private List<NewFriendsViewModel> mNewFriendsDataList = new ArrayList<>();
    private CustomLoadingDialog mLoadingDialog;

    /**
     * 初始化加载框
     */
    private void initProgressDialog() {
        // Uses getActivity, so it needs an attached fragment; it is called from initView for that
        // reason.
        mLoadingDialog = new CustomLoadingDialog(getActivity());
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setLoadingText("正在加载");
    }

    /**
     * The Bundle is empty, and no argument is read back anywhere here.
     */
    public static NewFriendsFragment newInstance() {
        NewFriendsFragment categoryFragment = new NewFriendsFragment();
        Bundle args = new Bundle();
        categoryFragment.setArguments(args);
        return categoryFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new_friends;
    }

    @Override
    public void hideLoading() {
        // dismiss() keeps the dialog for reuse; it is created once in initView and shown again by
        // showLoading.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()){
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void initView(View view) {
        initProgressDialog();
        mNewFriendList = (RecyclerView) view.findViewById(R.id.rv_new_friends);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mNewFriendList.setLayoutManager(manager);
        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mNewFriendList.addItemDecoration(decoration);
        // The adapter receives the list that is current at this moment, which is the initial empty
        // one, together with the presenter.
        mAdapter = new NewFriendsAdapter(mNewFriendList, mNewFriendsDataList, R.layout.item_new_friends, mPresenter);
        mNewFriendList.setAdapter(mAdapter);
        // The placeholder text is shown while the bound list has no items.
        EmptyViewHelper.ConfigBuilder.create(getContext()).setText("暂无数据").bindTo(mNewFriendList);
        mAdapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The row is converted to a UserEntity through NewFriendsManager and passed under
                // the extra key "user", which the detail activity must read by the same key.
                UserEntity entity = NewFriendsManager.getInstance().toUserEntity(mNewFriendsDataList.get(position));
                Intent i = new Intent(getActivity(), NewFriendDetailActivity.class);
                i.putExtra("user", entity);
                startActivity(i);
            }

            @Override
            public boolean onItemLongClick(View v, int position) {
                // Returning false leaves long clicks unconsumed.
                return false;
            }
        });
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only delegates to the base class; the layout comes from getLayoutId.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();
        // Nothing calls showLoading before this query, so the hideLoading that runs on completion
        // finds no visible dialog.
        mPresenter.queryAllNewFriends();
    }

    @Override
    public void refreshListView() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showErrorInfo(String message) {
        ToastUtil.showToast(getContext(), message);
    }

    @Override
    public void showLoading() {
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()){
            mLoadingDialog.show();
        }
    }

    @Override
    public void updateView(List<NewFriendsViewModel> mNewFriendsDataList) {
        // The reference is kept so that later taps look up rows in the newly delivered list rather
        // than the empty initial one.
        this.mNewFriendsDataList = mNewFriendsDataList;
        if (mAdapter != null) {
            mAdapter.refresh(mNewFriendsDataList);
        }
    }
}
