/*
 * Drives the file-manager screen's two tabs, the personal disk and received files. It turns
 * event-bus messages into view updates, confirms deletions with dialogs, makes downloads wait for
 * the storage write permission, and opens the share and save screens. Each disk-tab action
 * rebuilds the selection from the adapter's checked positions into the shared
 * mFileDiskCheckedFiles list, which also sets mIsSelectConferenceFolder. Received-tab actions read
 * the fragment's checked lists directly, and onStart registers the listeners that hide the
 * download spinner again.
 */
package com.garsavan.app.ui.filemanager.main;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.data.model.viewmodel.FileListViewModel;
import com.garsavan.app.ui.filemanager.filedisk.FileDiskFragment;
import com.garsavan.app.ui.filemanager.filereceive.FileReceiveFragment;
import com.garsavan.app.ui.filemanager.savedisk.SaveToDiskActivity;
import com.garsavan.app.ui.filemanager.share.ShareFileActivity;
import com.tbruyelle.rxpermissions.RxPermissions;

import cube.service.file.FileType;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class FileManagerPresenter extends FileManagerContract.Presenter {

    /**
     * One list instance is reused: getFileDiskCheckedFiles clears and refills it, so anything
     * holding an earlier result sees the newest selection.
     */
    public List<FileListViewModel> mFileDiskCheckedFiles = new ArrayList<>();

    /**
     * True when the last getFileDiskCheckedFiles pass found the root-level "会议附件" folder;
     * deleteInFileDisk reads it.
     */
    public boolean mIsSelectConferenceFolder = false;

    @Override
    public void onStart() {
        // The payload must be a Boolean, and the count events below need an Integer; any other
        // type fails the cast. true also shows the head and foot views, while false only updates
        // the head flag.
        mRxManager.on("event_file_is_selected1", new Action1<Object>() {
            @Override
            public void call(Object o) {
                //显示重命名、分享等头部控件
                mView.setFileDiskShowHead((boolean) o);
                if ((boolean) o) {
                    mView.showHeadAndFootView();
                }
            }
        });

        mRxManager.on("event_file_is_selected2", new Action1<Object>() {
            @Override
            public void call(Object o) {
                //显示重命名、分享等头部控件
                mView.setMyReceivedShowHead((boolean) o);
                if ((boolean) o) {
                    mView.showHeadAndFootView();
                }
            }
        });

        mRxManager.on("event_selected_file1", new Action1<Object>() {
            @Override
            public void call(Object o) {
                mView.setFileDiskSelectedNum((int) o);
            }
        });
        mRxManager.on("event_selected_file2", new Action1<Object>() {
            @Override
            public void call(Object o) {
                mView.setMyReceivedSelectedNum((int) o);
            }
        });

        // Both transfer-complete events clear the spinner that downLoad turns on.
        mRxManager.on("event_upload_completed", new Action1<Object>() {
            @Override
            public void call(Object o) {
                mView.showLoading(false, null);
            }
        });

        mRxManager.on("event_download_completed", new Action1<Object>() {
            @Override
            public void call(Object o) {
                mView.showLoading(false, null);
            }
        });
    }

    @Override
    public void deleteInFileDisk(FileDiskFragment fragment) {
        // This also recomputes mIsSelectConferenceFolder, which the checks below depend on.
        mFileDiskCheckedFiles = getFileDiskCheckedFiles(fragment);

        String content = "";
        int count = 0;
        if (mIsSelectConferenceFolder) {
            content = "（无法删除“会议附件”文件夹）";
            // count removes the protected folder from the total shown. For example, 3 selected
            // items including that folder give a prompt for 2 files plus the note.
            count = 1;
        }

        // When the protected folder is the only selection, nothing can be deleted, so a toast
        // replaces the dialog.
        if (mIsSelectConferenceFolder && mFileDiskCheckedFiles.size() == 1) {
            ToastUtil.showToast(mContext, "无法删除该文件夹");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("确定要删除这" + (mFileDiskCheckedFiles.size() - count) + "个文件吗？" + content);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The shared field is read when the button is clicked, not copied when the
                    // dialog opened. Each file is checked again through FileManager rather than by
                    // the name rule.
                    for (FileListViewModel file : mFileDiskCheckedFiles) {
                        if (!isConferenceAttachmentFolder(file)) {
                            mModel.deleteInFileDisk(file);
                        }
                    }
                    //隐藏多选完成、多选操作控件
                    mView.hideHeadFootViewAndCheckBox();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    @Override
    public void deleteMyReceive(FileReceiveFragment fragment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // This captures the adapter's own checked list, so the confirmed delete acts on its
        // contents as they are at click time.
        final List<FileListViewModel> msg = fragment.mFileReceiveAdapter.mCheckedMsgs;
        if (msg == null || msg.size() == 0) {
            ToastUtil.showToast(mContext, "请至少选择一个文件");
        } else {
            builder.setMessage("确定要删除这" + msg.size() + "个文件吗？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mModel.deleteMyReceive(msg);
                    //隐藏多选完成、多选操作控件
                    mView.hideHeadFootViewAndCheckBox();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    @Override
    public void downLoad(FileDiskFragment fragment) {
        // The file list is gathered only after the permission is granted, inside the callback. The
        // spinner stays until the download-completed event arrives.
        RxPermissions.getInstance(mContext).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    ToastUtil.showToast(mContext, "正在下载到\"/ralverel/fileyun\"目录下");
                    mModel.downLoad(getFileDiskCheckedFiles(fragment));
                    mView.showLoading(true, "下载中...");
                } else {
                    mView.showError("请开启对内部存储空间的写权限");
                }
            }
        });
    }

    @Override
    public void saveToDisk(FileReceiveFragment fragment) {
        ArrayList<FileListViewModel> msg = fragment.mFileReceiveAdapter.mCheckedMsgs;
        Logger.d("saveToDisk-->" + msg.size());
        // Hands the adapter's checked list itself to the save screen.
        SaveToDiskActivity.start(fragment.getActivity(), msg);
    }

    @Override
    public void shareFileDisk(FileDiskFragment fragment, Activity activity) {
        // The checkbox UI is hidden before the selection is read from the adapter.
        mView.hideHeadFootViewAndCheckBox();
        List<FileListViewModel> files = getFileDiskCheckedFiles(fragment);
        if (files != null && files.size() != 0) {
            //只能分享一个文件
            ShareFileActivity.start(activity, files.get(0), ShareFileActivity.SHARE_FILE_DISK);
        }
    }

    @Override
    public void shareMyReceive(FileReceiveFragment fragment, Activity activity) {
        mView.hideHeadFootViewAndCheckBox();

        // Reads the fragment's mCheckedFiles, not the adapter's mCheckedMsgs that delete and save
        // use.
        List<FileListViewModel> files = fragment.mCheckedFiles;
        if (files != null && files.size() != 0) {
            //只能分享一个文件
            ShareFileActivity.start(activity, files.get(0), ShareFileActivity.SHARE_MY_RECEIVED);
        }
    }

    public String getSelectedStr(int size) {
        // For example, size 3 gives "已选中3个".
        return "已选中" + size + "个";
    }

    @Override
    public List<FileListViewModel> getFileDiskCheckedFiles(FileDiskFragment fragment) {
        // Both are reset first, so a null fragment, adapter or position set returns an empty list
        // with the flag false.
        mIsSelectConferenceFolder = false;
        mFileDiskCheckedFiles.clear();
        if (fragment == null) return mFileDiskCheckedFiles;
        if (fragment.mFileDiskAdapter == null || fragment.mFileDiskAdapter.mCheckedPosition == null)
            return mFileDiskCheckedFiles;

        // Positions index into fragment.mMyDisks and keep the adapter's order. The folder counts
        // as protected only by its exact name and a "root" parent.
        for (Integer index : fragment.mFileDiskAdapter.mCheckedPosition) {
            FileListViewModel file = fragment.mMyDisks.get(index);
            if (file.getName().equals("会议附件") && file.getParentSn().equals("root")) {
                mIsSelectConferenceFolder = true;
            }
            mFileDiskCheckedFiles.add(file);
        }

        return mFileDiskCheckedFiles;
    }

    @Override
    public boolean isDupName(FileListViewModel file, String name, List<FileListViewModel> files) {
        for (FileListViewModel fileListViewModel : files) {
            // A clash needs the same name and file type under a different sn. So the file's own
            // entry is skipped, and a folder and a file may share a name.
            if (fileListViewModel.getName().equals(name) && file.getFileType() == fileListViewModel.getFileType() && !(file.getSn().equals(fileListViewModel.getSn())))
                return true;
        }
        return false;
    }

    @Override
    public void rename(FileListViewModel file, String name) {
        mModel.rename(file, name);
    }

    @Override
    public boolean containFolder(List<FileListViewModel> files) {
        // A null list counts as having no folder.
        if (files != null) {
            for (FileListViewModel fileListViewModel : files) {
                if (fileListViewModel.getFileType() == FileType.FOLDER.getType()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isConferenceAttachmentFolder(FileListViewModel file) {
        // Uses FileManager's check, which is separate from the name-and-parent rule in
        // getFileDiskCheckedFiles.
        return mModel.isConferenceAttachmentFolder(file);
    }
}
