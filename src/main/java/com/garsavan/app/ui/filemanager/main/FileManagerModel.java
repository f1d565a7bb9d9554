/*
 * Implements the file-manager model by passing every call unchanged to the shared FileManager
 * singleton. It keeps no state, so any confirmation or filtering happens in the presenter before
 * these methods run.
 */
package com.garsavan.app.ui.filemanager.main;

import com.garsavan.app.data.model.viewmodel.FileListViewModel;
import com.garsavan.app.manager.FileManager;

import java.util.List;

public class FileManagerModel implements FileManagerContract.Model {

    @Override
    public void deleteInFileDisk(FileListViewModel fileListViewModel) {
        FileManager.getInstance().deleteFile(fileListViewModel);
    }

    @Override
    public void deleteInFileDisk(List<FileListViewModel> files) {
        FileManager.getInstance().deleteFiles(files);
    }

    @Override
    public void deleteMyReceive(List<FileListViewModel> entities) {
        FileManager.getInstance().deleteReceivedFiles(entities);
    }

    @Override
    public void downLoad(List<FileListViewModel> entities) {
        FileManager.getInstance().downloadFiles(entities);
    }

    @Override
    public void rename(FileListViewModel file, String name) {
        FileManager.getInstance().rename(file, name);
    }

    @Override
    public boolean isConferenceAttachmentFolder(FileListViewModel file) {
        return FileManager.getInstance().isConferenceAttachment(file);
    }
}
