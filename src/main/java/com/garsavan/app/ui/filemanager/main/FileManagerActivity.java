/*
 * Hosts the my-files screen, a two-page ViewPager with the cloud-disk fragment at index 0 and the
 * received-files fragment at index 1. A multi-select mode swaps the title and tabs for a selection
 * header and a bottom action bar. The fragments switch that mode through the View callbacks: a
 * show-head flag setter, then showHeadAndFootView, then the selected-count setters. The activity
 * talks back to them over RxBus events whose names end in 1 for the disk page and 2 for the
 * received page, and action buttons pass the current fragment to the presenter. While the activity
 * lives, it is registered with the CubeEngine file manager service so renames refresh the disk
 * list.
 */
package com.garsavan.app.ui.filemanager.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralverel.tools.util.ToastUtil;
import com.ralverel.tools.widget.PagerSlidingTabStrip;
import com.garsavan.app.R;
import com.garsavan.app.data.model.viewmodel.FileListViewModel;
import com.garsavan.app.data.repository.FileDiskRepository;
import com.garsavan.app.event.RxBus;
import com.garsavan.app.ui.filemanager.base.BaseFileActivity;
import com.garsavan.app.ui.filemanager.filedisk.FileDiskFragment;
import com.garsavan.app.ui.filemanager.filereceive.FileReceiveFragment;
import com.garsavan.app.widget.CustomLoadingDialog;

import cube.service.CubeEngine;
import cube.service.file.FileInfo;

import java.util.List;

/**
 * 我的文件：两个标签页（我的云盘、我收到的文件），多选时显示“已选中N个”头部和底部操作栏
 */
public class FileManagerActivity extends BaseFileActivity<FileManagerPresenter, FileManagerModel> implements FileManagerContract.View {
    public static final int REQUEST_CODE_FILEMANAGER_MAIN = 1;//上传文件的请求码
    /**
     * A result with this code means an upload has started, so onActivityResult opens the loading
     * dialog.
     */
    public static final int RESULT_CODE_UPLOAD = 2;//上传文件返回码

    /**
     * The array length is the page count and index i is the tab title of page i, matching getItem
     * where 0 is the disk page and anything else the received page.
     */
    private static final String[] TITLES = {"我的云盘", "我收到的"};

    /**
     * Created eagerly but replaced in instantiateItem by the instance the FragmentManager actually
     * attaches, which after recreation is a restored fragment rather than these.
     */
    private FileDiskFragment mFileDiskFragment = FileDiskFragment.newInstance();
    private FileReceiveFragment mFileReceiveFragment = FileReceiveFragment.newInstance();

    private ViewPager mViewPager;
    private PagerSlidingTabStrip mTabs;
    private View mTitleLayout, mSelectHeadLayout, mOperateLayout;
    private TextView mSelectNumTv, mSelectAllTv;
    private View mDownloadTv, mShareTv, mRenameTv, mDeleteTv, mSaveToDiskTv;
    private CustomLoadingDialog mLoadingDialog;

