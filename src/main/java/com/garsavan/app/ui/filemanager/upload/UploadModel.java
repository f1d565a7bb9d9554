/*
 * Forwards upload requests to the FileManager singleton, passing the file list and the target
 * folder through unchanged.
 */
package com.garsavan.app.ui.filemanager.upload;

import com.garsavan.app.data.model.viewmodel.FileListViewModel;
import com.garsavan.app.manager.FileManager;

import java.io.File;
import java.util.List;

public class UploadModel implements UploadContract.Model {

    @Override
    public void upload(List<File> files, FileListViewModel parentInfo) {
        FileManager.getInstance().uploadFiles(files,parentInfo);
    }
}
