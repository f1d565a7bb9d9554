/*
 * Stateless model layer that forwards each contract call to the FileManager singleton or, for
 * adding and deleting stored entries, to the FileDiskRepository singleton; the presenter reacts to
 * results from the two query methods by subscribing to the returned Observables.
 */
package com.garsavan.app.ui.filemanager.filedisk;

import com.garsavan.app.data.model.viewmodel.FileListViewModel;
import com.garsavan.app.data.repository.FileDiskRepository;
import com.garsavan.app.manager.FileManager;

import cube.service.file.FileInfo;

import java.util.List;

import rx.Observable;

public class FileDiskModel implements FileDiskContract.Model{

    @Override
    public void mkDir(String dirname, FileListViewModel parent) {
        FileManager.getInstance().createFolder(dirname, parent);
    }

    @Override
    public void delete(FileListViewModel file) {
        FileManager.getInstance().deleteFile(file);
    }

    @Override
    public void addToDB(List<FileInfo> files) {
        FileDiskRepository.getInstance().add(files);
    }

    @Override
    public void refresh(String parent, List<FileInfo> files) {
        // Called by the presenter after a server listing arrives, passing the folder's sn with the
        // files the server returned for it.
        FileManager.getInstance().deleteByParent(parent, files);
    }

    @Override
    public Observable<FileListViewModel> queryParentBySn(String sn) {
        // The presenter's back action subscribes to this to find the folder above the given sn.
        return FileManager.getInstance().getParentFile(sn);
    }

    @Override
    public Observable<List<FileListViewModel>> queryFileList(String parentSn) {
        return FileManager.getInstance().getChildren(parentSn);
    }

    @Override
    public void deleteInDB(String parent, List<FileInfo> files) {
        FileDiskRepository.getInstance().delete(parent, files);
    }

    @Override
    public boolean isConferenceAttachmentFolder(FileListViewModel model) {
        return FileManager.getInstance().isConferenceAttachment(model);
    }
}
