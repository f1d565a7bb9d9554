/*
 * Lets the user browse the device's external storage and pick files to send. Once read permission
 * is granted, the listing starts at the sdcard path. Tapping a folder, the back control or an
 * "event_back_2" bus event relists through getFileListByDirector, which clears the selection,
 * updates the header, drops hidden entries and sorts what is left. Tapping a file toggles its
 * selection in the adapter, and isSendBtnEnabled recomputes the total size and the send button
 * state after each change. send posts the selected paths on an RxBus event chosen by the request
 * code and finishes the activity.
 */
package com.garsavan.app.ui.fileupload.fragment;

import android.Manifest;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralverel.tools.recycler.DividerItemDecoration;
import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.StorageUtil;
import com.ralverel.tools.util.ToastUtil;
import com.ralverel.tools.widget.empty.EmptyView;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseFragment;
import com.garsavan.app.event.RxBus;
import com.garsavan.app.session.FileComparator;
import com.garsavan.app.session.FileUtils;
import com.garsavan.app.ui.fileupload.FileUploadActivity;
import com.garsavan.app.ui.fileupload.adapter.FileAdapter;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rx.functions.Action1;

/**
 * 本地文件fragment
 */
public class LocalFileFragment extends BaseFragment {
    private TextView mDirectorNameTv;
    private RecyclerView mDirectorFileRv;

    private View mBackDirectorLayout;//返回上一级文件夹的布局
    /**
     * Static, so it is shared by every instance; getFileListByDirector sets it true only when the
     * shown path, after the prefix swap, is exactly "手机".
     */
    public static boolean isRoot = true;

    private FileAdapter mAdapter;

    private View mSendLayout;//发送的布局
    private TextView mTotalSizeTv;//数据总大小
    private TextView mSendBtn;//发送按钮

    private int mRequestCode;//请求码

    /**
     * Set only by getFileListByDirector, so it stays null until the first listing and back() does
     * nothing before storage has been read.
     */
    private File mCurrentDirector;//当前文件夹

    /**
     * Passed to the adapter's toggleSelected, which decides how single or multiple selection
     * behaves.
     */
    private boolean mIsMultiselect = false;//是否多选

    /**
     * Arguments go into a Bundle so they survive fragment re-creation; initView reads them back
     * under the same keys.
     */
    public static LocalFileFragment newInstance(int requestCode, boolean isMultiselect) {
        LocalFileFragment localFileFragment = new LocalFileFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("request_code", requestCode);
        bundle.putBoolean("is_multiselect", isMultiselect);
        localFileFragment.setArguments(bundle);
        return localFileFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.local_file_fragment;
    }

    @Override
    protected void OnEventMainThread() {
        super.OnEventMainThread();
        // Back navigation requested from outside the fragment arrives as this bus event and is
        // handled exactly like the back control.
        mRxManager.on("event_back_2", new Action1<Object>() {
            @Override
            public void call(Object o) {
                back();
            }
        });
    }

    /**
     * Relists the parent of the current folder; nothing changes when no folder is shown yet or the
     * parent is null or not a directory, as at "/".
     */
    private void back() {
        if (mCurrentDirector != null) {
            File file = mCurrentDirector.getParentFile();
            if (file != null && file.isDirectory()) {
                getFileListByDirector(file.getAbsolutePath());
            }
        }
    }

    @Override
    protected void initView(View view) {
        mRequestCode = getArguments().getInt("request_code");
        mIsMultiselect = getArguments().getBoolean("is_multiselect");
        Logger.d("是否是多选：" + mIsMultiselect);

        mDirectorNameTv = (TextView) view.findViewById(R.id.director_name_tv);
        mDirectorFileRv = (RecyclerView) view.findViewById(R.id.director_file_rv);
        mBackDirectorLayout = view.findViewById(R.id.back_director_layout);
        mSendLayout = view.findViewById(R.id.send_layout);

        mTotalSizeTv = (TextView) view.findViewById(R.id.total_size);
        mSendBtn = (TextView) view.findViewById(R.id.send_btn);

        mDirectorFileRv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL,
                getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mDirectorFileRv.addItemDecoration(itemDecoration);
        mAdapter = new FileAdapter(mDirectorFileRv, com.garsavan.app.R.layout.local_file_item);
        mDirectorFileRv.setAdapter(mAdapter);
        EmptyView.Builder.with(getActivity())
                .setEmptyText("无文件")
                .setEmptyImage(R.drawable.ic_no_files)
                .setAutoHide(true)
                .attachTo(mDirectorFileRv);
    }

