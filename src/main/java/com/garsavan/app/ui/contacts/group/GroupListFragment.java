/*
 * Shows the user's groups in a vertical RecyclerView, split into groups the current user founded
 * and groups founded by others. On first visibility it asks the presenter to query the list, and
 * the presenter calls back updateView, hideLoading or showErrorInfo. initView builds the loading
 * dialog, list, adapter and empty view. initListener uses the adapter, so it needs initView to
 * have run first. Tapping a row opens a group chat for that group's cube.
 */
package com.garsavan.app.ui.contacts.group;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralverel.tools.recycler.DividerItemDecoration;
import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.ralverel.tools.util.ToastUtil;
import com.ralverel.tools.widget.empty.EmptyView;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseFragment;
import com.garsavan.app.data.model.ChatType;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.GroupListViewModel;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.ui.chat.ChatActivity;
import com.garsavan.app.ui.contacts.adapter.GroupListAdapter;
import com.garsavan.app.widget.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class GroupListFragment extends BaseFragment<GroupListPresenter, GroupListModel> implements GroupListContract.View {

    //我创建的群
    public List<GroupListViewModel> mCreatedGroupList = new ArrayList<>();
    //其他人创建的群
    public List<GroupListViewModel> mJoinedGroupList = new ArrayList<>();

    private RecyclerView mGroupListRv;
    private CustomLoadingDialog mLoadingDialog;
    private GroupListAdapter mAdapter;

    /**
     * Read once when the fragment object is constructed; updateView compares each group's
     * founderId with this user's id.
     */
    private UserEntity mUser = AppSettings.getUserInfo();

    /**
     * Built in initView. Touching outside the dialog does not dismiss it, so hideLoading has to
     * close it.
     */
    private void initProgressDialog() {
        mLoadingDialog = new CustomLoadingDialog(getActivity());
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setLoadingText("正在加载");
    }

    /**
     * Sets an empty arguments bundle; nothing in this class reads arguments.
     */
    public static GroupListFragment newInstance() {
        GroupListFragment fragment = new GroupListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group;
    }

    @Override
    public void hideLoading() {
        // The null check covers calls that arrive before initView has built the dialog.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void initListener() {
        mAdapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The cube of the tapped group identifies the conversation, which opens as a group
                // chat.
                GroupListViewModel groupListViewModel = mAdapter.getItem(position);
                ChatActivity.start(getActivity(), groupListViewModel.groupEntity.cube, ChatType.GROUP_CHAT.type);
            }

            @Override
            public boolean onItemLongClick(View view, int position) {

                return false;
            }
        });
    }


    @Override
    protected void initView(View view) {
        initProgressDialog();
        mGroupListRv = (RecyclerView) view.findViewById(R.id.group_list_rv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mGroupListRv.setLayoutManager(layoutManager);

        //中间分割线
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL,
                getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mGroupListRv.addItemDecoration(dividerItemDecoration);

        mAdapter = new GroupListAdapter(mGroupListRv, R.layout.item_group_list_layout);
        mGroupListRv.setAdapter(mAdapter);

        // Attaches an empty-state view with the no-data text to the list.
        EmptyView.Builder.with(getContext())
                .setEmptyText("暂无数据")
                .attachTo(mGroupListRv);
    }

    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();
        // Loads on first visibility rather than in initView, so the query waits until the fragment
        // is first shown.
        mPresenter.queryGroupList();
    }

    @Override
    public void showErrorInfo(String errorInfo) {
        ToastUtil.showToast(getContext(), errorInfo);
    }

    @Override
    public void showLoading() {
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    @Override
    public void updateView(List<GroupListViewModel> groupList) {
        // Both lists are cleared first, so a repeat call, such as one after the presenter's
        // refresh event, replaces the rows instead of appending to them. Example: three groups
        // where one has founderId equal to the user's id give one created group and two joined
        // groups.
        mCreatedGroupList.clear();
        mJoinedGroupList.clear();
        for (GroupListViewModel groupListViewModel : groupList){
            if (groupListViewModel.groupEntity.founderId == mUser.id){
                mCreatedGroupList.add(groupListViewModel);
            }else {
                mJoinedGroupList.add(groupListViewModel);
            }
        }
        // The adapter receives the two partitions separately and lays them out itself.
        mAdapter.refreshData(mCreatedGroupList,mJoinedGroupList);
    }

}
