/*
 * Search screen for files by name, which also lets the user browse into matched folders. Non-empty
 * text in the search box goes to the presenter, and its results come back through fillAdapter into
 * the search list. Tapping a folder asks the presenter to open it, and the children arrive through
 * fillOpenFolderAdapter into a second list that takes the first one's place, so the two lists are
 * shown one at a time. The folder tapped in the search results is kept in mFirstFileInfo, so the
 * back row knows when browsing has climbed back to it.
 */
package com.garsavan.app.ui.filemanager.search;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import com.ralverel.tools.SimpleTextWatcher;
import com.ralverel.tools.recycler.DividerItemDecoration;
import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.model.viewmodel.FileListViewModel;
import com.garsavan.app.session.FileUtils;
import com.garsavan.app.widget.ClearEditText;

import cube.service.file.FileType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileSearchActivity extends BaseActivity<FileSearchPresenter,FileSearchModel > implements FileSearchContract.View {
    private TextView mCancelBtn;
    private ClearEditText mSearchEdt;
    private TextView mNoData;
    private RecyclerView mRv;
    private FileSearchAdapter mAdapter;
    private RecyclerView mOpenFolderRv;
    private FileAdapter mOpenFolderAdapter;
    private View mBackView;
    private View mDivider;
    /**
     * Only seeds the open-folder adapter; the contents shown later come from refresh with
     * mOpenFileInfos.
     */
    private List<FileListViewModel> mOpenFolderFileInfos = new ArrayList<>();
    /**
     * Latest search results. Clicks on the search list resolve positions against it, so it must be
     * the list last passed to mAdapter.refresh.
     */
    private List<FileListViewModel> mFileInfos = new ArrayList<>();
    /**
     * Children of the folder now shown in mOpenFolderRv; clicks in that list resolve positions
     * against it.
     */
    private List<FileListViewModel> mOpenFileInfos = new ArrayList<>();
    /**
     * The folder entered from the search results. It is set only by a click in the search list and
     * marks where back() stops climbing.
     */
    private FileListViewModel mFirstFileInfo;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_file_search;
    }

    @Override
    protected void initView() {
        mCancelBtn = (TextView) findViewById(R.id.cancel_tv);
        mSearchEdt = (ClearEditText) findViewById(R.id.et_search);
        mNoData = (TextView) findViewById(R.id.no_data_tv);
        mBackView = findViewById(R.id.back_layout);
        mDivider = findViewById(R.id.divider);

        // The divider stays hidden until a folder is opened; fillOpenFolderAdapter shows it and
        // back() hides it again.
        mDivider.setVisibility(View.GONE);

        mRv = (RecyclerView) findViewById(R.id.search_rv);
        mOpenFolderRv = (RecyclerView) findViewById(R.id.open_folder_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false);
        mRv.setLayoutManager(layoutManager);
        LinearLayoutManager openFolderlinearLayoutManage = new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false);
        mOpenFolderRv.setLayoutManager(openFolderlinearLayoutManage);
        // One decoration instance is shared by both lists.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL,getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mRv.addItemDecoration(dividerItemDecoration);
        mOpenFolderRv.addItemDecoration(dividerItemDecoration);

        // Starts with no data; the rows arrive later through refresh in fillAdapter.
        mAdapter = new FileSearchAdapter(mRv,null,R.layout.item_file_search);
        mRv.setAdapter(mAdapter);
        mOpenFolderAdapter = new FileAdapter(mOpenFolderRv,mOpenFolderFileInfos,R.layout.item_file);
        mOpenFolderRv.setAdapter(mOpenFolderAdapter);
    }

    @Override
    protected void initListener() {
        mCancelBtn.setOnClickListener(this);
        mSearchEdt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box hides both lists and the no-data label rather than searching,
                // which leaves a blank screen. Any other edit starts a new search.
                if (!s.toString().equals("")) {
                    mPresenter.search(s.toString());
                } else {
                    mRv.setVisibility(View.GONE);
                    mOpenFolderRv.setVisibility(View.GONE);
                    mNoData.setVisibility(View.GONE);
                }
            }
        });
        mBackView.setOnClickListener(this);
        mAdapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A folder becomes the root of browsing and its children are requested from the
                // presenter. Any other entry is opened as a local file through FileUtils.
                FileListViewModel viewModel = mFileInfos.get(position);
                if(viewModel.getFileType() == FileType.FOLDER.getType()){
                    mFirstFileInfo = viewModel;
                    mPresenter.openFolder(viewModel.getSn());
                }else {
                    File file = viewModel.getFile();
                    FileUtils.openFile(mContext,file);
                }
            }

            @Override
            public boolean onItemLongClick(View v, int position) {
                return false;
            }
        });

        mOpenFolderAdapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Nested folder clicks leave mFirstFileInfo unchanged, so back keeps climbing
                // until it reaches the folder picked from the search results.
                FileListViewModel viewModel = mOpenFileInfos.get(position);
                if(viewModel.getFileType() == FileType.FOLDER.getType()){
                    mPresenter.openFolder(viewModel.getSn());
                }else {
                    File file = viewModel.getFile();
                    FileUtils.openFile(mContext,file);
                }
            }

            @Override
            public boolean onItemLongClick(View v, int position) {
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel_tv:
                finish();
                break;
            case R.id.back_layout:
                back();
                break;
        }
    }

    private void back() {
        // Once the presenter's current folder is the one picked from the search, back switches to
        // the search list locally; otherwise the presenter loads the parent's children. Example:
        // from search hit A the user opens A, then child B. The first back loads A's children, and
        // the second back shows the search list.
        if(mPresenter.mCurrentFileSn.equals(mFirstFileInfo.getSn())){
            mOpenFolderRv.setVisibility(View.GONE);
            mBackView.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
            mRv.setVisibility(View.VISIBLE);
        }else {
            mPresenter.back();
        }
    }

    @Override
    public void showError(String msg) {
        ToastUtil.showToast(mContext,msg);
    }

    @Override
    public void fillAdapter(List<FileListViewModel> fileInfos) {
        // Keeps the list for click lookups, shows the search list and hides the folder list and
        // back row. A null or empty result shows the no-data label.
        mFileInfos = fileInfos;
        mRv.setVisibility(View.VISIBLE);
        mOpenFolderRv.setVisibility(View.GONE);
        mBackView.setVisibility(View.GONE);
        mAdapter.refresh(mFileInfos);
        if(mFileInfos == null || mFileInfos.size() == 0){
            mNoData.setVisibility(View.VISIBLE);
        }else {
            mNoData.setVisibility(View.GONE);
        }
    }

    @Override
    public void fillOpenFolderAdapter(List<FileListViewModel> fileInfos) {
        // Keeps the children for click lookups and puts the folder list, back row and divider in
        // place of the search list.
        mOpenFileInfos = fileInfos;
        mRv.setVisibility(View.GONE);
        mOpenFolderRv.setVisibility(View.VISIBLE);
        mBackView.setVisibility(View.VISIBLE);
        mDivider.setVisibility(View.VISIBLE);
        mOpenFolderAdapter.refresh(mOpenFileInfos);
    }
}
