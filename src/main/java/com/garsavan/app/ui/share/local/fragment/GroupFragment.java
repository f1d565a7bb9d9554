/*
 * Lists the user's groups in a vertical, divided RecyclerView for picking, and keeps the picks in
 * the selection map of the provider held by the base class. initView builds the adapter with that
 * provider, so the provider must be set before the view is created, and initListener needs the
 * adapter that initView made. Groups load once, on the first visit, and each later visit only
 * re-syncs the adapter with the shared map.
 */
package com.garsavan.app.ui.share.local.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralverel.tools.c.a_2;
import com.ralverel.tools.d.i;
import com.garsavan.app.R;
import com.garsavan.app.a.f;
import com.garsavan.app.data.entity.Group;
import com.garsavan.app.ui.share.local.fragment.adapter.SelectAdapterHelper;
import com.garsavan.app.ui.share.local.fragment.adapter.SelectGroupAdapter;
import com.garsavan.app.widget.CustomLoadingDialog;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class GroupFragment extends BaseTransferFragment {
    private RecyclerView mGroupRv;
    private CustomLoadingDialog mLoadingDialog;

    private SelectGroupAdapter mAdapter;

    private void initProgressDialog() {
        mLoadingDialog = new CustomLoadingDialog(getActivity());
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setLoadingText("正在加载");
    }

    /**
     * Results arrive on the main thread, where the adapter may be touched, and errors are only
     * printed.
     */
    private void loadData() {
        f.a().a(getActivity())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Group>>() {
                    @Override
                    public void call(List<Group> groups) {
                        // A null or empty result keeps whatever rows the adapter already holds
                        // instead of clearing them.
                        if (groups != null && groups.size() > 0) {
                            if (mAdapter != null) {
                                mAdapter.refresh(groups);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    public static GroupFragment newInstance() {
        GroupFragment groupFragment = new GroupFragment();
        Bundle args = new Bundle();
        groupFragment.setArguments(args);
        return groupFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group;
    }

    @Override
    protected void initListener() {
        super.initListener();
        mAdapter.setOnItemSelectedListener(new SelectAdapterHelper.OnItemSelectedListener() {
            @Override
            public void onItemSelected() {
                // Throws NullPointerException if no provider was set, so the setter must run
                // before any item can be picked.
                mSelectMapProvider.onSelectedCubeMapChanged();
            }
        });
    }

    @Override
    protected void initView(View view) {
        initProgressDialog();

        mGroupRv = (RecyclerView) view.findViewById(R.id.group_list_rv);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mGroupRv.setLayoutManager(manager);
        a_2 divider = new a_2(getActivity(), 1, getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mGroupRv.addItemDecoration(divider);

        // The adapter takes the provider as the field holds it now, and a null one is passed on as
        // null.
        mAdapter = new SelectGroupAdapter(mGroupRv, R.layout.item_add_group_contacts, mSelectMapProvider);
        mGroupRv.setAdapter(mAdapter);
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();
        // Loading happens only here, so the list is fetched on the first visit only.
        loadData();
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        i.a("GroupFragment ===> onUserVisible");
        if (mAdapter != null) {
            i.a("GroupFragment ===> selectedCube：" + mSelectMapProvider.getSelectedCubeMap());
            // Re-reads the shared map so that row checks match picks made in it while this page
            // was hidden.
            mAdapter.updateSelectedCubeMap();
        }
    }

}
