/*
 * Supplies received files by returning the FileManager singleton's Observable list unchanged.
 */
package com.garsavan.app.ui.filemanager.filereceive;

import com.garsavan.app.data.model.viewmodel.FileListViewModel;
import com.garsavan.app.manager.FileManager;

import java.util.List;

import rx.Observable;

public class FileReceiveModel implements FileReceiveContract.Model {


    @Override
    public Observable<List<FileListViewModel>> getReceivedData() {
        return FileManager.getInstance().getReceivedFiles();
    }
}
