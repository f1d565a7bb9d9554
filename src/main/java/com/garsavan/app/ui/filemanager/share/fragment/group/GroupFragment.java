/*
 * Shows the groups a file can be shared to and keeps their selection in step with the hosting
 * share activity. The list is loaded once, through the presenter, when the page first becomes
 * visible. The selection map is read from the activity to seed the adapter and written back to it
 * after each item change. It is read again each time the page is shown, so selections made on the
 * friend page appear here.
 */
package com.garsavan.app.ui.filemanager.share.fragment.group;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralverel.tools.recycler.DividerItemDecoration;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseFragment;
import com.garsavan.app.data.model.viewmodel.GroupListViewModel;
import com.garsavan.app.ui.filemanager.share.ShareFileActivity;
import com.garsavan.app.ui.filemanager.share.adapter.SelectGroupAdapter;
import com.garsavan.app.widget.CustomLoadingDialog;

import java.util.List;
import java.util.Map;

/**
 * 选择分享的群组页面
 */

public class GroupFragment extends BaseFragment<GroupPresenter, GroupModel> implements GroupContract.View {
    private RecyclerView mGroupRv;
    private SelectGroupAdapter mAdapter;
    /**
     * Set in onAttach. The cast means only a ShareFileActivity can host this fragment, and
     * initView relies on the field already being set.
     */
    private ShareFileActivity mActivity;
    private CustomLoadingDialog mLoadingDialog;

    private void initProgressDialog() {
        mLoadingDialog = new CustomLoadingDialog(getActivity());
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setLoadingText("正在加载");
    }

    public static GroupFragment newInstance() {
        GroupFragment fragment = new GroupFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group;
    }

    @Override
    protected void initListener() {
        super.initListener();

        // mAdapter is created in initView, so this must run after initView or the call throws a
        // NullPointerException.
        mAdapter.setOnItemSelectedListener(new SelectGroupAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Map<String, String> selectedCubeMap) {
                // After each change the adapter passes its whole selection map, and the activity
                // keeps it for both picker pages to read.
                mActivity.setSelectedCubeMap(selectedCubeMap);
            }
        });
    }

    @Override
    protected void initView(View view) {
        initProgressDialog();

        mGroupRv = (RecyclerView) view.findViewById(R.id.group_list_rv);
        mGroupRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), 1,
                getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mGroupRv.addItemDecoration(itemDecoration);

        mAdapter = new SelectGroupAdapter(mGroupRv, R.layout.item_add_group_contacts, mActivity.getSelectedCubeMap(), mActivity);
        mGroupRv.setAdapter(mAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (ShareFileActivity) context;
    }

    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();

        mPresenter.queryGroupList();
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();

        //切换到本页时刷新选中状态
        if (mAdapter != null) {
            mAdapter.updateSelectedCubeMap(mActivity.getSelectedCubeMap());
        }
    }

    @Override
    public void updateView(List<GroupListViewModel> list) {
        // A null or empty result returns early, so rows from an earlier load stay on screen
        // instead of being cleared.
        if (list == null || list.isEmpty()) {
            return;
        }
        mAdapter.refresh(list);
    }

    @Override
    public void showErrorInfo(String error) {
        ToastUtil.showLongToast(getContext(), error);
    }
}