    /**
     * showHeadAndFootView only shows the header when the flag of the page on screen is true.
     */
    private boolean mFileDiskShowHead, mMyReceivedShowHead;//两个页面是否处于多选状态
    /**
     * One select-all flag serves both pages; hideHeadFootViewAndCheckBox resets it, which also
     * happens when the page changes during multi-select.
     */
    private boolean mIsSelectAll;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_file_manager;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_name_tv)).setText("我的文件");
        mTitleLayout = findViewById(R.id.title_layout);
        mSelectHeadLayout = findViewById(R.id.select_head_layout);
        mSelectNumTv = (TextView) findViewById(R.id.select_num_tv);
        mSelectAllTv = (TextView) findViewById(R.id.select_all_tv);
        mOperateLayout = findViewById(R.id.operate_layout);
        mDownloadTv = findViewById(R.id.download_tv);
        mShareTv = findViewById(R.id.share_tv);
        mRenameTv = findViewById(R.id.rename_tv);
        mDeleteTv = findViewById(R.id.delete_tv);
        mSaveToDiskTv = findViewById(R.id.save_to_disk_tv);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? mFileDiskFragment : mFileReceiveFragment;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // FragmentPagerAdapter returns the fragment already added for this position when
                // one exists, so the fields are refreshed here to keep onClick and onBackPressed
                // acting on the fragment actually on screen.
                Object item = super.instantiateItem(container, position);
                if (position == 0) {
                    mFileDiskFragment = (FileDiskFragment) item;
                } else {
                    mFileReceiveFragment = (FileReceiveFragment) item;
                }
                return item;
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mTabs.setViewPager(mViewPager);
        mLoadingDialog = new CustomLoadingDialog(this);
        mLoadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void initListener() {
        super.initListener();
        findViewById(R.id.title_back_btn).setOnClickListener(this);
        findViewById(R.id.select_cancel_tv).setOnClickListener(this);
        mSelectAllTv.setOnClickListener(this);
        mDownloadTv.setOnClickListener(this);
        mShareTv.setOnClickListener(this);
        mRenameTv.setOnClickListener(this);
        mDeleteTv.setOnClickListener(this);
        mSaveToDiskTv.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                //切换页面时退出多选
                if (mSelectHeadLayout.getVisibility() == View.VISIBLE) {
                    hideHeadFootViewAndCheckBox();
                }
            }
        });
        // Paired with the removal in onDestroy; while registered, onFileRename receives renamed
        // files.
        CubeEngine.getInstance().getFileManagerService().addFileManagerListener(this);
    }

    @Override
    protected void onDestroy() {
        CubeEngine.getInstance().getFileManagerService().removeFileManagerListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Page index picks both the fragment and the RxBus event suffix the shared buttons act on:
        // 0 is the disk page, 1 the received page.
        boolean isDisk = mViewPager.getCurrentItem() == 0;
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.select_cancel_tv:
                hideHeadFootViewAndCheckBox();
                break;
            case R.id.select_all_tv:
                // Example: with 5 disk items and the flag off, a tap sets it, posts true on
                // event_is_select_all1 and shows a count of 5; a second tap posts false and a
                // count of 0. The count is the size of the fragment's full list.
                mIsSelectAll = !mIsSelectAll;
                RxBus.getInstance().post(isDisk ? "event_is_select_all1" : "event_is_select_all2", mIsSelectAll);
                mSelectAllTv.setText(mIsSelectAll ? "取消全选" : "全选");
                if (isDisk) {
                    setFileDiskSelectedNum(mIsSelectAll ? mFileDiskFragment.mMyDisks.size() : 0);
                } else {
                    setMyReceivedSelectedNum(mIsSelectAll ? mFileReceiveFragment.mFileReceives.size() : 0);
                }
                break;
            case R.id.download_tv:
                // Download is only shown on the disk page, so the disk fragment's checked files
                // are used; one folder among them blocks the whole download.
                if (mPresenter.containFolder(mPresenter.getFileDiskCheckedFiles(mFileDiskFragment))) {
                    showError("暂不支持下载文件夹");
                } else {
                    mPresenter.downLoad(mFileDiskFragment);
                }
                break;
            case R.id.share_tv:
                // Received files are shared as they are, while on the disk page a folder in the
                // selection blocks sharing.
                if (!isDisk) {
                    mPresenter.shareMyReceive(mFileReceiveFragment, this);
                } else if (mPresenter.containFolder(mPresenter.getFileDiskCheckedFiles(mFileDiskFragment))) {
                    showError("暂不支持分享文件夹");
                } else {
                    mPresenter.shareFileDisk(mFileDiskFragment, this);
                }
                break;
            case R.id.rename_tv:
                List<FileListViewModel> files = mPresenter.getFileDiskCheckedFiles(mFileDiskFragment);
                // Rename is only enabled for exactly one selected item, and any other count makes
                // this tap do nothing.
                if (files.size() == 1) {
                    showRenameDialog(files.get(0));
                }
                break;
            case R.id.delete_tv:
                if (isDisk) {
                    mPresenter.deleteInFileDisk(mFileDiskFragment);
                } else {
                    mPresenter.deleteMyReceive(mFileReceiveFragment);
                }
                break;
            case R.id.save_to_disk_tv:
                mPresenter.saveToDisk(mFileReceiveFragment);
                break;
        }
    }

    /**
     * 重命名对话框
     */
    private void showRenameDialog(final FileListViewModel file) {
        // Folders the presenter reports as conference-attachment folders cannot be renamed, so no
        // dialog opens for them.
        if (mPresenter.isConferenceAttachmentFolder(file)) {
            showError("无法重命名该文件夹");
            return;
        }
        final EditText nameEdt = new EditText(this);
        nameEdt.setText(file.getName());
        new AlertDialog.Builder(this).setTitle("重命名").setView(nameEdt)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimming first makes a name of only spaces count as empty. Duplicates
                        // are checked against the disk fragment's whole list, and only a
                        // successful rename leaves multi-select. The dialog closes in every case,
                        // so after an error the user must open it again.
                        String name = nameEdt.getText().toString().trim();
                        if (name.isEmpty()) {
                            showError("名称不能为空");
                        } else if (mPresenter.isDupName(file, name, mFileDiskFragment.mMyDisks)) {
                            showError("该名称已存在");
                        } else {
                            mPresenter.rename(file, name);
                            hideHeadFootViewAndCheckBox();
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //上传已开始，完成时event_upload_completed关闭加载框
        if (resultCode == RESULT_CODE_UPLOAD) {
            showLoading(true, "上传中...");
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves multi-select, then on the disk page with its header back view visible
        // asks the disk fragment over event_back to go up; only otherwise does the activity handle
        // back normally.
        if (mSelectHeadLayout.getVisibility() == View.VISIBLE) {
            hideHeadFootViewAndCheckBox();
        } else if (mViewPager.getCurrentItem() == 0 && mFileDiskFragment.headerBackView != null
                && mFileDiskFragment.headerBackView.getVisibility() == View.VISIBLE) {
            RxBus.getInstance().post("event_back", true);//云盘返回上一级目录
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onFileRename(FileInfo originalFile, FileInfo file) {
        // The local disk record with the file's serial number takes the new name first, then the
        // disk page is told to refresh with the renamed file.
        FileDiskRepository.getInstance().rename(file.getSn(), file.getName());
        RxBus.getInstance().post("event_refresh_mydisk_list", file);
    }

    @Override
    public void setFileDiskShowHead(boolean isShow) {
        mFileDiskShowHead = isShow;
    }

    @Override
    public void setMyReceivedShowHead(boolean isShow) {
        mMyReceivedShowHead = isShow;
    }

    @Override
    public void showHeadAndFootView() {
        boolean isDisk = mViewPager.getCurrentItem() == 0;
        // Nothing changes unless the current page's flag is set; with the disk page current and
        // mFileDiskShowHead false, the normal title and tabs stay.
        if (isDisk ? !mFileDiskShowHead : !mMyReceivedShowHead) {
            return;
        }
        mTitleLayout.setVisibility(View.GONE);
        mTabs.setVisibility(View.GONE);
        mSelectHeadLayout.setVisibility(View.VISIBLE);
        mOperateLayout.setVisibility(View.VISIBLE);
        // Download and rename only apply to disk files and save-to-disk only to received ones, so
        // each page gets its own set of buttons while share and delete appear on both.
        mDownloadTv.setVisibility(isDisk ? View.VISIBLE : View.GONE);
        mRenameTv.setVisibility(isDisk ? View.VISIBLE : View.GONE);
        mSaveToDiskTv.setVisibility(isDisk ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setFileDiskSelectedNum(int num) {
        // Counts reported while the other page is on screen are ignored, so the header always
        // reflects the visible page; rename additionally needs exactly one item.
        if (mViewPager.getCurrentItem() == 0) {
            setSelectedNum(num);
            mRenameTv.setEnabled(num == 1);
        }
    }

    @Override
    public void setMyReceivedSelectedNum(int num) {
        if (mViewPager.getCurrentItem() == 1) {
            setSelectedNum(num);
        }
    }

    private void setSelectedNum(int num) {
        mSelectNumTv.setText(mPresenter.getSelectedStr(num));
        // With zero selected every action button is disabled and any count above zero enables
        // them, rename being set separately by the disk-page caller.
        mDownloadTv.setEnabled(num > 0);
        mShareTv.setEnabled(num > 0);
        mDeleteTv.setEnabled(num > 0);
        mSaveToDiskTv.setEnabled(num > 0);
    }

    @Override
    public void showLoading(boolean isLoading, String loadingText) {
        // The dialog cannot be closed by touching outside it, so it stays until showLoading(false,
        // ...) is called; dismiss is skipped when it is not showing.
        if (isLoading) {
            mLoadingDialog.setLoadingText(loadingText);
            mLoadingDialog.show();
        } else if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void hideHeadFootViewAndCheckBox() {
        // Leaving multi-select clears the select-all state and restores the normal title and tabs
        // before the pages hide their checkboxes.
        mIsSelectAll = false;
        mSelectAllTv.setText("全选");
        mSelectHeadLayout.setVisibility(View.GONE);
        mOperateLayout.setVisibility(View.GONE);
        mTitleLayout.setVisibility(View.VISIBLE);
        mTabs.setVisibility(View.VISIBLE);
        //通知两个页面隐藏复选框
        RxBus.getInstance().post("event_file_is_selected1", false);
        RxBus.getInstance().post("event_file_is_selected2", false);
    }

    @Override
    public void showError(String msg) {
        ToastUtil.showToast(mContext, msg);
    }
}
