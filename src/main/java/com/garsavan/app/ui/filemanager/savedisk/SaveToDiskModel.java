/*
 * Implements the model by passing each call straight to the FileManager singleton. Listing and
 * parent lookup return its observables unchanged, and upload starts its upload without returning
 * anything to wait on.
 */
package com.garsavan.app.ui.filemanager.savedisk;

import com.garsavan.app.data.model.viewmodel.FileListViewModel;
import com.garsavan.app.manager.FileManager;

import java.io.File;
import java.util.List;

import rx.Observable;

public class SaveToDiskModel implements SaveToDiskContract.Model {
    @Override
    public Observable<List<FileListViewModel>> queryFileList(String parentSn) {
        return FileManager.getInstance().getChildren(parentSn);
    }

    @Override
    public Observable<FileListViewModel> queryParentFileBySn(String parentSn) {
        return FileManager.getInstance().getParentFile(parentSn);
    }

    @Override
    public void upload(List<File> files, FileListViewModel rootFile) {
        FileManager.getInstance().uploadFiles(files, rootFile);
    }

    @Override
    public boolean isConferenceAttachmentFolder(FileListViewModel file) {
        return FileManager.getInstance().isConferenceAttachment(file);
    }
}
