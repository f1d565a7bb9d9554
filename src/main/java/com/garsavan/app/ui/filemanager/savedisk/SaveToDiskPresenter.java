/*
 * Turns the activity's requests into model calls and pushes results back to the view. Listing maps
 * a null parent to "root" and sends the result to fillAdapter. Going back first fetches the
 * parent, stores it in the view, then lists it. Uploading collects the underlying files and shows
 * a loading dialog. An "event_upload_completed" event received through mRxManager hides the
 * dialog, and the activity then closes itself.
 */
package com.garsavan.app.ui.filemanager.savedisk;

import com.garsavan.app.data.model.viewmodel.FileListViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class SaveToDiskPresenter extends SaveToDiskContract.Presenter {

    /**
     * Reused across uploads: cleared at the start of each upload call before being refilled.
     */
    private List<File> files = new ArrayList<>();

    @Override
    public void onStart() {
        // Hiding the loading dialog here is what makes the activity finish once a save completes.
        mRxManager.on("event_upload_completed", new Action1<Object>() {
            @Override
            public void call(Object o) {
                mView.showLoading(false, null);
            }
        });
    }

    @Override
    public void queryFileList(FileListViewModel parentFileListViewModel) {
        String parentSn;
        if (parentFileListViewModel == null) {
            parentSn = "root";
        } else {
            parentSn = parentFileListViewModel.getSn();
        }

        // On failure the stack trace is only printed. The view is not updated, so it keeps showing
        // the previous listing.
        mModel.queryFileList(parentSn).subscribe(new Action1<List<FileListViewModel>>() {
            @Override
            public void call(List<FileListViewModel> files) {
                // This hide call only closes the screen if the upload dialog happens to be open;
                // otherwise it does nothing.
                mView.showLoading(false, null);

                mView.fillAdapter(files);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    @Override
    Observable<FileListViewModel> queryParentFileBySn(String rootSn) {
        return mModel.queryParentFileBySn(rootSn);
    }

    @Override
    void back(FileListViewModel file) {
        queryParentFileBySn(file.getSn()).subscribe(new Action1<FileListViewModel>() {
            @Override
            public void call(FileListViewModel file) {
                // The parent is stored before listing so that fillAdapter judges the back header
                // against the new level.
                mView.setCurrentFile(file);

                queryFileList(file);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    @Override
    void upload(List<FileListViewModel> files, FileListViewModel rootFile) {
        this.files.clear();
        // Entries that are null, or that have no local file, are skipped. For example, three
        // entries where one lacks a file upload two files.
        if (files != null) {
            for (FileListViewModel file : files) {
                if (file != null && file.getFile() != null) {
                    this.files.add(file.getFile());
                }
            }
        }
        // If no usable file remains, nothing is uploaded and no dialog appears, so the screen
        // stays open.
        if (this.files != null && this.files.size() > 0) {
            //执行上传
            mModel.upload(this.files, rootFile);

            mView.showLoading(true, "保存中...");
        }
    }

    @Override
    public boolean isConferenceAttachmentFolder(FileListViewModel file) {
        return mModel.isConferenceAttachmentFolder(file);
    }
}
