/*
 * Lists recent message entries for picking, keeping picks in the selection map of the provider
 * held by the base class. The adapter is made in initView with that provider and gets its item
 * listener in initListener. The provider must therefore be set before the view is built, and
 * initView must run before initListener. Entries load once, on the first visit, from an observable
 * observed on the main thread. Each later visit only syncs the adapter's checks with the shared
 * map.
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
import com.garsavan.app.a.h;
import com.garsavan.app.data.entity.MessageRecent;
import com.garsavan.app.ui.share.local.fragment.adapter.SelectAdapterHelper;
import com.garsavan.app.ui.share.local.fragment.adapter.SelectRecentAdapter;
import com.garsavan.app.widget.CustomLoadingDialog;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class RecentFragment extends BaseTransferFragment {
    private RecyclerView mRecentContactsRv;
    private CustomLoadingDialog mLoadingDialog;

    private SelectRecentAdapter mAdapter;

    private void initProgressDialog() {
        mLoadingDialog = new CustomLoadingDialog(getActivity());
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setLoadingText("正在加载");
    }

    private void loadData() {
        // Results come back on the main thread so the adapter can be refreshed directly, and a
        // failure only prints its stack trace.
        h.a().a(getActivity())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<MessageRecent>>() {
                    @Override
                    public void call(List<MessageRecent> contacts) {
                        // Null or empty results keep the current rows, so a load that returns
                        // nothing does not wipe the list.
                        if (contacts != null && contacts.size() > 0) {
                            if (mAdapter != null){
                                mAdapter.refresh(contacts);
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
        mAdapter.setOnItemSelectedListener(new SelectAdapterHelper.OnItemSelectedListener() {
            @Override
            public void onItemSelected() {
                // With no provider set, this throws NullPointerException on the first pick.
                mSelectMapProvider.onSelectedCubeMapChanged();
            }
        });
    }

    @Override
    protected void initView(View view) {
        initProgressDialog();

        mRecentContactsRv = (RecyclerView) view.findViewById(R.id.recent_contacts_rv);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecentContactsRv.setLayoutManager(manager);
        a_2 divider = new a_2(getActivity(), 1, getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mRecentContactsRv.addItemDecoration(divider);

        // The provider is handed over at construction, so it must already be set when the view is
        // built.
        mAdapter = new SelectRecentAdapter(mRecentContactsRv, R.layout.item_select_recent_contacts,mSelectMapProvider);
        mRecentContactsRv.setAdapter(mAdapter);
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
        // The only load, so the list is not fetched again on later visits.
        loadData();
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        i.a("RecentFragment ===> onUserVisible");
        if (mAdapter != null) {
            i.a("RecentFragment ===> selectedCube：" + mSelectMapProvider.getSelectedCubeMap());
            // Pulls in picks made in the shared map while this page was hidden.
            mAdapter.updateSelectedCubeMap();
        }
    }

}
