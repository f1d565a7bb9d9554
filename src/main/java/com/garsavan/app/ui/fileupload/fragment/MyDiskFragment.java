/*
 * Lets the user browse a folder tree of FileInfo entries, pick files and pass them on to the
 * screen that asked for them. Navigation rests on two pieces of state that must move together.
 * mCurrentFileSn holds the sn of the folder on screen, with "root" meaning the top level.
 * mSelectedDirectories holds one title segment per level entered. Item taps, the back control and
 * the "event_back_1" subscription each work out a new sn, subscribe to e.a().b with it and hand
 * the emitted list to showFileItems, which clears the selection and rebuilds the title, back
 * control, send bar and adapter. send() then routes the selected non-folder files according to
 * mRequestCode.
 */
package com.garsavan.app.ui.fileupload.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralverel.tools.d.i;
import com.ralverel.tools.d.p;
import com.ralverel.tools.widget.b.b_2;
import com.garsavan.app.R;
import com.garsavan.app.a.e;
import com.garsavan.app.b.a_2;
import com.garsavan.app.b.c_2;
import com.garsavan.app.base.BaseFragment;
import com.garsavan.app.c.d_2;
import com.garsavan.app.ui.fileupload.adapter.MyDiskAdapter;

import cube.service.file.FileInfo;
import cube.service.file.FileType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 我的云盘
 */

public class MyDiskFragment extends BaseFragment {

    private TextView mDirectorNameTv;
    private RecyclerView mDirectorFileRv;
    private View mBackDirectorLayout;
    private View mDivider;//目录标题和下面内容的分界线
    private View mSendLayout;
    private TextView mTotalSizeTv;
    private TextView mSendBtn;

    private MyDiskAdapter mAdapter;
    /**
     * sn of the folder on screen; "root" is the top level and is also what getCurrentFileSn stores
     * when given null.
     */
    private String mCurrentFileSn = "root";
    /**
     * Title segments, one per level: the root title first, then "/" plus each folder name entered.
     * showFileItems concatenates them and back() removes the last one, so every push must be
     * matched by a pop.
     */
    private List<String> mSelectedDirectories = new ArrayList<>();
    /**
     * Static, so it is shared by every instance and readable from other classes; only
     * showFileItems writes it.
     */
    public static boolean isRoot = true;
    //多选
    private boolean mIsMultiselect = false;
    //是在哪个界面上选择的
    private int mRequestCode;

    private String mCallerId;


    /**
     * Stores the three values in the argument Bundle under the keys initView reads back, so they
     * are restored with the fragment instead of being lost like constructor fields.
     */
    public static MyDiskFragment newInstance(int requestCode, String callerId, boolean isMultiselect) {
        MyDiskFragment fragment = new MyDiskFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("request_code", requestCode);
        bundle.putString("caller_id", callerId);
        bundle.putBoolean("is_multiselect", isMultiselect);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.local_file_fragment;
    }

