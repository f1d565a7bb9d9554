/*
 * Shows one folder of the user's file disk as a list and lets the user browse into folders, open
 * files that exist locally, delete an entry with a long press, create folders and start uploads.
 * It acts as the view for FileDiskPresenter: user actions call the presenter, and the presenter
 * answers through fillAdapter, hideLoading and showMsg. It also registers with the engine's file
 * manager service as a listener, and each add, delete, move or download callback re-reads the
 * current folder. The list in mMyDisks is shared with FileDiskAdapter, and the adapter's static
 * mIsSelect flag and mCheckedPosition set hold the multi-select state as positions into that list.
 */
package com.garsavan.app.ui.filemanager.filedisk;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralverel.tools.recycler.DividerItemDecoration;
import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.event.RxBus;
import com.garsavan.app.session.FileModelComparator;
import com.garsavan.app.session.FileUtils;
import com.garsavan.app.data.model.viewmodel.FileListViewModel;
import com.garsavan.app.ui.filemanager.base.BaseFileFragment;
import com.garsavan.app.ui.filemanager.main.FileManagerActivity;
import com.garsavan.app.ui.filemanager.upload.UploadActivity;
import com.garsavan.app.widget.ClearEditText;

import cube.service.CubeEngine;
import cube.service.CubeError;
import cube.service.file.FileInfo;
import cube.service.file.FileType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileDiskFragment extends BaseFileFragment<FileDiskPresenter, FileDiskModel> implements SwipeRefreshLayout.OnRefreshListener,
    HeaderFooterAdapter.OnItemClickListener, FileDiskContract.View {
    /**
     * The bottom bar holds the upload and new-folder buttons; fillAdapter hides it inside
     * conference attachment folders.
     */
    public LinearLayout mBottomLayout;
    private LinearLayout mNofilesLayout;
    private SwipeRefreshLayout mRefreshLayout;
    private LinearLayout mUploadLayout;
    private LinearLayout mNewFolderLayout;
    public FileDiskAdapter mFileDiskAdapter;
    public View headerBackView;
    public View mDivider;
    /**
     * Replaced, not mutated, by each fillAdapter call, which also hands the new reference to the
     * adapter; click positions index into whichever list is current.
     */
    public List<FileListViewModel> mMyDisks = new ArrayList<>();

    public static FileDiskFragment newInstance() {
        return new FileDiskFragment();
    }

    @Override
    public void IsShowCheck(boolean isSelect) {
        FileDiskAdapter.mIsSelect = isSelect;
        if (!isSelect) {
            mFileDiskAdapter.mCheckedPosition.clear();//清空
            headerBackView.setEnabled(true);
        } else {
            headerBackView.setEnabled(false);
        }
        mFileDiskAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragmen_file_disk;
    }

    @Override
    protected void initView(View view) {
        headerBackView = view.findViewById(R.id.back_layout);
        mDivider = view.findViewById(R.id.divider);
        mNofilesLayout = (LinearLayout) view.findViewById(R.id.none_data_layout);
        mUploadLayout = (LinearLayout) view.findViewById(R.id.up_load_layout);
        mNewFolderLayout = (LinearLayout) view.findViewById(R.id.new_folder_layout);
        mBottomLayout = (LinearLayout) view.findViewById(R.id.bottom_layout);
        RecyclerView myfiles_recyclerview = (RecyclerView) view.findViewById(R.id.myfiles_recyclerview);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.my_file_refresh_layout);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.primary));


        //设置适配器
        mFileDiskAdapter = new FileDiskAdapter(myfiles_recyclerview, mMyDisks, R.layout.my_files_item);
        myfiles_recyclerview.setAdapter(mFileDiskAdapter);
        myfiles_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        //设置divider
        Drawable mDrawable = getResources().getDrawable(R.drawable.shape_divider_horizontal);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(mContext,
            1, mDrawable);
        myfiles_recyclerview.addItemDecoration(mDividerItemDecoration);

    }

    @Override
    protected void initData() {
        // The presenter's current folder starts as the "root" model, so the first load shows the
        // top level.
        mPresenter.queryFileList(mPresenter.getCurrentFileListViewModel());//查询本地数据库文件列表展示
    }

    @Override
    protected void initListener() {
        mRefreshLayout.setOnRefreshListener(this);
        mFileDiskAdapter.setOnItemClickListener(this);
        // Both buttons route to this fragment's onClick, which tells them apart by view id.
        mUploadLayout.setOnClickListener(this);
        mNewFolderLayout.setOnClickListener(this);
        // Registering here must be paired with the removal in onDestroy; otherwise the engine
        // keeps calling back into a destroyed fragment.
        CubeEngine.getInstance().getFileManagerService().addFileManagerListener(this);
        //返回键监听
        headerBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.back();
            }
        });


    }


    @Override
    public void onDestroy() {
        CubeEngine.getInstance().getFileManagerService().removeFileManagerListener(this);
        super.onDestroy();
    }

    /**
     * 删除对话框
     */
    private void showDelDialog(final FileListViewModel fileListViewModel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("确定要删除 " + "\u201C" + fileListViewModel.getName() + "\u201D" + " 吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPresenter.delete(fileListViewModel);
                dialog.dismiss();

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 新建文件夹dialog
     */
    private void showNewFolderDialog() {
        final ClearEditText folderNameEdt = new ClearEditText(mContext);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("新建文件夹").setView(folderNameEdt)
            .setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = folderNameEdt.getText().toString().trim();
                mPresenter.mkDir(name, mMyDisks);
                dialog.dismiss();
            }
        }).create().show();
    }


    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        // Pull-to-refresh asks the engine for a fresh listing of the current folder by its sn; the
        // spinner keeps turning until hideLoading runs, either from the listing callback or from
        // onFileManagerFailed.
        mPresenter.refresh(mPresenter.getCurrentFileListViewModel().getSn());
    }

    @Override
    public void fillAdapter(List<FileListViewModel> content) {
        // Takes the presenter's list as the new backing list and sorts it in place with
        // FileModelComparator, so adapter positions follow the sorted order. A null list is
        // allowed here: sorting is skipped and the empty-data view is shown.
        mMyDisks = content;
        mFileDiskAdapter.mMyFilesEntities = mMyDisks;
        if (mMyDisks != null) {
            //排序
            Collections.sort(mMyDisks, new FileModelComparator());
        }
        mFileDiskAdapter.refresh(mMyDisks);
        // Upload and new-folder actions are hidden inside conference attachment folders and shown
        // everywhere else.
        if (mPresenter.isConferenceAttachmentFolder(mPresenter.getCurrentFileListViewModel())) {
            mBottomLayout.setVisibility(View.GONE);
        } else {
            mBottomLayout.setVisibility(View.VISIBLE);
        }
        showOrHideBackView();
        showOrHideNodataView();
    }


    /**
     * 显示或者隐藏返回键
     */
    private void showOrHideBackView() {
        // The back button and its divider appear only below the top level; a null current folder
        // counts as the top level too, e.g. after the presenter was asked to list a null parent.
        if (mPresenter.getCurrentFileListViewModel() == null || mPresenter.getCurrentFileListViewModel().getSn().equals("root")) {
            headerBackView.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
        } else {
            headerBackView.setVisibility(View.VISIBLE);
            mDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示或者隐藏无数据界面
     */
    private void showOrHideNodataView() {
        if (mMyDisks == null || mMyDisks.size() == 0) {
            mNofilesLayout.setVisibility(View.VISIBLE);
        } else {
            mNofilesLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // The null check covers calls that arrive before initView has bound the refresh layout.
        if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void showMsg(String msg) {
        ToastUtil.showToast(mContext, msg);
    }

    @Override
    public void isSelectAll(boolean isSelectAll) {
        // Select-all checks every position from 0 to size-1, e.g. a list of three entries gives
        // the set {0, 1, 2}; deselect simply empties the set.
        if (isSelectAll) {
            mFileDiskAdapter.mCheckedPosition.clear();
            for (int i = 0; i < mMyDisks.size(); i++) {
                mFileDiskAdapter.mCheckedPosition.add(i);
            }
        } else {
            mFileDiskAdapter.mCheckedPosition.clear();
        }
        mFileDiskAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.up_load_layout:
                Intent intent = new Intent(getActivity(), UploadActivity.class);
                // The current folder goes along as the "FileInfo" extra so the upload screen knows
                // where the files belong.
                intent.putExtra("FileInfo", mPresenter.getCurrentFileListViewModel());
                startActivityForResult(intent, FileManagerActivity.REQUEST_CODE_FILEMANAGER_MAIN);
                break;
            case R.id.new_folder_layout:
                showNewFolderDialog();
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        //选择
        if (FileDiskAdapter.mIsSelect) {
            if (mFileDiskAdapter.mCheckedPosition.contains(position)) {
                // The cast makes remove work on the value rather than the index: with checks {2,
                // 5}, clicking position 5 removes the value 5, whereas remove(5) with an int would
                // try to remove the sixth element.
                mFileDiskAdapter.mCheckedPosition.remove((Integer) position);
            } else {
                mFileDiskAdapter.mCheckedPosition.add(position);
            }
            mFileDiskAdapter.notifyDataSetChanged();
        } else {
            if (mMyDisks.get(position).getFileType() == FileType.FOLDER.getType()) {//如果是文件夹，则继续遍历该文件夹
                // Opening a folder goes through queryFileList, which also makes it the presenter's
                // current folder, so back and refresh then work on it.
                mPresenter.queryFileList(mMyDisks.get(position));
            } else {//如果是文件，则打开该文件
                File localFile = mMyDisks.get(position).getFile();
                if (localFile == null || !localFile.exists()) {
                    showMsg("请下载后再打开该文件");
                } else {
                    FileUtils.openFile(mContext, localFile);
                }
            }
        }
        //把选择文件的位置通知发送页面
        RxBus.getInstance().post("event_selected_file1", mFileDiskAdapter.mCheckedPosition.size());
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        //点击会议附件  会议 文件夹 不能长按
        if (!mPresenter.isConferenceAttachmentFolder(mMyDisks.get(position)) && !FileDiskAdapter.mIsSelect) {
            showDelDialog(mMyDisks.get(position));
        }
        return true;
    }

    @Override
    public void onFileAdded(List<FileInfo> list, FileInfo parent) {
        // The new entries are stored through the presenter first and the current folder is re-read
        // only afterwards, so the listing includes them; the logged count is the size of the list
        // the engine delivered.
        if (list != null) {
            mPresenter.addToDB(list);//把文件列表更新到数据库中
            mPresenter.queryFileList(mPresenter.getCurrentFileListViewModel());
            if (parent != null) {
                Logger.info("onFileAdded-->在" + parent.getName() + "中  sn:" + parent.getSn() + "添加后文件数量：" + list.size());
            } else {
                Logger.info("onFileAdded-->在根目录中  添加后文件数量：" + list.size());
            }
        } else {
            Logger.error("onFileAdded-->引擎返回添加文件list==null");
        }
    }

    @Override
    public void onFileDeleted(List<FileInfo> list, FileInfo parent) {
        if (list != null) {
            // A null parent from the engine means the top level, so deletion is recorded under the
            // "root" sn.
            mPresenter.deleteInDB(parent == null ? "root" : parent.getSn(), list);//通过数据库更新文件列表
            mPresenter.queryFileList(mPresenter.getCurrentFileListViewModel());
            if (parent != null) {
                Logger.info("onFileDeleted-->在" + parent.getName() + "中  sn:" + parent.getSn() + "删除后文件数量：" + list.size());
            } else {
                Logger.info("onFileAdded-->在根目录中  删除后文件数量：" + list.size());
            }
        } else {
            Logger.error("onFileDeleted-->引擎返回添加文件list==null");
        }
    }

    @Override
    public void onFileManagerFailed(CubeError err) {
        //sdk进行反馈,通知相应实体失败
        if (err.code == 614) {
            ToastUtil.showToast(mContext, "文件夹已存在", Toast.LENGTH_SHORT);
        } else {
            showMsg("操作失败(" + err.code + ")");
        }
        // Also stops a pending pull-to-refresh spinner, since a failed request produces no listing
        // callback.
        hideLoading();
    }

    @Override
    public void onFileMove(FileInfo sourceFile, FileInfo targetFolder) {
        // A move can take entries out of or into the shown folder, so the whole current folder is
        // re-read.
        mPresenter.queryFileList(mPresenter.getCurrentFileListViewModel());
    }

    @Override
    public void onDownloadCompleted(FileInfo fileInfo) {
        // Re-reading after a download lets the next click find the local file and open it.
        mPresenter.queryFileList(mPresenter.getCurrentFileListViewModel());
    }

}