    @Override
    protected void initData() {
        super.initData();
        // Listing starts only after READ_EXTERNAL_STORAGE is granted; if it is granted but no
        // sdcard is available, nothing is listed and the empty view stays.
        RxPermissions.getInstance(getActivity())
                .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            if (StorageUtil.isSdcardAvailable()) {
                                String rootPath = StorageUtil.getSdcardPath();
                                getFileListByDirector(rootPath);
                            }
                        } else {
                            ToastUtil.showToast(getActivity(), "请开启读取存储卡的权限");
                        }
                    }
                });
    }

    @Override
    protected void initListener() {
        super.initListener();
        mBackDirectorLayout.setOnClickListener(this);
        mSendBtn.setOnClickListener(this);

        mAdapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                File file = mAdapter.getItem(position);
                // A null item also falls into the else branch, so toggleSelected receives null in
                // that case.
                if (file != null && file.isDirectory()) {//点击文件夹
                    getFileListByDirector(file.getAbsolutePath());
                } else {
                    mAdapter.toggleSelected(position, file, mIsMultiselect);
                }
                // Runs after both branches; after folder navigation the selection has already been
                // cleared, so the send button ends disabled.
                isSendBtnEnabled();
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.send_btn:
                send();
                break;
            case R.id.back_director_layout:
                back();
                break;
        }
    }

    /**
     * Each selected file is handled in turn; request codes matching none of the three branches
     * post nothing.
     */
    private void send() {
        List<File> fileList = mAdapter.getSelectedFile();
        if (fileList != null && fileList.size() > 0) {
            for (File file : fileList) {
                String filePath = file.getAbsolutePath();
                String suffix = FileUtils.getFileExtension(filePath);
                if (mRequestCode == FileUploadActivity.REQUEST_CODE_WHITEBOARD) {//白板
                    // The suffix is compared case-insensitively against dotted extensions, so a
                    // suffix of ".PDF" passes; any other suffix is skipped with a toast while the
                    // loop continues.
                    if (!(suffix.equalsIgnoreCase(".doc") || suffix.equalsIgnoreCase(".docx")
                            || suffix.equalsIgnoreCase(".ppt") || suffix.equalsIgnoreCase(".pptx")
                            || suffix.equalsIgnoreCase(".txt") || suffix.equalsIgnoreCase(".pdf")
                            || suffix.equalsIgnoreCase(".jpg") || suffix.equalsIgnoreCase(".jpeg")
                            || suffix.equalsIgnoreCase(".png") || suffix.equalsIgnoreCase(".bmp")
                            || suffix.equalsIgnoreCase(".gif"))) {//白板支持doc、docx、ppt、pptx、txt、pdf、jpg、jpeg、png、bmp和gif
                        ToastUtil.showToast(getActivity(), "白板暂不支持" + suffix + "文件");
                        continue;
                    }
                    RxBus.getInstance().post("event_whiteboard_file_share", filePath);
                    getActivity().finish();
                } else if (mRequestCode == FileUploadActivity.REQUEST_CODE_CHAT) {//聊天
                    RxBus.getInstance().post("event_chat_file_share", filePath);
                    getActivity().finish();
                } else if (mRequestCode == FileUploadActivity.REQUEST_CODE_CONFERENCE) {//会议
                    RxBus.getInstance().post("event_conference_file_share", filePath);
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Clears the selection before relisting so files chosen in the old folder cannot be sent from
     * the new one. The header swaps the "/storage/emulated/0" prefix for "手机":
     * "/storage/emulated/0/Download" shows "手机/Download", while the root itself shows "手机" and
     * hides the back control.
     */
    private void getFileListByDirector(String director) {
        mAdapter.clearSelectedFile();
        isSendBtnEnabled();
        String deString = director.replace("/storage/emulated/0", "手机");
        isRoot = deString.equals("手机");

        mDirectorNameTv.setText(deString);
        if ("手机".equals(deString)) {
            mBackDirectorLayout.setVisibility(View.GONE);
        } else {
            mBackDirectorLayout.setVisibility(View.VISIBLE);
        }
        mCurrentDirector = new File(director);
        // listFiles returns null for a folder that cannot be read; the empty array keeps the sort
        // and refresh steps working and lets the empty view show.
        File[] files = mCurrentDirector.listFiles(new HiddenFilter());
        if (files == null) {//无法读取的文件夹
            files = new File[0];
        }
        // Arrays.asList gives a fixed-size list backed by the array, which is enough for sorting
        // in place with FileComparator.
        List<File> fileList = Arrays.asList(files);
        Collections.sort(fileList, new FileComparator());//排序
        // An empty folder hides the send bar, since nothing in it can be selected.
        if (fileList.size() == 0) {//没有文件
            mSendLayout.setVisibility(View.GONE);
        } else {
            mSendLayout.setVisibility(View.VISIBLE);
        }
        mAdapter.refresh(fileList);//设置数据
    }

    /**
     * Keeps only entries whose isHidden() is false; on Unix-like file systems these are names that
     * do not start with a dot.
     */
    public class HiddenFilter implements FileFilter, Serializable {

        @Override
        public boolean accept(File pathname) {
            return !pathname.isHidden();
        }
    }

    /**
     * Adds up the lengths of the selected files, e.g. 1024 + 2048 = 3072 bytes passed to
     * formatFileSize; an empty or null selection hides the total and disables send.
     */
    private void isSendBtnEnabled() {
        List<File> fileList = mAdapter.getSelectedFile();
        if (fileList == null || fileList.size() == 0) {
            mTotalSizeTv.setVisibility(View.GONE);
            mSendBtn.setEnabled(false);
        } else {
            long totalSize = 0;
            for (File file : fileList) {
                totalSize += file.length();
            }
            mTotalSizeTv.setText("总大小：" + FileUtils.formatFileSize(getActivity(), totalSize));
            mTotalSizeTv.setVisibility(View.VISIBLE);
            mSendBtn.setEnabled(true);
        }
    }
}
