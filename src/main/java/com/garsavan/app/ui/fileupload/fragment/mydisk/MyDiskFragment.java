/*
 * Lets the user browse the cloud disk folder tree held by FileDiskRepository and pick items to
 * share. Navigation state is mCurrentFileSn, the sn of the folder shown ("root" at the top), plus
 * mSelectedDirectories, a stack of "/name" segments shown as the path. Opening a folder sets the
 * sn, pushes a segment and queries its children; back pops a segment, asks the repository for the
 * parent and queries again. Both paths end in showFileItems, which clears the selection and
 * updates the header, back control and send bar. send posts selected non-folder items on an RxBus
 * event chosen by the request code.
 */
package com.garsavan.app.ui.fileupload.fragment.mydisk;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralverel.tools.recycler.DividerItemDecoration;
import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.ToastUtil;
import com.ralverel.tools.widget.empty.EmptyView;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseFragment;
import com.garsavan.app.data.repository.FileDiskRepository;
import com.garsavan.app.event.RxBus;
import com.garsavan.app.session.FileUtils;
import com.garsavan.app.ui.fileupload.FileUploadActivity;
import com.garsavan.app.ui.fileupload.adapter.MyDiskAdapter;

import cube.service.file.FileInfo;
import cube.service.file.FileType;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 我的云盘的fragment
 */
public class MyDiskFragment extends BaseFragment {
    private TextView mDirectorNameTv;
    private RecyclerView mDirectorFileRv;

    private View mBackDirectorLayout;//返回上一级文件夹的布局
    /**
     * Static, so it is shared by every instance; showFileItems rewrites it on each listing.
     */
    public static boolean isRoot = true;

    private MyDiskAdapter mAdapter;

    private View mSendLayout;//发送的布局
    private TextView mTotalSizeTv;//数据总大小
    private TextView mSendBtn;//发送按钮
    private View mDivider;

    private int mRequestCode;//请求码

    private boolean mIsMultiselect = false;//是否多选

    /**
     * "root" marks the top level; getCurrentFileSn maps a null FileInfo to it, so a folder without
     * a parent lands back at the top.
     */
    private String mCurrentFileSn = "root";
    /**
     * Holds one "/name" entry per folder opened, pushed on entering a folder and popped by back();
     * it starts empty at the top level.
     */
    private List<String> mSelectedDirectories = new ArrayList<>();//当前选中的文件夹

    public static MyDiskFragment newInstance(int requestCode, boolean isMultiselect) {
        MyDiskFragment myDiskFragment = new MyDiskFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("request_code", requestCode);
        bundle.putBoolean("is_multiselect", isMultiselect);
        myDiskFragment.setArguments(bundle);
        return myDiskFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.local_file_fragment;
    }

    @Override
    protected void OnEventMainThread() {
        super.OnEventMainThread();
        // Listens for "event_back_1", which keeps back requests for this fragment apart from the
        // local file fragment's "event_back_2".
        mRxManager.on("event_back_1", new Action1<Object>() {
            @Override
            public void call(Object o) {
                back();
            }
        });
    }

    /**
     * Requires at least one pushed segment, because remove(size() - 1) on an empty list throws
     * IndexOutOfBoundsException; the path label is popped before the parent query answers.
     */
    private void back() {
        mSelectedDirectories.remove(mSelectedDirectories.size() - 1);
        // The current folder's parent becomes the current folder (null is the root) and is listed.
        FileDiskRepository.getInstance().queryParent(mCurrentFileSn).subscribe(new Action1<FileInfo>() {
            @Override
            public void call(FileInfo fileInfo) {
                getCurrentFileSn(fileInfo);
                queryFileItems();
            }
        });
    }

    /**
     * Lists the stored contents of the current folder.
     */
    private void queryFileItems() {
        // The listing is applied inside the subscriber, so the view changes only when the
        // repository query emits.
        FileDiskRepository.getInstance().queryByParentSn(mCurrentFileSn).subscribe(new Action1<List<FileInfo>>() {
            @Override
            public void call(List<FileInfo> fileInfos) {
                showFileItems(fileInfos);
            }
        });
    }

    @Override
    protected void initView(View view) {
        mRequestCode = getArguments().getInt("request_code");
        mIsMultiselect = getArguments().getBoolean("is_multiselect");
        Logger.d("是否是多选：" + mIsMultiselect);

        mDirectorNameTv = (TextView) view.findViewById(R.id.director_name_tv);
        mDivider = view.findViewById(R.id.divider);
        mDirectorFileRv = (RecyclerView) view.findViewById(R.id.director_file_rv);
        mBackDirectorLayout = view.findViewById(R.id.back_director_layout);
        mSendLayout = view.findViewById(R.id.send_layout);

        mTotalSizeTv = (TextView) view.findViewById(R.id.total_size);
        mSendBtn = (TextView) view.findViewById(R.id.send_btn);

        mDirectorFileRv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL,
                getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mDirectorFileRv.addItemDecoration(itemDecoration);
        mAdapter = new MyDiskAdapter(mDirectorFileRv, R.layout.local_file_item);
        mDirectorFileRv.setAdapter(mAdapter);
        EmptyView.Builder.with(getActivity())
                .setEmptyText("无文件")
                .setEmptyImage(R.drawable.ic_no_files)
                .setAutoHide(true)
                .attachTo(mDirectorFileRv);
    }

    @Override
    protected void initData() {
        // The first listing uses the initial "root" sn with an empty path stack.
        queryFileItems();
    }