    @Override
    protected void initView(View rootView) {
        // Reads back the values newInstance stored, under the same keys.
        mRequestCode = getArguments().getInt("request_code");
        mCallerId = getArguments().getString("caller_id");
        //是否是多选状态
        mIsMultiselect = getArguments().getBoolean("is_multiselect");
        i.a("是否是多选：" + mIsMultiselect);
        mDirectorNameTv = (TextView) rootView.findViewById(R.id.director_name_tv);
        mDivider = rootView.findViewById(R.id.divider);
        mDirectorFileRv = (RecyclerView) rootView.findViewById(R.id.director_file_rv);
        mBackDirectorLayout = rootView.findViewById(R.id.back_director_layout);

        mSendLayout = rootView.findViewById(R.id.send_layout);
        mTotalSizeTv = (TextView) rootView.findViewById(R.id.total_size);
        mSendBtn = (TextView) rootView.findViewById(R.id.send_btn);

        //初始化RecyclerView
        mDirectorFileRv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // The ItemDecoration gets the same vertical orientation as the layout manager, plus the
        // horizontal divider drawable.
        RecyclerView.ItemDecoration decor = new com.ralverel.tools.c.a_2(mContext, LinearLayoutManager.VERTICAL, getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mDirectorFileRv.addItemDecoration(decor);
        // The adapter holds both the listed items and the current selection, which send() and
        // isSendBtnEnabled read back through getSelectedFile.
        mAdapter = new MyDiskAdapter(mDirectorFileRv, R.layout.local_file_item);

        mDirectorFileRv.setAdapter(mAdapter);

        //显示无文件提示
        b_2.a_2.a(getActivity())
                .a("无文件")
                .b(R.drawable.ic_no_files)
                .a(true)
                .a(mDirectorFileRv);
    }

    @Override
    protected void initListener() {
        super.initListener();
        mBackDirectorLayout.setOnClickListener(this);
        mSendBtn.setOnClickListener(this);

        // Folder taps navigate. Any other tap toggles that row's selection, with mIsMultiselect
        // passed through to toggleSelected.
        mAdapter.setOnItemClickListener(new com.ralverel.tools.c.a.a_2.a_3() {

            @Override
            public void onItemClick(View view, int position) {
                FileInfo fileInfo = (FileInfo) mAdapter.getItem(position);
                //目录，点击进入下一级目录
                if (fileInfo != null && fileInfo.getType() == FileType.FOLDER) {
                    // The sn is updated before the title segment is pushed, so both describe the
                    // folder being entered. For example, tapping folder Docs makes its sn current
                    // and appends "/Docs".
                    getCurrentFileSn(fileInfo);
                    mSelectedDirectories.add("/" + fileInfo.getName());
                    e.a().b(mContext, fileInfo.getSn()).subscribe(new Action1<List<FileInfo>>() {
                        @Override
                        public void call(List<FileInfo> fileInfos) {
                            showFileItems(fileInfos);
                        }
                    });
                } else {
                    mAdapter.toggleSelected(position, fileInfo, mIsMultiselect);
                }
                // Runs in both branches. For a file it reflects the new selection; for a folder,
                // showFileItems recomputes it again once the new list arrives.
                isSendBtnEnabled();
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        //获取根目录的内容
        e.a().b(mContext, mCurrentFileSn)
                .compose(c_2.a())
                .subscribe(new Action1<List<FileInfo>>() {
                    @Override
                    public void call(List<FileInfo> fileInfos) {
                        mSelectedDirectories.add("我的云盘");
                        showFileItems(fileInfos);
                    }
                });
    }

    @Override
    protected void initPresenter() {
        // An "event_back_1" signal is handled on the main thread the same way as the back control.
        // onDestroy calls a_2.a().b with the same key, so the two strings must stay identical.
        a_2.a().a("event_back_1")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        back();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            //发送
            case R.id.send_btn:
                send();
                break;
            //回到上级目录
            case R.id.back_director_layout:
                back();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        a_2.a().b("event_back_1");
    }

    /**
     * 发送事件
     */
    private void send() {
        // Only request codes 1 and 3 have a send path; any other code shows the not-supported
        // toast and returns before reading the selection.
        if (mRequestCode == 3 || mRequestCode == 1) {

        } else {
            p.a(getActivity(), "暂不支持...", Toast.LENGTH_SHORT);
            return;
        }

        // A null or empty selection sends nothing.
        List<FileInfo> selectedFileList = mAdapter.getSelectedFile();
        if (selectedFileList == null || selectedFileList.size() <= 0) {
            return;
        }

        // Folders in the selection are skipped. With code 1, only IMAGE and WORD files are passed
        // to a_2.a().a under the whiteboard key, and other types get a toast. With code 3, any
        // file type is passed under the conference key. Each file passed on also calls finish() on
        // the activity.
        for (FileInfo fileInfo : selectedFileList) {
            //不是文件夹
            if (fileInfo.getType() != FileType.FOLDER) {
                if (mRequestCode == 1) {
                    i.a("fldy", "fileInfo.getType()===>:" + fileInfo.getType());
                    if (fileInfo.getType() == FileType.IMAGE || fileInfo.getType() == FileType.WORD) {
                        //分享到白板
                        a_2.a().a("event_whiteboard_file_yun_share", fileInfo);
                        getActivity().finish();
                    } else {
                        p.a(getActivity(), "不支持类型...", Toast.LENGTH_SHORT);
                    }
                } else if (mRequestCode == 3) {
                    //分享到会议
                    a_2.a().a("event_conference_file_yun_share", fileInfo);
                    getActivity().finish();
                } else {
                    p.a(getActivity(), "暂不支持...", Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * 回到上级目录
     */
    private void back() {
        // Removes the current title segment first, then subscribes to e.a().c with the current sn.
        // The FileInfo it emits becomes the new current folder, and its sn is used to load the
        // list shown. If the emitted value is null, both mCurrentFileSn and the loaded sn become
        // "root".
        mSelectedDirectories.remove(mSelectedDirectories.size() - 1);
        e.a().c(mContext, mCurrentFileSn)
                .subscribe(new Action1<FileInfo>() {
                    @Override
                    public void call(FileInfo fileInfo) {
                        getCurrentFileSn(fileInfo);
                        String sn = fileInfo == null ? "root" : fileInfo.getSn();
                        e.a().b(mContext, sn).subscribe(new Action1<List<FileInfo>>() {
                            @Override
                            public void call(List<FileInfo> fileInfos) {
                                showFileItems(fileInfos);
                            }
                        });
                    }
                });
    }

    /**
     * Public because it both stores and returns the new current sn. A null folder gives "root".
     * The callers in this class ignore the return value.
     */
    public String getCurrentFileSn(FileInfo fileInfo) {
        mCurrentFileSn = fileInfo == null ? "root" : fileInfo.getSn();
        return mCurrentFileSn;
    }

    /**
     * Adds up getSize() over the selected files for the total label and enables send only when at
     * least one file is selected. For example, two files of 1000 and 500 give a total of 1500,
     * which is passed to com.garsavan.app.c.e.a for the text after the 总大小 prefix.
     */
    private void isSendBtnEnabled() {
        List<FileInfo> selectedFileList = mAdapter.getSelectedFile();
        if (selectedFileList != null && selectedFileList.size() != 0) {
            long size = 0;
            for (FileInfo fileInfo : selectedFileList) {
                size += fileInfo.getSize();
            }
            mTotalSizeTv.setText("总大小：" + com.garsavan.app.c.e.a(getActivity(), size));
            mTotalSizeTv.setVisibility(View.VISIBLE);
            mSendBtn.setEnabled(true);
        } else {
            mTotalSizeTv.setVisibility(View.GONE);
            mSendBtn.setEnabled(false);
        }
    }

    /**
     * Rebuilds the screen for a newly loaded folder. The selection is cleared first so files
     * picked in the previous folder cannot be sent from this one. isSendBtnEnabled then hides the
     * total and disables send.
     */
    private void showFileItems(List<FileInfo> fileInfos) {
        mAdapter.clearSelectedFile();

        isSendBtnEnabled();

        //只有一级且无内容时，不显示目录标题
        if (mSelectedDirectories.size() == 1 && (fileInfos == null || fileInfos.size() == 0)) {
            mDirectorNameTv.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
            isRoot = true;
        } else {
            mDirectorNameTv.setVisibility(View.VISIBLE);
            mDivider.setVisibility(View.VISIBLE);

            // The title is the segments joined with no separator, since each folder segment
            // already starts with "/". For example, [我的云盘, /A, /B] gives 我的云盘/A/B. isRoot is true
            // only when the title is the root segment alone.
            String directorName = "";
            for (String name : mSelectedDirectories) {
                directorName += name;
            }

            mDirectorNameTv.setText(directorName);

            if (directorName.equals("我的云盘")) {
                isRoot = true;
            } else {
                isRoot = false;
            }
        }

        // The back control is hidden at the top level, where mCurrentFileSn is "root", so back()
        // is not reached from the title bar there.
        if (mCurrentFileSn.equals("root") || mCurrentFileSn == null) {
            mBackDirectorLayout.setVisibility(View.GONE);
        } else {
            mBackDirectorLayout.setVisibility(View.VISIBLE);
        }

        // An empty or null list hides the send bar. A non-empty list is sorted in place with the
        // d_2 comparator before it reaches the adapter.
        if (fileInfos == null || fileInfos.size() == 0) {
            mSendLayout.setVisibility(View.GONE);
        } else {
            Collections.sort(fileInfos, new d_2());
            mSendLayout.setVisibility(View.VISIBLE);
        }

        mAdapter.refresh(fileInfos);
    }
}
