/*
 * Shows the recent-contacts list inside ShareFileActivity and lets the user pick entries for
 * sharing. The host activity owns the selection map. It seeds the adapter, each change is written
 * back through the adapter listener, and the map is read again whenever the fragment becomes
 * visible. The list is loaded only once, on first visibility, through the presenter, which then
 * calls updateView or showErrorInfo.
 */
package com.garsavan.app.ui.filemanager.share.fragment.recent;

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
import com.garsavan.app.ui.filemanager.share.ShareFileActivity;
import com.garsavan.app.ui.filemanager.share.adapter.SelectRecentAdapter;
import com.garsavan.app.widget.CustomLoadingDialog;

import java.util.List;
import java.util.Map;

public class RecentFragment extends BaseFragment<RecentPresenter, RecentModel> implements RecentContract.View {

    private ShareFileActivity mActivity;
    private CustomLoadingDialog mLoadingDialog;
    private SelectRecentAdapter mAdapter;
    private RecyclerView mRecentContactsRv;

    /**
     * 初始化加载提示
     */
    private void initProgressDialog() {
        mLoadingDialog = new CustomLoadingDialog(getActivity());
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setLoadingText("正在加载");
    }

    public static RecentFragment newInstance() {
        RecentFragment fragment = new RecentFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recent_contacts;
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Each selection change hands the adapter's whole map back to the activity, so the
        // activity holds the adapter's current choice.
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
        mRecentContactsRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mRecentContactsRv.addItemDecoration(itemDecoration);

        // Relies on mActivity being set in onAttach, which Android calls before the view is
        // created. The adapter starts from the activity's current selection.
        mAdapter = new SelectRecentAdapter(mRecentContactsRv, R.layout.item_select_recent_contacts, mActivity.getSelectedCubeMap(), mActivity);
        mRecentContactsRv.setAdapter(mAdapter);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if any other activity hosts this fragment.
        mActivity = (ShareFileActivity) context;
    }


    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();
        // Loads the list only on the first showing; later visits keep whatever the adapter already
        // holds.
        mPresenter.queryRecentList();
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        // Guards against a call before initView has built the adapter. It resyncs the selection so
        // that marks changed through the activity's map appear here.
        if (mAdapter != null) {
            mAdapter.updateSelectedCubeMap(mActivity.getSelectedCubeMap());
        }
    }

    @Override
    public void showErrorInfo(String msg) {
        ToastUtil.showToast(getContext(), msg);
    }

    @Override
    public void updateView(List<MessageRecentViewModel> cubes) {
        // A null or empty result leaves the adapter's previous rows in place instead of clearing
        // them.
        if (cubes != null && !cubes.isEmpty()) {
            mAdapter.refresh(cubes);
        }
    }
}
