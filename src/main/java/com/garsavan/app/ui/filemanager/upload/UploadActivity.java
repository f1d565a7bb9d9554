/*
 * Lets the user browse local storage and pick a file to upload into a remote folder passed in as
 * the "FileInfo" extra. Browsing starts at the SD card root once the read-storage permission is
 * granted. readDirectory is the one place that changes the current folder, and it also clears the
 * selection, disables the upload button and refreshes the list. A tap on an item either opens a
 * folder or toggles a file's selection, while the back header and the system back key both climb
 * to the parent. Pressing upload hands the adapter's selection and the target folder to the
 * presenter, then finishes with RESULT_CODE_UPLOAD.
 */
package com.garsavan.app.ui.filemanager.upload;

import android.Manifest;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralverel.tools.recycler.DividerItemDecoration;
import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.ralverel.tools.util.SDCardUtil;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.model.viewmodel.FileListViewModel;
import com.garsavan.app.session.FileComparator;
import com.garsavan.app.ui.filemanager.main.FileManagerActivity;
import com.garsavan.app.ui.fileupload.adapter.FileAdapter;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class UploadActivity extends BaseActivity<UploadPresenter, UploadModel> implements UploadContract.View {

    private TextView mDirectorTv;
    private Button mUploadBtn;
    /**
     * Folder currently listed. It stays null until the first readDirectory call, which happens
     * only after permission is granted.
     */
    private File mCurrentDirectory;
    private FileAdapter mUploadAdapter;
    private List<File> mFilesList = new ArrayList<>();
    private RecyclerView mPathRv;
    private TextView mTitleNameTv;
    private ImageButton mTitleBackBtn;
    private View headerBackView;
    private LinearLayout mNodataLayout;

    public FileListViewModel parentFileInfo = null;//上传文件到对应的目录

    /**
     * Being static, one map is shared by every instance of this activity and outlives any single
     * instance.
     */
    public static Map<String, Long> mSnProgressMap = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_upload;
    }

    @Override
    protected void initData() {
        getArgument();
        RxPermissions.getInstance(mContext)
                .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            // If storage is not available, no folder is read and the list stays as
                            // initView left it.
                            if (SDCardUtil.isSDCardEnable()) {
                                String sdCard = SDCardUtil.getSDCardPath();
                                File file = new File(sdCard);
                                readDirectory(file);
                            }
                        } else {
                            ToastUtil.showToast(mContext, "请开启读取存储卡的权限");
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.upload_btn) {
            // Sends the adapter's selection and the target folder. upload() returns nothing, so
            // the activity sets its result and closes without learning any outcome.
            mPresenter.upload(mUploadAdapter.getSelectedFile(), parentFileInfo);
            setResult(FileManagerActivity.RESULT_CODE_UPLOAD, getIntent());
            finish();
        }
        // Also handled here, although initListener gives the title back button its own listener.
        if (id == R.id.title_back_btn) {
            finish();
        }
    }

    @Override
    protected void initListener() {
        mTitleBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mUploadAdapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                final File file = mUploadAdapter.getItem(position);
                // Opening a folder goes through readDirectory, which also drops the current
                // selection.
                if (file != null && file.isDirectory()) {
                    readDirectory(file);
                } else {
                    mUploadAdapter.toggleSelected(position, file, true);
                }
                // Runs after either branch so the button state matches the adapter's selection.
                isUploadBtnEnable();
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
        headerBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the filesystem root getParentFile() is null, so the tap is ignored.
                if (mCurrentDirectory.getParentFile() != null) {
                    readDirectory(mCurrentDirectory.getParentFile());
                }
            }
        });

        mUploadBtn.setOnClickListener(this);
    }

    @Override
    protected void initView() {

        mDirectorTv = (TextView) findViewById(R.id.director_tv);
        headerBackView = findViewById(R.id.back_director_layout);
        mUploadBtn = (Button) findViewById(R.id.upload_btn);
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText("选择文件");
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mNodataLayout = (LinearLayout) findViewById(R.id.none_data_layout);
        findViewById(R.id.title_more_btn).setVisibility(View.GONE);
        mPathRv = (RecyclerView) findViewById(R.id.path_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mPathRv.setLayoutManager(linearLayoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL, getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mPathRv.addItemDecoration(itemDecoration);

        // Rows use local_file_item, and the adapter also tracks the selected file that upload
        // later reads.
        mUploadAdapter = new FileAdapter(mPathRv, R.layout.local_file_item);

        mPathRv.setAdapter(mUploadAdapter);
        //设置上传按钮是否可用
        mUploadBtn.setEnabled(false);

    }

    private void getArgument() {
        // Null when the intent carries no "FileInfo" extra; the value is passed to upload
        // unchanged.
        parentFileInfo = (FileListViewModel) getIntent().getSerializableExtra("FileInfo");
    }


    /**
     * 设置是否允许上传按钮
     */

    private void isUploadBtnEnable() {
        // The button is enabled exactly when the adapter reports a non-null selected file.
        if (mUploadAdapter.getSelectedFile() != null) {
            mUploadBtn.setEnabled(true);
        } else {
            mUploadBtn.setEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Climbs one level while the back header is visible, that is, below the storage root
        // label. At the root, or before any folder has been read, normal back handling closes the
        // activity.
        if (mCurrentDirectory != null && (mCurrentDirectory.getParentFile() != null) && headerBackView.getVisibility() == View.VISIBLE) {
            readDirectory(mCurrentDirectory.getParentFile());
        } else {
            super.onBackPressed();
        }
    }

    private void readDirectory(File file) {
        // Clearing the selection and disabling the button first means a file picked in the
        // previous folder cannot be uploaded after navigating away.
        mUploadAdapter.clearSelectedFile();
        mUploadBtn.setEnabled(false);
        mCurrentDirectory = file;

        // Swaps the primary storage prefix for a display label, so "/storage/emulated/0/Download"
        // becomes "手机/Download".
        String path = file.toString().replace("/storage/emulated/0", "手机");
        mDirectorTv.setText(path);
        //如果当前路径本地根目录
        if (path.equals("手机")) {
            // Only the exact root label hides the back header. Any other path, including folders
            // outside that prefix, keeps it visible.
            headerBackView.setVisibility(View.GONE);
        } else {
            headerBackView.setVisibility(View.VISIBLE);
        }
        // listFiles returns null if the path is not a readable directory. The label and
        // mCurrentDirectory are already updated, so an empty list and the empty view are then shown.
        File[] files = file.listFiles(new HiddenFilter());
        if (files == null) {
            files = new File[0];
        }
        if (files != null) {
            // Arrays.asList gives a fixed-size list backed by the array, which Collections.sort
            // can still reorder with FileComparator.
            mFilesList = Arrays.asList(files);
            Collections.sort(mFilesList, new FileComparator());
            if ((mFilesList.size() == 0) || mFilesList == null) {
                mNodataLayout.setVisibility(View.VISIBLE);

            } else {
                mNodataLayout.setVisibility(View.GONE);
            }
            // The adapter gets the new list even when it is empty, so rows from the previous
            // folder are replaced.
            mUploadAdapter.refresh(mFilesList);
        }
    }

    /**
     * Leaves hidden entries out of each listing.
     */
    public class HiddenFilter implements FileFilter, Serializable {
        @Override
        public boolean accept(File pathname) {
            return !pathname.isHidden();
        }
    }
}