    @Override
    protected void initListener() {
        super.initListener();
        mBackDirectorLayout.setOnClickListener(this);
        mSendBtn.setOnClickListener(this);

        mAdapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                FileInfo fileInfo = mAdapter.getItem(position);
                // Record the folder's sn first, then push its name onto the path and list it.
                if (fileInfo != null && fileInfo.getType() == FileType.FOLDER) {
                    getCurrentFileSn(fileInfo);
                    mSelectedDirectories.add("/" + fileInfo.getName());
                    queryFileItems();
                } else {
                    // Files, and a null item, toggle selection instead of navigating.
                    mAdapter.toggleSelected(position, fileInfo, mIsMultiselect);
                }
                isSendBtnEnabled();
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });

    }

    /**
     * Sets mCurrentFileSn as well as returning it: null gives "root", anything else gives its sn.
     * The callers in this class ignore the return value.
     */
    public String getCurrentFileSn(FileInfo fileInfo) {
        if (fileInfo == null) {
            mCurrentFileSn = "root";
        } else {
            mCurrentFileSn = fileInfo.getSn();
        }
        return mCurrentFileSn;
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

    private void send() {
        // Only conference and whiteboard requests can send; chat and any other code get a toast
        // and nothing is posted.
        if (mRequestCode == FileUploadActivity.REQUEST_CODE_CONFERENCE || mRequestCode == FileUploadActivity.REQUEST_CODE_WHITEBOARD) {
            List<FileInfo> fileList = mAdapter.getSelectedFile();
            if (fileList != null && fileList.size() > 0) {
                for (FileInfo fileInfo : fileList) {
                    // Folders in the selection are skipped without any message.
                    if (fileInfo.getType() != FileType.FOLDER) {//非文件夹
                        if (mRequestCode == FileUploadActivity.REQUEST_CODE_WHITEBOARD) {//白板
                            Logger.d("fldy", "fileInfo.getType()===>:" + fileInfo.getType());
                            // The whiteboard accepts only IMAGE and WORD types; each accepted item
                            // is posted as the whole FileInfo and the activity is finished.
                            if (fileInfo.getType() == FileType.IMAGE || fileInfo.getType() == FileType.WORD) {
                                RxBus.getInstance().post("event_whiteboard_file_yun_share", fileInfo);
                                getActivity().finish();
                            } else {
                                ToastUtil.showToast(getActivity(), "不支持类型...", Toast.LENGTH_SHORT);
                            }
                        } else if (mRequestCode == FileUploadActivity.REQUEST_CODE_CONFERENCE) {//会议
                            RxBus.getInstance().post("event_conference_file_yun_share", fileInfo);
                            getActivity().finish();
                        } else {
                            ToastUtil.showToast(getActivity(), "暂不支持...", Toast.LENGTH_SHORT);
                        }
                    }
                }
            }
        } else {
            ToastUtil.showToast(getActivity(), "暂不支持...", Toast.LENGTH_SHORT);
        }
    }

    /**
     * The header is handled in two cases. With exactly one path segment and an empty result, the
     * path label and divider are hidden and isRoot is forced true. Otherwise the label shows the
     * joined segments, e.g. ["/Docs", "/Work"] gives "/Docs/Work", and an empty stack gives an
     * empty label.
     */
    private void showFileItems(List<FileInfo> fileInfos) {
        mAdapter.clearSelectedFile();
        isSendBtnEnabled();
        if (mSelectedDirectories.size() == 1 && (fileInfos == null || fileInfos.size() == 0)) {
            mDirectorNameTv.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
            isRoot = true;
        } else {
            mDirectorNameTv.setVisibility(View.VISIBLE);
            mDivider.setVisibility(View.VISIBLE);
            String deString = "";
            for (String directorName : mSelectedDirectories) {
                deString += directorName;
            }
            mDirectorNameTv.setText(deString);
            // Otherwise it is root only when the current folder sn is "root".
            isRoot = "root".equals(mCurrentFileSn);
        }
        // The back control is hidden only at the "root" level, since there is no parent to return
        // to there.
        if (mCurrentFileSn.equals("root") || mCurrentFileSn == null) {
            mBackDirectorLayout.setVisibility(View.GONE);
        } else {
            mBackDirectorLayout.setVisibility(View.VISIBLE);
        }
        // With no children, the send bar is hidden because there is nothing to select.
        if (fileInfos == null || fileInfos.size() == 0) {//没有子文件
            mSendLayout.setVisibility(View.GONE);
        } else {
            mSendLayout.setVisibility(View.VISIBLE);
        }
        mAdapter.refresh(fileInfos);//设置数据
    }

    /**
     * Adds up getSize of the selected items, e.g. 500 + 1500 = 2000 passed to formatFileSize; an
     * empty or null selection hides the total and disables send.
     */
    private void isSendBtnEnabled() {
        List<FileInfo> fileList = mAdapter.getSelectedFile();
        if (fileList == null || fileList.size() == 0) {
            mTotalSizeTv.setVisibility(View.GONE);
            mSendBtn.setEnabled(false);
        } else {
            long totalSize = 0;
            for (FileInfo fileInfo : fileList) {
                totalSize += fileInfo.getSize();
            }
            mTotalSizeTv.setText("总大小：" + FileUtils.formatFileSize(getActivity(), totalSize));
            mTotalSizeTv.setVisibility(View.VISIBLE);
            mSendBtn.setEnabled(true);
        }
    }
}
