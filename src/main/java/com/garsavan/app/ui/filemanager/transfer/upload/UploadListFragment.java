/*
 * Lists uploads still in progress as returned by CubeEngine's file manager service and switches
 * between that list and an empty-state layout. initData loads the list once; each object later
 * emitted by the Observable obtained for event_refresh_upload_adapter feeds the stored list to the
 * adapter again and recomputes the header and empty layout. onDestroy passes the same key to
 * a_2.a().b, so both uses of the key must match. initData and the refresh callback both need
 * initView's views and adapter in place first.
 */
package com.garsavan.app.ui.filemanager.transfer.upload;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralverel.tools.d.i;
import com.garsavan.app.R;
import com.garsavan.app.b.a_2;
import com.garsavan.app.base.BaseFragment;

import cube.service.CubeEngine;
import cube.service.file.FileInfo;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class UploadListFragment extends BaseFragment {

    private TextView uploadingTv;
    private Button uploadingAllBtn;
    private RecyclerView uploadingRv;
    /**
     * Starts as an empty list so the adapter is constructed with a non-null collection; initData
     * later replaces the field.
     */
    private List<FileInfo> uploadingfiles = new ArrayList<>();
    private LinearLayout mNoDataLayout;
    private UploadListAdapter mAdapter;

    public static UploadListFragment newInstance() {
        UploadListFragment fragment = new UploadListFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }


    private void onEventRefreshProgress() {
        Observable<Object> observable = a_2.a().a("event_refresh_upload_adapter");
        a_2.a().a(observable, new Action1<Object>() {
            @Override
            public void call(Object event) {
                i.a("UPLOAD_ADAPTER-->");

                // Reads the field, so it uses whatever list initData last assigned.
                mAdapter.refresh(uploadingfiles);

                // The adapter's count is checked too, so the empty layout appears whenever the
                // adapter holds no rows even if the list itself still has entries.
                if (uploadingfiles == null || uploadingfiles.size() == 0 || mAdapter.getItemCount() == 0) {
                    uploadingTv.setVisibility(View.GONE);
                    mNoDataLayout.setVisibility(View.VISIBLE);
                } else {
                    uploadingTv.setVisibility(View.VISIBLE);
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
        return R.layout.fragment_upload_list;
    }

    @Override
    protected void initView(View view) {
        uploadingTv = (TextView) view.findViewById(R.id.uploading_tv);
        uploadingAllBtn = (Button) view.findViewById(R.id.upload_all_btn);
        uploadingRv = (RecyclerView) view.findViewById(R.id.uploading_rv);
        // Built with the initial empty list; the service's list reaches the adapter only through
        // refresh.
        mAdapter = new UploadListAdapter(uploadingRv, uploadingfiles, R.layout.activity_file_uploading);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        uploadingRv.setLayoutManager(mLayoutManager);
        // Divider between list items
        com.ralverel.tools.c.a_2 itemDecoration = new com.ralverel.tools.c.a_2(mContext, 1, getResources().getDrawable(R.drawable.shape_divider_horizontal));
        uploadingRv.addItemDecoration(itemDecoration);
        uploadingRv.setAdapter(mAdapter);
        // Looked up after the adapter is set up but still inside initView, so it exists before
        // initData or any refresh callback touches it.
        mNoDataLayout = (LinearLayout) view.findViewById(R.id.none_data_layout);
    }

    @Override
    protected void initData() {
        // Replaces the field, which is also the list every later refresh event reads.
        uploadingfiles = CubeEngine.getInstance().getFileManagerService().getUploadProcessFiles();

        // Refreshed whether or not the result is empty, unlike the download list, which refreshes
        // only when it has files.
        mAdapter.refresh(uploadingfiles);

        if (uploadingfiles == null || uploadingfiles.size() == 0) {
            // Only the header text and the empty layout change here; the RecyclerView's visibility
            // is never altered in this class.
            uploadingTv.setVisibility(View.GONE);
            mNoDataLayout.setVisibility(View.VISIBLE);
        } else {
            uploadingTv.setVisibility(View.VISIBLE);
            mNoDataLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must match the key used when subscribing in onEventRefreshProgress.
        a_2.a().b("event_refresh_upload_adapter");
    }
}
