/*
 * Hosts the received-files list and hands it to an adapter. It asks the presenter for data on
 * start and on pull-to-refresh, and gets the results through fillAdapter. The adapter is given
 * this fragment's checked list, so selections made here or in the adapter are shared. IsShowCheck
 * sets the adapter's static flag and locks pull-to-refresh while selecting.
 */
package com.garsavan.app.ui.filemanager.filereceive;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.ralverel.tools.recycler.DividerItemDecoration;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseFragment;
import com.garsavan.app.data.model.viewmodel.FileListViewModel;
import com.garsavan.app.session.FileModelComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileReceiveFragment extends BaseFragment<FileReceivePresenter, FileReceiveModel>
        implements SwipeRefreshLayout.OnRefreshListener, FileReceiveContract.View {

    public FileReceiveAdapter mFileReceiveAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayout mNoFileLayout;
    private SwipeRefreshLayout mRefreshLayout;

    public List<FileListViewModel> mFileReceives = new ArrayList<>();
    /**
     * Handed to the adapter as its selection list, so select-all and row taps change this one
     * instance.
     */
    public ArrayList<FileListViewModel> mCheckedFiles = new ArrayList<>();

    public static FileReceiveFragment newInstance() {
        return new FileReceiveFragment();
    }

    @Override
    public void IsShowCheck(boolean isSelect) {
        // The flag is static, so this switches the mode for every adapter instance. The redraw
        // swaps checkboxes and menu buttons on all rows.
        FileReceiveAdapter.mIsSelect = isSelect;
        if (!isSelect) {
            mRefreshLayout.setEnabled(true);
        } else {
            mRefreshLayout.setEnabled(false);
        }
        mFileReceiveAdapter.notifyDataSetChanged();
    }

    @Override
    public void fillAdapter(List<FileListViewModel> fileListViewModels) {
        // A null or empty result shows the empty-data layout; any other list hides it.
        if (fileListViewModels != null) {
            if (fileListViewModels.size() == 0) {
                mNoFileLayout.setVisibility(View.VISIBLE);
            } else {
                mNoFileLayout.setVisibility(View.GONE);
            }
            // The fragment, the adapter's lookup list and the list passed to refresh are now one
            // object. The sort below therefore reorders both the display and what a tap opens.
            mFileReceives = fileListViewModels;
            mFileReceiveAdapter.mMyFilesEntities = fileListViewModels;
            Collections.sort(mFileReceives, new FileModelComparator());

        } else {
            mNoFileLayout.setVisibility(View.VISIBLE);
        }
        // Runs for a null result too.
        mFileReceiveAdapter.refresh(fileListViewModels);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_file_receive;
    }

    @Override
    protected void initData() {
        mPresenter.getMyReceiveData();
    }

    @Override
    protected void initView(android.view.View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.file_receive_recyclerview);
        mNoFileLayout = (LinearLayout) view.findViewById(R.id.none_data_layout);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.receive_refresh_layout);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.primary));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        mRecyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(mContext, 1,
                getResources().getDrawable(R.drawable.shape_divider_horizontal));

        mRecyclerView.addItemDecoration(itemDecoration);

        // Uses the file list and checked list created with the fragment.
        mFileReceiveAdapter = new FileReceiveAdapter(mRecyclerView, mFileReceives, mCheckedFiles, R.layout.my_files_item);
        mRecyclerView.setAdapter(mFileReceiveAdapter);
    }

    @Override
    protected void initListener() {
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void isSelectAll(boolean isSelectAll) {
        // Select-all copies the current file list into the shared checked list, and deselect
        // empties it. The redraw then ticks or clears every box, because bind reads that list.
        if (isSelectAll) {
            mCheckedFiles.clear();
            mCheckedFiles.addAll(mFileReceives);
        } else {
            mCheckedFiles.clear();
        }
        mFileReceiveAdapter.notifyDataSetChanged();
    }


    @Override
    public void onRefresh() {
        mPresenter.getMyReceiveData();
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
        // The null check covers calls before initView. The spinner is stopped only while it is
        // refreshing.
        if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
    }
}
