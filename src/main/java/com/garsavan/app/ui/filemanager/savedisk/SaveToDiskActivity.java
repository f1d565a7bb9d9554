/*
 * Lets the user walk the cloud-disk folder tree, starting at the top level, and pick a destination
 * for the files passed in through the intent, then hands those files to the presenter to upload
 * there. The presenter calls back into fillAdapter with each listing, and only folders are kept
 * and shown. mCurrentParentFileListViewModel is the shared position: null means the top level, a
 * tapped folder or the parent returned by back replaces it, and save uploads into it. Once an
 * upload starts, a loading dialog is shown, and hiding it closes the screen.
 */
package com.garsavan.app.ui.filemanager.savedisk;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralverel.tools.recycler.DividerItemDecoration;
import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.model.viewmodel.FileListViewModel;
import com.garsavan.app.widget.CustomLoadingDialog;

import cube.service.file.FileType;

import java.util.ArrayList;
import java.util.List;

/**
 * Description :保存到云盘的管理界面
 */
public class SaveToDiskActivity extends BaseActivity<SaveToDiskPresenter, SaveToDiskModel> implements View.OnClickListener, HeaderFooterAdapter.OnItemClickListener, SaveToDiskContract.View {
    RecyclerView mRecyclerView;
    private TextView mNewFolderBtn;
    private ImageButton mBack;
    private TextView mTitle;
    private LinearLayout mMoveLayout;
    private LinearLayout mCancelLayout;
    private TextView mMoveNumTv;
    /**
     * Replaced in initView by the intent extra, so it can become null when the extra is absent;
     * initView and save both check for that.
     */
    private ArrayList<FileListViewModel> mCheckedFiles = new ArrayList<>();
    SaveToDiskAdapter mMoveAdapter;
    /**
     * Same list instance the adapter is built with; fillAdapter clears and refills it in place
     * before calling refresh.
     */
    private List<FileListViewModel> mFolders = new ArrayList<>();
    /**
     * Null stands for the top level, which the presenter lists under the sn "root".
     */
    private FileListViewModel mCurrentParentFileListViewModel = null;
    private View headerBackView;
    private LinearLayout llNofilesLayout;
    private CustomLoadingDialog customLoadingDialog;

    /**
     * 开启界面
     *
     * @param activity
     */
    public static void start(Activity activity, ArrayList<FileListViewModel> checkedFiles) {
        // The list travels as a Serializable extra under "checkedFiles", the key initView reads
        // back.
        Intent intent = new Intent(activity, SaveToDiskActivity.class);
        intent.putExtra("checkedFiles", checkedFiles);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_move_files;
    }

    @Override
    protected void initData() {
        super.initData();
        // The current parent is still null at this point, so the presenter lists the "root"
        // folder.
        mPresenter.queryFileList(mCurrentParentFileListViewModel);
    }

    @Override
    protected void initView() {
        mCheckedFiles = (ArrayList<FileListViewModel>) getIntent().getSerializableExtra("checkedFiles");

        mBack = (ImageButton) findViewById(R.id.title_back_btn);
        mBack.setVisibility(View.VISIBLE);

        mTitle = (TextView) findViewById(R.id.title_name_tv);
        mTitle.setText(getString(R.string.save_to_disk));

        mNewFolderBtn = (TextView) findViewById(R.id.title_more_btn);

        mNewFolderBtn.setText(getString(R.string.new_folder));
        mNewFolderBtn.setEnabled(true);
        mNewFolderBtn.setVisibility(View.GONE);

        mMoveLayout = (LinearLayout) findViewById(R.id.move_layout);
        mCancelLayout = (LinearLayout) findViewById(R.id.cancel_layout);
        mMoveNumTv = (TextView) findViewById(R.id.move_num_tv);
        if (mCheckedFiles != null) {
            // Shows the number of files to save, e.g. "(3)" for three checked files.
            mMoveNumTv.setText("(" + mCheckedFiles.size() + ")");
            Logger.log("mCheckedFiles.size()-->" + mCheckedFiles.size());

        }

        mRecyclerView = (RecyclerView) findViewById(R.id.move_files_rv);
        //设置布局管理器
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);

