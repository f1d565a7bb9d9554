/*
 * Shows the user's groups as a selectable list inside ForwardMessageActivity and keeps the
 * selection in step with that activity. initView builds the adapter with the activity's current
 * selection map. Each tap pushes the map back through setSelectedCubeMap. Groups are loaded
 * through the presenter the first time the fragment becomes visible, and the activity's map is
 * re-read on each later visibility. initView depends on mActivity, which onAttach sets.
 */
package com.garsavan.app.ui.chat.forward.fragment.group;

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
import com.garsavan.app.ui.chat.forward.ForwardMessageActivity;
import com.garsavan.app.ui.chat.forward.adapter.SelectGroupAdapter;
import com.garsavan.app.widget.CustomLoadingDialog;

import java.util.List;
import java.util.Map;

public class GroupFragment extends BaseFragment<GroupPresenter, GroupModel>
        implements GroupContract.View {
    private RecyclerView mGroupRv;
    private SelectGroupAdapter mAdapter;
    private CustomLoadingDialog mLoadingDialog;

    /**
     * Set in onAttach from the host context, and used both to read and to write the selection.
     */
    private ForwardMessageActivity mActivity;

    /**
     * Builds a loading dialog that a touch outside it cannot dismiss.
     */
    private void initProgressDialog() {
        mLoadingDialog = new CustomLoadingDialog(getActivity());
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setLoadingText("正在加载");
    }

    public GroupFragment() {
        // Required empty public constructor
    }

    /**
     * The argument bundle is empty, and nothing in this class reads arguments.
     */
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
        // Each selection change in the adapter is written back to the activity, so the activity
        // always holds the latest map.
        mAdapter.setOnItemSelectedListener(new SelectGroupAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Map<String, String> selectedCubeMap) {
                mActivity.setSelectedCubeMap(selectedCubeMap);
            }
        });
    }

    @Override
    protected void initView(android.view.View view) {
        initProgressDialog();

        mGroupRv = (RecyclerView) view.findViewById(R.id.group_list_rv);
        mGroupRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), 1, getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mGroupRv.addItemDecoration(itemDecoration);
        // The adapter starts from whatever selection the activity holds when the view is created.
        mAdapter = new SelectGroupAdapter(mGroupRv, R.layout.item_add_group_contacts, mActivity.getSelectedCubeMap());
        mGroupRv.setAdapter(mAdapter);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a ForwardMessageActivity.
        mActivity = (ForwardMessageActivity) context;
    }

    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();
        // The group list is fetched only on first visibility; later returns only resync the
        // selection.
        mPresenter.queryGroupList();
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        // mAdapter is null until initView runs, and the check skips the resync in that case.
        // Otherwise the activity's map replaces the adapter's and the rows redraw.
        if (mAdapter != null) {
            mAdapter.updateSelectedCubeMap(mActivity.getSelectedCubeMap());
        }
    }

    @Override
    public void showErrorInfo(String errorInfo) {
        ToastUtil.showLongToast(getContext(), errorInfo);
    }

    @Override
    public void updateView(List<GroupListViewModel> groupList) {
        // A null or empty result keeps the current rows instead of clearing them.
        if (groupList != null && !groupList.isEmpty()) {
            mAdapter.refresh(groupList);
        }
    }

}
