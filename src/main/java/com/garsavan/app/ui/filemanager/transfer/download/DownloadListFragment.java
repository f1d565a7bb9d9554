/*
 * Lists downloads still in progress as returned by CubeEngine's file manager service and switches
 * between that list and an empty-state layout. initData loads the list once; after that, each
 * object emitted by the Observable obtained for event_refresh_download_adapter feeds the stored
 * list to the adapter again and recomputes which views are visible. onDestroy passes the same key
 * to a_2.a().b, so the key in both places must stay identical.
 */
package com.garsavan.app.ui.filemanager.transfer.download;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsavan.app.R;
import com.garsavan.app.b.a_2;
import com.garsavan.app.base.BaseFragment;

import cube.service.CubeEngine;
import cube.service.file.FileInfo;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class DownloadListFragment extends BaseFragment {

    private TextView mDownLoadingTv;
    private RecyclerView mDownloadingRv;
    private LinearLayout mNoDataLayout;
    /**
     * null until initData runs; the adapter is built before that with this null value and only
     * gets rows through refresh.
     */
    private List<FileInfo> downloadingfiles;
    private DownloadListAdapter mAdapter;


    public static DownloadListFragment newInstance() {
        DownloadListFragment fragment = new DownloadListFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }


    /**
     * Called from OnEventMainThread; the callback uses mAdapter and the views, so initView must
     * have run before the first emission.
     */
    private void onEventRefreshProgress() {
        Observable<Object> observable = a_2.a().a("event_refresh_download_adapter");
        a_2.a().a(observable, new Action1<Object>() {
            @Override
            public void call(Object event) {
                mAdapter.refresh(downloadingfiles);

                // The adapter's count is checked too, so the empty layout shows whenever the
                // adapter holds no rows, even if the list is non-empty. Unlike initData, neither
                // branch changes the RecyclerView's own visibility.
                if (downloadingfiles == null || downloadingfiles.size() == 0 || mAdapter.getItemCount() == 0) {
                    mDownLoadingTv.setVisibility(View.GONE);
                    mNoDataLayout.setVisibility(View.VISIBLE);
                } else {
                    mDownLoadingTv.setVisibility(View.VISIBLE);
                    mNoDataLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void OnEventMainThread() {
        super.OnEventMainThread();
        onEventRefreshProgress();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_list;
    }

    @Override
    protected void initView(View view) {
        mDownLoadingTv = (TextView) view.findViewById(R.id.downloading_tv);
        mDownloadingRv = (RecyclerView) view.findViewById(R.id.downloading_rv);
        mNoDataLayout = (LinearLayout) view.findViewById(R.id.none_data_layout);
        // downloadingfiles is still null here, since initData assigns it later.
        mAdapter = new DownloadListAdapter(mDownloadingRv, downloadingfiles, R.layout.activity_file_uploading);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mDownloadingRv.setLayoutManager(mLayoutManager);
        // Divider between list items
        com.ralverel.tools.c.a_2 itemDecoration = new com.ralverel.tools.c.a_2(mContext, 1, getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mDownloadingRv.addItemDecoration(itemDecoration);
        mDownloadingRv.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        // Replaces the field, so every later refresh event reads this list.
        downloadingfiles = CubeEngine.getInstance().getFileManagerService().getDownloadProcessFiles();

        if (downloadingfiles == null || downloadingfiles.size() == 0) {
            mNoDataLayout.setVisibility(View.VISIBLE);
            mDownloadingRv.setVisibility(View.GONE);
            mDownLoadingTv.setVisibility(View.GONE);
        } else {
            mNoDataLayout.setVisibility(View.GONE);
            mDownloadingRv.setVisibility(View.VISIBLE);
            mDownLoadingTv.setVisibility(View.VISIBLE);
            // Only the non-empty branch calls refresh; an empty result leaves the adapter as it
            // was and relies on hiding the RecyclerView.
            mAdapter.refresh(downloadingfiles);
        }
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must match the key used when subscribing in onEventRefreshProgress.
        a_2.a().b("event_refresh_download_adapter");
    }
}