        //添加分割线
        DividerItemDecoration decoration = new DividerItemDecoration(
                mContext, 1, getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mRecyclerView.addItemDecoration(decoration);

        // The adapter shares mFolders, so later refreshes only need to change that list.
        mMoveAdapter = new SaveToDiskAdapter(mRecyclerView, mFolders, R.layout.files_directors_item);
        mRecyclerView.setAdapter(mMoveAdapter);

        headerBackView = findViewById(R.id.back_layout);
        llNofilesLayout = (LinearLayout) findViewById(R.id.none_data_layout);

        customLoadingDialog = new CustomLoadingDialog(mContext);
    }

    @Override
    protected void initListener() {
        mBack.setOnClickListener(this);
        mNewFolderBtn.setOnClickListener(this);
        mMoveLayout.setOnClickListener(this);
        mCancelLayout.setOnClickListener(this);
        mMoveAdapter.setOnItemClickListener(this);

        headerBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At the top level the field is null and fillAdapter also hides this header, so
                // going up is never requested from there.
                if (mCurrentParentFileListViewModel != null) {
                    mPresenter.back(mCurrentParentFileListViewModel);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.cancel_layout:
                finish();
                break;
            case R.id.move_layout:
                save();
                break;
        }
    }

    private void save() {
        // With files to save, uploads them into the folder being viewed, or null while still at
        // the top level. With none, the screen simply closes.
        if (mCheckedFiles != null && mCheckedFiles.size() != 0) {
            //执行上传
            mPresenter.upload(mCheckedFiles, mCurrentParentFileListViewModel);
        } else {
            finish();
        }
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // The position indexes mFolders, which holds only the folders from the last listing.
        FileListViewModel fileListViewModel = mFolders.get(position);
        // Conference attachment folders can't be entered or used as a destination. A toast saying
        // the files can't be saved to that folder is shown, and the current parent stays
        // unchanged.
        if (!mPresenter.isConferenceAttachmentFolder(fileListViewModel)) {
            mCurrentParentFileListViewModel = fileListViewModel;
            mPresenter.queryFileList(mCurrentParentFileListViewModel);
        } else {
            showError("无法保存到该文件夹");
        }
    }

    @Override
    public boolean onItemLongClick(View itemView, int position) {
        return false;
    }

    @Override
    public void showLoading(boolean isLoading, String loadingText) {
        // The text is set only when the dialog is newly shown, so a second call while it is open
        // keeps the old text.
        if (isLoading) {
            if (!customLoadingDialog.isShowing()) {
                customLoadingDialog.show();
                customLoadingDialog.setLoadingText(loadingText);
            }
        } else {
            // Dismissing closes the screen only if the dialog was open. The hide calls that follow
            // plain folder listings therefore do nothing, while the one after an upload ends the
            // activity.
            if (customLoadingDialog.isShowing()) {
                customLoadingDialog.dismiss();
                finish();
            }
        }
    }

    @Override
    public void showError(String msg) {
        ToastUtil.showToast(mContext, msg);
    }

    @Override
    public void setCurrentFile(FileListViewModel parentFileListViewModel) {
        // Used by the presenter's back handling, which sets the parent here before listing it.
        mCurrentParentFileListViewModel = parentFileListViewModel;
    }

    @Override
    public void fillAdapter(List<FileListViewModel> files) {
        // Only folders are kept. For example, [folder A, report.pdf, folder B] gives mFolders [A,
        // B], and a null or empty list leaves it empty and shows the no-data layout.
        mFolders.clear();
        if (files != null && files.size() != 0) {
            for (FileListViewModel listViewModel : files) {
                if (listViewModel.getFileType() == FileType.FOLDER.getType()) {
                    mFolders.add(listViewModel);
                }
            }
        }
        if (mFolders.size() == 0) {
            llNofilesLayout.setVisibility(View.VISIBLE);
        } else {
            llNofilesLayout.setVisibility(View.GONE);
        }
        mMoveAdapter.refresh(mFolders);
        // The back header is hidden at the top level, meaning a null parent or one whose sn is
        // "root".
        if (mCurrentParentFileListViewModel == null || mCurrentParentFileListViewModel.getSn().equals("root")) {
            headerBackView.setVisibility(View.GONE);
        } else {
            headerBackView.setVisibility(View.VISIBLE);
        }
    }


}
